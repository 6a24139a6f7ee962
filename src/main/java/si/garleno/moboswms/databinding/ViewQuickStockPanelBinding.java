/*
 * Binds a panel whose layout declares no child views with ids, so only its LinearLayout root is
 * kept. bind does no lookups and cannot report a missing view; it only casts the root.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import si.garleno.moboswms.R;

/** Typed views of the view_quick_stock_panel layout. */
public final class ViewQuickStockPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewQuickStockPanelBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewQuickStockPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewQuickStockPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachment, when asked for, is done by addView below so bind
    // gets the panel's root, not the parent.
    View root = inflater.inflate(R.layout.view_quick_stock_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewQuickStockPanelBinding bind(@NonNull View rootView) {
    // The only check is this cast; a root other than LinearLayout throws ClassCastException.
    return new ViewQuickStockPanelBinding((LinearLayout) rootView);
  }
}
