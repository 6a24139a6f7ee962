/*
 * Lists the serial numbers of a stock transfer as RecyclerView rows, each with its serial and,
 * when one is set, a lot line and its title. The adapter reads the caller's list object directly
 * and removes ticked items from it in place through removeSelected. A checkbox tap writes the box
 * state to the item's selected flag, updates checkedItems and then notifies the selection
 * listener. Taps on the row container go to the click listener. No Context is kept, because
 * nothing here formats dates or looks up resources at bind time.
 */
package si.garleno.moboswms.adapters;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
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

public class StockTransferSerialsRecyclerAdapter extends RecyclerView.Adapter<StockTransferSerialsRecyclerAdapter.StockTransferSerialsViewHolder> {

    /**
     * Shared with the caller by reference; removeSelected mutates its stockTransferList, and a
     * null list means zero rows.
     */
    private ResponseStockTransferList originalList;
    /**
     * Ticked items, kept in sync with each item's selected flag by the checkbox handler; a
     * repeated add of the same item keeps one entry.
     */
    private Set<ResponseStockTransfer> checkedItems = new HashSet<ResponseStockTransfer>();

    private StockTransferSerialsRecyclerAdapter.OnPositionDetailClickListener mListener;
    private StockTransferSerialsRecyclerAdapter.OnPositionDetailSelectionChangedListener mSelectListener;

    public class StockTransferSerialsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSerial;
        protected TextView tvSerialLot;
        protected TextView tvSerialLotTitle;
        protected CheckBox cbSelector;

        protected LinearLayout llContainer;

        public StockTransferSerialsViewHolder(View v) {
            super(v);
            tvSerial = v.findViewById(R.id.content_stock_transfer_serials_tv_element_serial);
            tvSerialLot = v.findViewById(R.id.content_stock_transfer_rv_position_serials_element_tv_element_lot);
            tvSerialLotTitle = v.findViewById(R.id.content_stock_transfer_rv_position_serials_element_tv_element_lot_title);
            // The checkbox id differs from the lots row's, because each adapter inflates its own
            // row layout.
            cbSelector = v.findViewById(R.id.content_stock_transfer_lots_cb_serial);

            llContainer = v.findViewById(R.id.content_stock_transfer_rv_position_serials_element_tr_container);
        }
    }

    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(ResponseStockTransfer responseStockTransfer);
    }

    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(ResponseStockTransfer responseStockTransfer);
    }

    public StockTransferSerialsRecyclerAdapter(ResponseStockTransferList originalList) {
        this.originalList = originalList;
    }

    /**
     * Hands out the live set, not a copy; outside changes alter what removeSelected deletes.
     */
    public Set<ResponseStockTransfer> getCheckedItems() {
        return checkedItems;
    }

    public void setListeners(StockTransferSerialsRecyclerAdapter.OnPositionDetailClickListener listener, StockTransferSerialsRecyclerAdapter.OnPositionDetailSelectionChangedListener selectListener) {
        this.mListener = listener;
        this.mSelectListener = selectListener;
    }

    public boolean isAnyItemSelected() {
        Set<ResponseStockTransfer> checkedItemSet = getCheckedItems();
        return (!checkedItemSet.isEmpty());
    }

    /**
     * Each checked item's index is found on the current list just before it is removed, so
     * notifyItemRemoved gets the right position even after earlier removals shift rows. The set is
     * emptied after the loop because clearing it mid-iteration would throw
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
    public void onBindViewHolder(final StockTransferSerialsRecyclerAdapter.StockTransferSerialsViewHolder holder, int position) {

        // Final so the click handlers created below refer to this row's item; each bind replaces
        // them.
        final ResponseStockTransfer documentPositionDetails = originalList.stockTransferList.get(position);

        holder.tvSerial.setText(documentPositionDetails.serial);

        // The lot line and its title are shown only for a non-null, non-empty lot. Both are set on
        // every bind, because a recycled holder may still hold a previous row's visibility.
        if (documentPositionDetails.serial_lot != null && !documentPositionDetails.serial_lot.isEmpty()) {
            holder.tvSerialLot.setText(documentPositionDetails.serial_lot);
            holder.tvSerialLot.setVisibility(View.VISIBLE);
            holder.tvSerialLotTitle.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row takes up no space for the missing lot.
            holder.tvSerialLot.setVisibility(View.GONE);
            holder.tvSerialLotTitle.setVisibility(View.GONE);
        }

        // Restores the box from the item's flag so a recycled holder does not show the previous
        // row's tick.
        holder.cbSelector.setChecked(documentPositionDetails.selected);
        holder.cbSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection listener a tap only changes the box on screen; the flag and
                // the set stay as they were.
                if (mSelectListener != null) {
                    documentPositionDetails.selected = ((AppCompatCheckBox) view).isChecked();
                    if (((AppCompatCheckBox) view).isChecked()) {
                        getCheckedItems().add(documentPositionDetails);
                    } else {
                        getCheckedItems().remove(documentPositionDetails);
                    }
                    // Called after the set is updated, so the listener sees the new selection.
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
    public StockTransferSerialsRecyclerAdapter.StockTransferSerialsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; the RecyclerView attaches each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_stock_transfer_serial_element, parent, false);
        return new StockTransferSerialsRecyclerAdapter.StockTransferSerialsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (originalList == null)
            return 0;
        return originalList.stockTransferList.size();
    }
}
