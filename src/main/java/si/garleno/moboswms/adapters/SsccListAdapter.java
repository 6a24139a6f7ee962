/*
 * Shows the Code of each RequestSsccData in a fixed list and reports taps as the view plus the
 * row's adapter position. The tap handler is attached once per holder and reads the listener and
 * the position only when tapped.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.request.RequestSsccData;

/**
 * The SSCCs of a document (as getSsccList gives them), one code per row, in the SSCC pickers of
 * the positions screens; a tap reports the row's position in the list.
 */
public class SsccListAdapter extends RecyclerView.Adapter<SsccListAdapter.ViewHolder> {

    /**
     * The inflater is built once from the constructor's context and reused for every row.
     */
    private final LayoutInflater mInflater;
    private final List<RequestSsccData> mData;
    private ItemClickListener mClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public SsccListAdapter(Context context, List<RequestSsccData> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.rv_sscc_element, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvCode.setText(mData.get(position).Code);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * The holder is an inner class so its tap handler can read the adapter's current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCode;

        ViewHolder(View itemView) {
            super(itemView);
            tvCode = itemView.findViewById(R.id.rv_sscc_element_tv_code);
            itemView.setOnClickListener(view -> {
                if (mClickListener != null) {
                    // The position is read at tap time, so it follows moves. It can be
                    // RecyclerView.NO_POSITION (-1) for a row being removed.
                    mClickListener.onItemClick(view, getAdapterPosition());
                }
            });
        }
    }
}
