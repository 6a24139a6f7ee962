/*
 * Looks up each widget of the order document positions screen by resource ID under a root view and
 * stores it in the matching field of the activity, then sets those fields back to null on unbind.
 * The one-argument constructor takes the window's decor view as the root, so the activity's
 * content view must already be set when it runs. A binding can be unbound only once; a second call
 * throws.
 */
package si.garleno.moboswms.documents.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class OrderDocumentPositionsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null is the marker unbind checks to detect that the
     * bindings were already cleared.
     */
    private OrderDocumentPositionsActivity target;

    public OrderDocumentPositionsActivity_ViewBinding(OrderDocumentPositionsActivity target) {
        // The decor view holds the views only after the content view is set, so constructing this
        // earlier makes the first required lookup below throw.
        this(target, target.getWindow().getDecorView());
    }

    public OrderDocumentPositionsActivity_ViewBinding(OrderDocumentPositionsActivity target, View source) {
        this.target = target;

        // Every lookup is required: if no view with that ID exists under source, or it is not of
        // the given class, the call throws IllegalStateException naming the field from the
        // description string, so a layout change that removes or retypes a view fails here at bind
        // time rather than later with a null field.
        target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_order_document_positions_cl_container, "field 'clContainer'", CoordinatorLayout.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab_order_document_positions, "field 'fab'", FloatingActionMenu.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_tv_title, "field 'tvTitle'", TextView.class);
        target.llQuickModeLocation = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_ll_quick_mode_destination_location, "field 'llQuickModeLocation'", LinearLayout.class);
        target.tvQuickModeLocation = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_tv_quick_mode_destination_location_code, "field 'tvQuickModeLocation'", TextView.class);
        target.rlQuickModeGs1Pending = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_rl_quick_mode_gs1_pending, "field 'rlQuickModeGs1Pending'", RelativeLayout.class);
        target.tvQuickModeGs1PendingTitle = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_tv_quick_mode_gs1_pending_title, "field 'tvQuickModeGs1PendingTitle'", TextView.class);
        target.tvQuickModeGs1PendingText = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_tv_quick_mode_gs1_pending_text, "field 'tvQuickModeGs1PendingText'", TextView.class);
        target.ivQuickModeGs1PendingBook = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_iv_quick_mode_gs1_pending_book, "field 'ivQuickModeGs1PendingBook'", ImageView.class);
        target.ivQuickModeGs1PendingCancel = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_iv_quick_mode_gs1_pending_cancel, "field 'ivQuickModeGs1PendingCancel'", ImageView.class);
        target.llQuickModeStock = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_ll_quick_mode_stock, "field 'llQuickModeStock'", LinearLayout.class);
        target.tvQuickModeStockTitle = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_tv_quick_mode_stock_title, "field 'tvQuickModeStockTitle'", TextView.class);
        // Looked up without a class, so this field receives the found view as a plain View and no
        // type check is made.
        target.quickModeStockPanel = Utils.findRequiredView(source, R.id.content_order_document_positions_quick_mode_stock_panel, "field 'quickModeStockPanel'");
        target.rvDocumentPositions = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_rv_position, "field 'rvDocumentPositions'", RecyclerView.class);
        target.tvStatistic = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_statistic, "field 'tvStatistic'", TextView.class);
        target.tvEmptyListNotification = Utils.findRequiredViewAsType(source, R.id.content_order_document_positions_empty_listview_note, "field 'tvEmptyListNotification'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.content_document_positions_tv_number_of_positions, "field 'tvCount'", TextView.class);
    }

    @Override public void unbind() {
        // Copying to a local before clearing the field lets the rest of the method still reach the
        // activity after this binding has forgotten it.
        OrderDocumentPositionsActivity target = this.target;
        // A repeated unbind fails loudly instead of doing nothing, so each binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this block the activity no longer references any of the bound views, and code in
        // it that reads these fields afterwards sees null.
        target.clContainer = null;
        target.fab = null;
        target.tvTitle = null;
        target.llQuickModeLocation = null;
        target.tvQuickModeLocation = null;
        target.rlQuickModeGs1Pending = null;
        target.tvQuickModeGs1PendingTitle = null;
        target.tvQuickModeGs1PendingText = null;
        target.ivQuickModeGs1PendingBook = null;
        target.ivQuickModeGs1PendingCancel = null;
        target.llQuickModeStock = null;
        target.tvQuickModeStockTitle = null;
        target.quickModeStockPanel = null;
        target.rvDocumentPositions = null;
        target.tvStatistic = null;
        target.tvEmptyListNotification = null;
        target.tvCount = null;
    }
}
