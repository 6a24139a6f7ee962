/*
 * Each method forwards to the same-named WMSApi call with its arguments unchanged and returns that
 * call's result, so the repository holds no state beyond the api it was given.
 */
package si.garleno.moboswms.model.repository

import si.garleno.moboswms.model.remote.api.WMSApi

/**
 * The screens' access to WMSApi; a failed call throws.
 */
class WMSRepository(private val api: WMSApi) {

    suspend fun getScaleDevices(idUser: Int) = api.getScaleDevices(idUser)

    suspend fun getProductForWeight(idScaleDevice: Int, idLocation: Int?) = api.getProductForWeight(idScaleDevice, idLocation)

    suspend fun getDocumentPosition(idDocumentPosition: Int) = api.getDocumentPosition(idDocumentPosition)

    suspend fun getStockAmount(idProduct: Int, idLocation: Int) = api.getStockAmount(idProduct, idLocation)

    /**
     * packageDate reaches the server as the string given, with no formatting here.
     */
    suspend fun getPickingIssueDocumentPositionListRefactored(idDocumentHead: Int, idProduct: Int?, packageDate: String?) =
        api.getPickingIssueDocumentPositionListRefactored(idDocumentHead, idProduct, packageDate)
}
