/*
 * Sets every view field of InputLinkPickingDocumentDialog, eleven in all, from its inflated layout
 * in one pass, and unbind nulls the same eleven fields. The binding holds the dialog from
 * construction until a single unbind call, after which any dialog code that still touches these
 * fields finds null.
 */
package si.garleno.moboswms.SupportClasses;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import si.garleno.moboswms.R;

public class InputLinkPickingDocumentDialog_ViewBinding implements Unbinder {
  private InputLinkPickingDocumentDialog target;

  /**
   * Every lookup is required, so the layout must contain the route-plan search row and its search
   * view even when that search is not used. A missing id or a view of another type throws here,
   * with the quoted field name in the message.
   */
  public InputLinkPickingDocumentDialog_ViewBinding(InputLinkPickingDocumentDialog target, View source) {
    this.target = target;

    target.spDeliveryMethod = Utils.findRequiredViewAsType(source, R.id.dialog_link_sp_delivery_method, "field 'spDeliveryMethod'", Spinner.class);
    target.circularIndicator = Utils.findRequiredViewAsType(source, R.id.dialog_input_picking_document_circular_indicator, "field 'circularIndicator'", CircularProgressIndicator.class);
    target.rvPickingDocumentList = Utils.findRequiredViewAsType(source, R.id.dialog_link_picking_document_rv_location_list, "field 'rvPickingDocumentList'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.dialog_link_picking_document_search, "field 'searchView'", SearchView.class);
    target.routePlanSearchView = Utils.findRequiredViewAsType(source, R.id.dialog_link_route_plan_search, "field 'routePlanSearchView'", SearchView.class);
    target.cbSearchAlsoByItem = Utils.findRequiredViewAsType(source, R.id.dialog_link_cb_search_for_product, "field 'cbSearchAlsoByItem'", AppCompatCheckBox.class);
    target.llRoutePlanSearch = Utils.findRequiredViewAsType(source, R.id.dialog_link_route_plan_search_ll, "field 'llRoutePlanSearch'", LinearLayout.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.dialog_link_picking_document_tv_count, "field 'tvCount'", TextView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.dialog_link_picking_document_tv_empty_list, "field 'tvEmptyList'", TextView.class);
    target.tvLimitWarning = Utils.findRequiredViewAsType(source, R.id.dialog_link_picking_document_tv_limit_warning, "field 'tvLimitWarning'", TextView.class);
    target.vsSwitcher = Utils.findRequiredViewAsType(source, R.id.dialog_link_picking_document_switcher, "field 'vsSwitcher'", ViewSwitcher.class);
  }

  @Override
  public void unbind() {
    // The field is read into a local and then cleared, so a second call meets the null check and
    // throws.
    InputLinkPickingDocumentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is cleared here; a field added there must be added here
    // too, or the dialog keeps that view after unbind.
    target.spDeliveryMethod = null;
    target.circularIndicator = null;
    target.rvPickingDocumentList = null;
    target.searchView = null;
    target.routePlanSearchView = null;
    target.cbSearchAlsoByItem = null;
    target.llRoutePlanSearch = null;
    target.tvCount = null;
    target.tvEmptyList = null;
    target.tvLimitWarning = null;
    target.vsSwitcher = null;
  }
}
