/*
 * Binds the four text views of one order mismatch row to the fields of an
 * OrderMismatchAdapter.OrderMismatchViewHolder, and unbind sets them back to null. Each lookup
 * needs a view with that id and type in the row. unbind works once and throws if called again,
 * because it clears the stored holder first.
 */
package si.garleno.moboswms.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class OrderMismatchAdapter$OrderMismatchViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; its null state guards against a second unbind.
   */
  private OrderMismatchAdapter.OrderMismatchViewHolder target;

  public OrderMismatchAdapter$OrderMismatchViewHolder_ViewBinding(
      OrderMismatchAdapter.OrderMismatchViewHolder target, View source) {
    this.target = target;

    target.tvProductName = Utils.findRequiredViewAsType(source, R.id.rv_order_mismatch_element_tv_product_name, "field 'tvProductName'", TextView.class);
    target.tvProductCode = Utils.findRequiredViewAsType(source, R.id.rv_order_mismatch_element_tv_product_code, "field 'tvProductCode'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.rv_order_mismatch_element_tv_amount, "field 'tvAmount'", TextView.class);
    target.tvAllowPartial = Utils.findRequiredViewAsType(source, R.id.rv_order_mismatch_element_tv_allow_partial, "field 'tvAllowPartial'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderMismatchAdapter.OrderMismatchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvProductName = null;
    target.tvProductCode = null;
    target.tvAmount = null;
    target.tvAllowPartial = null;
  }
}
