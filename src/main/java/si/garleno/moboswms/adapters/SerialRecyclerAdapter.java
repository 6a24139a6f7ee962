/*
 * Lists serial numbers with their product code and name, one row per ResponseSerial, and reports a
 * tapped row's record to an optional listener. Rows are inflated and their views looked up by id
 * in onCreateViewHolder, then filled in onBindViewHolder. appendToList adds a further batch of
 * records at the end and tells RecyclerView only about the new range, so existing rows are not
 * rebound.
 */
package si.garleno.moboswms.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseSerial;
import si.garleno.moboswms.R;

public class SerialRecyclerAdapter extends RecyclerView.Adapter<SerialRecyclerAdapter.SerialViewHolder>
{
    // SERVICE ====================================================================================
    public interface OnItemClickListener
    {
        void onItemClick(ResponseSerial item);
    }
    public class SerialViewHolder extends RecyclerView.ViewHolder
    {
        TableLayout  tlContainer;
        protected TextView     tvSerial;
        protected TextView     tvProductName;
        protected TextView     tvProductCode;

        /**
         * Views are looked up with findViewById instead of ButterKnife. If an id is missing from
         * rv_serial_element, the field is null and binding a row will throw.
         */
        SerialViewHolder(View itemView)
        {
            super(itemView);
            // Initializing views manually
            tlContainer = itemView.findViewById(R.id.rv_serial_element_tl_container);
            tvSerial = itemView.findViewById(R.id.rv_serial_element_tv_serial);
            tvProductName =  itemView.findViewById(R.id.rv_serial_element_tv_product_name);
            tvProductCode =  itemView.findViewById(R.id.rv_serial_element_tv_product_code);
        }
    }
    private List<ResponseSerial> mOriginalList;
    private OnItemClickListener mListener;

    /**
     * A null list is accepted here: getItemCount reports 0, and appendToList creates a list on
     * first use.
     */
    public SerialRecyclerAdapter(List<ResponseSerial> mOriginalList)
    {
        this.mOriginalList = mOriginalList;
    }

    public void setListeners(OnItemClickListener listener)
    {
        this.mListener =  listener;
    }

    @Override
    public SerialViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View vListElement = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_serial_element, parent, false);
        return new SerialViewHolder(vListElement);
    }

    @Override
    public void onBindViewHolder(SerialViewHolder holder, int position)
    {
        // All three texts are set on every bind, so a recycled row never keeps another serial's
        // values.
        final ResponseSerial response = mOriginalList.get(position);

        holder.tvProductCode.setText(response.product_code);
        holder.tvProductName.setText(response.product_name);
        holder.tvSerial.setText(response.serial);

        holder.tlContainer.setOnClickListener((View v) ->
        {
            // The listener is read when the row is tapped, so setListeners may be called before or
            // after rows are bound.
            if(mListener != null) mListener.onItemClick(response);
        });
    }

    @Override
    public int getItemCount()
    {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    /**
     * Appends in place to the held list, which may be the caller's own list from the constructor.
     */
    public void appendToList(List<ResponseSerial> toAdd)
    {
        // If toAdd list is null, prepare empty list
        if(toAdd == null) toAdd = new ArrayList<>();
        // If mOriginalList is null, prepare empty list
        if(mOriginalList == null) mOriginalList = new ArrayList<>();
        // Notify adapter that list will be changed
        final int originalSize = getItemCount();
        // originalSize is taken before addAll so the notified range starts at the old end: 3 rows
        // plus 2 new ones gives notifyItemRangeInserted(3, 2). A null toAdd becomes a zero-length
        // insert.
        mOriginalList.addAll(toAdd);
        notifyItemRangeInserted(originalSize, toAdd.size());
    }
}
