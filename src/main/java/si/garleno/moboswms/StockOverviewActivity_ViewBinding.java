/*
 * Connects a StockOverviewActivity to its layout by looking up each view by id, storing it in the
 * activity's fields, and routing the toggle and the three row taps to the activity's handler
 * methods. The constructor does all lookups and listener registration at once, and keeps private
 * handles to the four interactive views. unbind reverses this: it nulls every bound field on the
 * activity and detaches the listeners through those handles. It may be called only once per
 * binding.
 */
package si.garleno.moboswms;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StockOverviewActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value here marks the bindings as already cleared.
   */
  private StockOverviewActivity target;

  /**
   * These four handles exist so unbind can still reach the views with listeners after the
   * activity's own fields have been set to null.
   */
  private View btnActionView;
  private View llWarehouseView;
  private View llLocationView;
  private View llItemView;

  /**
   * Binds against the window's decor view, so the activity's content layout must already be set
   * before this runs, or every required lookup fails.
   */
  public StockOverviewActivity_ViewBinding(StockOverviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StockOverviewActivity_ViewBinding(final StockOverviewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not the given class; the
    // quoted text names the field in that error.
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_action, "field 'tvAction'", TextView.class);
    // The view is fetched untyped and then cast, because the same instance serves as both the
    // typed field and the target of the listener registration.
    View view = Utils.findRequiredView(source, R.id.content_stock_overview_btn_action, "field 'btnAction' and method 'onToggleFilterClick'");
    target.btnAction = Utils.castView(view, R.id.content_stock_overview_btn_action, "field 'btnAction'", ToggleButton.class);
    btnActionView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The listener ignores the button and its new checked state. onToggleFilterClick has to
        // read btnAction itself if it needs the state.
        target.onToggleFilterClick();
      }
    });
    target.flMain = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_fl_main, "field 'flMain'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.content_stock_overview_ll_warehouse, "field 'llWarehouse' and method 'onWarehouseClick'");
    target.llWarehouse = Utils.castView(view, R.id.content_stock_overview_ll_warehouse, "field 'llWarehouse'", LinearLayout.class);
    llWarehouseView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // released on the main thread, so a rapid double tap on the warehouse row calls
    // onWarehouseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWarehouseClick();
      }
    });
    target.tvWarehouseTitle = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_warehouse_title, "field 'tvWarehouseTitle'", TextView.class);
    target.tvWarehouseCode = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_warehouse_code, "field 'tvWarehouseCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.content_stock_overview_ll_location, "field 'llLocation' and method 'onLocationClick'");
    target.llLocation = Utils.castView(view, R.id.content_stock_overview_ll_location, "field 'llLocation'", LinearLayout.class);
    llLocationView = view;
    // Debounced the same way as the warehouse row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_location_title, "field 'tvLocationTitle'", TextView.class);
    target.tvLocationCode = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_location_code, "field 'tvLocationCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.content_stock_overview_ll_item, "field 'llItem' and method 'onItemClick'");
    target.llItem = Utils.castView(view, R.id.content_stock_overview_ll_item, "field 'llItem'", LinearLayout.class);
    llItemView = view;
    // Debounced the same way as the warehouse row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick();
      }
    });
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_item_title, "field 'tvItemTitle'", TextView.class);
    target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_item_code, "field 'tvItemCode'", TextView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_item_name, "field 'tvItemName'", TextView.class);
    target.tvLimitWarning = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_limit_warning, "field 'tvLimitWarning'", TextView.class);
    // vsSwitcher, rvItemList and tvEmptyList are only bound here; which child the switcher shows
    // is decided by the activity.
    target.vsSwitcher = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_switcher, "field 'vsSwitcher'", ViewSwitcher.class);
    target.rvItemList = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_rv_items, "field 'rvItemList'", RecyclerView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_empty_list, "field 'tvEmptyList'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.content_stock_overview_tv_count, "field 'tvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    StockOverviewActivity target = this.target;
    // A second unbind call fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding the view tree after unbind; any later
    // field access in the activity sees null.
    target.tvAction = null;
    target.btnAction = null;
    target.flMain = null;
    target.llWarehouse = null;
    target.tvWarehouseTitle = null;
    target.tvWarehouseCode = null;
    target.llLocation = null;
    target.tvLocationTitle = null;
    target.tvLocationCode = null;
    target.llItem = null;
    target.tvItemTitle = null;
    target.tvItemCode = null;
    target.tvItemName = null;
    target.tvLimitWarning = null;
    target.vsSwitcher = null;
    target.rvItemList = null;
    target.tvEmptyList = null;
    target.tvCount = null;

    ((CompoundButton) btnActionView).setOnCheckedChangeListener(null);
    btnActionView = null;
    // The listeners are removed through the saved handles, which drops each anonymous listener's
    // reference to the activity.
    llWarehouseView.setOnClickListener(null);
    llWarehouseView = null;
    llLocationView.setOnClickListener(null);
    llLocationView = null;
    llItemView.setOnClickListener(null);
    llItemView = null;
  }
}
