/*
 * Lists the products of a cargo-list overship response as RecyclerView rows, each showing name,
 * code, cargo-list amount and ordered amount. The adapter holds the response wrapper and reads its
 * cargoListProductOvership list for both the count and the rows. appendToList adds a further page
 * of products to that list and tells the RecyclerView only about the new range.
 */
package si.garleno.moboswms.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.math.BigDecimal;
import java.util.ArrayList;

import si.garleno.moboswms.domain.CargoListProductOvership;
import si.garleno.moboswms.domain.response.ResponseCargoListProductOvership;
import si.garleno.moboswms.R;

public class CargoOvershipRecyclerAdapter extends RecyclerView.Adapter<CargoOvershipRecyclerAdapter.CargoListOvershipViewHolder> {

    private ResponseCargoListProductOvership mOriginalList;

    public CargoOvershipRecyclerAdapter(ResponseCargoListProductOvership originalList) {
        super();
        this.mOriginalList = originalList;
    }

    @Override
    public CargoListOvershipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_picking_overship_element, parent, false);
        return new CargoListOvershipViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CargoListOvershipViewHolder viewHolder, int position) {
        final CargoListProductOvership product = mOriginalList.cargoListProductOvership.get(position);

        viewHolder.tvProductName.setText(product.getProduct_name());
        viewHolder.tvProductCode.setText(product.getProduct_code());

        // stripTrailingZeros followed by toPlainString drops trailing zeros without scientific
        // notation, so 12.500 shows as "12.5" and 100.00 as "100". A null amount shows "0".
        if (product.getCargo_list_amount() != null) {
            viewHolder.tvCargoListAmount.setText(product.getCargo_list_amount().stripTrailingZeros().toPlainString());
        } else {
            viewHolder.tvCargoListAmount.setText(BigDecimal.ZERO.toPlainString());
        }

        // Follows the same display rule for the ordered amount, with the null case tested first.
        if (product.getOrdered_amount() == null) {
            viewHolder.tvOrderAmount.setText(BigDecimal.ZERO.toPlainString());
        } else {
            viewHolder.tvOrderAmount.setText(product.getOrdered_amount().stripTrailingZeros().toPlainString());
        }
    }

    @Override
    public int getItemCount() {
        return mOriginalList != null ?mOriginalList.cargoListProductOvership.size() : 0;
    }

    /**
     * A null input, a null product list and a missing wrapper are each replaced by empty values
     * first, so the append below needs no further null checks.
     */
    public void appendToList(ResponseCargoListProductOvership newOrders) {
        if (newOrders == null) {
            newOrders = new ResponseCargoListProductOvership();
        }

        if (newOrders.cargoListProductOvership == null) {
            newOrders.cargoListProductOvership = new ArrayList<>();
        }

        if (mOriginalList == null) {
            mOriginalList = new ResponseCargoListProductOvership();
            mOriginalList.cargoListProductOvership = new ArrayList<>();
        }

        // The count is read before adding, so it is the index of the first new row. With 3 rows
        // and 2 new products, rows 3 and 4 are announced as inserted.
        int start = getItemCount();
        mOriginalList.cargoListProductOvership.addAll(newOrders.cargoListProductOvership);
        notifyItemRangeInserted(start, newOrders.cargoListProductOvership.size());
    }

    class CargoListOvershipViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rv_picking_overship_element_tv_product_name)
        TextView tvProductName;

        @BindView(R.id.rv_picking_overship_element_tv_product_code)
        TextView tvProductCode;

        @BindView(R.id.rv_picking_overship_element_tv_cargo_list_amount_value)
        TextView tvCargoListAmount;

        @BindView(R.id.rv_picking_overship_element_tv_order_amount_value)
        TextView tvOrderAmount;

        CargoListOvershipViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ResponseCargoListProductOvership item);
    }
}
