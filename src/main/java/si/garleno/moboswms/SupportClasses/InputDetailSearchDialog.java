/*
 * Lets the user pick one stock overview line for a product from a paged list loaded from the web
 * service, filtered by warehouse, location barcode, customer, document type and document head. The
 * outer AlertDialog only inflates and binds the layout; the shown window is mDialog. show opens it
 * and requests the first page, and scrolling to the end while idle requests the next page whenever
 * the previous page came back full; each response either replaces or extends the adapter. The
 * barcode listener is suspended at construction and restored on item selection, manual input, the
 * cancel button and the cancel handler installed by setOnCancelListener.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.adapters.StockOverviewRecyclerAdapter;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockOverview;
import si.garleno.moboswms.domain.response.ResponseStockOverviewList;

public class InputDetailSearchDialog extends AlertDialog {

    private Activity mActivity;
    private DialogListener mListener;
    private ManualInputListener mManualListener;
    private Runnable mCancelListener;
    private ResponseProduct mProduct;
    private StockOverviewRecyclerAdapter mAdapter;
    private StockOverviewRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Offset of the latest requested page: advanced by mQueryLimit for each appended page and
     * reset to 0 by a fresh load or any failed request.
     */
    private int mQueryOffset = 0;
    private int mQueryLimit = 20;
    private AlertDialog mDialog;
    @BindView(R.id.dialog_input_detail_search_rv_detail_list) RecyclerView rvDetailList;
    @BindView(R.id.dialog_input_detail_search_switcher) ViewSwitcher vsSwitcher;
    @BindView(R.id.dialog_input_detail_search_tv_limit_warning) TextView tvLimitWarning;
    @BindView(R.id.dialog_input_detail_search_tv_empty_list) TextView tvEmptyList;
    @BindView(R.id.dialog_input_detail_search_tv_count) TextView tvCount;

    private LinearLayoutManager mLayoutManager;
    /**
     * Updated on every scroll event and read when scrolling stops to tell whether the last item is
     * visible.
     */
    private int mCurrFirstVisibleItem, mCurrVisibleItemCount, mTotalItemCount;

    // Request filters
    private String mLocationBarCode;
    private Integer mWarehouseId;
    private final Integer mCustomerId;
    private int mDocumentTypeId;
    private Integer mDocumentHeadId;

    public InputDetailSearchDialog(Integer warehouseId,
                                   String locationBarCode,
                                   ResponseProduct product,
                                   Integer customerId,
                                   Activity activity,
                                   DialogListener dialogListener,
                                   ManualInputListener manualInputListener,
                                   int documentTypeId,
                                   Integer documentHeadId) {
        super(activity, true, null);

        mLocationBarCode = locationBarCode;
        mWarehouseId = warehouseId;
        mProduct = product;
        mCustomerId = customerId;
        mActivity = activity;
        mListener = dialogListener;
        mManualListener = manualInputListener;
        mDocumentTypeId = documentTypeId;
        mDocumentHeadId = documentHeadId;
        View dialogLayout = createView();

        // Suspended once the view is built; item selection, manual input and both cancel paths
        // call restoreBarcodeListener.
        BarcodeScanFlow.suspendBarcodeListener();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setView(dialogLayout);

        // Added only when a manual listener exists; the scanner is restored before the manual
        // input is shown, and the dialog closes on its own after the click.
        if (mManualListener != null) {
            builder.setNeutralButton(R.string.manual_input, (dialog, which) -> {
                BarcodeScanFlow.restoreBarcodeListener();

                if (mManualListener != null) {
                    mManualListener.showManualInput();
                }
            });
        }

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            BarcodeScanFlow.restoreBarcodeListener();

            if (mCancelListener != null) {
                mCancelListener.run();
            }
        });

        // Built without a positive button; an item click is the only way to report a selection.
        mDialog = builder.create();
    }

    /**
     * Forwards to mDialog, the dialog that is actually shown.
     */
    public void setTitle(String title) {
        if (mDialog != null) {
            mDialog.setTitle(title);
        }
    }

    /**
     * Also installs the back-press cancel handler; without this call, cancelling that way neither
     * restores the scanner nor runs a callback.
     */
    public void setOnCancelListener(Runnable onCancelListener) {
        mCancelListener = onCancelListener;

        if (mDialog != null) {
            mDialog.setOnCancelListener(
                    dialogInterface -> {
                        BarcodeScanFlow.restoreBarcodeListener();

                        if (mCancelListener != null) {
                            mCancelListener.run();
                        }
                    }
            );
        }
    }

    @Override
    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // The first page is requested after showing, with the offset reset to 0.
            requestGetStockOverviewList(false);
        }
    }

    private View createView() {
        LayoutInflater inflater = this.getLayoutInflater();
        ViewGroup vg = findViewById(R.id.dialog_input_detail_search_rl_root);
        View view = inflater.inflate(R.layout.dialog_input_detail_search, vg);
        ButterKnife.bind(this, view);

        mLayoutManager = new LinearLayoutManager(this.getContext());
        rvDetailList.setLayoutManager(mLayoutManager);
        rvDetailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is idle. Example with limit 20: a first page of 20 items loads offset
                // 20; if that page returns 7, the count 27 is below 40 and no further page is
                // requested.
                if (newState == 0 && mCurrFirstVisibleItem + mCurrVisibleItemCount >= mTotalItemCount) {
                    if (mAdapter != null &&
                            mAdapter.getItemCount() > 0 &&
                            mAdapter.getItemCount() >= (mQueryOffset + mQueryLimit)) {
                        requestGetStockOverviewList(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mCurrVisibleItemCount = rvDetailList.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mCurrFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            }
        });

        mOnItemClickListener = this::onItemClicked;

        return view;
    }

    /**
     * Ignored without a listener; the scanner is restored before the selection is reported, then
     * the dialog closes.
     */
    private void onItemClicked(ResponseStockOverview stockOverviewLine) {
        if (mListener == null || mDialog == null) {
            return;
        }

        BarcodeScanFlow.restoreBarcodeListener();
        mListener.onItemSelected(stockOverviewLine);
        mDialog.dismiss();
    }

    /**
     * A new adapter is built for each fresh load, hiding warehouse, location and product, and
     * showing the lot date unless the product ignores due dates.
     */
    private void refreshItemList(List<ResponseStockOverview> stockOverviewList) {
        if (stockOverviewList == null) {
            stockOverviewList = new ArrayList<>();
        }

        mAdapter = new StockOverviewRecyclerAdapter(mActivity, null);
        mAdapter.setListeners(mOnItemClickListener);
        mAdapter.setShowWarehouse(false);
        mAdapter.setShowLocation(false);
        mAdapter.setShowProduct(false);
        // mProduct is non-null here, since requests return early without a product.
        mAdapter.setShowLotDate(!mProduct.ignore_due_date);
        mAdapter.appendToList(stockOverviewList);

        rvDetailList.setAdapter(mAdapter);

        mQueryOffset = 0;
        refreshTextViews();
    }

    /**
     * Relies on the adapter from an earlier refreshItemList; the scroll listener only asks for
     * appends when one exists with items.
     */
    private void addOnItemList(List<ResponseStockOverview> stockOverviewList) {
        if (stockOverviewList == null) {
            stockOverviewList = new ArrayList<>();
        }

        mAdapter.appendToList(stockOverviewList);

        refreshTextViews();
    }

    private void refreshTextViews() {
        if (tvLimitWarning != null) {
            if (mProduct != null) {
                // Only product types 2 and 3 get a specific warning text; other types keep the
                // layout's text.
                if (mProduct.id_product_type == 2) {
                    tvLimitWarning.setText(mActivity.getString(R.string.dialog_input_detail_search_tv_limit_warning_lot));
                } else if (mProduct.id_product_type == 3) {
                    tvLimitWarning.setText(mActivity.getString(R.string.dialog_input_detail_search_tv_limit_warning_serial));
                }
            }
        }

        // Shows the next view only when it is the one wanted, so repeated calls never flip back to
        // the wrong view.
        if (mAdapter.getItemCount() == 0) {
            if (tvEmptyList.getId() == vsSwitcher.getNextView().getId()) {
                vsSwitcher.showNext();
            }
        } else {
            if (rvDetailList.getId() == vsSwitcher.getNextView().getId()) {
                vsSwitcher.showNext();
            }
        }

        // Visible when the latest page filled the limit, so more lines may exist. Example: offset
        // 20, limit 20, 40 items shows it; 33 hides it.
        if (mAdapter.getItemCount() < mQueryLimit + mQueryOffset) {
            tvLimitWarning.setVisibility(View.GONE);
        } else {
            tvLimitWarning.setVisibility(View.VISIBLE);
        }

        tvCount.setText(String.format("%s %s", mActivity.getString(R.string.item_count_with_dots), mAdapter.getItemCount()));
    }

    private void requestGetStockOverviewList(boolean append) {
        if (mProduct == null) {
            return;
        }

        // The offset moves before the request; a failure later resets it to 0 through
        // refreshItemList(null).
        if (append) {
            mQueryOffset = mQueryOffset + mQueryLimit;
        } else {
            mQueryOffset = 0;
        }

        RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", mActivity);
        Call<ResponseStockOverviewList> call = restMasterInterface.getStockOverview(
                mQueryOffset,
                mQueryLimit,
                mWarehouseId,
                mLocationBarCode,
                mProduct.id,
                mCustomerId,
                mDocumentTypeId,
                null,
                null,
                mDocumentHeadId
        );

        call.enqueue(new Callback<ResponseStockOverviewList>() {
            @Override
            public void onResponse(@NonNull Call<ResponseStockOverviewList> call, @NonNull Response<ResponseStockOverviewList> response) {
                boolean errorJson = CommonFunctions.requestIsErrorJson(mActivity, response);

                // An error or empty body replaces the list with an empty one, discarding pages
                // already shown even when appending.
                if (errorJson || response.body() == null) {
                    refreshItemList(null);
                } else {
                    if (append) {
                        addOnItemList(response.body().overviewList);
                    } else {
                        refreshItemList(response.body().overviewList);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseStockOverviewList> call, @NonNull Throwable t) {
                refreshItemList(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Receives the line the user tapped.
     */
    public interface DialogListener {
        void onItemSelected(ResponseStockOverview stockOverviewLine);
    }

    /**
     * Invoked from the neutral button when the user chooses to type the detail instead.
     */
    public interface ManualInputListener {
        void showManualInput();
    }
}
