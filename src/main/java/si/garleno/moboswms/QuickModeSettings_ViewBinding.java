/*
 * Binds the views of QuickModeSettings with ButterKnife. The constructor finds nine check boxes,
 * two text views and the location row in a view tree, stores them in the target's fields, and
 * makes a click on the row call onLocationClick. unbind nulls those fields and removes that
 * listener, and it may run only once per binding.
 */
package si.garleno.moboswms;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QuickModeSettings_ViewBinding implements Unbinder {
  private QuickModeSettings target;
  /**
   * Kept so that unbind can detach the click listener from the row.
   */
  private View view0;

  @UiThread
  public QuickModeSettings_ViewBinding(QuickModeSettings target) {
    // Binds against the window's decor view, so the activity's layout must already be set, or the
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuickModeSettings_ViewBinding(final QuickModeSettings target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type. The quoted text names the field in
    // that error.
    target.cbQuickModeEnabled = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_enabled, "field 'cbQuickModeEnabled'", CheckBox.class);
    target.cbUseAmountFromGS1 = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_enable_amount_from_gs1, "field 'cbUseAmountFromGS1'", CheckBox.class);
    target.cbUseAmountInPackage = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_enable_amount_in_pack_input, "field 'cbUseAmountInPackage'", CheckBox.class);
    target.cbShowAmountInput = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_enable_show_amount_input, "field 'cbShowAmountInput'", CheckBox.class);
    target.cbAutomaticallyCombineGs1Codes = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_automatically_combine_gs1_codes, "field 'cbAutomaticallyCombineGs1Codes'", CheckBox.class);
    target.cbAutomaticallyFillExpectedAmount = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_automatically_fill_expected_amount, "field 'cbAutomaticallyFillExpectedAmount'", CheckBox.class);
    target.cbShowAllRows = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_show_all_rows, "field 'cbShowAllRows'", CheckBox.class);
    target.cbSortByScanHistory = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_sort_by_scan_history, "field 'cbSortByScanHistory'", CheckBox.class);
    target.cbSsccTracking = Utils.findRequiredViewAsType(source, R.id.cb_content_quick_mode_sscc_tracking, "field 'cbSsccTracking'", CheckBox.class);
    target.tvSelectedLocationCode = Utils.findRequiredViewAsType(source, R.id.content_quick_mode_settings_tv_location_code, "field 'tvSelectedLocationCode'", TextView.class);
    target.tvSelectedLocationTitle = Utils.findRequiredViewAsType(source, R.id.content_quick_mode_settings_tv_location_title, "field 'tvSelectedLocationTitle'", TextView.class);
    // Found as a plain View because it serves both the field and the click binding. castView then
    // checks its type.
    View view0 = Utils.findRequiredView(source, R.id.content_quick_mode_settings_ll_location, "field 'llLocation' and method 'onLocationClick'");
    target.llLocation = Utils.castView(view0, R.id.content_quick_mode_settings_ll_location, "field 'llLocation'", LinearLayout.class);
    this.view0 = view0;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap opens the location choice once.
    view0.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickModeSettings target = this.target;
    // target serves as the bound flag. It is nulled just below, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbQuickModeEnabled = null;
    target.cbUseAmountFromGS1 = null;
    target.cbUseAmountInPackage = null;
    target.cbShowAmountInput = null;
    target.cbAutomaticallyCombineGs1Codes = null;
    target.cbAutomaticallyFillExpectedAmount = null;
    target.cbShowAllRows = null;
    target.cbSortByScanHistory = null;
    target.cbSsccTracking = null;
    target.tvSelectedLocationCode = null;
    target.tvSelectedLocationTitle = null;
    target.llLocation = null;
    // Removing the listener stops the row from holding the old target through the anonymous
    // listener.
    view0.setOnClickListener(null);
    view0 = null;
  }
}
