/*
 * Shows inventory position details as rows with a serial, an optional lot, an amount-based
 * background colour and a selection checkbox, and can narrow the rows by comparing each detail's
 * amount with its expected amount. When the filter option is -1 or 0, rows come straight from
 * originalList. Otherwise they come from filteredList, which ItemFilter rebuilds from originalList
 * and hands back in publishResults before a full redraw. Checkbox clicks keep each item's selected
 * flag and the shared checkedItems set in step, and removeSelected and uncheckSelected then work
 * from that set. SetFilter stores the option and starts a filter pass.
 */
package si.garleno.moboswms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.plugins.RxJavaHooks;

import si.garleno.moboswms.domain.InventoryPositionDetail;
import si.garleno.moboswms.R;

public class InventoryPositionsSerialsRecyclerAdapter extends RecyclerView.Adapter<InventoryPositionsSerialsRecyclerAdapter.InventoryPositionSerialsViewHolder> implements Filterable {
    /**
     * Held by reference as passed to the constructor, so removeSelected shrinks the caller's list
     * as well.
     */
    private ArrayList<InventoryPositionDetail> originalList;
    /**
     * Rows shown while filter option 1–4 is active; publishResults replaces the whole list after
     * each filter pass.
     */
    private ArrayList<InventoryPositionDetail> filteredList = new ArrayList<>();
    private OnPositionDetailClickListener mListener;
    private OnPositionDetailSelectionChangedListener mSelectListener;
    private OnLongClickListener mLongClickListener;
    /**
     * Items ticked through the checkbox. It is a HashSet, so membership follows
     * InventoryPositionDetail's equals and hashCode.
     */
    private Set<InventoryPositionDetail> checkedItems = new HashSet<>();
    /**
     * Read only at bind time, so a change affects rows bound after it.
     */
    private Boolean checkBoxVisibility = true;

    private Context mContext;
    private ItemFilter filter;

    /**
     * Selected filter:
     * -1 or 0 => no filter
     * 1 => amount less than expected
     * 2 => amount over expected
     * 3 => amount zero
     * 4 => amount equal to expected
     */
    private int mFilterOptionId = -1;

    public InventoryPositionsSerialsRecyclerAdapter(ArrayList<InventoryPositionDetail> originalList, Context mContext) {
        this.mContext = mContext;
        this.originalList = originalList;
    }

    public Set<InventoryPositionDetail> getCheckedItems() {
        return checkedItems;
    }

    public Boolean getCheckBoxVisibility() {
        return checkBoxVisibility;
    }

    public void setCheckBoxVisibility(Boolean truth) {
        this.checkBoxVisibility = truth;
    }

    /**
     * Sets the filter option and applies it.
     */
    public void SetFilter(int filterOptionId) {
        // performFiltering ignores the constraint and uses only the stored option, so an empty
        // string is enough to start a pass.
        mFilterOptionId = filterOptionId;
        getFilter().filter("");
    }

    @Override
    public Filter getFilter() {
        // A single filter instance is created lazily and reused for every pass.
        if (filter == null) {
            filter = new ItemFilter();
        }

        // Copies the current option into the filter on each call, which writes back to the same
        // adapter field.
        filter.setFilterOption(mFilterOptionId);

        return filter;
    }

    public void setListeners(OnPositionDetailClickListener mListener, OnPositionDetailSelectionChangedListener selListener, OnLongClickListener longClListener) {
        this.mListener = mListener;
        this.mSelectListener = selListener;
        this.mLongClickListener = longClListener;
    }

    public boolean isAnyItemSelected() {
        return !(getCheckedItems().isEmpty());
    }

    /**
     * A checked item with a positive expected amount stays listed and only has its amount reset to
     * zero. Any other checked item is removed. For example, expected 1 and amount 1 becomes amount
     * 0, while expected null removes the row.
     */
    public void removeSelected() {
        if (isAnyItemSelected()) {
            for (InventoryPositionDetail selectedItem : getCheckedItems()) {
                // Taken before removal, so it is the row's old position for notifyItemRemoved in
                // unfiltered mode.
                int index = originalList.indexOf(selectedItem);

                if (selectedItem.getDetailExpectedAmount() != null && selectedItem.getDetailExpectedAmount().compareTo(BigDecimal.ZERO) > 0) {
                    selectedItem.setDetailAmount(BigDecimal.ZERO);
                } else {
                    originalList.remove(selectedItem);

                    // In filtered mode the visible row is located in filteredList instead. If the
                    // item is not shown there, no removal is notified.
                    if (mFilterOptionId == -1 || mFilterOptionId == 0) {
                        notifyItemRemoved(index);
                    } else {
                        int filteredIndex = filteredList.indexOf(selectedItem);

                        if (filteredIndex >= 0) {
                            filteredList.remove(filteredIndex);
                            notifyItemRemoved(filteredIndex);
                        }
                    }
                }
            }

            // Must run before the set is cleared, because uncheckSelected walks checkedItems to
            // find the items to reset.
            uncheckSelected();
            getCheckedItems().clear();
        }
    }

