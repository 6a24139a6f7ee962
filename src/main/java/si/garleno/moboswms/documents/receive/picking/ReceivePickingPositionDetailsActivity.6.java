package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ObservableList;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.PickingPositionNoteActivity;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestDocumentPositionDetailIds;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    Activity activity;

    private String lastProcessedContents = null;
    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
    private String partialReceiveActiveSsccCode = null;
    private boolean partialReceiveSsccTrackingChecked = false;

    /**
     * Returns true only when a confirmation dialog was built, which needs tracking on and at least
     * one detail on the row's SSCC. On false the caller keeps its own handling.
     */
    private boolean confirmDeleteSsccRow(DocumentPositionDetail ssccRow) {
        if (!partialReceiveSsccTrackingChecked || ssccRow == null)
            return false;

        List<RequestSsccData> positionDetailsOnSscc = getPositionDetailsOnSscc(ssccRow.getSSCCCode());
        if (positionDetailsOnSscc.isEmpty())
            return false;

        Set<Integer> detailIDs = new HashSet<>();
        for (RequestSsccData detail : positionDetailsOnSscc)
            detailIDs.add(detail.Id_document_position_detail);

        AlertDialogMessageInterface admi = alertDialogResult -> requestDeleteDetailsOnSscc(ssccRow, detailIDs);
        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.sscc_partial_receive_delete_confirm), ssccRow.getSSCCCode()),
                "", R.drawable.ic_help_outline_white_48dp, activity, admi,
                null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
        if (!activity.isFinishing())
            dialog.show();
        return true;
    }

    private void requestDeleteDetailsOnSscc(DocumentPositionDetail ssccRow, Set<Integer> detailIDs) {
        RequestDocumentPositionDetailIds idsToDelete = new RequestDocumentPositionDetailIds();
        idsToDelete.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        idsToDelete.documentPositionDetailIds.addAll(detailIDs);
        // The pending scan list is copied into the request before scanList is replaced with an
        // empty list.
        if (currentPosition.getScanList() != null)
            idsToDelete.scanList.addAll(currentPosition.getScanList());

        scanList = new ArrayList<>();
        // Set before the call is enqueued, so it is already in place when the response arrives.
        currentDeleteDetailsIds = detailIDs;

        Call<ResponseDocumentPositionDetail> call = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this).deletePickingPositionDetails(idsToDelete);
        call.enqueue(new Callback<ResponseDocumentPositionDetail>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    onDeleteDetailsOnSsccResponse(ssccRow, response.body());
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    private void onDeleteDetailsOnSsccResponse(DocumentPositionDetail ssccRow, ResponseDocumentPositionDetail response) {
        if (ssccRow != null) {
            // Product type 2 rows belong to the lot list. Every other type goes to the serial
            // list. The row is marked checked before the generic delete handling runs.
            if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null)
                    lotStub.listAdapter.getCheckedItems().add(ssccRow);
            } else {
                if (serialStub != null && serialStub.listAdapter != null)
                    serialStub.listAdapter.getCheckedItems().add(ssccRow);
            }
        }

        onDeletePositionDetailsResponse(response);

        // If the row survives the delete, it is turned into a plain serial row with an empty SSCC
        // code.
        if (ssccRow != null && currentPosition.getDocumentPositionDetailsList() != null &&
                currentPosition.getDocumentPositionDetailsList().contains(ssccRow)) {
            ssccRow.setSSCCCode("");
            ssccRow.viewType = ViewType.SERIAL.getValue();
        }

        // Details are reloaded only when the server kept the parent position.
        if (!response.parentPositionDeleted && currentLocation != null && currentPosition.getId() != null) {
            requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
        }
    }
    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    private boolean ssccAmount1Check;
    private boolean ssccAmount2Check;

    /**
     * All barcode entry points synchronize on the activity, and the lock is reentrant. A
     * synchronous product lookup runs while the lock is held.
     */
    public synchronized void barcodeScannerFired(String contents)
    {
        barcodeScannerFired(contents, true);
    }

    public synchronized void barcodeScannerFired(String contents, boolean analyseGS1)
    {
        // The contents are parsed on every scan, even when analyseGS1 is false.
        gs1AnalyseResult = gs1Parser.parse(contents, getApplicationContext());

        userInput = true;
        AnalyseBarcode(contents, analyseGS1, true);
    }

    String supplierPaletteCode = "";
    public InputDetailDialog inputDetailDialog;

    private synchronized void AnalyseBarcode(String contents, boolean analyseGS1, boolean scanned)
    {
        if (productConfirmed && locationConfirmed) {
            // Skipping contents equal to the last processed scan avoids repeating the synchronous
            // product lookup. The product is replaced only when the lookup returns the same
            // product id.
            if (!gs1AnalyseResult.isGS1() && !Objects.equals(lastProcessedContents, contents)) {
                lastProcessedContents = contents;
                ResponseProduct responseProduct = ProductRequest_Synchronous(contents);
                if (responseProduct != null && currentProduct.id == responseProduct.id) {
                    currentProduct = responseProduct;
                    productCode = responseProduct.code;
                    if (currentHead != null && currentHead.location_to_id != null) {
                        // Both the remaining amount and the expected amount are truncated to int
                        // before subtracting. For example, expected 10.5 and sum 3 give 10 - 3 =
                        // 7.
                        ScheduleExternalDeviceTrigger(currentHead.location_to_id, currentProduct.code, productConfirmed ? 0 : 1,
                                currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
                    }
                }
            }

            // For type 1 products, scanning the plain product code (case-insensitive) is taken as
            // the GTIN. Otherwise the match flags below would be set to false.
            if (currentProduct.id_product_type == 1 && contents.toUpperCase().equals(currentProduct.code.toUpperCase()))
                gs1AnalyseResult.setGtin(currentProduct.code);

            // When setting 1017 is 1, raw non-GS1 content is taken as a lot for type 2 or as a
            // serial for types 3 and 4. No scanned count is derived in this branch.
            if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
                if (!gs1AnalyseResult.isGS1()) {
                    if (currentProduct.id_product_type == 2) {
                        gs1AnalyseResult.setLot(contents);
                    } else if (currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) {
                        gs1AnalyseResult.setSerial(contents);
                    }
                }
                if(currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null){
                    gs1AnalyseResult.setGS1MatchResult(false);
                    gs1AnalyseResult.setGS1FakeMatchResult(false);
                }else {
                    gs1AnalyseResult.setGS1MatchResult(true);
                    gs1AnalyseResult.setGS1FakeMatchResult(true);
                }
            } else {
                BigDecimal scannedAmount = BigDecimal.ZERO;
                // Here scannedAmount is taken from the GS1 count only when setting 1014 is 1 and
                // the count parses as a positive number. The sign follows the expected amount. For
                // example, count "5" with expected -10 gives -5.
                if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null &&
                        CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
                    scannedAmount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
                    scannedAmount = currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).negate() : CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());

                }

                if (!gs1AnalyseResult.isGS1()) {
                    if (currentProduct.id_product_type == 2) {
                        gs1AnalyseResult.setLot(contents);
                    } else if (currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) {
                        gs1AnalyseResult.setSerial(contents);
                    }
                }
                if (currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null) {
                    gs1AnalyseResult.setGS1MatchResult(false);
                    gs1AnalyseResult.setGS1FakeMatchResult(false);
                } else {
                    gs1AnalyseResult.setGS1MatchResult(true);
                    gs1AnalyseResult.setGS1FakeMatchResult(true);
                    // Without a scanned count, one piece is assumed (negative for negative expected amounts)
                    if (scannedAmount.compareTo(BigDecimal.ZERO)==0
                            && (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue()==1)
                            && (gs1AnalyseResult.getSscc() == null || gs1AnalyseResult.getParsedAICount() != 1)) {
                        BigDecimal test = currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE;
                        gs1AnalyseResult.setCount(test.toPlainString());
                    }

                }
            }
        }

        // Every scan that carries an SSCC makes it the active partial receive SSCC, whatever
        // follows.
        if (partialReceiveSsccTrackingChecked && gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
            activatePartialReceiveSscc(gs1AnalyseResult.getSscc());
        }

        // An SSCC-only scan (at most one parsed AI) needs a location and then a product before any
        // SSCC is created or updated. The order of those two checks decides which warning the user
        // sees.
        if (gs1AnalyseResult.getSscc() != null && gs1AnalyseResult.getParsedAICount() <= 1) {
            if (gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
                // A scan counts as manual when there is no current detail or its amount is null or
                // zero. In partial receive tracking, such a scan only selects the SSCC and resets
                // the parse result. It creates nothing.
                boolean manual = currentPositionDetail == null || currentPositionDetail.getDetailAmount()==null || currentPositionDetail.getDetailAmount().compareTo(BigDecimal.ZERO)==0;

                if (partialReceiveSsccTrackingChecked && manual) {
                    activatePartialReceiveSscc(gs1AnalyseResult.getSscc());
                    gs1AnalyseResult = new GS1();
                    return;
                }

                if (currentLocation == null) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                if (currentProduct == null) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                if (CommonFunctions.createOrUpdateSsccCheckDetail(currentHead, currentPosition, currentLocation, gs1AnalyseResult, activity))
                    checkSupplierPalleteCodeBeforeCreateOrUpdateSSCC(gs1AnalyseResult.getSscc());

                // The parse result is reset so the next scan does not reuse this SSCC.
                gs1AnalyseResult = new GS1();
            }
        } else if (!CommonFunctions.checkIfScannedSsccHasAlreadyBeenCreated(currentHead.sscc_list, gs1AnalyseResult.getSscc(), activity)) {
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(String.format(activity.getString(R.string.sscc_already_scanned), gs1AnalyseResult.getSscc()), "", R.drawable.ic_warning_white_48dp, activity, null, null);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else if(analyseGS1 && gs1AnalyseResult.isGS1()) {
            // With setting 1014 at 0 a GS1 count is dropped. It is kept only when setting 1016 is
            // 1 and the count is exactly "1", which is the assumed piece written above. An assumed
            // "-1" does not equal "1", so it is cleared here.
            if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 0
                    && gs1AnalyseResult.getCount() != null
                    && !(Session.getDocumentSetting(1016, getApplicationContext()).getIntValue()==1 && BigDecimal.ONE.toPlainString().equals(gs1AnalyseResult.getCount()))) {
                gs1AnalyseResult.setCount(null);
            }

            // Stages are rebuilt for each scan, with GTIN before serial or lot. A scan with
            // neither gives a warning unless it was marked as a fake GS1 match.
            gs1ProcessStages.clear();

            if (gs1AnalyseResult.getGtin() != null) {
                gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_GTIN);
                productCode = gs1AnalyseResult.getGtin();
            }

            if (gs1AnalyseResult.getSerialOrLot() != null || gs1AnalyseResult.getBestBeforeDate() != null) {
                gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_SERIAL);
            }

            if(!gs1ProcessStages.isEmpty()) {
                processGS1(gs1AnalyseResult, gs1ProcessStages, scanned);
            } else {
                if(!gs1AnalyseResult.isFakeGS1()) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.gs1_analyse_contains_no_relevant_data_warning), null, R.drawable.ic_warning_white_48dp, this, null);
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }

        } else{
            // Non-GS1 scans, or calls with analyseGS1 false, fall back to the product or location
            // lookup.
            requestCheckIfProductOrLocation(contents);
        }
    }

    // Asks for the supplier palette code first, unless the SSCC is already on the document head
    private void checkSupplierPalleteCodeBeforeCreateOrUpdateSSCC(String ssccCode) {
        // The prompt is shown only when setting 1090 is 1, the code is not null and no palette
        // code is pending.
        if (ssccCode == null || !supplierPaletteCode.isEmpty() || Session.getDocumentSetting(1090, activity).getIntValue() != 1){
            createOrUpdateSscc(ssccCode);
            return;
        }

        // An SSCC already on the document head returns here without prompting and without sending
        // any create or update request.
        for (RequestSsccData requestSsccData : currentHead.sscc_list) {
            if (requestSsccData.Code.equals(ssccCode)) {
                return;
            }
        }

        // Empty or cancelled input aborts, and no SSCC request is sent. The dialog reference is
        // cleared in every case.
        InputDetailDialog.DialogListener inputDetailDialogListener = inputDetailDialogOutput -> {
            inputDetailDialog = null;
            if (inputDetailDialogOutput == null || inputDetailDialogOutput.isEmpty())
                return;

            supplierPaletteCode = inputDetailDialogOutput;
            createOrUpdateSscc(ssccCode);
        };

        inputDetailDialog = new InputDetailDialog(activity,null, inputDetailDialogListener, getString(R.string.scan_supplier_palette_code), true, null, true);
        inputDetailDialog.show();
    }

    List<String> scanList = new ArrayList<>();

    /**
     * Takes an already parsed GS1. The raw-content steps then see an empty string as the scanned
     * contents.
     */
    public synchronized void AnalyseBarcode(GS1 parsedGS1, boolean analyseGS1, boolean scanned) {
        gs1AnalyseResult = parsedGS1;
        AnalyseBarcode("", analyseGS1, scanned);
    }

    public void createOrUpdateSscc(String ssccCode) {
        // Does nothing unless both the product and the location are confirmed.
        if (!productConfirmed || !locationConfirmed)
            return;

        RequestCreateSscc requestCreateSscc = new RequestCreateSscc();
        requestCreateSscc.sscc = ssccCode;
        requestCreateSscc.id_document_head = currentHead.id;
        requestCreateSscc.id_document_position_list = new ArrayList<>();
        if (currentPosition != null && currentPosition.getId() != null)
            requestCreateSscc.id_document_position_list.add(currentPosition.getId());
        requestCreateSscc.supplier_palette_code = supplierPaletteCode;
        requestCreateSscc.id_location = currentLocation.id;
        // The palette code is consumed by this request, so every later SSCC must prompt again.
        supplierPaletteCode = "";

        if (ssccAmount1Check || ssccAmount2Check) {
            ObservableList<DocumentPositionDetail> detailList = currentPosition.getDocumentPositionDetailsList();
            List<RequestSsccData> headSsccList = currentHead.sscc_list;
            Map<Integer, BigDecimal> listOfNotAssignedDetails = DocumentUtility.getNumberOfDetailsWithoutSSCCAssignedForProduct(
                    detailList, headSsccList, currentProduct != null ? Integer.valueOf(currentProduct.id_product_type) : null);

            // When the utility returns no unassigned details for this product type, no request is
            // made at all.
            if (!listOfNotAssignedDetails.isEmpty()) {
                List<ResponseProduct> productList = new ArrayList<>();
                productList.add(currentProduct);

                // Confirming the mismatch dialog sends the same request despite the amount
                // difference.
                AlertDialogMessageInterface admi = alertDialogResult -> requestCreateOrUpdateSSCC(ssccCode, requestCreateSscc);
                // Both comparisons default to success, so a pack check that is switched off never
                // blocks the request.
                DocumentUtility.CompareDetails compareDetails1 = new DocumentUtility.CompareDetails(true, new ArrayList<>());
                DocumentUtility.CompareDetails compareDetails2 = new DocumentUtility.CompareDetails(true, new ArrayList<>());
                if (ssccAmount1Check) {
                    compareDetails1 = DocumentUtility.checkAmountInPack1(productList, listOfNotAssignedDetails);
                }
                if (ssccAmount2Check) {
                    compareDetails2 = DocumentUtility.checkAmountInPack2(productList, listOfNotAssignedDetails);
                }

                if (compareDetails1.getSuccess() && compareDetails2.getSuccess()) {
                    requestCreateOrUpdateSSCC(ssccCode, requestCreateSscc);
                } else {
                    String errorMsg = "";
                    String errorMsg1 = DocumentUtility.formatProductDetails(compareDetails1, true);
                    String errorMsg2 = DocumentUtility.formatProductDetails(compareDetails2, true);
                    if (!compareDetails1.getSuccess() && !errorMsg1.isEmpty())
                        errorMsg = errorMsg + String.format(getString(R.string.sscc_mismatch_amount_in_pack_1), errorMsg1);
                    if (!compareDetails2.getSuccess() && !errorMsg2.isEmpty())
                        errorMsg = errorMsg + String.format(getString(R.string.sscc_mismatch_amount_in_pack_2), errorMsg2);

                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.sscc_amount_does_not_match_with_amount_in_pack), errorMsg), "",
                            R.drawable.ic_warning_white_48dp, activity, admi, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes, false);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        } else {
            requestCreateOrUpdateSSCC(ssccCode, requestCreateSscc);
        }
    }

    private boolean userInput = false;
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;

    GS1Parser gs1Parser = new GS1Parser();
    private GS1 gs1AnalyseResult = new GS1();
    private String productCode = null;
    public ResponseProduct currentProduct;

    boolean locationConfirmed = false;
    boolean productConfirmed = false;

    LotStub lotStub;
    SerialStub serialStub;

    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();
    String sourceActivity;

    /**
     * Selecting an SSCC always refreshes the partial receive UI.
     */
    private void activatePartialReceiveSscc(String ssccCode) {
        partialReceiveActiveSsccCode = ssccCode;
        updatePartialReceiveSsccUi();
    }

    private void goToPositionNoteActivity(){
        Intent intent = new Intent(this, PickingPositionNoteActivity.class);
        intent.putExtra("DOCUMENT_POSITION", currentPosition);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }
}
