/*
 * Lists the title, note and value of each InfoElement in InfoElementList as RecyclerView rows. The
 * holder finds its three TextViews by ID once, and onBindViewHolder fills them from the element at
 * the bound position, turning the literal text "null" into an empty note or a slash as value.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.R;

public class InfoRecyclerAdapter extends RecyclerView.Adapter<InfoRecyclerAdapter.InfoViewHolder> {

    /**
     * getItemCount treats a null list as empty.
     */
    private InfoElementList mOriginalList;

    public InfoRecyclerAdapter(InfoElementList list) {
        this.mOriginalList = list;
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_alert_box_info_element, parent, false);
        return new InfoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        final InfoElement currentItem = mOriginalList.infoElementRows.get(position);


        // Changes the element itself, not just the shown text, so the colon is added once and
        // later binds find it present; getInfoTitle must not return null. Example: "Weight"
        // becomes "Weight:", while "Weight:" stays as it is.
        if (!currentItem.getInfoTitle().endsWith(":")) {
            currentItem.setInfoTitle(currentItem.getInfoTitle() + ":");
        }

        holder.tvInfoTitle.setText(currentItem.getInfoTitle());
        // Only the exact text "null" is replaced; example: a value of "null" shows "/", and a note
        // of "null" shows nothing.
        holder.tvInfoNote.setText("null".equals(currentItem.getInfoNote()) ? "" : currentItem.getInfoNote());
        holder.tvInfoValue.setText("null".equals(currentItem.getInfoValue()) ? "/" : currentItem.getInfoValue());

    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.infoElementRows.size() : 0;
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView tvInfoTitle;
        TextView tvInfoNote;
        TextView tvInfoValue;

        InfoViewHolder(View itemView) {
            super(itemView);
            // findViewById gives null for an ID missing from the layout, so each ID must exist or
            // the first bind fails.
            tvInfoTitle = itemView.findViewById(R.id.rv_alert_box_info_element_tv_info_title);
            tvInfoNote = itemView.findViewById(R.id.rv_alert_box_info_element_tv_info_note);
            tvInfoValue = itemView.findViewById(R.id.rv_alert_box_info_element_tv_info_value);
        }
    }
}
