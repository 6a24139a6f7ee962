/*
 * Binds the positions activity's views. The constructor finds each view by id in the source view,
 * checks that it has the expected type, and assigns it to the matching field of the activity;
 * unbind clears those fields again. The one-argument constructor uses the activity window's decor
 * view as the source, so it must run after the layout is set. A binding can be unbound once; a
 * second call throws IllegalStateException.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class ReceivePickingDocumentPositionsActivity_ViewBinding implements Unbinder {
  private ReceivePickingDocumentPositionsActivity target;

  @UiThread
  public ReceivePickingDocumentPositionsActivity_ViewBinding(ReceivePickingDocumentPositionsActivity target) {
    // The decor view holds the whole window's content, so every id is searched across the full
    // screen.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceivePickingDocumentPositionsActivity_ViewBinding(ReceivePickingDocumentPositionsActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of a different type makes
    // findRequiredViewAsType throw, naming the quoted field in its message.
    target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_receive_picking_document_positions_cl_container, "field 'clContainer'", CoordinatorLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab_receive_picking_document_positions, "field 'fab'", FloatingActionMenu.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.content_document_positions_tv_number_of_positions, "field 'tvCount'", TextView.class);
    target.tvStatistic = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_positions_statistic, "field 'tvStatistic'", TextView.class);
    target.tvEmptyListNotification = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_positions_tv_empty_list, "field 'tvEmptyListNotification'", TextView.class);
    target.rvDocumentPositions = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_positions_rv_position, "field 'rvDocumentPositions'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_document_positions_tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceivePickingDocumentPositionsActivity target = this.target;
    // Only one unbind is allowed per binding. The target reference is dropped first, so the
    // binding no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the activity keeps no views after unbind.
    target.clContainer = null;
    target.fab = null;
    target.tvCount = null;
    target.tvStatistic = null;
    target.tvEmptyListNotification = null;
    target.rvDocumentPositions = null;
    target.tvTitle = null;
  }
}
