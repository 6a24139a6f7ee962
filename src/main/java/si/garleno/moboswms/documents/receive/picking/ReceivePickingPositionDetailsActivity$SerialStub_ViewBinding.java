/*
 * Binds the by-serial section of the position-detail screen to a SerialStub. The constructor finds
 * four views by id inside the given source view, checks their types and assigns them to the stub's
 * fields; unbind clears them. The source must contain the by-serial layout, because no other view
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

public class ReceivePickingPositionDetailsActivity$SerialStub_ViewBinding implements Unbinder {
  private ReceivePickingPositionDetailsActivity.SerialStub target;

  public ReceivePickingPositionDetailsActivity$SerialStub_ViewBinding(ReceivePickingPositionDetailsActivity.SerialStub target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of a different type throws at construction.
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_serial_tv_amount, "field 'tvAmount'", TextView.class);
    target.tvAmountPack1 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_serial_tv_amount1, "field 'tvAmountPack1'", ImageButtonWithColorCheck.class);
    target.tvAmountPack2 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_serial_tv_amount2, "field 'tvAmountPack2'", ImageButtonWithColorCheck.class);
    target.rvPosSerials = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_serial_rv_position_serials, "field 'rvPosSerials'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReceivePickingPositionDetailsActivity.SerialStub target = this.target;
    // Unbinding is allowed once; the first call drops the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all four fields so the stub holds no views.
    target.tvAmount = null;
    target.tvAmountPack1 = null;
    target.tvAmountPack2 = null;
    target.rvPosSerials = null;
  }
}
