/*
 * Keeps the orders of one customer stop on a delivery route in a LiveData list and turns scans,
 * marks and unmarks into confirmed-package counts. One of the three loaders must run first: it
 * queries the proof-of-delivery database, normalises each order's courier package numbers and
 * posts the list. Every other method reads the list's current value and works by index into it. A
 * scan matches either an order's head number, which confirms the whole order, or one courier
 * package number, which confirms one package. Each change is written both to the document head
 * record through its DAO and to the in-memory order, and then the list is reposted so observers
 * redraw.
 */
package si.garleno.moboswms.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import si.garleno.moboswms.LogManager
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.domain.response.ResponseGeneralSetting
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase

class FragmentCustomerDeliveryViewModel (application: Application) : AndroidViewModel(application) {

    /**
     * Shared state for all methods, and the indices passed between them are positions in its
     * current value. Because the loaders use postValue, value changes only once the main thread
     * handles the post, so a call made right after a loader on another thread may still see the
     * old list.
     */
    var allOrdersOfCustomerOnRoute : MutableLiveData<List<QueryDao.OrderOfCustomerOnRoutePOJO>>
            = MutableLiveData()

    /**
     * Reposts the same list object so that observers fire after an element was changed in place;
     * the list itself is not replaced.
     */
    private fun <T> notifyObserver(lst: MutableLiveData<T>) {
        lst.postValue(lst.value)
    }

    fun getAllOrdersOfCustomerOnRouteObservers(): MutableLiveData<List<QueryDao.OrderOfCustomerOnRoutePOJO>> {
        return allOrdersOfCustomerOnRoute
    }

    /**
     * Normalises a semicolon-separated list: each entry is uppercased and trimmed and blank
     * entries are dropped, so " ab1; ;cd2 " becomes "AB1;CD2". Duplicates are kept here, unlike in
     * getCourierPackageNumbers.
     */
    private fun cleanUpCourierPackageNumbers(courierPackageNumbers: String): String =
        courierPackageNumbers
            .split(";")
            .map { it.uppercase().trim() }
            .filter { it.isNotBlank() }
            .joinToString(";")

    /**
     * The query runs synchronously in the calling thread, and the normalised rows are both
     * returned and posted to the shared list. A null package number becomes an empty string.
     */
    fun getAllOrdersForCustomerOnRoute(
        routePlanId: Int,
        customerErpCode: String
    ) : List<QueryDao.OrderOfCustomerOnRoutePOJO>
    {
        val data = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .queryDao
            .getOrdersForCustomerOnRoute(
                routePlanId,
                customerErpCode
            )

        data.forEach {
            it.courier_package_number = cleanUpCourierPackageNumbers(it.courier_package_number ?: "")
        }

        allOrdersOfCustomerOnRoute.postValue(data)

        return data
    }

    /**
     * Works like the two-key loader, but the query also filters by address, postal code and a
     * contact that may be null.
     */
    fun getAllOrdersForCustomerOnRoute(
        routePlanId: Int,
        customerErpCode: String,
        customerAddress: String,
        customerPostalCode: String,
        customerContact: String?
    ) : List<QueryDao.OrderOfCustomerOnRoutePOJO>
    {
        val data = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .queryDao
            .getOrdersForCustomerOnRoute(
                routePlanId,
                customerErpCode,
                customerAddress,
                customerPostalCode,
                customerContact
            )

        data.forEach {
            it.courier_package_number = cleanUpCourierPackageNumbers(it.courier_package_number ?: "")
        }

        allOrdersOfCustomerOnRoute.postValue(data)

        return data
    }

    /**
     * Loads the orders of a single document head instead of a customer, with the same
     * normalisation and posting.
     */
    fun getAllOrdersForDocumentHeadOnRoute(
        routePlanId: Int,
        documentHeadId: Int
    ) : List<QueryDao.OrderOfCustomerOnRoutePOJO> {
        val data = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .queryDao
            .getOrdersForDocumentHeadOnRoute(
                routePlanId,
                documentHeadId
            )

        data.forEach {
            it.courier_package_number = cleanUpCourierPackageNumbers(it.courier_package_number ?: "")
        }

        allOrdersOfCustomerOnRoute.postValue(data)

        return data
    }

