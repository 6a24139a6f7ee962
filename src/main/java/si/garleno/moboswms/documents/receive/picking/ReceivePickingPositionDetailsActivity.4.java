package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.widget.DatePicker;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductSerial;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    Activity activity;

    public ResponseProduct currentProduct = null;
    public DocumentPosition currentPosition = null;
    public DocumentPositionDetail currentPositionDetail;

    public ResponseDocumentHead currentHead;

    MultiAmountInput keyboard;

    private boolean partialReceiveSsccTrackingChecked = false;

    private GS1 gs1AnalyseResult = new GS1();

    /**
     * These flags keep a second date dialog from opening while one is shown. Every confirm, cancel
     * and dismiss path must set them back to true, or later scans never open a dialog.
     */
    private boolean allowShowLotDateInput = true;
    private boolean allowShowSerialLotDateInput = true;

    List<String> scanList = new ArrayList<>();

    /**
     * Handles products whose lot is their due date. The date is taken first from the serial's due
     * date, then from the GS1 best-before date, and then by parsing the lot itself as a GS1 date.
     */
    private void showLotEqualsDueDateInput(final String lot, final ResponseProductSerial prodSerial, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode, boolean manualClick) {

        if(!CommonFunctions.isLotEqualToDueDate(currentProduct)) {
            return;
        }
        Date date = null;
        if (prodSerial != null && prodSerial.getSerialDueDate() != null) {
            date = prodSerial.getSerialDueDate();
        } else if (gs1AnalyseResult.getBestBeforeDate() != null) {
            date = CommonFunctions.getGs1DateFormat(gs1AnalyseResult.getBestBeforeDate());
        } else if (lot != null) {
            date = CommonFunctions.getGs1DateFormat(lot);
        }

        if (date != null && lot != null) {
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(lot);
            // Books automatically only for scanned (not manual) input while partial SSCC tracking
            // is on. It also needs either a barcode pack size above one with setting 1015 set to
            // 1, or a non-zero GS1 count. Every other case asks for the amount on the keyboard.
            if (partialReceiveSsccTrackingChecked && !manualClick && ((currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0 && (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1)) || (gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().equals("0")))) {
                setLotAmount(lot, date, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
            } else {
                showLotAmountInput(lot, date, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
            }
        } else if (allowShowLotDateInput) {
            // Cleared before the dialog opens, so a scan arriving meanwhile is ignored. The first
            // two callbacks and the third callback all set it back.
            allowShowLotDateInput = false;
            DatePicker datePicker = new DatePicker(this);
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so no adjustment
                // is needed.
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            }
            CustomDatePicker alertBox = new CustomDatePicker(datePicker, this, view -> {
                allowShowLotDateInput = true;
                Date dialogDate = CustomDatePicker.getDateFromDatePicker(view);
                // The chosen date becomes the lot in GS1 string form, and the detail is looked up
                // by that lot.
                String inputLot = CommonFunctions.getGs1StringFormat(dialogDate);
                currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(inputLot);

                ResponseProductSerial prodSerial2 = getProductSerial(inputLot);

                String v = null;
                String c = null;
                // Variety and country prefer the detail's own non-empty value and fall back to the
                // product serial. With no detail both stay null.
                if (currentPositionDetail != null) {
                    if(currentPositionDetail.getVariety() != null && !currentPositionDetail.getVariety().isEmpty()) {
                        v = currentPositionDetail.getVariety();
                    } else if(prodSerial2 != null) {
                        v = prodSerial2.variety;
                    }
                }
                if (currentPositionDetail != null) {
                    if(currentPositionDetail.getCountryCode() != null && !currentPositionDetail.getCountryCode().isEmpty()) {
                        c = currentPositionDetail.getCountryCode();
                    } else if(prodSerial2 != null) {
                        c = prodSerial2.country_code;
                    }
                }

                // A missing mandatory variety or country opens the lot information dialog first.
                // An empty detail is passed when none exists yet.
                if((currentProduct.mandatory_variety == 1 && (v == null || v.isEmpty())) || (currentProduct.mandatory_country_code == 1 && (c == null || c.isEmpty()))) {
                    showLotInformation(inputLot, currentPositionDetail == null ? new DocumentPositionDetail() : currentPositionDetail, true, manualClick, prodSerial, serialLot, scannedBarcodeFull, prodDate);
                } else {
                    showLotAmountInput(inputLot, dialogDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                }

            }, () -> {
                // Cancelling removes the barcode from scanList so the same barcode can be scanned
                // again.
                allowShowLotDateInput = true;
                scanList.remove(scannedBarcodeFull);
            }, () -> allowShowLotDateInput = true);
            alertBox.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
            alertBox.setShowGs1Format(true);
            alertBox.show();
        }
    }

    /**
     * Books an amount without asking. The GS1 count is used as is (a non-numeric count throws
     * NumberFormatException). When the count is missing or ±1 and document setting 1015 is 1, a
     * barcode pack size above one replaces it. That value is negated when the position expects a
     * negative amount, and it is then added to the detail's current amount. For example, count
     * "1", pack 12 and detail 24 on a negative position send 24 + (-12) = 12.
     */
    private void setLotAmount(String data, final Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        BigDecimal amount = null;
        if(gs1AnalyseResult.getCount() != null) {
            amount = new BigDecimal(gs1AnalyseResult.getCount());
        }
        boolean another = currentPosition.getExpectedAmount().signum() < 0;
        if((amount == null || amount.abs().compareTo(BigDecimal.ONE) == 0) && (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1)){
            if(currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                amount = currentProduct.amount_in_pack_for_barcode;
                if (another) amount = amount.negate();
            }
        }
        if (amount == null) {
            showLotAmountInput(data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        } else if (currentPositionDetail.getDetailAmount() != null) {
            requestCreateNewDocumentPosition(currentPositionDetail.getDetailAmount().add(amount), data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        } else {
            requestCreateNewDocumentPosition(amount, data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        }
        allowShowLotDateInput = true;
    }

    private void showLotAmountInput(final String data, final Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // No second keyboard is opened while one is already showing.
        if(keyboard == null || !keyboard.isShowing()) {
            BigDecimal PARexpectedAmount = BigDecimal.ZERO;
            if(currentPositionDetail != null && currentPositionDetail.getExpectedAmount() != null) {
                if (currentPositionDetail.getUnchangeableSerialOrLot()) {
                    PARexpectedAmount = currentPositionDetail.getExpectedAmount();
                }
            }

            // The sum of expected amounts on unchangeable details, which caps the amount proposed
            // for this detail.
            BigDecimal DelegatedDetailsSumExpectedAmount = GetDelegatedDetailsSumExpectedAmount(currentPosition.getDocumentPositionDetailsList());
            BigDecimal expectedAmount = PARexpectedAmount;
            // An unchangeable detail with a positive expected amount supplies its own expected
            // amount. Otherwise, while the position is under-received, the proposal is the open
            // remainder plus what this detail already holds, capped by the expected amount minus
            // the delegated details. For example, expected 100, sum 60 and detail 10 give 50; with
            // delegated 60 the cap is 40, so 40 is used.
            if (PARexpectedAmount.compareTo(BigDecimal.ZERO) > 0) {
                expectedAmount = currentPositionDetail.getDetailExpectedAmount();
            } else if (currentPosition != null && currentPosition.getSumAmount() != null && currentPosition.getExpectedAmount() != null && currentPosition.getSumAmount().compareTo(currentPosition.getExpectedAmount()) < 0) {
                expectedAmount = currentPosition.getExpectedAmount().subtract(currentPosition.getSumAmount()).add(currentPositionDetail.getDetailAmount());
                if (expectedAmount.compareTo(currentPosition.getExpectedAmount().subtract(DelegatedDetailsSumExpectedAmount)) > 0) {
                    expectedAmount = currentPosition.getExpectedAmount().subtract(DelegatedDetailsSumExpectedAmount);
                }
            }
            if (currentPosition != null) {
                keyboard = new MultiAmountInput(
                        currentPosition.getAmountOnLocation(),
                        currentPositionDetail.getDetailAmount(),
                        currentPositionDetail == null ? BigDecimal.ZERO : expectedAmount,
                        currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                        currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                        ReceivePickingPositionDetailsActivity.this,
                        newAmount -> {
                            // An empty entry counts as zero.
                            if (newAmount == null) {
                                newAmount = BigDecimal.ZERO;
                            }
                            boolean canEndPartialReceiving = true;

                            // The difference between the entered amount and what the detail
                            // already holds.
                            BigDecimal realAmount = newAmount;
                            if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                realAmount = newAmount.subtract(currentPositionDetail.getDetailAmount());
                            }

                            // Guards partial receiving against SSCCs already linked to this detail
                            // with status below 1309. The new detail amount may not drop under the
                            // amount recorded on such an SSCC. For example, an SSCC holds 20, the
                            // detail holds 30 and the user enters 15: the delta is -15, the new
                            // amount is 15, and 20 > 15 shows the warning and blocks the request.
                            for (RequestSsccData ssccListItem : CommonFunctions.getAmountForDocumentPositionDetailFromSsccList(currentHead.sscc_list)) {
                                if (currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null &&
                                        ssccListItem.Id_document_position_detail == currentPositionDetail.getId().intValue() && (ssccListItem.Id_status < 1309)) {
                                    BigDecimal newDetailAmount = currentPositionDetail.getDetailAmount().add(realAmount);

                                    if (ssccListItem.Amount.compareTo(newDetailAmount) > 0) {
                                        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                        // Showing a dialog on a finishing activity can fail with a
                                        // bad window token, so it is skipped.
                                        if(!activity.isFinishing()) {
                                            alert.show();
                                        }
                                        canEndPartialReceiving = false;
                                    }
                                }
                            }

                            allowShowLotDateInput = true;
                            // A request is sent only when the detail has no amount yet, the amount
                            // changed, or the due date differs by calendar day. Confirming
                            // unchanged values does nothing.
                            if (canEndPartialReceiving && (currentPositionDetail.getDetailAmount() == null ||
                                    (currentPositionDetail.getDetailAmount() != null && newAmount.compareTo(currentPositionDetail.getDetailAmount()) != 0) ||
                                    (currentPositionDetail.getSerialDueDate() != null && (CommonFunctions.compareDatePart(dueDate, currentPositionDetail.getSerialDueDate()) != 0)))) {
                                BigDecimal amountForPD;
                                // The request carries a value adjusted by the location amount. For
                                // example, entered 15, on location 5 and detail 10 send 15 - 5 +
                                // 10 = 20.
                                amountForPD = newAmount.subtract(currentPosition.getAmountOnLocation());
                                amountForPD = amountForPD.add(currentPositionDetail.getDetailAmount());
                                requestCreateNewDocumentPosition(amountForPD, data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                            }
                        }, newSerialAmount -> {
                            if (newSerialAmount == null) {
                                newSerialAmount = BigDecimal.ZERO;
                            }
                            boolean canEndPartialReceiving = true;

                            // Called before the delta is computed, so the delta, the SSCC match
                            // and the request all read currentPositionDetail as this call leaves
                            // it.
                            selectDetailOnActivePartialReceiveSscc(data);
                            BigDecimal realAmount = newSerialAmount;
                            if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                realAmount = newSerialAmount.subtract(currentPositionDetail.getDetailAmount());
                            }

                            for (RequestSsccData ssccListItem : getSsccListForAmountChangeCheck()) {
                                if (currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null &&
                                        ssccListItem.Id_document_position_detail == currentPositionDetail.getId().intValue() && (ssccListItem.Id_status < 1309)) {
                                    BigDecimal newDetailAmount = currentPositionDetail.getDetailAmount().add(realAmount);
                                    if (ssccListItem.Amount.compareTo(newDetailAmount) > 0) {
                                        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                        if(!activity.isFinishing()) {
                                            alert.show();
                                        }
                                        canEndPartialReceiving = false;
                                    }
                                }
                            }

                            allowShowLotDateInput = true;
                            if (canEndPartialReceiving && (currentPositionDetail.getDetailAmount() == null ||
                                    (currentPositionDetail.getDetailAmount() != null && newSerialAmount.compareTo(currentPositionDetail.getDetailAmount()) != 0) ||
                                    (currentPositionDetail.getSerialDueDate() != null && (CommonFunctions.compareDatePart(dueDate, currentPositionDetail.getSerialDueDate()) != 0)))) {

                                // The serial keyboard sends the entered amount as is, without the
                                // location adjustment.
                                requestCreateNewDocumentPosition(newSerialAmount, data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                            }
                        }, () -> {
                    allowShowLotDateInput = true;
                    scanList.remove(scannedBarcodeFull);
                }, currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO, currentPositionDetail == null || currentPositionDetail.getUnchangeableSerialOrLot()
                );
                keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                keyboard.show();
            }
        }
    }

    /**
     * Returns zero for an empty list. Only details with an unchangeable serial or lot count.
     */
    private BigDecimal GetDelegatedDetailsSumExpectedAmount(List<DocumentPositionDetail> documentPositionDetailsList) {
        BigDecimal ret = BigDecimal.ZERO;
        for (DocumentPositionDetail item: documentPositionDetailsList) {
            if(item.getUnchangeableSerialOrLot()){
                ret = ret.add(item.getDetailExpectedAmount());
            }
        }
        return ret;
    }

    private BigDecimal GetDelegatedDetailsSumRealisedAmount(List<DocumentPositionDetail> documentPositionDetailsList) {
        BigDecimal ret = BigDecimal.ZERO;
        for (DocumentPositionDetail item: documentPositionDetailsList) {
            if(item.getUnchangeableSerialOrLot()){
                ret = ret.add(item.getDetailAmount());
            }
        }
        return ret;
    }

    private void showLotDateInput(final String data, Date currDueDate, boolean skipDateInput, boolean manualClick, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        String barcode = data;

        Date dueDate = currDueDate;
        // A product that ignores due dates always gets IFC.minDate and never sees the picker.
        if (currentProduct.ignore_due_date) {
            dueDate = IFC.minDate;
            skipDateInput = true;
        }
        if (allowShowLotDateInput) {
            allowShowLotDateInput = false;
            if (skipDateInput) {
                // When skipping a lot is allowed and no lot was given, the due date in GS1 form
                // becomes the lot.
                if ((data == null || data.isEmpty()) && dueDate != null && CommonFunctions.allowSkipLot(currentProduct)) {
                    barcode = CommonFunctions.getGs1StringFormat(dueDate);
                    currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(barcode);
                }

                // This is the same automatic-booking test as in showLotEqualsDueDateInput, except
                // that partial SSCC tracking is not required here. A manual click always opens the
                // keyboard.
                if (manualClick || !( (currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0 && (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1)) || (gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().equals("0")))) {
                    showLotAmountInput(barcode, dueDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                } else {
                    setLotAmount(barcode, dueDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                }

                // No dialog remains open on this path, so the flag is released at once.
                allowShowLotDateInput = true;
            } else {
                DatePicker datePicker = new DatePicker(this);
                if (dueDate != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dueDate);
                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                }
                CustomDatePicker alertBox = new CustomDatePicker(datePicker, this, view -> {
                    String lot = data;
                    Date doubleTapDate = CustomDatePicker.getDateFromDatePicker(view);
                    if ((lot == null || lot.isEmpty()) && CommonFunctions.allowSkipLot(currentProduct)) {
                        lot = CommonFunctions.getGs1StringFormat(doubleTapDate);
                        currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(lot);
                    }
                    // Unlike the skip path, this test does not check setting 1015 before trusting
                    // the barcode pack size.
                    if (!manualClick && ((currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) || (gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().equals("0")))) {
                        setLotAmount(lot, doubleTapDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                    } else {
                        showLotAmountInput(lot, doubleTapDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                    }
                }, () -> {
                    allowShowLotDateInput = true;
                    scanList.remove(scannedBarcodeFull);
                }, () -> {
                    allowShowSerialLotDateInput = true;
                    scanList.remove(scannedBarcodeFull);
                });
                alertBox.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
                alertBox.setShowGs1Format(true);
                alertBox.show();
            }
        }
    }

    /**
     * A serial is always one unit. With ignored due dates it is booked directly with IFC.minDate.
     * Otherwise the picker books one unit, negated for a negative expected amount.
     */
    private void showSerialLotDateInput(final String data, final Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate) {
        if(currentProduct.ignore_due_date){
            requestCreateNewDocumentPosition(BigDecimal.ONE, data, data, IFC.minDate, serialLot, scannedBarcodeFull, prodDate, null, null);
        } else if (allowShowSerialLotDateInput) {
            allowShowSerialLotDateInput = false;
            DatePicker datePicker = new DatePicker(this);
            if (dueDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dueDate);
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            }
            CustomDatePicker alertBox = new CustomDatePicker(datePicker, this, view -> {
                Date doubleTapDate = CustomDatePicker.getDateFromDatePicker(view);
                BigDecimal newAmount = BigDecimal.ONE;
                if (currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0) {
                    newAmount = newAmount.negate();
                }
                requestCreateNewDocumentPosition(newAmount, data, data, doubleTapDate, serialLot, scannedBarcodeFull, prodDate, null, null);
                allowShowSerialLotDateInput = true;
            }, () -> allowShowSerialLotDateInput = true, () -> allowShowSerialLotDateInput = true);
            alertBox.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
            alertBox.setShowGs1Format(true);
            alertBox.show();
        }
    }
}
