/*
 * Shows stock records as a list, one row per ResponseStockOverview, with the warehouse, location
 * and product blocks and the due date each switchable for all rows at once. RecyclerView inflates
 * rows in onCreateViewHolder, ButterKnife wires the holder's views, and onBindViewHolder fills a
 * row from the record at its position under the current display flags. Each setter changes one
 * flag and asks for every row to be rebound. appendToList adds records at the end, and a tap on a
 * row passes its record to the listener set through setListeners.
 */
package si.garleno.moboswms.adapters;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponseStockOverview;
import si.garleno.moboswms.R;

public class StockOverviewRecyclerAdapter extends RecyclerView.Adapter<StockOverviewRecyclerAdapter.StockOverviewViewHolder>
{
    // SERVICE ====================================================================================
    class StockOverviewViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout llContainer;
        LinearLayout llWarehouse;
        TextView     tvWarehouseBarcode;
        TextView     tvWarehouseName;
        LinearLayout llLocation;
        TextView     tvLocationBarcode;
        TextView     tvLocationName;
        LinearLayout llProduct;
        TextView     tvProductCode;
        TextView     tvProductName;
        TextView     tvProductDefaultEanTitle;
        TextView     tvProductDefaultEan;
        TextView     tvSerial;
        TextView     tvSerialDueDate;
        TextView     tvSerialLot;
        TextView     tvAmount;

        StockOverviewViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    public interface OnItemClickListener
    {
        void onItemClick(ResponseStockOverview item);
    }

    /**
     * Needed at bind time for the lot title string, the row background colors and the locale's
     * date format.
     */
    private Context                     mContext;
    private List<ResponseStockOverview> mOriginalList;
    private OnItemClickListener         mListener;
    /**
     * All four display flags start true: the first three are set in the constructor, and
     * mShowLotDate by its initializer.
     */
    private boolean                     mShowWarehouse;
    private boolean                     mShowLocation;
    private boolean                     mShowProduct;
    private boolean                     mShowLotDate = true;

    public StockOverviewRecyclerAdapter(Context context, List<ResponseStockOverview> list)
    {
        this.mContext =  context;
        // A null list is replaced by an empty one, so rows bind from a non-null list from the
        // start. A non-null list is the caller's own object, which appendToList also grows.
        this.mOriginalList = list != null ? list : new ArrayList<>();

        this.mShowWarehouse =  true;
        this.mShowLocation =   true;
        this.mShowProduct = true;
    }

    public void setListeners(OnItemClickListener listener)
    {
        this.mListener =  listener;
    }

