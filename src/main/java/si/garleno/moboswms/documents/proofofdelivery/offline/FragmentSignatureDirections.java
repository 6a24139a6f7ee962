/*
 * Builds the two navigation actions that leave the signature screen: back to the
 * customers-on-route list with the route, or out to the contact search activity with the screen's
 * own arguments. Both action classes store their arguments through
 * FragmentCustomerDeliveryDirections.putArgument, so a null is refused when the action is created.
 * Their Bundles come from that class's toBundle.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;
import si.garleno.moboswms.R;

/** The actions of SignatureFragment, in the form the Safe Args plugin generates. */
public class FragmentSignatureDirections {
  private FragmentSignatureDirections() {
  }

  @NonNull
  public static ActionSignatureFragmentToCustomersOnRouteFragment actionSignatureFragmentToCustomersOnRouteFragment(
      @NonNull QueryDao.RouteInformationPOJO selectedRoute) {
    return new ActionSignatureFragmentToCustomersOnRouteFragment(selectedRoute);
  }

  @NonNull
  public static ActionSignatureFragmentToSearchCustomerContactActivity actionSignatureFragmentToSearchCustomerContactActivity(
      @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId, int numberOfPackages, int realisedNumberOfPackages,
      @NonNull String recipientName, @NonNull String note) {
    return new ActionSignatureFragmentToSearchCustomerContactActivity(selectedCustomer, routeId, numberOfPackages, realisedNumberOfPackages, recipientName, note);
  }

  public static class ActionSignatureFragmentToCustomersOnRouteFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionSignatureFragmentToCustomersOnRouteFragment(@NonNull QueryDao.RouteInformationPOJO selectedRoute) {
      // selectedRoute is the one key FragmentCustomersOnRouteArgs.fromBundle requires.
      FragmentCustomerDeliveryDirections.putArgument(arguments, "selectedRoute", selectedRoute);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A new Bundle on each call, with the route written as a Parcelable.
      return FragmentCustomerDeliveryDirections.toBundle(arguments);
    }

    @Override
    public int getActionId() {
      return R.id.action_SignatureFragment_to_CustomersOnRouteFragment;
    }
  }

  /**
   * Carries each signature argument except selectedCustomerContact.
   * ProofOfDeliveryActivity.onNewIntent reopens the signature screen from an incoming intent only
   * when that key is present, and FragmentSignatureArgs.fromBundle then needs all seven.
   */
  public static class ActionSignatureFragmentToSearchCustomerContactActivity implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionSignatureFragmentToSearchCustomerContactActivity(@NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId,
        int numberOfPackages, int realisedNumberOfPackages, @NonNull String recipientName, @NonNull String note) {
      FragmentCustomerDeliveryDirections.putArgument(arguments, "selectedCustomer", selectedCustomer);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "routeId", routeId);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "numberOfPackages", numberOfPackages);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "realisedNumberOfPackages", realisedNumberOfPackages);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "recipientName", recipientName);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "note", note);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // The ints go in with putInt, the name and note with putString and the customer as a
      // Parcelable.
      return FragmentCustomerDeliveryDirections.toBundle(arguments);
    }

    @Override
    public int getActionId() {
      return R.id.action_SignatureFragment_to_SearchCustomerContactActivity;
    }
  }
}
