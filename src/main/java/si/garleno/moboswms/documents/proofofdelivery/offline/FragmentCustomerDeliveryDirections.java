/*
 * Builds the navigation actions that leave the customer delivery screen: one static factory per
 * action returns an object holding its arguments, from which the NavController reads an action id
 * and a Bundle. Each action class fills a HashMap through putArgument and turns it into a Bundle
 * through toBundle. FragmentSignatureArgs and FragmentSignatureDirections reuse these two
 * package-level helpers, so a change to them reaches those classes too. Argument names here must
 * match the keys the destinations read back, such as FragmentSignatureArgs.fromBundle.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;
import java.util.Map;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;
import si.garleno.moboswms.R;

/** The actions of CustomerDeliveryFragment, in the form the Safe Args plugin generates. */
public class FragmentCustomerDeliveryDirections {
  private FragmentCustomerDeliveryDirections() {
  }

  @NonNull
  public static ActionCustomerDeliveryFragmentToCustomerDeliveryDetailsFragment actionCustomerDeliveryFragmentToCustomerDeliveryDetailsFragment(
      @NonNull QueryDao.OrderOfCustomerOnRoutePOJO selectedOrder, @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer) {
    return new ActionCustomerDeliveryFragmentToCustomerDeliveryDetailsFragment(selectedOrder, selectedCustomer);
  }

  @NonNull
  public static ActionCustomerDeliveryFragmentToFragmentParcelPhotoPreview actionCustomerDeliveryFragmentToFragmentParcelPhotoPreview(
      int routeId, int documentHeadId, @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer) {
    return new ActionCustomerDeliveryFragmentToFragmentParcelPhotoPreview(routeId, documentHeadId, selectedCustomer);
  }

  @NonNull
  public static ActionCustomerDeliveryFragmentToParcelPhotoGalleryFragment actionCustomerDeliveryFragmentToParcelPhotoGalleryFragment(
      int routeId, int documentHeadId, @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer) {
    return new ActionCustomerDeliveryFragmentToParcelPhotoGalleryFragment(routeId, documentHeadId, selectedCustomer);
  }

  @NonNull
  public static ActionCustomerDeliveryFragmentToSignatureFragment actionCustomerDeliveryFragmentToSignatureFragment(
      @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId, int numberOfPackages, int realisedNumberOfPackages,
      @NonNull QueryDao.ContactsOfCustomerPOJO selectedCustomerContact, @NonNull String recipientName, @NonNull String note) {
    return new ActionCustomerDeliveryFragmentToSignatureFragment(selectedCustomer, routeId, numberOfPackages, realisedNumberOfPackages,
        selectedCustomerContact, recipientName, note);
  }

  // The arguments in the bundle as the destination reads them; a null argument is refused as the
  // generated setters refuse it.
  @SuppressWarnings("unchecked")
  static void putArgument(HashMap arguments, String name, Object value) {
    // Checked before the put, so no map filled through here ever holds a null; ints arrive
    // autoboxed and so never trip it.
    if (value == null) {
      throw new IllegalArgumentException("Argument \"" + name + "\" is marked as non-null but was passed a null value.");
    }
    arguments.put(name, value);
  }

  /**
   * Picks the Bundle method from each value's runtime type: Integer goes to putInt, String to
   * putString, and anything else is cast to Parcelable, so a value of another type would throw
   * ClassCastException here rather than when the action is created.
   */
  static Bundle toBundle(HashMap<String, Object> arguments) {
    Bundle __result = new Bundle();
    // HashMap order is not defined, but the result does not depend on it because each key is
    // written exactly once.
    for (Map.Entry<String, Object> argument : arguments.entrySet()) {
      if (argument.getValue() instanceof Integer) {
        __result.putInt(argument.getKey(), (Integer) argument.getValue());
      } else if (argument.getValue() instanceof String) {
        __result.putString(argument.getKey(), (String) argument.getValue());
      } else {
        // This branch takes the QueryDao objects, such as the selected order, customer and
        // customer contact.
        __result.putParcelable(argument.getKey(), (Parcelable) argument.getValue());
      }
    }
    return __result;
  }

  /**
   * Opens one document's details; FragmentCustomerDeliveryDetails reads selectedOrder and
   * selectedCustomer back from its arguments.
   */
  public static class ActionCustomerDeliveryFragmentToCustomerDeliveryDetailsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionCustomerDeliveryFragmentToCustomerDeliveryDetailsFragment(@NonNull QueryDao.OrderOfCustomerOnRoutePOJO selectedOrder,
        @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer) {
      putArgument(arguments, "selectedOrder", selectedOrder);
      putArgument(arguments, "selectedCustomer", selectedCustomer);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // A new Bundle on every call, built from the map the constructor filled.
      return toBundle(arguments);
    }

    @Override
    public int getActionId() {
      return R.id.action_CustomerDeliveryFragment_to_CustomerDeliveryDetailsFragment;
    }
  }

  /**
   * Opens the camera screen, which names the stored photo from the customer and documentHeadId,
   * where -1 stands for all of the customer's documents.
   */
  public static class ActionCustomerDeliveryFragmentToFragmentParcelPhotoPreview implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionCustomerDeliveryFragmentToFragmentParcelPhotoPreview(int routeId, int documentHeadId,
        @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer) {
      putArgument(arguments, "routeId", routeId);
      putArgument(arguments, "documentHeadId", documentHeadId);
      putArgument(arguments, "selectedCustomer", selectedCustomer);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      return toBundle(arguments);
    }

    @Override
    public int getActionId() {
      return R.id.action_CustomerDeliveryFragment_to_FragmentParcelPhotoPreview;
    }
  }

  /**
   * Shows the stored photos, which FragmentParcelPhotoGallery picks by the same routeId directory
   * and name prefix the camera screen writes.
   */
  public static class ActionCustomerDeliveryFragmentToParcelPhotoGalleryFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionCustomerDeliveryFragmentToParcelPhotoGalleryFragment(int routeId, int documentHeadId,
        @NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer) {
      putArgument(arguments, "routeId", routeId);
      putArgument(arguments, "documentHeadId", documentHeadId);
      putArgument(arguments, "selectedCustomer", selectedCustomer);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      return toBundle(arguments);
    }

    @Override
    public int getActionId() {
      return R.id.action_CustomerDeliveryFragment_to_ParcelPhotoGalleryFragment;
    }
  }

  /**
   * Carries the seven arguments FragmentSignatureArgs.fromBundle requires, so leaving one out here
   * makes that call throw.
   */
  public static class ActionCustomerDeliveryFragmentToSignatureFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionCustomerDeliveryFragmentToSignatureFragment(@NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId,
        int numberOfPackages, int realisedNumberOfPackages, @NonNull QueryDao.ContactsOfCustomerPOJO selectedCustomerContact,
        @NonNull String recipientName, @NonNull String note) {
      putArgument(arguments, "selectedCustomer", selectedCustomer);
      putArgument(arguments, "routeId", routeId);
      putArgument(arguments, "numberOfPackages", numberOfPackages);
      putArgument(arguments, "realisedNumberOfPackages", realisedNumberOfPackages);
      putArgument(arguments, "selectedCustomerContact", selectedCustomerContact);
      putArgument(arguments, "recipientName", recipientName);
      putArgument(arguments, "note", note);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      return toBundle(arguments);
    }

    @Override
    public int getActionId() {
      return R.id.action_CustomerDeliveryFragment_to_SignatureFragment;
    }
  }
}
