/*
 * Holds a product description with its barcode list, initialised empty rather than null.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseProductInfo {
    public String productDescription;
    public List<ResponseProductBarcode> productBarcodeList = new ArrayList<>();
}
