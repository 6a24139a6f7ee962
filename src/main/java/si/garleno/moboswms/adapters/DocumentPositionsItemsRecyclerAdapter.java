/*
 * Shows a list of DocumentPositionItemSSCC rows, one row per element, using a single layout for
 * every view type. The row's code text depends on the item's view type. The tap and long-press
 * listeners are optional and can be set at any time through setListeners. The adapter keeps the
 * list passed in, not a copy, so whoever changes it must notify the adapter.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;

/**
 * The SSCC list of an item (simple product) position: each row an SSCC (or none) and the amount on
 * it. A tap or long press on a row goes to the listeners.
 */
public class DocumentPositionsItemsRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionsItemsRecyclerAdapter.ItemSsccViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DocumentPositionItemSSCC item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(DocumentPositionItemSSCC item);
    }

    private final Context mContext;
    /**
     * The caller's list itself; a change to it shows only after the matching notify call.
     */
    private final List<DocumentPositionItemSSCC> mList;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public DocumentPositionsItemsRecyclerAdapter(Context context, List<DocumentPositionItemSSCC> list) {
        mContext = context;
        mList = list;
    }

    /**
     * The click handlers read these fields when a click happens, so new listeners apply without
     * rebinding.
     */
    public void setListeners(OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    @Override
    public ItemSsccViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used here; every type gets the same row layout.
        return new ItemSsccViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_content_position_details_item_sscc_element, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemSsccViewHolder holder, int position) {
        DocumentPositionItemSSCC item = mList.get(position);
        // Only SSCC-type rows show a code; any other type shows the placeholder text.
        holder.tvCode.setText(item.getViewType() == ViewType.SSCC.getValue() ? item.getSSCCCode() : mContext.getString(R.string.dummy_value_na));
        // A null amount leaves the column blank instead of showing a formatted zero.
        holder.tvAmount.setText(item.getAmount() == null ? "" : CommonFunctions.getFormatedValue(item.getAmount()));
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) mClickListener.onItemClick(item);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed when no listener is set.
            if (mLongClickListener == null) return false;
            mLongClickListener.onItemLongClick(item);
            return true;
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Taken from the item so RecyclerView recycles holders separately per type, even though
        // they share one layout.
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, so nothing else reads mList.
        return mList != null ? mList.size() : 0;
    }

    static class ItemSsccViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCode;
        final TextView tvAmount;

        ItemSsccViewHolder(View v) {
            super(v);
            tvCode = v.findViewById(R.id.rv_content_position_details_item_sscc_tv_code);
            tvAmount = v.findViewById(R.id.rv_content_position_details_item_sscc_tv_amount);
        }
    }
}
