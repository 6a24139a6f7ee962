/*
 * Connects each view field of the overview list's row holder to its child view in an inflated row,
 * and later clears those fields again. The constructor runs on the UI thread and looks up each of
 * the thirteen views by resource ID through Utils.findRequiredViewAsType, which fails when a view
 * is missing or has a different class. The row layout must therefore contain every listed ID with
 * a matching widget type. After construction, unbind may be called once: it drops the holder
 * reference first, so a second call throws IllegalStateException.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class DocumentsOverviewRecyclerAdapter$DocumentsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; it becomes null once unbind has run, and that null is
   * how a repeated unbind is detected.
   */
  private DocumentsOverviewRecyclerAdapter.DocumentsViewHolder target;

  @UiThread
  public DocumentsOverviewRecyclerAdapter$DocumentsViewHolder_ViewBinding(
      DocumentsOverviewRecyclerAdapter.DocumentsViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is missing, so it should
    // match the field being assigned on the same line.
    target.tvWMSNumber = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_wms_document_number, "field 'tvWMSNumber'", TextView.class);
    target.rlErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_rl_second_row, "field 'rlErpNumber'", RelativeLayout.class);
    target.tvErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_erp_document_number, "field 'tvErpNumber'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_firm_address, "field 'tvAddress'", TextView.class);
    target.tvInsertWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_insert_worker_name, "field 'tvInsertWorkerName'", TextView.class);
    target.tvInsertDt = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_insert_dt, "field 'tvInsertDt'", TextView.class);
    target.tvCloseWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_close_worker_name, "field 'tvCloseWorkerName'", TextView.class);
    target.tvCloseDt = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_tv_close_dt, "field 'tvCloseDt'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_head_element_ll_rowcontainer, "field 'llContainer'", LinearLayout.class);
    // The two warehouse rows use a different ID prefix from the rows above; the layout has to
    // define these exact names or binding fails here.
    target.tvSourceWarehouseName = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_document_head_element_tv_source_warehouse_name, "field 'tvSourceWarehouseName'", TextView.class);
    target.tvDestinationWarehouseName = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_document_head_element_tv_destination_warehouse_name, "field 'tvDestinationWarehouseName'", TextView.class);
    target.rlSourceWarehouseContainer = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_document_head_source_containter, "field 'rlSourceWarehouseContainer'", RelativeLayout.class);
    target.rlDestinationWarehouseContainer = Utils.findRequiredViewAsType(source, R.id.rv_document_overview_document_head_destination_containter, "field 'rlDestinationWarehouseContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DocumentsOverviewRecyclerAdapter.DocumentsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a later call sees null at the check above and throws instead
    // of nulling fields twice.
    this.target = null;

    // Every bound field is nulled so the views can be released while the holder object lives on;
    // the holder must not use these fields after unbind.
    target.tvWMSNumber = null;
    target.rlErpNumber = null;
    target.tvErpNumber = null;
    target.tvAddress = null;
    target.tvInsertWorkerName = null;
    target.tvInsertDt = null;
    target.tvCloseWorkerName = null;
    target.tvCloseDt = null;
    target.llContainer = null;
    target.tvSourceWarehouseName = null;
    target.tvDestinationWarehouseName = null;
    target.rlSourceWarehouseContainer = null;
    target.rlDestinationWarehouseContainer = null;
  }
}
