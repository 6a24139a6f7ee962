/*
 * Wraps an inflated activity_login_tabbed view tree and gives typed access to its tab strip, view
 * pager and toolbar. inflate creates the tree and hands its root to bind. bind looks up each
 * required child by id and either builds the binding or throws, so an instance exists only when
 * all three views were found. Callers then use getRoot for the content view and the public fields
 * for the children.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import si.garleno.moboswms.R;

/** Typed views of the activity_login_tabbed layout. */
public final class ActivityLoginTabbedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout loginTabLayout;

  @NonNull
  public final ViewPager2 loginViewPager;

  @NonNull
  public final Toolbar tabbedLoginToolbar;

  private ActivityLoginTabbedBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout loginTabLayout,
      @NonNull ViewPager2 loginViewPager,
      @NonNull Toolbar tabbedLoginToolbar) {
    this.rootView = rootView;
    this.loginTabLayout = loginTabLayout;
    this.loginViewPager = loginViewPager;
    this.tabbedLoginToolbar = tabbedLoginToolbar;
  }

  /**
   * Returns the same LinearLayout that bind received; the narrower return type means callers need
   * no cast when setting it as content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginTabbedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginTabbedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent, and
    // bind needs that root; parent still supplies layout parameters. With attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.activity_login_tabbed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginTabbedBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      id = R.id.login_tab_layout;
      TabLayout loginTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginTabLayout == null) {
        break missingId;
      }

      id = R.id.login_view_pager;
      ViewPager2 loginViewPager = ViewBindings.findChildViewById(rootView, id);
      if (loginViewPager == null) {
        break missingId;
      }

      id = R.id.tabbed_login_toolbar;
      Toolbar tabbedLoginToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tabbedLoginToolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityLoginTabbedBinding((LinearLayout) rootView,
          loginTabLayout,
          loginViewPager,
          tabbedLoginToolbar);
    }
    // getResourceName turns the numeric id into its package:id/entry name, for example one ending
    // in id/login_view_pager when the pager was the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
