/*
 * Gives typed access to the content_proof_of_delivery_customers_on_route layout: a route-name text
 * view, a recycler view and a no-data text view under a LinearLayout root. inflate builds the tree
 * and passes its root to bind. bind looks up the three ids in turn and returns a binding only when
 * all are present; otherwise it throws, naming the first missing id.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

/** Typed views of the content_proof_of_delivery_customers_on_route layout. */
public final class ContentProofOfDeliveryCustomersOnRouteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fragmentCustomersOnRouteRouteName;

  @NonNull
  public final RecyclerView fragmentCustomersOnRoutesRecyclerView;

  @NonNull
  public final TextView fragmentCustomersOnRoutesTvNoData;

  /**
   * Private; only bind calls it, after all three lookups returned non-null views.
   */
  private ContentProofOfDeliveryCustomersOnRouteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fragmentCustomersOnRouteRouteName,
      @NonNull RecyclerView fragmentCustomersOnRoutesRecyclerView,
      @NonNull TextView fragmentCustomersOnRoutesTvNoData) {
    this.rootView = rootView;
    this.fragmentCustomersOnRouteRouteName = fragmentCustomersOnRouteRouteName;
    this.fragmentCustomersOnRoutesRecyclerView = fragmentCustomersOnRoutesRecyclerView;
    this.fragmentCustomersOnRoutesTvNoData = fragmentCustomersOnRoutesTvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentProofOfDeliveryCustomersOnRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentProofOfDeliveryCustomersOnRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root instead of parent;
    // parent, when given, only supplies layout parameters until addView attaches the root.
    View root = inflater.inflate(R.layout.content_proof_of_delivery_customers_on_route, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentProofOfDeliveryCustomersOnRouteBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // Order matters only for reporting: if both the route name and the recycler view are absent,
      // id stays at the route name id when the block is left.
      id = R.id.fragment_customers_on_route_route_name;
      TextView fragmentCustomersOnRouteRouteName = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCustomersOnRouteRouteName == null) {
        break missingId;
      }

      id = R.id.fragment_customers_on_routes_recycler_view;
      RecyclerView fragmentCustomersOnRoutesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCustomersOnRoutesRecyclerView == null) {
        break missingId;
      }

      id = R.id.fragment_customers_on_routes_tv_no_data;
      TextView fragmentCustomersOnRoutesTvNoData = ViewBindings.findChildViewById(rootView, id);
      if (fragmentCustomersOnRoutesTvNoData == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ContentProofOfDeliveryCustomersOnRouteBinding((LinearLayout) rootView,
          fragmentCustomersOnRouteRouteName,
          fragmentCustomersOnRoutesRecyclerView,
          fragmentCustomersOnRoutesTvNoData);
    }
    // getResourceName maps the id left in id to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
