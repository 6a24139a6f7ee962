/*
 * Binds the container, title and ERP document type views of one action-menu row into the holder,
 * and nulls them on unbind. unbind() may run only once, because the second call finds target
 * already cleared.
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

public class ActionMenuRecyclerAdapter$ActionMenuViewHolder_ViewBinding implements Unbinder {
  private ActionMenuRecyclerAdapter.ActionMenuViewHolder target;

  @UiThread
  public ActionMenuRecyclerAdapter$ActionMenuViewHolder_ViewBinding(
      ActionMenuRecyclerAdapter.ActionMenuViewHolder target, View source) {
    this.target = target;

    // Each view must exist in the row under its id and have the given type, or the lookup throws
    // with the quoted field description.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rv_action_menu_element_rl_container, "field 'rlContainer'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.rv_action_menu_element_tv_title, "field 'tvTitle'", TextView.class);
    target.tvErpDocumentType = Utils.findRequiredViewAsType(source, R.id.rv_action_menu_element_tv_erp_document_type, "field 'tvErpDocumentType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionMenuRecyclerAdapter.ActionMenuViewHolder target = this.target;
    // Guards against a repeated unbind, since target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlContainer = null;
    target.tvTitle = null;
    target.tvErpDocumentType = null;
  }
}
