package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Coroutines;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.InputDetailSearchDialog;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.SupportClasses.InputProductDialog;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductDefaultZone;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;

/**
 * Activity for issue/picking position details
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    //General
    Activity activity;

    //Other input params
    private String barcodeFull = null;

    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;
    /**
     * Suggested location and product are only proposals. currentLocation and currentProduct take
     * their value only after the user confirms in the dialogs below.
     */
    public ResponseLocation currentSuggestedLocation;
    public ResponseProduct currentSuggestedProduct;
    public DocumentPositionViewLine currentPosition;

    //Views
    @BindView(R.id.fab_menu_issue_picking_position_details)
    FloatingActionMenu fabMenu;
    @BindView(R.id.content_issue_picking_position_details_common_tv_product_zone_1_title)
    TextView tvProductZone1;
    @BindView(R.id.content_issue_picking_position_details_common_tv_product_zone_2_title)
    TextView tvProductZone2;

    //Views - header
    @BindView(R.id.content_issue_picking_position_details_common_tv_warning)
    TextView tvWarning;
    @BindView(R.id.content_issue_picking_position_details_common_tv_warning_adr)
    TextView tvWarningAdr;

    //Content
    @BindView(R.id.content_issue_picking_position_details_common_tv_item_code)
    TextView tvItemCode;

    @BindView(R.id.content_issue_picking_position_details_common_stock_amount_value)
    TextView stockAmount;

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;

    private Date packageDatePosition;
    private String productCode = null;
    public int warehouseId = 0;
    private boolean partialIssueTrackingChecked = false;
    private GS1 gs1AnalyseResult = new GS1();
    private boolean allowOnlyService;
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    private String productClickSearchCode = "";
    private boolean changeStockAmountDisplay = true;

    private void navigateSorted(int moveBy) {
        // Formats the date as four-digit year, month and day separated by dashes, in the device's
        // default time zone. An empty string is sent when there is no package date.
        String packageDate = packageDatePosition != null
                ? new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition)
                : "";

        RestInterface restInterface = WebService.createService(RestInterface.class,
                "AndroidIssuePickingApi.svc/", this);

        Call<List<DocumentPositionViewLine>> responseCall =
                restInterface.getPickingIssueDocumentPositionListRefactored(
                        currentHead.id,
                        null,
                        packageDate
                );

        responseCall.enqueue(new Callback<List<DocumentPositionViewLine>>() {
            @Override
            public void onResponse(Call<List<DocumentPositionViewLine>> call,
                                   Response<List<DocumentPositionViewLine>> response) {
                // On an error or an empty body the pending navigation is cleared and the screen
                // stays on the current position.
                if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null) {
                    clearNavigatePosition();
                    return;
                }
                onSortedListForNavigation(response.body(), moveBy);
            }

            @Override
            public void onFailure(Call<List<DocumentPositionViewLine>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                clearNavigatePosition();
            }
        });
    }
    private void onSortedListForNavigation(List<DocumentPositionViewLine> rawList, int moveBy) {
        List<DocumentPositionViewLine> queue = new ArrayList<>();
        for (DocumentPositionViewLine line : rawList) {
            if (!isNavigableForSort(line)) continue;

            boolean fulfilled = isFulfilledForSort(line);
            // Fulfilled lines are dropped, but the current one is kept even when fulfilled so its
            // index can still be found and used as the starting point for the step.
            if (fulfilled && !isSameSortIdentity(line, currentPosition)) continue;

            queue.add(line);
        }

        PositionSortHelper.sortViewLines(queue, PositionSortHelper.getSortMode(this));

        // The index is taken after sorting, so it reflects the order the user sees. A negative
        // index means the current position was filtered out or is null, and navigation falls back
        // to requestPositionNavigation.
        int index = indexBySortIdentity(queue, currentPosition);
        if (index < 0) {
            requestPositionNavigation(moveBy);
            return;
        }

        final int size = queue.size();
        // With a single entry the wrap would land on the current position itself, so the fallback
        // is used instead.
        if (size <= 1) {
            // list is not long enough to navigate
            requestPositionNavigation(moveBy);
            return;
        }

        int target = index + moveBy;
        // Java's % keeps the sign of the dividend, so a plain modulo would give -1 when stepping
        // back from the first entry. Adding size before the second modulo wraps both ways: with
        // size 5, index 0 and moveBy -1, (-1 % 5 + 5) % 5 = 4, the last entry; with index 4 and
        // moveBy 1, 5 % 5 = 0, the first entry.
        target = ((target % size) + size) % size; // wrap positive
        DocumentPositionViewLine next = queue.get(target);

        relaunchWithNavigatedPosition(next, moveBy);
    }
    private boolean isNavigableForSort(DocumentPositionViewLine line) {
        if (line == null) return false;
        if (line.getProduct_Header_View_For_Components()) return false;
        if (line.getSource_Id_Location_From() == null) return false;
        return true;
    }
    private boolean isFulfilledForSort(DocumentPositionViewLine line) {
        java.math.BigDecimal qtyOrdered = line.getQty_Ordered_Total_For_Position();
        java.math.BigDecimal qtyCompleted = line.getDocument_Position_Sum_All_Locations();

        if (qtyOrdered == null) {
            qtyOrdered = java.math.BigDecimal.ZERO;
        }

        if (qtyCompleted == null) {
            qtyCompleted = java.math.BigDecimal.ZERO;
        }

        int orderSign = qtyOrdered.signum();
        int completedVsOrdered = qtyCompleted.compareTo(qtyOrdered);

        // A negative ordered quantity counts as fulfilled once completed reaches it or goes below
        // it: ordered -5 is fulfilled by -5 or -6 but not by -3. A positive quantity needs
        // completed >= ordered. Null is treated as zero, so a line with both quantities missing
        // counts as fulfilled. compareTo ignores scale, so 5.00 matches 5.
        if (orderSign < 0) {
            return completedVsOrdered <= 0;
        }

        return completedVsOrdered >= 0;
    }
    /**
     * Null maps to -1, so a real id of -1 would be treated as equal to a missing id.
     */
    private int normSortId(java.lang.Integer value) {
        return value == null ? -1 : value.intValue();
    }
    /**
     * Lines are matched by ids rather than by reference because the list is fetched anew from the
     * server. Two null ids match each other. A null line never matches anything, so a null current
     * position yields index -1.
     */
    private boolean isSameSortIdentity(DocumentPositionViewLine a, DocumentPositionViewLine b) {
        if (a == null || b == null) return false;

        return normSortId(a.getId_Order_Position()) == normSortId(b.getId_Order_Position())
                && normSortId(a.getId_Document_Position()) == normSortId(b.getId_Document_Position())
                && normSortId(a.getId_Product()) == normSortId(b.getId_Product())
                && normSortId(a.getSource_Id_Location_From()) == normSortId(b.getSource_Id_Location_From());
    }
    private int indexBySortIdentity(List<DocumentPositionViewLine> list, DocumentPositionViewLine target) {
        for (int i = 0; i < list.size(); i++) {
            if (isSameSortIdentity(list.get(i), target)) {
                return i;
            }
        }
        return -1;
    }
    @OnClick(R.id.content_issue_picking_position_details_common_tv_location)
    public void onLocationClick() {

        // Permission 30 blocks manual location choice whether or not the position has details. A
        // missing permission does not block it.
        ResponseWorkerGroupPermission blockLocationValue = Session.getWorkerGroupPermission(30, activity);
        if ((blockLocationValue != null) && blockLocationValue.bit_value) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection),
                    null,
                    R.drawable.ic_warning_white_48dp, activity, null, null);

            if (!activity.isFinishing()) alertDialog.show();
            return;
        }

        boolean hasPositionDetails = positionHasDetails();

        if (!hasPositionDetails) {
            // Without position details any location may be entered. With details, only the
            // suggested location can be confirmed.
            final InputLocationDialog.DialogListener listener = (barcode, id) -> requestGetLocation(barcode, false);
            final InputLocationDialog dialog = new InputLocationDialog(warehouseId, currentHead.id, this, listener);
            dialog.show();
        } else {
            if ((currentSuggestedLocation != null) && currentSuggestedLocation.block_manual_select) {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection),
                        null,
                        R.drawable.ic_warning_white_48dp, activity, null, null);

                if (!activity.isFinishing()) alertDialog.show();
                return;
            }
            AlertDialogMessageInterface admi = result -> {

                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                currentLocation = currentSuggestedLocation;

            };

            // The confirm dialog appears only while no location is chosen and a suggestion exists;
            // otherwise the click does nothing.
            if ((currentLocation == null) && (currentSuggestedLocation != null)) {

                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.document_confirm_location_message),
                        String.format("%1$s" + "\n" + "%2$s", currentSuggestedLocation.name, currentSuggestedLocation.code), R.drawable.ic_info_outline_white_48dp, activity, admi, null,
                        0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

                if (!activity.isFinishing()) alertDialog.show();
            }

        }
    }
    @OnClick(R.id.content_issue_picking_position_details_common_tv_item)
    public void onItemClick() {

        boolean hasPositionDetails = positionHasDetails();

        if (!hasPositionDetails) {
            final InputProductDialog.DialogListener listener = id -> requestGetProduct(id, null, "");
            InputProductDialog dialog;
            dialog = new InputProductDialog(this, currentLocation != null ? currentLocation.barcode : null, warehouseId, listener);
            dialog.setCustomerId(currentHead != null ? currentHead.customer_id : null);
            ResponseWorkerGroupPermission itemCodeValue = Session.getWorkerGroupPermission(28, activity);
            // A missing permission 28 is treated like a set one, so the search text is prefilled.
            if ((itemCodeValue == null) || itemCodeValue.bit_value) {
                dialog.setSearchText(productClickSearchCode);
            }
            // The service-only filter applies only to positions without an order position id.
            // currentPosition must be non-null here.
            dialog.setShowServiceItemsOnly(allowOnlyService && (currentPosition.getId_Order_Position() == null));
            dialog.show();
        } else {
            if (currentSuggestedProduct != null) {

                AlertDialogMessageInterface admi = result -> {
                    currentProduct = currentSuggestedProduct;
                    updateScreenWithCurrentProduct(currentProduct);
                    changeFabMenuVisibility();

                    // Product type 1 refreshes the item views, type 2 the lot views, and types 3
                    // and 4 the serial views. Any other type leaves the amounts unchanged.
                    if (currentProduct.id_product_type == 1) {
                        CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct != null ? currentProduct : currentSuggestedProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                    } else if (currentProduct.id_product_type == 2) {
                        CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct != null ? currentProduct : currentSuggestedProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                    } else if ((currentProduct.id_product_type == 3) || (currentProduct.id_product_type == 4)) {
                        CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct != null ? currentProduct : currentSuggestedProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                    }

                };

                if ((currentProduct == null) && (currentSuggestedProduct != null)) {

                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.document_confirm_product_message),
                            String.format("%1$s" + "\n" + "%2$s", currentSuggestedProduct.name, currentSuggestedProduct.code), R.drawable.ic_info_outline_white_48dp, activity, admi, null,
                            0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

                    if (!activity.isFinishing()) alertDialog.show();
                }

            }
        }
    }

    private void showAvailableDetailList() {
        // Delegated positions may pick details only when document setting 1046 is exactly 1;
        // otherwise the mandatory-serial message is shown. showManualDetailInput applies the same
        // check.
        if (currentPosition.getIs_Delegated() && (Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() != 1)) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null, null,
                    0, EnumMessageBoxButtons.MessageBoxButtons.OK);
            if (!activity.isFinishing()) alertDialog.show();
        } else {
            // Nothing happens until both location and product are confirmed. currentLocation and
            // currentProduct are dereferenced below.
            if (!locationConfirmed || !productConfirmed)
                return;

            fabMenu.close(true);

            InputDetailSearchDialog.DialogListener listener = overview -> {
                if (overview != null) {
                    ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
                    productOrLocation.scanned_object = 0;
                    productOrLocation.scanned_content = overview.serial;
                    // The SSCC code is passed on only with partial issue tracking checked and a
                    // non-empty code.
                    if (partialIssueTrackingChecked && (overview.ssccCode != null) && !overview.ssccCode.isEmpty()) {
                        productOrLocation.issue_from_sscc_code = overview.ssccCode;
                    }
                    onCheckIfProductOrLocation(productOrLocation, false);
                }
            };
            InputDetailSearchDialog.ManualInputListener manualInputListener = this::showManualDetailInput;

            InputDetailSearchDialog dialog = new InputDetailSearchDialog(warehouseId,
                    currentLocation.barcode,
                    currentProduct,
                    currentHead.customer_id,
                    activity,
                    listener,
                    manualInputListener, 11, currentHead.id);
            dialog.show();
        }
    }

    private void showManualDetailInput() {
        showManualDetailInput("");
    }

    private void showManualDetailInput(String productOrLot) {

        if (currentPosition.getIs_Delegated() && (Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() != 1)) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null, null,
                    0, EnumMessageBoxButtons.MessageBoxButtons.OK);
            if (!activity.isFinishing()) alertDialog.show();
        } else {
            InputDetailDialog.DialogListener listener;
            // Earlier scan state is cleared so a previous GS1 parse or barcode does not carry over
            // into the manual entry.
            gs1AnalyseResult = new GS1();
            this.barcodeFull = null;
            this.productCode = null;

            listener = scanned_content -> {
                if ((scanned_content != null) && !scanned_content.isEmpty()) {
                    ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
                    productOrLocation.scanned_object = 0;
                    productOrLocation.scanned_content = scanned_content;
                    CommonFunctions commonFunctionsLocal = new CommonFunctions();
                    // A scanned value that matches the position's alternate barcode is refused as
                    // a detail. With no current product, the comparison code is an empty string.
                    if (commonFunctionsLocal.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition, currentProduct != null ? currentProduct.comparison_code : "", scanned_content)) {

                        Snackbar.make(tvItemCode,
                                String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), scanned_content),
                                Snackbar.LENGTH_SHORT).show();
                    } else {
                        onCheckIfProductOrLocation(productOrLocation, false);
                    }
                }
            };

            InputDetailDialog dialog;
            // Type 4 gets a dialog with the serial hint. Other types get the variant prefilled
            // with productOrLot. currentProduct must be non-null.
            if (currentProduct.id_product_type == 4) {
                dialog = new InputDetailDialog(this, currentProduct, listener, getString(R.string.dialog_input_detail_hint_serial));
            } else {
                dialog = new InputDetailDialog(this, currentProduct, listener, "", false, productOrLot);
            }
            dialog.show();
        }
    }
    /**
     * Blocks the calling thread until the request finishes, with the wait message shown meanwhile.
     * Returns null on an error response, on interruption or on execution failure. The request uses
     * the currentProductId field, not a parameter, so that field must be set first.
     */
    private ResponseProductSerial getProductSerial(String serialCode) {
        ExecutorService responseService = Executors.newFixedThreadPool(1);

        Future<ResponseProductSerial> responseProductSerialFutureTask = responseService.submit(() -> {
            Call<ResponseProductSerial> response = WebService
                    .createService(RestInterface.class,
                            "AndroidCommonApi.svc/", this)
                    .getProductSerial(currentProductId, serialCode);

            Response<ResponseProductSerial> r = response.execute();

            if (!CommonFunctions.requestIsErrorJson(activity, r)) {
                return (r.body());
            } else
                return null;
        });

        ResponseProductSerial responseProductSerial = null;
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(responseProductSerialFutureTask, activity);
            responseProductSerial = responseProductSerialFutureTask.get();
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }

        return responseProductSerial;
    }

    /**
     * -1 means no product or location has been set yet.
     */
    int currentProductId = -1;
    int currentLocationId = -1;

    private void getStockAmount() {
        WMSApi api = WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(this, "AndroidCommonApi.svc/"), this);
        new WMSRepository(api).getStockAmount(currentProductId, currentLocationId,
                Coroutines.INSTANCE.getContinuation((result, exception) -> activity.runOnUiThread(() -> {
                            // When the flag is false, exactly one result is skipped and the flag
                            // is set back to true, so only the next update is suppressed. A null
                            // result shows "/". stripTrailingZeros with toPlainString prints
                            // 12.500 as "12.5" and 100.00 as "100" rather than "1E+2".
                            if (changeStockAmountDisplay) {
                                stockAmount.setText(result != null ? result.stripTrailingZeros().toPlainString() : "/");
                            } else {
                                changeStockAmountDisplay = true;
                            }
                        }
                )));

        // The serial stock request starts right away and does not wait for the stock amount result
        // above.
        requestGetStockDataAllSerials(currentProductId, currentLocationId);
    }

    private boolean actionStockTransferMenuOptionVisible = false;

    /**
     * Waits for the result on the calling thread. On any exception or a null body,
     * actionStockTransferMenuOptionVisible keeps its previous value. The executor is shut down in
     * every case.
     */
    public void checkIfWorkerHasDocumentErpSetting() {

        ExecutorService responseService = Executors.newFixedThreadPool(1);
        ResponseBoolean responseServiceBoolean = null;
        try {
            Future<ResponseBoolean> responseServiceBooleanStart = responseService.submit(() -> {

                Call<ResponseBoolean> responseServiceBooleanResponse = WebService
                        .createService(RestInterface.class,
                                "AndroidCommonApi.svc/", this)
                        .checkIfWorkerHasDocumentErpSetting(Session.getWorker(getApplicationContext()).getId_user(), 5);
                Response<ResponseBoolean> r = responseServiceBooleanResponse.execute();


                if (!CommonFunctions.requestIsErrorJson(activity, r))
                    return (r.body());
                else return null;
            });
            responseServiceBoolean = responseServiceBooleanStart.get();

            if (responseServiceBoolean != null) {
                actionStockTransferMenuOptionVisible = responseServiceBoolean.boolVal;
            }

        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            responseService.shutdown();
        }
    }
    private void updateScreenWithProductWarnings(ResponseProduct product) {
        if (product == null) return;

        // The ADR warning is visible when at least one of UN number or packing group is set.
        if (CommonFunctions.isNullOrBlank(product.adr_un_number)
                && CommonFunctions.isNullOrBlank(product.adr_packing_group)) {
            tvWarningAdr.setVisibility(View.GONE);
        } else
            tvWarningAdr.setVisibility(View.VISIBLE);

        // This is reset first so the checks below can only turn it on; any single one of them
        // makes it visible.
        tvWarning.setVisibility(View.GONE);


        // The general warning is shown when only one of UN number and packing group is present, or
        // when either is present and the weight is null or zero.
        if ((!CommonFunctions.isNullOrBlank(product.adr_un_number)
                && (CommonFunctions.isNullOrBlank(product.adr_packing_group) || ((product.weight == null) || product.weight.equals(BigDecimal.ZERO))))
                || (!CommonFunctions.isNullOrBlank(product.adr_packing_group)
                && (CommonFunctions.isNullOrBlank(product.adr_un_number) || ((product.weight == null) || product.weight.equals(BigDecimal.ZERO))))
        ) {
            tvWarning.setVisibility(View.VISIBLE);
        }

        // These hidden settings add weight and net weight checks only when their value is exactly
        // 1.
        if (Session.getGeneralSettingHidden("SHOW_MISSING_PRODUCT_WEIGHT_WARNING", activity).getIntValue() == 1) {
            if ((product.weight == null) || product.weight.equals(BigDecimal.ZERO)) {

                tvWarning.setVisibility(View.VISIBLE);
            }
        }

        if (Session.getGeneralSettingHidden("SHOW_MISSING_PRODUCT_WEIGHT_NET_WARNING", activity).getIntValue() == 1) {
            if ((product.weight_net == null) || product.weight_net.equals(BigDecimal.ZERO)) {
                tvWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateScreenWithDefaultProductZones(ResponseProduct product) {
        if (Session.getDocumentSetting(1109, getApplicationContext()).getIntValue() == 1) {
            // The early returns leave the zone views exactly as they were.
            if ((currentPosition == null) || (currentPosition.getId_Warehouse() == null)) return;
            if ((product == null) || (product.productDefaultZoneList == null) || product.productDefaultZoneList.isEmpty()) {
                return;
            }
            tvProductZone1.setVisibility(View.GONE);
            tvProductZone2.setVisibility(View.GONE);
            for (ResponseProductDefaultZone pzItem : product.productDefaultZoneList) {
                // Only entries whose root location equals the position's warehouse are used. Each
                // matching entry overwrites the zone text and colour, and a missing zone on a
                // later entry leaves the earlier one shown.
                if (pzItem.getId_location_root() == currentPosition.getId_Warehouse().intValue()) {

                    if (pzItem.getLocation_zone_1() != null) {
                        tvProductZone1.setVisibility(View.VISIBLE);
                        tvProductZone1.setText(pzItem.getLocation_zone_1().getName());
                        int newColor;
                        // A null zone colour falls back to default_whitish. The text colour is
                        // chosen to contrast with whatever background ends up set.
                        if(pzItem.getLocation_zone_1().getColor()!=null)
                            newColor = pzItem.getLocation_zone_1().getColor();
                        else newColor= getResources().getColor(R.color.default_whitish);
                        tvProductZone1.setBackgroundColor(newColor);
                        tvProductZone1.setTextColor(CommonFunctions.bestContrastColor(newColor));
                    }

                    if (pzItem.getLocation_zone_2() != null) {
                        tvProductZone2.setVisibility(View.VISIBLE);
                        tvProductZone2.setText(pzItem.getLocation_zone_2().getName());
                        int newColor;
                        if(pzItem.getLocation_zone_2().getColor()!=null)
                            newColor = pzItem.getLocation_zone_2().getColor();
                        else newColor= getResources().getColor(R.color.default_whitish);
                        tvProductZone2.setBackgroundColor(newColor);
                        tvProductZone2.setTextColor(CommonFunctions.bestContrastColor(newColor));
                    }
                }
            }
        }
    }
}
