package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import retrofit2.Call;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.PrintLabelActivity;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.documents.stocktransfer.StockTransferDetailsActivity;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * Screen for one position of a receive picking document. It holds the current head, location,
 * position, detail and product, and drives the checks that run before the document is closed.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    Activity activity;
    List<WorkerMenu> mWorkerMenuList;
    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    public DocumentPosition currentPosition;
    public DocumentPositionDetail currentPositionDetail;
    public ResponseProduct currentProduct;
    public ResponseLocation currentSuggestedLocation;
    public ResponseProduct currentSuggestedProduct;
    public ResponseProduct suggestedProduct;
    public ResponseDocumentPositionList mDocumentPositionList;
    SimpleAmountInput simpleAmountInput;
    Boolean refund;
    Boolean fromPickingSearch;
    @BindView(R.id.content_receive_picking_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_receive_picking_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    @BindView(R.id.content_receive_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_receive_picking_position_details_common_rl_item)
    RelativeLayout rlItem;
    @BindView(R.id.content_receive_picking_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_receive_picking_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_receive_picking_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_receive_picking_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_receive_picking_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;
    private boolean fragile;

    /**
     * These flags are set only by the style setters: true only for InputAccepted, false for every
     * other style.
     */
    boolean locationConfirmed = false;
    boolean productConfirmed = false;

    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;

    private String productClickSearchCode = "";

    /**
     * False makes the legacy close path skip its confirmation dialog. It is set back to true on
     * each close attempt through checkClosePermissions.
     */
    private boolean showAlert = true;

    /**
     * Sent as the product filter when the position list is reloaded. It starts at -1.
     */
    int currentProductId = -1;

    private void setLocationStyle(EnumStyles.PositionDetailsCommonStyle locationStyle) {
        switch (locationStyle) {
            case InputRejected:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                locationConfirmed = false;
                break;
            case InputAccepted:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                locationConfirmed = true;
                break;
            case Default:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_transparent));
                locationConfirmed = false;
                break;
            case AwaitingConfirmation:
            case Focused:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                locationConfirmed = false;
                break;
        }

        // Perceived brightness of the background decides between black and white text
        double al = 0.299 * Color.red(((ColorDrawable) llLocation.getBackground()).getColor()) +
                0.587 * Color.green(((ColorDrawable) llLocation.getBackground()).getColor()) +
                0.114 * Color.blue(((ColorDrawable) llLocation.getBackground()).getColor());

        // The threshold is 186 on a 0–255 scale. For example, white (255,255,255) gives 255, so
        // the text is black. Pure red (255,0,0) gives about 76, so the text is white.
        if (al > 186) {
            tvLocationCode.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvLocationTitle.setTextColor(ContextCompat.getColor(this, R.color.default_black));
        } else {
            tvLocationCode.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvLocationTitle.setTextColor(ContextCompat.getColor(this, R.color.default_white));
        }

    }

    private void setProductStyle(EnumStyles.PositionDetailsCommonStyle productStyle) {
        switch (productStyle) {
            case InputRejected:

                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                productConfirmed = false;
                break;
            case InputAccepted:
                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                productConfirmed = true;
                // Only an accepted product notifies the position of a change. Rejected, default
                // and focused styles leave it untouched.
                currentPosition.notifyPropertyChanged();
                break;
            case Default:
                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_transparent));
                productConfirmed = false;
                break;
            case AwaitingConfirmation:
            case Focused:
                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                productConfirmed = false;
                break;
        }

        // Perceived brightness of the background decides between black and white text
        double al = 0.299 * Color.red(((ColorDrawable) rlItem.getBackground()).getColor()) +
                0.587 * Color.green(((ColorDrawable) rlItem.getBackground()).getColor()) +
                0.114 * Color.blue(((ColorDrawable) rlItem.getBackground()).getColor());
        // This is the same as al > 127.5, a lower threshold than the location row's 186. A
        // background with al = 150 gets black text here but white text on the location row.
        if (1 - al / 255 < 0.5) {
            tvItemCode.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvItemName.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvItemTitle.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvMeasureUnit.setTextColor(ContextCompat.getColor(this, R.color.default_black));
        } else {
            tvItemCode.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvItemName.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvItemTitle.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvMeasureUnit.setTextColor(ContextCompat.getColor(this, R.color.default_white));
        }


    }

    /**
     * fromPickingSearch is checked before refund, and both are unboxed, so they must be set before
     * this runs. Only the first two targets get the worker menu list and are started for result
     * code 11.
     */
    private void callDocumentsActivity() {
        Intent intent;

        if (fromPickingSearch) {
            intent = new Intent(this, PickingSearchActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else if (refund) {
            intent = new Intent(this, RefundDocumentsActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else {
            intent = new Intent(this, ReceivePickingDocumentsActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            startActivity(intent);
        }
    }

    private void clearScannAction() {
        tvAction.setText(getString(R.string.action_scan_location_or_product));
        productClickSearchCode = "";
        tvItemCode.setText("");
        tvItemName.setText("");
        tvLocationCode.setText("");
        tvMeasureUnit.setText("");
    }

    /**
     * Products with allow_decimal == 0 accept only whole amounts, so 2.5 is refused. With no
     * current product, any amount passes.
     */
    private boolean checkAllowDecimal(BigDecimal newAmount) {
        if (currentProduct != null && currentProduct.allow_decimal == 0) {
            return CommonFunctions.isIntegerValue(newAmount);
        }
        return true;
    }


    /**
     * A position whose sum is zero counts as having no details, even when its detail list is not
     * empty.
     */
    private boolean positionHasDetails() {
        return currentPosition != null &&
                currentPosition.getDocumentPositionDetailsList() != null &&
                currentPosition.getSumAmount() != null &&
                currentPosition.getSumAmount().compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Returns how far newAmount would go past what may still be booked on this detail. Zero means
     * no overshoot. Nothing is checked when overshoot is allowed, when the position has no picking
     * position id, or when newAmount is null. currentPositionDetail must be set.
     */
    private BigDecimal getAmountOvershootForOrderPositionDetail(BigDecimal newAmount, String serial, boolean allowMoreThanOrderedAmountInput, boolean isQuantityWithinAllowedDeviation) {
        if (allowMoreThanOrderedAmountInput)
            return BigDecimal.ZERO;
        if (currentPosition != null && currentPosition.getPickingPositionId() == null)
            return BigDecimal.ZERO;
        if (newAmount == null)
            return BigDecimal.ZERO;
        if (completePositionSumAmount == null)
            completePositionSumAmount = BigDecimal.ZERO;

        // diff is the part of the delegated details that is still open. For example, expected 3
        // and realised 1 give diff 2.
        BigDecimal expectedSum = GetDelegatedDetailsSumExpectedAmount(currentPosition.getDocumentPositionDetailsList());
        BigDecimal realisedSum = GetDelegatedDetailsSumRealisedAmount(currentPosition.getDocumentPositionDetailsList());
        BigDecimal diff = expectedSum.subtract(realisedSum);
        BigDecimal amountOvershoot;
        // A fixed serial or lot is measured against its own expected amount only.
        if (currentPositionDetail.getUnchangeableSerialOrLot()) {
            amountOvershoot = (newAmount.subtract(currentPositionDetail.getDetailExpectedAmount()));
        } else {
            // The amount already realised for the order, plus this change, minus the open order
            // amount less diff. Take ordersExpected 10, ordersRealised 6, detail 2, newAmount 5
            // and diff 2. That gives 6 + 3 − (10 − 2) = 1.
            amountOvershoot = (
                    currentPosition.getOrdersProductSumRealisedAmount()
                            .add(newAmount.subtract(currentPositionDetail.getDetailAmount()))
                            .subtract(
                                    currentPosition.getOrdersProductSumExpectedAmount()
                                            .subtract(diff))
            );
        }

        // With a negative expected sum the sign is flipped, so going past it in the negative
        // direction still yields a positive overshoot. For example, −2 becomes 2.
        if (currentPosition.getOrdersProductSumExpectedAmount().signum() < 0)
            amountOvershoot = amountOvershoot.negate();

        // Outside the allowed deviation, the result is just the change against the current detail
        // amount, and it may be negative. Inside it, negatives are clamped to zero below.
        if (!isQuantityWithinAllowedDeviation)
            amountOvershoot = newAmount.subtract(currentPositionDetail.getDetailAmount());
        if (amountOvershoot.compareTo(BigDecimal.ZERO) < 0 && isQuantityWithinAllowedDeviation)
            amountOvershoot = BigDecimal.ZERO;
        return amountOvershoot;
    }

    private long mLastClickTime;

    /**
     * Taps within 1000 ms of the last accepted tap are ignored. This prevents starting the close
     * sequence twice.
     */
    public void onCloseDocumentClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (currentHead != null) {
            requestCheckIfExpectedAmountProcessed(currentHead);
        }
    }

    /**
     * Close order: empty-document rule (unless setting 1094 is 1), then the full-realisation
     * check, then the expected-amount check, then closing. Any failure stops the sequence with a
     * message.
     */
    private void checkClosePermissions(ResponseDocumentPositionList documentPositionList) {
        if (Session.getDocumentSetting(1094, this.activity).getIntValue() != 1) {
            if (CommonFunctions.isDocumentEmpty(currentHead, this.activity)) {
                AlertDialog noPermissionAlert = CommonFunctions.getAlertWithMessage(getString(R.string.empty_document_close_error), null, R.drawable.ic_warning_white_48dp, this.activity, null);
                if (!this.activity.isFinishing() && noPermissionAlert != null) {
                    noPermissionAlert.show();
                }
                return;
            }
        }
        if (CommonFunctions.allComponentsAreFullyRealized(documentPositionList, refund, this.activity)) {
            if (isExpectedAmountProcessed(documentPositionList)) {
                showAlert = true;
                this.closeDocument();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.components_are_not_fully_realized_title))
                    .setMessage(String.format(getString(R.string.components_are_not_fully_realized_message)))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                    })
                    .show();

        }
    }

    /**
     * Returns true when closing may go on. A null list is treated as processed.
     */
    private boolean isExpectedAmountProcessed(ResponseDocumentPositionList documentPositionList) {
        if (documentPositionList != null && documentPositionList.documentPositionList != null) {
            int missingExpectedAmount = 0;
            int differentAmounts = 0;
            for (ResponseDocumentPosition position : documentPositionList.documentPositionList) {
                // This reduces to skipping positions that have no picking head and a bookkeeping
                // type other than 1, and also positions with no expected amount.
                if ((position.picking_head == null && (position.picking_head != null || position.product_bookkeeping_type_id != 1)) || position.expected_amount == null) {
                    continue;
                }
                if (position.sum_amount == null) {
                    missingExpectedAmount++;
                    continue;
                }
                // compareTo ignores scale, so 2.0 and 2.00 count as equal.
                if (position.sum_amount.compareTo(position.expected_amount) != 0) {
                    differentAmounts++;
                }
            }
            // When setting 1035 is on, the server's 100% check replaces the local counts.
            // Otherwise mismatches block closing only when setting 2014 is on; without it they are
            // ignored.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1035, this), 1, false)) {
                if (!checkIfDocumentOneHundredPercentFilled(currentHead.id)) return false;
            } else if (missingExpectedAmount > 0 || differentAmounts > 0) {
                if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(2014, this), 0, true)) {
                    BlockingAlertDialogBuilder
                            .with(this)
                            .setTitle(getString(R.string.expected_amount_mismatch_title))
                            .setMessage(String.format(getString(R.string.expected_amount_mismatch_message), missingExpectedAmount, differentAmounts))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.close, (dialog, which) -> {
                                // Confirming here counts as the close confirmation, so the legacy
                                // path does not ask again.
                                showAlert = false;
                                closeDocument();
                            })
                            .show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Waits on the calling thread for the server answer while the wait message is shown. A failed
     * request, an interruption or an execution error all give false.
     */
    public boolean checkIfDocumentOneHundredPercentFilled(int documentHeadId) {
        Log.e("Thread ", Thread.currentThread().getName());
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = executor.submit(() -> {
            Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).checkIfDocumentOneHundredPercentFilled(documentHeadId, null);
            Response<ResponseBoolean> response = call.execute();
            if (!CommonFunctions.requestIsErrorJson(this.activity, response)) {
                return response.body();
            }
            return null;
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseBoolean result = future.get();
            if (result == null) {
                return false;
            }
            if (!result.boolVal) {
                BlockingAlertDialogBuilder
                        .with(this)
                        .setMessage(getString(R.string.close_document_warning_document_not_100_completed))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                        })
                        .show();

            }
            return result.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    /**
     * Blocks until the list arrives. On error the previous mDocumentPositionList stays in place.
     */
    public void requestGetDocumentPositionList() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseDocumentPositionList> future = executor.submit(() -> {
            Call<ResponseDocumentPositionList> call = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this)
                    .getReceivePickingDocumentPositionList(currentHead.id, true, false, currentProductId);
            Response<ResponseDocumentPositionList> response = call.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }

            return null;

        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseDocumentPositionList result = future.get();
            if (result != null) {
                mDocumentPositionList = result;
            }

        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    private void closeDocument() {
        // Runs only with setting 1096 on and a saved position. The SSCC check then needs the list
        // to reflect the current position's sum.
        if (Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1 && currentPosition.getId() != null) {
            // Bring the current position's amount into the list before the SSCC check
            if (!(mDocumentPositionList == null || mDocumentPositionList.documentPositionList == null)) {
                for (ResponseDocumentPosition documentPosition : mDocumentPositionList.documentPositionList) {
                    if (documentPosition.id == null) {
                        // A list entry without an id means the list is stale, so it is reloaded.
                        // The loop below then updates the reloaded list.
                        requestGetDocumentPositionList();
                        break;
                    }
                }
                boolean positionIsInList = false;
                for (ResponseDocumentPosition responsePosition : mDocumentPositionList.documentPositionList) {
                    // Positions match by id or by picking position id.
                    if ((responsePosition.id != null && currentPosition.getId() != null && responsePosition.id.equals(currentPosition.getId())) || (responsePosition.id_picking_position != null && currentPosition.getPickingPositionId() != null && responsePosition.id_picking_position.equals(currentPosition.getPickingPositionId()))) {
                        positionIsInList = true;
                        responsePosition.sum_amount = currentPosition.getSumAmount();
                        break;
                    }
                }
                // An unmatched position is appended with only its id and sum set.
                if (!positionIsInList) {
                    ResponseDocumentPosition responseDocumentPosition = new ResponseDocumentPosition();
                    responseDocumentPosition.id = currentPosition.getId();
                    responseDocumentPosition.sum_amount = currentPosition.getSumAmount();
                    mDocumentPositionList.documentPositionList.add(responseDocumentPosition);
                }
            }

            getSsccList();

            if (!CommonFunctions.checkIfAllAmountOnSSCCForDetail(currentHead, mDocumentPositionList, this.activity)) {
                AlertDialog noPermissionAlert = CommonFunctions.getAlertWithMessage(
                        activity.getString(R.string.cant_close_unless_all_amount_on_sscc),
                        "",
                        R.drawable.ic_warning_white_48dp,
                        this.activity,
                        null,
                        null
                );
                if (!this.activity.isFinishing()) {
                    noPermissionAlert.show();
                }
                // The document stays open until all of the amount is on SSCCs.
                return;
            }
        }

        if (currentHead != null) {
            if (!Session.isLegacyCloseMethod(this.activity)) {
                WebService.runSilent = false;

                try {
                    // FinalEdit is opened only after the postal delivery preload has finished. An
                    // interruption ends the wait and opening goes ahead.
                    if (PostalDeliveryFunctions.Companion.getPreloadStarted()) {
                        PostalDeliveryFunctions.Companion.isFinishedLoading().await();
                    }
                } catch (InterruptedException e) {
                }

                Intent intent = new Intent(this.activity, FinalEdit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DOCUMENT_HEAD", currentHead);
                intent.putExtra("FRAGILE", fragile);
                launcher.launch(intent);
            } else if (showAlert && !CommonFunctions.getBooleanPreference(this.activity, "close_document_when_processed")) {
                BlockingAlertDialogBuilder
                        .with(this)
                        .setMessage(getString(R.string.close_document_message))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            startDocumentClosure();
                        })
                        .show();
            } else {
                startDocumentClosure();
            }
        }
    }

    private void startDocumentClosure() {
        // With setting 1006 on, the number of packages is asked for before the close request.
        if (Session.getDocumentSetting(1006, getApplicationContext()).getIntValue() == 1) {
            showNumberOfPackagesDialog();
        } else {
            requestCloseDocument(currentHead);
        }
    }

    private void showNumberOfPackagesDialog() {
        // Does not open a second dialog while one is already showing.
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()) {
            simpleAmountInput = new SimpleAmountInput(
                    BigDecimal.ZERO,
                    currentHead.number_of_packages != null && currentHead.number_of_packages > -1 ? new BigDecimal(currentHead.number_of_packages) : BigDecimal.ONE, BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    getString(R.string.simple_amount_input_number_of_packages_header),
                    amount -> {
                        // An empty input counts as one package.
                        if (amount == null) {
                            amount = BigDecimal.ONE;
                        }
                        requestSetNumberOfPackages(currentHead.id, amount.intValue());
                    },
                    () -> {
                    }
            );
            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    private void showPrintLabelActivity(boolean printSscc) {
        Intent intent = new Intent(getApplicationContext(), PrintLabelActivity.class);
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        // Falls back to suggestedProduct when no product has been scanned.
        intent.putExtra("PRODUCT", currentProduct == null ? this.suggestedProduct : this.currentProduct);
        intent.putExtra("PRINT_SSCC", printSscc);

        if (currentPosition != null) {
            // The detail list must be an ArrayList, or this cast fails at runtime.
            intent.putParcelableArrayListExtra("POSITION_DETAIL_LIST", (ArrayList<? extends Parcelable>) currentPosition.getDocumentPositionDetailsList());
        }

        startActivity(intent);
    }

    private void showStockOverviewActivity() {
        Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
        // Falls back to the suggested location and takes the warehouse from whichever location was
        // used. With neither, no warehouse id is sent.
        intent.putExtra("LOCATION", currentLocation == null ? currentSuggestedLocation : currentLocation);
        if (currentLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentLocation.id_location_root);
        } else if (currentSuggestedLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentSuggestedLocation.id_location_root);
        }
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
        startActivity(intent);
    }

    private void showStockTransferActivity() {
        Intent intent = new Intent(getApplicationContext(), StockTransferDetailsActivity.class);
        intent.putExtra("PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS", CommonFunctions.getProductDisplayCustomFieldParameters(getApplicationContext()));
        // currentHead must be set. The location may be null.
        intent.putExtra("WAREHOUSE_ID", currentHead.location_to_id);
        intent.putExtra("LOCATION", currentLocation);
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);

        startActivity(intent);
    }

}
