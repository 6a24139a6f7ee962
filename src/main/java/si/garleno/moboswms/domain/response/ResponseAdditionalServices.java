package si.garleno.moboswms.domain.response;

/**
 * Additional delivery service of a document's carrier; the chosen ones are sent back in
 * RequestDocumentDeliveryServices.Services.
 */
public class ResponseAdditionalServices {
}
