/*
 * Fills a DocumentsViewHolder's view fields by looking up each id in the row view and checking
 * that it has the expected widget type. unbind nulls those fields so the holder no longer refers
 * to the views, and drops its own reference to the holder. A second unbind call throws. These
 * fields are what DocumentsViewHolder relies on when it reads the default text colours right after
 * binding.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class WarehouseMoveDocumentsRecyclerAdapter$DocumentsViewHolder_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null here marks the bindings as already cleared.
   */
  private WarehouseMoveDocumentsRecyclerAdapter.DocumentsViewHolder target;

  /**
   * Each lookup throws if the id is missing from the row or has another widget type, and the
   * quoted field name appears in that error. Either failure stops holder creation for the row.
   */
  @UiThread
  public WarehouseMoveDocumentsRecyclerAdapter$DocumentsViewHolder_ViewBinding(
      WarehouseMoveDocumentsRecyclerAdapter.DocumentsViewHolder target, View source) {
    this.target = target;

    target.tvWMSNumber = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_wms_document_number, "field 'tvWMSNumber'", TextView.class);
    target.rlErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_rl_second_row, "field 'rlErpNumber'", RelativeLayout.class);
    target.tvErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_erp_document_number, "field 'tvErpNumber'", TextView.class);
    target.tvSourceWarehouse = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_source_warehouse_name, "field 'tvSourceWarehouse'", TextView.class);
    target.tvDestinationWarehouse = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_destination_warehouse_name, "field 'tvDestinationWarehouse'", TextView.class);
    target.tvInsertWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_insert_worker_name, "field 'tvInsertWorkerName'", TextView.class);
    target.tvInsertDt = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_insert_dt, "field 'tvInsertDt'", TextView.class);
    target.tvCloseWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_close_worker_name, "field 'tvCloseWorkerName'", TextView.class);
    target.tvCloseDt = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_tv_close_dt, "field 'tvCloseDt'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_ll_rowcontainer, "field 'llContainer'", LinearLayout.class);
    target.ibDeleteRow = Utils.findRequiredViewAsType(source, R.id.rv_warehouse_move_document_head_element_ib_delete_head, "field 'ibDeleteRow'", ImageButton.class);
  }

  /**
   * Single use: the first call clears every bound field, and any later call fails.
   */
  @Override
  @CallSuper
  public void unbind() {
    WarehouseMoveDocumentsRecyclerAdapter.DocumentsViewHolder target = this.target;
    // Guards a second unbind, which would otherwise find nothing to clear.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binder no longer holds the holder even while the fields
    // are being reset.
    this.target = null;

    target.tvWMSNumber = null;
    target.rlErpNumber = null;
    target.tvErpNumber = null;
    target.tvSourceWarehouse = null;
    target.tvDestinationWarehouse = null;
    target.tvInsertWorkerName = null;
    target.tvInsertDt = null;
    target.tvCloseWorkerName = null;
    target.tvCloseDt = null;
    target.llContainer = null;
    target.ibDeleteRow = null;
  }
}
