package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.HelpActivity;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.adapters.DocumentPositionsItemsRecyclerAdapter;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;

/**
 * Screen for one receive picking position. It accepts scanned products and locations, checks them
 * against the current position and head, and keeps the position's details and SSCC list in sync.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    public ResponseProduct currentProduct;
    public ResponseLocation currentSuggestedLocation;
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;
    public ResponseDocumentHead currentHead;

    Activity activity;
    ItemStub itemStub;
    LotStub lotStub;

    private boolean allowOnlyService;

    /**
     * Holds the latest GS1 analysis. The same object is passed to the assembler launcher and to
     * processGS1.
     */
    private GS1 gs1AnalyseResult = new GS1();
    private String productCode = null;
    boolean locationConfirmed = false;
    /**
     * GS1 stages handed to processGS1 after a product has been accepted.
     */
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();
    private ResponseLocation suggestedResponseLocation = null;

    /**
     * Each flag limits its popup to once per activity instance. A flag is set only when its popup
     * is actually shown.
     */
    boolean weightWarningWasShown = false;
    boolean dimensionWarningWasShown = false;
    boolean warningWasShown = false;
    boolean certificateWasShown = false;

    /**
     * Cleared when a location requested by id is missing or its usage type is not allowed.
     */
    private boolean showStockForLocation = true;

    private void showHelpActivity() {
        Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
        helpIntent.putExtra("HELP_FOR_ACTIVITY", "RECEIVE_PICKING_POSITION_DETAILS");
        startActivity(helpIntent);
    }

    private void showProductInfo(){
        requestShowProductInfo(currentProduct);
    }

    ActivityResultLauncher<GS1> GS1AssemblerLauncher;

    public void processAfterProductFound(ResponseProduct responseProduct, String scannedBarcodeFull, boolean scanned)
    {
        // A type 2 product scanned as an EAN-13 weight code without a lot is handed to the GS1
        // assembler. Processing then continues below without waiting for its result.
        if(responseProduct != null && responseProduct.id_product_type == 2
                && gs1AnalyseResult.getIsEAN13WeightCode() && gs1AnalyseResult.getLot() == null ){
            GS1AssemblerLauncher.launch(gs1AnalyseResult);
        }
        // Service-only mode is checked before productCode is set, so a rejected product leaves
        // productCode unchanged.
        if(allowOnlyService && responseProduct.id_bookkeeping_type != 2){
            AlertDialog productCheckAlert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_services_allowed_warning), null, R.drawable.ic_info_outline_white_48dp,
                    ContextCompat.getColor(this, R.color.default_blue), this, null);
            if (!isFinishing())
                productCheckAlert.show();
        } else {
            productCode = responseProduct.code;

            if (currentPosition.getProductId() != null) {
                // A different product is refused only when the position already has a picking
                // position id or details. Otherwise the scanned product replaces the one on the
                // position.
                if (responseProduct.id != currentPosition.getProductId() && (currentPosition.getPickingPositionId() != null || positionHasDetails())) {
                    AlertDialog productCheckAlert = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.dialog_product_mismatch), responseProduct.code),
                            null, R.drawable.ic_warning_white_48dp, activity, null);

                    if (!activity.isFinishing())
                        productCheckAlert.show();
                } else {
                    onProductFound(responseProduct, scannedBarcodeFull, scanned);
                    processGS1(gs1AnalyseResult, gs1ProcessStages, scanned);
                }
            } else {
                // The product's scan list is appended to the position's list, not swapped in. The
                // list is created on first use.
                if(responseProduct != null && responseProduct.scanList != null){
                    if(currentPosition.getScanList() == null){
                        currentPosition.setScanList(new ArrayList<>());
                    }
                    currentPosition.getScanList().addAll(responseProduct.scanList);
                }
                currentPosition.setIdProductType(responseProduct.id_product_type);
                onProductFound(responseProduct, scannedBarcodeFull, scanned);
                processGS1(gs1AnalyseResult, gs1ProcessStages, scanned);
            }
        }
    }

    /**
     * Each check runs only when its document setting equals 1. Empty and null texts are treated
     * the same and show no warning.
     */
    private void checkPantheonWarnings(ResponseProduct product){
        // All three product text settings share warningWasShown, so at most one warning dialog is
        // shown. After it has been shown, the later text checks are skipped.
        if (Session.getDocumentSetting(1043, getApplicationContext()).getIntValue() == 1 && !warningWasShown){
            if(product.note != null && !product.note.equals("")){
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1044, getApplicationContext()).getIntValue() == 1 && !warningWasShown) {
            if(product.description != null && !product.description.equals("")){
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1045, getApplicationContext()).getIntValue() == 1 && !warningWasShown) {
            if(product.technical_description != null && !product.technical_description.equals("")){
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        // The certificate popup has its own flag and can still appear after a text warning has
        // been shown.
        if(Session.getDocumentSetting(1042, getApplicationContext()).getIntValue() == 1 && !certificateWasShown &&
                product.certificate_is_required){
            showCertificatePopup();
            certificateWasShown = true;
        }
    }

    /**
     * Weight and dimension popups are independent of each other. Each is shown at most once while
     * its flag stays set.
     */
    private void checkOtherWarnings(ResponseProduct product){
        if(Session.getDocumentSetting(1054, getApplicationContext()).getIntValue() == 1 && !weightWarningWasShown){
            // compareTo is used instead of equals so that a weight stored as 0.00 still counts as
            // zero, because BigDecimal.equals also compares scale.
            if(product.weight == null || product.weight.compareTo(BigDecimal.ZERO) == 0) {
                showWeightPopup();
                weightWarningWasShown = true;
            }
        }

        if(Session.getDocumentSetting(1131, getApplicationContext()).getIntValue() == 1 && !dimensionWarningWasShown){
            // Any one of length, width or height being missing or zero is enough to show the
            // dimension popup once.
            if(product.length == null || product.length.compareTo(BigDecimal.ZERO) == 0 ||
                    product.width == null || product.width.compareTo(BigDecimal.ZERO) == 0 ||
                    product.height == null || product.height.compareTo(BigDecimal.ZERO) == 0){
                showDimensionPopup();
                dimensionWarningWasShown = true;
            }

        }
    }

    private void showCertificatePopup(){
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_certificate), null, R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!activity.isFinishing())
            myAlertDialog.show();
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
    }

    /**
     * Cancel only closes the dialog. Yes opens the product info for the product that triggered the
     * warning.
     */
    private void showWarningDialog(ResponseProduct product) {
        AlertDialogMessageInterface yesClick = (msgBoxResult) -> {
            requestShowProductInfo(product);
        };
        AlertDialogMessageInterface noClick = (msgBoxResult) -> {};
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_warning), null, R.drawable.ic_help_outline_white_48dp,
                activity, yesClick, noClick, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);


        if (!activity.isFinishing())
            myAlertDialog.show();
    }

    private void showWeightPopup(){
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_weight), null, R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!activity.isFinishing())
            myAlertDialog.show();
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
    }

    private void showDimensionPopup(){
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_dimensions), null, R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!activity.isFinishing())
            myAlertDialog.show();
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
    }

    /**
     * Never returns null. When no detail lacks an SSCC, or the list is null, a new unsaved
     * DocumentPositionDetail is returned.
     */
    public DocumentPositionDetail findDocumentPositionDetailWithNullOrEmptySSCC(List<DocumentPositionDetail> detailList) {
        if(detailList != null) {
            for (DocumentPositionDetail detail : detailList) {
                if (detail.getSSCCCode() == null || detail.getSSCCCode().isEmpty()) {
                    return detail;
                }
            }
        }
        return new DocumentPositionDetail();
    }

    /**
     * Removes the first detail matching the deleted id, then the first zero-amount detail. The
     * SSCC list shown on screen is then rebuilt from the details that remain.
     */
    private void updateTypeNDetails(Integer idDetailDeleted) {
        if(idDetailDeleted != null) {
            // Only the first detail with a matching id is removed, and a null id skips this step.
            for (int i = 0; i < currentPosition.getDocumentPositionDetailsList().size(); i++) {
                if (Objects.equals(currentPosition.getDocumentPositionDetailsList().get(i).getId(), idDetailDeleted)) {
                    currentPosition.getDocumentPositionDetailsList().remove(i);
                    break;
                }
            }
        }
        // Only the first detail with a zero amount is removed
        for (int i = 0; i < currentPosition.getDocumentPositionDetailsList().size(); i++) {
            if (currentPosition.getDocumentPositionDetailsList().get(i).getDetailAmount().compareTo(BigDecimal.ZERO) == 0) {
                currentPosition.getDocumentPositionDetailsList().remove(i);
                break;
            }
        }
        ObservableList<DocumentPositionItemSSCC> sscc_list = new ObservableArrayList<>();

        for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
            DocumentPositionItemSSCC item = new DocumentPositionItemSSCC();
            item.setAmount(detail.getDetailAmount());
            item.setSSCCCode(detail.getSSCCCode());
            if (detail.getSSCCCode() == null || detail.getSSCCCode().isEmpty()) {
                item.setViewType(ViewType.NONE.getValue());
            } else {
                item.setViewType(ViewType.SSCC.getValue());
            }
            sscc_list.add(item);

            // Collections.sort is stable, so entries keep their detail order within each view type
            // group.
            Collections.sort(sscc_list, new Comparator<DocumentPositionItemSSCC>() {
                @Override
                public int compare(DocumentPositionItemSSCC o1, DocumentPositionItemSSCC o2) {
                    return Integer.compare(o1.getViewType(), o2.getViewType());
                }
            });
            activity.runOnUiThread(() -> itemStub.rvPosSSCC.setAdapter(new DocumentPositionsItemsRecyclerAdapter(activity, sscc_list)));
        }
        // For product type 1, the current detail becomes the first detail without an SSCC. If
        // there is none, it becomes a new empty detail.
        if (currentPosition.getIdProductType() == 1) {
            currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getDocumentPositionDetailsList());
        }

        // The list is hidden when it holds nothing but a single detail without SSCC
        if (sscc_list.isEmpty() || (sscc_list.size() == 1 && sscc_list.get(0).getViewType() == ViewType.NONE.getValue()))
            activity.runOnUiThread(() -> itemStub.rvPosSSCC.setVisibility(View.GONE));
        else
            activity.runOnUiThread(() -> itemStub.rvPosSSCC.setVisibility(View.VISIBLE));

        // The amount on location is recomputed from the edited detail list before the sum views
        // are refreshed.
        activity.runOnUiThread(() -> {
            currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), currentProduct, itemStub.tvAmount,
                    itemStub.tvAmountPack1, itemStub.tvAmountPack2, false, activity);
        });
    }

    /**
     * future.get() blocks the calling thread until the request finishes. The executor only moves
     * the network call itself onto its single worker thread.
     */
    private void requestGetStockForProduct(int productId) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );
        try {
            Map<String, String> queries = new HashMap<>();
            // The warehouse filter is sent only when the head has a location_to_id. Otherwise
            // stock is requested for the product alone.
            if(currentHead != null && currentHead.location_to_id != null){
                queries.put("warehouse_id",  String.valueOf(currentHead.location_to_id));
            }
            queries.put("product_id",  String.valueOf(productId));
            queries.put("show_error", String.valueOf(false));

            Callable<ResponseStockForProductList> customCallable = () -> {
                Response<ResponseStockForProductList> response =
                        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                                .getProductStockScanHelper(queries).execute();

                // An error response yields null, so nothing is shown and no product is requested.
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return null;

                if(response.body() != null)
                    return response.body();

                return null;
            };

            Future<ResponseStockForProductList> future = executor.submit(customCallable);
            // Exceptions thrown inside the callable arrive here wrapped in an ExecutionException
            // and are reported through requestShowFailure.
            ResponseStockForProductList stockForProductList = future.get();

            if(stockForProductList != null){
                // A single service stock entry is taken directly as the product
                if(stockForProductList.stockList == null || stockForProductList.stockList.size() != 1 ||
                        stockForProductList.stockList.get(0).id_bookkeeping_type != 2) {
                    // A null stock list, several entries, or a single entry of another bookkeeping
                    // type all go to the stock results screen.
                    showStockResultsForProduct(stockForProductList);
                } else {
                    requestGetProduct(productId, null, "", null, false);
                }
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            // Each request creates its own executor, and it is shut down here whether the call
            // succeeded or failed.
            executor.shutdown();
        }
    }

    /**
     * Sends the serial information synchronously on a worker thread and then updates the matching
     * list row.
     */
    private void updateProductSerialInformation(RequestDocumentPosition requestDocumentPosition, DocumentPositionDetail serialDetail) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );
        try {
            Callable<ResponseBoolean> customCallable = () -> {
                Response<ResponseBoolean> response =
                        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                                .updateProductSerialInformation(requestDocumentPosition).execute();

                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return null;

                if(response.body() != null)
                    return response.body();

                return null;
            };

            Future<ResponseBoolean> future = executor.submit(customCallable);
            ResponseBoolean responseBoolean = future.get();

            // The list item is updated only on an explicit true. A null body, an error response or
            // false leaves the adapter untouched.
            if(responseBoolean != null && responseBoolean.boolVal){
                lotStub.listAdapter.updateItem(serialDetail);
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Looks the barcode up within the head's location_to_id, so currentHead must be set before
     * this is called.
     */
    public void requestGetLocation(String barcode, boolean scanned) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );

            try {
                Callable<ResponseLocation> customCallable = () -> {
                    Response<ResponseLocation> response =
                            WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                                    .getLocation(currentHead.location_to_id, barcode, null, IFC.getWiFi_RSSI(), null).execute();

                    if (CommonFunctions.requestIsErrorJson(activity, response, barcode))
                        return null;

                    if (response.body() != null)
                        return response.body();
                    else
                      return null;

                };

                Future<ResponseLocation> future = executor.submit(customCallable);
                ResponseLocation request = future.get();

                ResponseLocation response = request;

                // The location is applied only when the server returns it and its usage type is
                // allowed. Otherwise nothing changes on screen.
                if(response != null && CommonFunctions.getIfLocationUsageTypeIsAllowed(response, activity, getApplicationContext())) {
                    // The remaining amount passed to the trigger truncates each value before
                    // subtracting. For example, expected 10.7 and summed 3.2 give 10 - 3 = 7, not
                    // 7.5 rounded.
                    onLocationFound(response, scanned);
                    // Flash only while the location is not confirmed yet
                    ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
    }

    /**
     * Looks the location up by id without a warehouse filter. Unlike the barcode variant, a
     * missing or disallowed location clears showStockForLocation.
     */
    public void requestGetLocation(int locationId, boolean scanned) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );

            try {
                Callable<ResponseLocation> customCallable = () -> {
                    Response<ResponseLocation> response =
                            WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                                    .getLocation(null, null, locationId, IFC.getWiFi_RSSI(), null).execute();

                    if (CommonFunctions.requestIsErrorJson(activity, response))
                        return null;

                    if (response.body() != null)
                        return response.body();
                    else
                        return null;
                };

                Future<ResponseLocation> future = executor.submit(customCallable);
                ResponseLocation request = future.get();

                ResponseLocation response = request;

                if(response != null && CommonFunctions.getIfLocationUsageTypeIsAllowed(response, activity, getApplicationContext())) {
                    onLocationFound(response, scanned);
                    ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

                } else {
                    showStockForLocation = false;
                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
    }

    /**
     * Runs asynchronously through Retrofit's enqueue. On Android the callback is delivered on the
     * main thread, so the screen can be updated directly.
     */
    public void requestGetSuggestedLocation(String barcode, boolean scanned) {
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(currentHead.location_to_id, barcode, null, IFC.getWiFi_RSSI(), null).enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(@NonNull Call<ResponseLocation> call, @NonNull Response<ResponseLocation> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    return;
                }

                if (response.body() != null)
                    onSuggestedLocationFound(response.body());
            }

            private void onSuggestedLocationFound(ResponseLocation response) {
                // suggestedResponseLocation is always replaced. currentSuggestedLocation is set
                // only when the suggestion is not the ground location.
                suggestedResponseLocation = response;
                updateScreenWithCurrentLocation(response);

                // A suggested ground location is taken as found right away
                if(response.barcode.equals(getGroundLocation())) {
                    onLocationFound(response, scanned);
                    if(response != null) {
                        ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
                    }
                } else {
                    currentSuggestedLocation = response;
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseLocation> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Unlike the barcode variant, this marks the location as awaiting confirmation before the
     * ground location check.
     */
    public void requestGetSuggestedLocation(int locationId, boolean scanned) {
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(null, null, locationId, IFC.getWiFi_RSSI(), null).enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(@NonNull Call<ResponseLocation> call, @NonNull Response<ResponseLocation> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    return;
                }

                if (response.body() != null)
                    onSuggestedLocationFound(response.body());
            }

            private void onSuggestedLocationFound(ResponseLocation response) {
                suggestedResponseLocation = response;
                updateScreenWithCurrentLocation(response);
                // The style is set before the ground check, so a ground location goes through
                // onLocationFound after being marked as awaiting confirmation.
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);

                if(response.barcode.equals(getGroundLocation())) {
                    onLocationFound(response, scanned);
                    if(response != null) {
                        ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
                    }
                } else {
                    currentSuggestedLocation = response;
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseLocation> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }
}
