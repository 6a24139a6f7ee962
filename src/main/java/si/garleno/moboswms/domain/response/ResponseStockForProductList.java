package si.garleno.moboswms.Domain.Response;

import java.util.ArrayList;

/**
 * Declared as ArrayList rather than List, and initialised empty.
 */
public class ResponseStockForProductList {
    public ArrayList<ResponseStockForProduct> stockList = new ArrayList<>();
}
