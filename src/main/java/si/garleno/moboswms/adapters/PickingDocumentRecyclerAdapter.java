/*
 * Shows picking documents as RecyclerView rows with ERP head, customer, dates, delivery method,
 * notes and a link checkbox. onBindViewHolder fills a row from the list item and wires two
 * listeners. The checkbox listener reports to the check-box listener, writes the new state into
 * the item's linked flag, and remembers that item and its position for undoLastCheckBoxAction. A
 * row click reports the item and then, if the checkbox is visible, toggles it, which runs the
 * checkbox path too. setListeners and setCheckBoxVisibility are read at bind or click time, and
 * appendToList adds to the list kept from the constructor.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseDocumentErpSetting;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.R;

public class PickingDocumentRecyclerAdapter extends RecyclerView.Adapter<PickingDocumentRecyclerAdapter.ProductViewHolder>{

    //region INTERFACE METHODS
    public interface OnItemClickListener {
        /**
         * Called with the bound item on every row click, before the row's checkbox is toggled.
         */
        void onItemClick(ResponsePickingDocument requestPickingDocument);
    }
    public interface OnItemCheckBoxClickListener {
        /**
         * Gets the item, the new checked state and the checkbox itself; linked is written only
         * after this call returns, from the checkbox as it then stands.
         */
        void onItemCheckBoxClickListener(ResponsePickingDocument requestPickingDocument, boolean isChecked,
                                         CheckBox skipselected);
    }
    //endregion

    /**
     * A colour "#RRGGBB" (or "#AARRGGBB") as its ARGB value, opaque when no alpha is given.
     */
    public static Integer hexStringToInt(String hexColor) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse; "#FF0000"
        // gives 0xFFFF0000, with the alpha byte set to FF because none was given.
        return android.graphics.Color.parseColor(hexColor);
    }

    /**
     * Kept by reference, so appendToList and the linked writes change the caller's list and items.
     */
    private List<ResponsePickingDocument> mOriginalList;
    private OnItemClickListener mItemClickListener;
    private OnItemCheckBoxClickListener mCheckBoxClickListener;

    /**
     * Applied to every checkbox on bind; until it is set, the value is 0, which is View.VISIBLE.
     */
    private int mCheckBoxVisibility;
    /**
     * Null until some checkbox changes with a check-box listener set, so undo does nothing before
     * then.
     */
    private ResponsePickingDocument lastItemCheckedStateChanged;
    /**
     * Adapter position of that change, used by undo to rebind just that row.
     */
    private int lastIdemCheckedStateChangedIndex;

    public void setCheckBoxVisibility(int visibility) {
        mCheckBoxVisibility = visibility;
    }

    public PickingDocumentRecyclerAdapter(List<ResponsePickingDocument> allresponsePickingDocuments) {
        super();
        mOriginalList = allresponsePickingDocuments;
    }

    /**
     * The form of the link dialog. Its ERP settings and document type leave the rows as they are.
     */
    public PickingDocumentRecyclerAdapter(List<ResponsePickingDocument> allresponsePickingDocuments,
                                          List<ResponseDocumentErpSetting> documentErpSettings, Integer documentTypeId,
                                          Context context) {
        this(allresponsePickingDocuments);
    }

    public List<ResponsePickingDocument> getList() {
        return mOriginalList;
    }
    public void setListeners(
            OnItemClickListener itemClickListener,
            OnItemCheckBoxClickListener itemCheckBoxClickListener) {
        this.mItemClickListener = itemClickListener;
        this.mCheckBoxClickListener = itemCheckBoxClickListener;
    }

    //region LOGIC UNDO RELATED METHODS
    public void undoLastCheckBoxAction() {
        if (lastItemCheckedStateChanged != null) {
            // Undo flips the flag instead of restoring a saved value, so a second call puts the
            // state back again. Rebinding sets the checkbox with its listener cleared first, so
            // the undo is not reported to the check-box listener.
            lastItemCheckedStateChanged.linked = !lastItemCheckedStateChanged.linked;
            notifyItemChanged(lastIdemCheckedStateChangedIndex);
        }
    }
    //endregion

    //region ADAPTER VIEW RELATED METHODS
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, because RecyclerView adds the row itself.
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_picking_document_element, parent, false);
        return new ProductViewHolder(layoutInflater);
    }
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        final ResponsePickingDocument item = mOriginalList.get(position);
        // A recycled holder still carries the listener bound to its previous item; without this,
        // setChecked below would report that old item and overwrite its linked flag.
        holder.cbSelected.setOnCheckedChangeListener(null); //clear this before calling setChecked

        String erpHead = item.erp_head;
        // The predetermined head is appended only when both heads are present: "A1" and "B2" show
        // as "A1 -> B2", while an empty predetermined head shows just "A1".
        if(item.predetermined_document_erp_head != null
                && !item.predetermined_document_erp_head.isEmpty()
                && erpHead != null){
            erpHead = erpHead.concat(" -> ")
                    .concat(item.predetermined_document_erp_head);
        }

        holder.tvErpHead.setText(erpHead);
        holder.tvCustomerName.setText(item.customer_name);
        holder.cbSelected.setChecked(item.linked);
        holder.tvDate.setText(item.insert_date);
        holder.tvDeliveryMethod.setText(item.delivery_method_code);

        // Formats with a medium date and a short time in the default locale. When the date is null
        // the old text stays, but the block below hides the view.
        if (item.expected_delivery_date != null) {
            holder.tvExpectedDeliveryDate.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.expected_delivery_date));
        }
        holder.tvNote.setText(item.note);
        holder.tvInternalNote.setText(item.internal_note);

        // Registered only after setChecked above, so the listener reacts to user changes, the
        // row-click toggle and nothing from binding.
        holder.cbSelected.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (mCheckBoxClickListener != null) {
                mCheckBoxClickListener.onItemCheckBoxClickListener(item, isChecked, holder.cbSelected);
                // Uses the current adapter position rather than the bind-time one, so the write
                // follows the row if it has moved; the value is read from the checkbox, so a
                // listener that changes the checkbox it was given decides what is stored.
                mOriginalList.get(holder.getAdapterPosition()).linked = holder.cbSelected.isChecked();
                lastItemCheckedStateChanged = mOriginalList.get(holder.getAdapterPosition());
                lastIdemCheckedStateChangedIndex = holder.getAdapterPosition();
            }
        });
        // Visibility is set on every bind, so a recycled row follows the current setting.
        holder.cbSelected.setVisibility(mCheckBoxVisibility);

        //region EXPECTED DELIVERY DATE VISIBILITY
        if (item.expected_delivery_date != null) {
            holder.tvExpectedDeliveryDate.setVisibility(View.VISIBLE);
            holder.tvExpectedDeliveryDateTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvExpectedDeliveryDate.setVisibility(View.GONE);
            holder.tvExpectedDeliveryDateTitle.setVisibility(View.GONE);
        }
        //endregion

        holder.rlContainer.setOnClickListener((View view) -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(item);
            }
            // setChecked here fires the checkbox listener, so with the box visible one tap reports
            // to both listeners; with it hidden or gone only the item click is sent.
            if (holder.cbSelected != null && holder.cbSelected.getVisibility() == View.VISIBLE) {
                holder.cbSelected.setChecked(!holder.cbSelected.isChecked());
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mOriginalList != null ? mOriginalList.size() : 0;
    }
    /**
     * A null argument appends nothing, and a missing list is created first. With 5 rows and 3 new
     * items, rows 5 to 7 are reported as inserted.
     */
    public void appendToList(List<ResponsePickingDocument> newResponsePickingDocuments) {
        if (newResponsePickingDocuments == null) {
            newResponsePickingDocuments = new ArrayList<>();
        }
        if (mOriginalList == null) {
            mOriginalList = new ArrayList<>();
        }
        // The size is taken before addAll so it marks the first new position.
        int currentSize = getItemCount();
        mOriginalList.addAll(newResponsePickingDocuments);
        notifyItemRangeInserted(currentSize, newResponsePickingDocuments.size()); //DETECT CHANGES
    }
    //endregion

    //region VIEW HOLDER CLASS
    class ProductViewHolder extends RecyclerView.ViewHolder {
        //region BINDED VIEWS
        @BindView(R.id.rv_picking_document_element_rl_rowcontainer)
        protected RelativeLayout rlContainer;

        @BindView(R.id.rv_picking_document_element_tv_picking_document_erp_head)
        TextView tvErpHead;

        @BindView(R.id.rv_picking_document_element_tv_customer_name)
        TextView tvCustomerName;

        @BindView(R.id.rv_picking_document_element_tv_date)
        TextView tvDate;

        @BindView(R.id.rv_picking_document_element_tv_delivery_method)
        TextView tvDeliveryMethod;

        @BindView(R.id.rv_picking_document_element_tv_expected_delivery_date_title)
        TextView tvExpectedDeliveryDateTitle;

        @BindView(R.id.rv_picking_document_element_tv_expected_delivery_date)
        TextView tvExpectedDeliveryDate;

        @BindView(R.id.rv_picking_document_element_tv_note)
        TextView tvNote;

        @BindView(R.id.rv_picking_document_element_tv_internal_note)
        TextView tvInternalNote;

        @BindView(R.id.rv_picking_document_element_cb_selected)
        CheckBox cbSelected;
        //endregion

        ProductViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields above through the binding class; the fields stay
            // non-private so it can assign them.
            ButterKnife.bind(this, itemView);
        }
    }
    //endregion
}
