/*
 * Shows inventory heads in a RecyclerView, one row per head from the wrapped response list, and
 * reports taps to the host through two listener interfaces. onBindViewHolder fills in the document
 * numbers, the insert and close worker names and times. It then uses the head's status to pick the
 * text colours, whether the close fields and the delete button show, and which callback a tap on
 * the row calls. Listeners are set after construction with setListeners; until then taps do
 * nothing. findHeadIndex maps a head back to its row position by id.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;

import si.garleno.moboswms.domain.response.ResponseInventoryHead;
import si.garleno.moboswms.domain.response.ResponseInventoryHeadList;
import si.garleno.moboswms.R;

public class InventoryRecyclerAdapter extends RecyclerView.Adapter<InventoryRecyclerAdapter.DocumentsViewHolder> {

    private Context mContext;
    private ResponseInventoryHeadList mOriginalList; // cele dok
    private OnItemClickListener mListener;
    private OnItemDeleteListener mDeleteListener;

    public interface OnItemClickListener {
        void onItemClicked(ResponseInventoryHead head);
        void onItemOverview(ResponseInventoryHead head);
    }

    public interface OnItemDeleteListener {
        void onDeleteClicked(ResponseInventoryHead head);
    }

    public InventoryRecyclerAdapter(Context context, ResponseInventoryHeadList originalList) {
        mContext = context;
        mOriginalList = originalList;
    }

    public void setListeners(OnItemClickListener listener, OnItemDeleteListener deleteListener) {
        mListener = listener;
        mDeleteListener = deleteListener;
    }

    /**
     * Walks the list in order and returns the position of the first head with the same id, or -1
     * when none matches. For example, ids 7, 12, 3 with data.id 12 give 1.
     */
    public int findHeadIndex(ResponseInventoryHead data) {
        int count = 0;
        for (ResponseInventoryHead head : mOriginalList.inventoryHeadList) {
            if (data.id == head.id) {
                return count;
            }
            count++;
        }
        return -1; // ne bi smelo
    }

    @Override
    public InventoryRecyclerAdapter.DocumentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_inventory_head_element, parent, false);

        return new DocumentsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DocumentsViewHolder holder, int position) {

        final ResponseInventoryHead head = mOriginalList.inventoryHeadList.get(position);

        holder.tvWMSNumber.setText(head.document_wms_head);
        // The second row, which holds the ERP number, is hidden for a null or empty number. Both
        // branches set visibility because rows are reused and would otherwise keep the previous
        // head's state.
        if (head.erp_head_number != null && !head.erp_head_number.isEmpty()) {
            holder.rlErpNumber.setVisibility(View.VISIBLE);
            holder.tvErpNumber.setText(head.erp_head_number);
        } else {
            holder.rlErpNumber.setVisibility(View.GONE);
        }
        // A missing worker name shows the null_value string after the title, rather than the
        // literal "null" that plain concatenation would produce.
        String insertWorkerName = mContext.getString(R.string.document_head_insert_worker_name_title) +
                (head.insertWorkerName == null ? mContext.getString(R.string.null_value) : head.insertWorkerName);
        holder.tvInsertWorkerName.setText(insertWorkerName);
        if (head.insertDt != null) {
            // Uses a medium date and a short time in the default locale. A missing time clears the
            // view so a reused row shows no old value.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            holder.tvInsertDt.setText(dateFormat.format(head.insertDt));
        } else {
            holder.tvInsertDt.setText("");
        }
        String closeWorkerName = mContext.getString(R.string.document_head_close_worker_name_title) +
                (head.closeWorkerName == null ? mContext.getString(R.string.null_value): head.closeWorkerName);
        holder.tvCloseWorkerName.setText(closeWorkerName);
        if (head.closeDt != null) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            holder.tvCloseDt.setText(dateFormat.format(head.closeDt));
        } else {
            holder.tvCloseDt.setText("");
        }

        // Status 101 rows show the delete button only when has_positions is 0, hide the close
        // fields and use blue numbers. Other statuses show the close fields and colour the numbers
        // by status: 109 light green, 108 red, anything else orange.
        if (head.id_status == 101) {
            // v delu je
            holder.ibDeleteRow.setVisibility((head.has_positions == 0 ? View.VISIBLE : View.GONE));
            holder.tvCloseWorkerName.setVisibility(View.GONE);
            holder.tvCloseDt.setVisibility(View.GONE);
            holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
            holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_blue));
        } else {
            holder.ibDeleteRow.setVisibility(View.GONE);
            holder.tvCloseWorkerName.setVisibility(View.VISIBLE);
            holder.tvCloseDt.setVisibility(View.VISIBLE);
            // glej barve statusov glav inventur, ce so statusi ze potrjeni ali ne
            if (head.id_status == 109) {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_light_green));
            } else if (head.id_status == 108) {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_red));
            } else {
                holder.tvWMSNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_orange));
                holder.tvErpNumber.setTextColor(ContextCompat.getColor(mContext, R.color.default_orange));
            }
        }

        // Status 101 rows open through onItemClicked and get a delete handler; other rows open
        // through onItemOverview. Listeners are read at tap time, so setting them after binding
        // still works.
        if (head.id_status == 101) {
            holder.llContainer.setOnClickListener(onClickListener -> {
                if (mListener != null) {
                    mListener.onItemClicked(head);
                }
            });

            holder.ibDeleteRow.setOnClickListener(onClickListener -> {
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteClicked(head);
                }
            });
        } else {
            holder.llContainer.setOnClickListener(onClickListener -> {
                if (mListener != null) {
                    mListener.onItemOverview(head);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list wrapper was given; otherwise the size of its head list.
        return mOriginalList != null ? mOriginalList.inventoryHeadList.size() : 0;
    }

    class DocumentsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_inventory_head_element_tv_wms_document_number)
        TextView tvWMSNumber;
        @BindView(R.id.rv_inventory_head_element_rl_second_row)
        RelativeLayout rlErpNumber;
        @BindView(R.id.rv_inventory_head_element_tv_erp_document_number)
        TextView tvErpNumber;
        @BindView(R.id.rv_inventory_head_element_tv_insert_worker_name)
        TextView tvInsertWorkerName;
        @BindView(R.id.rv_inventory_head_element_tv_insert_dt)
        TextView tvInsertDt;
        @BindView(R.id.rv_inventory_head_element_tv_close_worker_name)
        TextView tvCloseWorkerName;
        @BindView(R.id.rv_inventory_head_element_tv_close_dt)
        TextView tvCloseDt;

        @BindView(R.id.rv_inventory_head_element_ll_rowcontainer)
        LinearLayout llContainer;
        @BindView(R.id.rv_inventory_head_element_ib_delete_head)
        ImageButton ibDeleteRow;


        DocumentsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
