/*
 * Shows document heads as RecyclerView rows and routes taps by status: status 101 rows call
 * onItemClicked and may offer a delete button, while all other rows call onItemOverview. The
 * adapter reads the ResponseDocumentHeadList it was given directly, so the caller must notify it
 * after changing that list. The holder saves the layout's original text colours right after
 * ButterKnife binds it, and onBindViewHolder restores them for status 101, so a recycled row loses
 * any colour set for another status. Listeners can be set at any time because the click lambdas
 * read them when tapped.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.DateFormat;

import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentHeadList;
import si.garleno.moboswms.R;

public class DocumentsRecyclerAdapter extends RecyclerView.Adapter<DocumentsRecyclerAdapter.DocumentsViewHolder> {

    private Context mContext;
    private ResponseDocumentHeadList mOriginalList;

    public DocumentsRecyclerAdapter(Context context, ResponseDocumentHeadList list) {
        this.mContext = context;
        this.mOriginalList = list;
    }

    /**
     * Both are optional; a tap whose listener is null does nothing.
     */
    private OnItemClickListener mListener;
    private OnItemDeleteListener mDeleteListener;

    public interface OnItemClickListener {
        void onItemClicked(ResponseDocumentHead item);

        void onItemOverview(ResponseDocumentHead item);
    }

    public interface OnItemDeleteListener {
        void onDeleteClicked(ResponseDocumentHead item);
    }

    public void setListeners(OnItemClickListener listener, OnItemDeleteListener deleteListener) {
        this.mListener = listener;
        this.mDeleteListener = deleteListener;
    }

    /**
     * Returns the position of the first head with an equal id (compared with ==), or -1 when none
     * matches; the list must be non-null.
     */
    public int findHeadIndex(ResponseDocumentHead item) {
        int returnValue = 0;
        for (ResponseDocumentHead documentHead : mOriginalList.documentHeadList) {
            if (item.id == documentHead.id) {
                return returnValue;
            } else {
                returnValue = returnValue + 1;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public DocumentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_document_head_element, parent, false);
        return new DocumentsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentsViewHolder holder, int position) {
        final ResponseDocumentHead currentItem = mOriginalList.documentHeadList.get(position);
        holder.tvWMSNumber.setText(currentItem.document_wms_head);

        if (currentItem.erp_head_number != null && !currentItem.erp_head_number.isEmpty()) {
            holder.rlErpNumber.setVisibility(View.VISIBLE);
            holder.tvErpNumber.setText(currentItem.erp_head_number);
        } else {
            holder.rlErpNumber.setVisibility(View.GONE);
        }

        // Starts from the picking head alone; it may stay null, which hides the view below.
        String picking_erp_head = currentItem.pickingErpHead;


        // The predetermined head is appended only when the base is non-null and the addition
        // non-empty. Example: "A" and "B" give "A -> B"; null and "B" stay null and hide the view;
        // an empty base with "B" gives " -> B", which is shown.
        if (currentItem.pickingErpHead != null && currentItem.pickingPredeterminedErpHead != null
                && !currentItem.pickingPredeterminedErpHead.isEmpty()) {
            picking_erp_head += " -> " + currentItem.pickingPredeterminedErpHead;
        }

        if (picking_erp_head != null && !picking_erp_head.isEmpty()) {
            holder.tvPickingErpHead.setVisibility(View.VISIBLE);
            holder.tvPickingErpHead.setText(picking_erp_head);
        } else {
            holder.tvPickingErpHead.setVisibility(View.GONE);
        }


        // No null check here; a null name leaves the view empty but visible.
        holder.tvAddress.setText(currentItem.customer_name);
        holder.tvInsertWorkerName.setText(mContext.getString(R.string.document_head_insert_worker_name_title)
                .concat(currentItem.insertWorkerName == null ? mContext.getString(R.string.null_value) : currentItem.insertWorkerName));
        if (currentItem.insertDt != null) {
            holder.tvInsertDt.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(currentItem.insertDt));
        } else {
            holder.tvInsertDt.setText("");
        }

        holder.tvCloseWorkerName.setText(mContext.getString(R.string.document_head_close_worker_name_title)
                .concat(currentItem.closeWorkerName == null ? mContext.getString(R.string.null_value) : currentItem.closeWorkerName));

        if (currentItem.closeDt != null) {
            holder.tvCloseDt.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(currentItem.closeDt));
        } else {
            holder.tvCloseDt.setText("");
        }

        // Status 101 shows delete only when has_positions is 0 or less, hides the close fields and
        // restores the saved colours. Any other status hides delete, shows the close fields and
        // picks green for 109, red for 108 and orange otherwise.
        if (currentItem.id_status == 101) {
            holder.ibDeleteRow.setVisibility(currentItem.has_positions > 0 ? View.GONE : View.VISIBLE);
            holder.tvCloseWorkerName.setVisibility(View.GONE);
            holder.tvCloseDt.setVisibility(View.GONE);
            holder.tvWMSNumber.setTextColor(holder.defaultWMSNumberColors);
            holder.tvErpNumber.setTextColor(holder.defaultErpNumberColors);
        } else {
            holder.ibDeleteRow.setVisibility(View.GONE);
            holder.tvCloseWorkerName.setVisibility(View.VISIBLE);
            holder.tvCloseDt.setVisibility(View.VISIBLE);
            if (currentItem.id_status == 109) {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
            } else if (currentItem.id_status == 108) {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
            } else {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_orange));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_orange));
            }
        }

        // Only status 101 rows get a delete listener; other rows hide that button above, so its
        // listener is not replaced for them.
        if (currentItem.id_status == 101) {
            holder.llContainer.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClicked(currentItem);
                }
            });
            holder.ibDeleteRow.setOnClickListener(v -> {
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteClicked(currentItem);
                }
            });
        } else {
            holder.llContainer.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemOverview(currentItem);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.documentHeadList.size() : 0;
    }

    class DocumentsViewHolder extends RecyclerView.ViewHolder {

        TextView tvWMSNumber;
        RelativeLayout rlErpNumber;
        TextView tvErpNumber;
        TextView tvPickingErpHead;
        TextView tvAddress;
        TextView tvInsertWorkerName;
        TextView tvInsertDt;
        TextView tvCloseWorkerName;
        TextView tvCloseDt;
        LinearLayout llContainer;
        ImageButton ibDeleteRow;
        /**
         * Read from the freshly inflated layout before any bind changes colours, so status 101
         * rows can get the original colours back.
         */
        ColorStateList defaultWMSNumberColors;
        ColorStateList defaultErpNumberColors;

        DocumentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Must follow ButterKnife.bind, which is what fills tvWMSNumber and tvErpNumber.
            defaultWMSNumberColors = tvWMSNumber.getTextColors();
            defaultErpNumberColors = tvErpNumber.getTextColors();
        }
    }
}
