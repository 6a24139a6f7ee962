/*
 * Lists the lots of a document position and lets the user tick several of them. Each row shows the
 * lot serial, its due date or a placeholder, and the amount, and the due date turns red when the
 * detail reports it as not acceptable. Ticking a checkbox updates both the detail's selected flag
 * and the adapter's checkedItems set. removeSelected and uncheckSelected then act on that set. The
 * set is only kept up to date while a selection listener is registered. A tap elsewhere on the row
 * goes to the click listener.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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
import java.util.List;
import java.util.Set;

import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class DocumentPositionsLotsRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionsLotsRecyclerAdapter.DocumentPositionLotsViewHolder> {
    /**
     * Shared with the caller, because removeSelected deletes entries from this same list.
     */
    private List<DocumentPositionDetail> originalList;
    private Context mContext;

    /**
     * Holds the details that were ticked through a checkbox click. Both removeSelected and
     * uncheckSelected empty it.
     */
    private Set<DocumentPositionDetail> checkedItems = new HashSet<>();
    /**
     * Read during binding. After changing it, the caller must rebind the rows (for example with
     * notifyDataSetChanged) before the checkboxes appear or disappear.
     */
    private Boolean checkBoxVisibility = true;

    private OnPositionDetailClickListener mListener;
    private OnPositionDetailSelectionChangedListener mSelectListener;

    public DocumentPositionsLotsRecyclerAdapter(Context context, List<DocumentPositionDetail> originalList) {
        this.mContext = context;
        this.originalList = originalList;
    }

    /**
     * Returns the live set, not a copy, so changes the caller makes affect what removeSelected and
     * uncheckSelected process.
     */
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
     * Each row's index is looked up just before it is removed, because every removal shifts the
     * later rows up by one. For example, with rows A, B, C where A and C are ticked, removing A
     * first moves C to index 1, and indexOf finds it there. The set is emptied at the end because
     * its rows are gone.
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
     * Clearing the model flag and then notifying the row makes the next bind call
     * setChecked(false), since binding reads isSelected().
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
    public DocumentPositionLotsViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_content_position_details_lot_element, parent, false);
        return new DocumentPositionLotsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DocumentPositionLotsViewHolder holder, int position) {
        final DocumentPositionDetail documentPositionDetails = originalList.get(position);

        holder.tvLot.setText(documentPositionDetails.getSerial());
        // A date that does not pass CommonFunctions.isAfterPantheonMinDate is treated the same as
        // a missing date and shown as the dummy_value_na string.
        if (documentPositionDetails.getSerialDueDate() != null && CommonFunctions.isAfterPantheonMinDate(documentPositionDetails.getSerialDueDate())) {
            holder.tvDueDate.setText(android.text.format.DateFormat.getDateFormat(mContext).format(documentPositionDetails.getSerialDueDate()));
        } else {
            holder.tvDueDate.setText(R.string.dummy_value_na);
        }

        // Trailing zeros are dropped while plain notation is kept, so 5.000 shows as 5, 1.250 as
        // 1.25, and 100 stays 100 rather than 1E+2. getDetailAmount must not be null.
        holder.tvAmount.setText(String.valueOf(documentPositionDetails.getDetailAmount().stripTrailingZeros().toPlainString()));

        // Both branches set a colour, so a recycled row never keeps the red background of an
        // earlier item.
        if (documentPositionDetails.isDueDateAcceptable()) {
            holder.tvDueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_transparent));
        } else {
            holder.tvDueDate.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_dark_red));
        }

        if (checkBoxVisibility) {
            holder.cbSelector.setVisibility(View.VISIBLE);
            // The tick is restored from the model on every bind, because a reused checkbox would
            // otherwise keep the state of the item it showed before.
            holder.cbSelector.setChecked(documentPositionDetails.isSelected());
            holder.cbSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a selection listener the box still toggles on screen, but neither
                    // the detail's flag nor checkedItems changes.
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

        // The checkbox has its own click listener, so ticking it is handled apart from a tap on
        // the row container.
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

    public class DocumentPositionLotsViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvLot;
        protected TextView tvDueDate;
        protected TextView tvAmount;
        protected CheckBox cbSelector;
        protected LinearLayout llContainer;

        public DocumentPositionLotsViewHolder(View itemView) {
            super(itemView);
            tvLot = itemView.findViewById(R.id.content_position_lots_tv_element_title);
            tvDueDate = itemView.findViewById(R.id.content_position_lots_tv_element_due_date);
            tvAmount = itemView.findViewById(R.id.content_position_lots_tv_element_amount);
            cbSelector = itemView.findViewById(R.id.content_position_lots_cb_lot);
            llContainer = itemView.findViewById(R.id.content_position_details_rv_position_lots_ll_container);
        }
    }

    public interface OnPositionDetailClickListener {
        void onPositionDetailClick(DocumentPositionDetail position);
    }

    public interface OnPositionDetailSelectionChangedListener {
        void onPositionDetailSelectionChanged(DocumentPositionDetail position);
    }

}
