/*
 * On every resume, requests the document's full position list, finds the current position in it by
 * id to set the arrow index, and refreshes that position's amounts. showPosition then fills the
 * header and starts two more requests: the product lookup for its name and default location, and
 * the detail list, which becomes the allocation rows. mDocumentPosition, mAmountAllOrders and
 * mIndex are the shared state: the arrows change them, showPosition reads them, and
 * openPositionDetail passes the position and amount on with this screen's own extras.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.ReceiveAllocationAdapter;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductReceiveAllocation;

/**
 * A receive picking position whose destination warehouse has locations, expanded: where its
 * received amount lies (one row per detail: location and amount), the amount of this order and of
 * all orders of the product, the product's default location. The arrows step through the
 * document's positions; a row or the button opens the position detail to receive more. Opened by
 * the receive picking positions with the extras of callPositionExpandedViewActivity.
 */
public class ReceivePickingPositionExpandedViewActivity extends AppCompatActivity {

    /**
     * The bound views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.activity_receive_document_position_expanded_view_cl_container) CoordinatorLayout clContainer;
    @BindView(R.id.fab_receive_picking_document_position_expanded_view) FloatingActionMenu fab;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_title) TextView tvTitle;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_order) TextView tvOrder;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_product) TextView tvProduct;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_rv_position) RecyclerView rvExpandedPositions;
    @BindView(R.id.content_receive_document_position_empty_expanded_view_listview_note) TextView tvEmptyListNotification;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_value_amount_received) TextView tvAmountThisOrder;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_value_amount_all_orders) TextView tvAmountAllOrders;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_default_location) TextView tvDefaultLocation;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_tv_navigation_counter) TextView tvNavigationCounter;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_ib_left) ImageButton ibNavigateBack;
    @BindView(R.id.content_receive_picking_document_position_expanded_view_ib_right) ImageButton ibNavigateForward;

    /**
     * Read from the DOCUMENT_HEAD extra; the title and every request use it, so the extra is
     * required.
     */
    private ResponseDocumentHead mDocumentHead;
    /**
     * The position shown. The arrows replace it with a new object; each position-list response
     * updates it in place with the server's amounts.
     */
    private DocumentPosition mDocumentPosition;
    /**
     * The amount for all orders of the product, as display text. It starts from the extra and
     * becomes the current position's orders_product_sum_expected_amount when the arrows move.
     */
    private String mAmountAllOrders;
    /** The document's positions, in the order the arrows step through them. */
    private List<ResponseDocumentPosition> mPositions = new ArrayList<>();
    /**
     * Index of mDocumentPosition in mPositions, or -1 until a list response finds it; while it is
     * -1, the counter text is empty.
     */
    private int mIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_picking_position_expanded_view);
        // Binding must come before any use of the bound fields below.
        ButterKnife.bind(this);
        mDocumentHead = getIntent().getParcelableExtra("DOCUMENT_HEAD");
        mDocumentPosition = getIntent().getParcelableExtra("DOCUMENT_POSITION");
        mAmountAllOrders = getIntent().getStringExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT");
        rvExpandedPositions.setLayoutManager(new WrapContentLinearLayoutManager(this));
        tvTitle.setText(mDocumentHead.document_wms_head);
        // A tap on the menu button opens the detail of the position shown.
        fab.setOnMenuButtonClickListener(v -> openPositionDetail());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The amounts may have changed in the detail screen.
        requestPositions();
    }

    /** The arrows (left: back, right: forward) show the previous or next position of the document. */
    public void navigatePositions(View view) {
        // With no positions loaded yet, or an empty list, the arrows do nothing.
        if (mPositions.isEmpty()) return;
        // Any view other than the left arrow counts as forward.
        int step = view.getId() == R.id.content_receive_picking_document_position_expanded_view_ib_left ? -1 : 1;
        // Wraps around both ends. With 5 positions, back from index 0 gives (0-1+5)%5 = 4 and
        // forward from 4 gives (4+1+5)%5 = 0. While mIndex is still -1, forward gives 0 and back
        // gives 3, which is size minus 2.
        mIndex = (mIndex + step + mPositions.size()) % mPositions.size();
        // Builds a fresh DocumentPosition from the list entry instead of changing the one shown
        // before.
        DocumentPosition position = new DocumentPosition();
        position.fillData(mPositions.get(mIndex));
        mDocumentPosition = position;
        // Same plain formatting as the amounts: 24.000 becomes "24", and a null sum becomes "0".
        mAmountAllOrders = mPositions.get(mIndex).orders_product_sum_expected_amount == null ? "0"
                : mPositions.get(mIndex).orders_product_sum_expected_amount.stripTrailingZeros().toPlainString();
        showPosition();
    }

    private void requestPositions() {
        // Passes null as the product argument, whereas the linked-orders screen passes a product
        // id there.
        WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this)
                .getReceivePickingDocumentPositionList(mDocumentHead.id, true, false, null)
                .enqueue(new Callback<ResponseDocumentPositionList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                        // On an error or a null body, the old list stays and nothing is redrawn.
                        if (CommonFunctions.requestIsErrorJson(ReceivePickingPositionExpandedViewActivity.this, response) || response.body() == null) return;
                        // The loop does not stop at the first match, so with duplicate ids the
                        // last one sets mIndex. Null ids are skipped, and ids are compared with
                        // equals, not by reference.
                        mPositions = response.body().documentPositionList;
                        for (int i = 0; i < mPositions.size(); i++) {
                            if (mPositions.get(i).id != null && mPositions.get(i).id.equals(mDocumentPosition.getId())) {
                                mIndex = i;
                                mDocumentPosition.fillData(mPositions.get(i));
                            }
                        }
                        // Redraws even when the position was not found, keeping the previous
                        // index.
                        showPosition();
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                        CommonFunctions.requestShowFailure(ReceivePickingPositionExpandedViewActivity.this, t);
                    }
                });
    }

    private void showPosition() {
        tvOrder.setText(mDocumentPosition.getPickingHead());
        tvProduct.setText(mDocumentPosition.getProductCode());
        // Shows received over expected for this order: a sum of 3.000 and an expected 10.00 show
        // "3/10", and a null amount shows 0.
        tvAmountThisOrder.setText(String.format("%s/%s", plain(mDocumentPosition.getSumAmount()), plain(mDocumentPosition.getExpectedAmount())));
        tvAmountAllOrders.setText(mAmountAllOrders);
        // The counter is 1-based: index 2 of 7 positions shows "3/7".
        tvNavigationCounter.setText(mIndex < 0 ? "" : String.format("%s/%s", mIndex + 1, mPositions.size()));
        // Every redraw starts both requests again, so each arrow tap and each resume costs two
        // more calls.
        requestDefaultLocation();
        requestDetails();
    }

    /**
     * Treats null as zero and drops trailing zeros without scientific notation: 1.50 gives "1.5",
     * and 100.00 gives "100" rather than "1E+2".
     */
    private static String plain(BigDecimal amount) {
        return (amount == null ? BigDecimal.ZERO : amount).stripTrailingZeros().toPlainString();
    }

    private void requestDefaultLocation() {
        // Looks up the position's product together with the document head id; only the first
        // product returned is used.
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                .getProducts(mDocumentPosition.getProductId(), null, null, mDocumentHead.id, null)
                .enqueue(new Callback<ResponseProductList>() {
                    @Override
                    public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response) {
                        // With an empty product list, the product line keeps only the code set by
                        // showPosition, and the default location keeps its earlier text.
                        if (CommonFunctions.requestIsErrorJson(ReceivePickingPositionExpandedViewActivity.this, response) || response.body() == null
                                || response.body().productList.isEmpty()) return;
                        // Appends the product's name to the code that showPosition already set.
                        tvProduct.setText(String.format("%s %s", mDocumentPosition.getProductCode(), response.body().productList.get(0).name));
                        tvDefaultLocation.setText(response.body().productList.get(0).default_location_barcode);
                    }

                    @Override
                    public void onFailure(Call<ResponseProductList> call, Throwable t) {
                        CommonFunctions.requestShowFailure(ReceivePickingPositionExpandedViewActivity.this, t);
                    }
                });
    }

    /** The position's details, each where its amount was put. */
    private void requestDetails() {
        // The details come from the receive API, not the receive picking API used for the position
        // list.
        WebService.createService(RestInterface.class, "AndroidReceiveApi.svc/", this)
                .getDocumentPositionDetailListWithLocation(mDocumentPosition.getId(), null)
                .enqueue(new Callback<ResponseDocumentPositionDetailList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentPositionDetailList> call, Response<ResponseDocumentPositionDetailList> response) {
                        if (CommonFunctions.requestIsErrorJson(ReceivePickingPositionExpandedViewActivity.this, response) || response.body() == null) return;
                        List<ResponseProductReceiveAllocation> allocations = new ArrayList<>();
                        for (ResponseDocumentPositionDetail detail : response.body().documentPositionDetailList) {
                            // Details with a zero amount get no row, and the empty-list note
                            // counts only the rows left.
                            if (detail.getDetailAmount().signum() == 0) continue;
                            ResponseProductReceiveAllocation allocation = new ResponseProductReceiveAllocation();
                            allocation.id_document_position = detail.id_document_position;
                            // A detail without an id is stored as 0.
                            allocation.id_document_position_detail = detail.id == null ? 0 : detail.id;
                            allocation.location_to_id = detail.id_stock_to;
                            allocation.location_to_barcode = detail.location_to_barcode;
                            allocation.detail_amount = detail.getDetailAmount();
                            allocations.add(allocation);
                        }
                        // A new adapter per response replaces the previous position's rows.
                        ReceiveAllocationAdapter adapter = new ReceiveAllocationAdapter(allocations);
                        // Every row opens the same detail screen for the whole position, whichever
                        // row is tapped.
                        adapter.setListeners(item -> openPositionDetail());
                        rvExpandedPositions.setAdapter(adapter);
                        tvEmptyListNotification.setVisibility(allocations.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentPositionDetailList> call, Throwable t) {
                        CommonFunctions.requestShowFailure(ReceivePickingPositionExpandedViewActivity.this, t);
                    }
                });
    }

    /** The position detail with the extras this screen was given, for the position shown. */
    private void openPositionDetail() {
        Intent intent = new Intent(getApplicationContext(), ReceivePickingPositionDetailsActivity.class);
        // Copies this screen's extras first, then replaces the position and the amount. The detail
        // screen therefore gets the position reached with the arrows, not the one this screen was
        // opened with.
        intent.putExtras(getIntent());
        intent.putExtra("DOCUMENT_POSITION", mDocumentPosition);
        intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", mAmountAllOrders);
        startActivity(intent);
    }
}
