/*
 * Binds the dialog_sscc_return_input layout, whose LinearLayout root holds one required EditText.
 * inflate builds the tree, and bind finds the EditText by ID and exposes the root through both
 * getRoot and dialogSsccReturnInputLlRoot. A missing EditText makes bind throw a
 * NullPointerException naming its ID.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

public final class DialogSsccReturnInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText dialogSsccReturnInputEtSscc;

  /**
   * Same instance as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout dialogSsccReturnInputLlRoot;

  private DialogSsccReturnInputBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogSsccReturnInputEtSscc,
      @NonNull LinearLayout dialogSsccReturnInputLlRoot) {
    this.rootView = rootView;
    this.dialogSsccReturnInputEtSscc = dialogSsccReturnInputEtSscc;
    this.dialogSsccReturnInputLlRoot = dialogSsccReturnInputLlRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSsccReturnInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSsccReturnInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_sscc_return_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSsccReturnInputBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.dialog_sscc_return_input_et_sscc;
      // Searches only rootView's descendants, so the EditText cannot be the root itself.
      EditText dialogSsccReturnInputEtSscc = ViewBindings.findChildViewById(rootView, id);
      if (dialogSsccReturnInputEtSscc == null) {
        break missingId;
      }

      // The cast comes after the lookup. A root of another type that contains the EditText throws
      // ClassCastException here, while one lacking it gets the missing-view error first.
      LinearLayout dialogSsccReturnInputLlRoot = (LinearLayout) rootView;

      return new DialogSsccReturnInputBinding((LinearLayout) rootView,
          dialogSsccReturnInputEtSscc, dialogSsccReturnInputLlRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
