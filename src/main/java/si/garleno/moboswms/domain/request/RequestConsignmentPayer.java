/*
 * Carries a document head id together with a payer value.
 */
package si.garleno.moboswms.domain.request;

public class RequestConsignmentPayer {
    public int DocumentHeadId;
    public int Payer;
}
