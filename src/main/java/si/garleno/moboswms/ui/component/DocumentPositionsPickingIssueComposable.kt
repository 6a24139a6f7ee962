package si.garleno.moboswms.ui.component

import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.ui.component.toolbar.ToolbarButtonState

/**
 * The caller owns delayedVisible; this function only writes it.
 */
@Composable
internal fun setViewLinesListContent(
    listItems: List<DocumentPositionViewLine>?,
    onFabClickListener: DocumentPositionInterfaces.FabClickListener?,
    onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener,
    toolbarButtons: List<ToolbarButtonState>?,
    onToolbarClick: (Int) -> Unit,
    onBackPressedDispatcher: OnBackPressedDispatcher,
    isAtBottomState: State<Boolean>,
    nextOrderButton: State<Boolean>,
    showProgress: State<Boolean>,
    issueCompletedCounter: State<Int>,
    delayedVisible: MutableState<Boolean>,
    listState: LazyListState,
    sscc: State<String>?,
    showIssueToSsccToolbar: State<Boolean>,
    label: State<Boolean>?
) {
    // Hide the completed indicator at once; show it only if progress is still running after a delay.
    LaunchedEffect(showProgress.value) {
        // Resetting first means a restart never leaves the indicator from an earlier run visible.
        delayedVisible.value = false
        if (!showProgress.value) return@LaunchedEffect
        // The effect is keyed on showProgress, so a change cancels this wait before it ends.
        delay(1000L)
        // Checked again after the wait, so progress that ends within one second never shows the
        // indicator.
        if (showProgress.value) {
            delayedVisible.value = true
        }
    }

    LaunchedEffect(issueCompletedCounter.value) {
        issueCompletedCounter.value
    }

    ApplicationScaffold(
        { DocumentToolbarContent(toolbarButtons, onToolbarClick) },
        { TopBarContent(onMenuItemClickListener, onBackPressedDispatcher) },
        {
            // The SSCC list is shown only when both label and sscc are non-null; if either is
            // null, the content slot stays empty.
            if (showIssueToSsccToolbar.value) {
                label?.value?.let {
                    sscc?.value?.let { it1 ->
                        list(listItems, listState, it1,
                            it
                        )
                    }
                }
            } else {
                // When the SSCC toolbar is off, this list also gets the at-bottom state.
                listi(listItems, isAtBottomState, listState)
            }
        },
        floatingActionButton = {
            // Animated floating action bar.
            AnimatedFabContent(
                onFabClickListener,
                showIssueToSsccToolbar.value,
                isAtBottomState,
                nextOrderButton
            )
        }
    )
}
