package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ObservableArrayList;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;

/**
 * Detail screen for receiving one picking position. The visible stub depends on the product type:
 * item for 1, LOT for 2, serial for 3 or 4.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    @BindView(R.id.activity_receive_picking_document_positions_details_cl_container)
    CoordinatorLayout clContainer;

    @BindView(R.id.content_receive_picking_position_details_tv_value_amount_received)
    TextView tvAmountThisOrder;
    @BindView(R.id.content_receive_picking_position_details_tv_value_amount_all_orders)
    TextView tvAmountAllOrders;

    // PositionDetailsActivity COMMON
    @BindView(R.id.content_receive_picking_position_details_common_ib_left)
    ImageButton ibNavigateBack;
    @BindView(R.id.content_receive_picking_position_details_common_ib_right)
    ImageButton ibNavigateForward;
    @BindView(R.id.content_receive_picking_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;
    @BindView(R.id.content_receive_picking_position_details_common_stock_amount_value)
    TextView stockAmount;

    // Lokalne spremenljivke
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;
    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;

    //Activity
    Activity activity;

    ItemStub itemStub;  // Tip izdelka 1
    LotStub lotStub; // Tip izdelka 2 (LOT)
    SerialStub serialStub; // Tip izdelka 3 ali 4

    // Partial receive by SSCC: aktivni SSCC
    private String partialReceiveActiveSsccCode = null;
    private boolean partialReceiveSsccTrackingChecked = false;
    private boolean reloadDetailsAfterSsccEdit = false;

    BigDecimal diffAmount = BigDecimal.ZERO;
    private GS1 gs1AnalyseResult = new GS1();
    private String productCode = null;


    boolean locationConfirmed = false;
    boolean productConfirmed = false;

    // > 0 pomeni navigacijo naprej, sicer nazaj
    public int navigatePositionLocation;

    int positionAction = 12;
    private String mAllOrdersSum = BigDecimal.ZERO.toPlainString();

    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;
    /**
     * Barcodes scanned on this screen, used for the LOT duplicate check.
     */
    List<String> scanList = new ArrayList<>();

    private void onCheckIfProductOrLocation(ResponseProductOrLocation res, boolean scannedContent) {
        // Ugotovi, ali je skenirana koda lokacija ali artikel: 2 = lokacija, 1 = artikel
        if (res.scanned_object == 2) {
            // When the head blocks locations, a location scan only shows a warning and is not
            // looked up.
            if (currentHead.location_to_blockade == 1) {
                String string2 = getString(R.string.use_of_locations_is_blocked);
                String string3 = null;
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(string2, string3, R.drawable.ic_warning_white_48dp, this, null);
                if (!isFinishing()) {
                    alertDialog.show();
                }
                return;
            }
            requestGetLocation(res.scanned_content, scannedContent);
            return;
        } else if (res.scanned_object == 1) {
            // The scanned product code is kept so later steps can refer to the last product
            // scanned.
            productCode = res.scanned_content;

            requestGetProduct(null, res.scanned_content, "", res.scanned_content, scannedContent);
        } else {
            // An unrecognised code is treated as a serial or LOT only once both location and
            // product are confirmed and the product is not type 1.
            if (locationConfirmed && productConfirmed && currentProduct.id_product_type != 1) {
                inputSerialOrLot(res, scannedContent, null);
            } else { // prikaži notifikacijo o napačnem kodu.
                String string2 = String.format(getString(R.string.code_is_not_product_or_location), String.valueOf(res.scanned_content));
                String string3 = null;
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(string2, string3, R.drawable.ic_warning_white_48dp, this, null);
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Handles a serial or LOT code for the confirmed product. A duplicate LOT is rejected, type 3
     * books one piece, and type 4 asks for a lot first.
     */
    private void inputSerialOrLot(ResponseProductOrLocation res, boolean scannedContent, String productionDate) {
        // Za izdelke vezane na SERIJSKO sledljivost kličemo podrobnosti (serial, datum izteka)
        if (currentProduct.id_product_type == 2) { // LOT
            boolean contains = false;
            if (currentPosition.getScanList() != null && scannedContent) {
                for (ResponsePositionDetailScan r : currentPosition.getScanList()) {
                    if (r.scanned_barcode_full.equals(res.scanned_content)) {
                        contains = true;
                        break;
                    }
                }
            }
            // Operator precedence makes this (setting 1082 is 1 and the code is already in
            // scanList and it was scanned) or contains. So a code already in the position's scan
            // list is always rejected, but a repeat in the local scanList is rejected only when
            // setting 1082 is on.
            if (Session.getDocumentSetting(1082, getApplicationContext()).getIntValue() == 1 && scanList.contains(res.scanned_content) && scannedContent || contains) {
                Snackbar.make(clContainer, String.format(getString(R.string.barcode_already_scanned_message), res.scanned_content), Snackbar.LENGTH_SHORT).show();
            } else {
                // The code is recorded before the request is sent, so a repeat scan is caught even
                // while the request is still pending.
                scanList.add(res.scanned_content);
                // Get serial and due date, then continue with the product detail.
                requestGetSerialDueDate(currentProduct.id, res.scanned_content, false, null, scannedContent ? res.scanned_content : null, productionDate);
            }
        } else if (currentProduct.id_product_type == 3) {
            // Poiščemo detajl pozicije za to serijsko številko
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(res.scanned_content);

            // Serial type 3 always books an amount of one per serial. The scanned code is passed
            // as both the serial and the barcode.
            requestCreateNewDocumentPosition(BigDecimal.ONE, res.scanned_content, res.scanned_content, null, null, scannedContent ? res.scanned_content : null, productionDate, null, null);

        } else if (currentProduct.id_product_type == 4) {
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(res.scanned_content);

            String predefinedLotValue = currentPositionDetail.getSerialLot();
            Date predefinedDueDateValue = currentPositionDetail.getSerialDueDate();

            InputDetailDialog.DialogListener inputLotListener = inputLot -> {
                // A null or empty lot entry does nothing, and no detail is created.
                if (inputLot != null && !inputLot.isEmpty()) {
                    Date newDueDate = (gs1AnalyseResult.isGS1() && gs1AnalyseResult.getSerialDueDate() == null)
                            ? null
                            : gs1AnalyseResult.getSerialDueDate();
                    // A due date from the GS1 result wins. When it is null, the detail's
                    // predefined due date is used.
                    Date newDueDateValue = (newDueDate != null) ? newDueDate : predefinedDueDateValue;
                    showSerialLotDateInput(res.scanned_content, newDueDateValue, inputLot,
                            scannedContent ? res.scanned_content : null, productionDate);
                }
            };
            InputDetailDialog inputDialog = new InputDetailDialog(this, currentProduct, inputLotListener);
            inputDialog.setPredefinedValue(predefinedLotValue);
            inputDialog.show();
        }
    }

    private void onNavigatePositionResponse(ResponseDocumentPosition dp) {
        // An id of null or -1 means there is no position in that direction. The end or start
        // message is then shown, and its callback finishes this activity.
        if (dp.id != null && dp.id != -1) {
            relaunchWithNavigatedPosition(dp);
        } else if (navigatePositionLocation > 0) {
            CommonFunctions.animateView(this, ibNavigateForward, R.color.default_red);
            AlertDialogMessageInterface alertDialogMessageInterface = s -> {
                finish();
            };
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.document_reached_end_snackbar_message), null,
                    R.drawable.ic_info_outline_white_48dp, activity, alertDialogMessageInterface, null,
                    2000, EnumMessageBoxButtons.MessageBoxButtons.None);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        } else {
            CommonFunctions.animateView(this, ibNavigateBack, R.color.default_red);
            AlertDialogMessageInterface alertDialogMessageInterface = s -> {
                finish();
            };
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.document_reached_start_snackbar_message), null,
                    R.drawable.ic_info_outline_white_48dp, activity, alertDialogMessageInterface, null,
                    2000, EnumMessageBoxButtons.MessageBoxButtons.None);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        }

        // This runs after both alert branches, because the branch choice above reads
        // navigatePositionLocation.
        clearNavigatePosition();
    }

    /**
     * Reopens this activity on the neighbouring position instead of updating the current screen in
     * place.
     */
    private void relaunchWithNavigatedPosition(ResponseDocumentPosition dp) {
        DocumentPosition documentPosition = new DocumentPosition();
        documentPosition.fillData(dp);
        Intent intent = getIntent();
        // The launching intent is reused, so every extra it came with carries over to the
        // relaunched screen unless it is overwritten or removed below.
        finish();
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        intent.putExtra("DOCUMENT_POSITION", documentPosition);
        intent.putExtra("DOCUMENT_POSITION_IS_NAVIGATED", true);
        // The product confirmation flag is dropped and the scanned code is emptied, so the next
        // position does not inherit the previous product scan.
        intent.removeExtra("PRODUCT_PRECONFIRMED");
        intent.putExtra("SCANNED_PRODUCT_CODE", "");
        startActivity(intent);
        // The transition direction reads navigatePositionLocation, so clearNavigatePosition must
        // run after this. Clearing it first would always play the backward animation.
        if (navigatePositionLocation > 0) {
            overridePendingTransition(R.anim.navigate_forward_enter, R.anim.navigate_forward_exit);
        } else {
            overridePendingTransition(R.anim.navigate_backward_enter, R.anim.navigate_backward_exit);
        }

        clearNavigatePosition();
    }

    /**
     * This resets the counter text and the direction, so a later response without a position
     * defaults to the start message.
     */
    private void clearNavigatePosition() {
        tvNavigationCounter.setText("");
        navigatePositionLocation = 0;
    }

    /**
     * Applies a created or updated detail to the local position and then redraws the stub for the
     * product type. It may also reload details, close the document or return to the positions
     * list.
     */
    private void onCreatedDocumentPositionResponse(ResponseDocumentPositionDetail dp) {
        if (currentPositionDetail == null) {
            currentPositionDetail = new DocumentPositionDetail();
        }
        // The stock amount is refreshed for every response before the local totals change.
        getStockAmount();
        // Ship by SSCC: če smo v partial režimu in je prišel odgovor za isti SSCCCode, bomo po UI updateu reloadali details list.

        if (partialReceiveSsccTrackingChecked) {
            final String returnedSsccCode = dp.sscc;
            if (partialReceiveActiveSsccCode != null && partialReceiveActiveSsccCode.equals(returnedSsccCode)) {
                reloadDetailsAfterSsccEdit = true;
            }
        }
        // The position total is read before and after updateOrInsertDetail. Only the difference is
        // added to the all-orders realised amount. For example, a sum of 5 that becomes 8 adds 3.
        BigDecimal oldPositionSumAmount = currentPosition.getSumAmount();
        IFC.DetailAction action = currentPosition.updateOrInsertDetail(dp, currentProduct);
        BigDecimal positionSumAmountDiff = currentPosition.getSumAmount().subtract(oldPositionSumAmount);
        currentPosition.setOrdersProductSumRealisedAmount(currentPosition.getOrdersProductSumRealisedAmount().add(positionSumAmountDiff));

        // Detajlom s količino in brez SSCC dodelimo vrnjeni SSCC, nato jih združimo po SSCC
        if (!partialReceiveSsccTrackingChecked || partialReceiveActiveSsccCode == null) {
            if (dp.sscc != null && !dp.sscc.isEmpty() && currentPosition.getDocumentPositionDetailsList() != null && !currentPosition.getDocumentPositionDetailsList().isEmpty()) {
                for (DocumentPositionDetail d : currentPosition.getDocumentPositionDetailsList()) {
                    if (d.getDetailAmount().compareTo(BigDecimal.ZERO) > 0 && (d.getSSCCCode() == null || d.getSSCCCode().isEmpty())) {
                        d.setSSCCCode(dp.sscc);
                    }
                }
                DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getDocumentPositionDetailsList());
            }
        }

        // For LOT and serial types, the current detail is matched by serial. If there is no match,
        // the previous currentPositionDetail is kept.
        if (currentPosition.getIdProductType() == 2 || currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
            // Trenutni detajl poiščemo po serijski številki
            for (DocumentPositionDetail pd : currentPosition.getDocumentPositionDetailsList()) {
                if (dp != null && dp.serial != null && (dp.serial.equals(pd.getSerial()))) {
                    currentPositionDetail = pd;
                    break;
                }
            }
        } else {
            DocumentPositionDetail documentPositionDetailInRepository = null;
            if (dp != null && dp.id != null && currentPosition.getDocumentPositionDetailsList() != null) {
                for (DocumentPositionDetail pd : currentPosition.getDocumentPositionDetailsList()) {
                    if (dp.id.equals(pd.getId())) {
                        documentPositionDetailInRepository = pd;
                        break;
                    }
                }
            }

            // Other types match the detail by id. If nothing matches, the first detail without an
            // SSCC is used.
            currentPositionDetail = documentPositionDetailInRepository != null ? documentPositionDetailInRepository : findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getDocumentPositionDetailsList());
        }

        positionAction = 12;

        // The lot date note is written only for a detail that already has an id, when setting 1038
        // is 1 and the due date is not acceptable.
        if (currentPositionDetail.getId() != null && Session.getDocumentSetting(1038, this).getIntValue() == 1 && !currentPositionDetail.isDueDateAcceptable()) {
            requestWriteLotDateNoteToPositionDetail_Synchronous(currentPositionDetail.getId());
        }

        runOnUiThread(() -> {
            if (currentPosition.getIdProductType() == 2) { // LOT
                // Osveži seznam LOT-ov; spremenjena ali nova vrstica gre na vrh
                if (action.getRowAction() == IFC.RowAction.INSERTED) {
                    lotStub.rvPosLots.getAdapter().notifyItemInserted(0);
                } else if (action.getRowAction() == IFC.RowAction.UPDATED) {
                    if (action.getRowIndex() == 0) {
                        lotStub.rvPosLots.getAdapter().notifyItemChanged(0);
                    } else {
                        lotStub.rvPosLots.getAdapter().notifyItemChanged(action.getRowIndex());
                        lotStub.rvPosLots.getAdapter().notifyItemMoved(action.getRowIndex(), 0);
                    }
                }
                // Scrolling to the top keeps the inserted or moved row in view.
                lotStub.rvPosLots.getLayoutManager().scrollToPosition(0);

                // StockActivity common refresh amount view inc. pack1 & pack2
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount,
                        lotStub.tvAmountPack1, lotStub.tvAmountPack2, false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions
                        .getFormatedValue(currentPosition.getSumAmount()), CommonFunctions
                        .getFormatedValue(currentPosition.getExpectedAmount())));
                // The full position sum is taken from the server response, not computed locally.
                completePositionSumAmount = dp.position_sum_amount;
                // Update lokalnega serials listAdapterja:
                UpdateAvailableStockForLOT(currentPositionDetail, dp, positionSumAmountDiff);

            } else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
                if (action.getRowAction() == IFC.RowAction.INSERTED) {
                    serialStub.rvPosSerials.getAdapter().notifyItemInserted(0); // Nov vnos vedno na vrh seznama.
                } else if (action.getRowAction() == IFC.RowAction.UPDATED) {
                    if (action.getRowIndex() == 0) {
                        serialStub.rvPosSerials.getAdapter().notifyItemChanged(0);
                    } else {
                        serialStub.rvPosSerials.getAdapter().notifyItemChanged(action.getRowIndex());
                        serialStub.rvPosSerials.getAdapter().notifyItemMoved(action.getRowIndex(), 0);
                    }
                }

                serialStub.rvPosSerials.getLayoutManager().scrollToPosition(0);
                getStockAmount();

                // StockActivity common refresh
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount,
                        serialStub.tvAmountPack1, serialStub.tvAmountPack2, false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions
                        .getFormatedValue(currentPosition.getSumAmount()), CommonFunctions
                        .getFormatedValue(currentPosition.getExpectedAmount())));

                completePositionSumAmount = dp.position_sum_amount;
            } else if (currentPosition.getIdProductType() == 1) {
                getStockAmount();
                // For item type 1, a zero sum together with a response id of null or -3 resets the
                // local position. The sum comes from the response, the location amount becomes
                // zero, and the detail list is emptied.
                if (BigDecimal.ZERO.equals(currentPosition.getSumAmount()) && (dp.id == null || dp.id == -3)) {
                    currentPosition.setSumAmount(dp.positionSumAmount);
                    currentPosition.setAmountOnLocation(BigDecimal.ZERO);
                    currentPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());
                    currentPositionDetail = new DocumentPositionDetail();
                }

                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());
                // StockActivity common refresh amount view inc. pack1 & pack2
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount,
                        itemStub.tvAmountPack1, itemStub.tvAmountPack2, false, activity);
                tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions
                        .getFormatedValue(currentPosition.getSumAmount()), CommonFunctions
                        .getFormatedValue(currentPosition.getExpectedAmount())));
                completePositionSumAmount = dp.position_sum_amount;
                // The pending difference is cleared once an item-type response has been applied.
                diffAmount = BigDecimal.ZERO;
            }

            updateAmountInPackView(currentProduct);
            // Skupna količina izdelka po vseh naročilih
            tvAmountAllOrders.setText(String.format("%s/%s",
                    CommonFunctions.getFormatedValue(
                            currentPosition.getOrdersProductSumRealisedAmount()),
                    mAllOrdersSum == null ? BigDecimal.ZERO : mAllOrdersSum));

            // The flag is reset before the request, so each matching SSCC response triggers only
            // one reload.
            if (reloadDetailsAfterSsccEdit) {
                reloadDetailsAfterSsccEdit = false;
                if (currentLocation != null && currentPosition.getId() != null) {
                    requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
                }
            }
            /* PRELAUNCH TO POSITIONS PAGE or to DOC. OVERVIEW */

            if (currentPosition.getSumAmount().equals(currentPosition.getExpectedAmount())) {
                // The close_document_when_processed preference takes precedence. The positions
                // list is opened only when it is off.
                if (CommonFunctions.getBooleanPreference(activity, "close_document_when_processed")) {
                    requestIsDocumentExactlyProcessed(currentHead);
                }
                // sicer se glede na nastavitev vrnemo na seznam pozicij
                else if (CommonFunctions.getBooleanPreference(activity, "go_back_to_positions_when_position_processed")) {
                    Intent intent = new Intent(activity, ReceivePickingDocumentPositionsActivity.class);
                    // CLEAR_TOP returns to an existing positions activity and removes the screens
                    // above it from the stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
                    intent.putExtra("DOCUMENT_HEAD", currentHead);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Adds amount, which is the change in the position sum, to the stock entry whose serial
     * matches the detail. Objects.equals lets two null serials match. Without a match, a new entry
     * is appended with the response's detail amount.
     */
    private void UpdateAvailableStockForLOT(DocumentPositionDetail currentPositionDetail,
                                            ResponseDocumentPositionDetail dp,
                                            BigDecimal amount) {
        boolean insertNew = true;
        for (int i = 0; i < lotStub.listAdapter.getResponseStockList().size(); i++) {
            if (Objects.equals(((ResponseStockAllSerials) lotStub.listAdapter.getResponseStockList().get(i)).serial, currentPositionDetail.getSerial())) {
                ((ResponseStockAllSerials) lotStub.listAdapter.getResponseStockList().get(i)).amount = ((ResponseStockAllSerials) lotStub.listAdapter.getResponseStockList().get(i)).amount.add(amount);
                insertNew = false;
                break;
            }
        }

        if (insertNew && dp != null) {
            ResponseStockAllSerials rs = new ResponseStockAllSerials();
            rs.serial = dp.serial;
            rs.amount = dp.detail_amount;

            lotStub.listAdapter.getResponseStockList().add(rs);
        }

        // Stock is requested again only when the shown stock text converts to a number.
        boolean isStockAmountNumber = CommonFunctions.newBigDecimal(stockAmount.getText().toString()) != null;
        if (isStockAmountNumber) {
            getStockAmount();
        }
    }

}
