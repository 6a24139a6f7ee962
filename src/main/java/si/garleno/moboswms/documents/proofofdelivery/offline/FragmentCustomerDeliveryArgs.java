/*
 * Reads the customer delivery screen's arguments out of a navigation Bundle into a map and hands
 * them out through typed getters. The constructor is private, so fromBundle is the only way to get
 * an instance, and each getter's key has already been checked and filled there. selectedCustomer
 * and the three ints are required, while wmsHeadNumber may be absent.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;

/** The arguments of CustomerDeliveryFragment, in the form the Safe Args plugin generates. */
public class FragmentCustomerDeliveryArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private FragmentCustomerDeliveryArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentCustomerDeliveryArgs fromBundle(@NonNull Bundle bundle) {
    FragmentCustomerDeliveryArgs __result = new FragmentCustomerDeliveryArgs();
    // Set before getParcelable so that the bundle unparcels the QueryDao customer class with the
    // app's class loader.
    bundle.setClassLoader(FragmentCustomerDeliveryArgs.class.getClassLoader());
    QueryDao.CustomerOnRoutePOJO selectedCustomer = bundle.getParcelable("selectedCustomer");
    // getParcelable gives null both when the key is absent and when it holds null, so either case
    // ends in this non-null message.
    if (selectedCustomer == null) {
      throw new IllegalArgumentException("Argument \"selectedCustomer\" is marked as non-null but was passed a null value.");
    }
    __result.arguments.put("selectedCustomer", selectedCustomer);
    for (String name : new String[] {"routeId", "numberOfPackages", "numberOfOrders"}) {
      // Checked first because getInt would silently return 0 for a missing key.
      if (!bundle.containsKey(name)) {
        throw new IllegalArgumentException("Required argument \"" + name + "\" is missing and does not have an android:defaultValue");
      }
      __result.arguments.put(name, bundle.getInt(name));
    }
    // An absent head number becomes the empty string, which is also what
    // FragmentCustomersOnRouteDirections writes when none was set; only a key present with a null
    // value is refused.
    String wmsHeadNumber = bundle.containsKey("wmsHeadNumber") ? bundle.getString("wmsHeadNumber") : "";
    if (wmsHeadNumber == null) {
      throw new IllegalArgumentException("Argument \"wmsHeadNumber\" is marked as non-null but was passed a null value.");
    }
    __result.arguments.put("wmsHeadNumber", wmsHeadNumber);
    return __result;
  }

  @NonNull
  public QueryDao.CustomerOnRoutePOJO getSelectedCustomer() {
    return (QueryDao.CustomerOnRoutePOJO) arguments.get("selectedCustomer");
  }

  public int getRouteId() {
    return (int) arguments.get("routeId");
  }

  public int getNumberOfPackages() {
    return (int) arguments.get("numberOfPackages");
  }

  public int getNumberOfOrders() {
    return (int) arguments.get("numberOfOrders");
  }

  @NonNull
  public String getWmsHeadNumber() {
    return (String) arguments.get("wmsHeadNumber");
  }
}
