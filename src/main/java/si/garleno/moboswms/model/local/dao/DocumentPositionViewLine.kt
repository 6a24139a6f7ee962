package si.garleno.moboswms.model.local.dao

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import si.garleno.moboswms.Enumerators.ViewType
import si.garleno.moboswms.SupportClasses.IFC
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail
import si.garleno.moboswms.domain.response.ResponseProduct
import java.math.BigDecimal
import java.util.Date

/**
 * One row of the issue-picking positions list, as the server sends it: an order position (or a
 * document position without order) of one product on one source location, with its amounts and
 * its picks (the lots, serials and SSCCs proposed or already issued). Parcelize passes a row to the
 * details screen.
 */
@Parcelize
data class DocumentPositionViewLine(
    var id_Order_Position: Int? = null,
    var id_Document_Position: Int? = null,
    var id_Product: Int? = null,
    var id_Product_Original: Int? = null,
    var product_Code: String? = null,
    var product_Name: String? = null,
    var product_Type: Int = 0,
    var id_Bookkeeping_Type: Int = 0,
    var id_Warehouse: Int? = null,
    var source_Id_Location_From: Int? = null,
    var qty_Ordered_Normalized: BigDecimal = BigDecimal.ZERO,
    var qty_Ordered_Total_For_Position: BigDecimal = BigDecimal.ZERO,
    var qty_Allocated_Now: BigDecimal = BigDecimal.ZERO,
    var qty_Already_OnDoc: BigDecimal = BigDecimal.ZERO,
    var qty_OnDoc_After: BigDecimal = BigDecimal.ZERO,
    var document_Position_Sum_All_Locations: BigDecimal = BigDecimal.ZERO,
    var hard_Reservation: BigDecimal = BigDecimal.ZERO,
    var reservationStockCappedBlock: Boolean = false,
    var cappedStockAllowedOvershoot: BigDecimal = BigDecimal.ZERO,
    @get:JvmName("getIs_Delegated")
    var is_Delegated: Boolean = false,
    var product_Header_View_For_Components: Boolean = false,
    var due_Date_Expiration_Length_Issue: Int? = null,
    var note: String? = null,
    var internal_Note: String? = null,
    var picking_Head_Customer_Name: String? = null,
    var last_Detail_Idt: Int? = null,
    var alternateBarcodeList: MutableList<String>? = null,
    var picks: MutableList<ProductPick> = ArrayList()
) : Parcelable {

    /** A lot, serial or SSCC of the row: proposed by the order or stock, or issued (with a detail id). */
    @Parcelize
    data class ProductPick(
        var id_Document_Position_Detail: Int? = null,
        var id_Picking_Position_Detail: Int? = null,
        var id_Sscc: Int? = null,
        var sscc_Code: String? = null,
        var location_Code: String? = null,
        var serial: String? = null,
        var serial_Lot: String? = null,
        var serial_Due_Date: Date? = null,
        var insert_Dt: Date? = null,
        var qty_Filled: BigDecimal = BigDecimal.ZERO,
        var qty_Ordered_On_Detail: BigDecimal = BigDecimal.ZERO,
        var qty_Ordered_On_Pick: BigDecimal = BigDecimal.ZERO,
        var qty_Still_To_Fill: BigDecimal = BigDecimal.ZERO,
        @get:JvmName("getIs_Delegated")
        var is_Delegated: Boolean = false,
        @get:JvmName("getIsServicePick")
        var isServicePick: Boolean = false,
        var due_Date_Acceptable: Boolean = true,
        var description: String? = null,
        var manufacture_Date: Date? = null,
        var cleanliness: BigDecimal? = null,
        var quarantine: Boolean? = null,
        var note: String? = null,
        var variety: String? = null,
        var country_Code: String? = null,
        var isSelected: Boolean = false
    ) : Parcelable {
        /** The row kind of the pick lists: an SSCC row when the pick lies on an SSCC. */
        val viewType: Int
            get() = if (sscc_Code.isNullOrEmpty()) ViewType.NONE.value else ViewType.SSCC.value
    }

    /** The pick of this serial or lot (case ignored), or a new empty pick that is not in the list. */
    fun getPickForSerial(serial: String?): ProductPick =
        picks.firstOrNull { serial != null && serial.equals(it.serial, ignoreCase = true) } ?: ProductPick()

    fun serialOrLOTExists(serialOrLot: String?): Boolean =
        serialOrLot != null && picks.any { serialOrLot.equals(it.serial, ignoreCase = true) }

    /** Drops every pick the order did not delegate, e.g. the proposals of a source location left behind. */
    fun clearAllNonDelegatedSerials() {
        picks.removeAll { !it.is_Delegated }
    }

    /**
     * Merges a detail the server created or changed. The row takes the position sum (and, on its
     * first detail, the position id and the product). The pick with the detail's id, else a pick
     * without id holding the same serial and SSCC, is updated in place (UPDATED with its index);
     * otherwise a new pick goes to the front (INSERTED, 0). A null response gives UNDEFINED, -1.
     */
    fun updateOrInsertDetail(response: ResponseDocumentPositionDetail?, product: ResponseProduct?): IFC.DetailAction {
        if (response == null) return IFC.DetailAction(IFC.RowAction.UNDEFINED, -1)

        if (id_Document_Position == null) {
            id_Document_Position = response.id_document_position
            if (product != null) {
                id_Product = product.id
                product_Code = product.code
                product_Type = product.id_product_type
            }
        }
        response.position_sum_amount?.let { qty_Already_OnDoc = it }

        var index = picks.indexOfFirst { it.id_Document_Position_Detail != null && it.id_Document_Position_Detail == response.id }
        if (index < 0) {
            index = picks.indexOfFirst {
                it.id_Document_Position_Detail == null && it.serial.equals(response.serial, ignoreCase = true) && it.sscc_Code == response.sscc
            }
        }
        if (index >= 0) {
            val pick = picks[index]
            pick.id_Document_Position_Detail = response.id
            pick.qty_Filled = response.detailAmount
            pick.serial_Due_Date = response.serialDueDate
            pick.serial_Lot = response.serial_lot
            pick.due_Date_Acceptable = response.dueDateAcceptable
            return IFC.DetailAction(IFC.RowAction.UPDATED, index)
        }

        picks.add(0, ProductPick(
            id_Document_Position_Detail = response.id,
            sscc_Code = response.sscc,
            location_Code = response.location_from_barcode,
            serial = response.serial,
            serial_Lot = response.serial_lot,
            serial_Due_Date = response.serialDueDate,
            qty_Filled = response.detailAmount,
            qty_Ordered_On_Detail = response.detail_expected_amount ?: BigDecimal.ZERO,
            is_Delegated = response.unchangeable_serial_or_lot,
            due_Date_Acceptable = response.dueDateAcceptable
        ))
        return IFC.DetailAction(IFC.RowAction.INSERTED, 0)
    }
}
