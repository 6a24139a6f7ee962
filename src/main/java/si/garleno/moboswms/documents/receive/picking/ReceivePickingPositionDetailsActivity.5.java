package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.LotInformationDialogFragment;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.ProductLotInformation;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;

/**
 * Screen for the details of one receiving position. The item, lot and serial views are view stubs,
 * and only one stub is shown at a time. Partial receive by SSCC remembers one active SSCC code for
 * each document head.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

@BindView(R.id.stub_receive_picking_position_details_by_item) ViewStub vsItem;
@BindView(R.id.stub_receive_picking_position_details_by_lot) ViewStub vsLot;
@BindView(R.id.stub_receive_picking_position_details_by_serial) ViewStub vsSerial;
@BindView(R.id.content_receive_picking_position_details_common_ll_partial_receive_sscc) FrameLayout llPartialReceiveSscc;
@BindView(R.id.content_receive_picking_position_details_common_tv_partial_receive_sscc_code) TextView tvPartialReceiveSsccCode;
@BindView(R.id.content_receive_picking_position_details_common_iv_partial_receive_sscc_clear) ImageView ivPartialReceiveSsccClear;
public ResponseDocumentHead currentHead;
public DocumentPosition currentPosition;
public DocumentPositionDetail currentPositionDetail;
public ResponseLocation currentLocation;
public ResponseProduct currentProduct;
Activity activity;
/**
 * Null means no SSCC is active. After initPartialReceiveSsccState a stored empty string is also
 * read back as null, so the UI checks only for null.
 */
private String partialReceiveActiveSsccCode = null;
private boolean partialReceiveSsccTrackingChecked = false;
/**
 * Set when currentPositionDetail is a temporary detail built from SSCC rows rather than one taken
 * from the position's own detail list.
 */
private boolean reloadDetailsAfterSsccEdit = false;

/*========================= COMMON =========================*/
GS1Parser gs1Parser = new GS1Parser();
boolean productConfirmed = false;
int currentProductId = -1;

/*========================= LOTS =========================*/

private void getLotInformation(final String lot, boolean continueLotAdd, final boolean manualClick, final ResponseProductSerial response,
                               String serialLot, String scannedBarcodeFull, String prodDate) {
    // The lookup runs on a worker thread, but result.get() below blocks until it finishes while
    // the wait message is shown. A null result means requestIsErrorJson has already handled the
    // error, so the flow just stops.
    Future<ResponseProductSerial> result = Executors.newFixedThreadPool(1).submit(new Callable<ResponseProductSerial>() {
        @Override
        public ResponseProductSerial call() throws Exception {
            RestInterface apiShipment = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", ReceivePickingPositionDetailsActivity.this);
            Response<ResponseProductSerial> requestProductSerial = apiShipment.getProductSerial(currentProductId, lot).execute();
            if (CommonFunctions.requestIsErrorJson(activity, requestProductSerial)) return null;
            return requestProductSerial.body();
        }
    });

    try {

        CommonFunctions.ShowFutureExecutionWaitMessage(result, activity);

        ResponseProductSerial responseProductSerial = result.get();
        if (responseProductSerial != null) {

            // With document setting 1115 on, a lot that carries a recall date only produces the
            // message, and no lot inputs follow.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, this), 1, false)) {
                if (responseProductSerial.recall_date != null) {
                    BlockingAlertDialogBuilder.with(this)
                            .setMessage(getString(R.string.lot_recalled_message, new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(responseProductSerial.recall_date)))
                            .setNegativeButton(R.string.ok, null)
                            .show();
                    return;
                }
            }

            DocumentPositionDetail documentPositionDetailSerial = DocumentPositionDetail.convertToDocumentPositionDetail(responseProductSerial);
            // If the product requires a variety or a country code and the lot lacks it, the lot
            // information dialog comes first. The lot inputs then open only through that dialog,
            // and only when continueLotAdd is true.
            if ((currentProduct.mandatory_variety == 1 && (documentPositionDetailSerial.getVariety() == null || documentPositionDetailSerial.getVariety().isEmpty())) ||
                    (currentProduct.mandatory_country_code == 1 && (documentPositionDetailSerial.getCountryCode() == null || documentPositionDetailSerial.getCountryCode().isEmpty()))) {
                showLotInformation(lot, documentPositionDetailSerial, continueLotAdd, manualClick, response, serialLot, scannedBarcodeFull, prodDate);
            } else {
                if (CommonFunctions.isLotEqualToDueDate(currentProduct)) {
                    // This path passes null for variety and country code because the lot already
                    // has them or they are not required.
                    showLotEqualsDueDateInput(lot, responseProductSerial, serialLot, scannedBarcodeFull, prodDate, null, null, manualClick);
                } else {
                    showLotInputs(lot, manualClick, responseProductSerial, scannedBarcodeFull, prodDate, null, null);
                }
            }
        }
    } catch (InterruptedException e) {
        CommonFunctions.requestShowFailure(activity, e);
    } catch (ExecutionException e) {
        CommonFunctions.requestShowFailure(activity, e);
    }
}