    public void setShowWarehouse(boolean showWarehouse)
    {
        mShowWarehouse = showWarehouse;
        // Rebinding the full range from 0 to getItemCount makes the new flag take effect on rows
        // already on screen. Without it, only rows bound later would change.
        notifyItemRangeChanged(0, getItemCount());
    }
    public void setShowLocation(boolean showLocation)
    {
        mShowLocation = showLocation;
        notifyItemRangeChanged(0, getItemCount());
    }
    public void setShowProduct(boolean showProduct)
    {
        mShowProduct = showProduct;
        notifyItemRangeChanged(0, getItemCount());
    }
    /**
     * Products that ignore due dates show no date.
     */
    public void setShowLotDate(boolean showLotDate)
    {
        mShowLotDate = showLotDate;
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public StockOverviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View vListElement = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_stock_overview_element, parent, false);
        return new StockOverviewViewHolder(vListElement);
    }

    @Override
    public void onBindViewHolder(StockOverviewViewHolder holder, int position)
    {
        final ResponseStockOverview response = mOriginalList.get(position);
        // A null record returns before any view is touched.
        if (response == null) return;

        // The title and value are shown or hidden together, and an empty barcode counts as absent.
        if (response.product_default_barcode != null && !response.product_default_barcode.isEmpty())
        {
            holder.tvProductDefaultEan.setVisibility(View.VISIBLE);
            holder.tvProductDefaultEanTitle.setVisibility(View.VISIBLE);
            holder.tvProductDefaultEan.setText(response.product_default_barcode);
        }
        else
        {
            holder.tvProductDefaultEan.setVisibility(View.GONE);
            holder.tvProductDefaultEanTitle.setVisibility(View.GONE);
        }

        // WAREHOUSE DATA
        if(mShowWarehouse)
        {
            // When a block is hidden its texts are not updated; because the whole LinearLayout is
            // GONE, the old texts stay out of sight.
            holder.llWarehouse.setVisibility(View.VISIBLE);
            holder.tvWarehouseBarcode.setText(response.warehouseBarcode);
            holder.tvWarehouseName.setText(response.warehouseName);
        }
        else
            holder.llWarehouse.setVisibility(View.GONE);
        // LOCATION DATA
        if(mShowLocation)
        {
            holder.llLocation.setVisibility(View.VISIBLE);
            holder.tvLocationBarcode.setText(response.locationBarcode);
            holder.tvLocationName.setText(response.locationName);
        }
        else
            holder.llLocation.setVisibility(View.GONE);
        // PRODUCT DATA
        if(mShowProduct)
        {
            holder.llProduct.setVisibility(View.VISIBLE);
            holder.tvProductCode.setText(response.productCode);
            holder.tvProductName.setText(response.productName);
        }
        else
            holder.llProduct.setVisibility(View.GONE);

        // COMMON DATA
        holder.tvSerial.setText(response.serial);
        // The text is the title resource followed directly by the lot, with no separator added
        // here.
        if (response.serialLot != null && !response.serialLot.isEmpty())
        {
            holder.tvSerialLot.setText(mContext.getString(R.string.content_position_serial_lot_title) + response.serialLot);
            holder.tvSerialLot.setVisibility(View.VISIBLE);
        }
        else
            holder.tvSerialLot.setVisibility(View.GONE);
        // Both branches set a color, so a recycled row that was red for an unacceptable due date
        // returns to transparent for an acceptable one.
        if (!response.dueDateAcceptable)
        {
            holder.llContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_dark_red));
        }
        else
        {
            holder.llContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.default_transparent));
        }
        // Visibility follows mShowLotDate only. With the flag on and no due date, the view stays
        // visible but its text is cleared below.
        holder.tvSerialDueDate.setVisibility(mShowLotDate ? View.VISIBLE : View.GONE);
        if (response.getSerialDueDate() != null)
        {
            // getDateFormat returns the short date format for the device's locale and user
            // settings, so the same date may read differently on different devices.
            holder.tvSerialDueDate.setText(DateFormat.getDateFormat(mContext).format(response.getSerialDueDate()));
        }
        else
        {
            // Clear the date left over from a recycled row
            holder.tvSerialDueDate.setText("");
        }
        // getAmount must be non-null. The value is shown without trailing zeros or an exponent,
        // e.g. 12.500 as "12.5" and 1E+3 as "1000".
        holder.tvAmount.setText(response.getAmount().stripTrailingZeros().toPlainString());

        holder.llContainer.setOnClickListener((View v) ->
        {
            // The record is captured at each bind and the listener is read at tap time, so a
            // listener set later still receives taps.
            if(mListener != null) mListener.onItemClick(response);
        });
    }

    @Override
    public int getItemCount()
    {
        return mOriginalList != null ? mOriginalList.size() : 0;
    }

    public void appendToList(List<ResponseStockOverview> toAdd)
    {
        // If toAdd list is null, prepare empty list
        if(toAdd == null) toAdd = new ArrayList<>();
        // If mOriginalList is null, prepare empty list
        if(mOriginalList == null) mOriginalList = new ArrayList<>();
        // Notify adapter that list will be changed
        final int originalSize = getItemCount();
        // originalSize is read before addAll, so with 10 rows and 4 added the notice is
        // notifyItemRangeInserted(10, 4). A null toAdd yields a zero-length insert.
        mOriginalList.addAll(toAdd);
        notifyItemRangeInserted(originalSize, toAdd.size());
    }
}
