/*
 * Builds the one action from the customers-on-route screen to the customer delivery screen. The
 * factory takes the customer, the route id and the two counts, and setWmsHeadNumber can add the
 * head number afterwards. getArguments writes all five keys that
 * FragmentCustomerDeliveryArgs.fromBundle reads.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;
import si.garleno.moboswms.R;

/** The actions of CustomersOnRouteFragment, in the form the Safe Args plugin generates. */
public class FragmentCustomersOnRouteDirections {
  private FragmentCustomersOnRouteDirections() {
  }

  @NonNull
  public static ActionCustomersOnRouteFragmentToCustomerDeliveryFragment actionCustomersOnRouteFragmentToCustomerDeliveryFragment(
      @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId, int numberOfPackages, int numberOfOrders) {
    return new ActionCustomersOnRouteFragmentToCustomerDeliveryFragment(selectedCustomer, routeId, numberOfPackages, numberOfOrders);
  }

  public static class ActionCustomersOnRouteFragmentToCustomerDeliveryFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionCustomersOnRouteFragmentToCustomerDeliveryFragment(@NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId,
        int numberOfPackages, int numberOfOrders) {
      // Ints cannot be null, so the customer is the only argument that needs this check.
      if (selectedCustomer == null) {
        throw new IllegalArgumentException("Argument \"selectedCustomer\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selectedCustomer", selectedCustomer);
      this.arguments.put("routeId", routeId);
      this.arguments.put("numberOfPackages", numberOfPackages);
      this.arguments.put("numberOfOrders", numberOfOrders);
    }

    /**
     * Returns the same action so the call chains onto the factory; calling it again replaces the
     * earlier number.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCustomersOnRouteFragmentToCustomerDeliveryFragment setWmsHeadNumber(@NonNull String wmsHeadNumber) {
      if (wmsHeadNumber == null) {
        throw new IllegalArgumentException("Argument \"wmsHeadNumber\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("wmsHeadNumber", wmsHeadNumber);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putParcelable("selectedCustomer", (QueryDao.CustomerOnRoutePOJO) arguments.get("selectedCustomer"));
      // The int casts unbox the Integer values the constructor stored.
      __result.putInt("routeId", (int) arguments.get("routeId"));
      __result.putInt("numberOfPackages", (int) arguments.get("numberOfPackages"));
      __result.putInt("numberOfOrders", (int) arguments.get("numberOfOrders"));
      // Always writes the key, falling back to the empty string, which
      // FragmentCustomerDeliveryArgs also uses when the key is absent.
      __result.putString("wmsHeadNumber", arguments.containsKey("wmsHeadNumber") ? (String) arguments.get("wmsHeadNumber") : "");
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_CustomersOnRouteFragment_to_CustomerDeliveryFragment;
    }

    @NonNull
    public String getWmsHeadNumber() {
      // Same fallback as getArguments, so the getter and the Bundle agree when no number was set.
      return arguments.containsKey("wmsHeadNumber") ? (String) arguments.get("wmsHeadNumber") : "";
    }
  }
}
