package si.garleno.moboswms.domain.response;

/**
 * One content row of an SSCC, shown in the SSCC content dialog.
 */
public class ResponseSsccData {
}
