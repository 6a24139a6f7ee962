/*
 * Shows a list of ProductPick rows whose lot, due date and amounts come from the pick. The
 * expected column can also come from stock supplied later through addStocksToProducts. The list is
 * shared by reference with the caller, and removeSelected and moveItemToTop change it in place.
 * Selection is kept twice, in each pick's selected flag and in the checkedItems set, and
 * toggleSelection, selectAllItems and deselectAllItems keep the two in step. Subclasses change the
 * row layout and the selection behaviour through getRowLayout, onSelectionChanged and
 * onLongPressOutsideSelection. An observer registered on the adapter itself reports the row count
 * to the host after full changes, inserts and removes.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * The lots of an issue-picking line (its picks, the list of the line itself), in the rows of
 * PickingDocumentPositionsLotsRecyclerAdapter, which lists the lots of a receive position's details.
 * A row shows the lot (or its SSCC), the due date (red when it is not acceptable or expires within the
 * product's warning length), the issued amount and the amount ordered on it or, failing that, the
 * stock of the lot on the location (addStocksToProducts).
 * Selection for deleting: checkboxes show in selection mode; outside it a long press only asks the
 * host (which enters selection mode or not); in it a long press or a checkbox tap toggles the row.
 */
public class PickingDocumentPositionsLotsRecyclerAdapterRefactored extends RecyclerView.Adapter<PickingDocumentPositionsLotsRecyclerAdapterRefactored.PickViewHolder> {

    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(DocumentPositionViewLine.ProductPick pick);
    }

    /**
     * The base adapter calls this with the pick only, both after a toggle and for a long press
     * outside selection mode.
     */
    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(DocumentPositionViewLine.ProductPick pick);
    }

    /**
     * Receives getItemCount right after setListeners, and after every notifyDataSetChanged, insert
     * or remove.
     */
    public interface OnLotCountChangedListener {
        void onLotCountChanged(int lotCount);
    }

    /** A long press on an SSCC row; true when the host handled it. */
    public interface OnSsccRowLongClickListener {
        boolean onSsccRowLongClick(DocumentPositionViewLine.ProductPick pick);
    }

    protected final Context mContext;
    /**
     * The caller's own list. Removals and moves here change it for the caller too.
     */
    protected final List<DocumentPositionViewLine.ProductPick> mList;
    /**
     * Membership follows ProductPick's equals and hashCode. The LinkedHashSet keeps the order
     * picks were checked in and ignores duplicates.
     */
    private final Set<DocumentPositionViewLine.ProductPick> checkedItems = new LinkedHashSet<>();
    /**
     * Starts empty, so getStockOfLot finds nothing until addStocksToProducts supplies stock.
     */
    private List<ResponseStockAllSerials> responseStockList = new ArrayList<>();
    private boolean checkBoxVisible;
    /**
     * A number of days. When it is null, only the acceptability flag can turn the due date red.
     */
    private Integer dateExpirationLengthWarning;
    /**
     * The value 4 makes the title append the pick's serial lot after the serial.
     */
    protected int productType;
    protected OnPositionDetailClickListener mClickListener;
    private OnPositionDetailSelectionChangedListener mSelectListener;
    private OnLotCountChangedListener mCountListener;
    private OnSsccRowLongClickListener mSsccLongClickListener;

    public PickingDocumentPositionsLotsRecyclerAdapterRefactored(Context context, List<DocumentPositionViewLine.ProductPick> list) {
        mContext = context;
        mList = list;
        // Only full changes, inserts and removes are overridden, so notifyItemChanged and
        // notifyItemMoved do not report a count.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyLotCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyLotCount();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyLotCount();
            }
        });
    }

    public void setListeners(OnPositionDetailClickListener clickListener, OnPositionDetailSelectionChangedListener selectListener, OnLotCountChangedListener countListener) {
        mClickListener = clickListener;
        mSelectListener = selectListener;
        mCountListener = countListener;
        // The count is reported at once, so the host has it without waiting for the first data
        // change.
        notifyLotCount();
    }

    public void setOnSsccRowLongClickListener(OnSsccRowLongClickListener listener) {
        mSsccLongClickListener = listener;
    }

    public void setDateExpirationLengthWarningForProduct(Integer days) {
        dateExpirationLengthWarning = days;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    private void notifyLotCount() {
        if (mCountListener != null) mCountListener.onLotCountChanged(getItemCount());
    }

    public Set<DocumentPositionViewLine.ProductPick> getCheckedItems() {
        return checkedItems;
    }

    /** In selection mode: shown checkboxes or any row checked. */
    public boolean getCheckBoxVisibility() {
        // With the checkbox flag false but one pick still checked, this stays true and the
        // checkboxes stay shown.
        return checkBoxVisible || !checkedItems.isEmpty();
    }

    public void ToggleCheckBoxVisibilityFromActivity(boolean visible) {
        checkBoxVisible = visible;
        if (!visible) {
            // Hiding the checkboxes also clears every check, so getCheckBoxVisibility turns false
            // as well.
            deselectAllItems();
        }
        notifyDataSetChanged();
    }

    public void selectAllItems() {
        for (DocumentPositionViewLine.ProductPick pick : mList) {
            pick.setSelected(true);
            // The set ignores repeats, so calling this again does not grow it.
            checkedItems.add(pick);
        }
        notifyDataSetChanged();
    }

    public void deselectAllItems() {
        // Only picks in the set are unflagged. A pick flagged selected but missing from the set
        // keeps its flag.
        for (DocumentPositionViewLine.ProductPick pick : checkedItems) {
            pick.setSelected(false);
        }
        checkedItems.clear();
        notifyDataSetChanged();
    }

    public void updateItem(DocumentPositionViewLine.ProductPick pick) {
        // indexOf uses equals. A pick no longer in the list gets a full redraw instead of a
        // single-row update.
        int index = mList.indexOf(pick);
        if (index >= 0) notifyItemChanged(index);
        else notifyDataSetChanged();
    }

    /**
     * After the checked picks were deleted on the server: a pick the order proposed stays with
     * nothing issued, any other leaves the list.
     */
    public void removeSelected() {
        for (DocumentPositionViewLine.ProductPick pick : checkedItems) {
            pick.setSelected(false);
            // A delegated pick, or one with a nonzero amount ordered on it, stays with zero filled
            // and no detail id (for example ordered 5, filled 5 becomes 0 of 5). Any other pick is
            // removed, and remove(Object) drops only the first equal element.
            if (pick.getIs_Delegated() || pick.getQty_Ordered_On_Pick().signum() != 0) {
                pick.setQty_Filled(BigDecimal.ZERO);
                pick.setId_Document_Position_Detail(null);
            } else {
                mList.remove(pick);
            }
        }
        checkedItems.clear();
        notifyDataSetChanged();
    }

    public void moveItemToTop(int index) {
        // Index 0 is already at the top, and an out-of-range index moves nothing. Either case only
        // redraws.
        if (index <= 0 || index >= mList.size()) {
            notifyDataSetChanged();
            return;
        }
        // With [a, b, c, d] and index 3 the list becomes [d, a, b, c]. notifyItemMoved animates
        // the move and notifyItemChanged rebinds the new top row.
        mList.add(0, mList.remove(index));
        notifyItemMoved(index, 0);
        notifyItemChanged(0);
    }

    /** The stock of the product's lots on the location; a lot's row shows its stock. */
    public void addStocksToProducts(List<ResponseStockAllSerials> stocks) {
        // The reference is kept as given, so getResponseStockList returns this same list.
        responseStockList = stocks;
        notifyDataSetChanged();
    }

    public List<ResponseStockAllSerials> getResponseStockList() {
        return responseStockList;
    }

    protected BigDecimal getStockOfLot(String lot) {
        for (ResponseStockAllSerials stock : responseStockList) {
            // The first stock whose serial equals the lot wins. Objects.equals lets a null lot
            // match a stock with a null serial.
            if (Objects.equals(stock.serial, lot)) return stock.amount;
        }
        return null;
    }

    /** A long press or checkbox tap in selection mode toggles the row; the host hears of it. */
    protected void toggleSelection(DocumentPositionViewLine.ProductPick pick) {
        // The flag flips first and the set then mirrors it, so the two agree after every toggle.
        pick.setSelected(!pick.isSelected());
        if (pick.isSelected()) checkedItems.add(pick);
        else checkedItems.remove(pick);
        updateItem(pick);
        onSelectionChanged(pick, pick.isSelected());
    }

    protected void onSelectionChanged(DocumentPositionViewLine.ProductPick pick, boolean checked) {
        if (mSelectListener != null) mSelectListener.onPositionDetailSelectionChanged(pick);
    }

    /** Outside selection mode a long press asks the host, which enters selection mode or not. */
    protected void onLongPressOutsideSelection(DocumentPositionViewLine.ProductPick pick) {
        // The pick is not toggled here, so the host is told with the checked argument false.
        onSelectionChanged(pick, false);
    }

    protected int getRowLayout() {
        return R.layout.rv_content_picking_position_details_lot_element;
    }

    @Override
    public PickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored here and getRowLayout is always inflated. PickViewHolder then
        // works out which layout it holds from the view ids.
        return new PickViewHolder(LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type only keeps recycled holders of different pick types apart.
        return mList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(PickViewHolder holder, int position) {
        DocumentPositionViewLine.ProductPick pick = mList.get(position);
        boolean sscc = pick.getViewType() == ViewType.SSCC.getValue();
        String title = pick.getSerial() != null ? pick.getSerial() : "";
        // With productType 4, serial "S1" and lot "L7", the title reads "S1 / L7".
        if (productType == 4 && pick.getSerial_Lot() != null) title = title + " / " + pick.getSerial_Lot();
        // An SSCC row shows its code, then the title on a second line when the title is not empty,
        // for example "code\nS1".
        holder.tvTitle.setText(sscc ? pick.getSscc_Code() + (title.isEmpty() ? "" : "\n" + title) : title);
        // The holder has no due-date view in a layout without the lot title, so this is skipped
        // there.
        if (holder.tvDueDate != null) {
            // Missing dates, and dates that isAfterPantheonMinDate rejects, show the n/a text.
            if (pick.getSerial_Due_Date() != null && CommonFunctions.isAfterPantheonMinDate(pick.getSerial_Due_Date())) {
                holder.tvDueDate.setText(DateFormat.getDateFormat(mContext).format(pick.getSerial_Due_Date()));
            } else {
                holder.tvDueDate.setText(R.string.dummy_value_na);
            }
            // When there is no warning, the colour is copied from the title, so a recycled row
            // does not keep the red.
            holder.tvDueDate.setTextColor(isDueDateWarning(pick) ? ContextCompat.getColor(mContext, R.color.default_dark_red) : holder.tvTitle.getCurrentTextColor());
        }
        holder.tvAmount.setText(CommonFunctions.getFormatedValue(pick.getQty_Filled()));
        BigDecimal stock = getStockOfLot(pick.getSerial());
        // The expected column prefers the amount ordered on the pick when it is nonzero, then the
        // lot's stock, then n/a. For example, ordered 0 with stock 12 shows "12".
        if (pick.getQty_Ordered_On_Pick().signum() != 0) {
            holder.tvExpectedAmount.setText(CommonFunctions.getFormatedValue(pick.getQty_Ordered_On_Pick()));
        } else if (stock != null) {
            holder.tvExpectedAmount.setText(CommonFunctions.getFormatedValue(stock));
        } else {
            holder.tvExpectedAmount.setText(R.string.dummy_value_na);
        }
        // Visibility is recomputed on each bind, so entering or leaving selection mode needs a
        // full redraw to reach every row.
        holder.cbSelector.setVisibility(getCheckBoxVisibility() ? View.VISIBLE : View.GONE);
        holder.cbSelector.setChecked(pick.isSelected());
        holder.cbSelector.setOnClickListener(v -> toggleSelection(pick));
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) mClickListener.onPositionDetailClick(pick);
        });
        holder.itemView.setOnLongClickListener(v -> {
            // An SSCC row's long press goes first to the SSCC listener. Only a true return stops
            // it from reaching the selection logic below.
            if (sscc && mSsccLongClickListener != null && mSsccLongClickListener.onSsccRowLongClick(pick)) {
                return true;
            }
            if (getCheckBoxVisibility()) toggleSelection(pick);
            else onLongPressOutsideSelection(pick);
            // Every long press is consumed, so no click follows it.
            return true;
        });
    }

    private boolean isDueDateWarning(DocumentPositionViewLine.ProductPick pick) {
        // An unacceptable due date warns even when there is no date or warning length.
        if (!pick.getDue_Date_Acceptable()) return true;
        if (pick.getSerial_Due_Date() == null || dateExpirationLengthWarning == null) return false;
        Calendar limit = Calendar.getInstance();
        // The limit is now plus the given days. With 30 days, a date 20 days out, or one already
        // past, falls before the limit and warns.
        limit.add(Calendar.DAY_OF_YEAR, dateExpirationLengthWarning);
        return pick.getSerial_Due_Date().before(limit.getTime());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList != null ? mList.size() : 0;
    }

    /** The row views of both layouts (lot and serial elements). */
    public static class PickViewHolder extends RecyclerView.ViewHolder {
        final android.widget.TextView tvTitle;
        final android.widget.TextView tvDueDate;
        final android.widget.TextView tvAmount;
        final android.widget.TextView tvExpectedAmount;
        final android.widget.CheckBox cbSelector;
        final android.widget.TextView tvLot;
        final View trLot;

        PickViewHolder(View v) {
            super(v);
            // The lot layout is recognised by the presence of its title view. Every other layout
            // is read with the serial ids.
            boolean lot = v.findViewById(R.id.content_picking_position_lots_tv_element_title) != null;
            tvTitle = v.findViewById(lot ? R.id.content_picking_position_lots_tv_element_title : R.id.content_picking_position_serials_tv_element_title);
            tvDueDate = lot ? v.findViewById(R.id.content_picking_position_lots_tv_element_due_date) : null;
            // findViewById returns null here in a layout that lacks these views, so only code
            // bound to such a layout may use them.
            tvLot = v.findViewById(R.id.content_picking_position_details_rv_position_serials_element_tv_element_lot);
            trLot = v.findViewById(R.id.content_picking_position_details_rv_position_serials_element_tr_serial_lot_container);
            tvAmount = v.findViewById(lot ? R.id.content_picking_position_lots_tv_element_amount : R.id.content_picking_position_serials_tv_element_amount);
            tvExpectedAmount = v.findViewById(lot ? R.id.content_picking_position_lots_tv_element_expected_amount : R.id.content_picking_position_serials_tv_element_expected_amount);
            cbSelector = v.findViewById(lot ? R.id.content_picking_position_lots_cb_lot : R.id.content_picking_position_lots_cb_serial);
        }
    }
}
