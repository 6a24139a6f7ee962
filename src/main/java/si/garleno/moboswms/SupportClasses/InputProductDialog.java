/*
 * Builds the product picker around a search field and a paged list that is filled from the product
 * web service. The location and warehouse are fixed in the constructor, while the customer, the
 * service-only switch and the start text are set through setters. Each request reads those values,
 * so the setters must run before show for the first page to use them. queryOffset and loading are
 * shared with the scroll listener in the same way as in the location picker. The only way to
 * choose is to tap a row, which closes the dialog and passes the product id on.
 */
package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.adapters.ProductRecyclerAdapter;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;

/**
 * Lets the user choose a product: the typed text (or the one given with setSearchText) is searched
 * in pages of QUERY_LIMIT, for the location and warehouse given and, when set, the customer and
 * service items only. A tapped row hands the product id to the listener.
 */
public class InputProductDialog {

    public interface DialogListener {
        void onProductSelected(Integer productId);
    }

    private static final int QUERY_LIMIT = 20;

    private final Activity activity;
    private final String locationCode;
    private final Integer warehouseId;
    private final DialogListener listener;
    private final AlertDialog dialog;
    private final EditText etSearch;
    private final TextView tvEmpty;
    private final RecyclerView rvList;
    /**
     * Null sends no customer with the request.
     */
    private Integer customerId;
    private boolean showServiceItemsOnly = false;
    private ProductRecyclerAdapter adapter;
    /**
     * Offset of the last successfully loaded page; it only moves after a good response.
     */
    private int queryOffset = 0;
    /**
     * Blocks overlapping requests while scrolling fires repeatedly at the end of the list.
     */
    private boolean loading = false;

    public InputProductDialog(Activity activity, String locationCode, Integer warehouseId, DialogListener listener) {
        this.activity = activity;
        this.locationCode = locationCode;
        this.warehouseId = warehouseId;
        this.listener = listener;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input_search, null);
        etSearch = view.findViewById(R.id.dialog_input_search_et_search);
        tvEmpty = view.findViewById(R.id.dialog_input_search_tv_empty);
        rvList = view.findViewById(R.id.dialog_input_search_rv_list);
        etSearch.setHint(R.string.input_product_dialog_hint);
        // Any editor action reruns the search from offset zero and replaces the list.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            requestProductList(false);
            return true;
        });
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for only when the last one came back full.
                if (!recyclerView.canScrollVertically(1) && adapter != null
                        && adapter.getItemCount() >= queryOffset + QUERY_LIMIT) {
                    requestProductList(true);
                }
            }
        });

        // Only Cancel is offered, so a product can be chosen only from the list, never by typed
        // text.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.input_product_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * Calling this after show changes only the requests made from then on.
     */
    public void setSearchText(String searchText) {
        etSearch.setText(searchText);
    }

    public void setShowServiceItemsOnly(boolean showServiceItemsOnly) {
        this.showServiceItemsOnly = showServiceItemsOnly;
    }

    public void show() {
        dialog.show();
        // The first page is requested only once the dialog is visible, with the setter values
        // current at that moment.
        requestProductList(false);
    }

    private void showList(List<ResponseProduct> products) {
        // Each fresh search gets a new adapter, which drops the earlier rows.
        adapter = new ProductRecyclerAdapter(new ArrayList<>());
        adapter.setListeners(product -> {
            // The dialog closes before the listener runs, so the listener may open another dialog.
            dialog.dismiss();
            if (listener != null) listener.onProductSelected(product.id);
        });
        adapter.appendToList(products);
        rvList.setAdapter(adapter);
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void requestProductList(boolean append) {
        if (loading) return;
        loading = true;
        // An append asks for the page after the last loaded one; a fresh search starts at 0.
        final int offset = append ? queryOffset + QUERY_LIMIT : 0;
        Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity)
                .getProductList(offset, QUERY_LIMIT, etSearch.getText().toString().trim(), locationCode, warehouseId,
                        showServiceItemsOnly, customerId, false);
        call.enqueue(new Callback<ResponseProductList>() {
            @Override
            public void onResponse(@NonNull Call<ResponseProductList> call, @NonNull Response<ResponseProductList> response) {
                loading = false;
                if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null) {
                    // Only a fresh search clears the list on error; a failed append keeps the
                    // shown rows and the offset.
                    if (!append) showList(null);
                    return;
                }
                queryOffset = offset;
                // On append the adapter is never null, since only the scroll listener asks for
                // appends and it checks the adapter first.
                if (append) adapter.appendToList(response.body().productList);
                else showList(response.body().productList);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseProductList> call, @NonNull Throwable t) {
                // Clearing the flag here lets the user search again after a network failure.
                loading = false;
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }
}
