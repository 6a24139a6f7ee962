/*
 * Lists products as rows showing code and name, and a tap on a row hands that product to the
 * listener. The list passed in is kept by reference, and appendToList adds to that same list and
 * reports only the inserted range, so rows already shown are not rebound.
 */
package si.garleno.moboswms.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.R;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductViewHolder>{

    //region INTERFACES
    public interface OnItemClickListener {
        void onItemClick(ResponseProduct product);
    }

    //endregion

    private List<ResponseProduct> mOriginalList;
    /**
     * Read when a row is tapped, so it can be set or replaced after rows are bound.
     */
    private OnItemClickListener mListener;
    /**
     * The list may be null; the adapter then shows no rows until appendToList creates one.
     */
    public ProductRecyclerAdapter(List<ResponseProduct> allProducts) {
        super();
        mOriginalList = allProducts;
    }

    public void setListeners(
            OnItemClickListener listener) {
        this.mListener = listener;
    }

    //region OVERRIDE METHODS
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_product_element, parent, false);
        return new ProductViewHolder(layoutInflater);
    }
    @Override
    public void onBindViewHolder(ProductViewHolder viewHolder, int position) {
        // The item is captured at bind, so the tap reports the product this row was last bound to.
        final ResponseProduct responseProduct = mOriginalList.get(position);


        viewHolder.tvCode.setText(responseProduct.code);
        viewHolder.tvName.setText(responseProduct.name);

        // The listener is checked when the tap happens, and with none set the tap does nothing.
        viewHolder.tlContainer.setOnClickListener((View v)->{
            if (mListener != null) mListener.onItemClick(responseProduct);
        });
    }
    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }
    //endregion

    public void appendToList(List<ResponseProduct> newProducts) {
        // A null argument appends nothing and reports an insert of 0 rows.
        if (newProducts == null) {
            newProducts = new ArrayList<>();
        }

        if (mOriginalList == null) {
            mOriginalList = new ArrayList<>();
        }

        // Taken before the add: with 10 rows and 4 new products, rows 10 to 13 are reported as
        // inserted.
        int currentIndex = getItemCount();
        mOriginalList.addAll(newProducts);
        notifyItemRangeInserted(currentIndex, newProducts.size());
    }

    //region VIEW HOLDER
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        //region VIEWS
        protected TextView tvCode, tvName;
        protected TableLayout tlContainer;
        //endregion

        public ProductViewHolder(View itemView) {
            super(itemView);
            // Each cast must match the view type in the row layout or the constructor throws
            // ClassCastException.
            tlContainer = (TableLayout) itemView.findViewById(R.id.rv_product_element_tl_container);
            tvCode = (TextView) itemView.findViewById(R.id.rv_product_element_tv_code);
            tvName = (TextView) itemView.findViewById(R.id.rv_product_element_tv_name);
        }
    }
    //endregion
}
