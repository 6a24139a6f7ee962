package si.garleno.moboswms.domain.response;

/**
 * Additional delivery service of a document's carrier; the chosen ones are sent back in
 * RequestDocumentDeliveryServices.Services.
 */
public class ResponseAdditionalServices {
    /** The code that getSupportedServices and the checked services name. */
    public String Code;
    public String Name;
}
