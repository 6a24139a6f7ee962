/*
 * Connects a picking-document row view to the fields of
 * BatchPickingDocumentRecyclerAdapter.ProductViewHolder, and later disconnects them. The
 * constructor looks up each child view of the row by its resource id and stores it in the matching
 * holder field. unbind clears those fields again. The holder is kept in target between the two
 * calls, so unbind can run only once per binding; a second call finds target null and throws.
 */
package si.garleno.moboswms.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class BatchPickingDocumentRecyclerAdapter$ProductViewHolder_ViewBinding implements Unbinder {
  private BatchPickingDocumentRecyclerAdapter.ProductViewHolder target;

  /**
   * Runs when ProductViewHolder's constructor calls ButterKnife.bind, so every holder field is set
   * before the adapter's onBindViewHolder reads it. Each lookup is required: if the inflated row
   * lacks an id, or the view there is of another type, the lookup throws, and the quoted field
   * text names the field that failed.
   */
  public BatchPickingDocumentRecyclerAdapter$ProductViewHolder_ViewBinding(
      BatchPickingDocumentRecyclerAdapter.ProductViewHolder target, View source) {
    this.target = target;

    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_rl_rowcontainer, "field 'rlContainer'", RelativeLayout.class);
    target.tvWmsHeadTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_picking_batch_document_wms_head_title, "field 'tvWmsHeadTitle'", TextView.class);
    target.tvWmsHead = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_picking_batch_document_wms_head, "field 'tvWmsHead'", TextView.class);
    target.tvErpHead = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_picking_batch_document_erp_head, "field 'tvErpHead'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_date, "field 'tvDate'", TextView.class);
    target.tvDeliveryMethod = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_delivery_method, "field 'tvDeliveryMethod'", TextView.class);
    target.tvExpectedDeliveryDate = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_expected_delivery_date, "field 'tvExpectedDeliveryDate'", TextView.class);
    target.tvExpectedDeliveryDateTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_expected_delivery_date_title, "field 'tvExpectedDeliveryDateTitle'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_note, "field 'tvNote'", TextView.class);
    target.tvNoteTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_note_title, "field 'tvNoteTitle'", TextView.class);
    target.rlInternalNoteTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_rl_sixth_row, "field 'rlInternalNoteTitle'", RelativeLayout.class);
    target.tvInternalNoteTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_internal_note_title, "field 'tvInternalNoteTitle'", TextView.class);
    target.tvInternalNote = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_internal_note, "field 'tvInternalNote'", TextView.class);
    target.tvDeliveryTitle = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_delivery_method_title, "field 'tvDeliveryTitle'", TextView.class);
    target.tvPercent = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_tv_picking_batch_document_percent, "field 'tvPercent'", TextView.class);
    target.ivLinked = Utils.findRequiredViewAsType(source, R.id.rv_picking_batch_document_element_iv_linked, "field 'ivLinked'", ImageView.class);
  }

  @Override
  public void unbind() {
    BatchPickingDocumentRecyclerAdapter.ProductViewHolder target = this.target;
    // Copying target into a local and nulling the field before clearing means a repeated unbind
    // fails fast with this exception instead of touching a holder that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the holder's references to the row's views, so the holder no
    // longer keeps that view tree reachable.
    target.rlContainer = null;
    target.tvWmsHeadTitle = null;
    target.tvWmsHead = null;
    target.tvErpHead = null;
    target.tvCustomerName = null;
    target.tvDate = null;
    target.tvDeliveryMethod = null;
    target.tvExpectedDeliveryDate = null;
    target.tvExpectedDeliveryDateTitle = null;
    target.tvNote = null;
    target.tvNoteTitle = null;
    target.rlInternalNoteTitle = null;
    target.tvInternalNoteTitle = null;
    target.tvInternalNote = null;
    target.tvDeliveryTitle = null;
    target.tvPercent = null;
    target.ivLinked = null;
  }
}
