/*
 * Shows ResponseSscc codes from a list that can grow page by page through appendToList. Taps on a
 * row's container report that row's ResponseSscc to an optional listener. The list is the caller's
 * own, so appended pages land in it too.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseSscc;

/**
 * Lists the SSCCs of the SSCC search dialog, one code per row; a tap reports the row's SSCC.
 */
public class SsccRecyclerAdapter extends RecyclerView.Adapter<SsccRecyclerAdapter.SsccViewHolder> {

    /**
     * Not final, because appendToList replaces a null list with a new one.
     */
    private List<ResponseSscc> mOriginalList;

    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(ResponseSscc sscc);
    }

    public void setListeners(OnItemClickListener listener) {
        mListener = listener;
    }

    public SsccRecyclerAdapter(Context context, List<ResponseSscc> originalList) {
        mOriginalList = originalList;
    }

    @Override
    public SsccViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_sscc_element, parent, false);
        return new SsccViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SsccViewHolder holder, int position) {
        final ResponseSscc sscc = mOriginalList.get(position);
        holder.tvCode.setText(sscc.Code);
        // The handler sits on the container layout, not the root, and captures the SSCC bound this
        // time.
        holder.llContainer.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClick(sscc);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    /**
     * Appends a page of SSCCs to the list given to the constructor; null counts as empty.
     */
    public void appendToList(List<ResponseSscc> newList) {
        if (newList == null) {
            newList = new ArrayList<>();
        }
        if (mOriginalList == null) {
            // A null list is replaced here so that later pages have somewhere to go.
            mOriginalList = new ArrayList<>();
        }
        // The count is taken before the append, so the insert starts at the old end. With 20 rows
        // and 10 new ones, rows 20 to 29 are announced.
        int currCount = getItemCount();
        mOriginalList.addAll(newList);
        notifyItemRangeInserted(currCount, newList.size());
    }

    public class SsccViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout llContainer;
        protected TextView tvCode;

        public SsccViewHolder(View itemView) {
            super(itemView);
            llContainer = itemView.findViewById(R.id.rv_sscc_element_ll_container);
            tvCode = itemView.findViewById(R.id.rv_sscc_element_tv_code);
        }
    }
}
