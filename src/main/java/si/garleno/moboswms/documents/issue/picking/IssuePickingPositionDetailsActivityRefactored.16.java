package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.CommonFunctionsKotlin;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStock;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Shows and edits the picked quantities of one position on an issue picking document, and handles
 * scan results, detail deletion and moving between positions.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    // ###################################################
    // INIT
    // ###################################################

    Activity activity;

    public ResponseDocumentHead currentHead;

    public DocumentPositionViewLine currentPosition;
    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    //when deleting, store details here !!
    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();

    public ResponseProduct currentProduct;

    public ResponseProduct currentSuggestedProduct;

    private String barcodeFull = null;
    private GS1 gs1AnalyseResult = new GS1();

    /**
     * Stays true until the first detail response has been handled, so opening a position that is
     * already complete does not trigger closing or moving forward.
     */
    public boolean firstOpenCheckForActionWhenProcessed = true;

    /**
     * Signed offset from the current position. Positive means forward and negative means backward,
     * built up by the navigation buttons.
     */
    public int navigatePositionLocation;
    private ScheduledExecutorService scheduleTaskExecutor;
    ScheduledFuture<?> scheduledFuture;

    int defaultMenu = R.menu.menu_position_details_issue_picking;
    int currentMenu = R.menu.menu_position_details_issue_picking;

    /**
     * Last known sum over all locations. A delete response subtracts the removed quantity from
     * this value.
     */
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;

    @BindView(R.id.content_issue_picking_position_details_common_sum_picking_document_amount)
    TextView tvSumAmountOnOrder;
    @BindView(R.id.content_issue_picking_position_details_common_hard_reservation)
    TextView tvHardReservation;
    @BindView(R.id.content_issue_picking_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;
    @BindView(R.id.content_issue_picking_position_details_common_hard_reservation_ll_info)
    LinearLayout llHardReservation;

    ItemStub itemStub;

    LotStub lotStub;

    SerialStub serialStub;

    private void onStockDataResponse(ResponseStock result, String barcode, String lotOrSerial, String issueFromSsccCode) {
        if (currentProduct != null) {
            // When this document setting is on and the stock row has a recall date, the scan is
            // refused with a dialog and no amount is booked.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, IssuePickingPositionDetailsActivityRefactored.this), 1, false) && result.recall_date != null) {
                BlockingAlertDialogBuilder
                        .with(IssuePickingPositionDetailsActivityRefactored.this)
                        .setMessage(getString(R.string.lot_recalled_message,
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(result.recall_date)))
                        .setNegativeButton(R.string.ok, null)
                        .show();
                return;
            }
            // A missing stock amount counts as zero, so the comparisons below can run.
            if (result.detail_amount == null) result.detail_amount = BigDecimal.ZERO;
            // A negative ordered quantity marks a reverse position. Fixed amounts below are
            // negated so they carry the same sign.
            boolean _reverse = currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0;
            BigDecimal totalAmount = BigDecimal.ZERO;

            // The settings are checked in this order and the first enabled one sets the amount. If
            // none is enabled the amount stays zero. Setting 1017 takes the remainder, for example
            // ordered 10 with 4 already on the document gives 6.
            if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1)
                totalAmount = currentPosition.getQty_Ordered_Normalized().subtract(currentPosition.getQty_Already_OnDoc());
            else if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 &&
                    gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null &&
                    CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null &&
                    CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).signum() != 0) {
                //upostevam realno kolicino iz GS1
                totalAmount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).abs();
                //gs1 je vedno pozitiven, zato, ce gre za minus test, bom obrnil predznak
                if(_reverse)
                    totalAmount = totalAmount.negate();
            }
            else if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 &&
                    currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                //upostevam kolicino v pakiranju, ki je bila vnesena v lastnostih blaga
                if(_reverse)
                    totalAmount = currentProduct.amount_in_pack_for_barcode.negate();
                else
                    totalAmount = currentProduct.amount_in_pack_for_barcode;
            } else if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) {
                //upostevam 1
                if(_reverse)
                    totalAmount = BigDecimal.ONE.negate();
                else totalAmount = BigDecimal.ONE;
            } else if (Session.getDocumentSetting(1107, getApplicationContext()).getIntValue() == 1) {
                //upostevam stock kolicino iz detailov blaga
                totalAmount = null;
            }

            // A null amount, from setting 1107, means the amount is not fixed here and the amount
            // input is opened instead.
            if (currentProduct.id_product_type == 1) {
                if (totalAmount == null) {
                    itemStubOnAmountClick();
                } else {
                    // If stock is below the wanted amount the user confirms, and OK books the
                    // available stock. For example, stock 3 against a wanted 5 books 3.
                    if (result.detail_amount.compareTo(totalAmount) == -1) {
                        BlockingAlertDialogBuilder.with(IssuePickingPositionDetailsActivityRefactored.this)
                                .setTitle(getString(R.string.position_details_negative_stock_not_allowed_title))
                                .setMessage(
                                        String.format(getString(R.string.position_details_negative_stock_not_allowed_message),
                                                CommonFunctions.getFormatedValue(result.detail_amount),
                                                CommonFunctions.getFormatedValue(totalAmount)))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, (di, i) -> itemStubOnChangeAmount(result.detail_amount, barcode))
                                .show();
                    } else itemStubOnChangeAmount(totalAmount, barcode);
                }
            } else if (currentProduct.id_product_type == 2) {
                if (totalAmount == null) {
                    showLotInputs(lotOrSerial, result, true, issueFromSsccCode);
                } else {
                    // On OK the stock row keeps its own amount. Otherwise it is overwritten with
                    // the computed amount before the lot inputs open.
                    if (result.detail_amount.compareTo(totalAmount) == -1) {
                        BlockingAlertDialogBuilder.with(IssuePickingPositionDetailsActivityRefactored.this)
                                .setTitle(getString(R.string.position_details_negative_stock_not_allowed_title))
                                .setMessage(
                                        String.format(getString(R.string.position_details_negative_stock_not_allowed_message),
                                                CommonFunctions.getFormatedValue(result.detail_amount),
                                                CommonFunctions.getFormatedValue(totalAmount)))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, (di, i) -> showLotInputs(lotOrSerial, result, false, issueFromSsccCode))
                                .show();
                    } else {
                        result.detail_amount = totalAmount;
                        showLotInputs(lotOrSerial, result, false, issueFromSsccCode);
                    }
                }
            } else if (currentProduct.id_product_type == 3) {
                // Types 3 and 4 always book exactly one unit, signed like the ordered quantity.
                // The stock amount and the computed amount are ignored. Type 4 also passes the due
                // date and lot from the stock row.
                requestCreateNewDocumentPosition(currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE, currentProduct.barcode, lotOrSerial, null, null, barcodeFull);
            } else if (currentProduct.id_product_type == 4) {
                requestCreateNewDocumentPosition(currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE, currentProduct.barcode, lotOrSerial, CommonFunctions.getDateFromString(result.serial_due_date), result.serial_lot, barcodeFull);
            }
        }
    }

    // ###################################################
    // SUCCESS JSON ZADEV
    // ###################################################

    private void onShowDocumentPositionDetailListResponse(DocumentPositionViewLine result1) {
        if (result1 == null) {
            return;
        }
        // A reply with neither an order nor a document position id counts as empty while the
        // current position has an order id, so the position already shown is kept.
        if (result1.getId_Order_Position() == null && result1.getId_Document_Position() == null && currentPosition != null && currentPosition.getId_Order_Position() != null) {
            Log.w("onShowPosDetailListResp", "prazen odgovor stre\u017enika, obdr\u017eim obstoje\u010do pozicijo (Id_Order_Position: " + currentPosition.getId_Order_Position() + ")");
            return;
        }
        CommonFunctionsKotlin.copyInto(currentPosition, result1);
        // Types 3 and 4 list picks newest first. The other types merge picks that share an SSCC
        // code.
        if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
            DocumentUtility.Companion.sortPicksNewestFirst(currentPosition.getPicks());
        } else DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getPicks());

        if (currentPosition.getProduct_Type() == 1) {
            itemStub.tvSSCC.setText(getString(R.string.on_sscc, CommonFunctions.buildSsccCsv(currentPosition)));
        }
        // The hard reservation row is shown only for a positive value.
        if (currentPosition.getHard_Reservation().compareTo(BigDecimal.ZERO) > 0) {
            tvHardReservation.setText(currentPosition.getHard_Reservation().toString());
            llHardReservation.setVisibility(View.VISIBLE);
        } else llHardReservation.setVisibility(View.GONE);

        if (currentPosition.getProduct_Type() == 2) {
            lotStub.rvPosLots.getAdapter().notifyDataSetChanged();
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
            tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            //document_position_sum_all_locations
            completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
        } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {

            serialStub.rvPosSerials.getAdapter().notifyDataSetChanged();
            BigDecimal position_sum_amount = BigDecimal.ZERO;
            if (currentPosition.getPicks() != null) {
                for (DocumentPositionViewLine.ProductPick docdetail : currentPosition.getPicks()) {
                    position_sum_amount = position_sum_amount.add(docdetail.getQty_Ordered_On_Detail());
                }
            }
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
            tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            //document_position_sum_all_locations
            completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
        } else if (currentPosition.getProduct_Type() == 1) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
            tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            //document_position_sum_all_locations
            completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
            // For type 1, the pick with an empty or null SSCC becomes the current detail.
            if (currentPosition.getPicks() != null && !currentPosition.getPicks().isEmpty()) {
                currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getPicks());
                updateTypeNDetails(null);
            }
        }
        //change amount
        getStockAmount();

        //end go forward if needed
        if (!firstOpenCheckForActionWhenProcessed &&
                currentPosition.getQty_Already_OnDoc().compareTo(currentPosition.getQty_Ordered_Normalized()) == 0) {
            // Closing the document takes precedence over moving forward. The position counts as
            // complete only when the amount on the document equals the ordered amount exactly, and
            // compareTo ignores scale, so 5.0 equals 5.00.
            if(CommonFunctions.getBooleanPreference(activity, "close_document_when_processed")) {
                requestIsDocumentExactlyProcessed(currentHead);
            }
            else if(CommonFunctions.getBooleanPreference(activity, "go_forward_when_position_processed") && isAutoForwardAllowed()){
                // Moves one position forward through the same path as the buttons.
                callPositionNavigation(1);
            }
        }
        if (firstOpenCheckForActionWhenProcessed) {
            firstOpenCheckForActionWhenProcessed = false;
        }
    }


    private void onDeletePositionDetailsResponse(final ResponseDocumentPositionDetail response) {
        // Both lines here must run before the amount already on the document is overwritten
        // further down. For example, with 8 on the document and a new server sum of 5, diff is -3.
        BigDecimal diff = response.positionSumAmount.subtract(currentPosition.getQty_Already_OnDoc());
        //document_position_sum_all_locations
        currentPosition.setDocument_Position_Sum_All_Locations(completePositionSumAmount.subtract(currentPosition.getQty_Already_OnDoc().subtract(response.positionSumAmount)));

        BigDecimal tempPositionSumAmount = response.positionSumAmount != null ? response.positionSumAmount : BigDecimal.ZERO;
        BigDecimal tempPositionExpectedAmount = response.position_expected_amount != null ? response.position_expected_amount : BigDecimal.ZERO;

        if (currentPosition.getProduct_Type() == 2) {
            if (lotStub != null && lotStub.listAdapter != null) {
                // Stock for each checked lot is given back before removeSelected runs, while the
                // checked picks are still listed.
                for (DocumentPositionViewLine.ProductPick p : lotStub.listAdapter.getCheckedItems()) {
                    UpdateAvailableStockForLOT(p, p.getQty_Filled().negate());
                }
                lotStub.listAdapter.removeSelected();
                lotStub.listAdapter.ToggleCheckBoxVisibilityFromActivity(false);
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                //document_position_sum_all_locations
                completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
                // This call uses the server's totals and comes after the refresh above, so its
                // values are the ones left on screen.
                CommonFunctions.refreshDetailSumAmountView(tempPositionSumAmount, tempPositionExpectedAmount, currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(tempPositionSumAmount), CommonFunctions.getFormatedValue(tempPositionExpectedAmount)));
            }
        } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
            if (serialStub != null && serialStub.listAdapter != null) {
                getStockAmount();
                serialStub.listAdapter.removeSelected();
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                //document_position_sum_all_locations
                completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
                CommonFunctions.refreshDetailSumAmountView(tempPositionSumAmount, tempPositionExpectedAmount, currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(tempPositionSumAmount), CommonFunctions.getFormatedValue(tempPositionExpectedAmount)));
            }
        } else if (currentPosition.getProduct_Type() == 1) {
            if (itemStub != null) {
                // Type 1 has no per-pick list here, so the local amount is moved by the server
                // difference.
                currentPosition.setQty_Already_OnDoc(currentPosition.getQty_Already_OnDoc().add(diff));
                getStockAmount();
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                //document_position_sum_all_locations
                completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
                CommonFunctions.refreshDetailSumAmountView(tempPositionSumAmount, tempPositionExpectedAmount, currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(tempPositionSumAmount), CommonFunctions.getFormatedValue(tempPositionExpectedAmount)));
            }
        }

        if (currentPosition.getPicks() != null) {
            // Every pick's filled quantity is set to the position sum returned by the server.
            currentPosition.setQty_Already_OnDoc(response.positionSumAmount);
            for (DocumentPositionViewLine.ProductPick pick : currentPosition.getPicks()) {
                if(currentDeleteDetailsIds != null && currentDeleteDetailsIds.contains(pick.getId_Document_Position_Detail()))
                    pick.setId_Document_Position_Detail(null);
                pick.setQty_Filled(response.positionSumAmount);
            }
        }
        currentPosition.setQty_Already_OnDoc(response.positionSumAmount);
        updateAmountInPackView(currentProduct);
        tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
        // Switching back to the default menu only takes effect once the options menu is
        // invalidated and rebuilt.
        currentMenu = defaultMenu;
        invalidateOptionsMenu();
        // Details are requested again so the screen matches the server after the delete.
        requestNavigatedDetailsForPickingPosition();
    }

    @OnClick({R.id.content_issue_picking_position_details_common_ib_navigate_backward, R.id.content_issue_picking_position_details_common_ib_navigate_forward})
    public void navigatePositions(View v) {
        // The view tag must match one of these string resources. Any other tag leaves the offset
        // unchanged but still refreshes the counter and reschedules navigation.
        if (v.getTag().equals(getString(R.string.tag_position_navigation_button_forward)))
            navigatePositionLocation++;
        else if (v.getTag().equals(getString(R.string.tag_position_navigation_button_backward)))
            navigatePositionLocation--;

        // A positive offset draws '>' after the number and a negative one draws '<' before it. The
        // absolute value is shown in both cases.
        if (navigatePositionLocation > 0)
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation), CommonFunctions.repeatChar(' ', navigatePositionLocation, 5), String.valueOf(navigatePositionLocation), CommonFunctions.repeatChar('>', navigatePositionLocation, 5)));
        else
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation), CommonFunctions.repeatChar('<', navigatePositionLocation, 5), String.valueOf(Math.abs(navigatePositionLocation)), CommonFunctions.repeatChar(' ', navigatePositionLocation, 5)));

        // debounce: navigate only after clicks have stopped for a second
        if(scheduledFuture != null)
            scheduledFuture.cancel(false);
        // Only one navigation runs, using the combined offset, for example three quick forward
        // taps move by 3. The task runs on the executor and is posted to the UI thread. It reads
        // the offset when it fires, not when it is scheduled.
        scheduledFuture = scheduleTaskExecutor.schedule(() -> {
            runOnUiThread(() -> callPositionNavigation(navigatePositionLocation));
        }, 1000, TimeUnit.MILLISECONDS);
    }

    public void callPositionNavigation(int navigatePositionLocation) {
        // A zero offset does nothing, so taps that cancel each other out send no request. A
        // non-zero sort mode uses sorted navigation instead of the plain request.
        if (navigatePositionLocation != 0) {
            if(PositionSortHelper.getSortMode(this) != 0)
                navigateSorted(navigatePositionLocation);
            else
                requestPositionNavigation(navigatePositionLocation);
        }
    }
}
