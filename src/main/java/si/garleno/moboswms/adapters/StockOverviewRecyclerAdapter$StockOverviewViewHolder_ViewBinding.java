/*
 * Connects each view field of a StockOverviewViewHolder to the view with the matching id in its
 * row layout, and can later clear those fields. ButterKnife.bind in the holder's constructor finds
 * this class by the holder's class name plus "_ViewBinding" and calls the constructor with the
 * holder and its row view. The fields cover the warehouse, location and product blocks, the
 * default barcode, serial, lot, due date and amount texts, and the row container.
 */
package si.garleno.moboswms.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class StockOverviewRecyclerAdapter$StockOverviewViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value marks the bindings as already cleared.
   */
  private StockOverviewRecyclerAdapter.StockOverviewViewHolder target;

  public StockOverviewRecyclerAdapter$StockOverviewViewHolder_ViewBinding(StockOverviewRecyclerAdapter.StockOverviewViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException carrying the quoted field description if the id
    // is absent under source or the view is not of the stated class. All sixteen ids must
    // therefore be present in the row layout.
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_ll_container, "field 'llContainer'", LinearLayout.class);
    // This LinearLayout and the two below are the blocks the adapter hides as a whole when
    // warehouse, location or product display is turned off.
    target.llWarehouse = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_ll_warehouse, "field 'llWarehouse'", LinearLayout.class);
    target.tvWarehouseBarcode = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_warehouse_barcode, "field 'tvWarehouseBarcode'", TextView.class);
    target.tvWarehouseName = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_warehouse_name, "field 'tvWarehouseName'", TextView.class);
    target.llLocation = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_ll_location, "field 'llLocation'", LinearLayout.class);
    target.tvLocationBarcode = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_location_barcode, "field 'tvLocationBarcode'", TextView.class);
    target.tvLocationName = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_location_name, "field 'tvLocationName'", TextView.class);
    target.llProduct = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_ll_product, "field 'llProduct'", LinearLayout.class);
    target.tvProductCode = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_product_code, "field 'tvProductCode'", TextView.class);
    target.tvProductName = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_product_name, "field 'tvProductName'", TextView.class);
    // The default barcode has separate title and value views because the adapter hides both
    // together when a record has no default barcode.
    target.tvProductDefaultEanTitle = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_product_default_ean_title, "field 'tvProductDefaultEanTitle'", TextView.class);
    target.tvProductDefaultEan = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_product_default_ean, "field 'tvProductDefaultEan'", TextView.class);
    target.tvSerial = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_serial, "field 'tvSerial'", TextView.class);
    target.tvSerialDueDate = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_serial_due_date, "field 'tvSerialDueDate'", TextView.class);
    target.tvSerialLot = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_serial_lot, "field 'tvSerialLot'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.rv_stock_overview_tv_amount, "field 'tvAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the holder reachable for the nulling below after the field is cleared.
    // The check makes a repeated unbind fail with an exception.
    StockOverviewRecyclerAdapter.StockOverviewViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.llContainer = null;
    target.llWarehouse = null;
    target.tvWarehouseBarcode = null;
    target.tvWarehouseName = null;
    target.llLocation = null;
    target.tvLocationBarcode = null;
    target.tvLocationName = null;
    target.llProduct = null;
    target.tvProductCode = null;
    target.tvProductName = null;
    target.tvProductDefaultEanTitle = null;
    target.tvProductDefaultEan = null;
    target.tvSerial = null;
    target.tvSerialDueDate = null;
    target.tvSerialLot = null;
    target.tvAmount = null;
  }
}
