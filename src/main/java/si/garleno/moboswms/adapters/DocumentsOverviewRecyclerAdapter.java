/*
 * Shows a read-only list of document heads as RecyclerView rows and reports row taps to one
 * optional listener. The adapter reads rows straight from the ResponseDocumentHeadList it was
 * given, so a caller that changes that list must notify the adapter itself. onCreateViewHolder
 * inflates the row layout, whose views ButterKnife attaches inside the holder, and
 * onBindViewHolder fills them. Every visibility and colour it changes is set on each bind, so a
 * recycled row keeps nothing from the document it showed before.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.DateFormat;

import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentHeadList;
import si.garleno.moboswms.R;

public class DocumentsOverviewRecyclerAdapter extends RecyclerView.Adapter<DocumentsOverviewRecyclerAdapter.DocumentsViewHolder> {

    private Context mContext;
    /**
     * Kept by reference; getItemCount treats null as an empty list, but findHeadIndex needs it
     * non-null.
     */
    private ResponseDocumentHeadList mOriginalList;

    public DocumentsOverviewRecyclerAdapter(Context context, ResponseDocumentHeadList list) {
        this.mContext = context;
        this.mOriginalList = list;
    }

    /**
     * Optional; taps do nothing while it is null, and it may be set after construction because the
     * click lambda reads it at tap time.
     */
    private OnItemClickListener mListener;

    public void setListeners(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Linear scan comparing ids with ==; returns the position of the first match, or -1 when none
     * matches. Example: ids [5, 8, 8] and an item with id 8 give 1.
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
    public DocumentsOverviewRecyclerAdapter.DocumentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_document_overview_head_element, parent, false);
        return new DocumentsOverviewRecyclerAdapter.DocumentsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentsViewHolder holder, int position) {
        final ResponseDocumentHead currentItem = mOriginalList.documentHeadList.get(position);
        holder.tvWMSNumber.setText(currentItem.document_wms_head);

        // The ERP row appears only for a non-empty number; null and empty both hide it, while the
        // WMS number above is always set.
        if (currentItem.erp_head_number != null && !currentItem.erp_head_number.isEmpty()) {
            holder.rlErpNumber.setVisibility(View.VISIBLE);
            holder.tvErpNumber.setText(currentItem.erp_head_number);
        } else {
            holder.rlErpNumber.setVisibility(View.GONE);
        }

        // Unlike the ERP check, an empty customer name still leaves the view visible, just with no
        // text.
        if (currentItem.customer_name != null) {
            holder.tvAddress.setText(currentItem.customer_name);
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }
        // Label and name are joined into one TextView; a null name is replaced by the null_value
        // string.
        holder.tvInsertWorkerName.setText(mContext.getString(R.string.document_head_insert_worker_name_title)
                .concat(currentItem.insertWorkerName == null ? mContext.getString(R.string.null_value) : currentItem.insertWorkerName));
        // Medium date and short time in the default locale; a null date sets empty text so a
        // recycled row shows no old value.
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
        // Reset to visible on each bind because the status 101 branch below hides them; without
        // this a recycled row could stay hidden.
        holder.tvCloseWorkerName.setVisibility(View.VISIBLE);
        holder.tvCloseDt.setVisibility(View.VISIBLE);

        // Status 109 gives green, 101 gives blue and hides the close fields, any other value gives
        // red; each branch sets both colours so recycled rows never keep an old one.
        if (currentItem.id_status == 109) {
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
        } else if (currentItem.id_status == 101) {
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvCloseWorkerName.setVisibility(View.GONE);
            holder.tvCloseDt.setVisibility(View.GONE);
        } else {
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
        }

        // currentItem is captured per bind, so a tap reports the document this row last showed.
        holder.llContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClicked(currentItem);
            }
        });

        // Each warehouse row is hidden when its name is null and shown again otherwise.
        if (currentItem.location_from_name != null) { //source wh
            holder.tvSourceWarehouseName.setText(currentItem.location_from_name);
            holder.rlSourceWarehouseContainer.setVisibility(View.VISIBLE);
        } else {
            holder.rlSourceWarehouseContainer.setVisibility(View.GONE);
        }

        if (currentItem.location_to_name != null) { //dest wh
            holder.tvDestinationWarehouseName.setText(currentItem.location_to_name);
            holder.rlDestinationWarehouseContainer.setVisibility(View.VISIBLE);
        } else {
            holder.rlDestinationWarehouseContainer.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.documentHeadList.size() : 0;
    }

    /**
     * Fields stay non-private so the ButterKnife binding made in the constructor can assign them.
     */
    class DocumentsViewHolder extends RecyclerView.ViewHolder {

        TextView tvWMSNumber;
        RelativeLayout rlErpNumber;
        TextView tvErpNumber;
        TextView tvAddress;
        TextView tvInsertWorkerName;
        TextView tvInsertDt;
        TextView tvCloseWorkerName;
        TextView tvCloseDt;
        LinearLayout llContainer;

        TextView tvSourceWarehouseName;
        TextView tvDestinationWarehouseName;
        RelativeLayout rlSourceWarehouseContainer;
        RelativeLayout rlDestinationWarehouseContainer;


        DocumentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(ResponseDocumentHead document);
    }
}
