/*
 * Shows the lot lines of one inventory position in a RecyclerView, colouring each row by how its
 * counted amount compares with the expected amount and letting the user tick rows for bulk
 * actions. Rows come from originalList when the filter option is -1 or 0, and from filteredList
 * for any other option; onBindViewHolder, getItemCount and removeSelected all branch on
 * mFilterOptionId the same way. SetFilter stores the option and runs ItemFilter, whose
 * publishResults replaces filteredList and refreshes the whole list. Checkbox taps keep each
 * detail's selected flag and the checkedItems set in step, and removeSelected and uncheckSelected
 * then act on that set.
 */
package si.garleno.moboswms.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.plugins.RxJavaHooks;

import si.garleno.moboswms.domain.InventoryPositionDetail;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

public class InventoryPositionsLotsRecyclerAdapter extends RecyclerView.Adapter<InventoryPositionsLotsRecyclerAdapter.InventoryPositionLotsViewHolder> implements Filterable
{
	private Context mContext;
	/**
	 * Held by reference, not copied: removeSelected deletes from this list, so the caller's list
	 * changes too.
	 */
	private List<InventoryPositionDetail> originalList;
	/**
	 * Rows shown for filter options other than -1 and 0; publishResults replaces it wholesale each
	 * time the filter runs.
	 */
	private ArrayList<InventoryPositionDetail> filteredList = new ArrayList<>();

	/**
	 * Starts at 0, which like -1 means no filtering; 1 to 4 pick a rule in ItemFilter, and any
	 * other value leaves filteredList empty because no switch case matches.
	 */
	private int mFilterOptionId;

	public Set<InventoryPositionDetail> getCheckedItems()
	{
		return checkedItems;
	}

	/**
	 * Details the user has ticked; as a HashSet its membership follows InventoryPositionDetail's
	 * equals and hashCode, so equal details collapse to one entry.
	 */
	private Set<InventoryPositionDetail> checkedItems = new HashSet<>();
	/**
	 * When false, onBindViewHolder hides the checkbox with GONE, so no row can be ticked.
	 */
	private Boolean checkBoxVisibility = true;

	public void setCheckBoxVisibility(Boolean checkBoxVisibility)
	{
		this.checkBoxVisibility = checkBoxVisibility;
	}

	//region listeners
	public interface OnPositionDetailClickListener
	{
		void onPositionDetailClick(InventoryPositionDetail clickedDetail);
	}
	private OnPositionDetailClickListener mClickListener;

	public interface OnPositionDetailSelectionChangedListener
	{
		void onPositionDetailSelectionChanged(InventoryPositionDetail clickedDetail);
	}
	private OnPositionDetailSelectionChangedListener mSelectListener;

	public interface OnLongClickListener
	{
		void onLongClickListener();
	}
	private OnLongClickListener mLongClickListener;
	//endregion

	//region constructor
	public InventoryPositionsLotsRecyclerAdapter(Context context, List<InventoryPositionDetail> lotsList)
	{
		mContext = context;
		originalList = lotsList;
	}
	//endregion

	//region setFilter
	public void SetFilter(int filterId)
	{
		// The option is stored before getFilter so the filter picks up the new value;
		// Filter.filter runs performFiltering on a worker thread and publishResults back on the UI
		// thread, so filteredList changes after this method returns.
		mFilterOptionId = filterId;
		getFilter().filter("");
	}
	//endregion

	@Override
	public Filter getFilter()
	{
		// Created once and reused; every call re-applies the current option.
		if (filter == null)
			filter= new ItemFilter();
		filter.setFilterOption(mFilterOptionId);
		return filter;
	}

	//region listeners
	public void setListeners(OnPositionDetailClickListener mClickListener,
	                         OnPositionDetailSelectionChangedListener mSelectListener,
	                         OnLongClickListener mLongClickListener)
	{
		this.mClickListener = mClickListener;
		this.mSelectListener = mSelectListener;
		this.mLongClickListener = mLongClickListener;
	}
	//endregion

	public boolean isAnyItemSelected()
	{
		return !(getCheckedItems().isEmpty());
	}

	public void removeSelected()
	{
		if (isAnyItemSelected())
		{
			for (InventoryPositionDetail detail : getCheckedItems())
			{
				// The index is read before removal because notifyItemRemoved needs the position
				// the row had.
				int i = originalList.indexOf(detail);
				// Lines with a positive expected amount stay in the list with their count reset to
				// zero; only lines with no or a non-positive expected amount are deleted. For
				// example a line expected 5 and counted 3 stays with amount 0, while one with no
				// expected amount is removed.
				if(detail.getDetailExpectedAmount() != null && detail.getDetailExpectedAmount().compareTo(BigDecimal.ZERO) > 0)
					detail.setDetailAmount(BigDecimal.ZERO);
				else
				{
					originalList.remove(detail);
					// Unfiltered mode shows originalList directly, so its old index is the adapter
					// position; in filtered mode the row is also dropped from filteredList and its
					// index there is notified, and a detail not currently shown needs no
					// notification.
					if (mFilterOptionId == -1 || mFilterOptionId == 0)
						notifyItemRemoved(i);
					else
					{
						int f = filteredList.indexOf(detail);
						if (f >= 0)
						{
							filteredList.remove(f);
							notifyItemRemoved(f);
						}
					}
				}
			}
			// Clears each detail's flag and rebinds its row before the set itself is emptied,
			// since uncheckSelected walks the set.
			uncheckSelected();
			getCheckedItems().clear();
		}
	}