/**
 * Returns null both on an error response and on a failed or interrupted call. The failure has
 * already been shown to the user in either case.
 */
private ResponseProductSerial getProductSerial(final String lot) {
    Future<ResponseProductSerial> result = Executors.newFixedThreadPool(1).submit(new Callable<ResponseProductSerial>() {
        @Override
        public ResponseProductSerial call() throws Exception {
            RestInterface apiShipment = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", ReceivePickingPositionDetailsActivity.this);
            Response<ResponseProductSerial> requestProductSerial = apiShipment.getProductSerial(currentProductId, lot).execute();
            if (CommonFunctions.requestIsErrorJson(activity, requestProductSerial)) return null;
            return requestProductSerial.body();
        }
    });

    try {
        CommonFunctions.ShowFutureExecutionWaitMessage(result, activity);

        ResponseProductSerial serial = result.get();
        if (serial != null) return serial;
    } catch (InterruptedException e) {
        CommonFunctions.requestShowFailure(activity, e);
    } catch (ExecutionException e) {
        CommonFunctions.requestShowFailure(activity, e);
    }
    return null;
}

private void showLotInformation(final String lot, DocumentPositionDetail documentPositionDetailSerial, boolean continueLotAdd, final boolean manualClick,
                                final ResponseProductSerial response, String serialLot, String scannedBarcodeFull, String prodDate) {
    ResponseWorkerGroupPermission workerGroupPermission = Session.getWorkerGroupPermission(29, activity);

    FragmentManager fm = getSupportFragmentManager();

    // Removes any earlier dialog under the same tag so that only one lot information dialog is
    // open.
    Fragment existingFragment = fm.findFragmentByTag("lotInfoDialog");
    if (existingFragment != null) {
        fm.beginTransaction().remove(existingFragment).commit();
    }

    LotInformationDialogFragment dialogFragment = LotInformationDialogFragment.Companion.newInstance(
            lot, workerGroupPermission.bit_value, documentPositionDetailSerial, currentProduct.varietyList, currentProduct
    );
    dialogFragment.setListener(new LotInformationDialogFragment.LotInfoListener() {
        @Override
        public void onLotInfoSaved(ProductLotInformation lotInfo) {

            String description = lotInfo.getDescription();
            Date dateOfManufacture = lotInfo.getDateOfManufacture();
            Date dateOfExpiry = lotInfo.getDateOfExpiry();
            // For products that ignore due dates, the expiry is always stored as IFC.minDate,
            // whatever date was entered.
            if (currentProduct.ignore_due_date) {
                dateOfExpiry = IFC.minDate;
            }
            BigDecimal cleanliness = lotInfo.getCleanliness();
            boolean quarantine = lotInfo.isQuarantine();
            String note = lotInfo.getNote();
            String variety = lotInfo.getVariety();
            String countryCode = lotInfo.getCountryCode();

            // A new variety is added to the product's list once, so later dialogs can offer it.
            // Nothing is added when the list is null.
            if (variety != null && (!variety.isEmpty()) && currentProduct.varietyList != null && (!currentProduct.varietyList.contains(variety))) {
                currentProduct.varietyList.add(variety);
            }

            // Without a current detail nothing is saved and the lot flow does not continue, even
            // when continueLotAdd is true.
            if (currentPositionDetail != null) {
                documentPositionDetailSerial.setDescription(description);
                documentPositionDetailSerial.setManufactureDate(dateOfManufacture);
                documentPositionDetailSerial.setSerialDueDate(dateOfExpiry);
                documentPositionDetailSerial.setCleanliness(cleanliness);
                documentPositionDetailSerial.setQuarantine(quarantine);
                documentPositionDetailSerial.setNote(note);
                documentPositionDetailSerial.setVariety(variety);
                documentPositionDetailSerial.setCountryCode(countryCode);

                // The request is built from the detail after the setters above, so it sends
                // exactly the values entered in the dialog.
                RequestDocumentPosition requestData = new RequestDocumentPosition();
                requestData.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                requestData.document_position_detail_id = documentPositionDetailSerial.getId();
                requestData.setSerialDueDate(documentPositionDetailSerial.getSerialDueDate());
                requestData.product_serial_description = documentPositionDetailSerial.getDescription();
                requestData.product_serial_note = documentPositionDetailSerial.getNote();
                requestData.setManufactureDate(documentPositionDetailSerial.getManufactureDate());
                requestData.product_serial_cleanliness = documentPositionDetailSerial.getCleanliness();
                requestData.product_serial_quarantine = documentPositionDetailSerial.isQuarantine();
                requestData.product_serial_variety = documentPositionDetailSerial.getVariety();
                requestData.product_serial_country_code = documentPositionDetailSerial.getCountryCode();
                requestData.id_product = currentProductId;

                updateProductSerialInformation(requestData, documentPositionDetailSerial);

                if (continueLotAdd) {
                    if (CommonFunctions.isLotEqualToDueDate(currentProduct)) {
                        showLotEqualsDueDateInput(lot, response, serialLot, scannedBarcodeFull, prodDate, variety, countryCode, manualClick);
                    } else {
                        showLotInputs(lot, manualClick, response, scannedBarcodeFull, prodDate, variety, countryCode);
                    }
                }
            }
        }
    });

    dialogFragment.show(fm, "lotInfoDialog");
}

