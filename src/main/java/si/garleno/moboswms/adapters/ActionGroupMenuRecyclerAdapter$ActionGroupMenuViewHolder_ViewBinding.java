/*
 * Binds the four views of one action-group menu row into the holder's fields, and clears them
 * again on unbind. The constructor looks up each view by id in the row view and assigns it to the
 * holder. unbind() must come after construction and may run only once per binding object.
 */
package si.garleno.moboswms.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import si.garleno.moboswms.R;

public class ActionGroupMenuRecyclerAdapter$ActionGroupMenuViewHolder_ViewBinding implements Unbinder {
  private ActionGroupMenuRecyclerAdapter.ActionGroupMenuViewHolder target;

  @UiThread
  public ActionGroupMenuRecyclerAdapter$ActionGroupMenuViewHolder_ViewBinding(
      ActionGroupMenuRecyclerAdapter.ActionGroupMenuViewHolder target, View source) {
    this.target = target;

    // Each lookup needs the id to exist in the row with the given type; otherwise it fails with an
    // exception that uses the quoted field description in its message.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rv_action_group_menu_element_rl_container, "field 'rlContainer'", RelativeLayout.class);
    target.tvDocumentType = Utils.findRequiredViewAsType(source, R.id.rv_action_group_menu_element_tv_document_type, "field 'tvDocumentType'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.rv_action_group_menu_element_tv_title, "field 'tvTitle'", TextView.class);
    target.tvErpDocumentType = Utils.findRequiredViewAsType(source, R.id.rv_action_group_menu_element_tv_erp_document_type, "field 'tvErpDocumentType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionGroupMenuRecyclerAdapter.ActionGroupMenuViewHolder target = this.target;
    // A second unbind() finds target already null and throws, so one binding object can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContainer = null;
    target.tvDocumentType = null;
    target.tvTitle = null;
    target.tvErpDocumentType = null;
  }
}