    /**
     * position must be a valid index of the current list, because get throws otherwise. When no
     * list is loaded nothing is set, but observers are still notified.
     */
    fun setConfirmedPackages(packages: Int, position: Int)
    {
        allOrdersOfCustomerOnRoute.value?.get(position)?.packages_confirmed = packages
        notifyObserver(allOrdersOfCustomerOnRoute)
    }

    /**
     * Both this and getMarkedOrders return an empty list when nothing is loaded yet.
     */
    fun getOpenOrders(): List<QueryDao.OrderOfCustomerOnRoutePOJO> =
        allOrdersOfCustomerOnRoute.value?.filter { isOpen(it) } ?: listOf()

    fun getMarkedOrders(): List<QueryDao.OrderOfCustomerOnRoutePOJO> =
        allOrdersOfCustomerOnRoute.value?.filter { isMarked(it) } ?: listOf()

    /**
     * A null head gives false, because the signature check then compares null with 1001. Otherwise
     * the head must not have upload status 1 and must have signature status 1001.
     */
    private fun canModify(documentHead: DocumentHeadProofOfDeliveryEntity?): Boolean
        = documentHead?.uploadStatus != 1
            && documentHead?.signatureStatus == 1001

    /**
     * Marks each given open order as fully confirmed through scannedHead. Items are looked up in
     * the current list by equals and skipped if absent. The log entry follows every scannedHead
     * call, whatever canModify decided there.
     */
    fun markDocuments(items: List<QueryDao.OrderOfCustomerOnRoutePOJO>){
        val list =  allOrdersOfCustomerOnRoute.value ?: return

        for (order in items){
            val index = list.indexOf(order)
            if(index == -1) continue
            if (!isOpen(order)) continue
            scannedHead(order, index)
            LogManager.log(getApplication(), fun_name = "markDocuments",
                msg = "Document ${order.wms_head_number} marked for signature",
                document_head_id = order.documentHeadId,
                id_route_plan = order.id_route_plan
            )
        }
    }

    /**
     * Undoes marks and scans. For each given order that is in the list and whose head exists and
     * passes canModify, the head's confirmed count is reset to 0 and stored. The scanned codes are
     * cleared in memory and in the database, and then the list entry is set to 0. There is no
     * isOpen check here; canModify on the stored head decides.
     */
    fun unmarkDocuments(items: List<QueryDao.OrderOfCustomerOnRoutePOJO>){
        val list =  allOrdersOfCustomerOnRoute.value ?: return
        val documentHeadProofOfDeliveryDao = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .documentHeadProofOfDeliveryDao
        val queryDao = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .queryDao


        for (order in items){
            val index = list.indexOf(order)
            if(index == -1) continue

            val documentHead = documentHeadProofOfDeliveryDao
                .getAllDocumentHeadProofOfDelivery(order.id_route_plan, order.documentHeadId)
            if (documentHead == null) continue
            if (!canModify(documentHead)) continue

            documentHead.packagesConfirmed = 0
            documentHeadProofOfDeliveryDao.update(documentHead)

            order.scanned_courier_package_numbers = ""
            queryDao.updateScannedCourierPackageNumbers(
                order.documentHeadId,
                ""
            )
            setConfirmedPackages(0, index)

            LogManager.log(getApplication(), fun_name = "unmarkDocuments",
                msg = "Document ${order.wms_head_number} removed from signature",
                document_head_id = order.documentHeadId,
                id_route_plan = order.id_route_plan
            )
        }
    }

    /**
     * Sum of confirmed packages across the list, or -1 when nothing is loaded.
     */
    fun getRealisedNumberOfPackages(): Int
        = allOrdersOfCustomerOnRoute.value?.sumOf { it.packages_confirmed } ?: -1

