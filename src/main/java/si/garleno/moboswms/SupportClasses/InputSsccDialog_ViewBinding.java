/*
 * Sets the nine view fields of InputSsccDialog from its inflated layout and clears them again on
 * unbind. The binding holds the dialog from construction until a single unbind call.
 */
package si.garleno.moboswms.SupportClasses;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import si.garleno.moboswms.R;

public class InputSsccDialog_ViewBinding implements Unbinder {
  private InputSsccDialog target;

  /**
   * All lookups are required, so a layout without one of these ids, or with a view of another
   * type, throws an IllegalStateException that names the field.
   */
  public InputSsccDialog_ViewBinding(InputSsccDialog target, View source) {
    this.target = target;

    target.llTitle = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_ll_title, "field 'llTitle'", LinearLayout.class);
    target.circularIndicator = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_circular_indicator, "field 'circularIndicator'", CircularProgressIndicator.class);
    target.vsSwitcher = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_switcher, "field 'vsSwitcher'", ViewSwitcher.class);
    target.rvSsccList = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_rv_sscc_list, "field 'rvSsccList'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_search, "field 'searchView'", SearchView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_tv_count, "field 'tvCount'", TextView.class);
    target.tvLimitWarning = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_tv_limit_warning, "field 'tvLimitWarning'", TextView.class);
    target.tvEmptyList = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_tv_empty_list, "field 'tvEmptyList'", TextView.class);
    // tvTitle is bound to the view with the message id, so any text set on tvTitle appears in that
    // view.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_input_sscc_tv_message, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // After the first call target is null, so a second unbind throws instead of doing nothing.
    InputSsccDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is cleared here; a field added above needs its line
    // here as well.
    target.llTitle = null;
    target.circularIndicator = null;
    target.vsSwitcher = null;
    target.rvSsccList = null;
    target.searchView = null;
    target.tvCount = null;
    target.tvLimitWarning = null;
    target.tvEmptyList = null;
    target.tvTitle = null;
  }
}
