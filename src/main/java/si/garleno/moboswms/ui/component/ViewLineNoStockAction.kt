/*
 * Wraps the nullable item listener as a plain function for the list's no-stock action; with a null
 * listener, invoking it does nothing.
 */
package si.garleno.moboswms.ui.component

import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine

internal class ViewLineNoStockAction(
    private val onItemClickListener: DocumentPositionInterfaces.ViewLineOnItemClickListener?
) : (DocumentPositionViewLine) -> Unit {
    override fun invoke(line: DocumentPositionViewLine) {
        onItemClickListener?.onNoStock(line)
    }
}
