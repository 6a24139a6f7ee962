package si.garleno.moboswms.domain.response

import com.google.gson.annotations.SerializedName

/**
 * Answer to starting an SSCC issue job; its status is then polled by jobId.
 */
data class ResponseIssueSsccJob(
    @SerializedName("boolval")
    val boolval: Boolean,

    @SerializedName("jobId")
    val jobId: String?
)
