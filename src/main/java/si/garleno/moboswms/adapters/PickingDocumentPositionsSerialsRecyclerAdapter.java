/*
 * Lists the serial-level details of one picking position, each row with a checkbox, serial, amount
 * against a fixed expected amount and an optional lot row. Selection state is kept both on each
 * DocumentPositionDetail flag and in the adapter's checkedItems set. selectAllItems,
 * deselectAllItems, removeSelected, uncheckSelected and the checkbox click keep the two in step
 * and notify the rows they change. Rows without a serial stay in the list but are collapsed to
 * zero height. Row taps, checkbox changes and SSCC long clicks go out through three listener
 * interfaces.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.R;

public class PickingDocumentPositionsSerialsRecyclerAdapter extends RecyclerView.Adapter<PickingDocumentPositionsSerialsRecyclerAdapter.DocumentPositionSerialsViewHolder> {
    /**
     * Held by reference; removeSelected removes entries from this same list, so the owner sees
     * removals.
     */
    private List<DocumentPositionDetail> originalList;
    private OnPositionDetailSelectionChangedListener mSelectListener;
    private OnPositionDetailClickListener mListener;
    // Remember checked items
    private Set<DocumentPositionDetail> checkedItems = new HashSet<>();
    /**
     * Two shared LayoutParams switch rows between wrap-content height and zero height, reused for
     * every row instead of allocated per bind.
     */
    private final LinearLayout.LayoutParams paramsRowVisible;
    private final LinearLayout.LayoutParams paramsRowGone;

    public PickingDocumentPositionsSerialsRecyclerAdapter(List<DocumentPositionDetail> list) {
        originalList = list;
        paramsRowVisible = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRowGone = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    }

    /**
     * Returns the live set, so callers that modify it change the adapter's selection directly.
     */
    public Set<DocumentPositionDetail> getCheckedItems() {
        return checkedItems;
    }

    public void setListeners(OnPositionDetailClickListener listener, OnPositionDetailSelectionChangedListener mSelect) {
        this.mListener = listener;
        this.mSelectListener = mSelect;
    }

    public interface OnSsccRowLongClickListener {
        boolean onSsccRowLongClick(DocumentPositionDetail ssccRow);
    }

    private OnSsccRowLongClickListener mSsccLongClickListener;

    public void setOnSsccRowLongClickListener(OnSsccRowLongClickListener listener) {
        mSsccLongClickListener = listener;
    }

    /** The selection mode: on while a row is checked. */
    public boolean getCheckBoxVisibility() {
        return isAnyItemSelected();
    }

    /**
     * Marks each row that has a serial and is not an SSCC row, adding it to checkedItems;
     * serial-less and SSCC rows are left as they were. Any row may change, so the whole list is
     * refreshed.
     */
    public void selectAllItems() {
        for (DocumentPositionDetail item : originalList) {
            if (item.getSerial() != null && item.viewType != ViewType.SSCC.getValue()) {
                item.setSelected(true);
                checkedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on every row, including those select-all skipped, then empties the set.
     */
    public void deselectAllItems() {
        for (DocumentPositionDetail item : originalList) item.setSelected(false);
        checkedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isAnyItemSelected() {
        return !getCheckedItems().isEmpty();
    }

    /**
     * Iterates the live checked set while changing only originalList, so the loop stays valid;
     * rows with an expected amount stay in place, unchecked.
     */
    public void removeSelected() {
        if (isAnyItemSelected()) {
            Set<DocumentPositionDetail> checkedItemCopy = this.getCheckedItems();
            for (DocumentPositionDetail item : checkedItemCopy) {
                // Set amount on 0 if item was "on document", otherwise remove it from list
                if (item.getDetailExpectedAmount() == null) {
                    // The index is read before remove, since the item can no longer be found
                    // afterwards and notifyItemRemoved needs its old slot.
                    final int itemPosition = this.originalList.indexOf(item);
                    this.originalList.remove(item);
                    this.notifyItemRemoved(itemPosition);
                } else {
                    item.setDetailAmount(BigDecimal.ZERO);
                    item.setSelected(false);
                    final int itemPosition = this.originalList.indexOf(item);
                    this.notifyItemChanged(itemPosition);
                }
            }

            // Cleared only after the loop, because clearing the set while iterating it would break
            // the for-each.
            getCheckedItems().clear();
        }
    }

    /**
     * Like removeSelected, but only drops the checked flags and refreshes each row in place;
     * amounts and list contents stay.
     */
    public void uncheckSelected() {
        if (isAnyItemSelected()) {
            Set<DocumentPositionDetail> checkedItemCopy = this.getCheckedItems();
            for (DocumentPositionDetail item : checkedItemCopy) {
                item.setSelected(false);
                final int itemPosition = this.originalList.indexOf(item);
                this.notifyItemChanged(itemPosition);
            }
            checkedItems.clear();
        }
    }

    @NonNull
    @Override
    public DocumentPositionSerialsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_content_picking_position_details_serial_element, parent, false);
        return new DocumentPositionSerialsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentPositionSerialsViewHolder holder, int position) {
        final DocumentPositionDetail documentPositionDetails = originalList.get(position);

        holder.tvSerial.setText(documentPositionDetails.getSerial());
        // Trailing zeros are stripped and exponent form is avoided, e.g. 1.000 shows as 1 and 1E+1
        // as 10.
        holder.tvAmount.setText(String.valueOf(documentPositionDetails.getDetailAmount().stripTrailingZeros().toPlainString()));

        // Expected amount is always 1
        holder.tvExpectedAmount.setText("1");

        // Set from the model on every bind so a recycled row doesn't keep another item's checkbox
        // state.
        holder.cbSelector.setChecked(documentPositionDetails.isSelected());
        holder.cbSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model flag and checkedItems update only when a selection listener is set;
                // the new state is read from the view after the click has toggled it.
                if (mSelectListener != null) {
                    documentPositionDetails.setSelected(((AppCompatCheckBox) view).isChecked());

                    if (((AppCompatCheckBox) view).isChecked()) {
                        getCheckedItems().add(documentPositionDetails);
                    } else {
                        getCheckedItems().remove(documentPositionDetails);
                    }

                    mSelectListener.onPositionDetailSelectionChanged(documentPositionDetails);
                }
            }
        });

        // Serial-less rows are not removed, only given zero height, so they still count in
        // getItemCount and keep their positions.
        if (documentPositionDetails.getSerial() == null) {
            holder.llContainer.setLayoutParams(paramsRowGone);
        } else {
            holder.llContainer.setLayoutParams(paramsRowVisible);
        }

        // The lot row appears only for a non-empty lot; null and "" both hide it.
        if (documentPositionDetails.getSerialLot() == null || documentPositionDetails.getSerialLot().isEmpty()) {
            holder.trSerialLot.setVisibility(View.GONE);
        } else {
            holder.tvSerialLot.setText(documentPositionDetails.getSerialLot());
            holder.trSerialLot.setVisibility(View.VISIBLE);
        }

        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onPositionDetailClick(documentPositionDetails);
                }
            }
        });
        // Consumed only for SSCC rows whose listener returns true; other rows return false,
        // leaving the event unconsumed.
        holder.llContainer.setOnLongClickListener(v -> documentPositionDetails.viewType == ViewType.SSCC.getValue()
                && mSsccLongClickListener != null && mSsccLongClickListener.onSsccRowLongClick(documentPositionDetails));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return originalList != null ? originalList.size() : 0;
    }

    /**
     * Caches each row's views once at inflation.
     */
    public class DocumentPositionSerialsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSerial;
        protected TextView tvAmount;
        protected TextView tvExpectedAmount;
        protected CheckBox cbSelector;
        protected LinearLayout llContainer;
        protected TableRow trSerialLot;
        protected TextView tvSerialLot;

        public DocumentPositionSerialsViewHolder(View itemView) {
            super(itemView);
            tvSerial = itemView.findViewById(R.id.content_picking_position_serials_tv_element_title);
            tvAmount = itemView.findViewById(R.id.content_picking_position_serials_tv_element_amount);
            tvExpectedAmount = itemView.findViewById(R.id.content_picking_position_serials_tv_element_expected_amount);
            cbSelector = itemView.findViewById(R.id.content_picking_position_lots_cb_serial);
            llContainer = itemView.findViewById(R.id.content_picking_position_details_rv_position_serials_ll_container);
            trSerialLot = itemView.findViewById(R.id.content_picking_position_details_rv_position_serials_element_tr_serial_lot_container);
            tvSerialLot = itemView.findViewById(R.id.content_picking_position_details_rv_position_serials_element_tv_element_lot);
        }
    }

    /**
     * Called after a checkbox click has already updated the row's flag and checkedItems.
     */
    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(DocumentPositionDetail positionDetail);
    }

    /**
     * Called on a tap anywhere on a row's container.
     */
    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(DocumentPositionDetail positionDetail);
    }
}
