package si.garleno.moboswms.domain.response

import java.math.BigDecimal

/**
 * What a scale weighed, the product found for it and the amount to add (ExternalApi.svc/getProductForWeight).
 */
data class ResponseProductForWeight(
    val weight: ResponseWeight,
    val product: ResponseProduct,
    val amount: BigDecimal
)

/**
 * A scale reading; error is true when the scale gave no valid weight.
 */
data class ResponseWeight(
    val error: Boolean,
    val weight: BigDecimal,
    val unitOfWeight: String?
)
