/*
 * Lists stock entries for a product in a dialog, with location, product code and amount, and
 * reports the tapped entry to a listener. Each holder records its text views' original colours
 * when it is created. onBindViewHolder then paints default-location rows in the default blue and
 * restores those colours on all other rows. The click handler reads mListener at tap time, so
 * setListeners can come before or after binding.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import si.garleno.moboswms.domain.response.ResponseStockForProduct;
import si.garleno.moboswms.R;

public class AlertDialogStockListRecyclerAdapter extends RecyclerView.Adapter<AlertDialogStockListRecyclerAdapter.StockListForProductViewHolder> {

    /**
     * Declaration of necessary variables
     */
    private List<ResponseStockForProduct> originalList;
    private Context mContext;

    private AlertDialogStockListRecyclerAdapter.OnStockListClickListener mListener;

    /**
     * Constructor
     * @param context - context
     * @param stockList - list of stock for product
     */
    public AlertDialogStockListRecyclerAdapter(Context context, List<ResponseStockForProduct> stockList) {
        this.mContext = context;
        this.originalList = stockList;
    }

    public interface OnStockListClickListener {
        void onStockListClick(ResponseStockForProduct stockForProduct);
    }

    public void setListeners(AlertDialogStockListRecyclerAdapter.OnStockListClickListener listener) {
        mListener = listener;
    }

    @Override
    public AlertDialogStockListRecyclerAdapter.StockListForProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_alert_stock_for_product, parent, false);
        return new AlertDialogStockListRecyclerAdapter.StockListForProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlertDialogStockListRecyclerAdapter.StockListForProductViewHolder holder, final int position) {
        final ResponseStockForProduct stockForProduct = originalList.get(position);
        holder.tvLocationCode.setText(stockForProduct.location_code);
        holder.tvProductCode.setText(stockForProduct.product_code);
        // The amount is converted with String.valueOf so that setText receives text rather than an
        // int, which would be treated as a resource id.
        holder.tvAmount.setText(String.valueOf(stockForProduct.amount));

        // A default location highlights both the location and product codes in blue. The amount
        // keeps its colour.
        if (stockForProduct.isDefaultLocation) {
            holder.tvLocationCode.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvProductCode.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
        } else {
            // Holders are reused, so a row that was blue for a default location would stay blue
            // without restoring the saved colours here.
            holder.tvLocationCode.setTextColor(holder.locationCodeColors);
            holder.tvProductCode.setTextColor(holder.productCodeColors);
        }

        // On-Click notifies the listener about the selected stock
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onStockListClick(stockForProduct);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return originalList != null ? originalList.size() : 0;
    }

    class StockListForProductViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llContainer;
        TextView tvLocationCode;
        TextView tvProductCode;
        TextView tvAmount;
        ColorStateList locationCodeColors;
        ColorStateList productCodeColors;

        StockListForProductViewHolder(View view) {
            super(view);

            llContainer = (LinearLayout) view.findViewById(R.id.rv_alert_stock_for_product_rv_stock_list_ll_container);
            tvLocationCode = (TextView) view.findViewById(R.id.rv_alert_stock_for_product_rv_stock_list_tv_location_code);
            tvProductCode = (TextView) view.findViewById(R.id.rv_alert_stock_for_product_rv_stock_list_tv_product_code);
            tvAmount = (TextView) view.findViewById(R.id.rv_alert_stock_for_product_rv_stock_list_tv_element_amount);
            // Captured before any bind changes the colours, so these hold the layout's own colour
            // states, pressed and disabled variants included.
            locationCodeColors = tvLocationCode.getTextColors();
            productCodeColors = tvProductCode.getTextColors();
        }
    }
}
