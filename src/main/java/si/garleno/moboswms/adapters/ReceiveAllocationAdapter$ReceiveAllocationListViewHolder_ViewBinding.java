/*
 * Wires a ReceiveAllocationListViewHolder's view fields to the views of its row layout, and can
 * later release them. ButterKnife.bind, called from the holder's constructor, looks this class up
 * by the holder's class name plus "_ViewBinding", so the constructor runs once for each new
 * holder. unbind is the one-shot reverse.
 */
package si.garleno.moboswms.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class ReceiveAllocationAdapter$ReceiveAllocationListViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled in. unbind sets it to null, which is how a second unbind is detected.
   */
  private ReceiveAllocationAdapter.ReceiveAllocationListViewHolder target;

  /**
   * source is the row's root view. Every id below must exist under it with a matching view type,
   * or construction fails.
   */
  public ReceiveAllocationAdapter$ReceiveAllocationListViewHolder_ViewBinding(ReceiveAllocationAdapter.ReceiveAllocationListViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is missing or the view is of another class, so a layout change shows up when the row is
    // created rather than later in onBindViewHolder.
    target.tvLocationNameFrom = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_tv_from_location_name, "field 'tvLocationNameFrom'", TextView.class);
    target.tvLocationBarcodeFrom = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_tv_from_location_barcode, "field 'tvLocationBarcodeFrom'", TextView.class);
    target.tvLocationNameTo = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_tv_to_location_name, "field 'tvLocationNameTo'", TextView.class);
    target.tvLocationBarcodeTo = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_tv_to_location_barcode, "field 'tvLocationBarcodeTo'", TextView.class);
    target.rlContainerFrom = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_rl_from, "field 'rlContainerFrom'", RelativeLayout.class);
    target.rlContainerTo = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_rl_to, "field 'rlContainerTo'", RelativeLayout.class);
    target.tvWorker = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_tv_worker, "field 'tvWorker'", TextView.class);
    target.tvReceivedAmount = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_tv_order_amount_value, "field 'tvReceivedAmount'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_receive_allocation_element_container, "field 'llContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Clearing this.target before the fields means a second call sees null and throws instead of
    // doing nothing.
    ReceiveAllocationAdapter.ReceiveAllocationListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.tvLocationNameFrom = null;
    target.tvLocationBarcodeFrom = null;
    target.tvLocationNameTo = null;
    target.tvLocationBarcodeTo = null;
    target.rlContainerFrom = null;
    target.rlContainerTo = null;
    target.tvWorker = null;
    target.tvReceivedAmount = null;
    target.llContainer = null;
  }
}
