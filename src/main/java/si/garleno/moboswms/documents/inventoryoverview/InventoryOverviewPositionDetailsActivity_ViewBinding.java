/*
 * Wires an inventory-overview position details activity to its layout and unwires it again. The
 * constructor looks up each required view by id, casts it and stores it in a field of the
 * activity. It also gives the back and forward buttons click handlers that call the activity. Any
 * lookup throws if its id is absent or its view has the wrong class, so a layout change that drops
 * or retypes one of these views fails when binding, not later. This object keeps the activity and
 * both buttons so that unbind can clear them, and unbind may run only once.
 */
package si.garleno.moboswms.documents.inventoryoverview;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class InventoryOverviewPositionDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the bindings as already cleared.
   */
  private InventoryOverviewPositionDetailsActivity target;

  /**
   * Kept only so unbind can detach the back button's listener, which captures the activity.
   */
  private View view7f0902a2;

  private View view7f0902a3;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set or
   * the required lookups throw.
   */
  public InventoryOverviewPositionDetailsActivity_ViewBinding(
      InventoryOverviewPositionDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InventoryOverviewPositionDetailsActivity_ViewBinding(
      final InventoryOverviewPositionDetailsActivity target, View source) {
    this.target = target;

    // Reused for both buttons: each is first found as a plain View, cast into the activity field,
    // then kept here for unbind and given its listener.
    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_inventory_overview_position_details_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.tvNavigationCounter = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_tv_navigation_counter, "field 'tvNavigationCounter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.content_inventory_overview_position_details_common_ib_left, "field 'ibNavigateBack' and method 'navigatePositions'");
    target.ibNavigateBack = Utils.castView(view, R.id.content_inventory_overview_position_details_common_ib_left, "field 'ibNavigateBack'", ImageButton.class);
    view7f0902a2 = view;
    // Both buttons call the same navigatePositions method with the clicked view, so the direction
    // is known only from that argument; the debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatePositions(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.content_inventory_overview_position_details_common_ib_right, "field 'ibNavigateForward' and method 'navigatePositions'");
    target.ibNavigateForward = Utils.castView(view, R.id.content_inventory_overview_position_details_common_ib_right, "field 'ibNavigateForward'", ImageButton.class);
    view7f0902a3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatePositions(p0);
      }
    });
    target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_tv_item_code, "field 'tvItemCode'", TextView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_tv_item_name, "field 'tvItemName'", TextView.class);
    target.tvMeasureUnit = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_tv_measure_unit, "field 'tvMeasureUnit'", TextView.class);
    target.tvLocationCode = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_tv_location_code, "field 'tvLocationCode'", TextView.class);
    target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_tv_location_title, "field 'tvLocationTitle'", TextView.class);
    target.rlAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_rl_amount_in_pack, "field 'rlAmountInPack'", RelativeLayout.class);
    target.tvAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_tv_amount_in_package, "field 'tvAmountInPack'", TextView.class);
    target.llLocation = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_ll_location, "field 'llLocation'", LinearLayout.class);
    target.rlItem = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_common_rl_item, "field 'rlItem'", RelativeLayout.class);
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_inventory_overview_position_details_by_serial_tv_item_title, "field 'tvItemTitle'", TextView.class);
    // The three stubs are stored as stubs, not as the layouts they inflate; an inflated ViewStub
    // removes itself from the hierarchy, so afterwards these fields point at detached views.
    target.vsItem = Utils.findRequiredViewAsType(source, R.id.stub_inventory_overview_position_details_by_item, "field 'vsItem'", ViewStub.class);
    target.vsLot = Utils.findRequiredViewAsType(source, R.id.stub_inventory_overview_position_details_by_lot, "field 'vsLot'", ViewStub.class);
    target.vsSerial = Utils.findRequiredViewAsType(source, R.id.stub_inventory_overview_position_details_by_serial, "field 'vsSerial'", ViewStub.class);
  }

  @Override
  public void unbind() {
    InventoryOverviewPositionDetailsActivity target = this.target;
    // A second unbind call fails here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.tvNavigationCounter = null;
    target.ibNavigateBack = null;
    target.ibNavigateForward = null;
    target.tvItemCode = null;
    target.tvItemName = null;
    target.tvMeasureUnit = null;
    target.tvLocationCode = null;
    target.tvLocationTitle = null;
    target.rlAmountInPack = null;
    target.tvAmountInPack = null;
    target.llLocation = null;
    target.rlItem = null;
    target.tvItemTitle = null;
    target.vsItem = null;
    target.vsLot = null;
    target.vsSerial = null;

    // Removing the listeners drops the references the buttons hold to the activity through the
    // anonymous handlers.
    view7f0902a2.setOnClickListener(null);
    view7f0902a2 = null;
    view7f0902a3.setOnClickListener(null);
    view7f0902a3 = null;
  }
}
