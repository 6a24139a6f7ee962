package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity
        implements GestureOverlayView.OnGestureListener {


    @BindView(R.id.content_issue_picking_position_details_common_tv_default_location_title)
    TextView tvDefaultLocation;

    @BindView(R.id.content_issue_picking_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;

    @BindView(R.id.content_issue_picking_position_details_common_stock_amount_value)
    TextView stockAmount;

    @BindView(R.id.content_issue_picking_position_details_tv_amount_in_package)
    TextView tvAmountInPack;

    @BindView(R.id.content_issue_picking_position_details_rl_amount_in_pack)
    RelativeLayout rlAmountInPack;

    @BindView(R.id.content_issue_picking_position_details_tv_amount_in_package_for_product)
    TextView tvAmountInPackForProduct;

    @BindView(R.id.content_issue_picking_position_details_rl_amount_in_pack_for_product)
    RelativeLayout rlAmountInPackForProduct;

    @BindView(R.id.content_issue_picking_position_details_common_sum_picking_document_amount)
    TextView tvSumAmountOnOrder;

    Activity activity;
    public ResponseDocumentHead currentHead;
    public DocumentPositionViewLine currentPosition;
    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;
    public ResponseLocation currentLocation;

    private String productCode = null;
    BigDecimal diffAmount = BigDecimal.ZERO;
    private GS1 gs1AnalyseResult = new GS1();

    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    private boolean autoConfirmingLot = false;

    private boolean positionFilledByAutoConfirm = false;
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;

    private boolean changeStockAmountDisplay = true;





    private void onCheckIfProductOrLocation(ResponseProductOrLocation productOrLocation, boolean scanned) {
        if (!isFinishing()) {
            if (productOrLocation.scanned_object == 2) {
                // A blockade value of 1 rejects every scanned location for this document, so the
                // location is never requested.
                if (currentHead.location_from_blockade == 1) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                            this.getString(R.string.use_of_locations_is_blocked), null,
                            R.drawable.ic_warning_white_48dp, IssuePickingPositionDetailsActivityRefactored.this, null);
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else
                    requestGetLocation(productOrLocation.scanned_content, scanned);
            } else {
                if (productOrLocation.scanned_object == 1) {
                    productCode = productOrLocation.scanned_content;
                    requestGetProduct(null, productOrLocation.scanned_content, "");
                } else {
                    // A code that is neither a location nor a product is read as a serial or lot,
                    // but only once both location and product are confirmed and the product is not
                    // type 1; otherwise it is reported as unrecognised.
                    if (locationConfirmed && productConfirmed && currentProduct.id_product_type != 1) {
                        this.currentPositionDetail = this.currentPosition.getPickForSerial(productOrLocation.scanned_content);
                        // A zero quantity ordered on the detail means the serial was not assigned
                        // to this position, so it must pass checkScannedSerialIsAllowed first;
                        // serials already on the position go straight to input.
                        if (this.currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) == 0) {
                            if (this.checkScannedSerialIsAllowed(productOrLocation.scanned_content)) {
                                inputSerialOrLot(productOrLocation);
                            }
                        } else
                            inputSerialOrLot(productOrLocation);
                    } else {
                        AlertDialog dialog =
                                CommonFunctions.getAlertWithMessage(String.format(this.getString(R.string.code_is_not_product_or_location), productOrLocation.scanned_content), null,
                                        R.drawable.ic_warning_white_48dp, IssuePickingPositionDetailsActivityRefactored.this, null);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    private void updateScreenWithProductDefaultLocation(ResponseProduct currentProduct) {
        if (currentProduct != null) {
            if (currentProduct.default_location_barcode != null) {
                tvDefaultLocation.setVisibility(View.VISIBLE);
                // When the barcode and name are the same, it is shown once; otherwise as "barcode
                // - name", e.g. "B01 - Aisle 1".
                if (currentProduct.default_location_barcode.equals(currentProduct.default_location_name)) {
                    tvDefaultLocation.setText(currentProduct.default_location_name);
                } else {
                    tvDefaultLocation.setText(String.format("%s - %s", currentProduct.default_location_barcode,
                            currentProduct.default_location_name));
                }
            } else {
                tvDefaultLocation.setVisibility(View.GONE);
                tvDefaultLocation.setText("");
            }
        }
    }

    private void updateAmountInPackView(ResponseProduct currentProduct) {
        if (currentProduct != null) {
            if (currentProduct.amount_in_pack_for_barcode != null) {
                // Only packs larger than one are shown; INVISIBLE keeps the row's space in the
                // layout. A null value leaves the view unchanged.
                if (currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                    rlAmountInPack.setVisibility(View.VISIBLE);
                    tvAmountInPack.setText(currentProduct.amount_in_pack_for_barcode.stripTrailingZeros().toPlainString());
                } else {
                    rlAmountInPack.setVisibility(View.INVISIBLE);
                }
            }
            if (currentProduct.amount_in_pack_for_product != null) {
                // Shows the picked quantity in base units, e.g. 3 packs of 12 give 36; hidden when
                // the factor is 1 or nothing is picked yet.
                if (currentProduct.amount_in_pack_for_product.compareTo(BigDecimal.ONE) != 0 &&
                        currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) > 0) {
                    rlAmountInPackForProduct.setVisibility(View.VISIBLE);
                    tvAmountInPackForProduct.setText(CommonFunctions.getFormatedValue(currentPosition.getQty_Already_OnDoc().
                            multiply(currentProduct.amount_in_pack_for_product)));
                } else {
                    rlAmountInPackForProduct.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void inputSerialOrLot(final ResponseProductOrLocation productOrLocation) {
        if (currentProduct.id_product_type == 2) {
            if (currentLocation != null) {
                // Without a confirmed location no stock can be looked up, so the scan is ignored.
                requestGetStockData(currentProduct.id, currentLocation.id, currentProduct.barcode,
                        productOrLocation.scanned_content, productOrLocation.issue_from_sscc_code);
            }

        } else if (currentProduct.id_product_type == 3) {
            currentPositionDetail = currentPosition.getPickForSerial(productOrLocation.scanned_content);
            // A serial always counts as one piece, negated when the ordered quantity is negative
            // so the pick follows the order's sign.
            requestCreateNewDocumentPosition(currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 ?
                    BigDecimal.ONE.negate() : BigDecimal.ONE, productOrLocation.scanned_content,
                    productOrLocation.scanned_content, null, null, productOrLocation.scanned_content);
        } else if (currentProduct.id_product_type == 4) {
            currentPositionDetail = currentPosition.getPickForSerial(productOrLocation.scanned_content);

            String preLoadLot = null;
            Date preLoadDate = null;
            if (currentPositionDetail != null) preLoadLot = currentPositionDetail.getSerial_Lot();
            if (currentPositionDetail != null) preLoadDate = currentPositionDetail.getSerial_Due_Date();

            // With no lot known for this serial, the user is asked for one; otherwise the known
            // lot is used without a dialog.
            if (preLoadLot == null || preLoadLot.isEmpty()) {

                final Date defaultDate = preLoadDate;
                InputDetailDialog.DialogListener onFinish = s -> {
                    if (s != null && !s.isEmpty()) {
                        // a GS1 code without a due date gives no date, so the detail's date is used
                        Date gs1Date = (gs1AnalyseResult.isGS1() && gs1AnalyseResult.getSerialDueDate() == null) ?
                                null : gs1AnalyseResult.getSerialDueDate();
                        Date selectedDate = gs1Date != null ? gs1Date : defaultDate;
                        showSerialLotDateInput(productOrLocation.scanned_content, selectedDate, s);
                    }
                };
                InputDetailDialog inputDialog = new InputDetailDialog(IssuePickingPositionDetailsActivityRefactored.this,
                        currentProduct, onFinish);
                inputDialog.setPredefinedValue(preLoadLot);
                inputDialog.show();
            } else {
                //add serial with automatically detected lot
                Date gs1Date = null;
                // A GS1 code without a due date yields no date here, so the detail's preloaded
                // date is used instead.
                if (!gs1AnalyseResult.isGS1() || gs1AnalyseResult.getSerialDueDate() != null) {
                    gs1Date = gs1AnalyseResult.getSerialDueDate();
                }
                Date defaultDate = gs1Date == null ? preLoadDate : gs1Date;

                // Always one piece; the lot comes from the existing pick for this serial.
                requestCreateNewDocumentPosition(BigDecimal.ONE, productOrLocation.scanned_content,
                        productOrLocation.scanned_content, defaultDate, preLoadLot, productOrLocation.scanned_content);
            }
        }
    }

    private void onNavigatePositionResponse(DocumentPositionViewLine response, int moveBy) {

        // A response without an order position id means there is no position to move to, so the
        // screen closes.
        if (response.getId_Order_Position() != null) {
            relaunchWithNavigatedPosition(response, moveBy);
        } else {
            finish();
            clearNavigatePosition();
        }
    }

    private void relaunchWithNavigatedPosition(DocumentPositionViewLine response, int moveBy) {

        // The current intent is reused, so any other extras it was launched with carry over to the
        // new screen.
        Intent intent = getIntent();
        finish();

        intent.putExtra("DOCUMENT_HEAD", currentHead);
        // The relaunched screen receives the position with an empty pick list.
        response.setPicks(new ArrayList<>());
        intent.putExtra("DOCUMENT_POSITION", response);
        intent.putExtra("DOCUMENT_POSITION_IS_NAVIGATED", true);
        intent.putExtra("SCANNED_PRODUCT_CODE", "");

        // moveBy 0 reloads the same position, so the product and location stay confirmed.
        if (moveBy == 0) {
            intent.putExtra("PRODUCT_PRECONFIRMED", true);
            intent.putExtra("LOCATION_PRECONFIRMED", true);
        } else {
            // Flags from the previous launch are removed so they cannot carry over to a different
            // position.
            intent.removeExtra("PRODUCT_PRECONFIRMED");
            intent.removeExtra("LOCATION_PRECONFIRMED");

            // Confirmation carries over only when the setting allows it, both were confirmed here,
            // and the next position has the same non-null location and product.
            if (preconfirmSameLocationAndProductOnNavigate && locationConfirmed && productConfirmed
                    && currentPosition.getSource_Id_Location_From() != null && response.getSource_Id_Location_From() != null
                    && currentPosition.getSource_Id_Location_From().equals(response.getSource_Id_Location_From())
                    && currentPosition.getId_Product() != null && response.getId_Product() != null
                    && currentPosition.getId_Product().equals(response.getId_Product())) {
                intent.putExtra("PRODUCT_PRECONFIRMED", true);
                intent.putExtra("LOCATION_PRECONFIRMED", true);
            }
        }

        startActivity(intent);
        // The sign of navigatePositionLocation picks the forward or backward animation; a reload
        // shows none.
        if (moveBy == 0) this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        else if (navigatePositionLocation > 0)
            this.overridePendingTransition(R.anim.navigate_forward_enter, R.anim.navigate_forward_exit);
        else
            this.overridePendingTransition(R.anim.navigate_backward_enter, R.anim.navigate_backward_exit);
        // Reset after the animation choice, which still needs the old value.
        clearNavigatePosition();

    }

    private void clearNavigatePosition() {
        tvNavigationCounter.setText("");
        navigatePositionLocation = 0;
    }

    private void onCreatedDocumentPositionResponse(ResponseDocumentPositionDetail response) {
        if (currentPositionDetail == null) currentPositionDetail = new DocumentPositionViewLine.ProductPick();

        BigDecimal oldValue = currentPosition.getQty_Already_OnDoc();
        IFC.DetailAction detailAction = currentPosition.updateOrInsertDetail(response, currentProduct);
        BigDecimal qtyAlreadyOnDocumentPosition = currentPosition.getQty_Already_OnDoc();

        // The quantity this response added, e.g. 12 on the position after it and 10 before gives
        // 2; it is later taken off the lot's available stock.
        BigDecimal rowAmount = qtyAlreadyOnDocumentPosition.subtract(oldValue);
        if (response.complete_position_sum_amount != null) {
            currentPosition.setDocument_Position_Sum_All_Locations(response.complete_position_sum_amount);
        }

        if (currentPosition.getProduct_Type() == 3) {
            currentPositionDetail = currentPosition.getPickForSerial(response.serial);
        } else {
            if (currentPosition.getProduct_Type() == 2 || currentPosition.getProduct_Type() == 4) {
                for (DocumentPositionViewLine.ProductPick item : currentPosition.getPicks()) {
                    // Lots and lot-serials match on serial and SSCC together; Objects.equals lets
                    // a null SSCC match a null SSCC.
                    if (response.serial != null && response.serial.equals(item.getSerial()) &&
                            Objects.equals(response.sscc, item.getSscc_Code())) {
                        currentPositionDetail = item;
                        break;
                    }
                }
            } else {
                currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getPicks());
            }
        }

        // When document setting 1038 is 1, a detail whose due date is not acceptable gets a lot
        // date note written before the screen updates.
        int manualCheckingLotDate = Session.getDocumentSetting(1038, this).getIntValue();
        if (manualCheckingLotDate == 1) {
            if (currentPositionDetail.getDue_Date_Acceptable() == false) {
                requestWriteLotDateNoteToPositionDetail_Synchronous(currentPositionDetail.getId_Document_Position_Detail());
            }
        }

        // Captured now because the UI block below may run later, after autoConfirmingLot has
        // changed.
        final boolean FILL_STATE_BEFORE_UPDATE = autoConfirmingLot;
        runOnUiThread(() -> {
            // compareTo ignores scale, so 5.0 and 5.00 count as filled; an over-pick, such as 6 of
            // 5, does not.
            boolean filledState = currentPosition.getQty_Already_OnDoc().
                    compareTo(currentPosition.getQty_Ordered_Normalized()) == 0;

            if (FILL_STATE_BEFORE_UPDATE && filledState) positionFilledByAutoConfirm = true;

            boolean closeDocumentNow = false;
            boolean closeWhenProcessed = CommonFunctions.getBooleanPreference(activity, "close_document_when_processed");

            boolean goForwardNow = false;

            // Closing the document takes precedence; going forward is only considered when the
            // document is not being closed.
            closeDocumentNow = filledState && closeWhenProcessed;
            goForwardNow = !closeDocumentNow && filledState && CommonFunctions.getBooleanPreference(activity, "go_forward_when_position_processed") && isAutoForwardAllowed();

            // Details are reloaded only when the screen stays on this position and an existing row
            // was changed rather than inserted.
            if (!closeDocumentNow && !goForwardNow && currentPosition.getId_Order_Position() != null && detailAction.getRowAction() != IFC.RowAction.INSERTED) {
                requestNavigatedDetailsForPickingPosition();
            }
            // An updated row already sits in the list and is moved to the top; an inserted row
            // needs the whole adapter refreshed.
            if (detailAction.getRowAction() != IFC.RowAction.INSERTED) {
                for (DocumentPositionViewLine.ProductPick item : currentPosition.getPicks()) {
                    if (Objects.equals(item.getId_Document_Position_Detail(), currentPositionDetail.getId_Document_Position_Detail())) {
                        if (currentPosition.getProduct_Type() == 2)
                            lotStub.listAdapter.moveItemToTop(currentPosition.getPicks().indexOf(item));
                        else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                            serialStub.listAdapter.moveItemToTop(currentPosition.getPicks().indexOf(item));
                        }
                        break;
                    }
                }
            } else {
                if (currentPosition.getProduct_Type() == 2 && lotStub != null && lotStub.listAdapter != null)
                    lotStub.listAdapter.notifyDataSetChanged();
                else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                    if (serialStub != null && serialStub.listAdapter != null)
                        serialStub.listAdapter.notifyDataSetChanged();
                }

            }

            if (currentPosition.getProduct_Type() == 2) {
                lotStub.rvPosLots.getLayoutManager().scrollToPosition(0);
                // The delay lets the scroll to position 0 lay out before the first visible row is
                // highlighted.
                new Handler().postDelayed(
                        () -> CommonFunctions.animateView(lotStub.rvPosLots.getContext(),
                                lotStub.rvPosLots.getChildAt(0),
                                R.color.default_yellow), 250);
                completePositionSumAmount = response.complete_position_sum_amount;
                UpdateAvailableStockForLOT(currentPositionDetail, rowAmount);
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()),
                        CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));

            } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                serialStub.rvPosSerials.getLayoutManager().scrollToPosition(0);
                new Handler().postDelayed(
                        () -> CommonFunctions.animateView(serialStub.rvPosSerials.getContext(),
                                serialStub.rvPosSerials.getChildAt(0),
                                R.color.default_yellow), 250);

                // A "/" in the stock text means the combined display is already shown, so it is
                // not fetched again.
                if (!stockAmount.getText().toString().contains("/")) {
                    getStockAmount();
                    changeStockAmountDisplay = false;
                }
                completePositionSumAmount = response.complete_position_sum_amount;
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()),
                        CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            } else if (currentPosition.getProduct_Type() == 1) {
                if (!stockAmount.getText().toString().contains("/")) {
                    getStockAmount();
                }
                completePositionSumAmount = response.complete_position_sum_amount;

                // The pending difference is cleared once the response has been applied.
                diffAmount = BigDecimal.ZERO;
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()),
                        CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            }
            updateAmountInPackView(currentProduct);
            if (closeDocumentNow) {
                requestIsDocumentExactlyProcessed(currentHead);
            } else if (goForwardNow) {
                callPositionNavigation(1);
            }
        });
    }

    private void UpdateAvailableStockForLOT(DocumentPositionViewLine.ProductPick
                                                    currentPositionDetail, BigDecimal qtyAddedOnDocPosition) {
        // Only the first stock row with the same serial is reduced; a null serial matches a null
        // serial.
        for (int i = 0; i < lotStub.listAdapter.getResponseStockList().size(); i++) {
            if (Objects.equals(lotStub.listAdapter.getResponseStockList().get(i).serial, currentPositionDetail.getSerial())) {
                lotStub.listAdapter.getResponseStockList().get(i).amount = lotStub.listAdapter.getResponseStockList().get(i).amount.subtract(qtyAddedOnDocPosition);
                // The stock display is refreshed only when it currently holds a plain number.
                if (CommonFunctions.newBigDecimal(stockAmount.getText().toString()) != null) {
                    getStockAmount();
                }
                break;
            }
        }
    }

    SerialStub serialStub;
    LotStub lotStub;
    ItemStub itemStub;
    /**
     * Its sign gives the navigation direction; 0 means no navigation is pending.
     */
    public int navigatePositionLocation;
    private boolean preconfirmSameLocationAndProductOnNavigate;

}
