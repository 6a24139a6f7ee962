package si.garleno.moboswms.SupportClasses

import androidx.databinding.ObservableList
import si.garleno.moboswms.domain.DocumentPositionDetail
import si.garleno.moboswms.domain.request.RequestSsccData
import si.garleno.moboswms.domain.response.ResponseDocumentPosition
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail
import si.garleno.moboswms.domain.response.ResponseProduct
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import java.math.BigDecimal

/**
 * Rules for putting a document's amounts on SSCCs (pallets): what is not on an SSCC yet, whether
 * it fills whole packages, and the merging of detail rows that lie on one SSCC.
 */
class DocumentUtility {

    /** A product's amount compared with its package size. */
    data class ProductInfo(val code: String, val amount: BigDecimal, val amountInPack: BigDecimal?)

    /** Whether every compared amount fits its package size, and the compared products. */
    data class CompareDetails(val success: Boolean, val products: MutableList<ProductInfo>)

    companion object {

        /** SSCC rows still in force (status below 1309, broken down). */
        private fun activeDetailIds(ssccList: List<RequestSsccData>?): Set<Int> =
            ssccList.orEmpty().filter { it.Id_status < 1309 && it.Id_document_position_detail > 0 }
                .map { it.Id_document_position_detail }.toSet()

        /**
         * The amount per product id of the details that lie on no SSCC (neither by their own SSCC
         * code nor by a row of the document's SSCC list); details without a positive amount are left out.
         */
        @JvmStatic
        fun getNumberOfDetailsWithoutSSCCAssignedForProduct(
            details: List<ResponseDocumentPositionDetail>?, ssccList: List<RequestSsccData>?
        ): Map<Int, BigDecimal> {
            val onSscc = activeDetailIds(ssccList)
            val result = LinkedHashMap<Int, BigDecimal>()
            for (detail in details.orEmpty()) {
                val amount = detail.detail_amount ?: continue
                if (amount.signum() <= 0 || !detail.sscc.isNullOrEmpty() || (detail.id != null && detail.id in onSscc)) continue
                result[detail.id_product] = (result[detail.id_product] ?: BigDecimal.ZERO).add(amount)
            }
            return result
        }

        /**
         * The same for the details of one position. Serial products (type 3) count pieces, one per
         * detail; the others add the amounts.
         */
        @JvmStatic
        fun getNumberOfDetailsWithoutSSCCAssignedForProduct(
            details: ObservableList<DocumentPositionDetail>?, ssccList: List<RequestSsccData>?, productType: Int?
        ): Map<Int, BigDecimal> {
            val onSscc = activeDetailIds(ssccList)
            val result = LinkedHashMap<Int, BigDecimal>()
            for (detail in details.orEmpty()) {
                val amount = detail.detailAmount ?: continue
                if (amount.signum() <= 0 || !detail.ssccCode.isNullOrEmpty() || (detail.id != null && detail.id in onSscc)) continue
                val add = if (productType == 3) BigDecimal.ONE else amount
                result[detail.idProduct] = (result[detail.idProduct] ?: BigDecimal.ZERO).add(add)
            }
            return result
        }

        /**
         * One product (id, code, name) per product of the positions; the positions carry no package
         * sizes, so these products have none.
         */
        @JvmStatic
        fun copyDocumentPositionsToProducts(
            positions: List<ResponseDocumentPosition>?, ssccList: List<RequestSsccData>?
        ): List<ResponseProduct> =
            positions.orEmpty().distinctBy { it.product_id }.map { position ->
                ResponseProduct().apply {
                    id = position.product_id
                    code = position.product_code
                    name = position.product_name
                }
            }

        /** Whether each product's amount not yet on an SSCC is exactly its package 1 size. */
        @JvmStatic
        fun checkAmountInPack1(products: List<ResponseProduct>, amounts: Map<Int, BigDecimal>): CompareDetails =
            compare(products, amounts) { it.amount_in_pack_for_product }

        /** Whether each product's amount not yet on an SSCC is exactly its package 2 size. */
        @JvmStatic
        fun checkAmountInPack2(products: List<ResponseProduct>, amounts: Map<Int, BigDecimal>): CompareDetails =
            compare(products, amounts) { it.amount_in_pack_for_product_2 }

        /** A product without a package size (none, 0 or 1) passes. */
        private fun compare(
            products: List<ResponseProduct>, amounts: Map<Int, BigDecimal>, packSize: (ResponseProduct) -> BigDecimal?
        ): CompareDetails {
            var success = true
            val infos = mutableListOf<ProductInfo>()
            for ((productId, amount) in amounts) {
                val product = products.firstOrNull { it?.id == productId } ?: continue
                val pack = packSize(product)
                infos.add(ProductInfo(product.code ?: "", amount, pack))
                if (pack != null && pack > BigDecimal.ONE && amount.compareTo(pack) != 0) success = false
            }
            return CompareDetails(success, infos)
        }

        /**
         * One line per product, "code: amount / package size"; with onlyMismatches the products whose
         * amount is not their package size alone.
         */
        @JvmStatic
        fun formatProductDetails(details: CompareDetails, onlyMismatches: Boolean): String =
            details.products
                .filter { !onlyMismatches || (it.amountInPack != null && it.amountInPack > BigDecimal.ONE && it.amount.compareTo(it.amountInPack) != 0) }
                .joinToString("\n") { info ->
                    val text = CommonFunctions.getFormatedValue(info.amount) + " / " + CommonFunctions.getFormatedValue(info.amountInPack)
                    if (info.code.isEmpty()) text else info.code + ": " + text
                }

        /** Sets the amount of the SSCC with this id; false when the list holds no such SSCC. */
        @JvmStatic
        fun updateSsccAmountIfFound(ssccList: List<RequestSsccData>?, id: Int, amount: BigDecimal?): Boolean {
            var found = false
            for (row in ssccList.orEmpty()) {
                if (row.Id == id) {
                    row.Amount = amount
                    found = true
                }
            }
            return found
        }

        /** Merges the details that lie on one SSCC with the same serial or lot into the first of them. */
        @JvmStatic
        fun collapseDetailsBySSCCCode(details: ObservableList<DocumentPositionDetail>?) {
            collapseBySscc(details, { it.ssccCode }, { it.serial }, { it.detailAmount }) { detail, amount -> detail.detailAmount = amount }
        }

        /** The same for the picks of an issue position. */
        @JvmStatic
        fun collapseDetailsBySSCCCode(picks: MutableList<DocumentPositionViewLine.ProductPick>?) {
            collapseBySscc(picks, { it.sscc_Code }, { it.serial }, { it.qty_Filled }) { pick, amount -> pick.qty_Filled = amount }
        }

        private fun <T> collapseBySscc(items: MutableList<T>?, sscc: (T) -> String?, serial: (T) -> String?,
                                       amount: (T) -> BigDecimal?, setAmount: (T, BigDecimal) -> Unit) {
            if (items == null) return
            val kept = LinkedHashMap<Pair<String, String?>, T>()
            val merged = mutableListOf<T>()
            for (item in items) {
                val code = sscc(item)
                if (code.isNullOrEmpty()) continue
                val first = kept.getOrPut(code to serial(item)) { item }
                if (first !== item) {
                    setAmount(first, (amount(first) ?: BigDecimal.ZERO).add(amount(item) ?: BigDecimal.ZERO))
                    merged.add(item)
                }
            }
            items.removeAll(merged)
        }

        /** Latest insert time first; picks without one last. */
        @JvmStatic
        fun sortPicksNewestFirst(picks: MutableList<DocumentPositionViewLine.ProductPick>?) {
            picks?.sortWith(compareByDescending(nullsFirst()) { it.insert_Dt })
        }
    }
}
