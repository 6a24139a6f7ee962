/*
 * Connects IssuePickingPositionDetailsActivityRefactored to its layout. Forty-one view fields are
 * looked up by id and assigned, and four views get click listeners that forward to
 * navigatePositions, onLocationClick and onItemClick on the activity. The four clickable views are
 * kept in view0 to view3, so unbind can detach their listeners as well as null every field. The
 * by-item, by-serial and by-lot sections appear here only as ViewStub fields; the views inside
 * them are not bound here, and the ItemStub, LotStub and SerialStub holder classes have bindings
 * of their own that search a root passed by the caller.
 */
package si.garleno.moboswms.documents.issue.picking;

import android.gesture.GestureOverlayView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class IssuePickingPositionDetailsActivityRefactored_ViewBinding implements Unbinder {
  /**
   * unbind nulls target, so it also marks whether the binding is still live.
   */
  private IssuePickingPositionDetailsActivityRefactored target;
  /**
   * view0 to view3 are held only so unbind can remove their click listeners. Every other bound
   * view is stored on the activity instead.
   */
  private View view0;
  private View view1;
  private View view2;
  private View view3;

  @UiThread
  public IssuePickingPositionDetailsActivityRefactored_ViewBinding(IssuePickingPositionDetailsActivityRefactored target) {
    // Rooting the search at the window's decor view means the content layout must already be set.
    // Called earlier, the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IssuePickingPositionDetailsActivityRefactored_ViewBinding(final IssuePickingPositionDetailsActivityRefactored target, View source) {
    this.target = target;

    target.rlAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_rl_amount_in_pack_for_product, "field 'rlAmountInPackForProduct'", RelativeLayout.class);
    target.rlAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_rl_amount_in_pack, "field 'rlAmountInPack'", RelativeLayout.class);
    target.tvAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_tv_amount_in_package, "field 'tvAmountInPack'", TextView.class);
    target.tvAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_tv_amount_in_package_for_product, "field 'tvAmountInPackForProduct'", TextView.class);
    target.gestureOverlay = Utils.findRequiredViewAsType(source, R.id.gestureOverlay, "field 'gestureOverlay'", GestureOverlayView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_action, "field 'tvAction'", TextView.class);
    // ibNavigateBack and ibNavigateForward come from the ib_left and ib_right ids. These differ
    // from the ib_navigate_backward and ib_navigate_forward ids given listeners below, and this
    // binding attaches no listener to these two fields.
    target.ibNavigateBack = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_ib_left, "field 'ibNavigateBack'", ImageButton.class);
    target.ibNavigateForward = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_ib_right, "field 'ibNavigateForward'", ImageButton.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_issue_picking_position_details_toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.tvNavigationCounter = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_navigation_counter, "field 'tvNavigationCounter'", TextView.class);
    target.tvWarning = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_warning, "field 'tvWarning'", TextView.class);
    target.tvWarningAdr = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_warning_adr, "field 'tvWarningAdr'", TextView.class);
    target.llLocation = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_ll_location, "field 'llLocation'", LinearLayout.class);
    target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_location_title, "field 'tvLocationTitle'", TextView.class);
    target.tvDefaultLocation = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_default_location_title, "field 'tvDefaultLocation'", TextView.class);
    target.tvLocationCode = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_location_code, "field 'tvLocationCode'", TextView.class);
    target.tvProductZone1 = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_product_zone_1_title, "field 'tvProductZone1'", TextView.class);
    target.tvProductZone2 = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_product_zone_2_title, "field 'tvProductZone2'", TextView.class);
    target.llCustomer = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_ll_customer, "field 'llCustomer'", LinearLayout.class);
    target.tvCustomer = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_customer, "field 'tvCustomer'", TextView.class);
    target.llHardReservation = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_hard_reservation_ll_info, "field 'llHardReservation'", LinearLayout.class);
    target.tvHardReservation = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_hard_reservation, "field 'tvHardReservation'", TextView.class);
    // llItem is bound as a RelativeLayout, so its field type must accept RelativeLayout despite
    // the ll prefix.
    target.llItem = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_ll_item, "field 'llItem'", RelativeLayout.class);
    target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_item_code, "field 'tvItemCode'", TextView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_item_name, "field 'tvItemName'", TextView.class);
    // This id uses the by-serial naming, yet it is looked up from the activity root, so it must be
    // reachable there when this binding runs. Otherwise the lookup throws.
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_by_serial_tv_item_title, "field 'tvItemTitle'", TextView.class);
    target.tvMeasureUnit = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_measure_unit, "field 'tvMeasureUnit'", TextView.class);
    target.tvOldestFifo = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_tv_oldest_fifo, "field 'tvOldestFifo'", TextView.class);
    // The ViewStubs are stored as the stub objects themselves. After a stub inflates, Android
    // removes it from the hierarchy, so these fields go on pointing at the detached stubs, not at
    // the inflated content.
    target.vsItem = Utils.findRequiredViewAsType(source, R.id.stub_issue_picking_position_details_by_item, "field 'vsItem'", ViewStub.class);
    target.vsSerial = Utils.findRequiredViewAsType(source, R.id.stub_issue_picking_position_details_by_serial, "field 'vsSerial'", ViewStub.class);
    target.vsLot = Utils.findRequiredViewAsType(source, R.id.stub_issue_picking_position_details_by_lot, "field 'vsLot'", ViewStub.class);
    target.tvSumAmountOnOrder = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_sum_picking_document_amount, "field 'tvSumAmountOnOrder'", TextView.class);
    target.stockAmount = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_common_stock_amount_value, "field 'stockAmount'", TextView.class);
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu_issue_picking_position_details, "field 'fabMenu'", FloatingActionMenu.class);
    target.fabAddPosition = Utils.findRequiredViewAsType(source, R.id.fab_issue_picking_position_details_add_position, "field 'fabAddPosition'", FloatingActionButton.class);
    target.fabAddSerial = Utils.findRequiredViewAsType(source, R.id.fab_issue_picking_position_details_add_serial, "field 'fabAddSerial'", FloatingActionButton.class);
    // issueProgressOverlay is taken as a plain View, so a view of any class under that id passes
    // the type check.
    target.issueProgressOverlay = Utils.findRequiredViewAsType(source, R.id.issue_progress_overlay, "field 'issueProgressOverlay'", View.class);
    target.issueProgressText = Utils.findRequiredViewAsType(source, R.id.issue_progress_text, "field 'issueProgressText'", TextView.class);
    target.issueProgressPercent = Utils.findRequiredViewAsType(source, R.id.issue_progress_percent, "field 'issueProgressPercent'", TextView.class);
    target.issueProgressBar = Utils.findRequiredViewAsType(source, R.id.issue_progress_bar, "field 'issueProgressBar'", ProgressBar.class);
    target.issueProgressCancel = Utils.findRequiredViewAsType(source, R.id.issue_progress_cancel, "field 'issueProgressCancel'", Button.class);
    // The backward and forward buttons both call navigatePositions and pass the clicked view,
    // which is the only thing that tells the two calls apart. DebouncingOnClickListener ignores a
    // second click that arrives before the reset posted by the first has run on the main thread,
    // so a quick double tap yields one call.
    View view0 = Utils.findRequiredView(source, R.id.content_issue_picking_position_details_common_ib_navigate_backward, "method 'navigatePositions'");
    // Kept in a field so unbind can clear this listener later.
    this.view0 = view0;
    view0.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatePositions(p0);
      }
    });
    View view1 = Utils.findRequiredView(source, R.id.content_issue_picking_position_details_common_ib_navigate_forward, "method 'navigatePositions'");
    this.view1 = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigatePositions(p0);
      }
    });
    // The location and item clicks call methods that take no arguments, so the clicked view is not
    // passed on.
    View view2 = Utils.findRequiredView(source, R.id.content_issue_picking_position_details_common_tv_location, "method 'onLocationClick'");
    this.view2 = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    View view3 = Utils.findRequiredView(source, R.id.content_issue_picking_position_details_common_tv_item, "method 'onItemClick'");
    this.view3 = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IssuePickingPositionDetailsActivityRefactored target = this.target;
    // A second unbind throws, because the first one nulled target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field nulled here matches one lookup in the constructor. Nulling all forty-one leaves
    // the activity holding no bound views.
    target.rlAmountInPackForProduct = null;
    target.rlAmountInPack = null;
    target.tvAmountInPack = null;
    target.tvAmountInPackForProduct = null;
    target.gestureOverlay = null;
    target.tvAction = null;
    target.ibNavigateBack = null;
    target.ibNavigateForward = null;
    target.toolbarTitle = null;
    target.tvNavigationCounter = null;
    target.tvWarning = null;
    target.tvWarningAdr = null;
    target.llLocation = null;
    target.tvLocationTitle = null;
    target.tvDefaultLocation = null;
    target.tvLocationCode = null;
    target.tvProductZone1 = null;
    target.tvProductZone2 = null;
    target.llCustomer = null;
    target.tvCustomer = null;
    target.llHardReservation = null;
    target.tvHardReservation = null;
    target.llItem = null;
    target.tvItemCode = null;
    target.tvItemName = null;
    target.tvItemTitle = null;
    target.tvMeasureUnit = null;
    target.tvOldestFifo = null;
    target.vsItem = null;
    target.vsSerial = null;
    target.vsLot = null;
    target.tvSumAmountOnOrder = null;
    target.stockAmount = null;
    target.fabMenu = null;
    target.fabAddPosition = null;
    target.fabAddSerial = null;
    target.issueProgressOverlay = null;
    target.issueProgressText = null;
    target.issueProgressPercent = null;
    target.issueProgressBar = null;
    target.issueProgressCancel = null;
    // Each listener is removed before its view reference is dropped. Otherwise the view would keep
    // holding the anonymous listener and, through it, the captured target.
    view0.setOnClickListener(null);
    // view0 here is the field, not a local, so after these four steps the binding holds no views
    // either.
    view0 = null;
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
  }
}