    /**
     * Counts orders whose confirmed count equals their package count, so an order with zero
     * packages counts as done even if never scanned. Returns -1 when nothing is loaded.
     */
    fun getRealisedNumberOfOrders(): Int
        = allOrdersOfCustomerOnRoute.value?.count { it.packages_confirmed == it.number_of_packages } ?: -1

    /**
     * Returns the indices of orders this scan completed. An index can appear twice if the code
     * matched both a head number and a package number of the same order. packageInputType only
     * selects the label used in the log message.
     */
    fun scannedCodeOrHead(contents: String, generalSetting: ResponseGeneralSetting, packageInputType: Int) : List<Int>
    {
        var scannedCode = CommonFunctions.parseSiemensHealthcareDiagnostic(contents, getApplication())
        scannedCode = CommonFunctions.parseNutrisslimCustomCode(scannedCode)
        val scanMethod = when(packageInputType){
            2 -> "skeniran"
            3 -> "dodan preko fotografije"
            1 -> "ročno dodan"
            else -> "UNKNOWN"
        }
        val results = mutableListOf<Int>()

        val orders = allOrdersOfCustomerOnRoute.value ?: listOf()

        // Head numbers are compared exactly and case-sensitively, and only the first open match is
        // taken.
        val head = orders.firstOrNull { order ->
            isOpen(order) && (order.wms_head_number?.contentEquals(scannedCode) == true
                    || order.erp_head_number?.contentEquals(scannedCode) == true)
        }
        val headIndex = head?.let { orders.indexOf(it) } ?: -1
        // When the courier package scan is mandatory, a head number scan confirms nothing and the
        // code is only tried as a package number below.
        if(head != null && headIndex != -1 &&
            !generalSetting.isMandatoryScanOfCourierPackageNumberForPod) {
            scannedHead(head, headIndex)
            results.add(headIndex)
            LogManager.log(getApplication(), fun_name = "scannedCodeOrHead",
                msg = "Paket ${head.wms_head_number}" +
                        "$scanMethod s kodo $scannedCode",
                document_head_id = head.documentHeadId,
                id_route_plan = head.id_route_plan
            )
        }

        // The package sets hold trimmed, uppercased entries, so the parsed code matches only in
        // that form.
        val items = orders.filter {
                order -> isOpen(order) &&
            getCourierPackageNumbers( order.courier_package_number ?: "").contains(scannedCode)
        }

        for (item in items) {
            val index = orders.indexOf(item)
            if (index == -1) continue
            // The return value of scannedCode is not used; completion is decided below by
            // comparing code sets instead of counts.
            scannedCode(scannedCode, item, index)

            // The order is complete once every courier package number has been scanned
            val itemCodes = item.courier_package_number
                ?.split(';')
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }?.toSet()
            var scannedCodes = item.scanned_courier_package_numbers
                ?.split(';')
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }?.toSet()
            // itemCodes come from package numbers normalised at load, while scannedCodes keep
            // stored entries only trimmed. For example, packages "A1;A2" with scanned "A1;A2" add
            // the index, but with only "A1" scanned they do not.
            if(scannedCodes != null && itemCodes != null && scannedCodes.containsAll(itemCodes)) {
                results.add(index)
                LogManager.log(getApplication(), fun_name = "scannedCodeOrHead",
                    msg = "Paket ${item.wms_head_number}" +
                            "$scanMethod s kodo $scannedCode",
                    document_head_id = item.documentHeadId,
                    id_route_plan = item.id_route_plan
                )
            }
        }

        return results
    }

    /**
     * Confirms all packages of one order at once: the head's confirmed count becomes
     * number_of_packages and every courier package number is copied into the scanned codes, both
     * in memory and in the database. It returns headItemIndex whether or not anything changed.
     * When canModify fails, it stops before touching the scanned codes.
     */
    fun scannedHead(scannedHeadItem: QueryDao.OrderOfCustomerOnRoutePOJO, headItemIndex: Int) : Int
    {

        val documentHeadProofOfDeliveryDao = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .documentHeadProofOfDeliveryDao
        val documentHead = documentHeadProofOfDeliveryDao
            .getAllDocumentHeadProofOfDelivery(
                packagePlanId = scannedHeadItem.id_route_plan,
                documentHeadId = scannedHeadItem.documentHeadId
            )
        if (!canModify(documentHead)) return headItemIndex
        documentHead?.packagesConfirmed = scannedHeadItem.number_of_packages
        if (documentHead != null) {
            documentHeadProofOfDeliveryDao.update(documentHead)
        }
        if(documentHead != null) setConfirmedPackages(documentHead.packagesConfirmed, headItemIndex)

        print(documentHead?.packagesConfirmed)

        // This replaces any earlier partial scans with the full package list.
        scannedHeadItem.scanned_courier_package_numbers = scannedHeadItem.courier_package_number

        ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .queryDao
            .updateScannedCourierPackageNumbers(
                scannedHeadItem.documentHeadId,
                scannedHeadItem.scanned_courier_package_numbers)

        return headItemIndex
    }

    /**
     * Confirms one package of an order and returns codeItemIndex only when this scan makes the
     * confirmed count equal number_of_packages, otherwise -1. For example, an order with 3
     * packages and 2 confirmed reaches 3, so the index comes back; a fourth distinct code would
     * give 4 and return -1.
     */
    fun scannedCode(contents: String, scannedCodeItem: QueryDao.OrderOfCustomerOnRoutePOJO, codeItemIndex: Int) : Int
    {
        var scannedCode = CommonFunctions.parseSiemensHealthcareDiagnostic(contents, getApplication())
        scannedCode = CommonFunctions.parseNutrisslimCustomCode(scannedCode)

        // A code already in the scanned set returns -1 without being counted, so repeating a scan
        // does not raise the count.
        if(scannedCodeItem.scanned_courier_package_numbers != null
            && getCourierPackageNumbers(scannedCodeItem.scanned_courier_package_numbers ?: "")
                .contains(scannedCode)
            ) return -1

        val documentHeadProofOfDeliveryDao = ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .documentHeadProofOfDeliveryDao
        val documentHead = documentHeadProofOfDeliveryDao
            .getAllDocumentHeadProofOfDelivery(
                packagePlanId = scannedCodeItem.id_route_plan,
                documentHeadId = scannedCodeItem.documentHeadId
            )

        if (!canModify(documentHead)) return -1

        // A null head never reaches this point, because canModify returned false for it. A missing
        // count starts at 1.
        if (documentHead?.packagesConfirmed == null)
            documentHead?.packagesConfirmed = 1
        else
            documentHead.packagesConfirmed += 1

        val result = if(documentHead?.packagesConfirmed == scannedCodeItem.number_of_packages)
            codeItemIndex else -1

        if (documentHead != null) {
            documentHeadProofOfDeliveryDao.update(documentHead)
        }

        if(documentHead != null) setConfirmedPackages(documentHead.packagesConfirmed, codeItemIndex)

        print(documentHead?.packagesConfirmed)

        // The code is stored as given, but the duplicate test uses its trimmed, uppercased form.
        // An empty scanned string is replaced by the code alone, so successive scans give "", then
        // "A1", then "A1;A2".
        val currentCodes = (scannedCodeItem.scanned_courier_package_numbers ?: "")
        val trimmedScanned = scannedCode.trim().uppercase()

        val updatedCodes = if(currentCodes.isNotEmpty() &&
                ! getCourierPackageNumbers(currentCodes).contains(trimmedScanned))
            currentCodes + ";" + scannedCode
        else
            scannedCode

        // Nothing is stored when the code is already present in normalised form.
        if(! getCourierPackageNumbers(currentCodes).contains(trimmedScanned)) {
            scannedCodeItem.scanned_courier_package_numbers = updatedCodes

            ProofOfDeliveryDatabase
            .getInstance(getApplication())
            .queryDao
            .updateScannedCourierPackageNumbers(
                scannedCodeItem.documentHeadId,
                scannedCodeItem.scanned_courier_package_numbers
            )
        }

        return result
    }

    /**
     * Reverses one package scan. Each open order that lists the code and has it among its scanned
     * codes gets its confirmed count lowered by one and the code removed, both in the database and
     * in the list.
     */
    fun forgetCode(contents: String, generalSetting: ResponseGeneralSetting)
    {
        var scannedCode = CommonFunctions.parseSiemensHealthcareDiagnostic(contents, getApplication())
        scannedCode = CommonFunctions.parseNutrisslimCustomCode(scannedCode)

        // Matching is against the normalised package set, so, as in scannedCodeOrHead, the parsed
        // code must already be trimmed and uppercased to be found.
        val items = allOrdersOfCustomerOnRoute.value?.filter { order ->
            isOpen(order) && getCourierPackageNumbers(order.courier_package_number ?: "").contains(scannedCode)
        } ?: listOf()

        for(item in items) {
            val index = allOrdersOfCustomerOnRoute.value?.indexOf(item) ?: -1
            if (index == -1) continue

            // Only an order whose scanned codes hold this one had a package confirmed by it,
            // whether or not the scan is mandatory.
            if(!getCourierPackageNumbers(item.scanned_courier_package_numbers ?: "").contains(scannedCode.trim().uppercase()))
                continue

            val documentHeadProofOfDeliveryDao = ProofOfDeliveryDatabase
                .getInstance(getApplication())
                .documentHeadProofOfDeliveryDao
            val documentHead = documentHeadProofOfDeliveryDao
                .getAllDocumentHeadProofOfDelivery(item.id_route_plan, item.documentHeadId)
            if (!canModify(documentHead)) continue

            // A missing count is set to 0 rather than decremented.
            if (documentHead?.packagesConfirmed == null)
                documentHead?.packagesConfirmed = 0
            else
                documentHead.packagesConfirmed -= 1

            if (documentHead != null) {
                documentHeadProofOfDeliveryDao.update(documentHead)
            }
            if(documentHead != null) setConfirmedPackages(documentHead.packagesConfirmed, index)

            print(documentHead?.packagesConfirmed)

            val currentCodes = (item.scanned_courier_package_numbers
                ?: "")
            val trimmedScanned = scannedCode.trim().uppercase()

            // The set is rebuilt from trimmed, uppercased entries and rejoined in its original
            // order, so "A1;A2;A3" minus "A2" becomes "A1;A3". Duplicates and case differences in
            // the stored string are normalised in the process.
            if (getCourierPackageNumbers(currentCodes).contains(trimmedScanned)) {
                val updatedCodes = getCourierPackageNumbers(currentCodes).toMutableSet()
                updatedCodes.remove(trimmedScanned)
                item.scanned_courier_package_numbers = updatedCodes.joinToString(";")

                ProofOfDeliveryDatabase
                    .getInstance(getApplication())
                    .queryDao
                    .updateScannedCourierPackageNumbers(
                        item.documentHeadId,
                        item.scanned_courier_package_numbers
                    )

                LogManager.log(getApplication(), fun_name = "forgetCode",
                    msg = "Paket ${item.wms_head_number}",
                    document_head_id = item.documentHeadId,
                    id_route_plan = item.id_route_plan
                )
            }
        }
    }

    companion object {
        /**
         * Parses a semicolon-separated string into a set of trimmed, uppercased, non-blank codes;
         * an empty string gives an empty set.
         */
        fun getCourierPackageNumbers(courierPackageNumbers: String): Set<String> {
            return courierPackageNumbers
                .split(";")
                .map { it.uppercase().trim() }
                .filter { it.isNotBlank() }.toSet()
        }

        /**
         * An order is open when its signature status is 1001 and its upload status is null or 0.
         * The scan paths and markDocuments filter orders with this check.
         */
        fun isOpen(order: QueryDao.OrderOfCustomerOnRoutePOJO): Boolean
            = order.signature_status == 1001
                    && (order.upload_status == null
                    || order.upload_status == 0)

        /**
         * An open order with zero packages counts as marked without any confirmation.
         */
        fun isMarked(order: QueryDao.OrderOfCustomerOnRoutePOJO): Boolean
            = isOpen(order) && (order.packages_confirmed> 0 || order.number_of_packages == 0)

    }
}
