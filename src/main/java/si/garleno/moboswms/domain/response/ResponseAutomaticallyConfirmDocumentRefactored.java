/*
 * Built in one step by the constructor, which copies each argument into the public field of the
 * same name without checks. The three boolean flags are primitives, while deliveryCarrierId,
 * deliveryMethodCode, error and message can be null when the caller passes null.
 */
package si.garleno.moboswms.domain.response;

/**
 * Result of the automatic confirmation of a document head or position. error is a message code,
 * empty when there is none.
 */
public class ResponseAutomaticallyConfirmDocumentRefactored {
    public boolean boolval;
    public String error;
    public boolean stockIsOnSSCC;
    public boolean documentConfirmed;
    public boolean positionConfirmed;
    /**
     * Boxed, so a result without a carrier can carry null.
     */
    public Integer deliveryCarrierId;
    public String deliveryMethodCode;
    public String message;

    public ResponseAutomaticallyConfirmDocumentRefactored(boolean boolval, String error, boolean stockIsOnSSCC,
                                                          boolean documentConfirmed, boolean positionConfirmed,
                                                          Integer deliveryCarrierId, String deliveryMethodCode, String message) {
        this.boolval = boolval;
        this.error = error;
        this.stockIsOnSSCC = stockIsOnSSCC;
        this.documentConfirmed = documentConfirmed;
        this.positionConfirmed = positionConfirmed;
        this.deliveryCarrierId = deliveryCarrierId;
        this.deliveryMethodCode = deliveryMethodCode;
        this.message = message;
    }
}
