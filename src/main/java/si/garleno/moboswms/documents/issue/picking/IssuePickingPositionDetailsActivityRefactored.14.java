package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import retrofit2.Call;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestIssueSscc;
import si.garleno.moboswms.domain.request.RequestSsccPartialIssueConfirmedAmount;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJobStatus;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseSerial;
import si.garleno.moboswms.domain.response.ResponseSsccData;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    @BindView(R.id.content_issue_picking_position_details_common_tv_item_code)
    TextView tvItemCode;

    Activity activity;
    ResponseDocumentPositionList mDocumentPositionList;
    public DocumentPositionViewLine currentPosition;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;

    GS1Parser gs1Parser = new GS1Parser();

    public boolean showStockForLocation = true;

    public int warehouseId = 0;

    SerialStub serialStub;
    IssuePickingPositionDetailsActivityRefactored.LotStub lotStub;
    IssuePickingPositionDetailsActivityRefactored.ItemStub itemStub;

    private SimpleAmountInput ssccPartialIssueAmountInput;
    private RequestIssueSscc lastIssueSsccRequest;
    private final List<RequestSsccPartialIssueConfirmedAmount> partialIssueConfirmedAmounts = new ArrayList<>();

    private boolean partialIssueTrackingChecked = false;

    private GS1 gs1AnalyseResult = new GS1();
    private boolean userInput = false;
    boolean fragile = false;
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    private boolean autoConfirmingLot = false;
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();
    int currentProductId = -1;
    int currentLocationId = -1;
    private boolean firstOpenCheckForAutomaticLocationConfirmation = true;

    private interface OnReturnSsccChosen { void onChosen(String resolvedSscc); }

    /** Shows the amount popup for an SSCC issue job that waits for a partial-issue confirmation,
     * with the item the server asks about in the hint when it is known. */
    private void showPartialIssueConfirmation(final String jobId, ResponseIssueSsccJobStatus job) {
        // Resuming copies every field from this request, so without it there is nothing to resend
        // and the popup is not shown.
        if (lastIssueSsccRequest == null) {
            showError("Cannot confirm partial SSCC issue - original request is missing.");
            return;
        }
        // A job without a required amount gets zero here.
        BigDecimal requiredAmount = job.getRequiredAmount() != null ? job.getRequiredAmount() : BigDecimal.ZERO;
        final Integer requiredProductId = job.getRequiredProductId();
        String hintText = buildPartialIssuePopupHint(requiredProductId);

        // Only one popup at a time: while one is open, a further status for a waiting job is
        // ignored rather than stacking a second one.
        if (ssccPartialIssueAmountInput != null && ssccPartialIssueAmountInput.isShowing()) {
            return;
        }

        Snackbar.make(tvItemCode, R.string.sscc_partial_issue_popup_hint, Snackbar.LENGTH_LONG).show();
        ssccPartialIssueAmountInput = new SimpleAmountInput(
                BigDecimal.ZERO,
                requiredAmount,
                currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                this,
                hintText,
                enteredAmount -> resumePartialIssueSsccJob(jobId, requiredProductId, enteredAmount),
                () -> Snackbar.make(tvItemCode, R.string.sscc_partial_issue_cancelled, Snackbar.LENGTH_SHORT).show()
        );
        // Without a current product the popup keeps its own decimal and unit defaults, and both
        // pack sizes above are zero.
        if (currentProduct != null) {
            ssccPartialIssueAmountInput.isAllowDecimal(currentProduct.allow_decimal == 1);
            ssccPartialIssueAmountInput.setUnitOfMeasure(currentProduct.unit_of_measure);
        }
        ssccPartialIssueAmountInput.show();
    }

    /** Builds the hint for the partial-SSCC popup. When the required item can be found (as the
     * current product or among the loaded document positions) its code and name are put before
     * the generic hint; otherwise the generic hint is returned. */
    private String buildPartialIssuePopupHint(Integer requiredProductId) {
        String genericHint = getString(R.string.sscc_partial_issue_popup_hint);
        if (requiredProductId == null) {
            return genericHint;
        }
        if (currentProduct != null && currentProduct.id == requiredProductId) {
            return formatPartialIssuePopupItemLabel(currentProduct.code, currentProduct.name, genericHint);
        }
        if (mDocumentPositionList != null && mDocumentPositionList.documentPositionList != null) {
            for (ResponseDocumentPosition position : mDocumentPositionList.documentPositionList) {
                if (position.product_id == requiredProductId) {
                    return formatPartialIssuePopupItemLabel(position.product_code, position.product_name, genericHint);
                }
            }
        }
        return genericHint;
    }

    private String formatPartialIssuePopupItemLabel(String code, String name, String genericHint) {
        // Code "A1" and name null gives "A1"; code null and name "Box" gives "Box" after the trim;
        // both null gives "" and falls back to the generic hint.
        String itemText = ((code == null ? "" : code) + (name != null ? " " + name : "")).trim();
        if (itemText.isEmpty()) {
            return genericHint;
        }
        return getString(R.string.sscc_partial_issue_popup_item_label, itemText) + "\n" + genericHint;
    }

    /** Resumes the interrupted job, resending the original issue request with this item/amount
     * added to the cumulative confirmed-amounts list and resume_job_id set. */
    private void resumePartialIssueSsccJob(String jobId, Integer requiredProductId, BigDecimal confirmedAmount) {
        // Confirmed amounts are keyed by product, so an amount without a product id cannot be
        // recorded.
        if (requiredProductId == null) {
            showError("Cannot confirm partial SSCC issue - server did not specify which product this is for.");
            return;
        }
        // A missing amount is sent as zero for this product.
        if (confirmedAmount == null) {
            confirmedAmount = BigDecimal.ZERO;
        }

        // Walks backwards so removals do not shift the indices still to visit. Any earlier entry
        // for this product is dropped, so the list holds at most one amount per product, the
        // latest one. Amounts for other products stay and are sent again on every resume.
        for (int i = partialIssueConfirmedAmounts.size() - 1; i >= 0; i--) {
            if (partialIssueConfirmedAmounts.get(i).id_product == requiredProductId) {
                partialIssueConfirmedAmounts.remove(i);
            }
        }
        partialIssueConfirmedAmounts.add(new RequestSsccPartialIssueConfirmedAmount(requiredProductId, confirmedAmount));

        RequestIssueSscc ssccIssueRequest = new RequestIssueSscc();
        // All fields of the original request are carried over except resume_job_id and
        // confirmed_amounts, which are set below; a field added to RequestIssueSscc must also be
        // copied here or it is lost on resume.
        ssccIssueRequest.reverse_action = lastIssueSsccRequest.reverse_action;
        ssccIssueRequest.sscc = lastIssueSsccRequest.sscc;
        ssccIssueRequest.id_document_head = lastIssueSsccRequest.id_document_head;
        ssccIssueRequest.id_picking_position = lastIssueSsccRequest.id_picking_position;
        ssccIssueRequest.id_location_to = lastIssueSsccRequest.id_location_to;
        ssccIssueRequest.id_doc_type = lastIssueSsccRequest.id_doc_type;
        ssccIssueRequest.allow_more_than_ordered = lastIssueSsccRequest.allow_more_than_ordered;
        ssccIssueRequest.enable_add_position = lastIssueSsccRequest.enable_add_position;
        ssccIssueRequest.allow_partial_issue = lastIssueSsccRequest.allow_partial_issue;
        ssccIssueRequest.resume_job_id = jobId;
        // A copy, so later changes to the field list do not alter a request already handed over.
        ssccIssueRequest.confirmed_amounts = new ArrayList<>(partialIssueConfirmedAmounts);

        startIssueSsccJob(ssccIssueRequest);
    }

    /** Sets the partial issue tracking state: document setting 1133 turns it on; otherwise, with
     * setting 1132 on, the last stored choice is used; else it is off. */
    private void initPartialIssueTrackingCheckbox() {
        boolean trackSscc = Session.getDocumentSetting(1132, activity).getIntValue() == 1;
        boolean checkboxSwitchAllowed = Session.getDocumentSetting(1133, activity).getIntValue() == 1;

        if (checkboxSwitchAllowed) {
            partialIssueTrackingChecked = true;
        } else if (trackSscc) {
            partialIssueTrackingChecked = CommonFunctions.getBooleanPreference(this, "partial_issue_sscc_tracking_checked");
        } else {
            partialIssueTrackingChecked = false;
        }
    }

    /** Shows the "return SSCC" dialog: the SSCC can be scanned or typed in. The regular barcode
     * listener is suspended while the dialog is open and restored when it is dismissed. */
    private void promptForReturnSscc(OnReturnSsccChosen callback, Runnable onCancel) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_sscc_return_input, null);
        EditText etSscc = dialogView.findViewById(R.id.dialog_sscc_return_input_et_sscc);

        BarcodeScanFlow.suspendBarcodeListener();
        // Taken before setBarcodeListener below replaces the listener, so the dismiss listener can
        // put it back.
        BarcodeScanInterface suspendedBarcodeScanInterface = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
        // Makes sure exactly one of callback or onCancel runs, whichever of scan, OK or dismiss
        // comes first.
        final AtomicBoolean resultSent = new AtomicBoolean(false);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                .setTitle(R.string.sscc_return_choose_target_title)
                .setMessage(R.string.sscc_return_popup_hint)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, w) -> {})
                .create();

        // Runs on every dismiss, including after a result was sent. The flag is already set then,
        // so onCancel is skipped.
        dialog.setOnDismissListener(d -> {
            BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(suspendedBarcodeScanInterface);
            BarcodeScanFlow.restoreBarcodeListener();
            if (resultSent.compareAndSet(false, true) && onCancel != null) {
                onCancel.run();
            }
        });

        BarcodeScanFlow.setBarcodeListener(barcode -> {
            // The dialog is dismissed on the UI thread whichever thread delivers the scan.
            activity.runOnUiThread(() -> {
                if (resultSent.compareAndSet(false, true)) {
                    // The flag is set before dismiss() so the dismiss listener does not treat this
                    // as a cancel.
                    dialog.dismiss();
                    callback.onChosen(resolveSsccFromScanOrInput(barcode));
                }
            });
        }, activity);

        dialog.show();
        // getButton only returns the button once the dialog is shown, so this must follow show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            String manuallyTyped = etSscc.getText().toString().trim();
            if (manuallyTyped.isEmpty()) {
                etSscc.setError(getString(R.string.sscc_return_popup_empty_error));
                return;
            }
            if (resultSent.compareAndSet(false, true)) {
                dialog.dismiss();
                callback.onChosen(resolveSsccFromScanOrInput(manuallyTyped));
            }
        });
    }

    /** Resolves the scanned or typed code into an SSCC: the GS1-parsed SSCC if present, else the
     * 18 digits following a "00" prefix, else the trimmed input unchanged. */
    private String resolveSsccFromScanOrInput(String raw) {
        // Null is handled as an empty string.
        String value = raw == null ? "" : raw.trim();
        GS1 gs1 = gs1Parser.parse(value, getApplicationContext());
        if (gs1 != null && gs1.getSscc() != null && !gs1.getSscc().isEmpty()) {
            return gs1.getSscc();
        }
        // 18 digits after the GS1 AI "00".
        Matcher matcher = Pattern.compile("00(\\d{18})").matcher(value);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        stopJobPolling();
        cancelDelayedOverlayShow();
        super.onDestroy();
    }

    private void showError(String msg) {
        showError(msg, null);
    }

    /**
     * With details, they become the cause of the message exception. A null message is replaced by
     * "Unknown error" only when there are no details.
     */
    private void showError(String msg, String details) {
        if (details != null) {
            CommonFunctions.requestShowFailure(activity, new Exception(msg, new Exception(details)));
        } else {
            CommonFunctions.requestShowFailure(activity, new Exception(msg != null ? msg : "Unknown error"));
        }
    }

    /**
     * State 1 and any unknown state show as running.
     */
    private static String stateText(int state, Context ctx) {
        switch (state) {
            case 0: // Queued
                return ctx.getString(R.string.queued);
            case 2: // Completed
                return ctx.getString(R.string.completed);
            case 3: // Failed
                return ctx.getString(R.string.failed);
            case 4: // Canceled
                return ctx.getString(R.string.canceled);
            case 5: // Partial SSCC issue waiting for confirmation
                return ctx.getString(R.string.sscc_partial_issue_needs_confirmation);
            default:
                return ctx.getString(R.string.running);
        }
    }

    /**
     * Whitespace-only strings count as empty, but a value that passes is returned untrimmed. The
     * fallback may itself be null.
     */
    private static String nonEmpty(String primary, String alt, String fallback) {
        if (primary != null && !primary.trim().isEmpty()) return primary;
        if (alt != null && !alt.trim().isEmpty()) return alt;
        return fallback;
    }

    /**
     * get() blocks the caller until the request on the worker thread ends. Returns null on an
     * error response, a missing body, an empty list or an exception, so callers never get an empty
     * list. The one-thread executor is shut down on every path.
     */
    private List<ResponseSsccData> RequestSSCCDetails(String editSSCC) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            List<ResponseSsccData> res = executor.submit(() -> {
                RestInterface apiInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this);
                Call<List<ResponseSsccData>> call = apiInterface.requestSsccDetails(editSSCC);

                Response<List<ResponseSsccData>> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(activity, response)) return null;
                if (response.body() == null) return null;

                return response.body();
            }).get();

            if (res == null) {
                return null;
            }

            if (res.isEmpty()) {
                return null;
            }

            return res;

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }

        return null;
    }

    private void requestCreateSSCCOnIssue(RequestCreateSscc requestCreateSscc) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            ResponseBoolean responseBoolean = executor.submit(() -> {
                RestInterface apiInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this);
                Call<ResponseBoolean> call = apiInterface.createSsccOnIssue(requestCreateSscc);

                Response<ResponseBoolean> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(activity, response)) return null;
                if (response.body() == null) return null;

                return response.body();
            }).get();

            // Only a true result shows the message and reloads the position; false, null or an
            // error response leave the screen unchanged.
            if(responseBoolean != null && responseBoolean.boolVal){
                Snackbar.make(tvItemCode, String.format(getString(R.string.sscc_scan_was_successful), requestCreateSscc.sscc), Snackbar.LENGTH_SHORT).show();
                requestNavigatedDetailsForPickingPosition();
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    private void onLocationFound(ResponseLocation respLocation, boolean isScannedFromBarcodeScanner) {
        // A scanned location only replaces the current one while the position has no details yet;
        // otherwise the scan is ignored.
        if(currentLocation == null || !positionHasDetails()) {
            currentLocation = respLocation;

            // A location with block_manual_select is only accepted from the scanner. On the first
            // opening with setting 1031 on, a suggested location is requested instead of the
            // warning.
            if(currentLocation.block_manual_select && !isScannedFromBarcodeScanner) {
                currentLocation = null;

                if(firstOpenCheckForAutomaticLocationConfirmation && Session.getDocumentSetting(1031, getApplicationContext()).getIntValue() == 1) {
                    requestGetSuggestedLocationByLocationId(respLocation.id);
                } else {
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null, R.drawable.ic_warning_white_48dp, activity, null, null);
                    if (!activity.isFinishing()) {
                        alert.show();
                    }
                }

                return;
            }

            // Cleared only once a location is accepted, so a rejected manual pick still leaves the
            // first-open path available.
            firstOpenCheckForAutomaticLocationConfirmation = false;
            updateScreenWithCurrentLocation(currentLocation);
            ResponseWorkerGroupPermission permCheckIfProductOrLocationScanEnabled = Session.getWorkerGroupPermission(30, activity);
            // With permission 30 and a manual pick the field stays focused; otherwise it is marked
            // as accepted.
            if(permCheckIfProductOrLocationScanEnabled != null && permCheckIfProductOrLocationScanEnabled.bit_value && !isScannedFromBarcodeScanner) {
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Focused);
            } else {
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
            }

            // Location type 2 also stores its barcode and the warehouse as the ground location.
            if(currentLocation.id_location_type == 2) {
                setGroundLocation(currentLocation.barcode);
                setGroundLocationWarehouseId(warehouseId);
            }

            checkIfOnlyOneLotOrSerialOnLocation();
        }
    }

    private void onProductFound(ResponseProduct currentProduct_scannedProduct) {
        //add all alternate barcodes found in scanned product
        if(currentProduct_scannedProduct != null && currentProduct_scannedProduct.alternateBarcodeList != null){
            if(currentPosition.getAlternateBarcodeList() == null) currentPosition.setAlternateBarcodeList(new ArrayList<>());

            // Appended on each scan of a product that has alternate barcodes.
            currentPosition.getAlternateBarcodeList().addAll(currentProduct_scannedProduct.alternateBarcodeList);
        }

        // Another product code while the position already has details is refused; pending GS1
        // stages are cleared so the rest of the scan is not processed.
        if(currentProduct != null && !currentProduct.code.equals(currentProduct_scannedProduct.code) && positionHasDetails()) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.action_adding_amount_with_scan_add_amount_error), null, R.drawable.ic_warning_white_48dp, this, null);

            if(!activity.isFinishing()) {
                alert.show();
            }

            gs1ProcessStages.clear();

            return;
        }

        currentProduct = currentProduct_scannedProduct;

        // Only ever set to true here; a non-fragile product does not clear it.
        if(currentProduct.fragile){
            fragile = true;
        }

        updateScreenWithCurrentProduct(currentProduct);
        updateScreenWithProductDefaultLocation(currentProduct);
        updateAmountInPackView(currentProduct);
        changeViewStub(currentProduct.id_product_type);

        // Type 1 uses the item stub, type 2 the lot stub, types 3 and 4 the serial stub; other
        // types get no amount refresh.
        if (currentProduct.id_product_type == 1) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
        } else if (currentProduct.id_product_type == 2) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
        } else if(currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
        }

        // Bookkeeping type 2 skips both the stock lookup and the automatic amount add.
        if(currentProduct.id_bookkeeping_type != 2) {
            // With the scan helper on and no confirmed location, stock for the product is shown.
            // Otherwise user input on a type 1 product adds the scanned amount.
            if (!locationConfirmed && CommonFunctions.isScanHelperOn(activity)) {
                requestGetStockForProduct(currentProduct.id);
                showStockForLocation = true;
            }
            else if (userInput) {
                if (currentProduct.id_product_type == 1)
                    itemStub.onScanAddAmount();
            }
        }

        checkIfOnlyOneLotOrSerialOnLocation();
    }

    private void checkIfOnlyOneLotOrSerialOnLocation() {
        // Runs only with setting 1113 on, both product and location confirmed, nothing yet on the
        // document for this position, no lot from the GS1 scan, and a product of type 2, 3 or 4.
        if(Session.getDocumentSetting(1113, getApplicationContext()).getIntValue() == 1 && productConfirmed && locationConfirmed){
            if(currentPosition == null || currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) != 0){
                return;
            }
            if(gs1AnalyseResult == null || (gs1AnalyseResult.getLot() != null && !gs1AnalyseResult.getLot().isEmpty())){
                return;
            }
            if(currentProduct.id_product_type != 3 && currentProduct.id_product_type != 4 && currentProduct.id_product_type != 2){
                return;
            }

            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                ResponseSerial responseSerial = executor.submit(() -> {
                    RestInterface apiInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                    // Uses the currentLocationId and currentProductId fields, not
                    // currentProduct.id.
                    Call<ResponseSerial> call = apiInterface.checkIfOnlyOneLotOrSerialOnLocation(currentLocationId, currentProductId);

                    Response<ResponseSerial> response = call.execute();
                    if(CommonFunctions.requestIsErrorJson(activity, response)) return null;

                    if(response.body() == null) return null;

                    return response.body();
                }).get();

                if(responseSerial != null && responseSerial.serial != null){
                    //Run the code again as if it was a serial scan
                    ResponseProductOrLocation responseProductOrLocation = new ResponseProductOrLocation();
                    // The returned serial is fed back as a scan with scanned_object 0.
                    // autoConfirmingLot is true only for the length of that call and is reset in
                    // finally even if it throws.
                    responseProductOrLocation.scanned_object = 0;
                    responseProductOrLocation.scanned_content = responseSerial.serial;
                    autoConfirmingLot = true;
                    try { onCheckIfProductOrLocation(responseProductOrLocation, false);
                    } finally { autoConfirmingLot = false; }
                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
        }
    }

}
