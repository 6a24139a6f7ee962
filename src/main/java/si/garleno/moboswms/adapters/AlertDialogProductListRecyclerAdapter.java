/*
 * Lists products in a dialog as rows of code and name, and reports the tapped product to a
 * listener. onCreateViewHolder inflates a row and looks up its views by id. onBindViewHolder fills
 * the row and attaches the click handler, which reads mListener when tapped. A listener set after
 * binding is therefore still used.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.R;

public class AlertDialogProductListRecyclerAdapter extends RecyclerView.Adapter<AlertDialogProductListRecyclerAdapter.ProductListViewHolder> {

    /**
     * Declaration of necessary variables
     */
    private List<ResponseProduct> originalList;
    private Context mContext;

    private OnProductListClickListener mListener;

    /**
     * Constructor
     * @param context - context
     * @param productList - list of products
     */
    public AlertDialogProductListRecyclerAdapter(Context context, List<ResponseProduct> productList) {
        this.mContext = context;
        this.originalList = productList;
    }

    public interface OnProductListClickListener {
        void onProductListClick(ResponseProduct product);
    }

    public void setListeners(OnProductListClickListener listener) {
        mListener = listener;
    }

    @Override
    public ProductListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_alert_product_list, parent, false);
        return new ProductListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProductListViewHolder holder, final int position) {
        // Reads from the list given in the constructor, so changes made to that list by the caller
        // show on the next bind.
        final ResponseProduct product = originalList.get(position);
        holder.tvCode.setText(product.code);
        // String.valueOf turns a null name into the text "null" rather than failing, while a null
        // code is passed to setText unchanged.
        holder.tvName.setText(String.valueOf(product.name));

        // On-Click notifies the listener about the selected product
        holder.llContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onProductListClick(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With a null list the dialog shows no rows.
        return originalList != null ? originalList.size() : 0;
    }

    public class ProductListViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvCode;
        protected TextView tvName;
        protected LinearLayout llContainer;

        public ProductListViewHolder(View view) {
            super(view);

            // Views are found once per holder, so each rebind only sets text and a listener.
            tvCode = (TextView) view.findViewById(R.id.rv_alert_product_list_rv_product_list_tv_product_code);
            tvName = (TextView) view.findViewById(R.id.rv_alert_product_list_rv_product_list_tv_product_name);
            llContainer = (LinearLayout) view.findViewById(R.id.rv_alert_product_list_rv_product_list_element_tr_container);
        }
    }
}
