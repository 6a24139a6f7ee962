/*
 * Wraps the item listener as a row-click function that reports the line together with its position
 * in the captured list.
 */
package si.garleno.moboswms.ui.component

import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine

internal class ViewLineRowClickAction(
    private val lines: List<DocumentPositionViewLine>,
    private val onItemClickListener: DocumentPositionInterfaces.ViewLineOnItemClickListener?
) : (DocumentPositionViewLine) -> Unit {
    override fun invoke(line: DocumentPositionViewLine) {
        // indexOf compares with equals, so it returns the first matching position for duplicates
        // and -1 when the line is absent.
        val index = lines.indexOf(line)
        onItemClickListener?.onRowClicked(line, index)
    }
}
