package si.garleno.moboswms.adapters;

import android.content.Context;
import android.view.View;

import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * The serials of an issue-picking line (its picks), in the rows of
 * PickingDocumentPositionsSerialsRecyclerAdapter: the serial (or its SSCC), its lot, the issued and
 * the ordered amount. A long press starts selection mode with the row checked; it ends when no row is
 * checked any more. The host hears of each row checked or unchecked.
 */
public class PickingDocumentPositionsSerialsRecyclerAdapterRefactored extends PickingDocumentPositionsLotsRecyclerAdapterRefactored {

    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(DocumentPositionViewLine.ProductPick pick, boolean isChecked);
    }

    private OnPositionDetailSelectionChangedListener mSerialSelectListener;

    public PickingDocumentPositionsSerialsRecyclerAdapterRefactored(Context context, List<DocumentPositionViewLine.ProductPick> list) {
        super(context, list);
    }

    public void setListeners(OnPositionDetailClickListener clickListener, OnPositionDetailSelectionChangedListener selectListener) {
        mClickListener = clickListener;
        mSerialSelectListener = selectListener;
    }

    @Override
    protected void onLongPressOutsideSelection(DocumentPositionViewLine.ProductPick pick) {
        ToggleCheckBoxVisibilityFromActivity(true);
        toggleSelection(pick);
    }

    @Override
    protected void onSelectionChanged(DocumentPositionViewLine.ProductPick pick, boolean checked) {
        if (getCheckedItems().isEmpty()) {
            ToggleCheckBoxVisibilityFromActivity(false);
        }
        if (mSerialSelectListener != null) mSerialSelectListener.onPositionDetailSelectionChanged(pick, checked);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.rv_content_picking_position_details_serial_element;
    }

    @Override
    public void onBindViewHolder(PickViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String lot = mList.get(position).getSerial_Lot();
        holder.tvLot.setText(lot);
        holder.trLot.setVisibility(lot == null || lot.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
