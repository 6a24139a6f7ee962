/*
 * Wraps a list of picking documents, empty by default, with a product code and two nullable
 * Boolean filter flags.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponsePickingDocumentList {
    public List<ResponsePickingDocument> responsePickingDocumentList = new ArrayList<>();
    public String filteredProductCode;
    public Boolean filteredByProduct;
    public Boolean filteredByDocument;
}
