/*
 * Pairs a product id with a BigDecimal amount; the two-argument constructor fills both, while the
 * empty one leaves the id at 0 and the amount null.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;

public class RequestSsccPartialIssueConfirmedAmount {
    public int id_product;
    public BigDecimal amount;

    public RequestSsccPartialIssueConfirmedAmount() {
    }

    public RequestSsccPartialIssueConfirmedAmount(int id_product, BigDecimal amount) {
        this.id_product = id_product;
        this.amount = amount;
    }

}
