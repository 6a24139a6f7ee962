/*
 * Attaches the eleven view fields of the document list's row holder to views in an inflated row,
 * and clears them on unbind. Each lookup goes through Utils.findRequiredViewAsType with a resource
 * ID, so the row layout must contain every listed ID with the expected widget class or
 * construction fails. The binding keeps the holder until unbind, which nulls the reference and
 * every field; a second unbind throws IllegalStateException.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class DocumentsRecyclerAdapter$DocumentsViewHolder_ViewBinding implements Unbinder {
  private DocumentsRecyclerAdapter.DocumentsViewHolder target;

  @UiThread
  public DocumentsRecyclerAdapter$DocumentsViewHolder_ViewBinding(
      DocumentsRecyclerAdapter.DocumentsViewHolder target, View source) {
    this.target = target;

    // Binding has to finish before the holder constructor reads the text colours of tvWMSNumber
    // and tvErpNumber.
    target.tvWMSNumber = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_wms_document_number, "field 'tvWMSNumber'", TextView.class);
    target.rlErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_rl_second_row, "field 'rlErpNumber'", RelativeLayout.class);
    target.tvErpNumber = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_erp_document_number, "field 'tvErpNumber'", TextView.class);
    target.tvPickingErpHead = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_picking_erp_head, "field 'tvPickingErpHead'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_firm_address, "field 'tvAddress'", TextView.class);
    target.tvInsertWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_insert_worker_name, "field 'tvInsertWorkerName'", TextView.class);
    target.tvInsertDt = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_insert_dt, "field 'tvInsertDt'", TextView.class);
    target.tvCloseWorkerName = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_close_worker_name, "field 'tvCloseWorkerName'", TextView.class);
    target.tvCloseDt = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_tv_close_dt, "field 'tvCloseDt'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_ll_rowcontainer, "field 'llContainer'", LinearLayout.class);
    // The adapter shows this button only for some rows, but the view must exist in every row
    // layout for the lookup to succeed.
    target.ibDeleteRow = Utils.findRequiredViewAsType(source, R.id.rv_document_head_element_ib_delete_head, "field 'ibDeleteRow'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DocumentsRecyclerAdapter.DocumentsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only bound views are cleared; the holder's saved ColorStateList fields are left untouched.
    target.tvWMSNumber = null;
    target.rlErpNumber = null;
    target.tvErpNumber = null;
    target.tvPickingErpHead = null;
    target.tvAddress = null;
    target.tvInsertWorkerName = null;
    target.tvInsertDt = null;
    target.tvCloseWorkerName = null;
    target.tvCloseDt = null;
    target.llContainer = null;
    target.ibDeleteRow = null;
  }
}
