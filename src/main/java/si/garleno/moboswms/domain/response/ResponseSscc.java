package si.garleno.moboswms.domain.response;

/**
 * One SSCC of the search list.
 */
public class ResponseSscc {
    public int Id;
    public String Code;
}
