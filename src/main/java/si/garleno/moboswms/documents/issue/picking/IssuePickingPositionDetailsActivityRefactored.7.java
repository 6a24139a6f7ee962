package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.documents.issue.batchpicking.IssueBatchPickingDocumentsActivity;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Shows one picking position with item and location panels coloured by confirmation state, and
 * drives closing of the document.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    //region View binding
    @BindView(R.id.content_issue_picking_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_issue_picking_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_issue_picking_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_issue_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_issue_picking_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_issue_picking_position_details_common_ll_item)
    RelativeLayout llItem;
    @BindView(R.id.content_issue_picking_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_issue_picking_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;
    @BindView(R.id.content_issue_picking_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    //endregion View binding


    //region Method flags and variables
    public ResponseDocumentHead currentHead;
    public DocumentPositionViewLine currentPosition;
    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    public ResponseProduct currentProduct;
    /**
     * -1 until a location is chosen.
     */
    int currentLocationId = -1;
    public boolean showAlert = true;
    private boolean allowOnlyService;
    /**
     * -1 until looked up in startDocumentClosure.
     */
    public int deliveryCarrierId = -1;
    public boolean cashOnDelivery = false;
    private MenuItem manuallyConfirmPositionMenuItem;
    Activity activity;
    Boolean refund;
    Boolean fromPickingSearch;
    List<WorkerMenu> mWorkerMenuList;
    boolean fragile = false;
    String sourceActivity;
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    /**
     * Starts true and is cleared only when the server reports the document as not 100% filled.
     */
    boolean documentIsOneHundredPercentFilled = true;
    private Date packageDatePosition;
    /**
     * Empty while no product is shown.
     */
    private String productClickSearchCode = "";
    private long mLastClickTime;
    int currentProductId = -1;
    //endregion Method flags and variables


    //region Update screen functions

    public void updateScreenWithCurrentProduct(ResponseProduct product) {
        if (product != null) {
            productClickSearchCode = product.code;
            tvItemCode.setText(product.code);
            tvItemName.setText(product.name);
            tvMeasureUnit.setText(product.unit_of_measure);

            // Settings 1701-1703 equal to 1 override the title, code and name set above with
            // custom product fields.
            if (Session.getDocumentSetting(1701, getApplicationContext()).getIntValue() == 1)
                tvItemTitle.setText(CommonFunctions.getProductDisplayCustomField(product, 1701, getApplicationContext()));
            if (Session.getDocumentSetting(1702, getApplicationContext()).getIntValue() == 1)
                tvItemCode.setText(CommonFunctions.getProductDisplayCustomField(product, 1702, getApplicationContext()));
            if (Session.getDocumentSetting(1703, getApplicationContext()).getIntValue() == 1)
                tvItemName.setText(CommonFunctions.getProductDisplayCustomField(product, 1703, getApplicationContext()));

            // bookkeeping type 2 has no location
            if (product.id_bookkeeping_type == 2)
                llLocation.setVisibility(View.INVISIBLE);
            else llLocation.setVisibility(View.VISIBLE);

            currentProductId = product.id;

            // Stock is fetched only once a location is known, after currentProductId is set.
            if (currentLocationId != -1) {
                getStockAmount();
            }

            updateScreenWithDefaultProductZones(product);

        }
        // Assigned even when null, and the product panel still turns green.
        currentProduct = product;
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        updateScreenWithProductWarnings(product);
        setActionText();
    }

    private void setLocationStyle(EnumStyles.PositionDetailsCommonStyle locationStyle) {
        switch (locationStyle) {
            case InputRejected:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                locationConfirmed = false;
                break;
            case InputAccepted:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                locationConfirmed = true;

                // Manual confirm needs both panels green. Whichever setter runs last enables it.
                if (manuallyConfirmPositionMenuItem != null && productConfirmed) {
                    manuallyConfirmPositionMenuItem.setEnabled(true);
                }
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
            default:
                break;
        }

        // Weighted RGB luma (0.299, 0.587, 0.114) on a 0..255 scale. Above 186 the text turns
        // black, otherwise white. Yellow (255,255,0) gives 225.9 and black text; red (255,0,0)
        // gives 76.2 and white text.
        double luminance = (0.299 * Color.red(((ColorDrawable) llLocation.getBackground()).getColor())
                + 0.587 * Color.green(((ColorDrawable) llLocation.getBackground()).getColor())
                + 0.114 * Color.blue(((ColorDrawable) llLocation.getBackground()).getColor()));

        if (luminance > 186) {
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
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                productConfirmed = false;
                break;
            case InputAccepted:
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                productConfirmed = true;

                // Rebuilds the options menu so it reflects the new product state.
                invalidateOptionsMenu();
                if (manuallyConfirmPositionMenuItem != null) {
                    // Bookkeeping type 2 needs no location, so product confirmation alone enables
                    // manual confirm.
                    if ((productConfirmed && locationConfirmed) || (productConfirmed && currentPosition.getId_Bookkeeping_Type() == 2)) {
                        manuallyConfirmPositionMenuItem.setEnabled(true);
                    }
                }

                break;
            case Default:
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_transparent));
                productConfirmed = false;
                break;
            case AwaitingConfirmation:
            case Focused:
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                productConfirmed = false;
                // Clears the product so later decimal and overshoot checks treat it as not yet
                // scanned.
                currentProduct = null;
                break;
            default:
                break;
        }

        // Inverted luma on a 0..1 scale: below 0.5 means luma above 127.5 of 255, so text turns
        // black. Yellow gives 1 - 225.9/255 ≈ 0.11 (black text); red gives 1 - 76.2/255 ≈ 0.70
        // (white text).
        double luminance = (1 - (0.299 * Color.red(((ColorDrawable) llItem.getBackground()).getColor())
                + 0.587 * Color.green(((ColorDrawable) llItem.getBackground()).getColor())
                + 0.114 * Color.blue(((ColorDrawable) llItem.getBackground()).getColor())) / 255);

        if (luminance < 0.5) {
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

    private void callDocumentsActivity() {
        // Unboxing a null fromPickingSearch or refund throws, so both must be set before this
        // runs. The picking-search flag is checked first.
        if (fromPickingSearch) {
            Intent documentsActivityIntent = new Intent(this, PickingSearchActivity.class);
            documentsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            documentsActivityIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            documentsActivityIntent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(documentsActivityIntent, 11);
        } else if (refund) {
            Intent documentsActivityIntent = new Intent(this, RefundDocumentsActivity.class);
            documentsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            documentsActivityIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            documentsActivityIntent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(documentsActivityIntent, 11);
        } else {
            Intent documentsActivityIntent;
            if ("ISSUE_BATCH_PICKING_DOCUMENTS".equals(sourceActivity)) {
                documentsActivityIntent = new Intent(this, IssueBatchPickingDocumentsActivity.class);
            } else {
                documentsActivityIntent = new Intent(this, IssuePickingDocumentsActivity.class);
            }
            // This branch starts without a result request and does not pass the worker menu list.
            documentsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            documentsActivityIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            startActivity(documentsActivityIntent);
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
     * Whole amounts are enforced only when a product is set and allow_decimal is 0. Otherwise any
     * amount passes.
     */
    private boolean checkAllowDecimal(BigDecimal newAmount) {
        if (currentProduct != null) {
            if (currentProduct.allow_decimal == 0) {
                return CommonFunctions.isIntegerValue(newAmount);
            }
        }
        return true;
    }

    /**
     * Requires at least one pick and a non-zero quantity already on the document.
     */
    private boolean positionHasDetails() {
        return (currentPosition != null && !currentPosition.getPicks().isEmpty())
                && currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) != 0;
    }


    // calculates how much product is ordered on order detail, using new detail amount
    private BigDecimal getAmountOvershootForOrderPositionDetail(BigDecimal newAmount, boolean stockCapped) {
        // check if we should allow overshoot
        if (!(allowOnlyService || currentPosition.getId_Order_Position() != null)
                || (currentProduct != null && currentProduct.id_bookkeeping_type == 2))
            return BigDecimal.ZERO;

        //disallow overshoot if quantities differ in sign
        if (currentPosition != null && newAmount != null) {
            // Opposite signs return null rather than zero, so callers must tell null apart from
            // BigDecimal.ZERO. A zero new amount has signum 0 and passes this check.
            int currentQtySign = currentPosition.getQty_Ordered_Total_For_Position().signum();
            int newQtySign = newAmount.signum();
            if (currentQtySign > 0 && newQtySign < 0)
                return null;
            else if (currentQtySign < 0 && newQtySign > 0)
                return null;
        }

        boolean isIssuePickingProcessActivity = Session.getDocumentSetting(1110, getApplicationContext()).getIntValue() == 1;
        boolean documentSetting2002Active = Session.getDocumentSetting(2002, getApplicationContext()).getIntValue() == 1;
        // With setting 2002 active, overshoot is counted only for stock-capped amounts.
        if (documentSetting2002Active && !stockCapped) {
            return BigDecimal.ZERO;
        }


        // A zero ordered total never yields an overshoot. It also keeps the sign clamp below from
        // seeing a zero total.
        if (currentPosition.getQty_Ordered_Total_For_Position().compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // if there is no order position, do not calculate overshoot
        if (currentPosition != null && currentPosition.getId_Order_Position() == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal overshoot = BigDecimal.ZERO;
        if (newAmount != null) {
            if (isIssuePickingProcessActivity) {
                if (currentPosition == null) {
                    return BigDecimal.ZERO;
                }
                int strategy = Session.getDocumentSetting(1111, getApplicationContext()).getIntValue();

                if (currentPosition.getProduct_Type() == 1) {
                    // Product type 1 compares against the normalized ordered quantity, whatever
                    // the strategy.
                    overshoot = newAmount.subtract(currentPosition.getQty_Ordered_Normalized());
                }
                else if (strategy == IFC.StockSortStrategy.SortMode.DATE_FIFO.getValue()) {
                    BigDecimal docPosAmountLocations = currentPosition.getDocument_Position_Sum_All_Locations();
                    BigDecimal amount = currentPositionDetail.getQty_Filled();
                    // Replaces this pick's filled quantity with the new amount across all
                    // locations, then compares with the ordered total. Sum 10, filled 4, new 6,
                    // ordered 10 gives 10 - 4 + 6 - 10 = 2.
                    overshoot = docPosAmountLocations.subtract(amount).add(newAmount).subtract(currentPosition.getQty_Ordered_Total_For_Position());
                }
                else {
                    // Other strategies compare only against the quantity ordered on this pick.
                    overshoot = newAmount.subtract(currentPositionDetail.getQty_Ordered_On_Pick());
                }
            } else {
                if (currentPositionDetail.getIs_Delegated()) {
                    // Delegated picks compare against their own ordered quantity, not the position
                    // total.
                    overshoot = newAmount.subtract(currentPositionDetail.getQty_Ordered_On_Pick());

                } else {
                    BigDecimal docPosAmountLocations = currentPosition.getDocument_Position_Sum_All_Locations();
                    BigDecimal amount = currentPositionDetail.getQty_Filled();
                    overshoot = docPosAmountLocations.subtract(amount).add(newAmount).subtract(currentPosition.getQty_Ordered_Total_For_Position());
                }
            }


            if (documentSetting2002Active) {
                if (overshoot.compareTo(BigDecimal.ZERO) > 0) {
                    if (stockCapped) {
                        // Only the part above the allowed capped-stock overshoot counts. A
                        // negative result is clamped to zero below.
                        overshoot = overshoot.subtract(currentPosition.getCappedStockAllowedOvershoot());
                    } else {
                        overshoot = BigDecimal.ZERO;
                    }

                }
            }

            // Keeps overshoot only in the direction of the order. For ordered -5, an overshoot of
            // 2 becomes 0; for ordered 5, an overshoot of -1 becomes 0.
            if (currentPosition.getQty_Ordered_Total_For_Position().signum() < 0) {
                return overshoot.signum() > 0 ? BigDecimal.ZERO : overshoot;
            } else {
                return overshoot.signum() < 0 ? BigDecimal.ZERO : overshoot;
            }
        } else {
            return BigDecimal.ZERO;
        }
    }


    //endregion Update screen functions

    //region Top bar menu
    public void onCloseDocumentClick() {
        // Ignores taps within 1000 ms of the last one. elapsedRealtime is not affected by
        // wall-clock changes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (currentHead != null) {
            requestCheckIfExpectedAmountProcessed(currentHead);
        }
    }

    private void checkClosePermissions(ResponseDocumentPositionList response) {
        // Unless setting 1094 is 1, an empty document cannot be closed.
        if (1 != Session.getDocumentSetting(1094, activity).getIntValue()) {
            if (CommonFunctions.isDocumentEmpty(currentHead, activity)) {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.empty_document_close_error)
                        , null, R.drawable.ic_warning_white_48dp, activity, null);

                if (!activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
                return;
            }
        }

        // Closing needs fully realized components and passed expected-amount checks. Otherwise
        // only an alert is shown.
        if (CommonFunctions.allComponentsAreFullyRealized(response, refund, activity)) {
            if (isExpectedAmountProcessed(response)) {
                // Resets showAlert so the legacy close path asks for confirmation again.
                showAlert = true;
                closeDocument();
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

    private boolean isExpectedAmountProcessed(ResponseDocumentPositionList response) {
        if (response != null && response.documentPositionList != null) {
            int notSetExpectedAmount = 0;
            int differentExpectedAmount = 0;
            for (ResponseDocumentPosition position : response.documentPositionList) {
                // Counts only positions with a picking head, or bookkeeping type 1 ones without
                // one. compareTo treats 1.0 and 1.00 as equal.
                if (position.picking_head != null || (position.picking_head == null && position.product_bookkeeping_type_id == 1)) {
                    if (position.expected_amount != null) {
                        if (position.sum_amount == null) {
                            ++notSetExpectedAmount;
                        } else if (position.sum_amount.compareTo(position.expected_amount) != 0) {
                            ++differentExpectedAmount;
                        }
                    }
                }
            }
            // Setting 1035 replaces the expected-amount check with the server-side 100% check. The
            // counts above are then ignored.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1035, this), 1, false)) {
                Boolean successfulClosure = checkIfDocumentOneHundredPercentFilled(currentHead.id);
                return successfulClosure;
            } else if ((notSetExpectedAmount > 0 || differentExpectedAmount > 0) && CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(2014, this), 0, true)) {
                BlockingAlertDialogBuilder.with(this)
                        .setTitle(getString(R.string.expected_amount_mismatch_title))
                        .setMessage(String.format(getString(R.string.expected_amount_mismatch_message), notSetExpectedAmount, differentExpectedAmount))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            showAlert = false;
                            closeDocument();
                        })
                        .show();
                // Returns false because the dialog's Close button closes the document itself, with
                // showAlert off so no second confirmation appears.
                return false;
            }
        }
        return true;
    }

    public boolean checkIfDocumentOneHundredPercentFilled(int documentId) {
        // With no package date an empty string is sent. Formatting uses the default locale and
        // time zone.
        String packageDate = packageDatePosition != null ? new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition) : "";

        Log.e("Thread ", Thread.currentThread().getName());
        // get() below blocks the calling thread until the request finishes.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<Object> checkOneHundredPercent = executor.submit(() -> {
            Response response = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).checkIfDocumentOneHundredPercentFilled(documentId, packageDate).execute();
            // The task yields either the response body or Boolean false. The instanceof check
            // below turns both false and any non-ResponseBoolean body into a refusal to close.
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }
            return false;
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(checkOneHundredPercent, activity);
            Object checkResult = checkOneHundredPercent.get();
            // failed request yields no ResponseBoolean
            if (!(checkResult instanceof ResponseBoolean)) {
                return false;
            }
            ResponseBoolean result = (ResponseBoolean) checkResult;
            if (!result.boolVal) {
                // This is only ever set to false here, never back to true.
                documentIsOneHundredPercentFilled = false;
                new AlertDialog.Builder(activity)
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

    //endregion Top bar menu

    //region Close document
    private void closeDocument() {
        if (currentHead != null) {
            // The new close method hands off to FinalEdit. The legacy path confirms, then fetches
            // the courier package number first.
            if (!Session.isLegacyCloseMethod(activity)) {
                WebService.runSilent = false;
                try {
                    if (PostalDeliveryFunctions.Companion.getPreloadStarted()) {
                        // Waits for the postal preload to finish before FinalEdit opens, blocking
                        // the calling thread. An interrupt is ignored and the flow continues.
                        PostalDeliveryFunctions.Companion.isFinishedLoading().await();
                    }
                } catch (InterruptedException ignored) {
                }

                Intent intent = new Intent(activity, FinalEdit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DOCUMENT_HEAD", currentHead);
                intent.putExtra("FRAGILE", fragile);

                launcher.launch(intent);
            } else {
                // The close_document_when_processed preference skips the confirmation dialog.
                if (showAlert && !CommonFunctions.getBooleanPreference(activity, "close_document_when_processed")) {
                    BlockingAlertDialogBuilder.with(this)
                            .setMessage(getString(R.string.close_document_message))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.close, (dialog, which) -> checkIfDocumentHasCourierPackageNumber(currentHead.id))
                            .show();
                } else {
                    checkIfDocumentHasCourierPackageNumber(currentHead.id);
                }
            }
        }
    }

    public void checkIfDocumentHasCourierPackageNumber(int documentId) {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .getDocumentCourierPackageNumber(documentId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        boolean requestIsError = CommonFunctions.requestIsErrorJson(IssuePickingPositionDetailsActivityRefactored.this.activity, response);
                        // Closure continues only with a non-error, non-null body. Otherwise this
                        // callback stops the flow.
                        if (!requestIsError && response.body() != null) {
                            currentHead.courier_package_number = response.body();
                            startDocumentClosure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        CommonFunctions.requestShowFailure(IssuePickingPositionDetailsActivityRefactored.this.activity, t);
                    }
                });
    }

    private void startDocumentClosure() {
        // An existing courier package number closes the document at once, skipping all carrier
        // lookups.
        if (currentHead.courier_package_number != null && !currentHead.courier_package_number.isEmpty()) {
            requestCloseDocument(currentHead);
        } else {
            int showNumberOfPackagesDialogSetting = Session.getDocumentSetting(1006, getApplicationContext()).getIntValue();

            deliveryCarrierId = getDeliveryCarrierId(currentHead.id);
            cashOnDelivery = getCashOnDelivery(currentHead.id);
            // carriers that use package types
            if (deliveryCarrierId == 3
                    || deliveryCarrierId == 2
                    || deliveryCarrierId == 20
                    || deliveryCarrierId == 19) {
                getPackageTypes(currentHead.id);
            }

            // Carriers 3 and 20 also load default package types, delivery services and the UPN
            // setting.
            if (deliveryCarrierId == 3 || deliveryCarrierId == 20) {
                getDefaultPackageTypes(currentHead.id);
                getDeliveryServices(currentHead.id);
                getCheckedDeliveryServices(currentHead.id);
                getUpnDefaultSetting(currentHead.id);
            }

            if (deliveryCarrierId == 13) {
                getConsignmentPayerSetting(currentHead.id);
            }

            // Setting 1006 = 1 asks for the package count before closing. Otherwise the document
            // closes directly.
            if (showNumberOfPackagesDialogSetting == 1) {
                showNumberOfPackagesDialog();
            } else {
                requestCloseDocument(currentHead);
            }
        }
    }

    //endregion Close document
}
