/*
 * Wraps a list of products, initialised to an empty list rather than null.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseProductList {
    public List<ResponseProduct> productList = new ArrayList<>();
}
