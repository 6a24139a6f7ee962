/*
 * Reads the customers-on-route screen's one required argument, the selected route, from a
 * navigation Bundle. fromBundle is the only way to create an instance, so getSelectedRoute can
 * rely on its key being filled.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;

/**
 * The arguments of CustomersOnRouteFragment in R.xml.proof_of_delivery_navigation_graph, in the form
 * the Safe Args plugin generates (no Gradle plugin runs in this build).
 */
public class FragmentCustomersOnRouteArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private FragmentCustomersOnRouteArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentCustomersOnRouteArgs fromBundle(@NonNull Bundle bundle) {
    FragmentCustomersOnRouteArgs __result = new FragmentCustomersOnRouteArgs();
    // Lets the bundle unparcel the route class with the app's class loader.
    bundle.setClassLoader(FragmentCustomersOnRouteArgs.class.getClassLoader());
    // An absent key and a key holding null fail with two different messages.
    if (bundle.containsKey("selectedRoute")) {
      QueryDao.RouteInformationPOJO selectedRoute = bundle.getParcelable("selectedRoute");
      if (selectedRoute == null) {
        throw new IllegalArgumentException("Argument \"selectedRoute\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("selectedRoute", selectedRoute);
    } else {
      throw new IllegalArgumentException("Required argument \"selectedRoute\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public QueryDao.RouteInformationPOJO getSelectedRoute() {
    return (QueryDao.RouteInformationPOJO) arguments.get("selectedRoute");
  }
}
