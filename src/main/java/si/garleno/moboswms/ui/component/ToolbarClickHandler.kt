/*
 * Maps toolbar button codes to listener callbacks: code 1 calls the pallet listener and code 2
 * calls the FAB listener, while other codes or null listeners do nothing.
 */
package si.garleno.moboswms.ui.component

import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces

internal class ToolbarClickHandler(
    private val onPalletClickListener: DocumentPositionInterfaces.PalletClickListener?, private val onFabClickListener: DocumentPositionInterfaces.FabClickListener?
) : (Int) -> Unit {
    override fun invoke(button: Int) {
        when (button) {
            1 -> onPalletClickListener?.onPalletClickListener()
            2 -> onFabClickListener?.onFabClickListener()
        }
    }
}