    /**
     * Resets each checked item's flag and notifies its row by its position in originalList. It
     * does not empty checkedItems itself.
     */
    public void uncheckSelected() {
        if (isAnyItemSelected()) {
            for (InventoryPositionDetail item : getCheckedItems()) {
                item.setSelected(false);

                int index = originalList.indexOf(item);
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public InventoryPositionSerialsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_content_position_details_serial_element, parent, false);

        return new InventoryPositionSerialsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InventoryPositionSerialsViewHolder holder, int position) {
        final InventoryPositionDetail item;

        // Uses the same option test as getItemCount, so the position indexes the same list the
        // count came from.
        if (mFilterOptionId == -1 || mFilterOptionId == 0) {
            item = originalList.get(position);
        } else {
            item = filteredList.get(position);
        }

        holder.tvSerial.setText(item.getSerial());

        // Serial lot
        if (item.getSerialLot() != null && !item.getSerialLot().isEmpty()) {
            holder.tvSerialLot.setText(item.getSerialLot());
            holder.tvSerialLot.setVisibility(View.VISIBLE);
            holder.tvSerialLotTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvSerialLot.setVisibility(View.GONE);
            holder.tvSerialLotTitle.setVisibility(View.GONE);
        }

        // ColorStateList takes the first matching state set. The empty set matches everything, so
        // checked boxes get the first colour and all others the second.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        // Background color
        if (item.getDetailAmount().compareTo(BigDecimal.ZERO) > 0 && item.getDetailExpectedAmount() == null) {
            holder.llContainer.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.default_yellow));
            holder.tvSerial.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_black));

            int[] colors = new int[]{
                    ContextCompat.getColor(this.mContext, R.color.default_blue),
                    ContextCompat.getColor(this.mContext, R.color.default_black)
            };

            CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
        } else if (item.getDetailExpectedAmount() != null && item.getDetailAmount().compareTo(BigDecimal.ZERO) > 0) {
            holder.llContainer.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.default_green));
            holder.tvSerial.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_white));

            int[] colors = new int[]{
                    ContextCompat.getColor(this.mContext, R.color.default_blue),
                    ContextCompat.getColor(this.mContext, R.color.default_white)
            };

            CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
        } else {
            holder.llContainer.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.full_transparent));
            holder.tvSerial.setTextColor(ContextCompat.getColor(this.mContext, R.color.default_white));

            int[] colors = new int[]{
                    ContextCompat.getColor(this.mContext, R.color.default_blue),
                    ContextCompat.getColor(this.mContext, R.color.default_white)
            };

            CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
        }

        // UI & listeners
        if (checkBoxVisibility) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            holder.cbSelector.setChecked(item.isSelected());
            holder.cbSelector.setOnClickListener(v -> {
                // Without a selection listener the box still toggles on screen, but neither the
                // item flag nor checkedItems changes.
                if (mSelectListener != null) {
                    AppCompatCheckBox cb = (AppCompatCheckBox) v;
                    item.setSelected(cb.isChecked());

                    if (cb.isChecked()) {
                        getCheckedItems().add(item);
                    } else {
                        getCheckedItems().remove(item);
                    }

                    mSelectListener.onPositionDetailSelectionChanged(item);
                }
            });
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }

        // Passes the item captured at bind time.
        holder.llContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPositionDetailClick(item);
            }
        });

        // Casts mContext to Activity, so the adapter needs an Activity context. Returning true
        // consumes the long press.
        holder.llContainer.setOnLongClickListener(v -> {
            ((Activity)mContext).openContextMenu(v);

            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list is counted as zero rows.
        if (mFilterOptionId == -1 || mFilterOptionId == 0) {
            return (originalList != null) ? originalList.size() : 0;
        } else {
            return (filteredList != null) ? filteredList.size() : 0;
        }
    }

    /**
     * Looks up the row's views once so binding can reuse them.
     */
    public class InventoryPositionSerialsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSerial;
        protected TextView tvSerialLot;
        protected TextView tvSerialLotTitle;

        protected AppCompatCheckBox cbSelector;
        protected LinearLayout llContainer;

        public InventoryPositionSerialsViewHolder(View itemView) {
            super(itemView);

            tvSerial = itemView.findViewById(R.id.content_position_serials_tv_element_title);
            tvSerialLot = itemView.findViewById(R.id.content_position_serials_tv_element_lot);
            tvSerialLotTitle = itemView.findViewById(R.id.content_position_serials_tv_element_lot_title);

            cbSelector = itemView.findViewById(R.id.content_position_lots_cb_serial);

            llContainer = itemView.findViewById(R.id.content_picking_position_details_rv_position_serials_ll_container);
        }
    }

    /**
     * Under Android's Filter, performFiltering runs on a worker thread and publishResults on the
     * main thread.
     */
    private class ItemFilter extends Filter {
        private ArrayList<InventoryPositionDetail> filteredItems = new ArrayList<>();

        @Override
        protected FilterResults performFiltering(CharSequence filter) {
            FilterResults filterResults = new FilterResults();

            int positionsCount = originalList.size();

            ArrayList<InventoryPositionDetail> filteredList = new ArrayList<>();

            if (mFilterOptionId == -1 || mFilterOptionId == 0) {
                List<InventoryPositionDetail> list = new ArrayList<>(originalList);
                filterResults.values = list;
                filterResults.count = list.size();
            } else {
                // A detail with a null amount or expected amount never passes option 1, 2 or 4.
                // Option 1 keeps amount below expected, for example 2 of 5. Option 2 keeps a
                // positive amount above expected, for example 6 of 5. Option 3 keeps a null or
                // zero amount whatever the expected amount is. Option 4 keeps amount equal to
                // expected. Any other option value adds nothing.
                for (int i = 0; i < positionsCount; i++) {
                    InventoryPositionDetail dataNames = originalList.get(i);

                    int selFilter = mFilterOptionId;
                    switch (selFilter) {
                        case 1:
                            if (dataNames.getDetailAmount() != null && dataNames.getDetailExpectedAmount() != null && dataNames.getDetailAmount().compareTo(dataNames.getDetailExpectedAmount()) < 0) {
                                filteredList.add(dataNames);
                            }
                            break;
                        case 2:
                            if (dataNames.getDetailAmount() != null && dataNames.getDetailExpectedAmount() != null && dataNames.getDetailAmount().compareTo(dataNames.getDetailExpectedAmount()) > 0 && dataNames.getDetailAmount().compareTo(BigDecimal.ZERO) > 0) {
                                filteredList.add(dataNames);
                            }
                            break;
                        case 3:
                            if (dataNames.getDetailAmount() == null || dataNames.getDetailAmount().compareTo(BigDecimal.ZERO) == 0) {
                                filteredList.add(dataNames);
                            }
                            break;
                        case 4:
                            if (dataNames.getDetailAmount() != null && dataNames.getDetailExpectedAmount() != null && dataNames.getDetailAmount().compareTo(dataNames.getDetailExpectedAmount()) == 0) {
                                filteredList.add(dataNames);
                            }
                            break;
                    }
                }
            }

            filterResults.values = filteredList;
            filterResults.count = filteredList.size();

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Assigns the adapter's filteredList field, since the same name in performFiltering
            // was a local variable. Null results become an empty list.
            filteredList = (ArrayList<InventoryPositionDetail>) results.values;

            if (filteredList == null) {
                filteredList = new ArrayList<>();
            }

            ArrayList<InventoryPositionDetail> tempBackupList = originalList;

            RxJavaHooks.clear();
            Collections.addAll(filteredList, new InventoryPositionDetail[0]);

            originalList = tempBackupList;

            // A full redraw is used because the visible row set can change completely.
            notifyDataSetChanged();
        }

        /**
         * Writes the adapter's own option field rather than a copy held in the filter.
         */
        public void setFilterOption(int filterOptionId) {
            mFilterOptionId = filterOptionId;
        }
    }

    /**
     * Receives the detail of a row whose container was tapped.
     */
    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(InventoryPositionDetail positionDetail);
    }

    /**
     * Called after a checkbox click has updated the item's flag and checkedItems.
     */
    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(InventoryPositionDetail positionDetail);
    }

    public interface OnLongClickListener {
        void onLongClickListener();
    }
}
