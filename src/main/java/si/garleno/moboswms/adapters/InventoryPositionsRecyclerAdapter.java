/*
 * Lists the positions of an inventory in a RecyclerView, one row per entry of
 * inventoryPositionList, with product code, name, type badge and counted versus expected amount.
 * Rows are bound straight from that list with no filtering. Row and badge colours are chosen in
 * onBindViewHolder, and a row tap goes to the single OnItemClickListener, as either
 * onPositionClicked or onProductInactive depending on the product status.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import si.garleno.moboswms.domain.response.ResponseInventoryPosition;
import si.garleno.moboswms.domain.response.ResponseInventoryPositionList;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class InventoryPositionsRecyclerAdapter extends RecyclerView.Adapter<InventoryPositionsRecyclerAdapter.InventoryPositionsViewHolder>
{
	private Context mContext;
	/**
	 * Held by reference; getItemCount and onBindViewHolder read its inventoryPositionList
	 * directly, so the owner must notify the adapter after changing it.
	 */
	private ResponseInventoryPositionList mOriginalList;

	//region listeners
	public interface OnItemClickListener
	{
		void onPositionClicked(ResponseInventoryPosition clickedPosition);

		/**
		 * Called instead of onPositionClicked when the tapped product has status 702.
		 */
		void onProductInactive(ResponseInventoryPosition clickedPosition);
	}
	private OnItemClickListener mListener;
	//endregion

	//region constructor
	public InventoryPositionsRecyclerAdapter(Context context, ResponseInventoryPositionList myOriginalList)
	{
		mContext = context;
		mOriginalList = myOriginalList;
	}
	//endregion

	//region listeners
	public void setListeners(OnItemClickListener mListener)
	{
		this.mListener = mListener;
	}
	//endregion

	@Override
	public InventoryPositionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.rv_inventory_positions_element, parent, false);
		return new InventoryPositionsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(InventoryPositionsViewHolder holder, int position)
	{
		ResponseInventoryPosition element = mOriginalList.inventoryPositionList.get(position);

		holder.tvProductCode.setText(element.product_code);
		holder.tvProductName.setText(element.product_name);
		holder.tvType.setText(element.product_type_short_code);

		// Missing values are formatted as zero so both strings exist for display and comparison;
		// the raw null checks below still decide the colour branches.
		String amount = CommonFunctions.getFormatedValue(element.sum_amount != null ? element.sum_amount : BigDecimal.ZERO);
		String expectedAmount = CommonFunctions.getFormatedValue(element.expected_amount != null ? element.expected_amount : BigDecimal.ZERO);

		// BigDecimal.equals also compares scale, so only a zero of scale 0 hides the expected
		// part; otherwise the text reads sum/expected, e.g. 3/5.
		if (element.expected_amount != null && !element.expected_amount.equals(BigDecimal.ZERO))
			holder.tvAmount.setText(String.format("%s/%s", amount, expectedAmount));
		else
			holder.tvAmount.setText(String.format("%s", amount));

		// Badge colours are set for type ids 1 to 4; other ids set no colour here.
		if (element.product_type_id == 1)
		{
			holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_blue));
			holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
		}
		else if (element.product_type_id == 2)
		{
			holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_yellow));
			holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
		}
		else if (element.product_type_id == 3)
		{
			holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
			holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
		}
		else if (element.product_type_id == 4)
		{
			holder.tvType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_orange));
			holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
		}

		// Same rules as the lot rows: counted above zero with no expected amount is yellow, equal
		// formatted texts with an expected amount green (5 of 5), expected above counted dark red
		// (3 of 5), anything else transparent (7 of 5, or 0 with none expected).
		if(element.sum_amount != null && element.sum_amount.compareTo(BigDecimal.ZERO) > 0
				&& element.expected_amount == null)
		{
			holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_yellow));
			holder.tvProductName.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
		}
		else if (element.expected_amount != null && amount != null && amount.equals(expectedAmount))
		{
			holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
			holder.tvProductName.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
		}
		else if(element.expected_amount != null
				&& element.sum_amount != null
				&& element.expected_amount.compareTo(element.sum_amount) > 0)
		{
			holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_dark_red));
			holder.tvProductName.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
		}
		else
		{
			holder.rlContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.full_transparent));
			holder.tvProductName.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
		}

		// Each binding replaces the listener, so it reports the item last bound to this row; with
		// no listener set, taps are ignored.
		holder.rlContainer.setOnClickListener(view ->
		{
			if(mListener != null)
			{
				if (element.product_id_status == 702)
					mListener.onProductInactive(element);
				else
					mListener.onPositionClicked(element);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// A null wrapper counts as empty; the inner inventoryPositionList is read without a check.
		return mOriginalList != null ? mOriginalList.inventoryPositionList.size() : 0;
	}

	/**
	 * Holds the row views for quicker access.
	 */
	class InventoryPositionsViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvProductCode;
		TextView tvProductName;
		TextView tvAmount;
		TextView tvType;
		RelativeLayout rlContainer;

		InventoryPositionsViewHolder(View itemView)
		{
			super(itemView);

			tvProductCode = itemView.findViewById(R.id.rv_inventory_positions_element_tv_product_code);
			tvProductName = itemView.findViewById(R.id.rv_inventory_positions_element_tv_product_name);
			tvAmount = itemView.findViewById(R.id.rv_inventory_positions_element_tv_amount);
			tvType = itemView.findViewById(R.id.rv_inventory_positions_element_tv_type);
			rlContainer = itemView.findViewById(R.id.rv_inventory_positions_element_rl_rowcontainer);
		}
	}
}
