package si.garleno.moboswms.domain.response;

/**
 * Carrier package type. Id comes as a string and may be null when the document needs no type.
 */
public class ResponsePackageTypes {
    public String Id;
    public String DeliveryMethodCode;
    public String DeliveryCarrierPackageTypesCode;
}
