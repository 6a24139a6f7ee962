package si.garleno.moboswms.Interfaces;

import si.garleno.moboswms.domain.response.ResponseProduct;

/**
 * Called with the product chosen in the list of CommonFunctions.getProductListDialog.
 */
public interface AlertDialogProductListRowClicked {
    void onAlertDialogStockListRowClicked(ResponseProduct product);
}
