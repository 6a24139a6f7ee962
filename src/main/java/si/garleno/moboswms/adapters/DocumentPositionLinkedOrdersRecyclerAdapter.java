/*
 * Lists the orders linked to a document position, one row per ResponseDocumentPosition in the
 * documentPositionList of a ResponseDocumentPositionList. Each row shows the picking head and a
 * collected/expected amount pair. Tapping a row passes that position to the OnItemClickListener
 * set through setListeners. Rows are only read and never changed, so whoever owns the wrapped list
 * must tell the adapter about updates.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class DocumentPositionLinkedOrdersRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionLinkedOrdersRecyclerAdapter.DocumentPositionsViewHolder> {

    /**
     * A null wrapper gives zero rows. A non-null wrapper must carry a non-null
     * documentPositionList, because both getItemCount and binding read it directly.
     */
    private ResponseDocumentPositionList mOriginalList;
    private Context mContext;

    private OnItemClickListener mListener;
    private ViewGroup parentViewGroup;

    public DocumentPositionLinkedOrdersRecyclerAdapter(Context context, ResponseDocumentPositionList originalList) {
        this.mContext = context;
        this.mOriginalList = originalList;
    }

    /**
     * Can be called before or after rows are bound, because each click reads the field at the
     * moment of the tap.
     */
    public void setListeners(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public DocumentPositionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        parentViewGroup = parent;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_picking_document_position_order_element, parent, false);
        return new DocumentPositionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentPositionsViewHolder holder, int position) {
        final ResponseDocumentPosition row = mOriginalList.documentPositionList.get(position);

        holder.tvOrderName.setText(row.picking_head);

        // Missing amounts are shown as zero instead of failing. For example, a null sum with an
        // expected amount of 10 is shown as the formatted 0 and 10 joined by a slash.
        BigDecimal sumAmount = (row.sum_amount != null ? row.sum_amount : BigDecimal.ZERO);
        String sumAmountFormated = CommonFunctions.getFormatedValue(sumAmount);

        BigDecimal expectedAmount = (row.expected_amount != null ? row.expected_amount : BigDecimal.ZERO);
        String expectedAmountFormated = CommonFunctions.getFormatedValue(expectedAmount);

        holder.tvAmount.setText(String.format("%s/%s", sumAmountFormated, expectedAmountFormated));

        // The lambda captures the row bound here. When the holder is recycled, binding installs a
        // new listener that carries the new row.
        holder.rlContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPositionClicked(row);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mOriginalList != null ? mOriginalList.documentPositionList.size() : 0);
    }

    class DocumentPositionsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvOrderName;
        protected TextView tvAmount;
        protected RelativeLayout rlContainer;

        DocumentPositionsViewHolder(View itemView) {
            super(itemView);
            tvOrderName = itemView.findViewById(R.id.rv_picking_document_position_order_element_tv_order_number);
            tvAmount = itemView.findViewById(R.id.rv_picking_document_position_order_element_tv_amount);
            rlContainer = itemView.findViewById(R.id.rv_picking_document_position_order_element_rl_rowcontainer);
        }
    }

    /**
     * Implemented by the host screen to handle a tapped linked order.
     */
    public interface OnItemClickListener {
        void onPositionClicked(ResponseDocumentPosition position);
    }

}
