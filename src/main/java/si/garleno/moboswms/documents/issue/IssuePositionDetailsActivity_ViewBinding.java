/*
 * Binds an issue position details activity to its layout and routes four clicks into it. Back and
 * forward navigation both call navigatePositions, the location row calls onLocationClick and the
 * item row calls onItemClick. The constructor finds each required view by id from a root view,
 * casts it and stores it in the activity. For the four clickable views it also keeps the view in
 * this binding and attaches a debouncing listener that calls the activity. Unbind nulls the
 * activity fields, then detaches those four listeners, and throws if run a second time; a missing
 * id or a view of the wrong class makes construction throw.
 */
package si.garleno.moboswms.documents.issue;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class IssuePositionDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null marks the bindings as cleared.
   */
  private IssuePositionDetailsActivity target;

  /**
   * This and the next three fields keep the clickable views only so unbind can remove their
   * listeners.
   */
  private View view7f09035c;

  private View view7f09035d;

  private View view7f09035f;

  private View view7f09035e;

  /**
   * Uses the window's decor view as root, so it must run after the content view is set.
   */
  public IssuePositionDetailsActivity_ViewBinding(IssuePositionDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IssuePositionDetailsActivity_ViewBinding(final IssuePositionDetailsActivity target,
      View source) {
    this.target = target;

    // Reused for each clickable view: found untyped, cast into the activity field, then kept in a
    // field of this binding for listener removal.
    View view;
    // The menu and its two buttons are clans FAB library classes; no handlers are attached to them
    // here.
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu_issue_position_details, "field 'fabMenu'", FloatingActionMenu.class);
    target.fabAddPosition = Utils.findRequiredViewAsType(source, R.id.fab_issue_position_details_add_position, "field 'fabAddPosition'", FloatingActionButton.class);
    target.fabAddSerial = Utils.findRequiredViewAsType(source, R.id.fab_issue_position_details_add_serial, "field 'fabAddSerial'", FloatingActionButton.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_issue_position_details_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.stockAmount = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_stock_amount_value, "field 'stockAmount'", TextView.class);
    target.tvNavigationCounter = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_navigation_counter, "field 'tvNavigationCounter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.content_issue_position_details_common_ib_left, "field 'ibNavigateBack' and method 'navigatePositions'");
    target.ibNavigateBack = Utils.castView(view, R.id.content_issue_position_details_common_ib_left, "field 'ibNavigateBack'", ImageButton.class);
    view7f09035c = view;
    // Both navigation buttons call navigatePositions with the clicked view, so that argument is
    // the only way to tell back from forward; the debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatePositions(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.content_issue_position_details_common_ib_right, "field 'ibNavigateForward' and method 'navigatePositions'");
    target.ibNavigateForward = Utils.castView(view, R.id.content_issue_position_details_common_ib_right, "field 'ibNavigateForward'", ImageButton.class);
    view7f09035d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatePositions(p0);
      }
    });
    target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_item_code, "field 'tvItemCode'", TextView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_item_name, "field 'tvItemName'", TextView.class);
    target.tvMeasureUnit = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_measure_unit, "field 'tvMeasureUnit'", TextView.class);
    target.tvLocationCode = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_location_code, "field 'tvLocationCode'", TextView.class);
    target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_location_title, "field 'tvLocationTitle'", TextView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_action, "field 'tvAction'", TextView.class);
    target.tvDefaultLocation = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_default_location_title, "field 'tvDefaultLocation'", TextView.class);
    target.tvProductZone1 = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_product_zone_1_title, "field 'tvProductZone1'", TextView.class);
    target.tvProductZone2 = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_common_tv_product_zone_2_title, "field 'tvProductZone2'", TextView.class);
    // Two amount-in-pack pairs are bound, a general one and one for the product; each row and its
    // text are separate fields, so the row's visibility and the shown text are set independently.
    target.rlAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_rl_amount_in_pack, "field 'rlAmountInPack'", RelativeLayout.class);
    target.rlAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_rl_amount_in_pack_for_product, "field 'rlAmountInPackForProduct'", RelativeLayout.class);
    target.tvAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_tv_amount_in_package, "field 'tvAmountInPack'", TextView.class);
    target.tvAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_tv_amount_in_package_for_product, "field 'tvAmountInPackForProduct'", TextView.class);
    // The location row is both an activity field and a click source, so the same LinearLayout
    // instance is stored in two places.
    view = Utils.findRequiredView(source, R.id.content_issue_position_details_common_ll_location, "field 'llLocation' and method 'onLocationClick'");
    target.llLocation = Utils.castView(view, R.id.content_issue_position_details_common_ll_location, "field 'llLocation'", LinearLayout.class);
    view7f09035f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick(p0);
      }
    });
    // Same pattern as the location row, but clicks go to onItemClick.
    view = Utils.findRequiredView(source, R.id.content_issue_position_details_common_ll_item, "field 'llItem' and method 'onItemClick'");
    target.llItem = Utils.castView(view, R.id.content_issue_position_details_common_ll_item, "field 'llItem'", LinearLayout.class);
    view7f09035e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_position_details_by_serial_tv_item_title, "field 'tvItemTitle'", TextView.class);
    // These hold the stubs, not what they inflate; an inflated ViewStub removes itself from the
    // hierarchy, so the fields then refer to detached views.
    target.vsItem = Utils.findRequiredViewAsType(source, R.id.stub_issue_position_details_by_item, "field 'vsItem'", ViewStub.class);
    target.vsLot = Utils.findRequiredViewAsType(source, R.id.stub_issue_position_details_by_lot, "field 'vsLot'", ViewStub.class);
    target.vsSerial = Utils.findRequiredViewAsType(source, R.id.stub_issue_position_details_by_serial, "field 'vsSerial'", ViewStub.class);
  }

  @Override
  public void unbind() {
    IssuePositionDetailsActivity target = this.target;
    // A repeated unbind fails here rather than touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabMenu = null;
    target.fabAddPosition = null;
    target.fabAddSerial = null;
    target.toolbarTitle = null;
    target.stockAmount = null;
    target.tvNavigationCounter = null;
    target.ibNavigateBack = null;
    target.ibNavigateForward = null;
    target.tvItemCode = null;
    target.tvItemName = null;
    target.tvMeasureUnit = null;
    target.tvLocationCode = null;
    target.tvLocationTitle = null;
    target.tvAction = null;
    target.tvDefaultLocation = null;
    target.tvProductZone1 = null;
    target.tvProductZone2 = null;
    target.rlAmountInPack = null;
    target.rlAmountInPackForProduct = null;
    target.tvAmountInPack = null;
    target.tvAmountInPackForProduct = null;
    target.llLocation = null;
    target.llItem = null;
    target.tvItemTitle = null;
    target.vsItem = null;
    target.vsLot = null;
    target.vsSerial = null;

    // Detaching the listeners drops the references each anonymous handler holds to the activity;
    // none of the four views is null here, because the constructor either set all four or threw.
    view7f09035c.setOnClickListener(null);
    view7f09035c = null;
    view7f09035d.setOnClickListener(null);
    view7f09035d = null;
    view7f09035f.setOnClickListener(null);
    view7f09035f = null;
    view7f09035e.setOnClickListener(null);
    view7f09035e = null;
  }
}
