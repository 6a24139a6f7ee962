/*
 * Wires IssuePickingDocumentPositionsActivity's four view fields to views in its layout, and
 * unbind sets them back to null. Each lookup is required: an id that is missing under the root, or
 * a view of another class, throws while the binding is being built, and the quoted field name is
 * in the message.
 */
package si.garleno.moboswms.documents.issue.picking;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class IssuePickingDocumentPositionsActivity_ViewBinding implements Unbinder {
  private IssuePickingDocumentPositionsActivity target;

  @UiThread
  public IssuePickingDocumentPositionsActivity_ViewBinding(IssuePickingDocumentPositionsActivity target) {
    // The one-argument form searches from the window's decor view, so the activity's content must
    // already be set. Without it, the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IssuePickingDocumentPositionsActivity_ViewBinding(IssuePickingDocumentPositionsActivity target, View source) {
    this.target = target;

    target.tvCount = Utils.findRequiredViewAsType(source, R.id.content_document_positions_tv_number_of_positions, "field 'tvCount'", TextView.class);
    target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_issue_picking_document_positions_cl_container, "field 'clContainer'", CoordinatorLayout.class);
    target.rvDocumentPositions = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_document_positions_rv_position, "field 'rvDocumentPositions'", RecyclerView.class);
    target.composeView = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_document_positions_compose_view, "field 'composeView'", ComposeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IssuePickingDocumentPositionsActivity target = this.target;
    // target doubles as the bound flag: the first unbind nulls it, so a second call throws here
    // instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCount = null;
    target.clContainer = null;
    target.rvDocumentPositions = null;
    target.composeView = null;
  }
}
