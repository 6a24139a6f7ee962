package si.garleno.moboswms.SupportClasses

import android.content.Context
import android.util.Log
import retrofit2.Call
import si.garleno.moboswms.Communication.WebService
import si.garleno.moboswms.Interfaces.RestInterface
import si.garleno.moboswms.domain.response.ResponseAdditionalServices
import si.garleno.moboswms.domain.response.ResponseDefaultPackageTypes
import si.garleno.moboswms.domain.response.ResponseDocumentHead
import si.garleno.moboswms.domain.response.ResponsePackageTypes
import java.util.concurrent.CountDownLatch

/**
 * The courier (postal delivery) data of a document. A positions screen starts the preload in
 * onCreate; closing waits on [isFinishedLoading] and FinalEdit then reads [courierData].
 */
class PostalDeliveryFunctions {

    /** What the preload found for one document (head or picking head). */
    class CourierData(val documentHeadId: Int) {
        var deliveryCarrierId = -1
        var courierPackageNumber: String? = null
        var cashOnDelivery = false
        var packageTypes: List<ResponsePackageTypes> = emptyList()
        var defaultPackageTypes = ResponseDefaultPackageTypes()
        var deliveryServices: List<ResponseAdditionalServices> = emptyList()
        var checkedServices: List<String> = emptyList()
        var upnDefaultSetting = 0
        var consignmentPayerSetting = 0
    }

    /**
     * Loads the document's courier data on a background thread; the latch opens when it ends. When
     * silent, refused calls show nothing while it loads (background loading). A refused or failed
     * call leaves [courierData] null.
     */
    fun preloadCommonDataForDocument(documentHeadId: Int, context: Context, silent: Boolean) {
        val latch = CountDownLatch(1)
        isFinishedLoading = latch
        courierData = null
        preloadStarted = true
        WebService.runSilent = silent
        val api = WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", context)
        Thread {
            try {
                courierData = load(api, documentHeadId)
            } catch (e: Exception) {
                Log.w("PostalDelivery", "courier data of document $documentHeadId not loaded", e)
            } finally {
                if (silent) WebService.runSilent = false
                latch.countDown()
            }
        }.start()
    }

    private fun load(api: RestInterface, id: Int): CourierData {
        val data = CourierData(id)
        data.deliveryCarrierId = get(api.getDeliveryCarrierId(id)) ?: -1
        data.courierPackageNumber = get(api.getDocumentCourierPackageNumber(id))
        data.cashOnDelivery = get(api.getCashOnDelivery(id)) ?: false
        val carrier = data.deliveryCarrierId
        if (carrier in PACKAGE_TYPE_CARRIERS) data.packageTypes = get(api.getPackageTypes(id)).orEmpty()
        if (carrier in SERVICE_CARRIERS) {
            data.defaultPackageTypes = get(api.getDefaultPackageTypes(id, carrier)) ?: ResponseDefaultPackageTypes()
            data.deliveryServices = get(api.getDeliveryServices(id)).orEmpty()
            data.checkedServices = get(api.getCheckedDeliveryServices(id))?.CheckedServices.orEmpty()
            data.upnDefaultSetting = get(api.getUpnDefaultSetting(id)) ?: 0
        }
        if (carrier == CARRIER_CONSIGNMENT_PAYER) data.consignmentPayerSetting = get(api.getConsignmentPayerSetting(id)) ?: 0
        return data
    }

    private fun <T> get(call: Call<T>): T? {
        val response = call.execute()
        if (!response.isSuccessful) throw IllegalStateException("${call.request().url} answered ${response.code()}")
        return response.body()
    }

    companion object {
        /** Carriers whose documents take a package type. */
        @JvmField val PACKAGE_TYPE_CARRIERS = listOf(2, 3, 19, 20)
        /** Carriers whose documents take delivery services (and default package types, UPN). */
        @JvmField val SERVICE_CARRIERS = listOf(3, 20)
        /** The carrier whose consignment payer may be chosen. */
        const val CARRIER_CONSIGNMENT_PAYER = 13
        /** Consignment payers. */
        const val PAYER_SENDER = 0
        const val PAYER_RECIPIENT = 1
        /** Service codes: the fragile parcel and the UPN payment slip. */
        const val SERVICE_FRAGILE = "FRAGILE"
        const val SERVICE_UPN = "UPN"

        @Volatile var preloadStarted = false
        @Volatile var isFinishedLoading = CountDownLatch(0)
        @Volatile var courierData: CourierData? = null

        /**
         * Domestic: the delivery address (when a delivery customer is named), else the customer's,
         * lies in Slovenia (country code "SI", or the country "Slovenija/Slovenia" or "SI").
         */
        @JvmStatic
        fun isDomestic(head: ResponseDocumentHead): Boolean {
            val delivery = !head.delivery_customer_name.isNullOrEmpty()
            val code = if (delivery) head.delivery_customer_country_code else head.customer_country_code
            val country = if (delivery) head.delivery_customer_country else head.customer_country
            return code == "SI" || country == "Slovenija/Slovenia" || country == "SI"
        }

        /**
         * The default package type id for the number of packages (single for one, multiple for more;
         * domestic or international), or "" when there is none above 0.
         */
        @JvmStatic
        fun suggestedPackageType(head: ResponseDocumentHead, packages: Int, defaults: ResponseDefaultPackageTypes): String {
            if (packages < 1) return ""
            val domestic = isDomestic(head)
            val type = if (packages == 1) {
                if (domestic) defaults.DomesticSingle else defaults.InternationalSingle
            } else {
                if (domestic) defaults.DomesticMultiple else defaults.InternationalMultiple
            }
            return if (type != null && type > 0) type.toString() else ""
        }
    }
}
