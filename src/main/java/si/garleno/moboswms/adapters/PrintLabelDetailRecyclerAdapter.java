/*
 * Builds and shows one print-label row per document position detail of a product, with serial,
 * optional serial due date, label count and a print checkbox. The list starts empty, and
 * fillOriginalList creates the rows. Each non-null detail becomes a RequestPrintLabel that starts
 * checked, with its count taken from the detail amount divided by the product's pack amount and
 * rounded up. A row starts unchecked if its serial matches an already printed label. Checkbox
 * changes write straight into the row's request, amount taps go to the listener with index and
 * count, setLabelAmount writes a count back, and getCheckedPrintLabels collects what to print.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.request.RequestPrintLabel;
import si.garleno.moboswms.domain.response.ResponsePrintLabel;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.R;

public class PrintLabelDetailRecyclerAdapter extends RecyclerView.Adapter<PrintLabelDetailRecyclerAdapter.PrintLabelDetailViewHolder> {
    //region INTERFACES
    public interface OnAmountClickListener {
        /**
         * index is the row position as of its last bind; amount is the row's current label count,
         * or 0 for a null row.
         */
        void onAmountClick(int index, int amount);
    }
    //endregion

    private List<RequestPrintLabel> mOriginalList;
    private OnAmountClickListener mAmountListener;
    private Context mContext;
    /**
     * Supplies the pack amount used to work out label counts.
     */
    private ResponseProduct mProduct;
    /**
     * The source rows, read only by fillOriginalList.
     */
    List<DocumentPositionDetail> mDetailList;



    public PrintLabelDetailRecyclerAdapter(Context context,
                                           ResponseProduct product,
                                           List<DocumentPositionDetail> detailList
    ) {
        super();
        this.mContext = context;
        this.mProduct = product;
        this.mDetailList = detailList;
        // Starts empty, so no rows show until fillOriginalList runs.
        this.mOriginalList = new ArrayList<>();
    }

    public void setListeners(OnAmountClickListener listener
    ) {
        this.mAmountListener = listener;
    }

    @Override
    public PrintLabelDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutInflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_print_label_detail_element, parent, false);
        return new PrintLabelDetailViewHolder(layoutInflater);
    }
    @Override
    public void onBindViewHolder(PrintLabelDetailViewHolder holder, int position) {
        final RequestPrintLabel requestPrintLabel = mOriginalList.get(position);
        holder.cbPrint.setOnCheckedChangeListener(null); //clear this before calling setChecked
        if (requestPrintLabel != null) {
            holder.cbPrint.setChecked(requestPrintLabel.isChecked());
            holder.tvSerial.setText(requestPrintLabel.serial);
            // Hidden when there is no due date, so a recycled row does not show an older row's
            // date.
            if (requestPrintLabel.serial_due_date != null) {
                holder.tvSerialDueDate.setText(requestPrintLabel.serial_due_date);
                holder.tvSerialDueDate.setVisibility(View.VISIBLE);
            } else {
                holder.tvSerialDueDate.setVisibility(View.GONE);
            }
            holder.tvLabelAmount.setText(String.valueOf(requestPrintLabel.label_amount));
        }
        // Set after the fields are filled so binding does not write a stale state into the
        // request.
        holder.cbPrint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (requestPrintLabel != null) {
                requestPrintLabel.setChecked(holder.cbPrint.isChecked());
            }
        });
        // Captured at bind; rows change in place here or are all rebound on refill, so the index
        // matches the row.
        final int finalPosition = position;
        holder.llLabelAmount.setOnClickListener(v -> {
            if (mAmountListener != null) {
                mAmountListener.onAmountClick(finalPosition, requestPrintLabel != null ? requestPrintLabel.label_amount : 0);
            }
        });
    }
    /**
     * An index at or past the end is ignored. The amount is truncated, so 2.7 becomes 2 labels and
     * null becomes 0; the row is then rebound to show it.
     */
    public void setLabelAmount(int index, BigDecimal amount) {
        if (getItemCount() > index) {
            int num = amount != null ? amount.intValue() : 0;
            mOriginalList.get(index).label_amount = num;
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    public void fillOriginalList(List<ResponsePrintLabel> alreadyPrintedLabels){
        // A new list replaces any earlier one, so the refill starts from the details again.
        mOriginalList = new ArrayList<>();
        if (this.mDetailList != null) {
            for (DocumentPositionDetail positionDetail : this.mDetailList) {
                if (positionDetail != null) {
                    RequestPrintLabel requestPrintLabel = createNewPrintLabel(positionDetail);
                    // Labels without a serial are never compared and stay checked.
                    if (requestPrintLabel != null && requestPrintLabel.serial != null && alreadyPrintedLabels != null) {
                        for (ResponsePrintLabel responsepl : alreadyPrintedLabels) {
                            if (responsepl != null && responsepl.serial != null &&
                                    requestPrintLabel.serial.equalsIgnoreCase(responsepl.serial)) {
                                requestPrintLabel.setChecked(false); //UNCHECK ALREADY PRINTED SERIALS
                            }
                        }
                    }
                    mOriginalList.add(requestPrintLabel);
                }
            }
        }
        // The rows of an earlier fill are replaced, not added to.
        notifyDataSetChanged(); //DETECT CHANGES
    }

    public List<RequestPrintLabel> getCheckedPrintLabels() {
        if (mOriginalList == null) return new ArrayList<>();

        List<RequestPrintLabel> checkedPrintLabels = new ArrayList<>();
        for (RequestPrintLabel printLabel : mOriginalList) {
            // A checked row with a count of 0 is left out, so only rows that would print at least
            // one label are returned.
            if (printLabel.isChecked() && printLabel.label_amount > 0) {
                checkedPrintLabels.add(printLabel);
            }
        }
        return checkedPrintLabels;
    }
    public void uncheckAll() {
        if (mOriginalList != null && mOriginalList.size() > 0) {
            for (RequestPrintLabel print : mOriginalList) {
                print.setChecked(false);
            }
            // Rebinds every row so all the checkboxes show the cleared state.
            notifyItemRangeChanged(0, mOriginalList.size());
        }
    }



    private RequestPrintLabel createNewPrintLabel(DocumentPositionDetail source) {
        // Returns null only for a null detail; otherwise every label starts checked.
        if (source == null) return null;

        RequestPrintLabel newLabel = new RequestPrintLabel();
        newLabel.serial = source.getSerial();
        newLabel.setSerialDueDate(source.getSerialDueDate());
        // One label is the default when the product, the detail amount or the pack amount is
        // missing, or the pack amount is not above zero.
        int label_amount = 1;
        if (mProduct != null && source.getDetailAmount() != null &&
                mProduct.amount_in_pack_for_barcode != null && mProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ZERO) > 0) {
            // Divides to whole packs, rounding up: an amount of 25 with a pack amount of 10 gives
            // 2.5, which becomes 3 labels.
            label_amount = source.getDetailAmount().divide(mProduct.amount_in_pack_for_barcode, 0, BigDecimal.ROUND_UP).intValue();
        }
        newLabel.label_amount = label_amount;
        newLabel.setChecked(true);
        return newLabel;
    }



    //region VIEW HOLDER CLASS
    class PrintLabelDetailViewHolder extends RecyclerView.ViewHolder {
        //region VIEW THINGS
        AppCompatCheckBox cbPrint;
        TextView tvSerial, tvSerialDueDate, tvLabelAmount;
        LinearLayout llLabelAmount;
        //endregion

        PrintLabelDetailViewHolder(View itemView) {
            super(itemView);

            // Each cast must match the view type in the row layout or the constructor throws
            // ClassCastException.
            cbPrint = (AppCompatCheckBox) itemView.findViewById(R.id.rv_print_label_detail_element_cb_print);
            tvSerial = (TextView) itemView.findViewById(R.id.rv_print_label_detail_element_tv_serial);
            tvSerialDueDate = (TextView) itemView.findViewById(R.id.rv_print_label_detail_element_tv_serial_due_date);
            llLabelAmount = (LinearLayout) itemView.findViewById(R.id.rv_print_label_detail_element_ll_label_amount);
            tvLabelAmount = (TextView) itemView.findViewById(R.id.rv_print_label_detail_element_tv_label_amount);
        }
    }
    //endregion
}
