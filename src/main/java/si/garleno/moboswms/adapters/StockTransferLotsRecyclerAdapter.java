/*
 * Shows the lots of a stock transfer as RecyclerView rows, each with its lot text, a due date or a
 * placeholder, and an amount. The same list object passed to the constructor is read by every bind
 * and shrunk in place by removeSelected. Ticking a row's checkbox copies the box state onto the
 * item's selected flag, adds the item to or removes it from checkedItems, and then calls the
 * selection listener. setListeners must run before taps can have any effect. The row container
 * forwards plain taps to the click listener.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import si.garleno.moboswms.domain.response.ResponseStockTransfer;
import si.garleno.moboswms.domain.response.ResponseStockTransferList;
import si.garleno.moboswms.R;

public class StockTransferLotsRecyclerAdapter extends RecyclerView.Adapter<StockTransferLotsRecyclerAdapter.StockTransferLotsViewHolder> {

    /**
     * Backing data, held by reference, so removals made here are visible to whoever passed it in;
     * a null list yields zero rows.
     */
    private ResponseStockTransferList originalList;
    /**
     * Used only to get the device's short date format for due dates.
     */
    private Context mContext;
    /**
     * Items currently ticked; as a HashSet, membership follows the element class's equals and
     * hashCode, so ticking the same item twice leaves one entry.
     */
    private Set<ResponseStockTransfer> checkedItems = new HashSet<ResponseStockTransfer>();

    private StockTransferLotsRecyclerAdapter.OnPositionDetailClickListener mListener;
    private StockTransferLotsRecyclerAdapter.OnPositionDetailSelectionChangedListener mSelectListener;

    /**
     * Looks up each row's views once when the holder is created, so rebinding only sets text,
     * state and listeners.
     */
    public class StockTransferLotsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvLot;
        protected TextView tvExpectedAmount;
        protected TextView tvDueDate;
        protected TextView tvAmount;
        protected CheckBox cbSelector;

        protected LinearLayout llContainer;

        public StockTransferLotsViewHolder(View v) {
            super(v);
            tvLot = v.findViewById(R.id.content_stock_transfer_lots_tv_element_title);
            tvDueDate = v.findViewById(R.id.content_stock_transfer_lots_tv_element_due_date);
            tvAmount = v.findViewById(R.id.content_stock_transfer_lots_tv_element_amount);

            cbSelector = v.findViewById(R.id.content_stock_transfer_position_lots_cb_lot);

            llContainer = v.findViewById(R.id.content_stock_transfer_rv_position_lots_ll_container);
        }
    }

    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(ResponseStockTransfer responseStockTransfer);
    }

    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(ResponseStockTransfer responseStockTransfer);

    }

    public StockTransferLotsRecyclerAdapter(Context mContext, ResponseStockTransferList originalList) {
        this.mContext = mContext;
        this.originalList = originalList;
    }

    /**
     * Returns the live set rather than a copy, so a caller that changes it changes what
     * removeSelected will delete.
     */
    public Set<ResponseStockTransfer> getCheckedItems() {
        return checkedItems;
    }

    public void setListeners(StockTransferLotsRecyclerAdapter.OnPositionDetailClickListener listener, StockTransferLotsRecyclerAdapter.OnPositionDetailSelectionChangedListener selectListener) {
        this.mListener = listener;
        this.mSelectListener = selectListener;
    }

    public boolean isAnyItemSelected() {
        Set<ResponseStockTransfer> checkedItemSet = getCheckedItems();
        return (!checkedItemSet.isEmpty());
    }

    /**
     * Each index is looked up on the list as it stands after earlier removals, so the position
     * passed to notifyItemRemoved stays right whatever order the set yields. For example, with [A,
     * B, C] and {A, C} ticked, removing A at 0 leaves [B, C], and C is then found at 1. The set is
     * cleared only after the loop, because removing from it while iterating would throw
     * ConcurrentModificationException.
     */
    public void removeSelected() {
        if (isAnyItemSelected()) {
            for (ResponseStockTransfer checkedItem : getCheckedItems()) {
                int removedIndex = originalList.stockTransferList.indexOf(checkedItem);
                originalList.stockTransferList.remove(checkedItem);
                notifyItemRemoved(removedIndex);
            }
            getCheckedItems().clear();
        }
    }

    @Override
    public void onBindViewHolder(final StockTransferLotsRecyclerAdapter.StockTransferLotsViewHolder holder, int position) {

        // Captured as final so both click handlers act on the item bound now; the next bind of
        // this holder replaces both handlers.
        final ResponseStockTransfer documentPositionDetails = originalList.stockTransferList.get(position);

        holder.tvLot.setText(documentPositionDetails.serial);

        // A missing due date shows the not-available string instead of being formatted.
        if (documentPositionDetails.getSerialDueDate() != null) {
            holder.tvDueDate.setText(DateFormat.getDateFormat(mContext).format(documentPositionDetails.getSerialDueDate()));
        } else {
            holder.tvDueDate.setText(R.string.dummy_value_na);
        }
        // Drops trailing zeros without scientific notation: 12.500 shows as 12.5, and 100.00
        // becomes 1E+2 after stripping, which toPlainString prints as 100.
        holder.tvAmount.setText(String.valueOf(documentPositionDetails.amount.stripTrailingZeros().toPlainString()));

        // Recycled holders keep the previous row's box state, so the box is reset from the item's
        // own flag on every bind.
        holder.cbSelector.setChecked(documentPositionDetails.selected);
        holder.cbSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selection listener a tap still flips the box on screen, but neither
                // the item flag nor the set changes.
                if (mSelectListener != null) {
                    documentPositionDetails.selected = ((AppCompatCheckBox) view).isChecked();
                    if (((AppCompatCheckBox) view).isChecked()) {
                        getCheckedItems().add(documentPositionDetails);
                    } else {
                        getCheckedItems().remove(documentPositionDetails);
                    }
                    // Runs after the set is updated, so the listener can already rely on
                    // isAnyItemSelected.
                    mSelectListener.onPositionDetailSelectionChanged(documentPositionDetails);
                }
            }
        });

        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onPositionDetailClick(documentPositionDetails);
                }
            }
        });
    }


    @Override
    public StockTransferLotsRecyclerAdapter.StockTransferLotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only to resolve layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_stock_transfer_lot_element, parent, false);
        return new StockTransferLotsRecyclerAdapter.StockTransferLotsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Guards a null list; a non-null list is still expected to have a non-null
        // stockTransferList.
        if (originalList == null)
            return 0;
        return originalList.stockTransferList.size();
    }
}