private void showSerialStub() {
    vsItem.setVisibility(View.GONE);
    vsLot.setVisibility(View.GONE);
    vsSerial.setVisibility(View.VISIBLE);
}

/*========================= PARTIAL RECEIVE BY SSCC =========================*/

private String getPartialReceiveSsccPreferenceKey() {
    // The key is scoped to the document head, so each document keeps its own active SSCC.
    // currentHead must be set before this is called.
    return "partial_receive_active_sscc_code_" + currentHead.id;
}

private void initPartialReceiveSsccState() {
    partialReceiveActiveSsccCode = CommonFunctions.getStringPreference(this, getPartialReceiveSsccPreferenceKey());
    if (partialReceiveActiveSsccCode != null && partialReceiveActiveSsccCode.isEmpty()) {
        partialReceiveActiveSsccCode = null;
    }
}

private void initPartialReceiveSsccTrackingCheckbox() {
    // When setting 1133 has int value 1, tracking is forced on and the stored checkbox preference
    // is ignored.
    if (Session.getDocumentSetting(1133, activity).getIntValue() == 1) {
        partialReceiveSsccTrackingChecked = true;
    } else {
        partialReceiveSsccTrackingChecked = CommonFunctions.getBooleanPreference(this, "partial_receive_sscc_tracking_checked");
    }
}

/**
 * The views may be absent, hence the null checks. This method is also what persists the active
 * code, writing null when none is active, so call it after every change to
 * partialReceiveActiveSsccCode.
 */
private void updatePartialReceiveSsccUi() {
    if (llPartialReceiveSscc != null) {
        llPartialReceiveSscc.setVisibility(partialReceiveSsccTrackingChecked ? View.VISIBLE : View.GONE);
        llPartialReceiveSscc.setBackgroundColor(ContextCompat.getColor(this,
                partialReceiveActiveSsccCode != null ? R.color.default_green : R.color.default_orange));
    }
    if (tvPartialReceiveSsccCode != null) {
        tvPartialReceiveSsccCode.setText(partialReceiveActiveSsccCode == null ? "" : partialReceiveActiveSsccCode);
    }
    if (ivPartialReceiveSsccClear != null) {
        ivPartialReceiveSsccClear.setVisibility(partialReceiveActiveSsccCode == null ? View.GONE : View.VISIBLE);
    }
    CommonFunctions.setStringPreference(this, getPartialReceiveSsccPreferenceKey(), partialReceiveActiveSsccCode);
}

