/*
 * Shows customers as RecyclerView rows with ERP code, name and address, and passes a tapped
 * customer to the listener from setListeners. The holder finds its views by id directly.
 * appendToList grows the list for further pages and announces only the inserted range.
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

import si.garleno.moboswms.domain.response.ResponseCustomer;
import si.garleno.moboswms.R;

public class CustomerRecyclerAdapter extends RecyclerView.Adapter<CustomerRecyclerAdapter.CustomerViewHolder> {

    private List<ResponseCustomer> mOriginalList;
    private OnItemClickListener mListener;
    private Context mContext;

    public CustomerRecyclerAdapter(Context context, List<ResponseCustomer> originalList) {
        super();
        this.mContext = context;
        this.mOriginalList = originalList;
    }

    public void setListeners(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public CustomerRecyclerAdapter.CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_customer_element, parent, false);
        return new CustomerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder viewHolder, int position) {
        final ResponseCustomer item = mOriginalList.get(position);
        viewHolder.tvCode.setText(item.customer_erp_code);
        viewHolder.tvName.setText(item.customer_name);
        viewHolder.tvAddress.setText(item.customer_address);

        // A listener is attached on each bind so that it captures this row's customer; taps are
        // ignored while no listener is set.
        viewHolder.tlContainer.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    /**
     * A null input becomes an empty list and a missing list is created, so the append always
     * proceeds. A non-null list from the constructor is extended in place. An empty page notifies
     * an insert of zero rows at the end.
     */
    public void appendToList(List<ResponseCustomer> newCustomers) {
        if (newCustomers == null) {
            newCustomers = new ArrayList<>();
        }

        if (mOriginalList == null) {
            mOriginalList = new ArrayList<>();
        }

        // Read before addAll, so start is the position of the first new customer; for example, 10
        // existing rows give start 10.
        int start = getItemCount();
        mOriginalList.addAll(newCustomers);
        notifyItemRangeInserted(start, newCustomers.size());
    }

    public interface OnItemClickListener {

        void onItemClick(ResponseCustomer item);

    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {

        protected TableLayout tlContainer;
        protected TextView tvCode;
        protected TextView tvName;
        protected TextView tvAddress;

        /**
         * The casts assume the layout holds these ids with these view types; a view of another
         * type throws ClassCastException here.
         */
        public CustomerViewHolder(View v) {
            super(v);
            tlContainer = (TableLayout) v.findViewById(R.id.rv_customer_element_tl_container);
            tvCode = (TextView) v.findViewById(R.id.rv_customer_element_tv_code);
            tvName = (TextView) v.findViewById(R.id.rv_customer_element_tv_name);
            tvAddress = (TextView) v.findViewById(R.id.rv_customer_element_tv_address);
        }
    }
}
