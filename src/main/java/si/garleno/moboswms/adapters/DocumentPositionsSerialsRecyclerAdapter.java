/*
 * Lists the serial numbers of a document position and lets the user select several of them. Each
 * row shows the serial and, when one is present, its lot with a title label. Ticking a checkbox
 * updates the detail's selected flag and the adapter's checkedItems set, but only while a
 * selection listener is registered. removeSelected and uncheckSelected work from that set. A tap
 * on the row body goes to the click listener.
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
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.R;

public class DocumentPositionsSerialsRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionsSerialsRecyclerAdapter.DocumentPositionSerialsViewHolder> {
    /**
     * Kept by reference and edited in place by removeSelected, so the removed serials also
     * disappear from the caller's list.
     */
    private List<DocumentPositionDetail> originalList;

    /**
     * Stays in step with the selected flags only through checkbox clicks and the two bulk methods.
     * Setting a detail's flag anywhere else does not add the detail here.
     */
    private Set<DocumentPositionDetail> checkedItems = new HashSet<>();
    /**
     * Binding reads this flag, so rows on screen only reflect a change after they are rebound.
     */
    private Boolean checkBoxVisibility = true;

    private OnPositionDetailClickListener mListener;
    private OnPositionDetailSelectionChangedListener mSelectListener;

    public DocumentPositionsSerialsRecyclerAdapter(List<DocumentPositionDetail> originalList) {
        this.originalList = originalList;
    }

    public Set<DocumentPositionDetail> getCheckedItems() {
        return checkedItems;
    }

    public Boolean getCheckBoxVisibility() {
        return checkBoxVisibility;
    }

    public void setCheckBoxVisibility(Boolean checkBoxVisibility) {
        this.checkBoxVisibility = checkBoxVisibility;
    }

    public void setListeners(OnPositionDetailClickListener clickListener, OnPositionDetailSelectionChangedListener selectListener) {
        mListener = clickListener;
        mSelectListener = selectListener;
    }

    public boolean isAnyItemSelected() {
        return !getCheckedItems().isEmpty();
    }

    /**
     * Each row's index is taken just before it is removed, so the notification names the position
     * the row held at that moment, after earlier removals have shifted it. The set is emptied
     * afterwards because its rows no longer exist.
     */
    public void removeSelected() {
        if (isAnyItemSelected()) {
            for (DocumentPositionDetail row : getCheckedItems()) {
                int rowIndex = originalList.indexOf(row);
                originalList.remove(row);
                notifyItemRemoved(rowIndex);
            }
            getCheckedItems().clear();
        }
    }

    /**
     * Clears the model flag and then asks for a rebind, and the rebind unticks the checkbox from
     * isSelected().
     */
    public void uncheckSelected() {
        if (isAnyItemSelected()) {
            for (DocumentPositionDetail row : getCheckedItems()) {
                row.setSelected(false);
                int rowIndex = originalList.indexOf(row);
                notifyItemChanged(rowIndex);
            }
            getCheckedItems().clear();
        }
    }

    @NonNull
    @Override
    public DocumentPositionSerialsViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_content_position_details_serial_element, parent, false);
        return new DocumentPositionSerialsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DocumentPositionSerialsViewHolder holder, int position) {
        final DocumentPositionDetail documentPositionDetails = originalList.get(position);

        holder.tvSerial.setText(documentPositionDetails.getSerial());

        // A null lot and an empty lot are handled the same way. The lot value and its title are
        // hidden together, so no label is left without a value.
        if (documentPositionDetails.getSerialLot() != null && !documentPositionDetails.getSerialLot().isEmpty()) {
            holder.tvSerialLot.setText(documentPositionDetails.getSerialLot());
            holder.tvSerialLot.setVisibility(View.VISIBLE);
            holder.tvSerialLotTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvSerialLot.setVisibility(View.GONE);
            holder.tvSerialLotTitle.setVisibility(View.GONE);
        }

        if (checkBoxVisibility) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            // The tick is restored from the model on every bind, because checkboxes are reused
            // between rows.
            holder.cbSelector.setChecked(documentPositionDetails.isSelected());
            holder.cbSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no selection listener the tick is only visual, and both the model flag
                    // and the set stay unchanged.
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
        } else {
            holder.cbSelector.setVisibility(View.GONE);
        }

        // The row container and the checkbox have separate listeners, so ticking a box is handled
        // apart from a tap on the row.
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
    public int getItemCount() {
        return (originalList != null ? originalList.size() : 0);
    }

    public class DocumentPositionSerialsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSerial;
        protected TextView tvSerialLot;
        protected TextView tvSerialLotTitle;
        protected CheckBox cbSelector;
        protected LinearLayout llContainer;

        public DocumentPositionSerialsViewHolder(View itemView) {
            super(itemView);
            tvSerial = itemView.findViewById(R.id.content_position_serials_tv_element_title);
            tvSerialLot = itemView.findViewById(R.id.content_position_serials_tv_element_lot);
            tvSerialLotTitle = itemView.findViewById(R.id.content_position_serials_tv_element_lot_title);
            cbSelector = itemView.findViewById(R.id.content_position_lots_cb_serial);
            llContainer = itemView.findViewById(R.id.content_picking_position_details_rv_position_serials_ll_container);
        }
    }

    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(DocumentPositionDetail position);
    }

    /**
     * Called after the flag and checkedItems have been updated, so the listener can read the new
     * selection right away.
     */
    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(DocumentPositionDetail position);
    }

}