	public void uncheckSelected()
	{
		if (isAnyItemSelected())
		{
			for (InventoryPositionDetail detail : getCheckedItems())
			{
				detail.setSelected(false);
				// Rebinding lets onBindViewHolder reset the checkbox from the now cleared flag.
				notifyItemChanged(originalList.indexOf(detail));
			}
		}
	}

	@Override
	public InventoryPositionLotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View view = layoutInflater.inflate(R.layout.rv_content_position_details_lot_element, parent, false);
		return new InventoryPositionLotsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(InventoryPositionLotsViewHolder holder, int position)
	{
		InventoryPositionDetail detail;

		// Uses the same condition as getItemCount so that position refers to the list that was
		// counted.
		if (mFilterOptionId == -1 || mFilterOptionId == 0)
			detail = originalList.get(position);
		else
			detail = filteredList.get(position);

		holder.tvLot.setText(detail.getSerial());

		if (detail.getSerialDueDate() != null
				&& CommonFunctions.isAfterPantheonMinDate(detail.getSerialDueDate()))
			holder.tvDueDate.setText(DateFormat.getDateFormat(mContext).format(detail.getSerialDueDate()));
		else
			holder.tvDueDate.setText(R.string.dummy_value_na);

		String amount = null;

		String expectedAmount = null;
		// A null count is formatted as zero; expectedAmount stays null when the detail has no
		// expected value, which the colour branches and the amount text rely on.
		amount = CommonFunctions.getFormatedValue(detail.getDetailAmount() != null ? detail.getDetailAmount() : BigDecimal.ZERO);
		if (detail.getDetailExpectedAmount() != null)
			expectedAmount = CommonFunctions.getFormatedValue(detail.getDetailExpectedAmount());

		// The first matching state wins: checked boxes take the first colour (blue), all others
		// the second.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_checked}, // checked
				new int[]{},
		};

