/*
 * Uses ButterKnife to connect ReceivePickingPositionDetailsActivity's view fields to views in its
 * layout, and to wire six clickable views to the activity's handler methods. The constructor looks
 * up each id under a root view, casts it to the declared widget type and stores it on the
 * activity. For clickable views it also keeps the view in a private field and attaches a
 * debouncing listener that calls the activity. unbind() reverses this: it nulls each activity
 * field it set, removes the six listeners and drops its own references. It can run only once.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class ReceivePickingPositionDetailsActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind() sets it to null and uses that null as the sign that
     * bindings were already cleared.
     */
    private ReceivePickingPositionDetailsActivity target;
    /**
     * These six fields keep the views that received click listeners, so unbind() can detach the
     * listeners without looking the views up again.
     */
    private View view7f0904e5;
    private View view7f0904e6;
    private View view7f0904e8;
    private View view7f0904e9;
    private View view7f0904eb;
    private View view7f0904e7;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set when this runs, or the required lookups find nothing.
     */
    public ReceivePickingPositionDetailsActivity_ViewBinding(ReceivePickingPositionDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is required: a missing id or a view of another type makes ButterKnife throw
     * IllegalStateException, with the quoted description naming the field in the message. target
     * is final because the anonymous listeners below capture it.
     */
    public ReceivePickingPositionDetailsActivity_ViewBinding(final ReceivePickingPositionDetailsActivity target, View source) {
        this.target = target;
        target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_receive_picking_document_positions_details_cl_container, "field 'clContainer'", CoordinatorLayout.class);
        // The menu and its two buttons are bound as separate fields, so the activity can reach
        // each button directly.
        target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu_receive_picking_position_details, "field 'fabMenu'", FloatingActionMenu.class);
        target.fabAddPosition = Utils.findRequiredViewAsType(source, R.id.fab_receive_picking_position_details_add_position, "field 'fabAddPosition'", FloatingActionButton.class);
        target.fabAddSerial = Utils.findRequiredViewAsType(source, R.id.fab_receive_picking_position_details_add_serial, "field 'fabAddSerial'", FloatingActionButton.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_receive_picking_position_details_toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.tvNavigationCounter = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_navigation_counter, "field 'tvNavigationCounter'", TextView.class);
        // A view that also gets a handler is fetched first as a plain View, then cast into the
        // field, so the same object can take a listener. Its description names both the field and
        // the method for the error message.
        View view3 = Utils.findRequiredView(source, R.id.content_receive_picking_position_details_common_ib_left, "field 'ibNavigateBack' and method 'navigatePositions'");
        target.ibNavigateBack = Utils.castView(view3, R.id.content_receive_picking_position_details_common_ib_left, "field 'ibNavigateBack'", ImageButton.class);
        this.view7f0904e5 = view3;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // previous one, so a fast double tap calls the handler once.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigatePositions(p0);
            }
        });
        // Back and forward both call navigatePositions. The clicked view passed as p0 is the only
        // thing that tells the two directions apart.
        View view4 = Utils.findRequiredView(source, R.id.content_receive_picking_position_details_common_ib_right, "field 'ibNavigateForward' and method 'navigatePositions'");
        target.ibNavigateForward = Utils.castView(view4, R.id.content_receive_picking_position_details_common_ib_right, "field 'ibNavigateForward'", ImageButton.class);
        this.view7f0904e6 = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigatePositions(p0);
            }
        });
        target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_item_code, "field 'tvItemCode'", TextView.class);
        target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_item_name, "field 'tvItemName'", TextView.class);
        target.tvMeasureUnit = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_measure_unit, "field 'tvMeasureUnit'", TextView.class);
        target.tvLocationCode = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_location_code, "field 'tvLocationCode'", TextView.class);
        target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_location_title, "field 'tvLocationTitle'", TextView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_action, "field 'tvAction'", TextView.class);
        target.tvDefaultLocation = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_default_location_title, "field 'tvDefaultLocation'", TextView.class);
        target.tvProductZone1 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_product_zone_1_title, "field 'tvProductZone1'", TextView.class);
        target.tvProductZone2 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_product_zone_2_title, "field 'tvProductZone2'", TextView.class);
        target.rlAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_rl_amount_in_pack, "field 'rlAmountInPack'", RelativeLayout.class);
        target.rlAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_rl_amount_in_pack_for_product, "field 'rlAmountInPackForProduct'", RelativeLayout.class);
        target.tvAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_amount_in_package, "field 'tvAmountInPack'", TextView.class);
        target.tvAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_amount_in_package_for_product, "field 'tvAmountInPackForProduct'", TextView.class);
        // The location row is found as a View so it can be stored in llLocation and also send taps
        // to onLocationClick.
        View view5 = Utils.findRequiredView(source, R.id.content_receive_picking_position_details_common_ll_location, "field 'llLocation' and method 'onLocationClick'");
        target.llLocation = Utils.castView(view5, R.id.content_receive_picking_position_details_common_ll_location, "field 'llLocation'", LinearLayout.class);
        this.view7f0904e8 = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocationClick(p0);
            }
        });
        // The item row is both a RelativeLayout field and a click target, following the same find,
        // cast and listen sequence as the location row.
        View view6 = Utils.findRequiredView(source, R.id.content_receive_picking_position_details_common_rl_item, "field 'rlItem' and method 'onItemClick'");
        target.rlItem = Utils.castView(view6, R.id.content_receive_picking_position_details_common_rl_item, "field 'rlItem'", RelativeLayout.class);
        this.view7f0904eb = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_serial_tv_item_title, "field 'tvItemTitle'", TextView.class);
        // The partial-receive SSCC row and its clear icon are bound as two separate clickable
        // views, each with its own handler method on the activity.
        View view7 = Utils.findRequiredView(source, R.id.content_receive_picking_position_details_common_ll_partial_receive_sscc, "field 'llPartialReceiveSscc' and method 'onPartialReceiveSsccClick'");
        target.llPartialReceiveSscc = Utils.castView(view7, R.id.content_receive_picking_position_details_common_ll_partial_receive_sscc, "field 'llPartialReceiveSscc'", FrameLayout.class);
        this.view7f0904e9 = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPartialReceiveSsccClick(p0);
            }
        });
        target.tvPartialReceiveSsccCode = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_partial_receive_sscc_code, "field 'tvPartialReceiveSsccCode'", TextView.class);
        View view8 = Utils.findRequiredView(source, R.id.content_receive_picking_position_details_common_iv_partial_receive_sscc_clear, "field 'ivPartialReceiveSsccClear' and method 'onPartialReceiveSsccClearClick'");
        target.ivPartialReceiveSsccClear = Utils.castView(view8, R.id.content_receive_picking_position_details_common_iv_partial_receive_sscc_clear, "field 'ivPartialReceiveSsccClear'", ImageView.class);
        this.view7f0904e7 = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPartialReceiveSsccClearClick(p0);
            }
        });
        // These fields hold the ViewStub objects themselves. Inflating a stub replaces it in the
        // layout but does not update the field, so the inflated view has to be taken from
        // inflate().
        target.vsItem = Utils.findRequiredViewAsType(source, R.id.stub_receive_picking_position_details_by_item, "field 'vsItem'", ViewStub.class);
        target.vsLot = Utils.findRequiredViewAsType(source, R.id.stub_receive_picking_position_details_by_lot, "field 'vsLot'", ViewStub.class);
        target.vsSerial = Utils.findRequiredViewAsType(source, R.id.stub_receive_picking_position_details_by_serial, "field 'vsSerial'", ViewStub.class);
        target.tvAmountThisOrder = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_value_amount_received, "field 'tvAmountThisOrder'", TextView.class);
        target.tvAmountAllOrders = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_value_amount_all_orders, "field 'tvAmountAllOrders'", TextView.class);
        target.stockAmount = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_stock_amount_value, "field 'stockAmount'", TextView.class);
        target.tvWarning = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_warning, "field 'tvWarning'", TextView.class);
        target.tvWarningADR = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_common_tv_warning_adr, "field 'tvWarningADR'", TextView.class);
        // The four pack title and value fields are looked up at construction like the rest, so
        // their ids must exist under the root whenever this binding is created.
        target.tvUnassignedToSSCCAsPerPack1Title = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_amount_in_pack_1_title, "field 'tvUnassignedToSSCCAsPerPack1Title'", TextView.class);
        target.tvUnassignedToSSCCAsPerPack1 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_amount_in_pack_1, "field 'tvUnassignedToSSCCAsPerPack1'", TextView.class);
        target.tvUnassignedToSSCCAsPerPack2Title = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_amount_in_pack_2_title, "field 'tvUnassignedToSSCCAsPerPack2Title'", TextView.class);
        target.tvUnassignedToSSCCAsPerPack2 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_tv_amount_in_pack_2, "field 'tvUnassignedToSSCCAsPerPack2'", TextView.class);
    }

    /**
     * Releases the views and listeners so the activity's fields and the listener closures no
     * longer keep views reachable after the screen is torn down.
     */
    @Override
    public void unbind() {
        // Copies target into a local first, so the activity's fields can still be cleared after
        // this.target is nulled.
        ReceivePickingPositionDetailsActivity target = this.target;
        if (target != null) {
            // Nulling target before anything else makes a second call find null and throw below,
            // instead of calling setOnClickListener on view fields that are already null.
            this.target = null;
            target.clContainer = null;
            target.fabMenu = null;
            target.fabAddPosition = null;
            target.fabAddSerial = null;
            target.toolbarTitle = null;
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
            target.rlItem = null;
            target.tvItemTitle = null;
            target.llPartialReceiveSscc = null;
            target.tvPartialReceiveSsccCode = null;
            target.ivPartialReceiveSsccClear = null;
            target.vsItem = null;
            target.vsLot = null;
            target.vsSerial = null;
            target.tvAmountThisOrder = null;
            target.tvAmountAllOrders = null;
            target.stockAmount = null;
            target.tvWarning = null;
            target.tvWarningADR = null;
            target.tvUnassignedToSSCCAsPerPack1Title = null;
            target.tvUnassignedToSSCCAsPerPack1 = null;
            target.tvUnassignedToSSCCAsPerPack2Title = null;
            target.tvUnassignedToSSCCAsPerPack2 = null;
            // Removing each listener drops the anonymous class that captures the activity, so the
            // views stop holding a path back to it.
            this.view7f0904e5.setOnClickListener(null);
            this.view7f0904e5 = null;
            this.view7f0904e6.setOnClickListener(null);
            this.view7f0904e6 = null;
            this.view7f0904e8.setOnClickListener(null);
            this.view7f0904e8 = null;
            this.view7f0904eb.setOnClickListener(null);
            this.view7f0904eb = null;
            this.view7f0904e9.setOnClickListener(null);
            this.view7f0904e9 = null;
            this.view7f0904e7.setOnClickListener(null);
            this.view7f0904e7 = null;
            return;
        }
        // Reached only when unbind() has already run; the binding is single-use.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
