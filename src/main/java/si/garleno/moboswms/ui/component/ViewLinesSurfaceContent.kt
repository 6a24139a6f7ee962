/*
 * Collects every input of a document positions screen and renders it as one composable: a
 * full-size Surface holding an ApplicationScaffold built by helper builders, with a blocking
 * spinner and a progress dialog that can be layered on top. The State parameters are read during
 * composition, so a change to any of them recomposes the screen; the caller creates and owns them.
 * Toolbar clicks arrive as Int codes through onToolbarClick. Cancelling the progress dialog
 * reports a fixed message through the view model's showError.
 */
package si.garleno.moboswms.ui.component

import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import si.garleno.moboswms.R
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.ui.component.toolbar.ToolbarButtonState
import si.garleno.moboswms.viewmodel.PickingIssuePositionsViewModel

/**
 * Build it once with listeners, states and data, then invoke it from a composable scope.
 * delayedVisible is a MutableState, but this code only reads it.
 */
internal class ViewLinesSurfaceContent(
    private val toolbarVertical: Boolean,
    private val toolbarButtons: List<ToolbarButtonState>,
    private val onToolbarClick: (Int) -> Unit,
    private val onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener,
    private val onBackPressedDispatcher: OnBackPressedDispatcher,
    private val onFabClickListener: DocumentPositionInterfaces.FabClickListener,
    private val showIssueToSsccToolbar: Boolean,
    private val isAtBottom: State<Boolean>,
    private val nextOrderButtonState: State<Boolean>,
    private val erpHeadColor: Long?,
    private val context: Context,
    private val viewModel: PickingIssuePositionsViewModel,
    private val lines: List<DocumentPositionViewLine>,
    private val listState: LazyListState,
    private val quickmodeEnabled: State<Boolean>,
    private val onItemClickListener: DocumentPositionInterfaces.ViewLineOnItemClickListener,
    private val onNextOrderListener: DocumentPositionInterfaces.NextOrderListener,
    private val delayedVisible: MutableState<Boolean>,
    private val percent: State<Int>,
    private val message: State<String>,
    private val cancelEnabled: State<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxSize()
        ) {
            // The buttons fill the scaffold's end slot only when the toolbar is vertical and has
            // at least one button; otherwise the slot gets null. verticalToolbar separately
            // receives the same flag and buttons for toolbarContent.
            val toolbarEndContent: (@Composable () -> Unit)? = if (toolbarVertical && toolbarButtons.isNotEmpty()) {
                toolbarButtonsContent(toolbarButtons, onToolbarClick)
            } else null

            // nextOrderButtonState goes to both the FAB builder and the content builder, so the
            // same state value reaches both.
            ApplicationScaffold(
                topBar = scaffoldTopBar(onMenuItemClickListener, onBackPressedDispatcher),
                floatingActionButton = scaffoldFab(
                    onFabClickListener,
                    showIssueToSsccToolbar,
                    isAtBottom,
                    nextOrderButtonState
                ),
                content = scaffoldContent(
                    erpHeadColor, context, viewModel, lines, listState,
                    quickmodeEnabled, onItemClickListener, nextOrderButtonState, onNextOrderListener
                ),
                toolbarContent = verticalToolbar(toolbarVertical, toolbarButtons, onToolbarClick),
                toolbarEndContent = toolbarEndContent,
            )

            // Overlay that blocks all interaction while it is shown
            if (showOverlay.value) {
                // The clickable has an empty onClick and no indication, so it takes taps away from
                // the scaffold beneath without showing a ripple. The interaction source is
                // remembered so that the same instance is kept across recompositions.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() },
                            onClick = {},
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // This is a fixed 64 dp spinner in the default_blue colour resource, centred
                    // by the enclosing Box.
                    CircularProgressIndicator(
                        modifier = Modifier.size(64.dp),
                        color = colorResource(R.color.default_blue),
                    )
                }
            }

            // Progress dialog shown once the delayed overlay becomes visible
            if (delayedVisible.value) {
                // Each recomposition passes the current percent, message and cancel-enabled
                // values. onCancel only calls showError with fixed text, and nothing in this block
                // sets delayedVisible back to false.
                IssueProgressDialog(
                    progressPercent = percent.value,
                    progressMessage = message.value,
                    cancelEnabled = cancelEnabled.value,
                    onCancel = {
                        viewModel.showError("Cancelled by user")
                    },
                )
            }
        }
    }
}
