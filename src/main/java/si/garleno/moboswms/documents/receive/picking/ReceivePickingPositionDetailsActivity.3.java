package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseProductSerial;

/**
 * Details screen for one receive-picking position. The item, lot and serial panels are ViewStubs
 * that are inflated on first use, and the show methods keep at most one of them visible.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;
    Activity activity;
    MultiAmountInput keyboard;
    BigDecimal diffAmount = BigDecimal.ZERO;
    private GS1 gs1AnalyseResult = new GS1();

    /*
      View stubs
     */
    @BindView(R.id.stub_receive_picking_position_details_by_item)
    ViewStub vsItem;
    ItemStub itemStub;
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;
    boolean productConfirmed = false;

    /**
     * Picks the panel by product type. Types 3 and 4 share the serial panel, and type 0 shows no
     * panel. A null type only toggles the fab menu and returns before the fallback position below
     * is created. For types 1 to 4, currentPosition is read for its sum amount, so it must already
     * be set.
     */
    private void changeViewStub(Integer productType) {

        changeFabMenuVisibility();

        if (productType == null)
            return;

        switch (productType) {
            case 0:
                break;
            case 1:
                if (itemStub == null) {
                    // A ViewStub can be inflated only once, so the holder is kept and later calls
                    // reuse it.
                    View uniqueItemView = vsItem.inflate();
                    itemStub = new ItemStub(uniqueItemView);
                    // Marking the new panel GONE makes the check below true, so showItemStub runs
                    // and hides the other two panels.
                    vsItem.setVisibility(View.GONE);
                }
                if (vsItem.getVisibility() == View.GONE) {
                    showItemStub();
                }
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getSumAmount(),
                        currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1,itemStub.tvAmountPack2, false, activity);
                break;
            case 2:
                if (lotStub == null) {
                    View uniqueLotView = vsLot.inflate();
                    lotStub = new LotStub(uniqueLotView);
                    vsLot.setVisibility(View.GONE);
                }
                if (vsLot.getVisibility() == View.GONE) {
                    showLotStub();
                }
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getSumAmount(),
                        currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1,lotStub.tvAmountPack2, false, activity);
                break;
            case 3:
            case 4:
                if (serialStub == null) {
                    View uniqueSerialView = vsSerial.inflate();
                    serialStub = new SerialStub(uniqueSerialView);
                    vsSerial.setVisibility(View.GONE);
                }
                if (vsSerial.getVisibility() == View.GONE) {
                    showSerialStub();
                }
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getSumAmount(),
                        currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, false, activity);
                break;
        }

        // A position created here still gets the listener, so detail content changes recompute the
        // unassigned statistics.
        if (currentPosition == null) {
            currentPosition = new DocumentPosition();
            currentPosition.PositionDetailContentChangedListener = this::calculateUnassignedDetailsStatistics;
        }


    }


    /**
     * Setting GONE on a stub that is not yet inflated does not inflate it. Only the panel being
     * shown is made VISIBLE.
     */
    private void showItemStub() {
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsItem.setVisibility(View.VISIBLE);
    }


    /**
     * While this is false, amount changes are queued as (amount, barcode) pairs. The full scanned
     * barcode is not kept in the queue.
     */
    Boolean doneSendingAddAmountRequest = true;
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();


    /**
     * Needs a location, unless the product has bookkeeping type 2, and a confirmed product. A new
     * keyboard opens only when none is showing. Both callbacks store the whole difference in
     * diffAmount and then pass a change of 0, so itemStubOnChangeAmount applies only that
     * difference.
     */
    private void itemStubOnAmountClick() {

        if (currentLocation == null && !(currentProduct != null && currentProduct.id_bookkeeping_type == 2)) {
            return;
        }
        if (productConfirmed) {
            if (keyboard == null || !keyboard.isShowing()) {

                BigDecimal expectedAmount = BigDecimal.ZERO;
                if (currentPosition != null && currentPosition.getExpectedAmount() != null)
                    expectedAmount = currentPosition.getExpectedAmount();

                // The first callback measures against the position sum, e.g. sum 10 and entered 14
                // give diffAmount 4. The second measures against the detail amount, unless the
                // position has bookkeeping type 2.
                keyboard = new MultiAmountInput(currentPosition.getSumAmount(), expectedAmount, currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO, currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO, this, newAmount -> {
                            if (newAmount == null)
                                newAmount = BigDecimal.ZERO;

                            BigDecimal calculatedamount;

                            boolean canMakeChange = true;
                            if (currentPosition != null && currentPosition.getSumAmount() != null)
                                calculatedamount = newAmount.subtract(currentPosition.getSumAmount());
                            else
                                calculatedamount = newAmount;

                            // This callback checks the SSCC list built from the head, while the
                            // other paths use getSsccListForAmountChangeCheck.
                            List<RequestSsccData> ssccDataListLocal = CommonFunctions.getAmountForDocumentPositionDetailFromSsccList(currentHead.sscc_list);

                            for (RequestSsccData ssccData : ssccDataListLocal) {
                                // Blocks the change when an SSCC tied to this detail with status
                                // below 1309 would hold more than the resulting detail amount. For
                                // example, SSCC amount 8, detail 10 and change -3 give 7, which is
                                // below 8, so the change is refused. The loop goes on, so one
                                // warning can show for each matching SSCC.
                                if (currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null && ssccData.Id_document_position_detail == currentPositionDetail.getId() && ssccData.Id_status < 1309 && ssccData.Amount.compareTo(currentPositionDetail.getDetailAmount().add(calculatedamount)) > 0) {
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                    if (!activity.isFinishing())
                                        dialog.show();
                                    canMakeChange = false;
                                }
                            }

                            if (canMakeChange) {
                                if (currentPosition != null && currentPosition.getSumAmount() != null) {
                                    diffAmount = newAmount.subtract(currentPosition.getSumAmount());
                                } else {
                                    diffAmount = newAmount;
                                }

                                itemStubOnChangeAmount(BigDecimal.ZERO, null, null);

                            }

                        }, newAmount -> {
                            BigDecimal calculatedamount;
                            boolean canMakeChange = true;
                            if (newAmount == null)
                                newAmount = BigDecimal.ZERO;

                            selectDetailOnActivePartialReceiveSscc(null);

                            if (currentPosition != null && currentPosition.getIdBookkeepingType() == 2) {
                                if (currentPosition != null && currentPosition.getSumAmount() != null) {
                                    calculatedamount = newAmount.subtract(currentPosition.getSumAmount());
                                } else {
                                    calculatedamount = newAmount;
                                }
                            } else {
                                if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                    calculatedamount = newAmount.subtract(currentPositionDetail.getDetailAmount());
                                } else {
                                    calculatedamount = newAmount;
                                }
                            }

                            List<RequestSsccData> ssccDataListLocal = getSsccListForAmountChangeCheck();
                            for (RequestSsccData ssccData : ssccDataListLocal) {
                                if(currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null){
                                    if (ssccData.Id_document_position_detail == currentPositionDetail.getId() && ssccData.Id_status < 1309 && ssccData.Amount.compareTo(currentPositionDetail.getDetailAmount().add(calculatedamount)) > 0) {
                                        AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                        if (!activity.isFinishing())
                                            dialog.show();
                                        canMakeChange = false;
                                    }
                                }
                            }

                            if (canMakeChange) {
                                if (currentPosition != null && currentPosition.getIdBookkeepingType() == 2) {
                                    if (currentPosition != null && currentPosition.getSumAmount() != null) {
                                        diffAmount = newAmount.subtract(currentPosition.getSumAmount());
                                    } else {
                                        diffAmount = newAmount;
                                    }
                                } else {
                                    if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                        diffAmount = newAmount.subtract(currentPositionDetail.getDetailAmount());
                                    } else {
                                        diffAmount = newAmount;
                                    }
                                }

                                itemStubOnChangeAmount(BigDecimal.ZERO, null, null);

                            }

                        },
                        () -> {
                        },
                        currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);
                keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                keyboard.show();
            }
        } else {
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    /**
     * diffAmount is the pending difference shown in the counter. Each call adds changeAmount to
     * it, and the new detail amount is the stored detail amount plus that total.
     */
    private void itemStubOnChangeAmount(final BigDecimal changeAmount, String barcode, String scannedBarcodeFull) {

        if (!doneSendingAddAmountRequest) {
            itemStubOnChangeAmountBuffer.add(new Pair<>(changeAmount, barcode));
        } else {

            if (currentLocation == null && !(currentProduct != null && currentProduct.id_bookkeeping_type == 2)) {
                return;
            }

            if (changeAmount != null) {
                if (productConfirmed) {

                    boolean canMakeChange = true;
                    BigDecimal calculatedamount = diffAmount.add(changeAmount);
                    setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);

                    BigDecimal oldAmount = BigDecimal.ZERO;
                    if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null)
                        oldAmount = currentPositionDetail.getDetailAmount();
                    BigDecimal newAmount = oldAmount.add(calculatedamount);

                    // A negative result is cut to zero unless document setting 1036 is 1. For
                    // example, old 3 and change -5 give new 0 and change -3.
                    if (newAmount.compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1036, this).getIntValue() != 1) {
                        newAmount = BigDecimal.ZERO;
                        calculatedamount = oldAmount.negate();
                    }

                    if(canMakeChange){
                        List<RequestSsccData> ssccDataListLocal = getSsccListForAmountChangeCheck();
                        for (RequestSsccData ssccData : ssccDataListLocal) {
                            if(currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null) {
                                if (ssccData.Id_document_position_detail == currentPositionDetail.getId() && ssccData.Id_status < 1309 && ssccData.Amount.compareTo(currentPositionDetail.getDetailAmount().add(calculatedamount)) > 0) {
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                    if (!activity.isFinishing())
                                        dialog.show();
                                    canMakeChange = false;
                                }
                            }
                        }
                    }

                    if(canMakeChange){
                        diffAmount = calculatedamount;
                        // The counter carries an explicit sign, and trailing zeros are dropped, so
                        // 4.000 shows "+4" and -2 shows "-2".
                        if (calculatedamount.compareTo(BigDecimal.ZERO) < 0)
                            itemStub.tvCounter.setText(diffAmount.stripTrailingZeros().toPlainString());
                        else
                            itemStub.tvCounter.setText("+".concat(diffAmount.stripTrailingZeros().toPlainString()));
                        // The position request is sent only when the detail amount really changes.
                        // Otherwise the counter is reset.
                        if (oldAmount.compareTo(newAmount) != 0) {
                            requestCreateNewDocumentPosition(newAmount, barcode, null, null, null, scannedBarcodeFull, null, null, null);
                        } else {
                            if (itemStub != null)
                                itemStub.clearAmountCounter(); //fallback in case nothing is added
                        }
                    }
                } else {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing())
                        dialog.show();
                }
            }
        }
    }


    /*
      Lot stub view stub
     */
    @BindView(R.id.stub_receive_picking_position_details_by_lot)
    ViewStub vsLot;
    LotStub lotStub;

    private void showLotStub() {
        vsItem.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsLot.setVisibility(View.VISIBLE);
    }

    /**
     * A location is required first, then a confirmed product. Only then is the lot's due date
     * requested.
     */
    private void lotStubOnLotClicked(String lot) {
        if (currentLocation != null) {
            if (productConfirmed && currentProduct != null) {
                requestGetSerialDueDate(currentProduct.id, lot, true, null, null, null);
            } else {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
                if (!activity.isFinishing())
                    dialog.show();
            }
        } else {
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    /*
      Serial stub view stub
     */
    @BindView(R.id.stub_receive_picking_position_details_by_serial)
    ViewStub vsSerial;
    SerialStub serialStub;

    /**
     * After confirmation, the serial is fed in as if it had been scanned, with scanned_object 0.
     * The callback does not inspect the dialog result.
     */
    private void serialStubOnRowClicked(String serial) {
        final AlertDialogMessageInterface callback = result -> {
            ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
            productOrLocation.scanned_object = 0;
            productOrLocation.scanned_content = serial;
            onCheckIfProductOrLocation(productOrLocation, false);
        };
        AlertDialog dialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.manual_serial_number_automatic_input), serial), "", R.drawable.ic_help_outline_white_48dp, activity, callback, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
        if (!activity.isFinishing())
            dialog.show();
    }


    /**
     * Due date precedence: the serial response first, then the date stored on the position detail.
     * A manual click skips the comparison with the GS1 date.
     */
    private void showLotInputs(String serial, boolean manualClick, ResponseProductSerial productSerial, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {

        /* Support for serial and related receiving details */
        currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(serial);
        Date serialDueDate;

        // Due date from the serial response, otherwise the one already stored on the position detail
        if (productSerial != null && productSerial.getSerialDueDate() != null) {
            serialDueDate = productSerial.getSerialDueDate();
        } else if (currentPositionDetail != null && currentPositionDetail.getSerialDueDate() != null) {
            serialDueDate = currentPositionDetail.getSerialDueDate();
        } else {
            serialDueDate = null;
        }

        if (manualClick) {
            showLotDateInput(serial, serialDueDate, false, true, scannedBarcodeFull, prodDate, variety, countryCode);
        } else {
            Date gs1SerialDueDate;

            if (gs1AnalyseResult != null) {
                gs1SerialDueDate = gs1AnalyseResult.getSerialDueDate();
            } else {
                gs1SerialDueDate = null;
            }

            // Without a GS1 due date the regular date input is shown with the known due date, if any
            if (gs1SerialDueDate == null) {
                showLotDateInput(serial, serialDueDate, false, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else if (serialDueDate == null) {
                showLotDateInput(serial, gs1SerialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else if (CommonFunctions.compareDatePart(serialDueDate, gs1SerialDueDate) == 0) {
                showLotDateInput(serial, gs1SerialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else if (currentProduct.ignore_due_date) {
                Toast.makeText(activity, R.string.ignoring_due_date_because_product_setting, Toast.LENGTH_LONG).show();
                showLotDateInput(serial, serialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else {
                // Known due date differs from the GS1 one: ask the user before keeping the known date
                BlockingAlertDialogBuilder.with(activity)
                        .setTitle(R.string.alert_gs1_new_date_title)
                        .setMessage(getString(R.string.alert_gs1_new_date_message, new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(serialDueDate), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(gs1SerialDueDate)))
                        .setNeutralButton(R.string.ok, (dialog, id) -> {
                            showLotDateInput(serial, serialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, id) -> scanList.remove(scannedBarcodeFull))
                        .show();
            }
        }
    }

    List<String> scanList = new ArrayList<>();

    /**
     * Returns the position id with RESULT_OK even on back, so currentPosition must be non-null
     * here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ID_DOCUMENT_POSITION",  currentPosition.getId()  );
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }


}
