/*
 * Holds a list of ToolbarButtonState in Compose state, so composables reading buttons recompose
 * whenever update replaces it.
 */
package si.garleno.moboswms.ui.component.toolbar

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class DocumentToolbarState {
    var buttons by mutableStateOf<List<ToolbarButtonState>>(emptyList())
        /**
         * Only update can replace it.
         */
        private set

    fun update(newButtons: List<ToolbarButtonState>) {
        buttons = newButtons
    }
}
