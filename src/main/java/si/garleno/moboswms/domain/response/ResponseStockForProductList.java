/*
 * Wraps stock entries for a product in an ArrayList, initialised empty rather than null.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;

public class ResponseStockForProductList {
    public ArrayList<ResponseStockForProduct> stockList = new ArrayList<>();
}
