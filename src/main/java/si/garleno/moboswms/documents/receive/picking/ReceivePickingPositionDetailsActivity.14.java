package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.github.clans.fab.FloatingActionMenu;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseProduct;

/**
 * Shows and edits the details of one receive-picking document position, including lot, serial and
 * item variants, and navigates between positions.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    /*region LOCAL FIELDS*/

    public DocumentPosition currentPosition;

    public DocumentPositionDetail currentPositionDetail;

    public ResponseDocumentHead currentHead;

    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;

    Activity activity;

    ScheduledFuture<?> scheduledFuture;

    /**
     * Ids of details being deleted; their ids are cleared when the delete response arrives.
     */
    public Set<Integer> currentDeleteDetailsIds = new HashSet<Integer>();
    /**
     * Added to the position sum when the server reports the parent position deleted, then reset to
     * zero.
     */
    BigDecimal diffAmount = BigDecimal.ZERO;

    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = R.menu.menu_position_details_receive_picking;
    int positionAction = 12;
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;



    /**
     * Executor used to delay position navigation after the navigation buttons are clicked.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    @BindView(R.id.content_receive_picking_position_details_tv_value_amount_received)
    TextView tvAmountThisOrder;
    @BindView(R.id.content_receive_picking_position_details_tv_value_amount_all_orders)
    TextView tvAmountAllOrders;

    /**
     * Kept as a plain string and shown as the denominator of the all-orders amount.
     */
    private String mAllOrdersSum = BigDecimal.ZERO.toPlainString();

    @BindView(R.id.fab_menu_receive_picking_position_details)
    FloatingActionMenu fabMenu;

    /**
     * Accumulated navigation offset from button clicks.
     */
    public int navigatePositionLocation;
    @BindView(R.id.content_receive_picking_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_1)
    TextView tvUnassignedToSSCCAsPerPack1;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_2)
    TextView tvUnassignedToSSCCAsPerPack2;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_1_title)
    TextView tvUnassignedToSSCCAsPerPack1Title;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_2_title)
    TextView tvUnassignedToSSCCAsPerPack2Title;
    private boolean ssccAmount1Check;
    private boolean ssccAmount2Check;

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;

    /*endregion*/

    /*region METHODS FOR PROCESSING DOCUMENT POSITION DETAILS RESPONSE*/

    private void onShowDocumentPositionDetailListResponse(ResponseDocumentPositionDetailList response) {
        // A position created here gets a listener so any later change to its details recomputes
        // the unassigned-to-SSCC statistics.
        if (currentPosition == null) {
            currentPosition = new DocumentPosition();
            currentPosition.PositionDetailContentChangedListener = () -> calculateUnassignedDetailsStatistics();
        }

        if (currentPositionDetail == null) {
            currentPositionDetail = new DocumentPositionDetail();
        }

        // Details are filled first and then collapsed by SSCC code, so the collapse works on the
        // freshly filled list.
        currentPosition.fillDetails(response.documentPositionDetailList);
        DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getDocumentPositionDetailsList());

        if (currentHead.id_document_type != null && currentHead.id_document_type == 21) {
            fabMenu.setVisibility(View.GONE);
        }

        if (currentPosition.getDocumentPositionDetailsList() != null &&
                currentPosition.getDocumentPositionDetailsList().size() > 0 &&
                (currentPosition.getDocumentPositionDetailsList().get(0)).getId() != null) {
            positionAction = 12;
        }

        CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation());

        // Product type picks the stub to refresh: 2 uses the lot stub, 3 and 4 the serial stub, 1
        // the item stub. The matching stub is dereferenced without a null check here. Any other
        // type updates only the property notification at the end.
        if (currentPosition.getIdProductType() == 2) {
            this.lotStub.rvPosLots.getAdapter().notifyDataSetChanged();

            // Falls back to the suggested product when none has been scanned.
            CommonFunctions.refreshDetailSumAmountView(
                    currentPosition.getAmountOnLocation(),
                    currentProduct == null ? currentSuggestedProduct : currentProduct,
                    this.lotStub.tvAmount,
                    this.lotStub.tvAmountPack1,
                    this.lotStub.tvAmountPack2,
                    false, activity);

            // Shown as sum over expected for this order, e.g. "5/10".
            tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),  CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));
            this.completePositionSumAmount = currentPosition.getSumAmount();

        } else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
            this.serialStub.rvPosSerials.getAdapter().notifyDataSetChanged();

            CommonFunctions.refreshDetailSumAmountView(
                    currentPosition.getAmountOnLocation(),
                    currentProduct == null ? currentSuggestedProduct : currentProduct,
                    this.serialStub.tvAmount,
                    this.serialStub.tvAmountPack1,
                    this.serialStub.tvAmountPack2,
                    false, activity);

            tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),  CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));
            this.completePositionSumAmount = currentPosition.getSumAmount();

        }
        else if (currentPosition.getIdProductType() == 1) {


            CommonFunctions.refreshDetailSumAmountView(
                    currentPosition.getAmountOnLocation(),
                    currentProduct == null ? currentSuggestedProduct : currentProduct,
                    itemStub.tvAmount,
                    itemStub.tvAmountPack1,
                    itemStub.tvAmountPack2,
                    false, activity);

            tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),  CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));
            this.completePositionSumAmount = currentPosition.getSumAmount();

            // For items the current detail becomes the one with a null or empty SSCC. With an
            // empty or null list the previous detail is kept.
            if (currentPosition.getDocumentPositionDetailsList() != null && !currentPosition.getDocumentPositionDetailsList().isEmpty()) {
                currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getDocumentPositionDetailsList());
            }
            updateTypeNDetails(null);

        }


        currentPosition.notifyPropertyChanged();
    }

    private void calculateUnassignedDetailsStatistics() {
        List<ResponseProduct> products = new ArrayList<ResponseProduct>();
        // The scanned product takes priority over the suggested one. The product type is passed
        // only from the scanned product, so it is null when only a suggestion exists. Without any
        // product nothing is shown or hidden.
        var product = (currentProduct == null) ? this.currentSuggestedProduct : currentProduct;
        if (product != null) {
            products.add(product);
            Map<Integer, BigDecimal> notAssignedAmounts = DocumentUtility.getNumberOfDetailsWithoutSSCCAssignedForProduct(
                    currentPosition.getDocumentPositionDetailsList(),
                    currentHead.sscc_list,
                    currentProduct != null ? currentProduct.id_product_type : null
            );

            DocumentUtility.CompareDetails compareDetails;
            String text;

            // Each pack row is shown only when its check flag is set. Green marks a successful
            // comparison and red a failed one.
            if (ssccAmount1Check) {
                tvUnassignedToSSCCAsPerPack1.setVisibility(View.VISIBLE);
                tvUnassignedToSSCCAsPerPack1Title.setVisibility(View.VISIBLE);
                compareDetails = DocumentUtility.checkAmountInPack1(products, notAssignedAmounts);

                // With a successful check and no unassigned amounts, a zero-amount entry carrying
                // the pack size is added so the formatted text still shows a row. get(0) cannot
                // fail because the product was added above.
                if (compareDetails.getSuccess() && notAssignedAmounts.isEmpty()) {
                    compareDetails.getProducts().add(new DocumentUtility.ProductInfo(
                            "",
                            BigDecimal.ZERO,
                            products.get(0).amount_in_pack_for_product)
                    );
                }
                text = DocumentUtility.formatProductDetails(compareDetails, false);


                tvUnassignedToSSCCAsPerPack1.setText(text);
                if (compareDetails.getSuccess()) {
                    tvUnassignedToSSCCAsPerPack1.setTextColor(ContextCompat.getColor(this, R.color.default_light_green));
                } else {
                    tvUnassignedToSSCCAsPerPack1.setTextColor(ContextCompat.getColor(this, R.color.default_red));
                }
            } else {
                tvUnassignedToSSCCAsPerPack1.setVisibility(View.GONE);
                tvUnassignedToSSCCAsPerPack1Title.setVisibility(View.GONE);
            }

            if (ssccAmount2Check) {
                tvUnassignedToSSCCAsPerPack2.setVisibility(View.VISIBLE);
                tvUnassignedToSSCCAsPerPack2Title.setVisibility(View.VISIBLE);
                compareDetails = DocumentUtility.checkAmountInPack2(products, notAssignedAmounts);
                if (compareDetails.getSuccess() && notAssignedAmounts.isEmpty()) {
                    compareDetails.getProducts().add(new DocumentUtility.ProductInfo(
                            "",
                            BigDecimal.ZERO,
                            products.get(0).amount_in_pack_for_product_2)
                    );
                }
                text = DocumentUtility.formatProductDetails(compareDetails, false);


                tvUnassignedToSSCCAsPerPack2.setText(text);
                if (compareDetails.getSuccess()) {
                    tvUnassignedToSSCCAsPerPack2.setTextColor(ContextCompat.getColor(this, R.color.default_light_green));
                } else {
                    tvUnassignedToSSCCAsPerPack2.setTextColor(ContextCompat.getColor(this, R.color.default_red));
                }
            } else {
                tvUnassignedToSSCCAsPerPack2.setVisibility(View.GONE);
                tvUnassignedToSSCCAsPerPack2Title.setVisibility(View.GONE);
            }

        }
    }


    private void onDeletePositionDetailsResponse(ResponseDocumentPositionDetail response) {
        BigDecimal previousAmount = currentPosition.getSumAmount();
        // This local shadows the diffAmount field. It is the server sum minus the previous local
        // sum, e.g. previous 8 and response 5 give -3, and it is what is added to the all-orders
        // realised amount below. Code written as this.diffAmount reads the field instead.
        BigDecimal diffAmount = response.positionSumAmount.subtract(previousAmount);
        currentPosition.setCompletePositionSumAmount(response.positionSumAmount);
        if(currentPosition.getScanList() == null)
            currentPosition.setScanList(new ArrayList<>());

        currentPosition.setScanList(response.scanList);
        completePositionSumAmount = currentPosition.getCompletePositionSumAmount();


        if (currentPosition.getIdProductType() == 2) {
            if(lotStub != null && lotStub.listAdapter != null) {

                // Stock is given back for each checked lot by negating its amount. This runs
                // before removeSelected so the checked rows can still be read.
                for (DocumentPositionDetail detail : this.lotStub.listAdapter.getCheckedItems()) {
                    UpdateAvailableStockForLOT(detail, null,
                            detail.getDetailAmount().negate());
                }

                lotStub.listAdapter.removeSelected();
                // Amount on location is recomputed from the details left after removal.
                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());

                CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation().stripTrailingZeros());

                CommonFunctions.refreshDetailSumAmountView(
                        currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        this.lotStub.tvAmount,
                        this.lotStub.tvAmountPack1,
                        this.lotStub.tvAmountPack2,
                        false, activity);

                // The server sum is shown without trailing zeros, e.g. 5.000 against 10 reads
                // "5/10".
                tvAmountThisOrder.setText(String.format("%s/%s", response.positionSumAmount.stripTrailingZeros().toPlainString(), currentPosition.getExpectedAmount().toPlainString()));
            }
        }
        else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
            if(serialStub != null && serialStub.listAdapter != null) {
                serialStub.listAdapter.removeSelected();
                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());

                CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation().stripTrailingZeros());

                getStockAmount();

                CommonFunctions.refreshDetailSumAmountView(
                        currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        this.serialStub.tvAmount,
                        this.serialStub.tvAmountPack1,
                        this.serialStub.tvAmountPack2,
                        false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", response.positionSumAmount.stripTrailingZeros().toPlainString(), currentPosition.getExpectedAmount().toPlainString()));
            }
        }
        else if (currentPosition.getIdProductType() == 1) {
            if(itemStub != null) {
                getStockAmount();
                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());

                CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation().stripTrailingZeros());

                CommonFunctions.refreshDetailSumAmountView(
                        currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        this.itemStub.tvAmount,
                        this.itemStub.tvAmountPack1,
                        this.itemStub.tvAmountPack2,
                        false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", response.positionSumAmount.stripTrailingZeros().toPlainString(), currentPosition.getExpectedAmount().toPlainString()));
            }
        }

        if (currentPosition.getDocumentPositionDetailsList() != null) {

            currentPosition.setSumAmount(response.positionSumAmount);

            // Details whose ids were sent for deletion lose their id. Every remaining detail takes
            // the new position sum from the server. The id set itself is not cleared here.
            for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
                if (currentDeleteDetailsIds != null && currentDeleteDetailsIds.contains(detail.getId())) {
                    detail.setId(null);
                    currentPosition.notifyPropertyChanged();

                }
                detail.setPositionSumAmount(response.positionSumAmount);
            }
        }


        // When the server removed the whole position, the id is cleared and an empty detail is
        // started. A placeholder is requested only if a picking position id exists.
        if (response.parentPositionDeleted) {
            currentPosition.setId(null);
            currentPosition.setSumAmount(currentPosition.getSumAmount().add(this.diffAmount));
            this.diffAmount = BigDecimal.ZERO;
            currentPositionDetail = new DocumentPositionDetail();

            if (this.currentPosition.getPickingPositionId() != null) {
                requestPlaceholderForPickingPosition(this.currentPosition.getPickingPositionId(), this.currentPosition.getVirtualPickingPosition());
            }

        }

        currentPosition.setOrdersProductSumRealisedAmount(currentPosition.getOrdersProductSumRealisedAmount().add(diffAmount));
        // The sum always ends equal to the server's positionSumAmount.
        currentPosition.setSumAmount(response.positionSumAmount);
        updateAmountInPackView(currentProduct);

        // Shows realised over all-orders amount. A null all-orders value prints as 0.
        tvAmountAllOrders.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getOrdersProductSumRealisedAmount()), (mAllOrdersSum == null) ? BigDecimal.ZERO : mAllOrdersSum ));
        // Options menu goes back to the default and is redrawn.
        currentMenu = defaultMenu;
        invalidateOptionsMenu();
    }

    @OnClick( { R.id.content_receive_picking_position_details_common_iv_navigate_right, R.id.content_receive_picking_position_details_common_iv_navigate_left })
    public void navigatePositions(View view){
        // The direction comes from the button's tag, and the offset accumulates across clicks:
        // positive means forward, negative backward.
        if (view.getTag().equals(getString(R.string.tag_position_navigation_button_forward))) {
            navigatePositionLocation ++;
        } else if (view.getTag().equals(getString(R.string.tag_position_navigation_button_backward))) {
            navigatePositionLocation --;
        }

        if (navigatePositionLocation > 0) {
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation),  CommonFunctions.repeatChar(' ', navigatePositionLocation, 5), String.valueOf(navigatePositionLocation), CommonFunctions.repeatChar('>', navigatePositionLocation,  5)));
        } else {
            // Negative offsets show '<' marks and the absolute count.
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation),  CommonFunctions.repeatChar('<', navigatePositionLocation,  5), String.valueOf(Math.abs(navigatePositionLocation)), CommonFunctions.repeatChar(' ', navigatePositionLocation,  5)));
        }

        // cancel(false) drops a pending navigation without interrupting one already running. Only
        // the last click within a second navigates, using the accumulated offset: three forward
        // clicks give one move by +3.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(false);
        }

        // Wait a second after the last click before navigating, so repeated clicks add up
        scheduledFuture = scheduleTaskExecutor.schedule(() -> {
            // Views are touched only on the UI thread, not the executor's thread.
            // Integer.MAX_VALUE is passed as the id while the position has no id.
            this.runOnUiThread(() ->
                callPositionNavigation((currentPosition != null && currentPosition.getId() != null) ? currentPosition.getId() : Integer.MAX_VALUE,  navigatePositionLocation));

        }, 1000, TimeUnit.MILLISECONDS);
    }

    /** When user clicks on item navigation button, decide how to navigate between items. */
    public void callPositionNavigation(int currentPositionId, int moveBy){
        // A net offset of zero, such as forward then back, does nothing.
        if (moveBy == 0) return;
        // Sort mode 0 uses navigation by id. Any other mode fetches the list and navigates in the
        // sorted order.
        if (PositionSortHelper.getSortMode(this) != 0) {
            navigateSorted(currentPositionId, moveBy);
        } else {
            requestPositionNavigation(currentPositionId, moveBy);
        }
    }

    /** Fetch the position list of the current document and navigate through it
     *  in the active sort order. */
    private void navigateSorted(int currentPositionId, int moveBy) {
        var service = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPositionList> call = service.getReceivePickingDocumentPositionList(currentHead.id, true, false, null);
        call.enqueue(new Callback<ResponseDocumentPositionList>() {

            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                // An error response, a missing body or a missing list resets the navigation
                // counter.
                if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null || response.body().documentPositionList == null) {
                    clearNavigatePosition();
                    return;
                }
                onSortedListForNavigation(response.body().documentPositionList, currentPositionId, moveBy);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                clearNavigatePosition();
            }
        });
    }

    /** After fetching the list, locate current position index and open the next/prev. */
    private void onSortedListForNavigation(List<ResponseDocumentPosition> positions, int currentPositionId, int moveBy) {
        // The list is sorted with the same mode the user sees, so index arithmetic matches the
        // on-screen order.
        PositionSortHelper.sortDocumentPositions(positions, PositionSortHelper.getSortMode(this));

        int currentIndex = -1;
        for (int i = 0; i < positions.size(); i++) {
            if (matchesCurrentPickingPosition(positions.get(i))) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex < 0) {
            // Current position is not in the list. Fall back to ID navigation.
            requestPositionNavigation(currentPositionId, moveBy);
            return;
        }

        int targetIndex = currentIndex + moveBy;
        // Moving past either end, e.g. index 0 with moveBy -2, builds a position with id -1 and
        // passes it to the usual navigation response handler.
        if (targetIndex < 0 || targetIndex >= positions.size()) {
            ResponseDocumentPosition terminator = new ResponseDocumentPosition();
            terminator.id = -1;
            onNavigatePositionResponse(terminator);
            return;
        }

        relaunchWithNavigatedPosition(positions.get(targetIndex));
    }

    /** True when the given response row is the picking position currently being displayed. */
    private boolean matchesCurrentPickingPosition(ResponseDocumentPosition p) {
        if (currentPosition == null) return false;
        // Ids are compared as primitive ints after null mapping, so == compares values rather than
        // Integer references. A row matches only when picking position, product and navigated
        // location all agree, and two nulls count as equal.
        return normNavId(p.id_picking_position) == normNavId(currentPosition.getPickingPositionId())
                && normNavId(p.product_id) == normNavId(currentPosition.getProductId())
                && normNavId(p.id_location_navigated) == normNavId(currentPosition.getIdLocationNavigated());
    }

    /**
     * Maps null to -1, so a stored id of -1 would match a missing id.
     */
    private int normNavId(Integer value) {
        return value == null ? -1 : value.intValue();
    }
    /*endregion*/

}
