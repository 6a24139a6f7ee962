/*
 * Gives typed access to the fragment_login_warehouse layout: a confirm button, a PIN edit text and
 * two text views under a LinearLayout root. inflate builds the tree and passes its root to bind.
 * bind returns a binding only after all four ids are found; otherwise it throws, naming the first
 * missing one.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

/** Typed views of the fragment_login_warehouse layout. */
public final class FragmentLoginWarehouseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Shares the id content_login_btn_confirm with the proof-of-delivery customer delivery layout;
   * lookups stay under this binding's root, so each binding gets its own button.
   */
  @NonNull
  public final Button contentLoginBtnConfirm;

  @NonNull
  public final EditText contentLoginEtPin;

  @NonNull
  public final TextView contentLoginTvAppVersion;

  @NonNull
  public final TextView contentLoginTvConnection;

  /**
   * Private; only bind creates instances, after every lookup has succeeded.
   */
  private FragmentLoginWarehouseBinding(@NonNull LinearLayout rootView,
      @NonNull Button contentLoginBtnConfirm,
      @NonNull EditText contentLoginEtPin,
      @NonNull TextView contentLoginTvAppVersion,
      @NonNull TextView contentLoginTvConnection) {
    this.rootView = rootView;
    this.contentLoginBtnConfirm = contentLoginBtnConfirm;
    this.contentLoginEtPin = contentLoginEtPin;
    this.contentLoginTvAppVersion = contentLoginTvAppVersion;
    this.contentLoginTvConnection = contentLoginTvConnection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginWarehouseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginWarehouseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root instead of parent. With
    // attachToParent true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(R.layout.fragment_login_warehouse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginWarehouseBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // If both the button and the PIN field were absent, id would still hold
      // content_login_btn_confirm when the block is left, so the message names the button.
      id = R.id.content_login_btn_confirm;
      Button contentLoginBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (contentLoginBtnConfirm == null) {
        break missingId;
      }

      id = R.id.content_login_et_pin;
      EditText contentLoginEtPin = ViewBindings.findChildViewById(rootView, id);
      if (contentLoginEtPin == null) {
        break missingId;
      }

      id = R.id.content_login_tv_app_version;
      TextView contentLoginTvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (contentLoginTvAppVersion == null) {
        break missingId;
      }

      id = R.id.content_login_tv_connection;
      TextView contentLoginTvConnection = ViewBindings.findChildViewById(rootView, id);
      if (contentLoginTvConnection == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new FragmentLoginWarehouseBinding((LinearLayout) rootView,
          contentLoginBtnConfirm,
          contentLoginEtPin,
          contentLoginTvAppVersion,
          contentLoginTvConnection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
