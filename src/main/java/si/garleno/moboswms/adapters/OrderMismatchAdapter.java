/*
 * Shows document positions in a RecyclerView, one read-only row per position. Each row shows the
 * product name and code, the counted amount against the expected amount, and whether a partial
 * amount is allowed. Rows have no click handling, and the adapter only reads the wrapped list.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class OrderMismatchAdapter extends RecyclerView.Adapter<OrderMismatchAdapter.OrderMismatchViewHolder> {

    private ResponseDocumentPositionList mOriginalList;
    Context mContext;

    public OrderMismatchAdapter(Context context, ResponseDocumentPositionList originalList) {
        mOriginalList = originalList;
        mContext = context;
    }

    @Override
    public OrderMismatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_mismatch_element, parent, false);

        return new OrderMismatchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderMismatchViewHolder holder, int position) {

        final ResponseDocumentPosition positionItem = mOriginalList.documentPositionList.get(position);
        holder.tvProductName.setText(positionItem.product_name);
        holder.tvProductCode.setText(positionItem.product_code);
        // Both amounts go through CommonFunctions.getFormatedValue and are joined with a slash,
        // counted first and expected second, so a row reads as sum over expected.
        holder.tvAmount.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(positionItem.sum_amount),
                                                                        CommonFunctions.getFormatedValue(positionItem.expected_amount)));
        // Text and background are set in both branches so a reused row never keeps the previous
        // position's colour: allowed gives green, not allowed gives red.
        if (positionItem.allow_partial) {
            holder.tvAllowPartial.setText(R.string.order_mismatch_element_allow_partial);
            holder.tvAllowPartial.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
        } else {
            holder.tvAllowPartial.setText(R.string.order_mismatch_element_not_allow_partial);
            holder.tvAllowPartial.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_red));
        }
    }

    @Override
    public int getItemCount() {
        // Zero when no wrapper was given; otherwise the size of its position list.
        return mOriginalList != null ? mOriginalList.documentPositionList.size() : 0;
    }

    class OrderMismatchViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_order_mismatch_element_tv_product_name)
        TextView tvProductName;
        @BindView(R.id.rv_order_mismatch_element_tv_product_code)
        TextView tvProductCode;
        @BindView(R.id.rv_order_mismatch_element_tv_amount)
        TextView tvAmount;
        @BindView(R.id.rv_order_mismatch_element_tv_allow_partial)
        TextView tvAllowPartial;

        OrderMismatchViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
