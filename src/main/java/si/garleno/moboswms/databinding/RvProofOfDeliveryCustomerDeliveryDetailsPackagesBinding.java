/*
 * Wraps one row of the delivery-details packages list, holding a check box and a code text found
 * under a ConstraintLayout root. Both inflate overloads end in bind, which looks up each child by
 * id and fails on the first one absent. Neither child view is held as nullable, so a binding
 * exists only when the layout has both views.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

/** Typed views of the rv_proof_of_delivery_customer_delivery_details_packages layout. */
public final class RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot hands back this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbCodeDelivered;

  @NonNull
  public final TextView rvProofOfDeliveryCustomerDeliveryDetailsCode;

  private RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox cbCodeDelivered,
      @NonNull TextView rvProofOfDeliveryCustomerDeliveryDetailsCode) {
    this.rootView = rootView;
    this.cbCodeDelivered = cbCodeDelivered;
    this.rvProofOfDeliveryCustomerDeliveryDetailsCode = rvProofOfDeliveryCustomerDeliveryDetailsCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row's XML layout params are not resolved against any
    // container until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and adds the view by hand below, because LayoutInflater.inflate
    // with attachToRoot true returns the parent rather than the row's own root, which bind needs.
    View root = inflater.inflate(R.layout.rv_proof_of_delivery_customer_delivery_details_packages, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so the caller must then pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // The order of these lookups decides which id the exception names when several views are
      // absent: the check box is tried first.
      id = R.id.cb_code_delivered;
      CheckBox cbCodeDelivered = ViewBindings.findChildViewById(rootView, id);
      if (cbCodeDelivered == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_details_code;
      TextView rvProofOfDeliveryCustomerDeliveryDetailsCode = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryDetailsCode == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException.
      return new RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding((ConstraintLayout) rootView,
          cbCodeDelivered,
          rvProofOfDeliveryCustomerDeliveryDetailsCode);
    }
    // getResourceName yields the full package:type/entry name of the id, so the message names the
    // missing view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
