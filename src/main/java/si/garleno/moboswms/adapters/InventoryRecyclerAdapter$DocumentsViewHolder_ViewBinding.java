/*
 * Binds the views of one inventory head row to the fields of an
 * InventoryRecyclerAdapter.DocumentsViewHolder, and later clears them. The constructor finds each
 * view by id inside the row view and stores it in the matching holder field. unbind sets the same
 * fields back to null and drops the stored holder, so both methods must list the same fields.
 * unbind can run only once: a second call finds no holder and throws.
 */
package si.garleno.moboswms.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class InventoryRecyclerAdapter$DocumentsViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled. It is null once unbind has run, which is how a repeated
   * unbind is detected.
   */
  private InventoryRecyclerAdapter.DocumentsViewHolder target;

  public InventoryRecyclerAdapter$DocumentsViewHolder_ViewBinding(
      InventoryRecyclerAdapter.DocumentsViewHolder target, View source) {
    this.target = target;

    // Each lookup requires a view with this id and type in the row layout. The quoted field name
    // only labels the error raised when the view is missing.
    target.tvWMSNumber = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_tv_wms_document_number, "field 'tvWMSNumber'", TextView.class);
    target.rlErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_rl_second_row, "field 'rlErpNumber'", RelativeLayout.class);
    target.tvErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_tv_erp_document_number, "field 'tvErpNumber'", TextView.class);
    target.tvInsertWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_tv_insert_worker_name, "field 'tvInsertWorkerName'", TextView.class);
    target.tvInsertDt = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_tv_insert_dt, "field 'tvInsertDt'", TextView.class);
    target.tvCloseWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_tv_close_worker_name, "field 'tvCloseWorkerName'", TextView.class);
    target.tvCloseDt = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_tv_close_dt, "field 'tvCloseDt'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_ll_rowcontainer, "field 'llContainer'", LinearLayout.class);
    target.ibDeleteRow = Utils.findRequiredViewAsType(source, R.id.rv_inventory_head_element_ib_delete_head, "field 'ibDeleteRow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    InventoryRecyclerAdapter.DocumentsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored holder is dropped before its fields are cleared, so a second unbind throws even
    // though the fields are already null.
    this.target = null;

    target.tvWMSNumber = null;
    target.rlErpNumber = null;
    target.tvErpNumber = null;
    target.tvInsertWorkerName = null;
    target.tvInsertDt = null;
    target.tvCloseWorkerName = null;
    target.tvCloseDt = null;
    target.llContainer = null;
    target.ibDeleteRow = null;
  }
}
