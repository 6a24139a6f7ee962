/*
 * Shows the lot details of a picking document position in a RecyclerView and lets the host select
 * rows, clear them and read the selection. Each row's selected flag lives on its
 * DocumentPositionDetail, and the checked rows are also kept in checkedItems. The checkbox
 * handler, selectAllItems, deselectAllItems, removeSelected and uncheckSelected all update the
 * flag and the set together. Rows without a serial stay in the list but are hidden. The host
 * supplies the stock list per lot, a long-click handler for SSCC rows and, through the
 * three-argument setListeners, a listener that receives the lot count after each data change.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class PickingDocumentPositionsLotsRecyclerAdapter extends RecyclerView.Adapter<PickingDocumentPositionsLotsRecyclerAdapter.DocumentPositionLotsViewHolder> {

    private Context mContext;
    private List<DocumentPositionDetail> originalList;
    /**
     * getCheckedItems returns this same set object, so the host sees later changes to it.
     */
    private Set<DocumentPositionDetail> checkedItems = new HashSet<>();

    private OnPositionDetailClickListener mListener;
    private OnPositionDetailSelectionChangedListener mSelectListener;

    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(DocumentPositionDetail positionDetail);
    }

    /**
     * this is to notify host of selected item(s)
     */
    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(DocumentPositionDetail positionDetail);
    }

    public Set<DocumentPositionDetail> getCheckedItems() {
        return checkedItems;
    }

    public void setListeners(OnPositionDetailClickListener listener, OnPositionDetailSelectionChangedListener selectListener) {
        mListener = listener;
        mSelectListener = selectListener;
    }

    /** The number of lots shown (rows with a serial), told on every change of the list. */
    public interface OnLotCountChangedListener {
        void onLotCountChanged(Integer count);
    }

    public interface OnSsccRowLongClickListener {
        boolean onSsccRowLongClick(DocumentPositionDetail ssccRow);
    }

    private OnSsccRowLongClickListener mSsccLongClickListener;
    /** The selection mode: set by the host, and on while a row is checked. */
    private boolean checkBoxVisibility = false;
    /** The product's stock per lot on the location (addStocksToProducts), kept up to date by the host. */
    private List<ResponseStockAllSerials> responseStockList = new ArrayList<>();

    /**
     * Each call registers another observer. Every change notification, whole or by range, recounts
     * the rows with a non-null serial: 5 details of which 3 have a serial give 3. The closing
     * notify reports the first count at once when a list is already set.
     */
    public void setListeners(OnPositionDetailClickListener listener, OnPositionDetailSelectionChangedListener selectListener, OnLotCountChangedListener lotCountListener) {
        setListeners(listener, selectListener);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                int lots = 0;
                for (DocumentPositionDetail dpd : originalList) if (dpd.getSerial() != null) lots++;
                lotCountListener.onLotCountChanged(lots);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
        if (originalList != null) notifyDataSetChanged();
    }

    public void setOnSsccRowLongClickListener(OnSsccRowLongClickListener listener) {
        mSsccLongClickListener = listener;
    }

    /**
     * True while the host has switched selection mode on or while any row is checked, so the mode
     * never looks off while rows are still checked.
     */
    public boolean getCheckBoxVisibility() {
        return checkBoxVisibility || isAnyItemSelected();
    }

    public void ToggleCheckBoxVisibilityFromActivity(boolean visible) {
        checkBoxVisibility = visible;
        notifyDataSetChanged();
    }

    /** Redraws the row of the detail. */
    public void updateItem(DocumentPositionDetail detail) {
        // indexOf uses equals, so the detail passed must match one in the list. A detail that is
        // not found gives -1, and nothing is redrawn.
        int index = originalList.indexOf(detail);
        if (index >= 0) notifyItemChanged(index);
    }

    /** Checks every lot row (rows with a serial). */
    public void selectAllItems() {
        for (DocumentPositionDetail dpd : originalList) {
            // SSCC rows are skipped: three serial rows of which one is SSCC leave two checked.
            if (dpd.getSerial() != null && dpd.viewType != ViewType.SSCC.getValue()) {
                dpd.setSelected(true);
                checkedItems.add(dpd);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the flag on every row, not only on the checked ones, and also turns the host's
     * selection mode off.
     */
    public void deselectAllItems() {
        for (DocumentPositionDetail dpd : originalList) dpd.setSelected(false);
        checkedItems.clear();
        checkBoxVisibility = false;
        notifyDataSetChanged();
    }

    public List<ResponseStockAllSerials> getResponseStockList() {
        return responseStockList;
    }

    public void addStocksToProducts(List<ResponseStockAllSerials> stocks) {
        // Copied into a new list, so later changes to the caller's list do not reach the adapter.
        // A null argument throws.
        responseStockList = new ArrayList<>(stocks);
    }

    public PickingDocumentPositionsLotsRecyclerAdapter(Context context, List<DocumentPositionDetail> list) {
        mContext = context;
        originalList = list;
    }

    public boolean isAnyItemSelected() {
        return !getCheckedItems().isEmpty();
    }

    /**
     * Checked rows with no expected amount are dropped from the list; rows with an expected amount
     * stay, with their amount set to zero and unchecked. The index is looked up again for each row
     * because earlier removals shift positions: removing the row at 2 moves the row at 5 to 4. The
     * selection mode flag is left as it was.
     */
    public void removeSelected() {
        if (isAnyItemSelected()) {
            for (DocumentPositionDetail dpd : getCheckedItems()) {
                if (dpd.getDetailExpectedAmount() == null) {
                    int removeIndex = originalList.indexOf(dpd);
                    originalList.remove(dpd);
                    notifyItemRemoved(removeIndex);
                } else {
                    dpd.setDetailAmount(BigDecimal.ZERO);
                    dpd.setSelected(false);
                    notifyItemChanged(originalList.indexOf(dpd)); // ne index dpd ampak se lahko spremeni
                }
            }

            getCheckedItems().clear();
        }
    }

    /**
     * Unchecks each checked row and redraws it at its current position, keeping the rows and their
     * amounts.
     */
    public void uncheckSelected() {
        if (isAnyItemSelected()) {
            for (DocumentPositionDetail dpd : getCheckedItems()) {
                dpd.setSelected(false);
                notifyItemChanged(originalList.indexOf(dpd)); // ne index dpd ampak se lahko spremeni
            }
            getCheckedItems().clear();
        }
    }

    @Override
    public DocumentPositionLotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_content_picking_position_details_lot_element, parent, false);

        return new DocumentPositionLotsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DocumentPositionLotsViewHolder holder, int position) {

        final DocumentPositionDetail dpd = originalList.get(position);

        // A row without a serial takes a position but shows nothing. Visibility is set both ways
        // because holders are reused.
        if (dpd.getSerial() == null) {
            holder.llContainer.setVisibility(View.GONE);
        } else {
            holder.llContainer.setVisibility(View.VISIBLE);
        }

        holder.tvLot.setText(dpd.getSerial());

        // A due date shows only when it is set and passes CommonFunctions' minimum-date check,
        // formatted in the device's short date format. Otherwise the row shows the N/A string.
        if (dpd.getSerialDueDate() != null && CommonFunctions.isAfterPantheonMinDate(dpd.getSerialDueDate())) {
            holder.tvDueDate.setText(DateFormat.getDateFormat(mContext)
                    .format(dpd.getSerialDueDate()));
        } else {
            holder.tvDueDate.setText(R.string.dummy_value_na);
        }

        // Trailing zeros are stripped and plain notation is kept, so 5.000 shows as 5, 1.50 as
        // 1.5, and 100 as 100 rather than 1E+2.
        holder.tvAmount.setText(String.valueOf(dpd.getDetailAmount().stripTrailingZeros().toPlainString()));

        if (dpd.getDetailExpectedAmount() != null) {
            holder.tvExpectedAmount.setText(String.valueOf(dpd.getDetailExpectedAmount()));
        } else {
            holder.tvExpectedAmount.setText(R.string.dummy_value_na);
        }

        holder.cbSelector.setChecked(dpd.isSelected());
        // The box has already toggled when the click arrives, so isChecked gives the new state.
        // Without a select listener, the click changes only the box: the detail's flag and
        // checkedItems stay as they were, and the next bind restores the old state.
        holder.cbSelector.setOnClickListener(onClickListener -> {
            if (mSelectListener != null) {
                AppCompatCheckBox cb = (AppCompatCheckBox) onClickListener; // v checkedItems se ohrani izbrano, v originalList pa jo posodabljamo
                dpd.setSelected(cb.isChecked());
                if (cb.isChecked()) {
                    getCheckedItems().add(dpd);
                } else {
                    getCheckedItems().remove(dpd);
                }
                mSelectListener.onPositionDetailSelectionChanged(dpd);
            }
        });

        holder.llContainer.setOnClickListener(onClickListener -> {
            if (mListener != null) {
                mListener.onPositionDetailClick(dpd);
            }
        });
        // Returns true, consuming the long press, only for an SSCC row whose listener is set and
        // returns true; every other row returns false.
        holder.llContainer.setOnLongClickListener(v -> dpd.viewType == ViewType.SSCC.getValue()
                && mSsccLongClickListener != null && mSsccLongClickListener.onSsccRowLongClick(dpd));
    }

    @Override
    public int getItemCount() {
        return originalList != null ? originalList.size() : 0;
    }

    public class DocumentPositionLotsViewHolder extends RecyclerView.ViewHolder {

        protected TextView tvLot;
        protected TextView tvDueDate;
        protected TextView tvAmount;
        protected TextView tvExpectedAmount;
        protected CheckBox cbSelector;
        protected LinearLayout llContainer;

        public DocumentPositionLotsViewHolder(View v) {
            super(v);
            tvLot = (TextView) v.findViewById(R.id.content_picking_position_lots_tv_element_title);
            tvDueDate = (TextView) v.findViewById(R.id.content_picking_position_lots_tv_element_due_date);
            tvAmount = (TextView) v.findViewById(R.id.content_picking_position_lots_tv_element_amount);
            tvExpectedAmount = (TextView) v.findViewById(R.id.content_picking_position_lots_tv_element_expected_amount);
            cbSelector = (CheckBox) v.findViewById(R.id.content_picking_position_lots_cb_lot);
            llContainer = (LinearLayout) v.findViewById(R.id.content_picking_position_details_rv_position_lots_ll_container);
        }
    }
}
