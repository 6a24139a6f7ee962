/*
 * Builds the issue-picking positions screen in Compose: a scaffold with a document toolbar, a top
 * bar, either an SSCC-bound list or the plain list, and an animated floating action bar. The
 * Java-facing overload sets the compose view content, reads the view model's LiveData as state and
 * tracks scrolling to work out whether the list is at its bottom. In both functions the progress
 * indicator waits one second, so short issue runs never show it.
 */
package si.garleno.moboswms.ui.component

import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.ui.component.toolbar.IssueToSsccToolbar
import si.garleno.moboswms.ui.component.toolbar.ToolbarButtonState
import si.garleno.moboswms.ui.component.toolbar.isToolbarVertical
import si.garleno.moboswms.viewmodel.PickingIssuePositionsViewModel

/**
 * Composable form of the screen: every value arrives as state from the caller, so the layout
 * recomposes as those states change.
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
        delayedVisible.value = false
        if (!showProgress.value) return@LaunchedEffect
        delay(1000L)
        if (showProgress.value) {
            delayedVisible.value = true
        }
    }

    // Keyed on the counter, so it restarts on each change; the body only reads the value.
    LaunchedEffect(issueCompletedCounter.value) {
        issueCompletedCounter.value
    }

    // Positional slots: the first lambda is the document toolbar, the second the top bar, the
    // third the list content.
    ApplicationScaffold(
        { DocumentToolbarContent(toolbarButtons, onToolbarClick) },
        { TopBarContent(onMenuItemClickListener, onBackPressedDispatcher) },
        {
            if (showIssueToSsccToolbar.value) {
                // The SSCC list shows only when both label and sscc are non-null; if either is
                // null, the content area stays empty.
                label?.value?.let { showLabel ->
                    sscc?.value?.let { ssccCode ->
                        SsccViewLinesList(listItems, listState, ssccCode,
                            showLabel
                        )
                    }
                }
            } else {
                // The plain list also gets the at-bottom state, which is passed into the floating
                // action bar as well.
                ViewLinesList(listItems, isAtBottomState, listState)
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

/**
 * The issue-picking positions screen in the compose view (called from Java): fills the menu of the
 * document type and shows the view model's lines (ViewLinesSurfaceContent), with the issue-to-SSCC
 * toolbar (setting 1137), the next-order button (setting 1100) and quick mode as the view model
 * decides them for the head of setDocumentHead, and the progress of an issue that runs on the server.
 */
fun setViewLinesListContent(
    composeView: ComposeView,
    viewModel: PickingIssuePositionsViewModel,
    lines: List<DocumentPositionViewLine>,
    onItemClickListener: DocumentPositionInterfaces.ViewLineOnItemClickListener,
    onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener,
    onFabClickListener: DocumentPositionInterfaces.FabClickListener,
    onBackPressedDispatcher: OnBackPressedDispatcher,
    onNextOrderListener: DocumentPositionInterfaces.NextOrderListener,
    documentType: Int,
    erpHeadColor: Long?,
    context: Context,
    onPalletClickListener: DocumentPositionInterfaces.PalletClickListener
) {
    // Fills the menu before setContent, so the top bar already has its items on the first
    // composition.
    FillMenuItems(onMenuItemClickListener, documentType, context)
    composeView.setContent {
        // Reading the shared head state here makes the content recompose whenever the document
        // head changes.
        val head = documentHeadState.value
        // Runs again for each new head; a null head skips initUiFlags.
        LaunchedEffect(head) { head?.let { viewModel.initUiFlags(documentType, it) } }
        // observeAsState starts at false until the LiveData emits a value.
        val issueToSscc = viewModel.issueToSsccButton.observeAsState(false)
        val showProgress = viewModel.showIssueProgress.observeAsState(false)
        val listState = rememberLazyListState()
        // Becomes true on the first scroll and never resets while this content stays in
        // composition.
        val hasScrolled = remember { mutableStateOf(false) }
        LaunchedEffect(listState.isScrollInProgress) {
            if (listState.isScrollInProgress) hasScrolled.value = true
        }
        // The FAB height in pixels, for example 112 px at a density of 2.0.
        val fabHeightPx = with(LocalDensity.current) { 56.dp.toPx() }
        // Remembered per listState; derivedStateOf wraps what AtBottomCheck returns, so readers
        // only see a change when that result changes.
        val isAtBottom = remember(listState) { derivedStateOf(AtBottomCheck(listState, fabHeightPx, hasScrolled)) }
        // As in the composable form: the progress dialog shows only when the issue runs longer than a second.
        val delayedVisible = remember { mutableStateOf(false) }
        LaunchedEffect(showProgress.value) {
            // Reset first so each change to the progress flag starts the wait over again.
            delayedVisible.value = false
            if (!showProgress.value) return@LaunchedEffect
            delay(1000L)
            if (showProgress.value) delayedVisible.value = true
        }
        // Issue-to-SSCC buttons appear only while that mode is on; otherwise the toolbar gets an
        // empty list.
        val toolbarButtons = if (issueToSscc.value) IssueToSsccToolbar.buttons(context, true) else emptyList()
        // ViewLinesSurfaceContent returns a composable, and the trailing () calls it at once
        // inside setContent.
        ViewLinesSurfaceContent(
            isToolbarVertical(), toolbarButtons, ToolbarClickHandler(onPalletClickListener, onFabClickListener),
            onMenuItemClickListener, onBackPressedDispatcher, onFabClickListener, issueToSscc.value, isAtBottom,
            viewModel.nextOrderButton.observeAsState(false), erpHeadColor, context, viewModel, lines, listState,
            viewModel.quickModeEnabled.observeAsState(false), onItemClickListener, onNextOrderListener, delayedVisible,
            viewModel.issueProgressPercent.observeAsState(0), viewModel.issueProgressPercentMessage.observeAsState(""),
            viewModel.cancelEnabled.observeAsState(false)
        )()
    }
}
