/*
 * Binds recent inventory detail responses to rows showing code, name, an optional third row, a
 * coloured type badge, serial, location and amount. Session document settings 1701, 1702 and 1703
 * decide, when equal to 1, that code, name and third row come from
 * CommonFunctions.getProductDisplayCustomField with that setting id. Otherwise the code and name
 * come from the response fields. Tapping a row hands its detail to the listener given to
 * setListeners.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseInventoryRecentDetail;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

/**
 * Shows the list exactly as passed in, with no filtering or copying.
 */
public class InventoryRecentPositionsRecyclerAdapter extends RecyclerView.Adapter<InventoryRecentPositionsRecyclerAdapter.RecentDetailsViewHolder> {
    private List<ResponseInventoryRecentDetail> mOriginalList;
    private OnItemClickListener mListener;
    private Context mContext;

    public InventoryRecentPositionsRecyclerAdapter(Context mContext, List<ResponseInventoryRecentDetail> mOriginalList) {
        this.mContext = mContext;
        this.mOriginalList = mOriginalList;
    }

    /**
     * May be called after binding, because the click lambdas read mListener at click time.
     */
    public void setListeners(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public RecentDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_inventory_recent_element, parent, false);

        return new RecentDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentDetailsViewHolder holder, int position) {
        final ResponseInventoryRecentDetail detail = mOriginalList.get(position);

        // Third row
        if (Session.getDocumentSetting(1703).getIntValue() == 1) {
            holder.tvThirdRow.setText(CommonFunctions.getProductDisplayCustomField(detail, 1703));
        } else {
            holder.tvThirdRow.setVisibility(View.GONE);
        }

        // Product name
        if (Session.getDocumentSetting(1702).getIntValue() == 1) {
            holder.tvProductName.setText(CommonFunctions.getProductDisplayCustomField(detail, 1702));
        } else {
            holder.tvProductName.setText(detail.product_name);
        }

        if (Session.getDocumentSetting(1701).getIntValue() == 1) {
            holder.tvProductCode.setText(CommonFunctions.getProductDisplayCustomField(detail, 1701));
        } else {
            holder.tvProductCode.setText(detail.product_code);
        }

        holder.tvType.setText(detail.product_type_short_code);
        holder.tvSerial.setText(detail.product_serial);
        holder.tvLocation.setText(detail.location_barcode);

        // Amount
        BigDecimal bdAmount = (detail.amount != null) ? detail.amount : BigDecimal.ZERO;
        String amount = CommonFunctions.getFormatedValue(bdAmount);

        if (detail.expected_amount == null) {
            holder.tvAmount.setText(String.format("%s", amount));
        } else {
            String expectedAmount = CommonFunctions.getFormatedValue(detail.expected_amount);
            holder.tvAmount.setText(String.format("%s/%s", amount, expectedAmount));
        }

        // Type color
        if (detail.product_type_id == 1) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.default_blue));
            holder.tvType.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_black));
        } else if (detail.product_type_id == 2) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.default_yellow));
            holder.tvType.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_black));
        } else if (detail.product_type_id == 3) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.default_green));
            holder.tvType.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_white));
        } else if (detail.product_type_id == 4) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.default_orange));
            holder.tvType.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_white));
        }

        // Listeners
        holder.rlContainer.setOnClickListener(v -> {
            // A missing listener makes the tap do nothing, so rows can be bound before
            // setListeners runs.
            if (mListener != null) {
                mListener.onPositionClicked(detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return (mOriginalList != null) ? mOriginalList.size() : 0;
    }

    /**
     * Caches row views once per holder. The container is a LinearLayout despite its field name.
     */
    class RecentDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductCode;
        TextView tvProductName;
        TextView tvThirdRow;
        TextView tvAmount;
        TextView tvType;
        TextView tvSerial;
        TextView tvLocation;
        LinearLayout rlContainer;

        RecentDetailsViewHolder(View view) {
            super(view);
            tvProductCode = view.findViewById(R.id.rv_inventory_recent_element_tv_product_code);
            tvProductName = view.findViewById(R.id.rv_inventory_recent_element_tv_product_name);
            tvThirdRow = view.findViewById(R.id.rv_inventory_recent_element_tv_third_row);
            tvAmount = view.findViewById(R.id.rv_inventory_recent_element_tv_amount);
            tvType = view.findViewById(R.id.rv_inventory_recent_element_tv_type);
            tvSerial = view.findViewById(R.id.rv_inventory_recent_element_tv_serial);
            tvLocation = view.findViewById(R.id.rv_inventory_recent_element_tv_location);

            rlContainer = view.findViewById(R.id.rv_inventory_recent_element_ll_rowcontainer);
        }
    }

    /**
     * Receives the response detail of the tapped row.
     */
    public interface OnItemClickListener {
       void onPositionClicked(ResponseInventoryRecentDetail position);
    }
}
