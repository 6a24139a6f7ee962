/*
 * Binds the ten views of a picking-document row into the matching fields of a ProductViewHolder,
 * and clears them again. The constructor looks up each view by id under the source view and casts
 * it to the field's type. Utils.findRequiredViewAsType throws when a view is missing or has
 * another type, and the quoted field name goes into that error. unbind nulls every field it set,
 * and it works only once per binding object.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class PickingDocumentRecyclerAdapter$ProductViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields this object filled; null means unbind has already run.
   */
  private PickingDocumentRecyclerAdapter.ProductViewHolder target;

  @UiThread
  public PickingDocumentRecyclerAdapter$ProductViewHolder_ViewBinding(PickingDocumentRecyclerAdapter.ProductViewHolder target,
      View source) {
    // Stored first so that unbind can reach the holder later.
    this.target = target;

    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_rl_rowcontainer, "field 'rlContainer'", RelativeLayout.class);
    target.tvErpHead = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_picking_document_erp_head, "field 'tvErpHead'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_date, "field 'tvDate'", TextView.class);
    target.tvDeliveryMethod = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_delivery_method, "field 'tvDeliveryMethod'", TextView.class);
    target.tvExpectedDeliveryDateTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_expected_delivery_date_title, "field 'tvExpectedDeliveryDateTitle'", TextView.class);
    target.tvExpectedDeliveryDate = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_expected_delivery_date, "field 'tvExpectedDeliveryDate'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_note, "field 'tvNote'", TextView.class);
    target.tvInternalNote = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_tv_internal_note, "field 'tvInternalNote'", TextView.class);
    target.cbSelected = Utils.findRequiredViewAsType(source, R.id.rv_picking_document_element_cb_selected, "field 'cbSelected'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickingDocumentRecyclerAdapter.ProductViewHolder target = this.target;
    // A second unbind throws here instead of quietly nulling fields on a holder that may have been
    // bound again since.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later call hits the check
    // above.
    this.target = null;

    target.rlContainer = null;
    target.tvErpHead = null;
    target.tvCustomerName = null;
    target.tvDate = null;
    target.tvDeliveryMethod = null;
    target.tvExpectedDeliveryDateTitle = null;
    target.tvExpectedDeliveryDate = null;
    target.tvNote = null;
    target.tvInternalNote = null;
    target.cbSelected = null;
  }
}
