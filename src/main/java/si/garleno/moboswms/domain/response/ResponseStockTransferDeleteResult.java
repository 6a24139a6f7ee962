package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

/**
 * affectedRows defaults to 0 and positionSumAmount to null when the response omits them.
 */
public class ResponseStockTransferDeleteResult {
    public int affectedRows;
    public BigDecimal positionSumAmount;
}
