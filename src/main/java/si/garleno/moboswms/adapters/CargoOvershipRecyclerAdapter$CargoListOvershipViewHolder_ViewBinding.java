/*
 * Connects a product row view to the four text fields of
 * CargoOvershipRecyclerAdapter.CargoListOvershipViewHolder and disconnects them again. The
 * constructor looks up each view by id and throws if one is missing or is of another type. unbind
 * nulls the fields and may run once; a second call finds target cleared and throws.
 */
package si.garleno.moboswms.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class CargoOvershipRecyclerAdapter$CargoListOvershipViewHolder_ViewBinding implements Unbinder {
  private CargoOvershipRecyclerAdapter.CargoListOvershipViewHolder target;

  public CargoOvershipRecyclerAdapter$CargoListOvershipViewHolder_ViewBinding(
      CargoOvershipRecyclerAdapter.CargoListOvershipViewHolder target, View source) {
    this.target = target;

    target.tvProductName = Utils.findRequiredViewAsType(source, R.id.rv_picking_overship_element_tv_product_name, "field 'tvProductName'", TextView.class);
    target.tvProductCode = Utils.findRequiredViewAsType(source, R.id.rv_picking_overship_element_tv_product_code, "field 'tvProductCode'", TextView.class);
    target.tvCargoListAmount = Utils.findRequiredViewAsType(source, R.id.rv_picking_overship_element_tv_cargo_list_amount_value, "field 'tvCargoListAmount'", TextView.class);
    target.tvOrderAmount = Utils.findRequiredViewAsType(source, R.id.rv_picking_overship_element_tv_order_amount_value, "field 'tvOrderAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    CargoOvershipRecyclerAdapter.CargoListOvershipViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the check above.
    this.target = null;

    target.tvProductName = null;
    target.tvProductCode = null;
    target.tvCargoListAmount = null;
    target.tvOrderAmount = null;
  }
}
