/*
 * Shows inventory heads as RecyclerView rows with the WMS number, an optional ERP number, creating
 * and closing worker with timestamps, and an optional warehouse name. Status decides the colour of
 * the number texts and whether closing details appear. The ResponseInventoryHeadList passed in is
 * the only data source: getItemCount, onBindViewHolder and findHeadIndex all read its
 * inventoryHeadList. findHeadIndex turns a head into its row position by id. Row taps go to the
 * listener set through setListeners.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;

import si.garleno.moboswms.domain.response.ResponseInventoryHead;
import si.garleno.moboswms.domain.response.ResponseInventoryHeadList;
import si.garleno.moboswms.R;

public class InventoryOverviewRecyclerAdapter extends RecyclerView.Adapter<InventoryOverviewRecyclerAdapter.InventoryViewHolder> {

    private ResponseInventoryHeadList mOriginalList;
    private OnItemClickListener mListener;
    private Context mContext;

    public InventoryOverviewRecyclerAdapter(Context context, ResponseInventoryHeadList headList) {
        this.mContext = context;
        this.mOriginalList = headList;
    }

    public void setListeners(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Linear search by id that returns the zero-based row of the first match or -1 when none
     * matches; a head matching the third element gives 2. The list must be non-null here.
     */
    public int findHeadIndex(ResponseInventoryHead head) {

        int index = 0;
        for (ResponseInventoryHead element: this.mOriginalList.inventoryHeadList) {
            if (head.id == element.id)
                return index;
            index++;
        }
        return -1;
    }

    @Override
    public InventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_inventory_overview_head_element, parent, false);
        return new InventoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InventoryViewHolder holder, int position) {

        final ResponseInventoryHead element = mOriginalList.inventoryHeadList.get(position);
        holder.tvWMSNumber.setText(element.document_wms_head);

        // Both branches set visibility, because a recycled row may arrive hidden or shown from an
        // earlier item. A null or empty ERP number hides the whole second row.
        if (element.erp_head_number != null && !element.erp_head_number.isEmpty()) {
            holder.rlErpNumber.setVisibility(View.VISIBLE);
            holder.tvErpNumber.setText(element.erp_head_number);
        } else {
            holder.rlErpNumber.setVisibility(View.GONE);
        }

        // Label and value are joined into one text; a null worker name is replaced by the
        // null_value string.
        StringBuilder sbField = new StringBuilder();
        StringBuilder sbValue = new StringBuilder();

        sbField.append(mContext.getString(R.string.document_head_insert_worker_name_title));
        if (element.insertWorkerName != null) {
            sbValue.append(element.insertWorkerName);
        } else {
            sbValue.append(mContext.getString(R.string.null_value));
        }

        holder.tvInsertWorkerName.setText(sbField.append(sbValue).toString());
        if (element.insertDt != null) {
            // Uses the default locale with medium date and short time; a null timestamp clears the
            // text, so no date stays behind from a recycled row.
            holder.tvInsertDt.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(element.insertDt));
        } else {
            holder.tvInsertDt.setText("");
        }

        sbField = new StringBuilder();
        sbValue = new StringBuilder();

        sbField.append(mContext.getString(R.string.document_head_close_worker_name_title));
        if (element.closeWorkerName != null) {
            sbValue.append(element.closeWorkerName);
        } else {
            sbValue.append(mContext.getString(R.string.null_value));
        }

        holder.tvCloseWorkerName.setText(sbField.append(sbValue).toString());
        if (element.closeDt != null) {
            holder.tvCloseDt.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(element.closeDt));
        } else {
            holder.tvCloseDt.setText("");
        }

        // Made visible before the status check because status 101 hides them, and a recycled row
        // must not keep them hidden for other statuses.
        holder.tvCloseWorkerName.setVisibility(View.VISIBLE);
        holder.tvCloseDt.setVisibility(View.VISIBLE);

        // Status 109 colours the numbers light green, status 101 blue with closing details hidden,
        // and every other status red.
        if (element.id_status == 109) {
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
        } else if (element.id_status == 101) {
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));

            holder.tvCloseWorkerName.setVisibility(View.GONE);
            holder.tvCloseDt.setVisibility(View.GONE);
        } else {
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
        }

        holder.llContainer.setOnClickListener(view -> {
            if (mListener != null)
                mListener.onItemClicked(element);
        });

        // The warehouse block appears only when location_name is non-null; otherwise it is hidden.
        if (element.location_name != null) {
            holder.tvWarehouseName.setText(element.location_name);
            holder.rlWarehouseContainer.setVisibility(View.VISIBLE);
        } else {
            holder.rlWarehouseContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null head list object counts as no rows, but its inventoryHeadList must be non-null.
        return mOriginalList != null ? mOriginalList.inventoryHeadList.size() : 0;
    }

    class InventoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled by ButterKnife.bind in the constructor, which looks up each id
         * in the row view.
         */
        @BindView(R.id.rv_inventory_overview_head_element_tv_wms_inventory_number) TextView tvWMSNumber;
        @BindView(R.id.rv_inventory_overview_head_element_rl_second_row) RelativeLayout rlErpNumber;
        @BindView(R.id.rv_inventory_overview_head_element_tv_erp_inventory_number) TextView tvErpNumber;
        @BindView(R.id.rv_inventory_overview_head_element_tv_insert_worker_name) TextView tvInsertWorkerName;
        @BindView(R.id.rv_inventory_overview_head_element_tv_insert_dt) TextView tvInsertDt;
        @BindView(R.id.rv_inventory_overview_head_element_tv_close_worker_name) TextView tvCloseWorkerName;
        @BindView(R.id.rv_inventory_overview_head_element_tv_close_dt) TextView tvCloseDt;
        @BindView(R.id.rv_inventory_overview_head_element_ll_rowcontainer) LinearLayout llContainer;

        @BindView(R.id.rv_inventory_overview_inventory_head_element_tv_warehouse_name) TextView tvWarehouseName;
        @BindView(R.id.rv_inventory_overview_inventory_head_source_containter) RelativeLayout rlWarehouseContainer;

        InventoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Receives the head whose row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClicked(ResponseInventoryHead head);
    }
}
