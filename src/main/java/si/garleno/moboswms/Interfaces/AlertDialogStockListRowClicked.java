package si.garleno.moboswms.Interfaces;

import si.garleno.moboswms.domain.response.ResponseStockForProduct;

/**
 * Called with the stock row chosen in the list of CommonFunctions.getStockListDialog.
 */
public interface AlertDialogStockListRowClicked {
    void onAlertDialogStockListRowClicked(ResponseStockForProduct stock);
}
