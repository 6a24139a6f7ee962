/*
 * Sets the list, switcher and three status texts of InputDetailSearchDialog from its inflated
 * layout, and unbind nulls them again so the dialog stops holding the views. One instance serves
 * one bind, which happens in the constructor, and at most one unbind.
 */
package si.garleno.moboswms.SupportClasses;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class InputDetailSearchDialog_ViewBinding implements Unbinder {
  private InputDetailSearchDialog target;

  /**
   * Each lookup throws an IllegalStateException naming the field when the layout lacks the id or
   * holds a view of another type, so layout ids and these fields must change together.
   */
  public InputDetailSearchDialog_ViewBinding(InputDetailSearchDialog target, View source) {
    this.target = target;

    target.rvDetailList = Utils.findRequiredViewAsType(source, R.id.dialog_input_detail_search_rv_detail_list, "field 'rvDetailList'", RecyclerView.class);
    target.vsSwitcher = Utils.findRequiredViewAsType(source, R.id.dialog_input_detail_search_switcher, "field 'vsSwitcher'", ViewSwitcher.class);
    target.tvLimitWarning = Utils.findRequiredViewAsType(source, R.id.dialog_input_detail_search_tv_limit_warning, "field 'tvLimitWarning'", TextView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.dialog_input_detail_search_tv_empty_list, "field 'tvEmptyList'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.dialog_input_detail_search_tv_count, "field 'tvCount'", TextView.class);
  }

  @Override
  public void unbind() {
    InputDetailSearchDialog target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDetailList = null;
    target.vsSwitcher = null;
    target.tvLimitWarning = null;
    target.tvEmptyList = null;
    target.tvCount = null;
  }
}
