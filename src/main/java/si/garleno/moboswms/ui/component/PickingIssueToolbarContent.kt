/*
 * Shows the document toolbar only in horizontal layout; with toolbarVertical true it emits
 * nothing, and each button click passes its Int to onToolbarClick.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.runtime.Composable

import si.garleno.moboswms.ui.component.toolbar.DocumentToolbar
import si.garleno.moboswms.ui.component.toolbar.ToolbarButtonState

class PickingIssueToolbarContent internal constructor(
    private val toolbarVertical: Boolean,
    private val toolbarButtons: List<ToolbarButtonState>,
    private val onToolbarClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke() {
        if (!toolbarVertical) {
            DocumentToolbar(
                buttons = toolbarButtons,
                onClick = onToolbarClick
            )
        }
    }
}
