/*
 * Holds the Gson-mapped status of an SSCC issuance job, including progress, error details and the
 * amounts involved when confirmation is needed. The nested enum turns the numeric statusCode into
 * a named state. isTerminal reports whether that code marks an end state.
 */
package si.garleno.moboswms.domain.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Status of an SSCC issuance job.
 */
data class ResponseIssueSsccJobStatus(
    @SerializedName("boolval")
    val boolval: Boolean,

    @SerializedName("statusCode")
    val statusCode: Int, // 0-5 (2=completed, 4=canceled, 5=needsAmountConfirmation)

    @SerializedName("progressPercent")
    val progressPercent: Int,

    @SerializedName("resultDocumentPositionId")
    val resultDocumentPositionId: Int?,

    @SerializedName("errorCode")
    val errorCode: String?,

    @SerializedName("errorMessage")
    val errorMessage: String?,

    @SerializedName("error")
    val error: String?,

    @SerializedName("requiredAmount")
    val requiredAmount: BigDecimal? = null,

    @SerializedName("ssccAmount")
    val ssccAmount: BigDecimal? = null,

    @SerializedName("requiredProductId")
    val requiredProductId: Int? = null
) {
    /**
     * Codes 0 to 5 map to the states in declaration order.
     */
    enum class IssueSsccJobState(val code: Int) {
        Queued(0),
        Running(1),
        Completed(2),
        Failed(3),
        Canceled(4),
        NeedsAmountConfirmation(5);

        companion object {
            fun fromCode(code: Int): IssueSsccJobState {
                // An unknown code, for example 7, falls back to Running, so an unexpected value
                // reads as still in progress instead of throwing.
                return values().firstOrNull { it.code == code } ?: Running
            }
        }
    }

    /**
     * This is true for codes 2, 3, 4 and 5 and false for 0 and 1. An unknown code such as 7 is
     * also false, which matches fromCode treating it as Running.
     */
    val isTerminal: Boolean
        get() = statusCode == IssueSsccJobState.Completed.code
                || statusCode == IssueSsccJobState.Failed.code
                || statusCode == IssueSsccJobState.Canceled.code
                || statusCode == IssueSsccJobState.NeedsAmountConfirmation.code
}
