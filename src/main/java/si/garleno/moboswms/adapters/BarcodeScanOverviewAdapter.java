/*
 * Shows a read-only list of info entries, each with a title, note and value, for a barcode scan
 * overview. There is no click handling. The adapter keeps the LinkedList it is given and reads
 * from it by index on every bind.
 */
package si.garleno.moboswms.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.R;

public class BarcodeScanOverviewAdapter extends RecyclerView.Adapter<BarcodeScanOverviewAdapter.BarcodeScanOverviewHolder> {

    private LinkedList<InfoElement> mOriginalList;

    public BarcodeScanOverviewAdapter(LinkedList<InfoElement> list) {
        this.mOriginalList = list;
    }

    @Override
    public BarcodeScanOverviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_barcode_scan_overview_element, parent, false);
        return new BarcodeScanOverviewAdapter.BarcodeScanOverviewHolder(v);
    }

    @Override
    public void onBindViewHolder(BarcodeScanOverviewHolder holder, final int position) {
        // get(index) on a LinkedList walks the nodes, so each bind costs time in proportion to the
        // position.
        final InfoElement element = mOriginalList.get(position);

        // A null entry leaves the recycled row's previous text in place, since no field is set.
        if (element != null) {
            holder.tvInfoTitle.setText(element.getInfoTitle());
            holder.tvInfoNote.setText(element.getInfoNote());
            holder.tvInfoValue.setText(element.getInfoValue());
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    class BarcodeScanOverviewHolder extends RecyclerView.ViewHolder {

        TextView tvInfoTitle;
        TextView tvInfoNote;
        TextView tvInfoValue;

        BarcodeScanOverviewHolder(View view) {
            super(view);

            // Each view is looked up once when the holder is created and reused for every entry
            // bound to it.
            tvInfoTitle = (TextView) view.findViewById(R.id.rv_barcode_scan_overview_element_tv_info_title);
            tvInfoNote = (TextView) view.findViewById(R.id.rv_barcode_scan_overview_element_tv_info_note);
            tvInfoValue = (TextView) view.findViewById(R.id.rv_barcode_scan_overview_element_tv_info_value);
        }
    }
}
