/*
 * Binds the lines of a ResponsePickingPositionList into the row layout and holder borrowed from
 * the document positions list. Every bind sets the texts, hides the two unused fields and picks a
 * background colour from the picked and ordered amounts. Taps reach a listener only when
 * setListeners has supplied one; until then they do nothing.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;

import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.response.ResponsePickingPosition;
import si.garleno.moboswms.domain.response.ResponsePickingPositionList;

/**
 * Lists the lines of an order: product code and name with the picked and ordered amounts. A fully
 * picked line is green, a started one red; the rows are the document positions' (DocumentPositionsRecyclerAdapter's
 * row layout and view holder). A tap hands the line and its row index to the listener.
 */
public class OrderPositionsRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionsRecyclerAdapter.DocumentPositionsViewHolder> {

    /**
     * The list is held by reference, and getItemCount reads its pickingPositionList on each call,
     * so the caller must notify the adapter after changing it.
     */
    private final ResponsePickingPositionList mOriginalList;
    private final Context mContext;

    private OnItemClickListener mListener;

    public OrderPositionsRecyclerAdapter(Context context, ResponsePickingPositionList originalList) {
        this.mContext = context;
        this.mOriginalList = originalList;
    }

    public void setListeners(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public DocumentPositionsRecyclerAdapter.DocumentPositionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_document_positions_element, parent, false);
        return new DocumentPositionsRecyclerAdapter.DocumentPositionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentPositionsRecyclerAdapter.DocumentPositionsViewHolder holder, int position) {
        final ResponsePickingPosition row = mOriginalList.pickingPositionList.get(position);

        holder.tvProductCode.setText(row.product_code);
        holder.tvProductName.setText(row.product_name);
        // The third row and the type are hidden on every bind, because the borrowed layout has
        // them and a recycled holder keeps whatever state it last had.
        holder.tvThirdRow.setVisibility(View.GONE);
        holder.tvType.setVisibility(View.GONE);

        // Null amounts count as zero.
        BigDecimal sumAmount = row.sum_amount != null ? row.sum_amount : BigDecimal.ZERO;
        BigDecimal expectedAmount = row.expected_amount != null ? row.expected_amount : BigDecimal.ZERO;
        // Picked 3 of ordered 5 shows as "3/5", each side formatted by getFormatedValue.
        holder.tvAmount.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(sumAmount), CommonFunctions.getFormatedValue(expectedAmount)));

        // compareTo ignores scale, so 5 and 5.00 count as equal where BigDecimal.equals would not.
        // Worked cases: 5/5 or 0/0 is green, 3/5 or 7/5 is red, and 0/5 gets the neutral colour.
        if (sumAmount.compareTo(expectedAmount) == 0) {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_dark_green));
        } else if (sumAmount.signum() != 0) {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_dark_red));
        } else {
            holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_primary_for_transparent));
        }

        // 702: product status that marks an inactive product. The row index is read at click time.
        holder.rlContainer.setOnClickListener(v -> {
            if (mListener != null) {
                if (row.product_id_status == 702) {
                    mListener.onProductInactive(row);
                } else {
                    // At tap time the index can be RecyclerView.NO_POSITION (-1) if the row is
                    // being removed.
                    mListener.onPositionClicked(row, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. A list whose pickingPositionList is null is not guarded.
        return (mOriginalList != null ? mOriginalList.pickingPositionList.size() : 0);
    }

    public interface OnItemClickListener {
        void onPositionClicked(ResponsePickingPosition position, int adapterPosition);

        void onProductInactive(ResponsePickingPosition position);
    }
}
