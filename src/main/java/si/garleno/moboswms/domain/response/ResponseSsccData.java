package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

/**
 * One content row of an SSCC, shown in the SSCC content dialog.
 */
public class ResponseSsccData {
    public String Product_code;
    public String Product_name;
    public String Serial;
    public String Serial_lot;
    public BigDecimal Amount;
}
