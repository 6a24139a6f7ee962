package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.util.Pair;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.InputDetailSearchDialog;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStock;
import si.garleno.moboswms.domain.response.ResponseStockOverview;
import si.garleno.moboswms.domain.response.ResponseStockOverviewList;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Shows the details of one issue picking position and sends amount changes for it, one request at
 * a time.
 */
public class IssuePickingPositionDetailsActivityRefactored
        extends AppCompatActivity
        implements GestureOverlayView.OnGestureListener {
    ItemStub itemStub;

    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;

    private String barcodeFull = null;
    private String productCode = null;
    public ResponseProduct currentProduct;
    public DocumentPositionViewLine currentPosition;
    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    public boolean positionDetailDeleted = false;

    public int warehouseId = 0;

    Activity activity;
    Boolean refund;

    LotStub lotStub;
    SerialStub serialStub;

    private boolean partialIssueTrackingChecked = false;

    BigDecimal diffAmount = BigDecimal.ZERO;

    /**
     * False while a position request or the SSCC choice dialog is pending. Every path that ends
     * the pending work sets it back to true.
     */
    Boolean doneSendingAddAmountRequest = true;

    /**
     * Amount changes that arrive while a request or an SSCC choice is pending are kept here. They
     * are replayed in order once a request returns a response, and dropped on every other path.
     */
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();

    // Product id sent with the position detail request; -1 when not set.
    int currentProductId = -1;

    private interface OnReturnSsccChosen {
        void onChosen(String code);
    }

    /**
     * When an amount is added and the current location holds more than one stock choice (several SSCCs, or an SSCC
     * and stock without SSCC), lets the user choose the SSCC to issue from.
     *
     * @return True if the choice dialog was shown; onChosen is then called with the chosen code.
     */
    private boolean askIssueSsccIfNeeded(BigDecimal newAmount, final OnReturnSsccChosen onChosen) {
        if (currentProduct != null && currentLocation != null && currentPosition != null && currentHead != null) {
            // Only product type 1, with a bookkeeping type other than 2 and a non-negative ordered
            // quantity, can be issued from a chosen SSCC.
            if (currentProduct.id_product_type == 1 && currentProduct.id_bookkeeping_type != 2 &&
                    currentPosition.getQty_Ordered_Normalized().signum() >= 0) {
                // Only the increase over what the detail already holds matters. For example, with
                // 3 already filled and a new amount of 5, delta is 2.
                BigDecimal delta = newAmount.subtract(currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null ? currentPositionDetail.getQty_Filled() : BigDecimal.ZERO);
                if (delta.signum() <= 0) // Nothing is added to the position.
                    return false;
                List<ResponseStockOverview> list = getStockRowsOnCurrentLocation();
                if (list == null) // null means the request failed.
                    return false;

                BigDecimal noSsccStock = BigDecimal.ZERO;
                int ssccStock = 0;
                for (ResponseStockOverview overview : list) {
                    // Rows with no amount or a non-positive amount are not offered as choices.
                    if (overview.amount == null || overview.amount.signum() <= 0)
                        continue;

                    if (CommonFunctions.isNullOrBlank(overview.ssccCode))
                        noSsccStock = noSsccStock.add(overview.amount);
                    else
                        ++ssccStock;
                }
                // Each SSCC row counts as one choice, and all stock without SSCC together counts
                // as one more. For example, one SSCC row plus 4 pieces without SSCC makes 2
                // choices and shows the dialog. A single SSCC row alone returns false.
                if (ssccStock == 0 || ssccStock + (noSsccStock.signum() > 0 ? 1 : 0) < 2) // No SSCC stock, or only one choice.
                    return false;

                InputDetailSearchDialog searchDialog = new InputDetailSearchDialog(warehouseId, currentLocation.barcode, currentProduct, currentHead.customer_id,
                        activity,
                        overview -> {
                            if (overview == null) {
                                resetPendingAmountChange();
                                return; // The user cancelled
                            }
                            BigDecimal maxLeft = overview.amount != null ? overview.amount : BigDecimal.ZERO;
                            String returnCode = null;
                            // The chosen stock row must cover the whole increase. With 2 left and
                            // a delta of 3, the change is refused and discarded.
                            if (maxLeft.compareTo(delta) < 0) {
                                BlockingAlertDialogBuilder.with(this).setTitle(getString(R.string.position_details_negative_stock_not_allowed_title))
                                        .setMessage(String.format(getString(R.string.position_details_negative_stock_not_allowed_message), CommonFunctions.getFormatedValue(maxLeft), CommonFunctions.getFormatedValue(delta)))
                                        .setNegativeButton(R.string.ok, null).show();
                                resetPendingAmountChange();
                                return; // Adding more than is left on the chosen stock
                            }
                            if (!CommonFunctions.isNullOrBlank(overview.ssccCode))
                                returnCode = overview.ssccCode;
                            onChosen.onChosen(returnCode); // Code may be null, if user selected the stock without SSCC.
                        },
                        null,
                        11,
                        currentHead.id);
                searchDialog.setOnCancelListener(this::resetPendingAmountChange);
                // Cleared again by resetPendingAmountChange when the dialog is cancelled or the
                // choice is refused.
                doneSendingAddAmountRequest = false; // Don't send any other requests until resolved.
                searchDialog.show();

                return true;
            }
        }
        return false;
    }

    /**
     * Drops the pending amount change and any buffered changes, and allows new requests to be
     * sent.
     */
    private void resetPendingAmountChange() {
        diffAmount = BigDecimal.ZERO;
        if (itemStub != null)
            itemStub.clearAmountCounter();

        doneSendingAddAmountRequest = true;
        itemStubOnChangeAmountBuffer.clear();
    }

    private List<ResponseStockOverview> getStockRowsOnCurrentLocation() {
        // The calling thread waits on get() while the wait message is shown. The pool is shut down
        // on every path.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Future<List<ResponseStockOverview>> future = pool.submit((Callable<List<ResponseStockOverview>>) () -> {
                Response<ResponseStockOverviewList> response = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                        .getStockOverview(0, 100, warehouseId, currentLocation.barcode, currentProduct.id, currentHead.customer_id,
                                11, null, null, currentHead.id).execute();
                // null marks a failed request, as distinct from an empty list meaning there are no
                // rows.
                if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response))
                    return null;

                // A missing list is returned as empty, so the caller can tell "no stock" apart
                // from a failure.
                return response.body().overviewList != null ? response.body().overviewList : new ArrayList<>();
            });
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            List<ResponseStockOverview> list = future.get();
            return list;
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
            return null;
        } finally {
            pool.shutdown();
        }
    }

    /**
     * Validates amountDiff against the serial, pack-size and decimal rules, then sends it as a new
     * amount for the current position detail. Every refusal clears the pending amount state before
     * returning.
     */
    private void continuePushPositionMessageToServer(final BigDecimal amountDiff, final String debug_barcode, final String serial,
                                                     final Date serialExpDate,
                                                     final String lot, String barcode_full, final String sscc_code, final String issuing_from_sscc_code) {
        doneSendingAddAmountRequest = false;

        // A serial that no pick carries, on a position where some pick is delegated, is refused
        // when setting 1046 is 0. All pending amount state is then discarded.
        if (serial != null && !serial.trim().isEmpty()
                && currentPosition != null
                && !currentPosition.getPicks().stream().anyMatch(x -> serial.equalsIgnoreCase(x.getSerial()))
                && currentPosition.getPicks().stream().anyMatch(x -> x.getIs_Delegated())) {
            if (Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() == 0) {
                runOnUiThread(() -> {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), null,
                            R.drawable.ic_lock_white_48dp, IssuePickingPositionDetailsActivityRefactored.this, null);
                    if (!isFinishing())
                        alertDialog.show();
                });
                if (itemStub != null)
                    itemStub.clearAmountCounter();
                diffAmount = BigDecimal.ZERO;
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
                return;
            }
        }
        // Setting 1026 set to 1 checks against the first pack size, and set to 2 against the
        // second. The check applies only when the pack size is above 1 and the product type is not
        // 3. With a pack of 6, a difference of 10 leaves a remainder of 4 and is refused, while 12
        // or -6 passes.
        if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 1 &&
                currentProduct.id_product_type != 3
                && currentProduct.amount_in_pack_for_product != null && currentProduct.amount_in_pack_for_product.compareTo(BigDecimal.ONE) > 0 &&
                amountDiff.remainder(currentProduct.amount_in_pack_for_product).compareTo(BigDecimal.ZERO) != 0) {

            runOnUiThread(new Runnable() {
                public void run() {
                    String message = String.format(getString(R.string.amount_multiplier_mandatory_error), currentProduct.amount_in_pack_for_product);
                    CommonFunctions.getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });
            if (itemStub != null)
                itemStub.clearAmountCounter();
            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        } else if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 2 &&
                currentProduct.id_product_type != 3
                && currentProduct.amount_in_pack_for_product_2 != null && currentProduct.amount_in_pack_for_product_2.compareTo(BigDecimal.ONE) > 0 &&
                amountDiff.remainder(currentProduct.amount_in_pack_for_product_2).compareTo(BigDecimal.ZERO) != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    String message = String.format(getString(R.string.amount_multiplier_mandatory_error_2), currentProduct.amount_in_pack_for_product_2);
                    CommonFunctions.getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });
            if (itemStub != null)
                itemStub.clearAmountCounter();
            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        } else if (!checkAllowDecimal(amountDiff)) {
            // Shown directly, without runOnUiThread, unlike the pack-size alerts above.
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.position_details_check_allow_decimal_message), null, R.drawable.ic_warning_white_48dp, this, null);
            if (!isFinishing())
                alertDialog.show();
            diffAmount = BigDecimal.ZERO;
            if (itemStub != null)
                itemStub.clearAmountCounter();
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        else if (amountDiff.compareTo(BigDecimal.ZERO) == 0 && currentProduct.id_product_type != 1) {
            if (currentPosition.getProduct_Type() == 2//lot
                    && lotStub != null && lotStub.listAdapter != null) {
                // The current detail joins the user's checked items, so it is deleted together
                // with them.
                lotStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                runOnUiThread(() -> requestDeleteSerials(lotStub.listAdapter.getCheckedItems()));
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
            } else if (currentPosition.getProduct_Type() == 3
                    || currentPosition.getProduct_Type() == 4)
            {
                if (serialStub != null && serialStub.listAdapter != null) {
                    serialStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                    runOnUiThread(() -> requestDeleteSerials(serialStub.listAdapter.getCheckedItems()));
                    doneSendingAddAmountRequest = true;
                    itemStubOnChangeAmountBuffer.clear();
                }
            }
        } else {
            ExecutorService executor = Executors.newFixedThreadPool(1);

            try {
                // get() blocks the calling thread until the request finishes. The single-thread
                // pool only moves the network call off that thread.
                ResponseDocumentPositionDetail response = executor.submit(new Callable<ResponseDocumentPositionDetail>() {
                    @Override
                    public ResponseDocumentPositionDetail call() throws Exception {
                        RequestDocumentPosition requestDocumentPosition = new RequestDocumentPosition();
                        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                        requestDocumentPosition.partial_sscc_issue_enabled = partialIssueTrackingChecked;
                        if (partialIssueTrackingChecked)
                            requestDocumentPosition.issue_from_sscc_code = issuing_from_sscc_code;

                        // After a response has reported the detail as deleted, the request is sent
                        // without a position id.
                        if (!positionDetailDeleted)
                            requestDocumentPosition.id = currentPosition.getId_Document_Position();
                        // currentPositionDetail must be set before this point, because it is
                        // dereferenced here without a check.
                        requestDocumentPosition.document_position_detail_id = currentPositionDetail.getId_Document_Position_Detail();

                        // When setting 1036 is not 1, a negative difference is sent as zero and
                        // the user is warned.
                        if (amountDiff.compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1036, IssuePickingPositionDetailsActivityRefactored.this).getIntValue() != 1) {
                            requestDocumentPosition.new_amount = BigDecimal.ZERO;
                            activity.runOnUiThread(() -> {
                                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(activity.getString(R.string.allow_negative_amount_setting_is_turned_off), null,
                                        R.drawable.ic_warning_white_48dp, activity, null);
                                if (!activity.isFinishing())
                                    alertDialog.show();
                            });
                        } else
                            requestDocumentPosition.new_amount = amountDiff;

                        requestDocumentPosition.id_document_head = currentHead.id;
                        requestDocumentPosition.id_product = currentProduct.id;
                        if (currentProduct.id_bookkeeping_type != 2)
                            requestDocumentPosition.id_location_from = currentLocation.id;
                        requestDocumentPosition.id_location_to = null;

                        if (sscc_code != null)
                            requestDocumentPosition.sscc_code = sscc_code;

                        requestDocumentPosition.barcode = debug_barcode;
                        requestDocumentPosition.id_picking_position = currentPosition.getId_Order_Position();
                        requestDocumentPosition.id_picking_position_detail = currentPositionDetail.getId_Picking_Position_Detail();
                        requestDocumentPosition.barcode_full = barcode_full;
                        requestDocumentPosition.product_code = productCode;
                        // expected_amount may be assigned up to three times, and the last
                        // assignment wins. The order is: allocated quantity, then the ordered
                        // quantity of the pick with the same serial, then the ordered quantity of
                        // the current detail.
                        requestDocumentPosition.expected_amount = currentPosition.getQty_Allocated_Now();

                        if (serial != null) {
                            requestDocumentPosition.serial = serial;

                            DocumentPositionViewLine.ProductPick pick;
                            for (Iterator<DocumentPositionViewLine.ProductPick> detailsIter = currentPosition.getPicks().iterator(); detailsIter.hasNext(); ) {
                                pick = detailsIter.next();
                                if (serial.equalsIgnoreCase(pick.getSerial())) {
                                    requestDocumentPosition.expected_amount = pick.getQty_Ordered_On_Detail();
                                    break;
                                }
                            }
                        }

                        if (lot != null)
                            requestDocumentPosition.serial_lot = lot;

                        requestDocumentPosition.setSerialDueDate(serialExpDate);
                        if (currentPositionDetail != null) {
                            requestDocumentPosition.expected_amount = currentPositionDetail.getQty_Ordered_On_Detail();
                            requestDocumentPosition.product_serial_description = currentPositionDetail.getDescription();
                            requestDocumentPosition.product_serial_note = currentPositionDetail.getNote();
                            requestDocumentPosition.setManufactureDate(currentPositionDetail.getManufacture_Date());
                            requestDocumentPosition.product_serial_cleanliness = currentPositionDetail.getCleanliness();
                            requestDocumentPosition.product_serial_quarantine = currentPositionDetail.getQuarantine();
                            requestDocumentPosition.product_serial_variety = currentPositionDetail.getVariety();
                            requestDocumentPosition.product_serial_country_code = currentPositionDetail.getCountry_Code();
                            // Overrides the product id set above with currentProductId, which is
                            // -1 when it was never set.
                            requestDocumentPosition.id_product = currentProductId;
                        }

                        Call<ResponseDocumentPositionDetail> request;
                        request = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this).createNewDocumentPosition(requestDocumentPosition);

                        // Cleared before the call runs, so the pending difference is gone even if
                        // the request fails.
                        diffAmount = BigDecimal.ZERO;

                        Response<ResponseDocumentPositionDetail> response = request.execute();
                        // The error report names the serial, or the lot when the serial is null or
                        // empty.
                        if (!CommonFunctions.requestIsErrorJson(activity, response, debug_barcode, serial == null || serial.isEmpty() ? lot : serial, refund) && response.body() != null) {
                            return response.body();
                        }
                        return null;
                    }
                }).get();

                if (response != null) {

                    if (Session.getDocumentSetting(1037, activity).getIntValue() == 1) {
                        for (DocumentPositionViewLine.ProductPick pick : currentPosition.getPicks()) {
                            // Runs once for every delegated pick whose serial differs from the one
                            // sent, so the same detail id can be written more than once.
                            if (pick.getSerial() != null && !pick.getSerial().equals(serial) && pick.getIs_Delegated())
                                requestWriteLotNoteToPositionDetail_Synchronous(response.id);
                        }
                    }

                    // A non-null idDetailDeleted means the response removed the detail. The flag
                    // is read when the next request is built.
                    if (response.idDetailDeleted != null) {
                        positionDetailDeleted = true;
                        onDeletePositionDetailsResponse(response);
                    } else {
                        positionDetailDeleted = false;
                        onCreatedDocumentPositionResponse(response);
                    }

                    if (response != null && currentPosition.getProduct_Type() == 1)
                        updateTypeNDetails(response.idDetailDeleted);

                } else {
                    diffAmount = BigDecimal.ZERO;
                }

                // Both quantities are truncated to int before subtracting. For example, 5.7
                // allocated and 2.0 already on the document gives 5 - 2 = 3.
                ScheduleExternalDeviceTrigger(warehouseId, null, null, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());

                doneSendingAddAmountRequest = true;
                // The flag is set back to true first, so each replayed change can send its own
                // request instead of being buffered again.
                if (itemStubOnChangeAmountBuffer.size() > 0) {
                    for (Pair<BigDecimal, String> pair : itemStubOnChangeAmountBuffer) {
                        itemStubOnChangeAmount(pair.first, pair.second);
                    }
                }
                itemStubOnChangeAmountBuffer.clear();
            } catch (Exception ex) {
                CommonFunctions.requestShowFailure(activity, ex);
            } finally {
                // Whatever the outcome, the pending difference, the counter and the buffer are
                // reset and sending is reopened.
                diffAmount = BigDecimal.ZERO;
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
                if (itemStub != null)
                    itemStub.clearAmountCounter();
                executor.shutdown();
            }

        }
        // Reached only when none of the checks above returned early.
        barcodeFull = null;
    }

    /**
     * Same as the full overload, with no SSCC code.
     */
    private void requestGetStockData(final int id_product, final int id_location_from, final String barcode, final String lotOrSerial) {
        requestGetStockData(id_product, id_location_from, barcode, lotOrSerial, null);
    }

    private void requestGetStockData(final int id_product, final int id_location_from, final String barcode, final String lotOrSerial, final String issue_deliver_sscc_code) {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        try {
            ResponseStock responseStock = executor.submit(new Callable<ResponseStock>() {
                @Override
                public ResponseStock call() throws Exception {
                    Call<ResponseStock> request;
                    // A non-null SSCC code selects the getStockData variant that includes it.
                    if (issue_deliver_sscc_code != null) {
                        request = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this)
                                .getStockData(id_product, id_location_from, lotOrSerial, currentHead.id, issue_deliver_sscc_code);
                    } else {
                        request = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this).getStockData(id_product, id_location_from, lotOrSerial, currentHead.id);
                    }
                    Response<ResponseStock> response = request.execute();

                    if (!CommonFunctions.requestIsErrorJson(activity, response, barcode) && response.body() != null)
                        return response.body();
                    else
                        return null;
                }
            }).get();

            // Positive stock proceeds. Non-positive stock proceeds only when a lot or serial is
            // given and the response allows creating new stock. Otherwise the matching message is
            // shown.
            if (responseStock != null && responseStock.detail_amount.compareTo(BigDecimal.ZERO) > 0) {
                onStockDataResponse(responseStock, barcode, lotOrSerial, issue_deliver_sscc_code);
            } else if (responseStock != null && responseStock.detail_amount.compareTo(BigDecimal.ZERO) <= 0) {
                if (lotOrSerial == null) {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode("BLX_31", activity), null, R.drawable.ic_warning_white_48dp, activity, null,
                            null);
                    if (!activity.isFinishing())
                        alertDialog.show();
                } else if (responseStock.create_new_stock) {
                    onStockDataResponse(responseStock, barcode, lotOrSerial, issue_deliver_sscc_code);

                } else {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode("BLX_21", "", lotOrSerial, activity), null,
                            R.drawable.ic_warning_white_48dp, activity, null, null);
                    if (!activity.isFinishing())
                        alertDialog.show();
                }
            }
        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            executor.shutdown();
        }
    }

}
