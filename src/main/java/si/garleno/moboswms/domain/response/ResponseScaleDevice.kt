package si.garleno.moboswms.domain.response

/**
 * A scale of the worker (ExternalApi.svc/getScaleDevices).
 */
data class ResponseScaleDevice(
    val id: Int,
    val name: String?
)
