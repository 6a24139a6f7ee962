package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.util.Pair;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseProduct;

/**
 * Activity that displays all the details of the selected position.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    // partial receive SSCC tracking
    private String partialReceiveActiveSsccCode = null;
    private boolean partialReceiveSsccTrackingChecked = false;
    private boolean reloadDetailsAfterSsccEdit = false;

    /**
     * Reset to zero on every path that ends or rejects a push.
     */
    BigDecimal diffAmount = BigDecimal.ZERO;

    private GS1 gs1AnalyseResult = new GS1();

    Activity activity;

    public ResponseDocumentHead currentHead;
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();

    @BindView(R.id.activity_receive_picking_document_positions_details_cl_container)
    CoordinatorLayout clContainer;

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;

    private ScheduledExecutorService scheduleTaskExecutor;
    ScheduledFuture<?> scheduledFuture;

    /**
     * False while a detail push request is running.
     */
    Boolean doneSendingAddAmountRequest = true;
    /**
     * Amount changes, each with its text, that are held while a request runs and replayed once it
     * finishes.
     */
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();
    /**
     * Volatile because the caller writes it and the scheduled task reads it later, so the task
     * always sends the newest value rather than the one seen when it was scheduled.
     */
    private volatile BigDecimal latestValue = BigDecimal.ZERO;

    public void requestCreateNewDocumentPosition(BigDecimal newAmount, String barcode, final String serial, final Date dueDate, final String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // Without a head or product, the scan is ignored with no message.
        if (currentHead == null || currentProduct == null) {
            return;
        }

        // With SSCC tracking checked, no amount is accepted until an SSCC is active. The pending
        // counter is dropped so the amount is not resent.
        if (partialReceiveSsccTrackingChecked && partialReceiveActiveSsccCode == null) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_partial_receive_scan_sscc_first), null, R.drawable.ic_warning_white_48dp, this, null);
            if (!isFinishing()) {
                alertDialog.show();
            }

            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            return;
        }

        int id_dds_has_amount_for_documentPositionDetail = Session.getDocumentSetting(2002, getApplicationContext()).getIntValue();
        final boolean allowMoreThanOrderedAmount = id_dds_has_amount_for_documentPositionDetail == 1;

        int id_dds_allow_amount_deviation = Session.getDocumentSetting(1108, getApplicationContext()).getIntValue();
        final boolean checkAmountDeviation = id_dds_allow_amount_deviation == 1;
        // With the deviation check off, every amount counts as within deviation.
        final boolean quantityWithinAllowedDeviation = checkAmountDeviation ? CommonFunctions.isQuantityWithinAllowedDeviation(currentPosition.getExpectedAmount(), newAmount, currentProduct.allowed_quantity_deviation) : true;

        boolean expectedAmountIsNegative = currentPosition.getExpectedAmount().signum() < 0;
        // Both comparisons flip with the sign of the expected amount. With expected 10, a new
        // amount of 4 sets the first flag and 12 sets the second. With expected -10, -4 sets the
        // first flag and -12 sets the second.
        boolean userTriesToScanZeroAmountAndExpectedAmountIsNotZero = newAmount.compareTo(currentPosition.getExpectedAmount()) == (expectedAmountIsNegative ? 1 : -1);
        boolean userTriesToScanMinusAndExpectedAmountIsZeroOrPlus = newAmount.compareTo(currentPosition.getExpectedAmount()) == (expectedAmountIsNegative ? -1 : 1);

        // With the deviation check on, an amount within deviation or short of the expected amount
        // counts as having no overshoot. Otherwise the overshoot is computed.
        BigDecimal addableAmount = checkAmountDeviation && (quantityWithinAllowedDeviation || userTriesToScanZeroAmountAndExpectedAmountIsNotZero)
                ? BigDecimal.ZERO : getAmountOvershootForOrderPositionDetail(newAmount, serial, allowMoreThanOrderedAmount, quantityWithinAllowedDeviation);

        // A positive overshoot always goes through the checks below. A negative one does so only
        // when setting 1036 is 1 and the orders' summed expected amount is negative.
        if (addableAmount.compareTo(BigDecimal.ZERO) > 0 || (Session.getDocumentSetting(1036, getApplicationContext()).getIntValue() == 1 && currentPosition.getOrdersProductSumExpectedAmount().signum() < 0 && addableAmount.compareTo(BigDecimal.ZERO) < 0)) {

            // The trim or deny dialogs apply only while the position is not yet exactly at its
            // expected amount and the deviation check does not accept the amount. Otherwise the
            // amount is rejected as already reached.
            if (currentPosition.getSumAmount().compareTo(currentPosition.getExpectedAmount()) != 0 && (!checkAmountDeviation || !quantityWithinAllowedDeviation)) {

                if(!allowMoreThanOrderedAmount && !quantityWithinAllowedDeviation && userTriesToScanMinusAndExpectedAmountIsZeroOrPlus){
                    BlockingAlertDialogBuilder.with(ReceivePickingPositionDetailsActivity.this)
                            .setMessage(getString(R.string.BLX_70))
                            .setPositiveButton(
                                    R.string.ok,
                                    (dialog, which) -> {
                                        diffAmount = BigDecimal.ZERO;
                                        if (itemStub != null) {
                                            itemStub.clearAmountCounter();
                                        }
                                    })
                            .setOnDismissListener(dialog -> {
                                diffAmount = BigDecimal.ZERO;

                                if (itemStub != null) {
                                    itemStub.clearAmountCounter();
                                }
                            })
                            .show();
                }
                else {
                    BlockingAlertDialogBuilder.with(this).setMessage(getString(R.string.position_details_if_more_than_ordered_amount_message)).setPositiveButton(
                            R.string.ok,
                            (dialog, which) -> {
                                // Trims the amount by the overshoot. With expected 10, new 12 and
                                // overshoot 2, this gives 10. With a negative expected amount, the
                                // absolute overshoot is added instead, so -12 with overshoot
                                // magnitude 2 gives -10.
                                BigDecimal amountOk = expectedAmountIsNegative ? newAmount.add(addableAmount.abs()) : newAmount.subtract(addableAmount);

                                executePushMessage(amountOk, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                            })
                            .setOnDismissListener(dialog -> {
                                diffAmount = BigDecimal.ZERO;

                                if (itemStub != null) {
                                    itemStub.clearAmountCounter();
                                }
                            })
                            .show();
                }

            } else {

                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.receive_picking_position_details_expected_amount_reached_message), null, R.drawable.ic_lock_white_48dp, this, null);
                if (!isFinishing()) {
                    alertDialog.show();
                }

                diffAmount = BigDecimal.ZERO;

                if (itemStub != null) {
                    itemStub.clearAmountCounter();
                }
            }

        } else {
            executePushMessage(newAmount, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        }

    }

    public void executePushMessage(BigDecimal changedAmount, String barcode, String serial, Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // Only product type 1 outside the SSCC GS1 stage is debounced. Every other push is sent
        // immediately.
        boolean schedulePush = currentProduct.id_product_type == 1 && !gs1ProcessStages.contains(IFC.GS1ProcessStage.PROCESS_SSCC);

        // The due-date rule applies only to dates past the minimum date and only when setting 2006
        // is above zero. Just the date part is compared with today.
        if (dueDate != null && CommonFunctions.isAfterPantheonMinDate(dueDate)) {
            final int id_dds_due_date_check = Session.getDocumentSetting(2006, getApplicationContext()).getIntValue();

            if(id_dds_due_date_check > 0 && CommonFunctions.compareDatePart(dueDate, new Date()) < 0) {
                // Value 2 lets the user confirm an expired date. Any other positive value blocks
                // it.
                if(id_dds_due_date_check == 2){
                    final boolean finalSchedulePush = schedulePush;

                    BlockingAlertDialogBuilder.with(this)
                            .setMessage(getString(R.string.serial_due_date_expired_warning))
                            .setPositiveButton(
                                    R.string.yes,
                                    (dialog, which) -> {
                                        SchedulePushToServer(changedAmount, barcode, serial, dueDate, serialLot, finalSchedulePush, scannedBarcodeFull, prodDate, variety, countryCode);
                                    })
                            .setNegativeButton(
                                    R.string.no,
                                    (dialog, which) -> {
                                        // Declining drops the pending amount so the counter starts
                                        // again from zero.
                                        diffAmount = BigDecimal.ZERO;

                                        if (itemStub != null) {
                                            itemStub.clearAmountCounter();
                                        }
                                    }
                            ).show();

                    return;
                }else{
                    diffAmount = BigDecimal.ZERO;

                    if (itemStub != null) {
                        itemStub.clearAmountCounter();
                    }

                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.BLX_67), null, R.drawable.ic_lock_white_48dp, this, null);
                    if (!isFinishing()) {
                        alertDialog.show();
                    }

                    return;
                }

            }
        }

        SchedulePushToServer(changedAmount, barcode, serial, dueDate, serialLot, schedulePush, scannedBarcodeFull, prodDate, variety, countryCode);
    }

    public void SchedulePushToServer(BigDecimal changedAmount, String barcode, String serial, Date dueDate, String serialLot, boolean scheduleInput, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        if (scheduleInput) {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }
            // Debounce for product type 1: each call cancels the pending push without interrupting
            // one already running, and stores only the newest amount. Several changes within one
            // second end in a single push carrying the last amount. The other arguments come from
            // the call that scheduled the surviving task.
            latestValue = changedAmount;
            // This Thread is never started. It only serves as the Runnable that the scheduled
            // executor runs, and the push itself is handed back to the UI thread.
            Thread schedule = new Thread(() -> {
                activity.runOnUiThread(() -> {
                    pushPositionMessageToServer(latestValue, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                });
            });
            scheduledFuture = scheduleTaskExecutor.schedule(schedule, 1000L, TimeUnit.MILLISECONDS);
        } else {
            pushPositionMessageToServer(changedAmount, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        }
    }

    private void pushPositionMessageToServer(BigDecimal newAmount, String barcode, String serial, Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // Marks a request as in flight. Every early return below sets this back to true and clears
        // the buffer, or later amount changes would stay buffered.
        doneSendingAddAmountRequest = false;

        // Pack-multiple rule: setting 1026 selects which pack size the amount must be a multiple
        // of. Type 3 products and pack sizes of 1 or less are exempt. With a pack of 6, 14 is
        // rejected because the remainder is 2, while 12 passes.
        if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 1 && currentProduct.id_product_type != 3 && currentProduct.amount_in_pack_for_product != null
                && currentProduct.amount_in_pack_for_product.compareTo(BigDecimal.ONE) > 0 && newAmount.remainder(currentProduct.amount_in_pack_for_product).compareTo(BigDecimal.ZERO) != 0) {

            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
            // alert works from either caller.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonFunctions.getAlertWithMessage(String.format(getString(R.string.amount_multiplier_mandatory_error), currentProduct.amount_in_pack_for_product), null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });

            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 2 && currentProduct.id_product_type != 3 && currentProduct.amount_in_pack_for_product_2 != null
                && currentProduct.amount_in_pack_for_product_2.compareTo(BigDecimal.ONE) > 0 && newAmount.remainder(currentProduct.amount_in_pack_for_product_2).compareTo(BigDecimal.ZERO) != 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonFunctions.getAlertWithMessage(String.format(getString(R.string.amount_multiplier_mandatory_error_2), currentProduct.amount_in_pack_for_product_2), null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });

            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        boolean allowDecimal = checkAllowDecimal(newAmount);

        // Amounts with decimals rejected by checkAllowDecimal are dropped along with any buffered
        // changes.
        if (!allowDecimal) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.position_details_check_allow_decimal_message), null, R.drawable.ic_warning_white_48dp, this, null);
            if (!isFinishing()) {
                alertDialog.show();
            }

            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        // zero amount on non type N products removes the current detail
        if (newAmount.compareTo(BigDecimal.ZERO) == 0 && currentProduct.id_product_type != 1) {
            // On the active partial-receive SSCC, deletion goes through the SSCC path. The detail
            // object is passed only when it belongs to the position's list, while its id is always
            // sent.
            if (isCurrentDetailOnActivePartialReceiveSscc() && currentPositionDetail.getId() != null) {
                Set<Integer> checkedDetailIDs = new HashSet<>();
                checkedDetailIDs.add(currentPositionDetail.getId());
                List<DocumentPositionDetail> detailsList = currentPosition.getDocumentPositionDetailsList();
                boolean isPartOfDetailsList = detailsList != null && detailsList.contains(currentPositionDetail);
                reloadDetailsAfterSsccEdit = false;
                requestDeleteDetailsOnSscc(isPartOfDetailsList ? currentPositionDetail : null, checkedDetailIDs);
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
            } else if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null) {
                    // The current detail is added to the adapter's checked items, so everything
                    // already checked is deleted along with it.
                    lotStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                    requestDeleteSerials(lotStub.listAdapter.getCheckedItems());
                    doneSendingAddAmountRequest = true;
                    itemStubOnChangeAmountBuffer.clear();
                }
            } else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
                if (serialStub != null && serialStub.listAdapter != null) {
                    serialStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                    requestDeleteSerials(serialStub.listAdapter.getCheckedItems());
                    doneSendingAddAmountRequest = true;
                    itemStubOnChangeAmountBuffer.clear();
                }
            }
            return;
        }

        // The request runs on its own single-thread executor, but get() blocks the calling thread
        // until the response or an exception arrives. The executor is shut down in the finally
        // block.
        ExecutorService executor = Executors.newFixedThreadPool(1);

        try {
            Future<Object> response = executor.submit(new RequestDocumentPositionDetailPush(activity, currentHead.id, currentHead.type_id, currentPosition.getId(), newAmount,
                    barcode, serial, dueDate, serialLot, currentPosition.getIdProductType() == 2, currentPosition.getId_product_lot_process_stage(), scannedBarcodeFull, prodDate, gs1AnalyseResult, variety, countryCode, clContainer));

            final ResponseDocumentPositionDetail ldr = (ResponseDocumentPositionDetail) response.get();

            if (ldr != null) {
                // remember the full scanned barcode of the created detail
                if (Session.getDocumentSetting(1082, getApplicationContext()).getIntValue() == 1 && scannedBarcodeFull != null) {
                    ResponsePositionDetailScan detailScan = new ResponsePositionDetailScan();
                    detailScan.id_document_head = currentHead.id;
                    detailScan.id_document_position_detail = ldr.id;
                    detailScan.scanned_barcode_full = scannedBarcodeFull;

                    if (currentPosition.getScanList() == null) {
                        currentPosition.setScanList(new ArrayList<>());
                    }

                    currentPosition.getScanList().add(detailScan);
                }

                // A response carrying idDetailDeleted means a detail was removed instead of
                // created, so it takes the delete path.
                if (ldr.idDetailDeleted != null) {
                    onDeletePositionDetailsResponse(ldr);
                } else {
                    onCreatedDocumentPositionResponse(ldr);
                }

                // partial receive SSCC tracking is active: only reset the GS1 result
                if (partialReceiveSsccTrackingChecked && partialReceiveActiveSsccCode != null) {
                    gs1AnalyseResult = new GS1();
                }
                else {
                    // append SSCC to document list and document json
                    if (gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
                        // If the SSCC check detail cannot be created or updated, the GS1 result is
                        // discarded before the SSCC steps below.
                        boolean ssccResult = CommonFunctions.createOrUpdateSsccCheckDetail(currentHead, currentPosition, currentLocation, gs1AnalyseResult, activity);
                        if (!ssccResult)
                            gs1AnalyseResult = new GS1();
                    }

                    if (gs1AnalyseResult.getSscc() != null) {
                        checkSupplierPalleteCodeBeforeCreateOrUpdateSSCC(gs1AnalyseResult.getSscc());
                    }

                    if (gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty() && ldr.ssccList != null && !ldr.ssccList.isEmpty()) {
                        // Only the first returned SSCC decides between merging and warning. When
                        // merging, ids already on the head get their amount updated, and new ids
                        // are appended.
                        if (ldr.ssccList.get(0).Id_status == 1301 && ldr.ssccList.get(0).Editable) {
                            //add new sscc to list
                            HashSet<Integer> currentSsccIds = new HashSet<>();
                            for (RequestSsccData ssccData : currentHead.sscc_list) {
                                currentSsccIds.add(ssccData.Id);
                            }
                            for (RequestSsccData ssccData : ldr.ssccList) {
                                if (!currentSsccIds.contains(ssccData.Id)) {
                                    currentHead.sscc_list.add(ssccData);
                                } else {
                                    if (!DocumentUtility.updateSsccAmountIfFound(currentHead.sscc_list, ssccData.Id, ssccData.Amount)) {
                                        AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_amount_not_updated), null, R.drawable.ic_warning_white_48dp, activity, null);
                                        if (!activity.isFinishing()) {
                                            alertDialog.show();
                                        }
                                    }
                                }
                            }

                            ldr.sscc = gs1AnalyseResult.getSscc();
                            Snackbar sb = Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), gs1AnalyseResult.getSscc()), Snackbar.LENGTH_SHORT);
                            sb.show();
                        } else {
                            CommonFunctions.getSsccWarning(ldr.ssccList.get(0).Id_status, ldr.ssccList.get(0).Editable, ldr.ssccList.get(0).Breakdown, gs1AnalyseResult.getSscc(), activity);
                        }
                        gs1AnalyseResult = new GS1();
                    }
                }

                if (ldr != null && currentPosition.getIdProductType() == 1) {
                    updateTypeNDetails(ldr.idDetailDeleted);
                }

            } else {
                // A null response discards the pending difference.
                diffAmount = BigDecimal.ZERO;
            }

            // The remaining amount is truncated to whole numbers before the trigger. With expected
            // 10.5 and sum 3.7, this gives 10 - 3 = 7.
            ScheduleExternalDeviceTrigger(currentHead.location_to_id, null, null, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

            // replay amount changes buffered while the request was running
            doneSendingAddAmountRequest = true;
            if (itemStubOnChangeAmountBuffer.size() > 0) {
                for (Pair<BigDecimal, String> itemDistSplit : itemStubOnChangeAmountBuffer) {
                    itemStubOnChangeAmount(itemDistSplit.first, itemDistSplit.second, scannedBarcodeFull);
                }
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            // Runs after success, a null response and an exception alike. Counters, the in-flight
            // flag and the buffer are always reset, and the position is always notified.
            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();

            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            currentPosition.notifyPropertyChanged();
            executor.shutdown();
        }
    }
}
