package si.garleno.moboswms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;

/**
 * The amounts of an item position by SSCC (the receive detail's item stub): the SSCC code, or none,
 * and the amount on it.
 */
public class DocumentPositionsItemsRecyclerAdapter extends RecyclerView.Adapter<DocumentPositionsItemsRecyclerAdapter.ItemSsccViewHolder> {

    private final List<DocumentPositionItemSSCC> mList;

    public DocumentPositionsItemsRecyclerAdapter(Context context, List<DocumentPositionItemSSCC> list) {
        mList = list;
    }

    @NonNull
    @Override
    public ItemSsccViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemSsccViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_position_details_item_sscc_element, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemSsccViewHolder holder, int position) {
        DocumentPositionItemSSCC row = mList.get(position);
        holder.tvSscc.setText(row.getSSCCCode() != null ? row.getSSCCCode() : "");
        holder.tvAmount.setText(row.getAmount() == null ? "" : row.getAmount().stripTrailingZeros().toPlainString());
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    static class ItemSsccViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSscc;
        final TextView tvAmount;

        ItemSsccViewHolder(View itemView) {
            super(itemView);
            tvSscc = itemView.findViewById(R.id.rv_position_details_item_sscc_element_tv_sscc);
            tvAmount = itemView.findViewById(R.id.rv_position_details_item_sscc_element_tv_amount);
        }
    }
}
