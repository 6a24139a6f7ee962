/*
 * Shows the contents of an SSCC as rows built from a fixed list of ResponseSsccData given at
 * construction. Each bind writes the product text, then a serial-or-lot line, then the amount with
 * trailing zeros removed.
 */
package si.garleno.moboswms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseSsccData;

/**
 * What an SSCC holds, for the content dialog of a detail's SSCC row: product code and name, serial
 * or lot, amount.
 */
public class SSCCContentAdapter extends RecyclerView.Adapter<SSCCContentAdapter.SsccContentViewHolder> {

    private final List<ResponseSsccData> mList;

    public SSCCContentAdapter(List<ResponseSsccData> list) {
        mList = list;
    }

    @NonNull
    @Override
    public SsccContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SsccContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_sscc_content_element, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SsccContentViewHolder holder, int position) {
        ResponseSsccData row = mList.get(position);
        holder.tvProduct.setText(String.format("%s %s", row.Product_code, row.Product_name));
        // The serial is preferred and the lot is the fallback. The line hides only when both are
        // null.
        holder.tvSerial.setText(row.Serial != null ? row.Serial : row.Serial_lot);
        holder.tvSerial.setVisibility(row.Serial == null && row.Serial_lot == null ? View.GONE : View.VISIBLE);
        // stripTrailingZeros turns 1.50 into 1.5, and toPlainString keeps 100 as "100" rather than
        // the "1E+2" that stripping alone would print.
        holder.tvAmount.setText(row.Amount == null ? "" : row.Amount.stripTrailingZeros().toPlainString());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mList != null ? mList.size() : 0;
    }

    static class SsccContentViewHolder extends RecyclerView.ViewHolder {
        final TextView tvProduct;
        final TextView tvSerial;
        final TextView tvAmount;

        SsccContentViewHolder(View itemView) {
            super(itemView);
            tvProduct = itemView.findViewById(R.id.rv_sscc_content_element_tv_product);
            tvSerial = itemView.findViewById(R.id.rv_sscc_content_element_tv_serial);
            tvAmount = itemView.findViewById(R.id.rv_sscc_content_element_tv_amount);
        }
    }
}
