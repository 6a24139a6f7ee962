/*
 * Connects an InventoryOverviewRecyclerAdapter.InventoryViewHolder to the views of its row. The
 * constructor looks up each view by id inside the source view and stores it in the matching holder
 * field. unbind later clears those fields and drops the holder reference. A binding can be unbound
 * once; a second call throws.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class InventoryOverviewRecyclerAdapter$InventoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a repeated call.
   */
  private InventoryOverviewRecyclerAdapter.InventoryViewHolder target;

  @UiThread
  public InventoryOverviewRecyclerAdapter$InventoryViewHolder_ViewBinding(
      InventoryOverviewRecyclerAdapter.InventoryViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent from source or the view has another type; the
    // quoted field name appears in that error message.
    target.tvWMSNumber = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_tv_wms_inventory_number, "field 'tvWMSNumber'", TextView.class);
    target.rlErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_rl_second_row, "field 'rlErpNumber'", RelativeLayout.class);
    target.tvErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_tv_erp_inventory_number, "field 'tvErpNumber'", TextView.class);
    target.tvInsertWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_tv_insert_worker_name, "field 'tvInsertWorkerName'", TextView.class);
    target.tvInsertDt = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_tv_insert_dt, "field 'tvInsertDt'", TextView.class);
    target.tvCloseWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_tv_close_worker_name, "field 'tvCloseWorkerName'", TextView.class);
    target.tvCloseDt = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_tv_close_dt, "field 'tvCloseDt'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_head_element_ll_rowcontainer, "field 'llContainer'", LinearLayout.class);
    target.tvWarehouseName = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_inventory_head_element_tv_warehouse_name, "field 'tvWarehouseName'", TextView.class);
    target.rlWarehouseContainer = Utils.findRequiredViewAsType(source, R.id.rv_inventory_overview_inventory_head_source_containter, "field 'rlWarehouseContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the holder to a local and clears the field before nulling views, so a later unbind
    // finds null and throws instead of running twice.
    InventoryOverviewRecyclerAdapter.InventoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the holder from holding on to its row views after unbind.
    target.tvWMSNumber = null;
    target.rlErpNumber = null;
    target.tvErpNumber = null;
    target.tvInsertWorkerName = null;
    target.tvInsertDt = null;
    target.tvCloseWorkerName = null;
    target.tvCloseDt = null;
    target.llContainer = null;
    target.tvWarehouseName = null;
    target.rlWarehouseContainer = null;
  }
}
