/*
 * Wraps one row of the customers-on-route list: a map button and four texts for customer name,
 * address, packages and status, under a LinearLayout root. Only the three-argument inflate is
 * offered, so callers always state the parent and whether to attach. inflate ends in bind, which
 * finds the five children in a fixed order and throws a NullPointerException naming the first id
 * not found. All five fields are non-null once a binding is built.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

/** Typed views of the rv_proof_of_delivery_customers_on_route layout. */
public final class RvProofOfDeliveryCustomersOnRouteBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot returns it as is.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Image button of the row, found by its map id; it carries no listener here, so the caller sets
   * any click handling.
   */
  @NonNull
  public final ImageButton rvProofOfDeliveryCustomersOnRouteBtnMap;

  @NonNull
  public final TextView rvProofOfDeliveryCustomersOnRouteTvCustomerAddress;

  @NonNull
  public final TextView rvProofOfDeliveryCustomersOnRouteTvCustomerName;

  @NonNull
  public final TextView rvProofOfDeliveryCustomersOnRouteTvPackages;

  @NonNull
  public final TextView rvProofOfDeliveryCustomersOnRouteTvStatus;

  private RvProofOfDeliveryCustomersOnRouteBinding(@NonNull LinearLayout rootView, @NonNull ImageButton rvProofOfDeliveryCustomersOnRouteBtnMap,
      @NonNull TextView rvProofOfDeliveryCustomersOnRouteTvCustomerAddress, @NonNull TextView rvProofOfDeliveryCustomersOnRouteTvCustomerName,
      @NonNull TextView rvProofOfDeliveryCustomersOnRouteTvPackages, @NonNull TextView rvProofOfDeliveryCustomersOnRouteTvStatus) {
    this.rootView = rootView;
    this.rvProofOfDeliveryCustomersOnRouteBtnMap = rvProofOfDeliveryCustomersOnRouteBtnMap;
    this.rvProofOfDeliveryCustomersOnRouteTvCustomerAddress = rvProofOfDeliveryCustomersOnRouteTvCustomerAddress;
    this.rvProofOfDeliveryCustomersOnRouteTvCustomerName = rvProofOfDeliveryCustomersOnRouteTvCustomerName;
    this.rvProofOfDeliveryCustomersOnRouteTvPackages = rvProofOfDeliveryCustomersOnRouteTvPackages;
    this.rvProofOfDeliveryCustomersOnRouteTvStatus = rvProofOfDeliveryCustomersOnRouteTvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvProofOfDeliveryCustomersOnRouteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below, since inflate with attachToRoot true returns the parent
    // instead of the row's root that bind has to receive.
    View root = inflater.inflate(R.layout.rv_proof_of_delivery_customers_on_route, parent, false);
    if (attachToParent) {
      // Taken only with attachToParent true; the parent must then be given.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvProofOfDeliveryCustomersOnRouteBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // Lookups go button, address, name, packages, status; if more than one view is absent, the
      // first in this order is the one reported.
      id = R.id.rv_proof_of_delivery_customers_on_route_btn_map;
      ImageButton btnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnMap == null) {
        break missingId;
      }
      id = R.id.rv_proof_of_delivery_customers_on_route_tv_customer_address;
      TextView tvCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerAddress == null) {
        break missingId;
      }
      id = R.id.rv_proof_of_delivery_customers_on_route_tv_customer_name;
      TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerName == null) {
        break missingId;
      }
      id = R.id.rv_proof_of_delivery_customers_on_route_tv_packages;
      TextView tvPackages = ViewBindings.findChildViewById(rootView, id);
      if (tvPackages == null) {
        break missingId;
      }
      id = R.id.rv_proof_of_delivery_customers_on_route_tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }
      // Constructor argument order must match the field order: button, address, name, packages,
      // status. The root must be a LinearLayout or the cast throws.
      return new RvProofOfDeliveryCustomersOnRouteBinding((LinearLayout) rootView, btnMap, tvCustomerAddress, tvCustomerName, tvPackages, tvStatus);
    }
    // Built from the id of the failed lookup, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
