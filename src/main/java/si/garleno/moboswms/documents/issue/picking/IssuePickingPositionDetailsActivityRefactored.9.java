package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.HelpActivity;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.PrintLabelActivityRefactored;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.adapters.DocumentPositionsItemsRecyclerAdapter;
import si.garleno.moboswms.documents.stocktransfer.StockTransferDetailsActivity;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.request.RequestPickingPositionPlaceholder;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Detail screen for one issue picking position. It resolves scanned locations and products against
 * the position, shows product warnings, and lists the position's picks.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener{

    Activity activity;

    public DocumentPositionViewLine currentPosition;
    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    public ResponseProduct currentProduct;
    public ResponseLocation currentLocation;
    public ResponseDocumentHead currentHead;
    public ResponseProduct currentSuggestedProduct;
    public ResponseLocation currentSuggestedLocation;

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;

    public int warehouseId = 0;

    boolean isLocationConfirmedByUser = false;
    boolean locationConfirmed = false;

    public boolean showStockForLocation = true;

    private boolean allowOnlyService;

    private GS1 gs1AnalyseResult = new GS1();

    private void showStockOverviewActivity() {
        Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
        // The confirmed location and product take precedence over the suggested ones. WAREHOUSE_ID
        // is omitted when neither location exists.
        intent.putExtra("LOCATION", currentLocation == null ? currentSuggestedLocation : currentLocation);
        if (currentLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentLocation.id_location_root);
        } else if (currentSuggestedLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentSuggestedLocation.id_location_root);
        }
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
        intent.putExtra("CUSTOMER_ID", currentHead.customer_id);
        startActivity(intent);
    }

    private void showPrintLabelActivity(boolean printSscc) {
        Intent intent = new Intent(getApplicationContext(), PrintLabelActivityRefactored.class);
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        intent.putExtra("PRODUCT", currentProduct);
        intent.putExtra("PRINT_SSCC", printSscc);
        if (currentPosition != null) {
            // The raw cast requires getPicks to return an ArrayList; any other List type fails
            // here at runtime.
            intent.putParcelableArrayListExtra("POSITION_DETAIL_LIST", (ArrayList) currentPosition.getPicks());
        }
        startActivity(intent);
    }

    private void showStockTransferActivity() {
        Intent intent = new Intent(getApplicationContext(), StockTransferDetailsActivity.class);
        intent.putExtra("PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS", CommonFunctions.getProductDisplayCustomFieldParameters(getApplicationContext()));
        intent.putExtra("WAREHOUSE_ID", warehouseId);
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
        startActivity(intent);
    }

    private void showHelpActivity() {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        intent.putExtra("HELP_FOR_ACTIVITY", "ISSUE_PICKING_POSITION_DETAILS");
        startActivity(intent);
    }

    private void showProductInfo() {
        requestShowProductInfo(currentProduct);
    }

    public void processAfterProductFound(ResponseProduct _product) {
        // A weight-coded EAN-13 carries no lot. For product type 2 the GS1 assembler is launched
        // to complete the missing lot before processing continues.
        if (_product != null && _product.id_product_type == 2) {
            if (gs1AnalyseResult.getIsEAN13WeightCode()) {
                if (gs1AnalyseResult.getLot() == null) {
                    GS1AssemblerLauncher.launch(gs1AnalyseResult);
                }

            }
        }
        // Positions without an order position accept only services (bookkeeping type 2) when
        // allowOnlyService is set.
        if (currentPosition.getId_Order_Position() == null && allowOnlyService && _product.id_bookkeeping_type != 2) {
            AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_services_allowed_warning), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
            if (!isFinishing()) {
                _alert.show();
            }
        } else {
            // A scanned product is rejected when the position already has a fixed product (not
            // null, not -1) that differs from it, and the position is tied to an order position or
            // already has details. In every other case the scanned product is accepted.
            if (currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1 && (_product.id != currentPosition.getId_Product() && (currentPosition.getId_Order_Position() != null || positionHasDetails()))) {
                if (!activity.isFinishing()) {
                    AlertDialog _alert = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.dialog_product_mismatch), _product.code), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) {
                        _alert.show();
                    }
                }
            } else {
                onProductFound(_product);
                // This runs after onProductFound so the remaining GS1 data applies to the product
                // just made current.
                processGS1(gs1AnalyseResult, gs1ProcessStages);
            }
        }
    }

    /**
     * Each check is enabled by its document setting having value 1. Note, description and
     * technical description share warningWasShown, so at most one of them opens a dialog. The
     * certificate popup has its own flag.
     */
    private void checkPantheonWarnings(ResponseProduct product) {
        if (Session.getDocumentSetting(1043, getApplicationContext()).getIntValue() == 1) {
            if (!warningWasShown && product.note != null && !product.note.equals("")) {
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1044, getApplicationContext()).getIntValue() == 1) {
            if (!warningWasShown && product.description != null && !product.description.equals("")) {
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1045, getApplicationContext()).getIntValue() == 1) {
            if (!warningWasShown && product.technical_description != null && !product.technical_description.equals("")) {
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1042, getApplicationContext()).getIntValue() == 1) {
            if (!certificateWasShown && product.certificate_is_required) {
                showCertificatePopup();
                certificateWasShown = true;
            }
        }
    }

    /**
     * Once set, these flags suppress repeated popups for the life of this activity instance.
     */
    boolean weightWarningWasShown = false;
    boolean dimensionWarningWasShown = false;
    boolean warningWasShown = false;
    boolean certificateWasShown = false;

    private void checkOtherWarnings(ResponseProduct product) {
        if (Session.getDocumentSetting(1054, getApplicationContext()).getIntValue() == 1) {
            // compareTo ignores scale, so 0.00 counts as a missing weight just like null or 0.
            if (!weightWarningWasShown && (product.weight == null || product.weight.compareTo(BigDecimal.ZERO) == 0)) {
                showWeightPopup();
                weightWarningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1131, getApplicationContext()).getIntValue() == 1) {
            // Any one of length, width or height being null or zero triggers the popup.
            if (!dimensionWarningWasShown && (product.length == null || product.length.compareTo(BigDecimal.ZERO) == 0 || product.width == null || product.width.compareTo(BigDecimal.ZERO) == 0 || product.height == null || product.height.compareTo(BigDecimal.ZERO) == 0)) {
                showDimensionPopup();
                dimensionWarningWasShown = true;
            }
        }
    }

    private void showCertificatePopup() {
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_certificate), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
        if (!activity.isFinishing()) {
            _alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    private void showWarningDialog(ResponseProduct product) {
        AlertDialogMessageInterface adminter = (String message) -> {
            requestShowProductInfo(product);
        };

        AlertDialogMessageInterface adminterNo = (String message) -> {
        };

        // Confirming opens the product info; cancelling does nothing.
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_warning), null, R.drawable.ic_help_outline_white_48dp, activity, adminter, adminterNo, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
        if (!activity.isFinishing()) {
            _alert.show();
        }
    }

    private void showWeightPopup() {
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_weight), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
        if (!activity.isFinishing()) {
            _alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    private void showDimensionPopup() {
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_dimensions), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
        if (!activity.isFinishing()) {
            _alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();

    /**
     * Returns a new empty pick rather than null when the list is null or nothing matches. A match
     * must have no SSCC and either a document position detail id or be a service pick.
     */
    public DocumentPositionViewLine.ProductPick findDocumentPositionDetailWithNullOrEmptySSCC(List<DocumentPositionViewLine.ProductPick> picks) {
        if (picks != null) {
            for (DocumentPositionViewLine.ProductPick productPick : picks) {
                if ((productPick.getSscc_Code() == null || productPick.getSscc_Code().isEmpty()) &&
                        (productPick.getId_Document_Position_Detail() != null || productPick.getIsServicePick())) {
                    return productPick;
                }
            }
        }
        return new DocumentPositionViewLine.ProductPick();
    }

    private void updateTypeNDetails(Integer id_Detail_Deleted) {
        if (id_Detail_Deleted != null) { //a detail was deleted, drop it from the list
            for (int i = 0; i < currentPosition.getPicks().size(); i++) {
                // Only the first pick with the deleted id is removed.
                if (Objects.equals(currentPosition.getPicks().get(i).getId_Picking_Position_Detail(), id_Detail_Deleted)) { //located the deleted detail
                    currentPosition.getPicks().remove(i);
                    break;
                }
            }
        }

        // Objects.equals on BigDecimal is scale-sensitive. Only a scale-0 zero matches, so a
        // quantity of 0.00 is kept. At most one pick is removed.
        for (int i = 0; i < currentPosition.getPicks().size(); i++) { // Remove the first detail with zero quantity
            if (Objects.equals(currentPosition.getPicks().get(i).getQty_Filled(), BigDecimal.ZERO)) {
                currentPosition.getPicks().remove(i);
                break;
            }
        }

        ObservableList<DocumentPositionItemSSCC> itemList = new ObservableArrayList<>();

        for (DocumentPositionViewLine.ProductPick detail : currentPosition.getPicks()) {
            DocumentPositionItemSSCC itemSSCC = new DocumentPositionItemSSCC();

            itemSSCC.setAmount(detail.getQty_Filled());
            itemSSCC.setSSCCCode(detail.getSscc_Code());

            if (detail.getSscc_Code() != null && !detail.getSscc_Code().isEmpty()) {
                itemSSCC.setViewType(ViewType.SSCC.getValue());
            } else {
                itemSSCC.setViewType(ViewType.NONE.getValue());
            }

            itemList.add(itemSSCC);
            // Rows are ordered by their ViewType value, which groups SSCC rows apart from rows
            // without an SSCC.
            Collections.sort(itemList, (object1, object2) -> Integer.compare(object1.getViewType(), object2.getViewType()));
            DocumentPositionsItemsRecyclerAdapter adapter = new DocumentPositionsItemsRecyclerAdapter(activity, itemList);
            adapter.setListeners(this::onItemSsccRowClicked, null);
            itemStub.rvPosSSCC.setAdapter(adapter);
        }
        if (currentPosition.getProduct_Type() == 1) { //simple product: the detail without SSCC becomes the selected document position detail
            this.currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getPicks());
        }
        // The list is hidden when it is empty or holds a single row without an SSCC. That row is
        // represented by currentPositionDetail rather than by the list.
        if (itemList.isEmpty() || (itemList.size() == 1 && itemList.get(0).getViewType() == ViewType.NONE.getValue())) {
            itemStub.rvPosSSCC.setVisibility(View.GONE);
        } else {
            itemStub.rvPosSSCC.setVisibility(View.VISIBLE);
        }
    }

    private RequestPickingPositionPlaceholder generateRequestDocumentPosition(DocumentPositionViewLine documentPosition) {
        RequestPickingPositionPlaceholder requestDocumentPosition = new RequestPickingPositionPlaceholder();
        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        requestDocumentPosition.id_document_head = currentHead.id;
        requestDocumentPosition.expected_amount = documentPosition.getQty_Allocated_Now();
        requestDocumentPosition.sum_amount = documentPosition.getQty_Already_OnDoc();
        // When the position has no product (null or -1), the current product's id is sent, or -1
        // if none is scanned yet.
        requestDocumentPosition.id_product = documentPosition.getId_Product() == null || documentPosition.getId_Product() == -1 ? (currentProduct != null ? currentProduct.id : -1) : documentPosition.getId_Product();
        // -1 stands for a position not tied to an order position.
        requestDocumentPosition.id_picking_position = documentPosition.getId_Order_Position() != null ? documentPosition.getId_Order_Position() : -1;
        // Only the first pick's detail id is sent; with no picks it is null.
        requestDocumentPosition.id_picking_position_detail = !documentPosition.getPicks().isEmpty() ? documentPosition.getPicks().get(0).getId_Picking_Position_Detail() : null;
        requestDocumentPosition.id_document_position = documentPosition.getId_Document_Position();
        requestDocumentPosition.id_product_type = documentPosition.getProduct_Type();
        // Falls back to currentLocationId when the position has no navigated location.
        requestDocumentPosition.id_location_navigated = documentPosition.getSource_Id_Location_From() != null ? documentPosition.getSource_Id_Location_From() : currentLocationId;
        return requestDocumentPosition;
    }

    private void requestGetStockForProduct(int productId) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Map<String, String> optionalArguments = new HashMap<>();
            // The warehouse filter is sent only when the head has a source location or the
            // position has a warehouse. Otherwise only product_id is passed.
            if (currentHead != null && (currentHead.location_from_id != null || currentPosition.getId_Warehouse() != null))
                optionalArguments.put("warehouse_id", String.valueOf(warehouseId));
            optionalArguments.put("product_id", String.valueOf(productId));
            // get() blocks the calling thread until the request returns, so the lookup is
            // effectively synchronous. A failure inside the task arrives wrapped in an exception
            // and goes to requestShowFailure. The pool is shut down in finally so its single
            // thread does not outlive the call.
            ResponseStockForProductList stockList = pool.submit(() -> {
                Response<ResponseStockForProductList> submission = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProductStockScanHelper(optionalArguments).execute();
                if (CommonFunctions.requestIsErrorJson(activity, submission))
                    return null;
                if (submission.body() != null) {
                    return submission.body();
                } else {
                    return null;
                }
            }).get();

            if (stockList != null) {
                // A single stock row whose bookkeeping type is 2 skips the stock list and loads
                // the product directly. Any other result, including an empty list, shows the stock
                // results instead.
                if (stockList.stockList != null && stockList.stockList.size() == 1 && stockList.stockList.get(0).id_bookkeeping_type == 2) {
                    requestGetProduct(productId, null, "");
                } else
                    showStockResultsForProduct(stockList);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            pool.shutdown();
        }
    }

    private void updateProductSerialInformation(RequestDocumentPosition requestDocumentPosition, DocumentPositionViewLine.ProductPick documentPositionDetail) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            ResponseBoolean result = pool.submit(() -> {
                Response<ResponseBoolean> submission = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).updateProductSerialInformation(requestDocumentPosition).execute();
                if (CommonFunctions.requestIsErrorJson(activity, submission))
                    return null;
                if (submission.body() != null) {
                    return submission.body();
                } else {
                    return null;
                }
            }).get();

            // The lot row is refreshed only when the server answers true. A null body, an error
            // response or false leaves it unchanged.
            if (result != null && result.boolVal) {
                lotStub.listAdapter.updateItem(documentPositionDetail);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            pool.shutdown();
        }
    }

    /**
     * Starts at -1 and serves as the navigated-location fallback in
     * generateRequestDocumentPosition.
     */
    int currentLocationId = -1;


    public void requestGetLocation(String code, boolean scanned) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            ResponseLocation location = pool.submit(() -> {
                // The lookup is scoped to the position's navigated source location when one is
                // set, else to warehouseId.
                Response<ResponseLocation> submission = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(currentPosition.getSource_Id_Location_From() == null ? warehouseId : currentPosition.getSource_Id_Location_From(), code, null, IFC.getWiFi_RSSI(),null).execute();
                if (CommonFunctions.requestIsErrorJson(activity, submission, code))
                    return null;
                if (submission.body() != null) {
                    return submission.body();
                } else {
                    return null;
                }
            }).get();

            if (location != null && CommonFunctions.getIfLocationUsageTypeIsAllowed(location, activity, getApplicationContext())) {
                // The scanned location differs from the navigated one. A change is offered only
                // when nothing is on the document yet; otherwise it is refused.
                if (currentPosition != null && currentPosition.getSource_Id_Location_From() != null && location.id != currentPosition.getSource_Id_Location_From()) {
                    if (currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) == 0 && currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) == 0) {
                        new AlertDialog.Builder(activity).setTitle(R.string.dialog_change_navigated_location_title).setMessage(R.string.dialog_change_navigated_location_message).setPositiveButton(R.string.change, (vdialog, which) -> {
                                    showStockForLocation = true;
                                    isLocationConfirmedByUser = true;
                                    currentPosition.setSource_Id_Location_From(location.id);
                                    onLocationFound(location, scanned);
                                    // The location changes, so non-delegated serials picked
                                    // against the old location are cleared. Then the lot list
                                    // (type 2) or the serial list (types 3 and 4) is refreshed.
                                    // Simple products (type 1) have nothing to clear.
                                    if (currentPosition.getProduct_Type() != 1) {
                                        currentPosition.clearAllNonDelegatedSerials();
                                        if (currentPosition.getProduct_Type() == 2) {
                                            lotStub.rvPosLots.getAdapter().notifyDataSetChanged();
                                        } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                                            serialStub.rvPosSerials.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.cancel, (vdialog, which) -> showStockForLocation = true).show();
                        // The stock display is suppressed while the dialog is open. Every dialog
                        // button sets the flag back to true.
                        showStockForLocation = false;
                    } else {
                        new AlertDialog.Builder(activity).setTitle(R.string.dialog_change_navigated_location_title).setMessage(R.string.dialog_change_not_allowed).setNegativeButton(R.string.cancel, (vdialog, which) -> showStockForLocation = true).show();
                        showStockForLocation = false;
                    }
                } else {
                    isLocationConfirmedByUser = true;
                    onLocationFound(location, scanned);
                    // The last argument is the remaining quantity, and each side is truncated
                    // before subtracting. With 10.5 allocated and 3 on the document, that is 10 -
                    // 3 = 7. The third argument is 0 once the location is confirmed, else 1.
                    ScheduleExternalDeviceTrigger(location.id, location.code, locationConfirmed ? 0 : 1, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                }
            } else {
                // Stock display is suppressed when the location is not found or its usage type is
                // not allowed.
                showStockForLocation = false;
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            pool.shutdown();
        }
    }
}
