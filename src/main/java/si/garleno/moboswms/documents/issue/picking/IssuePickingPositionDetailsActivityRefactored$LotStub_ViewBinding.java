/*
 * Binds the five views of the by-lot detail section onto a LotStub holder and clears them in
 * unbind. It searches only the root view the caller passes. Each id must be found under that root
 * with the stated class, or construction throws with the field name in the message.
 */
package si.garleno.moboswms.documents.issue.picking;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;

public class IssuePickingPositionDetailsActivityRefactored$LotStub_ViewBinding implements Unbinder {
  private IssuePickingPositionDetailsActivityRefactored.LotStub target;

  public IssuePickingPositionDetailsActivityRefactored$LotStub_ViewBinding(IssuePickingPositionDetailsActivityRefactored.LotStub target, View source) {
    this.target = target;

    // The tvLotCount id follows a different naming pattern from the other four, but it is searched
    // under the same passed root, so it must live there too.
    target.tvLotCount = Utils.findRequiredViewAsType(source, R.id.content_position_details_by_lot_tv_lot_counter, "field 'tvLotCount'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_by_lot_tv_amount, "field 'tvAmount'", TextView.class);
    // As in the item and serial sections, the pack amount fields are ImageButtonWithColorCheck
    // views despite their tv prefix.
    target.tvAmountPack1 = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_by_lot_tv_amount1, "field 'tvAmountPack1'", ImageButtonWithColorCheck.class);
    target.tvAmountPack2 = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_by_lot_tv_amount2, "field 'tvAmountPack2'", ImageButtonWithColorCheck.class);
    target.rvPosLots = Utils.findRequiredViewAsType(source, R.id.content_issue_picking_position_details_by_lot_rv_position_details, "field 'rvPosLots'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    IssuePickingPositionDetailsActivityRefactored.LotStub target = this.target;
    // Calling unbind a second time throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLotCount = null;
    target.tvAmount = null;
    target.tvAmountPack1 = null;
    target.tvAmountPack2 = null;
    target.rvPosLots = null;
  }
}
