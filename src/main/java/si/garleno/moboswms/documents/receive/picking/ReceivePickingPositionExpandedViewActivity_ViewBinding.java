/*
 * Uses ButterKnife to bind ReceivePickingPositionExpandedViewActivity's layout. The constructor
 * finds thirteen required views by id under a root view and casts them into the activity's fields.
 * It also attaches debounced click listeners to the back and forward buttons, both of which call
 * navigatePositions. unbind() nulls those thirteen fields, detaches both listeners and throws if
 * called a second time.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class ReceivePickingPositionExpandedViewActivity_ViewBinding implements Unbinder {
    private ReceivePickingPositionExpandedViewActivity target;
    /**
     * Keep the two navigation button views so unbind() can remove their listeners without a new
     * lookup.
     */
    private View view7f0904b8;
    private View view7f0904b9;

    public ReceivePickingPositionExpandedViewActivity_ViewBinding(ReceivePickingPositionExpandedViewActivity target) {
        // Searches from the window's decor view, so the activity's content must already be set or
        // the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * A missing id or wrong widget type makes ButterKnife throw IllegalStateException naming the
     * quoted field. target is final because the two anonymous listeners capture it.
     */
    public ReceivePickingPositionExpandedViewActivity_ViewBinding(final ReceivePickingPositionExpandedViewActivity target, View source) {
        this.target = target;
        target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_receive_document_position_expanded_view_cl_container, "field 'clContainer'", CoordinatorLayout.class);
        // The field named fab holds the whole FloatingActionMenu, not a single button.
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab_receive_picking_document_position_expanded_view, "field 'fab'", FloatingActionMenu.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_title, "field 'tvTitle'", TextView.class);
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_order, "field 'tvOrder'", TextView.class);
        target.tvProduct = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_product, "field 'tvProduct'", TextView.class);
        target.rvExpandedPositions = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_rv_position, "field 'rvExpandedPositions'", RecyclerView.class);
        target.tvEmptyListNotification = Utils.findRequiredViewAsType(source, R.id.content_receive_document_position_empty_expanded_view_listview_note, "field 'tvEmptyListNotification'", TextView.class);
        target.tvAmountThisOrder = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_value_amount_received, "field 'tvAmountThisOrder'", TextView.class);
        target.tvAmountAllOrders = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_value_amount_all_orders, "field 'tvAmountAllOrders'", TextView.class);
        target.tvDefaultLocation = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_default_location, "field 'tvDefaultLocation'", TextView.class);
        target.tvNavigationCounter = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_position_expanded_view_tv_navigation_counter, "field 'tvNavigationCounter'", TextView.class);
        // The button is found as a plain View so the same object can be cast into ibNavigateBack
        // and given a listener.
        View view2 = Utils.findRequiredView(source, R.id.content_receive_picking_document_position_expanded_view_ib_left, "field 'ibNavigateBack' and method 'navigatePositions'");
        target.ibNavigateBack = Utils.castView(view2, R.id.content_receive_picking_document_position_expanded_view_ib_left, "field 'ibNavigateBack'", ImageButton.class);
        this.view7f0904b8 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigatePositions(p0);
            }
        });
        // Both buttons route to the same navigatePositions method, so the handler must use the
        // clicked view p0 to decide the direction.
        View view3 = Utils.findRequiredView(source, R.id.content_receive_picking_document_position_expanded_view_ib_right, "field 'ibNavigateForward' and method 'navigatePositions'");
        target.ibNavigateForward = Utils.castView(view3, R.id.content_receive_picking_document_position_expanded_view_ib_right, "field 'ibNavigateForward'", ImageButton.class);
        this.view7f0904b9 = view3;
        // Debouncing ignores repeat taps until the main thread has processed the previous click,
        // so one quick double tap moves by one position.
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.navigatePositions(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReceivePickingPositionExpandedViewActivity target = this.target;
        // A null target means unbind() already ran. Clearing it first guards every later step from
        // running twice.
        if (target != null) {
            this.target = null;
            target.clContainer = null;
            target.fab = null;
            target.tvTitle = null;
            target.tvOrder = null;
            target.tvProduct = null;
            target.rvExpandedPositions = null;
            target.tvEmptyListNotification = null;
            target.tvAmountThisOrder = null;
            target.tvAmountAllOrders = null;
            target.tvDefaultLocation = null;
            target.tvNavigationCounter = null;
            target.ibNavigateBack = null;
            target.ibNavigateForward = null;
            // Removing the listeners releases the anonymous classes that hold the activity, so the
            // buttons no longer keep it reachable.
            this.view7f0904b8.setOnClickListener(null);
            this.view7f0904b8 = null;
            this.view7f0904b9.setOnClickListener(null);
            this.view7f0904b9 = null;
            return;
        }
        // Thrown on any second unbind() call; the binding cannot be reused.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
