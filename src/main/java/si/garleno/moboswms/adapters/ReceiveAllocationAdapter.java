/*
 * Shows receive-allocation records as a scrolling list, one row per element of the list given to
 * the constructor. RecyclerView calls onCreateViewHolder to inflate a row, whose holder gets its
 * view fields through ButterKnife, then onBindViewHolder to fill that row from the element at a
 * position. The source and target location blocks appear only when their location id is present,
 * and tapping a row hands its record to the listener set through setListeners.
 */
package si.garleno.moboswms.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.List;

import si.garleno.moboswms.domain.response.ResponseProductReceiveAllocation;
import si.garleno.moboswms.R;

public class ReceiveAllocationAdapter extends RecyclerView.Adapter<ReceiveAllocationAdapter.ReceiveAllocationListViewHolder>
{
    // SERVICE ====================================================================================
    class ReceiveAllocationListViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * These fields are package-private so the binding class in the same package can assign
         * them directly.
         */
        TextView tvLocationNameFrom;
        TextView tvLocationBarcodeFrom;
        TextView tvLocationNameTo;
        TextView tvLocationBarcodeTo;
        RelativeLayout rlContainerFrom;
        RelativeLayout rlContainerTo;
        TextView tvWorker;
        TextView tvReceivedAmount;
        LinearLayout llContainer;

        ReceiveAllocationListViewHolder(View itemView)
        {
            super(itemView);
            // Fills the fields above from the row's views through the binding class.
            ButterKnife.bind(this, itemView);
        }
    }
    private OnItemClickListener mListener;
    /**
     * The constructor stores the caller's list reference, so changes the caller makes to that list
     * reach the rows only after the adapter is notified.
     */
    private List<ResponseProductReceiveAllocation> mOriginalList;

    public void setListeners(OnItemClickListener listener)
    {
        this.mListener =  listener;
    }

    public ReceiveAllocationAdapter(List<ResponseProductReceiveAllocation> mOriginalList)
    {
        this.mOriginalList = mOriginalList;
    }

    @Override
    public ReceiveAllocationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the row's layout params are resolved against it.
        View vListElement = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_receive_allocation_element, parent, false);
        return new ReceiveAllocationListViewHolder(vListElement);
    }

    @Override
    public void onBindViewHolder(ReceiveAllocationListViewHolder holder, int position)
    {
        // The amount is shown through stripTrailingZeros and toPlainString, so 5.000 shows "5",
        // 1.50 shows "1.5", and 100 shows "100" rather than "1E+2". detail_amount must not be
        // null.
        final ResponseProductReceiveAllocation orderItem = mOriginalList.get(position);
        // FROM ------------------------------------------------------------------------------------
        if(orderItem.location_from_id != null)
        {
            // Visibility is set in both branches because holders are reused: a row that hid this
            // block for one record must show it again for the next.
            holder.rlContainerFrom.setVisibility(View.VISIBLE);
            holder.tvLocationNameFrom.setText(orderItem.location_from_name);
            holder.tvLocationBarcodeFrom.setText(orderItem.location_from_barcode);
        }
        else
        {
            // The name and barcode texts are left as they were, but they are hidden, so the stale
            // values do not show.
            holder.rlContainerFrom.setVisibility(View.GONE);
        }
        // TO --------------------------------------------------------------------------------------
        if(orderItem.location_to_id != null)
        {
            holder.rlContainerTo.setVisibility(View.VISIBLE);
            holder.tvLocationNameTo.setText(orderItem.location_to_name);
            holder.tvLocationBarcodeTo.setText(orderItem.location_to_barcode);
        }
        else
        {
            holder.rlContainerTo.setVisibility(View.GONE);
        }
        // AMOUNT ----------------------------------------------------------------------------------
        holder.tvReceivedAmount.setText(orderItem.detail_amount.stripTrailingZeros().toPlainString());
        // WORKER ----------------------------------------------------------------------------------
        holder.tvWorker.setText(orderItem.worker_name);
        // LISTENERS -------------------------------------------------------------------------------
        holder.llContainer.setOnClickListener((View v) ->
        {
            // mListener is read at tap time, so a listener set after binding still receives taps.
            // orderItem is the record bound here, and it is replaced when the row is bound again.
            if(mListener != null) mListener.onItemClick(orderItem);
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list shows as an empty list instead of failing.
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    public interface OnItemClickListener
    {
        void onItemClick(ResponseProductReceiveAllocation item);
    }
}