private void promptForPartialReceiveSscc() {
    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_sscc_return_input, null);
    final EditText etSsccInput = dialogView.findViewById(R.id.dialog_sscc_return_input_et_sscc);

    // The current scanner listener is suspended and its interface kept, so that any dismissal
    // (cancel, OK or scan) hands scanning back through the dismiss listener.
    BarcodeScanFlow.suspendBarcodeListener();
    final BarcodeScanInterface previousScanInterface = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
    // Ensures the SSCC is activated only once, whether it comes from a scan or from the OK button
    final AtomicBoolean partialReceiveActionDone = new AtomicBoolean(false);

    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setTitle(R.string.sscc_partial_receive_switch_label)
            .setMessage(R.string.sscc_partial_receive_popup_hint)
            .setView(dialogView)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {})
            .create();

    dialog.setOnDismissListener(d -> {
        BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(previousScanInterface);
        BarcodeScanFlow.restoreBarcodeListener();
    });

    // Scan callbacks are posted to the UI thread before the dialog and views are touched.
    BarcodeScanFlow.setBarcodeListener(s -> activity.runOnUiThread(() -> {
        if (partialReceiveActionDone.compareAndSet(false, true)) {
            dialog.dismiss();
            activatePartialReceiveSscc(resolveSsccFromScanOrInput(s));
        }
    }), activity);
    dialog.show();

    // The OK handler is attached after show() because getButton returns null before then.
    // Replacing the button's listener keeps the dialog open when the input is empty.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
        String inputCode = etSsccInput.getText().toString().trim();
        if (inputCode.isEmpty()) {
            etSsccInput.setError(getString(R.string.sscc_return_popup_empty_error));
            return;
        }
        if (partialReceiveActionDone.compareAndSet(false, true)) {
            dialog.dismiss();
            activatePartialReceiveSscc(resolveSsccFromScanOrInput(inputCode));
        }
    });
}

/**
 * A null input becomes "". A GS1 SSCC is preferred. Otherwise the first "00" followed by 18 digits
 * found anywhere in the code is used, so "00123456789012345678" gives "123456789012345678".
 * Anything else is returned trimmed.
 */
private String resolveSsccFromScanOrInput(String rawCode) {
    String code = rawCode == null ? "" : rawCode.trim();
    GS1 gs1 = gs1Parser.parse(code, getApplicationContext());
    if (gs1 != null && gs1.getSscc() != null && !gs1.getSscc().isEmpty()) {
        return gs1.getSscc();
    }

    // Fallback: take the 18 digits following application identifier 00
    Matcher m = Pattern.compile("00(\\d{18})").matcher(code);
    if (m.find()) {
        return m.group(1);
    }
    return code;
}

/**
 * True only when tracking is on, an SSCC is active, and the current detail's SSCC code equals it
 * exactly (case-sensitive).
 */
private boolean isCurrentDetailOnActivePartialReceiveSscc() {
    return partialReceiveSsccTrackingChecked
            && partialReceiveActiveSsccCode != null
            && currentPositionDetail != null
            && partialReceiveActiveSsccCode.equals(currentPositionDetail.getSSCCCode());
}

/**
 * First pass: a listed detail on the active SSCC that has a position id and whose serial matches,
 * ignoring case. A null expectedSerialOrLot accepts any serial.
 */
private void selectDetailOnActivePartialReceiveSscc(String expectedSerialOrLot) {
    if (!partialReceiveSsccTrackingChecked || partialReceiveActiveSsccCode == null || currentPosition == null || currentPosition.getDocumentPositionDetailsList() == null)
        return;

    for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
        if (detail.getIdDocumentPosition() != null
                && partialReceiveActiveSsccCode.equals(detail.getSSCCCode())
                && (expectedSerialOrLot == null || expectedSerialOrLot.equalsIgnoreCase(detail.getSerial()))) {
            currentPositionDetail = detail;
            return;
        }
    }

    // Second pass: the first listed detail on the active SSCC triggers a row lookup. If no row
    // matches, currentPositionDetail is left unchanged.
    for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
        if (partialReceiveActiveSsccCode.equals(detail.getSSCCCode())) {
            List<RequestSsccData> positionDetailsOnSscc = getPositionDetailsOnSscc(partialReceiveActiveSsccCode);
            for (RequestSsccData row : positionDetailsOnSscc) {
                if (expectedSerialOrLot != null && !expectedSerialOrLot.equalsIgnoreCase(row.Serial_or_lot)) {
                    continue;
                }
                DocumentPositionDetail temp = new DocumentPositionDetail();
                temp.setId(row.Id_document_position_detail);
                temp.setIdDocumentPosition(row.Id_document_position);
                temp.setDetailAmount(row.Detail_amount);
                temp.setSerial(row.Serial_or_lot);
                temp.setSSCCCode(row.Code);
                currentPositionDetail = temp;
                reloadDetailsAfterSsccEdit = true;
                return;
            }
            return;
        }
    }
}

/**
 * For a detail on the active SSCC, the amount-change check gets no SSCC amounts at all.
 */
