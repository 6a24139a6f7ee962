/*
 * Lists warehouse-move document heads, each with its WMS number, an optional ERP number, source
 * and destination locations, and who created or closed it and when. id_status drives each row:
 * open documents get a delete button when they have no positions, hide close details and keep the
 * default number colours. Tapping an open row opens it, while other rows show close details in
 * green or red and open an overview on tap. The holder's views are filled by the binding class
 * through ButterKnife.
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

public class WarehouseMoveDocumentsRecyclerAdapter extends RecyclerView.Adapter<WarehouseMoveDocumentsRecyclerAdapter.DocumentsViewHolder> {

    /**
     * Backing list, read by position during binding; null yields zero rows.
     */
    private ResponseDocumentHeadList mOriginalList;
    /**
     * Used for the label strings and the status colours.
     */
    private Context mContext;

    private OnItemClickListener mListener;
    private OnItemDeleteListener mDeleteListener;

    /**
     * onItemClicked is used only for rows with status 101, and onItemOverview for every other
     * status.
     */
    public interface OnItemClickListener {
        void onItemClicked(ResponseDocumentHead item);
        void onItemOverview(ResponseDocumentHead item);
    }

    public interface OnItemDeleteListener {
        void onDeleteClicked(ResponseDocumentHead item);
    }

    public WarehouseMoveDocumentsRecyclerAdapter(Context context, ResponseDocumentHeadList originalList) {
        this.mContext = context;
        this.mOriginalList = originalList;
    }

    public void setListeners(OnItemClickListener listener, OnItemDeleteListener deleteListener) {
        this.mListener = listener;
        this.mDeleteListener = deleteListener;
    }

    /**
     * Linear scan comparing ids, returning the first match's position or -1. For example, with ids
     * [5, 8, 9] and a head whose id is 8, the result is 1.
     */
    public int findHeadIndex(ResponseDocumentHead adapterSelectedHead) {
        int idx = 0;
        for (ResponseDocumentHead responseDocumentHead : mOriginalList.documentHeadList) {
            if (adapterSelectedHead.id == responseDocumentHead.id)
                return idx;
            idx++;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(DocumentsViewHolder holder, int position) {

        final ResponseDocumentHead documentHead = mOriginalList.documentHeadList.get(position);
        holder.tvWMSNumber.setText(documentHead.document_wms_head);

        // A recycled row may have hidden the ERP block, so visibility is set on both branches.
        if (documentHead.erp_head_number != null && !documentHead.erp_head_number.isEmpty()) {
            holder.rlErpNumber.setVisibility(View.VISIBLE);
            holder.tvErpNumber.setText(documentHead.erp_head_number);
        } else {
            holder.rlErpNumber.setVisibility(View.GONE);
        }

        holder.tvSourceWarehouse.setText(documentHead.location_from_name);
        holder.tvDestinationWarehouse.setText(documentHead.location_to_name);

        // Label string followed directly by the name, with no separator added here.
        String insertWorkerNameText = mContext.getString(R.string.document_head_insert_worker_name_title).concat(documentHead.insertWorkerName);
        holder.tvInsertWorkerName.setText(insertWorkerNameText);
        if (documentHead.insertDt != null) {
            // Uses java.text.DateFormat in the JVM default locale, with a medium date and short
            // time, unlike the device date format used in the lot list.
            String insertDtText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(documentHead.insertDt);
            holder.tvInsertDt.setText(insertDtText);
        } else {
            // Clears text left from a recycled row when no date is set.
            holder.tvInsertDt.setText("");
        }
        String closeWorkerNameText = mContext.getString(R.string.document_head_close_worker_name_title).concat(documentHead.closeWorkerName);
        holder.tvCloseWorkerName.setText(closeWorkerNameText);
        if (documentHead.closeDt != null) {
            String closeDtText = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(documentHead.closeDt);
            holder.tvCloseDt.setText(closeDtText);
        } else {
            holder.tvCloseDt.setText("");
        }

        // 101: document still open, 109: fully confirmed
        if (documentHead.id_status == 101) {
            // Delete is offered only while the open document has no positions; has_positions of 0
            // shows the button, and any positive count hides it.
            holder.ibDeleteRow.setVisibility(documentHead.has_positions > 0 ? View.GONE : View.VISIBLE);
            holder.tvCloseWorkerName.setVisibility(View.GONE);
            holder.tvCloseDt.setVisibility(View.GONE);
            // Restores the colours captured when the holder was created, since a recycled holder
            // may still carry the green or red of a closed document.
            holder.tvWMSNumber.setTextColor(holder.defaultWMSNumberColors);
            holder.tvErpNumber.setTextColor(holder.defaultErpNumberColors);

        } else {
            holder.ibDeleteRow.setVisibility(View.GONE);
            holder.tvCloseWorkerName.setVisibility(View.VISIBLE);
            holder.tvCloseDt.setVisibility(View.VISIBLE);
            if (documentHead.id_status == 109) {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
            } else {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
            }
        }
        // Click routing follows the same status split. For non-open rows the delete button keeps
        // any earlier handler, but it is hidden above.
        if (documentHead.id_status == 101) {
            holder.llContainer.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onItemClicked(documentHead);
                }
            });
            holder.ibDeleteRow.setOnClickListener(view -> {
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteClicked(documentHead);
                }
            });
        } else {
            holder.llContainer.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onItemOverview(documentHead);
                }
            });
        }
    }

    @NonNull
    @Override
    public WarehouseMoveDocumentsRecyclerAdapter.DocumentsViewHolder onCreateViewHolder
            (@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false; the RecyclerView attaches the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_warehouse_move_document_head_element, parent, false);
        return new DocumentsViewHolder(v);
    }

    @Override
    public int getItemCount() {
        if (mOriginalList == null)
            return 0;
        return mOriginalList.documentHeadList.size();
    }

    /**
     * Fields are package-private so the binding class in this package can assign and clear them.
     */
    class DocumentsViewHolder extends RecyclerView.ViewHolder {
        TextView tvWMSNumber;
        RelativeLayout rlErpNumber;
        TextView tvErpNumber;

        TextView tvSourceWarehouse;
        TextView tvDestinationWarehouse;

        TextView tvInsertWorkerName;
        TextView tvInsertDt;
        TextView tvCloseWorkerName;
        TextView tvCloseDt;

        LinearLayout llContainer;
        ImageButton ibDeleteRow;

        /**
         * The layout's own text colours, saved once per holder so open rows can return to them
         * after a row was recoloured.
         */
        final ColorStateList defaultWMSNumberColors;
        final ColorStateList defaultErpNumberColors;

        DocumentsViewHolder(View itemView) {
            super(itemView);
            // Must run before the colours are read, because it is what fills tvWMSNumber and
            // tvErpNumber.
            ButterKnife.bind(this, itemView);
            defaultWMSNumberColors = tvWMSNumber.getTextColors();
            defaultErpNumberColors = tvErpNumber.getTextColors();
        }
    }
}
