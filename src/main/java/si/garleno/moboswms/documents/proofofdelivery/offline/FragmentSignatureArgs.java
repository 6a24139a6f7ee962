/*
 * Holds the signature screen's seven arguments, read from a Bundle by fromBundle or put together
 * by Builder, and gives them back through typed getters or as a Bundle. All keys are required and
 * none may be null. Both paths go through FragmentCustomerDeliveryDirections.putArgument, so the
 * null rule matches that of the actions that open this screen.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;

/** The arguments of SignatureFragment, in the form the Safe Args plugin generates. */
public class FragmentSignatureArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private FragmentSignatureArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FragmentSignatureArgs fromBundle(@NonNull Bundle bundle) {
    FragmentSignatureArgs __result = new FragmentSignatureArgs();
    bundle.setClassLoader(FragmentSignatureArgs.class.getClassLoader());
    // The same seven names the action into this screen writes, which must also be present in the
    // extras ProofOfDeliveryActivity.onNewIntent forwards when it reopens this screen.
    for (String name : new String[] {"selectedCustomer", "routeId", "numberOfPackages", "realisedNumberOfPackages", "selectedCustomerContact", "recipientName", "note"}) {
      if (!bundle.containsKey(name)) {
        throw new IllegalArgumentException("Required argument \"" + name + "\" is missing and does not have an android:defaultValue");
      }
      // bundle.get returns each value untyped: putArgument refuses a key holding null, while a
      // value of the wrong type fails only later, at the getter's cast.
      FragmentCustomerDeliveryDirections.putArgument(__result.arguments, name, bundle.get(name));
    }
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

  public int getRealisedNumberOfPackages() {
    return (int) arguments.get("realisedNumberOfPackages");
  }

  @NonNull
  public QueryDao.ContactsOfCustomerPOJO getSelectedCustomerContact() {
    return (QueryDao.ContactsOfCustomerPOJO) arguments.get("selectedCustomerContact");
  }

  @NonNull
  public String getRecipientName() {
    return (String) arguments.get("recipientName");
  }

  @NonNull
  public String getNote() {
    return (String) arguments.get("note");
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    // Writes each value back with the Bundle method for its type, so fromBundle on the result
    // gives the same arguments.
    return FragmentCustomerDeliveryDirections.toBundle(arguments);
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(@NonNull QueryDao.CustomerOnRoutePOJO selectedCustomer, int routeId, int numberOfPackages, int realisedNumberOfPackages,
        @NonNull QueryDao.ContactsOfCustomerPOJO selectedCustomerContact, @NonNull String recipientName, @NonNull String note) {
      FragmentCustomerDeliveryDirections.putArgument(arguments, "selectedCustomer", selectedCustomer);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "routeId", routeId);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "numberOfPackages", numberOfPackages);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "realisedNumberOfPackages", realisedNumberOfPackages);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "selectedCustomerContact", selectedCustomerContact);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "recipientName", recipientName);
      FragmentCustomerDeliveryDirections.putArgument(arguments, "note", note);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public FragmentSignatureArgs build() {
      FragmentSignatureArgs result = new FragmentSignatureArgs();
      // Copies the entries into a fresh map, so each build from one Builder gives a separate
      // instance holding the same values.
      result.arguments.putAll(this.arguments);
      return result;
    }
  }
}
