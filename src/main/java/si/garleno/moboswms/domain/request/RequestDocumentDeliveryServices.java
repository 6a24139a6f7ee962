package si.garleno.moboswms.domain.request;

import java.util.List;

import si.garleno.moboswms.domain.response.ResponseAdditionalServices;

/**
 * Delivery carrier data of a document: sent with the chosen services or the package type, and
 * returned with the codes of the services already checked.
 */
public class RequestDocumentDeliveryServices {
    public int DocumentHeadId;
    public Integer IdDeliveryCarrier;
    public Integer PackageType;
    public List<ResponseAdditionalServices> Services;
    public List<String> CheckedServices;
}
