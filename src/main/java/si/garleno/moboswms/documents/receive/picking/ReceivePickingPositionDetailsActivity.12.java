package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseInteger;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseSsccData;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;

/**
 * Detail screen for one receive-picking position. Views hang off one stub per product type: 1
 * item, 2 lot, 3 or 4 serial.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity
{
    Activity activity;

    public ResponseDocumentHead currentHead;
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;
    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;
    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;
    /**
     * -1 until set.
     */
    int currentProductId = -1;
    private boolean showStockForLocation = true;

    /**
     * Stages of the GS1 scan in progress, cleared when a scanned product is refused.
     */
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();

    @BindView(R.id.content_receive_picking_position_details_rl_amount_in_pack) RelativeLayout rlAmountInPack;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_package) TextView tvAmountInPack;
    @BindView(R.id.content_receive_picking_position_details_rl_amount_in_pack_for_product) RelativeLayout rlAmountInPackForProduct;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_package_for_product) TextView tvAmountInPackForProduct;

    @BindView(R.id.content_receive_picking_position_details_common_tv_default_location_title) TextView tvDefaultLocation;

    /**
     * Blocks the calling thread until the request finishes. Only a non-empty detail list reaches
     * the screen. An error, null body, null list or empty list leaves the screen unchanged, and
     * exceptions are shown as a failure. The single-thread pool is shut down in every case.
     */
    public void requestGetPositionDetails(Integer piking_document_position_id, int currentLocationId) {
        ExecutorService requestExecutor = Executors.newFixedThreadPool(1);
        try {
                ResponseDocumentPositionDetailList response = requestExecutor.submit(() -> {
                RestInterface name = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/",  this);
                Call<ResponseDocumentPositionDetailList> call = name.getPickingReceiveDocumentPositionDetailList(piking_document_position_id, currentLocationId);
                final Response<ResponseDocumentPositionDetailList> response_ = call.execute();
                if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                    if (response_.body() != null) {
                        if (response_.body().documentPositionDetailList != null) {
                            if (!response_.body().documentPositionDetailList.isEmpty()) {
                                return response_.body();
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                }

                return null;

            }).get();
            if(response != null){
                onShowDocumentPositionDetailListResponse(response);
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            requestExecutor.shutdown();
        }
    }

    public void requestPositionNavigation(int currentPositionId, int moveBy){
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPosition> call = restInterface.getNavigatedPickingDocumentPosition(currentHead.id, currentPositionId, moveBy, Session.getWorker(getApplicationContext()).getId_user());
        call.enqueue(new Callback<ResponseDocumentPosition>() {
            @Override
            public void onResponse(Call<ResponseDocumentPosition> call, Response<ResponseDocumentPosition> response) {
                // An error or a null body clears the navigated position, as a transport failure
                // does.
                if(CommonFunctions.requestIsErrorJson(activity,response) || response.body() == null) {
                    clearNavigatePosition();
                }else{
                    onNavigatePositionResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDocumentPosition> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                clearNavigatePosition();
            }
        });
    }

    /**
     * Waits for the serial's due date behind a wait message, then opens the lot input that fits
     * the product.
     */
    public void requestGetSerialDueDate(int productId, final String serialNumber, final boolean askRemoveCurrentLot, String serialLot, String barcodeFull, String prodDate) {
        Future<ResponseProductSerial> productSerialFuture = Executors.newFixedThreadPool(1).submit(() -> {
            RestMasterInterface name = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseProductSerial> call = name.getProductSerialDueDate(productId, serialNumber);
            final Response<ResponseProductSerial> response_ = call.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                return response_.body();
            }
            return null;
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(productSerialFuture, activity);
            ResponseProductSerial prodSerial = productSerialFuture.get();
            if(prodSerial != null){

                DocumentPositionDetail selectedDocPosDetail = currentPosition.getDocumentPositionDetailForSerial(serialNumber);

                // If the product requires variety or country code and this serial's detail lacks
                // one, lot information is gathered first. A detail with no id is not stored yet,
                // so it is fetched; otherwise the existing detail is shown.
                if ((currentProduct.mandatory_variety == 1 && (selectedDocPosDetail.getVariety() == null || selectedDocPosDetail.getVariety().isEmpty()))
                        || (currentProduct.mandatory_country_code == 1 && (selectedDocPosDetail.getCountryCode() == null || selectedDocPosDetail.getCountryCode().isEmpty())))
                {
                    if(selectedDocPosDetail.getId() == null)
                        getLotInformation(serialNumber, true, askRemoveCurrentLot, prodSerial, serialLot, barcodeFull, prodDate);
                    else
                        showLotInformation(serialNumber, selectedDocPosDetail, true, askRemoveCurrentLot, prodSerial, serialLot, barcodeFull, prodDate);

                }
                else
                    if(CommonFunctions.isLotEqualToDueDate(currentProduct))
                        showLotEqualsDueDateInput(serialNumber, prodSerial, serialLot, barcodeFull, prodDate, null, null, askRemoveCurrentLot);
                    else
                        showLotInputs(serialNumber, askRemoveCurrentLot, prodSerial, barcodeFull, prodDate, null, null);
            }
            else {
                if(CommonFunctions.isLotEqualToDueDate(currentProduct))
                    showLotEqualsDueDateInput(serialNumber, prodSerial, serialLot, barcodeFull, prodDate, null, null, askRemoveCurrentLot);
                else
                    showLotInputs(serialNumber, askRemoveCurrentLot, prodSerial, barcodeFull, prodDate, null, null);
            }

        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    private void requestGetStockDataAllSerials(int productId, int locationId)
    {
        // Only lot products (type 2) have per-serial stock. The result is merged into the lot
        // stub's list and is not shown anywhere else.
        if(currentProduct != null && currentProduct.id_product_type == 2) {
            ExecutorService requestExecutor = Executors.newFixedThreadPool(1);
            try {

                List<ResponseStockAllSerials> response = requestExecutor.submit(() -> {
                    RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                    Call<List<ResponseStockAllSerials>> call = name.getStockDataAllSerials(productId, locationId, currentHead.id);
                    final Response<List<ResponseStockAllSerials>> response_ = call.execute();
                    if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                        if (response_.body() != null)
                            return response_.body();
                        else
                            return null;
                    }

                    return null;
                }).get();
                if(response != null) {
                    lotStub.listAdapter.addStocksToProducts(response);
                }

            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                requestExecutor.shutdown();
            }
        }
    }
    private String partialReceiveActiveSsccCode = null;
    private boolean partialReceiveSsccTrackingChecked = false;

    private ResponseDocumentPositionDetail createNewPositionDetail(BigDecimal amountToCreate, String unGSCode, String unGSScanCode, String serialVariety, String serialCountryCode, String serialForGs1, String lotForGs1, Date dueDateForGs1, String prodDateForGs1) throws Exception {
        RequestDocumentPosition requestDocumentPosition = new RequestDocumentPosition();
        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        requestDocumentPosition.id = this.currentPosition.getId();
        requestDocumentPosition.document_position_detail_id = this.currentPositionDetail.getId();

        // When setting 1036 is not 1, a negative amount is sent as zero rather than refused, and
        // the request still goes out. The warning is posted with runOnUiThread because this method
        // blocks on call.execute() and so runs off the UI thread.
        if(amountToCreate.compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1036, this).getIntValue() != 1) {
                requestDocumentPosition.new_amount = BigDecimal.ZERO;
                activity.runOnUiThread(() -> {
                    AlertDialog dialogObject = CommonFunctions.getAlertWithMessage(activity.getString(R.string.allow_negative_amount_setting_is_turned_off), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if(!activity.isFinishing())
                        dialogObject.show();
                });

        } else {
            requestDocumentPosition.new_amount = amountToCreate;
        }

        requestDocumentPosition.id_document_head = this.currentHead.id;
        requestDocumentPosition.id_product = this.currentProduct.id;
        requestDocumentPosition.id_location_from = null;
        // For bookkeeping type 2 no destination location is sent.
        if(this.currentProduct.id_bookkeeping_type != 2)
            requestDocumentPosition.id_location_to = this.currentLocation.id;

        requestDocumentPosition.barcode = unGSCode;
        requestDocumentPosition.id_picking_position = currentPosition.getPickingPositionId();
        requestDocumentPosition.barcode_full = unGSScanCode;
        requestDocumentPosition.product_code = this.productCode;

        if(this.currentPositionDetail != null)
        {
            requestDocumentPosition.expected_amount = this.currentPositionDetail.getDetailExpectedAmount();
            requestDocumentPosition.product_serial_description = this.currentPositionDetail.getDescription();
            requestDocumentPosition.product_serial_note = this.currentPositionDetail.getNote();
            requestDocumentPosition.setManufactureDate(this.currentPositionDetail.getManufactureDate());
            requestDocumentPosition.product_serial_cleanliness = this.currentPositionDetail.getCleanliness();
            requestDocumentPosition.product_serial_quarantine = this.currentPositionDetail.isQuarantine();
            requestDocumentPosition.product_serial_variety = this.currentPositionDetail.getVariety();
            requestDocumentPosition.product_serial_country_code = this.currentPositionDetail.getCountryCode();
            // When a detail is present, currentProductId overrides the id set from currentProduct
            // above, including its initial -1.
            requestDocumentPosition.id_product = this.currentProductId;
        }

        // Only an empty string is replaced by the scanned value. A null variety stays null, and a
        // non-empty one from the detail is kept.
        if(requestDocumentPosition.product_serial_variety != null && requestDocumentPosition.product_serial_variety.isEmpty())
            requestDocumentPosition.product_serial_variety = serialVariety;

        if(requestDocumentPosition.product_serial_country_code != null && requestDocumentPosition.product_serial_country_code.isEmpty())
            requestDocumentPosition.product_serial_country_code = serialCountryCode;

        if(serialForGs1 != null)
            requestDocumentPosition.serial = serialForGs1;

        if(lotForGs1 != null)
            requestDocumentPosition.serial_lot = lotForGs1;

        // Set even when null, so a null due date clears any due date on the request.
        requestDocumentPosition.setSerialDueDate(dueDateForGs1);
        // The GS1 production date is six digits read as yyMMdd (two-digit year, month, day). It
        // replaces the manufacture date copied from the detail above. A string that does not match
        // throws ParseException out of this method, before any request is sent.
        if(prodDateForGs1 != null)requestDocumentPosition.setManufactureDate(new SimpleDateFormat("yyMMdd", Locale.US).parse(prodDateForGs1));

        // An SSCC is attached only while partial-receive tracking is on and a code is active.
        if(this.partialReceiveSsccTrackingChecked) {
            if(this.partialReceiveActiveSsccCode != null) {
                requestDocumentPosition.sscc_code = this.partialReceiveActiveSsccCode;
            }
        }

        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDocumentPositionDetail> call = restInterface.createNewDocumentPosition(requestDocumentPosition);
        // Reset before the call, so the difference is zero even when the request fails.
        this.diffAmount = BigDecimal.ZERO;
        final Response<ResponseDocumentPositionDetail> response = call.execute();
        // The error check gets the scanned code plus the serial, or the lot when the serial is
        // null or empty.
        if (!CommonFunctions.requestIsErrorJson(activity, response, unGSCode, serialForGs1 == null || serialForGs1.isEmpty() ? lotForGs1 : serialForGs1)) {
            if (response.body() != null) {
                return response.body();
            }
        }
        return null;
    }

    BigDecimal diffAmount = BigDecimal.ZERO;
    private String productCode = null;

    public void requestPlaceholderForPickingPosition(int currentPickingPositionId, boolean placeholderWithoutPicking){
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseInteger> call = restInterface.getPlaceholderDocumentPositionIdIssue(currentHead.id,
                currentPickingPositionId, placeholderWithoutPicking, Session.getWorker(getApplicationContext()).getId_user());
        call.enqueue(new Callback<ResponseInteger>() {
            @Override
            public void onResponse(Call<ResponseInteger> call, Response<ResponseInteger> response) {
                if(!CommonFunctions.requestIsErrorJson(activity,response) && response.body() != null) {
                    // The returned id becomes the position's id before details are loaded for it;
                    // -1 is passed in place of a location id.
                    currentPosition.setId(response.body().intVal);
                    requestGetPositionDetails(response.body().intVal, -1);
                }
            }

            @Override
            public void onFailure(Call<ResponseInteger> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Returns true only when the server answers with boolVal true. An error, a null body or an
     * exception gives false. The body is checked before the error check, so a null body skips that
     * check.
     */
    private boolean requestWriteLotNoteToPositionDetail_Synchronous(Integer document_position_detail_id)
    {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> writeToPositionDetailFuture = executor.submit(() ->
        {
            RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseBoolean> call = name.SetLotNoteOnPositionDetail(currentHead.document_erp_setting_id, document_position_detail_id);
            final Response<ResponseBoolean> response = call.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            } else {
                return null;
            }
        });
        boolean ok = false;
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(writeToPositionDetailFuture, activity);
            ResponseBoolean rb = writeToPositionDetailFuture.get();
            if(rb != null)
            {
                ok = rb.boolVal;
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }

        return ok;
    }

    /**
     * Same result rules as the lot note write: true only on a server boolVal of true.
     */
    private boolean requestWriteLotDateNoteToPositionDetail_Synchronous(Integer document_position_detail_id)
    {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> writeToPositionDetailFuture = executor.submit(() ->
        {
            RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseBoolean> call = name.SetLotDateNoteOnPositionDetail(currentHead.document_erp_setting_id, document_position_detail_id);
            final Response<ResponseBoolean> response = call.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            } else {
                return null;
            }
        });
        boolean ok = false;
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(writeToPositionDetailFuture, activity);
            ResponseBoolean rb = writeToPositionDetailFuture.get();
            if(rb != null)
            {
                ok = rb.boolVal;
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }

        return ok;
    }

    /**
     * Returns null for an error, a null body, an empty list or an exception, so callers never get
     * an empty list.
     */
    private List<ResponseSsccData> RequestSSCCDetails(String ssccCode)
    {
        ExecutorService requestExecutor = Executors.newFixedThreadPool(1);
        try {
            List<ResponseSsccData> response = requestExecutor.submit(() -> {
                RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                Call<List<ResponseSsccData>> call = name.requestSsccDetails(ssccCode);
                final Response<List<ResponseSsccData>> response_ = call.execute();
                if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                    if (response_.body() != null)
                        return response_.body();
                    else
                        return null;
                } else {
                    return null;
                }
            }).get();
            if(response == null)
                return null;
            if(response.isEmpty())
                return null;

            return response;

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
            return null;
        } finally {
            requestExecutor.shutdown();
        }
    }

    public ResponseLocation currentLocation;
    boolean locationConfirmed = false;

    private void onLocationFound(ResponseLocation locationByBarcode, boolean locationScanned)
    {
        // A location marked for scan-only is refused when picked by hand; currentLocation and the
        // screen keep their previous values.
        if(locationByBarcode.block_manual_select && !locationScanned)
        {
            AlertDialog dialogObject = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null, R.drawable.ic_warning_white_48dp, activity, null, null);
            if(!activity.isFinishing())
                dialogObject.show();
            return;
        }
        currentLocation = locationByBarcode;
        updateScreenWithCurrentLocation(currentLocation);
        setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);

        // Location type 2 is also recorded as the ground location by its barcode.
        if(currentLocation.id_location_type == 2)
            setGroundLocation(currentLocation.barcode);

        // Details are reloaded filtered by the new location only once a product and a stored
        // position id exist.
        if(this.currentProduct != null && this.currentLocation != null && this.currentPosition.getId() != null)
        {
            requestGetPositionDetails(currentPosition.getId(), locationByBarcode.id);
        }
    }

    private boolean userInput = false;

    private void onProductFound(ResponseProduct productByBarcode, String scannedBarcode, boolean productScanned)
    {
        if(productByBarcode != null && productByBarcode.alternateBarcodeList != null)
        {
            if(currentPosition.getAlternateBarcodeList() == null)
                currentPosition.setAlternateBarcodeList(new ArrayList<>());
            currentPosition.getAlternateBarcodeList().addAll(productByBarcode.alternateBarcodeList);
        }

        // A different product (by code) is refused while the position already has details. The
        // pending GS1 stages are dropped so a half-processed scan does not continue with the new
        // product.
        if (currentProduct != null && !currentProduct.code.equals(productByBarcode.code) && positionHasDetails()) {
            AlertDialog dialogObject = CommonFunctions.getAlertWithMessage(getString(R.string.action_adding_amount_with_scan_add_amount_error), null, R.drawable.ic_warning_white_48dp, this, null);
            if(!isFinishing())
                dialogObject.show();
            gs1ProcessStages.clear();
        }

        else {
            currentProduct = productByBarcode;

            updateScreenWithCurrentProduct(productByBarcode);
            updateScreenWithProductDefaultLocation(this.currentProduct);
            updateAmountInPackView(this.currentProduct);
            // The stub matching the product type must be switched in before the amount refresh
            // below writes into its views.
            changeViewStub(this.currentProduct.id_product_type);

            if(this.currentProduct.id_product_type == 1) {
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), this.currentProduct == null ? this.currentSuggestedProduct : currentProduct, this.itemStub.tvAmount, this.itemStub.tvAmountPack1, this.itemStub.tvAmountPack2, false, this.activity);
            }
            else if(this.currentProduct.id_product_type == 2) {
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), this.currentProduct == null ? this.currentSuggestedProduct : currentProduct, this.lotStub.tvAmount, this.lotStub.tvAmountPack1, this.lotStub.tvAmountPack2, false, this.activity);
            }
            else if(this.currentProduct.id_product_type == 3 || this.currentProduct.id_product_type == 4) {
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), this.currentProduct == null ? this.currentSuggestedProduct : currentProduct, this.serialStub.tvAmount, this.serialStub.tvAmountPack1, this.serialStub.tvAmountPack2, false, this.activity);
            }

            // Bookkeeping type 2 has no stock lookup and no scan-to-add, matching the missing
            // destination location in createNewPositionDetail.
            if(productByBarcode.id_bookkeeping_type != 2)
            {
                // Stock is offered only before a location is confirmed and with the scan helper
                // on. Otherwise a user-entered item-type scan adds its amount directly.
                if(locationConfirmed == false
                        && CommonFunctions.isScanHelperOn(activity))//preveri, ali je scan helper vklopljen
                {
                    requestGetStockForProduct(this.currentProduct.id);
                    this.showStockForLocation = true;
                }else
                    if(userInput)
                        if(productByBarcode.id_product_type == 1) {
                            this.itemStub.onScanAddAmount(scannedBarcode);
                        }
            }
        }
        // This reload also runs after a refused product change, using the product that was already
        // current.
        if(this.currentProduct != null && this.currentLocation != null && this.currentPosition.getId() != null)
        {
            requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
        }
    }

    private void updateScreenWithProductDefaultLocation(ResponseProduct response){
        if(response != null){
            if(response.default_location_barcode != null){
                tvDefaultLocation.setVisibility(View.VISIBLE);
                // When barcode and name are equal the value is shown once; otherwise as "barcode -
                // name". A null product leaves the view untouched.
                if(response.default_location_barcode.equals(response.default_location_name)){
                    tvDefaultLocation.setText(response.default_location_name);
                }
                else{
                    tvDefaultLocation.setText(response.default_location_barcode + " - " + response.default_location_name);
                }
            }
            else {
                tvDefaultLocation.setVisibility(View.GONE);
                tvDefaultLocation.setText("");
            }
        }
    }

    private void updateAmountInPackView(ResponseProduct response){
        if(response != null){
            // A null pack amount leaves the row's visibility as it was.
            if(response.amount_in_pack_for_barcode != null){
                // Pack size shows only above 1. stripTrailingZeros with toPlainString turns 12.000
                // into "12" and 10 into "10" rather than "1E+1". INVISIBLE keeps the row's space
                // in the layout.
                if(response.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0){
                    rlAmountInPack.setVisibility(View.VISIBLE);
                    tvAmountInPack.setText(response.amount_in_pack_for_barcode.stripTrailingZeros().toPlainString());
                }else{
                    rlAmountInPack.setVisibility(View.INVISIBLE);
                }
            }
            if(response.amount_in_pack_for_product != null){
                // compareTo ignores scale, so 1.00 counts as 1 and hides the row. Shown value =
                // sum × pack amount, for example 3 × 0.5 = 1.5.
                if(response.amount_in_pack_for_product.compareTo(BigDecimal.ONE) != 0 && this.currentPosition.getSumAmount().compareTo(BigDecimal.ZERO) > 0){
                    rlAmountInPackForProduct.setVisibility(View.VISIBLE);
                    //calculate and set text to tv.
                    tvAmountInPackForProduct.setText(CommonFunctions.getFormatedValue(this.currentPosition.getSumAmount().multiply(response.amount_in_pack_for_product)));
                }else{
                    rlAmountInPackForProduct.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
