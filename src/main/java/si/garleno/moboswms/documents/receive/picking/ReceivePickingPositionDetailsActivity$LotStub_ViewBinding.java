/*
 * Binds the by-lot section of the position-detail screen to a LotStub. The constructor finds five
 * views by id inside the given source view and assigns them to the stub, checking each type;
 * unbind clears them. The source must be the view that holds the by-lot layout, since nothing else
 * is searched.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;

public class ReceivePickingPositionDetailsActivity$LotStub_ViewBinding implements Unbinder {
  private ReceivePickingPositionDetailsActivity.LotStub target;

  public ReceivePickingPositionDetailsActivity$LotStub_ViewBinding(ReceivePickingPositionDetailsActivity.LotStub target, View source) {
    this.target = target;

    target.rvPosLots = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_lot_rv_position_details, "field 'rvPosLots'", RecyclerView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_lot_tv_amount, "field 'tvAmount'", TextView.class);
    target.tvAmountPack1 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_lot_tv_amount1, "field 'tvAmountPack1'", ImageButtonWithColorCheck.class);
    target.tvAmountPack2 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_lot_tv_amount2, "field 'tvAmountPack2'", ImageButtonWithColorCheck.class);
    // The lot counter's id follows different naming from the other four, but it is still looked up
    // only inside source and is still required.
    target.tvLotCount = Utils.findRequiredViewAsType(source, R.id.content_position_details_by_lot_tv_lot_counter, "field 'tvLotCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceivePickingPositionDetailsActivity.LotStub target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all five fields so the stub keeps no views.
    target.rvPosLots = null;
    target.tvAmount = null;
    target.tvAmountPack1 = null;
    target.tvAmountPack2 = null;
    target.tvLotCount = null;
  }
}
