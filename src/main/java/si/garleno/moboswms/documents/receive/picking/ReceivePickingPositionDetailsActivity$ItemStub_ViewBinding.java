/*
 * Binds the by-item section of the position-detail screen to an ItemStub. The constructor finds
 * each of eight views by id inside the given source view and stores it in the stub's field; unbind
 * clears them all. There is no window fallback as in an activity binding, so the caller must pass
 * the view that contains the by-item layout.
 */
package si.garleno.moboswms.documents.receive.picking;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;

public class ReceivePickingPositionDetailsActivity$ItemStub_ViewBinding implements Unbinder {
  private ReceivePickingPositionDetailsActivity.ItemStub target;

  /**
   * The source must already contain the inflated by-item layout; any id missing from it, or any
   * view of a different type, throws during construction.
   */
  public ReceivePickingPositionDetailsActivity$ItemStub_ViewBinding(ReceivePickingPositionDetailsActivity.ItemStub target, View source) {
    this.target = target;

    target.rvPosSSCC = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_rv_sscc_details, "field 'rvPosSSCC'", RecyclerView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_tv_amount, "field 'tvAmount'", TextView.class);
    // Both pack amounts are bound as ImageButtonWithColorCheck, so the stub's fields must accept
    // that type.
    target.tvAmountPack1 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_tv_amount1, "field 'tvAmountPack1'", ImageButtonWithColorCheck.class);
    target.tvAmountPack2 = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_tv_amount2, "field 'tvAmountPack2'", ImageButtonWithColorCheck.class);
    target.tvCounter = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_tv_amount_counter, "field 'tvCounter'", TextView.class);
    target.ibRemove = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_ib_remove, "field 'ibRemove'", ImageButton.class);
    target.llAmount = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_ll_amount, "field 'llAmount'", LinearLayout.class);
    target.ibAdd = Utils.findRequiredViewAsType(source, R.id.content_receive_picking_position_details_by_item_ib_add, "field 'ibAdd'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ReceivePickingPositionDetailsActivity.ItemStub target = this.target;
    // A second unbind throws, because the target was dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all eight fields, so the stub holds no views after unbind.
    target.rvPosSSCC = null;
    target.tvAmount = null;
    target.tvAmountPack1 = null;
    target.tvAmountPack2 = null;
    target.tvCounter = null;
    target.ibRemove = null;
    target.llAmount = null;
    target.ibAdd = null;
  }
}
