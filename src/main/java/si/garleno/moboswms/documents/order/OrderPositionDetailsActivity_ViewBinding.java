/*
 * Binds the order position details screen's widgets into the activity's fields and wires two
 * clickable areas, the location row and the item row, to the activity's onLocationClick and
 * onItemClick handlers. The constructor does all lookups and keeps the two clickable views in this
 * binding as well as in the activity. On unbind the activity's fields are set to null first, then
 * the two listeners are removed through the views this binding kept. Unbinding a second time
 * throws IllegalStateException.
 */
package si.garleno.moboswms.documents.order;

import android.view.View;
import android.view.ViewStub;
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

public class OrderPositionDetailsActivity_ViewBinding implements Unbinder {
    private OrderPositionDetailsActivity target;

    /**
     * Kept here so unbind can still detach the click listeners after it has set the activity's
     * llLocation and rlItem fields to null.
     */
    private View viewLocation;
    private View viewItem;

    public OrderPositionDetailsActivity_ViewBinding(OrderPositionDetailsActivity target) {
        // The decor view only contains these IDs once the activity's content view is set; before
        // that the first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * target is final because the anonymous click listeners below capture it and call its handlers
     * directly.
     */
    public OrderPositionDetailsActivity_ViewBinding(final OrderPositionDetailsActivity target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException naming the field when the ID is
        // missing under source or the view is not of the given class.
        target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_order_position_details_cl_container, "field 'clContainer'", CoordinatorLayout.class);
        target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu_order_position_details, "field 'fabMenu'", FloatingActionMenu.class);
        target.fabAddPosition = Utils.findRequiredViewAsType(source, R.id.fab_order_position_details, "field 'fabAddPosition'", FloatingActionButton.class);
        target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_item_code, "field 'tvItemCode'", TextView.class);
        target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_item_name, "field 'tvItemName'", TextView.class);
        target.tvMeasureUnit = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_measure_unit, "field 'tvMeasureUnit'", TextView.class);
        target.tvLocationCode = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_location_code, "field 'tvLocationCode'", TextView.class);
        target.tvLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_location_title, "field 'tvLocationTitle'", TextView.class);
        target.tvAction = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_action, "field 'tvAction'", TextView.class);
        target.tvDefaultLocation = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_tv_default_location_title, "field 'tvDefaultLocation'", TextView.class);
        target.rlAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_rl_amount_in_pack, "field 'rlAmountInPack'", RelativeLayout.class);
        target.rlAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_rl_amount_in_pack_for_product, "field 'rlAmountInPackForProduct'", RelativeLayout.class);
        target.tvAmountInPack = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_tv_amount_in_package, "field 'tvAmountInPack'", TextView.class);
        target.tvAmountInPackForProduct = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_tv_amount_in_package_for_product, "field 'tvAmountInPackForProduct'", TextView.class);
        // The description names both the field and the handler, so a missing view is reported
        // against both; the view is looked up untyped first because the same object is cast for
        // the field and also receives the listener.
        View viewLocation = Utils.findRequiredView(source, R.id.content_order_position_details_common_ll_location, "field 'llLocation' and method 'onLocationClick'");
        // castView throws if the view found for this ID is not a LinearLayout.
        target.llLocation = Utils.castView(viewLocation, R.id.content_order_position_details_common_ll_location, "field 'llLocation'", LinearLayout.class);
        this.viewLocation = viewLocation;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // on the location row calls onLocationClick once; p0 is the row itself.
        viewLocation.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocationClick(p0);
            }
        });
        // Same pattern as the location row: untyped lookup, cast to RelativeLayout for rlItem,
        // reference kept for unbind, debounced click routed to onItemClick.
        View viewItem = Utils.findRequiredView(source, R.id.content_order_position_details_common_rl_item, "field 'rlItem' and method 'onItemClick'");
        target.rlItem = Utils.castView(viewItem, R.id.content_order_position_details_common_rl_item, "field 'rlItem'", RelativeLayout.class);
        this.viewItem = viewItem;
        viewItem.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_by_serial_tv_item_title, "field 'tvItemTitle'", TextView.class);
        target.llStockAmount = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_ll_stock_amount, "field 'llStockAmount'", LinearLayout.class);
        target.stockAmount = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_common_stock_amount_value, "field 'stockAmount'", TextView.class);
        // The field holds the stub itself, not whatever view it is later inflated into.
        target.vsItem = Utils.findRequiredViewAsType(source, R.id.stub_order_position_details_by_item, "field 'vsItem'", ViewStub.class);
        target.tvUnassignedToSSCCAsPerPack1Title = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_tv_amount_in_pack_1_title, "field 'tvUnassignedToSSCCAsPerPack1Title'", TextView.class);
        target.tvUnassignedToSSCCAsPerPack1 = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_tv_amount_in_pack_1, "field 'tvUnassignedToSSCCAsPerPack1'", TextView.class);
        target.tvUnassignedToSSCCAsPerPack2Title = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_tv_amount_in_pack_2_title, "field 'tvUnassignedToSSCCAsPerPack2Title'", TextView.class);
        target.tvUnassignedToSSCCAsPerPack2 = Utils.findRequiredViewAsType(source, R.id.content_order_position_details_tv_amount_in_pack_2, "field 'tvUnassignedToSSCCAsPerPack2'", TextView.class);
    }

    @Override public void unbind() {
        // The binding's reference is copied to a local so it can be cleared immediately while the
        // activity's fields are still reachable.
        OrderPositionDetailsActivity target = this.target;
        // Catches a second unbind; since viewLocation and viewItem are set to null at the end,
        // running the listener removal twice would otherwise fail on them.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting these to null releases the activity's hold on the view tree; code in the
        // activity that touches them after unbind sees null.
        target.clContainer = null;
        target.fabMenu = null;
        target.fabAddPosition = null;
        target.tvItemCode = null;
        target.tvItemName = null;
        target.tvMeasureUnit = null;
        target.tvLocationCode = null;
        target.tvLocationTitle = null;
        target.tvAction = null;
        target.tvDefaultLocation = null;
        target.rlAmountInPack = null;
        target.rlAmountInPackForProduct = null;
        target.tvAmountInPack = null;
        target.tvAmountInPackForProduct = null;
        target.llLocation = null;
        target.rlItem = null;
        target.tvItemTitle = null;
        target.llStockAmount = null;
        target.stockAmount = null;
        target.vsItem = null;
        target.tvUnassignedToSSCCAsPerPack1Title = null;
        target.tvUnassignedToSSCCAsPerPack1 = null;
        target.tvUnassignedToSSCCAsPerPack2Title = null;
        target.tvUnassignedToSSCCAsPerPack2 = null;

        // The listeners capture target, so removing them lets the views stop referencing the
        // activity; these are read from this binding because the activity's own fields were set to
        // null just above.
        viewLocation.setOnClickListener(null);
        viewLocation = null;
        viewItem.setOnClickListener(null);
        viewItem = null;
    }
}
