/*
 * Shows inventory comparison positions as RecyclerView rows, each with product code, name, an
 * optional third row, a coloured type badge, serial, location and the counted amount, plus the
 * expected amount when one is known. The list handed to the constructor is stored as is, grown at
 * its end by appendToList and swapped for an empty one by clear. getItemCount and onBindViewHolder
 * both read that same list. Document settings from Session decide, on every bind, whether code,
 * name and third row come from custom display fields. Row taps go to the listener from
 * setListeners, which is read only at click time, so it may be set after rows are shown.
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
import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseInventoryComparisonPosition;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class InventoryComparisonPositionsRecyclerAdapter extends RecyclerView.Adapter<InventoryComparisonPositionsRecyclerAdapter.ComparisonViewHolder> {

    /**
     * Held by reference, so appendToList adds directly into the list the caller passed in.
     */
    private List<ResponseInventoryComparisonPosition> mOriginalList;
    private OnItemClickListener mListener;
    private Context mContext;

    public InventoryComparisonPositionsRecyclerAdapter(Context context, List<ResponseInventoryComparisonPosition> positionList) {
        this.mContext = context;
        this.mOriginalList = positionList;
    }

    public void setListeners(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ComparisonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_inventory_comparison_element, parent, false);
        return new ComparisonViewHolder(view);
    }

    /**
     * Takes the row count before adding, so the inserted range begins right after the old last
     * row: with 10 rows, appending 5 reports positions 10 to 14. A null argument is treated as
     * empty and reports a zero-length insert.
     */
    public void appendToList(List<ResponseInventoryComparisonPosition> positionList) {

        if (positionList == null)
            positionList = new ArrayList<>();

        if (this.mOriginalList == null)
            mOriginalList = new ArrayList<>();

        int startInsertPos = getItemCount();
        this.mOriginalList.addAll(positionList);

        notifyItemRangeInserted(startInsertPos, positionList.size());
    }


    /**
     * Replaces the list instead of emptying it, so the list given to the constructor keeps its
     * items; every row is invalidated because all of them disappear.
     */
    public void clear() {
        this.mOriginalList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ComparisonViewHolder holder, int position) {

        final ResponseInventoryComparisonPosition element = mOriginalList.get(position);

        // Setting 1703 equal to 1 fills the third row from the custom display field for that
        // setting; any other value hides the view.
        if (Session.getDocumentSetting(1703).getIntValue() == 1) {
            String thirdRow = CommonFunctions.getProductDisplayCustomField(element, 1703);
            holder.tvThirdRow.setText(thirdRow);
        } else {
            holder.tvThirdRow.setVisibility(View.GONE);
        }

        // Setting 1702 equal to 1 takes the name from the custom display field; otherwise
        // product_name is shown. Setting 1701 chooses the code source the same way.
        if (Session.getDocumentSetting(1702).getIntValue() == 1) {
            String productName = CommonFunctions.getProductDisplayCustomField(element, 1702);
            holder.tvProductName.setText(productName);
        } else {
            holder.tvProductName.setText(element.product_name);
        }

        if (Session.getDocumentSetting(1701).getIntValue() == 1) {
            String productCode = CommonFunctions.getProductDisplayCustomField(element, 1701);
            holder.tvProductCode.setText(productCode);
        } else {
            holder.tvProductCode.setText(element.product_code);
        }

        holder.tvType.setText(element.product_type_short_code);
        holder.tvSerial.setText(element.product_serial);
        holder.tvLocation.setText(element.location_barcode);

        // A missing counted amount is shown as zero. The text is "counted/expected" when an
        // expected amount exists and only the counted value when it is null, both formatted by
        // getFormatedValue.
        BigDecimal amount = element.amount == null ?  BigDecimal.ZERO : element.amount;
        String amountString = CommonFunctions.getFormatedValue(amount);

        if (element.expected_amount == null) {
            holder.tvAmount.setText(String.format("%s", amountString));
        } else {
            String discrepencyString = CommonFunctions.getFormatedValue(element.expected_amount);
            holder.tvAmount.setText(String.format("%s/%s", amountString, discrepencyString));
        }

        // Product types 1 to 4 each get their own badge background and text colour; any other id
        // sets no colour on the badge.
        if (element.product_type_id == 1) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
        } else if (element.product_type_id == 2) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_yellow));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
        } else if (element.product_type_id == 3) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
        } else if (element.product_type_id == 4) {
            holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_orange));
            holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
        }

        // The lambda captures this row's element, so a tap reports the item bound at that moment.
        holder.rlContainer.setOnClickListener(view -> {
            if (mListener != null)
                mListener.onPositionClicked(element);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    /**
     * Looks up each row view once by id when the holder is created, so binding only sets values.
     */
    class ComparisonViewHolder extends RecyclerView.ViewHolder {

        TextView tvProductCode;
        TextView tvProductName;
        TextView tvThirdRow;
        TextView tvAmount;
        TextView tvType;
        TextView tvSerial;
        TextView tvLocation;
        LinearLayout rlContainer;

        ComparisonViewHolder(View itemView) {
            super(itemView);
            tvProductCode = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_product_code);
            tvProductName = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_product_name);
            tvThirdRow = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_third_row);
            tvAmount = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_amount);
            tvType = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_type);
            tvSerial = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_serial);
            tvLocation = itemView.findViewById(R.id.rv_inventory_comparison_element_tv_location);
            rlContainer = itemView.findViewById(R.id.rv_inventory_comparison_element_rl_rowcontainer);
        }
    }

    /**
     * Receives the position whose row was tapped.
     */
    public interface OnItemClickListener {
        void onPositionClicked(ResponseInventoryComparisonPosition head);
    }
}
