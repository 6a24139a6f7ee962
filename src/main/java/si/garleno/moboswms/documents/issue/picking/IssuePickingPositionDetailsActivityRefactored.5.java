package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.view.View;
import android.view.ViewStub;
import android.widget.DatePicker;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.LotInformationDialogFragmentRefactored;
import si.garleno.moboswms.PickingPositionNoteActivity;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseStock;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Picking details for one document position. Three stubs show the position by item, by lot or by
 * serial.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    @BindView(R.id.stub_issue_picking_position_details_by_item)
    ViewStub vsItem;
    @BindView(R.id.stub_issue_picking_position_details_by_lot)
    ViewStub vsLot;
    @BindView(R.id.stub_issue_picking_position_details_by_serial)
    ViewStub vsSerial;

    public ResponseProduct currentProduct;
    public DocumentPositionViewLine currentPosition;
    public ResponseLocation currentLocation;
    Activity activity;
    MultiAmountInput keyboard;
    String sourceActivity;

    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    private boolean showCustomerOnPositionDetails;
    GS1Parser gs1Parser = new GS1Parser();

    //region lot
    private String barcodeFull = null;
    /**
     * Replaced on every scan; readers still check it for null.
     */
    private GS1 gs1AnalyseResult = new GS1();
    private boolean allowShowSerialLotDateInput = true;
    boolean productConfirmed = false;
    int currentProductId = -1;

    /**
     * On lot clicked.
     *
     * @param serial the clicked lot
     */
    private void lotStubOnLotClicked(String serial) {
        // A lot can only be chosen after a location is set and the product is confirmed; each
        // missing step shows its own warning instead.
        if (currentLocation != null) {
            if (productConfirmed && currentProduct != null) {

                // The recall check only runs when checkDocumentSetting accepts document setting
                // 1115.
                if (CommonFunctions.checkDocumentSetting(
                        Session.getDocumentSetting(1115, this),
                        1, false)) {

                    ResponseProductSerial productSerial = getProductSerial(serial);

                    if (productSerial != null) {
                        // A recalled lot is rejected with its recall date in dd.MM.yyyy, and the
                        // return keeps the amount input from opening.
                        if (productSerial.recall_date != null) {
                            String message = getString(R.string.lot_recalled_message,
                                    new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(productSerial.recall_date));

                            BlockingAlertDialogBuilder.with(this)
                                    .setMessage(message)
                                    .setNegativeButton(R.string.ok, null)
                                    .show();

                            return;
                        }
                    }
                }

                // Passing true as manual confirm always opens an amount input, because no stock
                // amount is known here.
                showLotInputs(serial, null, true, null);
            } else {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null,
                        R.drawable.ic_warning_white_48dp, activity, null);
                // Showing a dialog on a finishing activity would fail, so it is skipped then.
                if (!activity.isFinishing()) {
                    alertDialog.show();
                }
            }
        } else {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null,
                    R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * @param serial           - serial
     * @param sourceStock      - stock
     * @param manuallyClick    - Manually click confirm product
     * @param issueFromSsccStr - SSCC code the stock is issued from
     */
    private void showLotInputs(String serial, ResponseStock sourceStock, boolean manuallyClick, String issueFromSsccStr) {
        // The field is replaced for every lot, and all later keypad and date callbacks read it, so
        // they act on the pick that matches this serial.
        currentPositionDetail = currentPosition.getPickForSerial(serial);

        // Stock gives the amount, due date and new-stock flag. It is also treated as a custom
        // barcode, so the full scan travels with the request.
        if (sourceStock != null) {
            showLotAmountInput(serial, sourceStock.detail_amount, CommonFunctions.getDateFromString(sourceStock.serial_due_date), null,
                    manuallyClick, sourceStock.create_new_stock, true, issueFromSsccStr);
        } else {
            // Without stock, the due date of the existing pick for this serial is reused, if there
            // is one.
            if (currentPositionDetail != null) {
                showLotAmountInput(serial, null, currentPositionDetail.getSerial_Due_Date(), null,
                        manuallyClick, false, false, null);
            } else {
                showLotAmountInput(serial, null, null, null, manuallyClick,
                        false, false, null);
            }
        }
    }

    private void showLotAmountInput(final String barcode, BigDecimal detailAmount, final Date dueDate, String mSerialLot,
                                    boolean manualConfirm, boolean createNewStock, boolean isCustomBarcode, final String issueFromSsccStr) {

        // The local barcodeFull shadows the field. Only a custom barcode passes the stored full
        // scan on to the request; every other path sends null.
        String barcodeFullTemp = null;

        if (isCustomBarcode) {
            barcodeFullTemp = barcodeFull;
        }

        String barcodeFull = barcodeFullTemp;

        // Opens a manual input when the user confirmed by hand, or when the scan gave no positive
        // amount. It also skips the input for a negative return: a known due date, a negative
        // scanned amount and a negative ordered quantity. Otherwise the scanned amount is added to
        // the filled quantity, e.g. filled 3 plus scanned 2 requests 5, and filled 3 plus scanned
        // -1 on a negative order requests 2.
        if (manualConfirm ||
                (!(detailAmount != null && detailAmount.compareTo(BigDecimal.ZERO) > 0) &&
                        !((dueDate != null) && detailAmount != null && detailAmount.compareTo(BigDecimal.ZERO) < 0 &&
                                currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0))) {

            // Only one keypad at a time; a scan while it is showing opens nothing new.
            if (keyboard == null || !keyboard.isShowing()) {
                // New stock needs a due date, so the date is asked first and the amount after it.
                if (createNewStock && dueDate == null) {
                    DatePicker datePicker = new DatePicker(this);
                    // Presets the picker to the due date read from the last GS1 scan.
                    if (gs1AnalyseResult != null && gs1AnalyseResult.getSerialDueDate() != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(gs1AnalyseResult.getSerialDueDate());
                        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }

                    CustomDatePicker customDatePicker = new CustomDatePicker(datePicker, activity,
                            picker -> {
                                Date datePicked = CustomDatePicker.getDateFromDatePicker(picker);
                                // A count carried in the GS1 scan becomes the amount directly, so
                                // no keypad is shown after the date is picked.
                                if (gs1AnalyseResult != null && gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().isEmpty()) {
                                    requestCreateNewDocumentPosition(new BigDecimal(gs1AnalyseResult.getCount()),
                                            barcode, barcode, datePicked,
                                            mSerialLot, barcodeFull, issueFromSsccStr);

                                } else {
                                    // This date-first keypad limits against the quantity ordered
                                    // on the detail, while the plain keypad below uses the
                                    // quantity ordered on the pick.
                                    keyboard = new MultiAmountInput(currentPositionDetail.getQty_Filled(),
                                            currentPositionDetail != null ? currentPositionDetail.getQty_Ordered_On_Detail() : BigDecimal.ZERO,
                                            currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                                            currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                                            this,
                                            amount -> {
                                                // A cleared input counts as zero. A request is only
                                                // sent when the amount differs from the filled
                                                // quantity, or when nothing has been filled yet, so
                                                // confirming the unchanged amount does nothing.
                                                if(amount==null){
                                                    amount=BigDecimal.ZERO;
                                                }
                                                if(currentPositionDetail.getQty_Filled() == null || (currentPositionDetail.getQty_Filled() != null && amount.compareTo(currentPositionDetail.getQty_Filled()) != 0)) {
                                                    requestCreateNewDocumentPosition(amount,
                                                            barcode, barcode, datePicked,
                                                            mSerialLot, barcodeFull, issueFromSsccStr);
                                                }
                                            }, newDetailAmount -> {
                                        if (newDetailAmount==null){
                                            newDetailAmount=BigDecimal.ZERO;
                                        }
                                        if(currentPositionDetail.getQty_Filled() == null ||
                                                (currentPositionDetail.getQty_Filled() != null && newDetailAmount.compareTo(currentPositionDetail.getQty_Filled()) != 0)) {
                                            requestCreateNewDocumentPosition(newDetailAmount,
                                                    barcode, barcode, datePicked,
                                                    mSerialLot, barcodeFull, issueFromSsccStr);
                                        }
                                            }, () -> {
                                    }, currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);
                                    // Decimals are allowed only when allow_decimal is exactly 1.
                                    keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                                    keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                                    keyboard.show();
                                    // The customer name is shown only when that option is on and a
                                    // position is loaded.
                                    if (showCustomerOnPositionDetails) {
                                        if (currentPosition != null) {
                                            keyboard.setCustomerName(currentPosition.getPicking_Head_Customer_Name());
                                        }
                                    }
                                }
                            },
                            null,
                            null);

                    customDatePicker.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
                    customDatePicker.setShowGs1Format(true);
                    customDatePicker.show();
                } else {
                    keyboard = new MultiAmountInput(currentPositionDetail.getQty_Filled(),
                            currentPositionDetail!=null?currentPositionDetail.getQty_Ordered_On_Pick():BigDecimal.ZERO,
                            currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                            currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                            this,
                            amount -> {
                                if(amount==null){
                                    amount=BigDecimal.ZERO;
                                }
                                // A request is only sent when the entered amount differs from the
                                // filled quantity.
                                if(amount.compareTo(currentPositionDetail.getQty_Filled()) != 0){
                                    requestCreateNewDocumentPosition(amount,
                                            barcode, barcode, dueDate,
                                            mSerialLot, barcodeFull, issueFromSsccStr);
                                }
                                    }, newDetailAmount -> {
                                if(newDetailAmount==null){
                                    newDetailAmount=BigDecimal.ZERO;
                                }
                                if(newDetailAmount.compareTo(currentPositionDetail.getQty_Filled()) != 0){
                                    requestCreateNewDocumentPosition(newDetailAmount,
                                            barcode, barcode, dueDate,
                                            mSerialLot, barcodeFull, issueFromSsccStr);
                                }
                            }, () -> {
                    }, currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);
                    keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                    keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                    keyboard.show();
                    if (showCustomerOnPositionDetails) {
                        if (currentPosition != null) {
                            keyboard.setCustomerName(currentPosition.getPicking_Head_Customer_Name());
                        }
                    }
                }
            }
        } else {
            // amount is known from the scan, add it to the already filled quantity directly
            requestCreateNewDocumentPosition(currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null
                            ? currentPositionDetail.getQty_Filled().add(detailAmount) : detailAmount,
                    barcode, barcode, dueDate,
                    mSerialLot, barcodeFull, issueFromSsccStr);
        }
    }

    private void showSerialLotDateInput(final String barcode, final Date currDueDate, String mSerialLot) {
        // The flag stops a second date picker from opening while one is showing. It is reset after
        // a pick and by both other callbacks, so it must be cleared on every exit path.
        if (allowShowSerialLotDateInput) {
            allowShowSerialLotDateInput = false;
            DatePicker datePicker = new DatePicker(this);
            if (currDueDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currDueDate);

                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }

            CustomDatePicker customDatePicker = new CustomDatePicker(datePicker, this,
                    picker -> {
                        Date datePicked = CustomDatePicker.getDateFromDatePicker(picker);
                        // Serial date input always requests a quantity of one.
                        requestCreateNewDocumentPosition(BigDecimal.ONE, barcode, barcode,
                                datePicked, mSerialLot, barcode);
                        allowShowSerialLotDateInput = true;
                    },
                    () -> allowShowSerialLotDateInput = true,
                    () -> allowShowSerialLotDateInput = true);

            customDatePicker.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
            customDatePicker.setShowGs1Format(true);
            customDatePicker.show();
        }
    }

    private void showLotInformation(String lot, DocumentPositionViewLine.ProductPick currentPositionDetail) {
        ResponseWorkerGroupPermission permission = Session.getWorkerGroupPermission(29, activity);

        FragmentManager fm = getSupportFragmentManager();

        // Removes an earlier lot dialog under the same tag, so two are never stacked.
        Fragment oldFragment = fm.findFragmentByTag("lotInfoDialog");
        if(oldFragment!=null){
            fm.beginTransaction().remove(oldFragment).commit();
        }


        LotInformationDialogFragmentRefactored lotInformationDialogFragment = LotInformationDialogFragmentRefactored.Companion.newInstance(
                lot, permission.bit_value, currentPositionDetail, currentProduct.varietyList, currentProduct);

        lotInformationDialogFragment.setListener(lotInformation -> {
            String serialDescription = lotInformation.getDescription();
            Date serialManufactureDate = lotInformation.getDateOfManufacture();
            Date serialDueDate = lotInformation.getDateOfExpiry();
            // For products that ignore due dates, IFC.minDate is stored in place of the entered
            // expiry.
            if (currentProduct.ignore_due_date) {
                serialDueDate = IFC.minDate;
            }
            BigDecimal serialCleanliness = lotInformation.getCleanliness();
            boolean serialQuarantine = lotInformation.isQuarantine();
            String serialNote = lotInformation.getNote();
            String serialVariety = lotInformation.getVariety();
            String serialCountryCode = lotInformation.getCountryCode();

            // A new non-empty variety is added once to the product's list, so later dialogs offer
            // it.
            if(serialVariety!=null && !serialVariety.isEmpty()){
                if(currentProduct.varietyList!= null && !currentProduct.varietyList.contains(serialVariety)){
                    currentProduct.varietyList.add(serialVariety);
                }
            }


            if (this.currentPositionDetail != null) {
                currentPositionDetail.setDescription(serialDescription);
                currentPositionDetail.setManufacture_Date(serialManufactureDate);
                currentPositionDetail.setSerial_Due_Date(serialDueDate);
                currentPositionDetail.setCleanliness(serialCleanliness);
                currentPositionDetail.setQuarantine(serialQuarantine);
                currentPositionDetail.setNote(serialNote);
                currentPositionDetail.setVariety(serialVariety);
                currentPositionDetail.setCountry_Code(serialCountryCode);

                // Every lot attribute is copied from the updated pick into a single request.
                RequestDocumentPosition pos = new RequestDocumentPosition();
                pos.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                pos.document_position_detail_id = currentPositionDetail.getId_Document_Position_Detail();
                pos.setSerialDueDate(currentPositionDetail.getSerial_Due_Date());

                pos.product_serial_description = currentPositionDetail.getDescription();
                pos.product_serial_note = currentPositionDetail.getNote();
                pos.setManufactureDate(currentPositionDetail.getManufacture_Date());
                pos.product_serial_cleanliness = currentPositionDetail.getCleanliness();
                pos.product_serial_quarantine = currentPositionDetail.getQuarantine();
                pos.product_serial_variety = currentPositionDetail.getVariety();
                pos.product_serial_country_code = currentPositionDetail.getCountry_Code();

                // currentProductId starts at -1.
                pos.id_product = currentProductId;

                updateProductSerialInformation(pos, currentPositionDetail);
            }
        });

        // The tag must match the lookup above for the old dialog to be found.
        lotInformationDialogFragment.show(fm, "lotInfoDialog");

    }
    //endregion

    private void showSerialStub() {
        // Only one of the three stubs is visible at a time.
        vsItem.setVisibility(View.GONE);
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.VISIBLE);
    }

    private void goToPositionNoteActivity() {
        Intent intent = new Intent(this, PickingPositionNoteActivity.class);
        // The position note screen reads these extras by key, so the names must match there.
        intent.putExtra("DOCUMENT_POSITION", currentPosition);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }

    /**
     * Scanner input counts as a custom barcode by default.
     */
    public synchronized void barcodeScannerFired(String barcode) {
        barcodeScannerFired(barcode, true);
    }

    public synchronized void barcodeScannerFired(String barcode, boolean isCustomBarcode) {
        // The parse result is stored before analysis because later dialogs read its due date and
        // count from the field.
        GS1 gs1 = gs1Parser.parse(barcode, getApplicationContext());
        this.gs1AnalyseResult = gs1;
        AnalyseBarcode(barcode, isCustomBarcode);
    }

    /**
     * Takes an already parsed result, stores it and runs the string analysis without raw barcode
     * text.
     */
    public synchronized void AnalyseBarcode(GS1 gs1, boolean isCustomBarcode) {
        this.gs1AnalyseResult = gs1;
        AnalyseBarcode("", isCustomBarcode);
    }
}