		// Row colour: counted above zero with no expected amount is yellow (5, none); formatted
		// count equal to formatted expected is green (5 of 5); expected above count is dark red (3
		// of 5); anything else, such as 7 of 5 or nothing counted without an expectation, is
		// transparent.
		if(detail.getDetailAmount() != null && detail.getDetailAmount().compareTo(BigDecimal.ZERO) > 0
				&& expectedAmount == null)
		{
			holder.llContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_yellow));
			holder.tvLot.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
			holder.tvDueDate.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_black));

			int[] colors = new int[]{
					ContextCompat.getColor(mContext, R.color.default_blue),
					ContextCompat.getColor(mContext, R.color.default_black)
			};

			CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
		}
		else if (amount != null && detail.getDetailExpectedAmount() != null && amount.equals(expectedAmount))
		{
			holder.llContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_green));
			holder.tvLot.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvDueDate.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));

			int[] colors = new int[]{
					ContextCompat.getColor(mContext, R.color.default_blue),
					ContextCompat.getColor(mContext, R.color.default_white)
			};

			CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
		}
		else if(detail.getDetailExpectedAmount() != null
				&& detail.getDetailAmount() != null
				&& detail.getDetailExpectedAmount().compareTo(detail.getDetailAmount()) > 0)
		{
			holder.llContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_dark_red));
			holder.tvLot.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvDueDate.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));

			int[] colors = new int[]{
					ContextCompat.getColor(mContext, R.color.default_blue),
					ContextCompat.getColor(mContext, R.color.default_white)
			};

			CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
		}
		else
		{
			holder.llContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.full_transparent));
			holder.tvLot.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvDueDate.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));
			holder.tvAmount.setTextColor(ContextCompat.getColor(mContext, R.color.default_white));

			int[] colors = new int[]{
					ContextCompat.getColor(mContext, R.color.default_blue),
					ContextCompat.getColor(mContext, R.color.default_white)
			};

			CompoundButtonCompat.setButtonTintList(holder.cbSelector, new ColorStateList(states, colors));
		}

		// An expected amount shows as count/expected, e.g. 3/5; when it is missing or formats as 0
		// only the count is shown.
		if(expectedAmount != null && !expectedAmount.equals("0"))
			holder.tvAmount.setText(String.format("%s/%s", amount, expectedAmount));
		else
			holder.tvAmount.setText(String.format("%s", amount));

		if (checkBoxVisibility)
		{
			holder.cbSelector.setVisibility(View.VISIBLE);
			// The checked state is restored from the detail before the listener is attached; an
			// OnClickListener fires only on user taps, so setChecked here reports nothing.
			holder.cbSelector.setChecked(detail.isSelected());

			InventoryPositionDetail finalDetail2 = detail;
			holder.cbSelector.setOnClickListener(view ->
			{
				// Without a selection listener a tap toggles the box visually but updates neither
				// the detail's flag nor checkedItems.
				if (mSelectListener != null)
				{
					finalDetail2.setSelected(((AppCompatCheckBox)view).isChecked());

					if(((AppCompatCheckBox)view).isChecked())
						getCheckedItems().add(finalDetail2);
					else
						getCheckedItems().remove(finalDetail2);

					mSelectListener.onPositionDetailSelectionChanged(finalDetail2);
				}
			});
		}
		else
			holder.cbSelector.setVisibility(View.GONE);

		InventoryPositionDetail finalDetail = detail;
		holder.llContainer.setOnClickListener(view ->
		{
			if (mClickListener != null)
				mClickListener.onPositionDetailClick(finalDetail);
		});

		// Casts mContext to Activity, so long presses need the adapter to be built with an
		// Activity context.
		holder.llContainer.setOnLongClickListener(view ->
		{
			((Activity) mContext).openContextMenu(view);
			return true;
		});
	}

	@Override
	public int getItemCount()
	{
		// -1 and 0 count originalList, anything else filteredList; a null list counts as empty.
		if (mFilterOptionId == -1 || mFilterOptionId == 0)
			return originalList != null ? originalList.size() : 0;
		else
			return filteredList != null ? filteredList.size() : 0;
	}

	/**
	 * Holds the row views for quicker access.
	 */
	class InventoryPositionLotsViewHolder extends RecyclerView.ViewHolder
	{
		TextView tvLot;
		TextView tvDueDate;
		TextView tvAmount;
		CheckBox cbSelector;
		LinearLayout llContainer;

		InventoryPositionLotsViewHolder(View itemView)
		{
			super(itemView);

			tvLot = itemView.findViewById(R.id.content_position_lots_tv_element_title);
			tvDueDate = itemView.findViewById(R.id.content_position_lots_tv_element_due_date);
			tvAmount = itemView.findViewById(R.id.content_position_lots_tv_element_amount);
			cbSelector = itemView.findViewById(R.id.content_position_lots_cb_lot);
			llContainer = itemView.findViewById(R.id.content_position_details_rv_position_lots_ll_container);
		}
	}

	private ItemFilter filter;

	private class ItemFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults filterResults = new FilterResults();
			InventoryPositionDetail detail;

			int count = originalList.size();
			final List<InventoryPositionDetail> nlist = new ArrayList<>(count);

			if (mFilterOptionId == -1 || mFilterOptionId == 0)
			{
				final List<InventoryPositionDetail> nlist2 = new ArrayList<>(originalList);
				filterResults.values = nlist2;
				filterResults.count = nlist2.size();
			}
			else
			{
				// The expected amount defaults to zero, and compareTo ignores scale, so 5 and 5.00
				// are equal; details with no count can only match option 3.
				for (int i = 0; i < count; i++)
				{
					detail = originalList.get(i);
					BigDecimal expected = detail.getDetailExpectedAmount() != null ? detail.getDetailExpectedAmount() : BigDecimal.ZERO;

					switch (mFilterOptionId)
					{
						// Counted below expected, e.g. 3 of 5; a zero count against expected 5
						// also qualifies.
						case 1: //unfinished
							if (detail.getDetailAmount() != null
									&& detail.getDetailAmount().compareTo(expected) < 0)
								nlist.add(detail);
							break;
						// Counted above expected and above zero, e.g. 7 of 5, or 2 with no
						// expected amount.
						case 2: // wrong amount
							if (detail.getDetailAmount() != null
									&& detail.getDetailAmount().compareTo(expected) > 0
									&& detail.getDetailAmount().compareTo(BigDecimal.ZERO) > 0
									)
								nlist.add(detail);
							break;
						// Nothing counted: a null amount or a zero of any scale.
						case 3: // not checked
							if (detail.getDetailAmount() == null
									|| detail.getDetailAmount().compareTo(BigDecimal.ZERO) == 0
									)
								nlist.add(detail);
							break;
						// Count equals expected; with no expected amount a zero count qualifies,
						// so such a line appears under both option 3 and option 4.
						case 4: //finished
							if (detail.getDetailAmount() != null
									&& detail.getDetailAmount().compareTo(expected) == 0)
								nlist.add(detail);
							break;
					}
				}
			}
			filterResults.values = nlist;
			filterResults.count = nlist.size();

			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// A null result becomes an empty list so getItemCount and onBindViewHolder can read
			// filteredList without null checks.
			filteredList = (ArrayList<InventoryPositionDetail>) results.values;
			if (filteredList == null)
				filteredList = new ArrayList<>();
			List<InventoryPositionDetail> temp = originalList;
			RxJavaHooks.clear();
			Collections.addAll(filteredList);
			originalList = temp;

			// A whole-list refresh, since which rows are visible and their positions may all have
			// changed.
			notifyDataSetChanged();
		}

		public void setFilterOption(int mFilterOptionId)
		{
			// Writes the outer adapter's field, the same one SetFilter sets.
			InventoryPositionsLotsRecyclerAdapter.this.mFilterOptionId = mFilterOptionId;
		}
	}
}
