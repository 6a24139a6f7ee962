/*
 * Binds InputDetailDialog's one text field to its layout and clears it on unbind. The binding
 * holds the dialog from construction until a single unbind call.
 */
package si.garleno.moboswms.SupportClasses;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class InputDetailDialog_ViewBinding implements Unbinder {
  private InputDetailDialog target;

  public InputDetailDialog_ViewBinding(InputDetailDialog target, View source) {
    this.target = target;

    target.etDetail = Utils.findRequiredViewAsType(source, R.id.dialog_input_detail_et_detail, "field 'etDetail'", EditText.class);
  }

  @Override
  public void unbind() {
    InputDetailDialog target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDetail = null;
  }
}
