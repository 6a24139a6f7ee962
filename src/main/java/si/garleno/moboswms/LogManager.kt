package si.garleno.moboswms

import android.content.Context
import android.util.Log

/**
 * Writes one line of the proof of delivery log to logcat, where the log collection of the settings
 * (the logcat dump started at login) picks it up.
 */
object LogManager {
    private const val TAG = "LogManager"

    fun log(
        context: Context,
        fun_name: String,
        msg: String,
        status: Int? = null,
        error: String? = null,
        worker_id: String? = null,
        device_name: String? = null,
        document_head_id: Int? = null,
        id_route_plan: Int? = null,
        data: String? = null
    ) {
        val fields = listOf(
            "status" to status, "error" to error, "worker_id" to worker_id, "device_name" to device_name,
            "document_head_id" to document_head_id, "id_route_plan" to id_route_plan, "data" to data
        ).filter { it.second != null }.joinToString(", ") { "${it.first}=${it.second}" }
        Log.i(TAG, "$fun_name: $msg" + if (fields.isEmpty()) "" else " ($fields)")
    }
}