private List<RequestSsccData> getSsccListForAmountChangeCheck() {
    if (isCurrentDetailOnActivePartialReceiveSscc()) {
        return new ArrayList<>();
    }
    return CommonFunctions.getAmountForDocumentPositionDetailFromSsccList(currentHead.sscc_list);
}

/**
 * Returns an empty list for a blank code or an unsaved position. Kept rows are on this position,
 * have a detail id above 0 and have a status below 1309.
 */
private List<RequestSsccData> getPositionDetailsOnSscc(String ssccCode) {
    List<RequestSsccData> result = new ArrayList<>();
    if (ssccCode == null || ssccCode.isEmpty() || currentPosition == null || currentPosition.getId() == null) return result;

    getSsccList();
    if (currentHead.sscc_list == null) return result;

    for (RequestSsccData row : currentHead.sscc_list) {
        if (ssccCode.equals(row.Code)
                && row.Id_document_position == currentPosition.getId().intValue()
                && row.Id_document_position_detail > 0
                && row.Id_status < 1309) {
            result.add(row);
        }
    }
    return result;
}

/**
 * Returning false leaves the row click to the caller's normal handling. That happens when tracking
 * is off, the product is not yet confirmed, the location or product is missing, or no row has a
 * lot or serial.
 */
private boolean handleSsccRowClick(DocumentPositionDetail ssccRow) {
    if (!partialReceiveSsccTrackingChecked || ssccRow == null || !productConfirmed || currentLocation == null || currentProduct == null)
        return false;

    boolean serialProduct = currentProduct.id_product_type == 2;
    String ssccCode = ssccRow.getSSCCCode();
    List<RequestSsccData> rows = new ArrayList<>();

    for (RequestSsccData row : getPositionDetailsOnSscc(ssccCode)) {

        if (row.Serial_or_lot != null && !row.Serial_or_lot.isEmpty()) {
            rows.add(row);
        }
    }

    if (rows.isEmpty()) {
        return false;
    }

    // A single lot row on a non-serial product gets no special handling.
    if (!serialProduct && rows.size() == 1) {
        return false;
    }

    if (rows.size() == 1) {
        editLotOnSscc(ssccCode, rows.get(0).Serial_or_lot);
        return true;
    }

    CharSequence[] labels = new CharSequence[rows.size()];
    for (int i = 0; i < rows.size(); i++) {
        RequestSsccData row = rows.get(i);
        if (serialProduct && row.Detail_amount != null) {
            // stripTrailingZeros alone would turn 50.00 into 5E+1. toPlainString prints it as
            // "50", giving the label "ABC  (50)".
            labels[i] = row.Serial_or_lot + "  (" + row.Detail_amount.stripTrailingZeros().toPlainString() + ")";
        } else {
            labels[i] = row.Serial_or_lot;
        }
    }

    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setTitle(String.format(getString(R.string.sscc_partial_receive_choose_detail_title), ssccCode))
            .setItems(labels, (dialogInterface, i) -> {
                RequestSsccData row = rows.get(i);
                // For serial products a choice opens the serial for editing. For other products it
                // asks to delete that detail.
                if (serialProduct) {
                    editLotOnSscc(ssccCode, row.Serial_or_lot);
                } else {
                    confirmDeleteSsccDetail(ssccCode, row);
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
    // True is still returned when the activity is finishing and no dialog appears.
    if (!activity.isFinishing()) {
        dialog.show();
    }
    return true;
}

private void editLotOnSscc(String ssccCode, String serialOrLot) {
    // The SSCC is activated before the lot click, so the edit runs with that SSCC active.
    activatePartialReceiveSscc(ssccCode);
    lotStubOnLotClicked(serialOrLot);
}

private void confirmDeleteSsccDetail(String ssccCode, RequestSsccData row) {
    Set<Integer> detailIDs = new HashSet<>();
    // Only the chosen detail's id is passed, so a single detail is deleted and not the whole SSCC.
    detailIDs.add(row.Id_document_position_detail);
    AlertDialogMessageInterface onConfirm = content -> requestDeleteDetailsOnSscc(null, detailIDs);

    AlertDialog alert = CommonFunctions.getAlertWithMessage(
                    String.format(getString(R.string.sscc_partial_receive_delete_detail_confirm), row.Serial_or_lot, ssccCode),
                    "", R.drawable.ic_help_outline_white_48dp, activity, onConfirm, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
    if (!activity.isFinishing()) {
        alert.show();
    }
}

}
