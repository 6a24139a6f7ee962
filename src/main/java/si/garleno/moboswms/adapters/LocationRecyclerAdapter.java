/*
 * Lists locations in a RecyclerView as barcode and name rows, and passes a tapped location to the
 * host's OnItemClickListener. Once setWarehouseId has been called, the row whose location id
 * equals that value gets a prefix string before its name. appendToList adds more locations at the
 * end and tells the view only about the new range, so existing rows are not redrawn.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.R;

public class LocationRecyclerAdapter extends RecyclerView.Adapter<LocationRecyclerAdapter.LocationViewHolder>{

    private Context mContext;
    private List<ResponseLocation> mOriginalList;
    /**
     * Null until setWarehouseId is called; while it is null, no name gets the prefix.
     */
    private Integer mWarehouseId;

    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(ResponseLocation location);
    }

    public void setListeners(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setWarehouseId(int warehouseId) {
        mWarehouseId = warehouseId;
    }

    public LocationRecyclerAdapter(Context context, List<ResponseLocation> originalList) {
        mContext = context;
        mOriginalList = originalList;
    }

    @Override
    public LocationRecyclerAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_location_element, parent, false);

        return new LocationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position){

        final ResponseLocation location = mOriginalList.get(position);
        holder.tvBarcode.setText(location.barcode);
        String name = location.name;
        // ce je id lokacije enak mWarehouseId, potem pripni pred ime predpono
        if (mWarehouseId != null && mWarehouseId.intValue() == location.id) {
            name = mContext.getString(R.string.unallocated_location_prefix)
                    .concat(name);
        }
        holder.tvName.setText(name);

        // The click handler captures this row's location, so it is replaced on every bind of a
        // reused holder.
        holder.tlContainer.setOnClickListener(clickListener -> {
            if (mListener != null) {
                mListener.onItemClick(location);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    /**
     * Appends in place to the list given to the constructor, or creates a list if there was none;
     * a null argument counts as empty. The inserted range starts at the count before adding: with
     * 20 rows and 10 new ones, the call is notifyItemRangeInserted(20, 10).
     */
    public void appendToList(List<ResponseLocation> newList) {
        if (newList == null) {
            newList = new ArrayList<>();
        }

        if (mOriginalList == null) {
            mOriginalList = new ArrayList<>();
        }

        int currCount = getItemCount();
        mOriginalList.addAll(newList);
        notifyItemRangeInserted(currCount, newList.size());
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {

        protected TableLayout tlContainer;
        protected TextView tvBarcode;
        protected TextView tvName;

        public LocationViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, not on every bind.
            tlContainer = (TableLayout) itemView.findViewById(R.id.rv_location_element_tl_container);
            tvBarcode = (TextView) itemView.findViewById(R.id.rv_location_element_tv_barcode);
            tvName = (TextView) itemView.findViewById(R.id.rv_location_element_tv_name);
        }
    }
}
