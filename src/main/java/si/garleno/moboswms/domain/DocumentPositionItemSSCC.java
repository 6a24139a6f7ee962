package si.garleno.moboswms.domain;

import java.math.BigDecimal;

/**
 * Row of the SSCC list of an item position: an amount and the SSCC it lies on. viewType tells SSCC
 * rows from rows without one.
 */
public class DocumentPositionItemSSCC {
    private BigDecimal amount;
    private String SSCCCode;
    private int viewType;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getSSCCCode() {
        return SSCCCode;
    }

    public void setSSCCCode(String SSCCCode) {
        this.SSCCCode = SSCCCode;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
