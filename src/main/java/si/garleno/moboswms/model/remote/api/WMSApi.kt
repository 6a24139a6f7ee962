/*
 * Declares the WMS GET calls as suspend Retrofit methods, each sending its arguments as query
 * parameters, and WMSRepository forwards to an instance of it. An instance comes from the
 * companion invoke, so WMSApi(endpoint, context) reads like a constructor while Retrofit generates
 * the implementation from these annotations.
 */
package si.garleno.moboswms.model.remote.api

import android.content.Context
import retrofit2.http.GET
import retrofit2.http.Query
import si.garleno.moboswms.Communication.WebService
import si.garleno.moboswms.domain.response.ResponseDocumentPosition
import si.garleno.moboswms.domain.response.ResponseProductForWeight
import si.garleno.moboswms.domain.response.ResponseScaleDevice
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import java.math.BigDecimal

/**
 * The WMS calls made from coroutines, each on a path named after its method under the endpoint given
 * to invoke (ExternalApi.svc/, AndroidCommonApi.svc/, AndroidIssuePickingApi.svc/).
 */
interface WMSApi {

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so a null
     * idLocation, idProduct or packageDate sends no such parameter at all.
     */
    @GET("getScaleDevices")
    suspend fun getScaleDevices(@Query("id_user") idUser: Int): List<ResponseScaleDevice>?

    @GET("getProductForWeight")
    suspend fun getProductForWeight(@Query("id_scale_device") idScaleDevice: Int, @Query("id_location") idLocation: Int?): ResponseProductForWeight?

    @GET("getDocumentPosition")
    suspend fun getDocumentPosition(@Query("id_document_position") idDocumentPosition: Int): ResponseDocumentPosition?

    @GET("getStockAmount")
    suspend fun getStockAmount(@Query("id_product") idProduct: Int, @Query("id_location") idLocation: Int): BigDecimal?

    @GET("getPickingIssueDocumentPositionListRefactored")
    suspend fun getPickingIssueDocumentPositionListRefactored(
        @Query("id_document_head") idDocumentHead: Int,
        @Query("id_product") idProduct: Int?,
        @Query("package_date") packageDate: String?
    ): List<DocumentPositionViewLine>?

    companion object {
        // Takes the Retrofit instance WebService.retrofit builds for the endpoint and context,
        // then has Retrofit create this interface's implementation.
        operator fun invoke(endpoint: String, context: Context): WMSApi =
            WebService.retrofit(endpoint, context).create(WMSApi::class.java)
    }
}
