/*
 * Wraps DocumentToolbar for the scaffold's toolbar slot: a null button list becomes empty, and
 * clicks pass straight to onToolbarClick.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import si.garleno.moboswms.ui.component.toolbar.DocumentToolbar
import si.garleno.moboswms.ui.component.toolbar.ToolbarButtonState

@Composable
internal fun DocumentToolbarContent(
    toolbarButtons: List<ToolbarButtonState>?,
    onToolbarClick: (Int) -> Unit
) {
    DocumentToolbar(
        toolbarButtons.orEmpty(),
        onToolbarClick,
        Modifier,
        true
    )
}
