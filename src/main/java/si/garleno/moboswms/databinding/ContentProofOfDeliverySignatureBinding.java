/*
 * Gives typed access to the content_proof_of_delivery_signature layout: eight text views, four
 * edit texts, three buttons and a SignaturePad view, all under a LinearLayout root. bind walks the
 * sixteen ids in a fixed order and builds the binding only when every lookup returns a view. As a
 * result, every public field is non-null for the life of the instance. inflate creates the tree
 * from the layout resource and hands its root to bind. A layout missing any of these ids fails at
 * binding time, with the id's name in the exception message.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.gcacace.signaturepad.views.SignaturePad;

import si.garleno.moboswms.R;

/** Typed views of the content_proof_of_delivery_signature layout. */
public final class ContentProofOfDeliverySignatureBinding implements ViewBinding {
  /**
   * Root of the tree; read through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The six address text views that start here are bound as TextView, while the contact and
   * recipient inputs further down are bound as EditText; bind checks each view against its own
   * declared type.
   */
  @NonNull
  public final TextView contentProofOfDeliverySignatureAddressCustomerAddress;

  @NonNull
  public final TextView contentProofOfDeliverySignatureAddressCustomerCity;

  @NonNull
  public final TextView contentProofOfDeliverySignatureAddressCustomerContact;

  @NonNull
  public final TextView contentProofOfDeliverySignatureAddressCustomerName;

  @NonNull
  public final TextView contentProofOfDeliverySignatureAddressCustomerPhone;

  @NonNull
  public final TextView contentProofOfDeliverySignatureAddressPostalCode;

  /**
   * The clear and save buttons are bound as plain Buttons; any click handling is set by the code
   * that holds this binding.
   */
  @NonNull
  public final Button contentProofOfDeliverySignatureBtnClear;

  @NonNull
  public final Button contentProofOfDeliverySignatureBtnSave;

  /**
   * Edit-text fields hold the live views, so reading their text gives what is in the field at that
   * moment, not a copy taken when bind ran.
   */
  @NonNull
  public final EditText contentProofOfDeliverySignatureContactEmail;

  @NonNull
  public final EditText contentProofOfDeliverySignatureContactName;

  @NonNull
  public final EditText contentProofOfDeliverySignatureNote;

  /**
   * Looked up like the other views; if the id exists but names a different view type, the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SignaturePad contentProofOfDeliverySignaturePad;

  /**
   * The realised and sum package-count views are bound separately: bind looks up the realised one
   * just before the recipient fields and the sum one last.
   */
  @NonNull
  public final TextView contentProofOfDeliverySignatureRealisedPackageCount;

  @NonNull
  public final Button contentProofOfDeliverySignatureRecipientContactSearch;

  /**
   * Recipient name is an EditText while the address name above is a TextView; bind checks each
   * against its own declared type.
   */
  @NonNull
  public final EditText contentProofOfDeliverySignatureRecipientName;

  @NonNull
  public final TextView contentProofOfDeliverySignatureSumPackageCount;

  private ContentProofOfDeliverySignatureBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentProofOfDeliverySignatureAddressCustomerAddress,
      @NonNull TextView contentProofOfDeliverySignatureAddressCustomerCity,
      @NonNull TextView contentProofOfDeliverySignatureAddressCustomerContact,
      @NonNull TextView contentProofOfDeliverySignatureAddressCustomerName,
      @NonNull TextView contentProofOfDeliverySignatureAddressCustomerPhone,
      @NonNull TextView contentProofOfDeliverySignatureAddressPostalCode,
      @NonNull Button contentProofOfDeliverySignatureBtnClear,
      @NonNull Button contentProofOfDeliverySignatureBtnSave,
      @NonNull EditText contentProofOfDeliverySignatureContactEmail,
      @NonNull EditText contentProofOfDeliverySignatureContactName,
      @NonNull EditText contentProofOfDeliverySignatureNote,
      @NonNull SignaturePad contentProofOfDeliverySignaturePad,
      @NonNull TextView contentProofOfDeliverySignatureRealisedPackageCount,
      @NonNull Button contentProofOfDeliverySignatureRecipientContactSearch,
      @NonNull EditText contentProofOfDeliverySignatureRecipientName,
      @NonNull TextView contentProofOfDeliverySignatureSumPackageCount) {
    // Each field is assigned once here; being final, no field can later be swapped for another
    // view.
    this.rootView = rootView;
    this.contentProofOfDeliverySignatureAddressCustomerAddress = contentProofOfDeliverySignatureAddressCustomerAddress;
    this.contentProofOfDeliverySignatureAddressCustomerCity = contentProofOfDeliverySignatureAddressCustomerCity;
    this.contentProofOfDeliverySignatureAddressCustomerContact = contentProofOfDeliverySignatureAddressCustomerContact;
    this.contentProofOfDeliverySignatureAddressCustomerName = contentProofOfDeliverySignatureAddressCustomerName;
    this.contentProofOfDeliverySignatureAddressCustomerPhone = contentProofOfDeliverySignatureAddressCustomerPhone;
    this.contentProofOfDeliverySignatureAddressPostalCode = contentProofOfDeliverySignatureAddressPostalCode;
    this.contentProofOfDeliverySignatureBtnClear = contentProofOfDeliverySignatureBtnClear;
    this.contentProofOfDeliverySignatureBtnSave = contentProofOfDeliverySignatureBtnSave;
    this.contentProofOfDeliverySignatureContactEmail = contentProofOfDeliverySignatureContactEmail;
    this.contentProofOfDeliverySignatureContactName = contentProofOfDeliverySignatureContactName;
    this.contentProofOfDeliverySignatureNote = contentProofOfDeliverySignatureNote;
    this.contentProofOfDeliverySignaturePad = contentProofOfDeliverySignaturePad;
    this.contentProofOfDeliverySignatureRealisedPackageCount = contentProofOfDeliverySignatureRealisedPackageCount;
    this.contentProofOfDeliverySignatureRecipientContactSearch = contentProofOfDeliverySignatureRecipientContactSearch;
    this.contentProofOfDeliverySignatureRecipientName = contentProofOfDeliverySignatureRecipientName;
    this.contentProofOfDeliverySignatureSumPackageCount = contentProofOfDeliverySignatureSumPackageCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Same view that was passed to bind, typed as LinearLayout so no cast is needed.
    return rootView;
  }

  @NonNull
  public static ContentProofOfDeliverySignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is created without container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentProofOfDeliverySignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here because inflate would otherwise return parent rather than the
    // layout root that bind needs; parent still decides the layout parameters.
    View root = inflater.inflate(R.layout.content_proof_of_delivery_signature, parent, false);
    if (attachToParent) {
      // Reached only for attachToParent true, where parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere, as long as that root is a LinearLayout containing
   * all sixteen ids.
   */
  @NonNull
  public static ContentProofOfDeliverySignatureBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // First of sixteen lookups, whose order follows the fields. If this address view and the
      // save button were both absent, the message would name only this one, since the block is
      // left here.
      id = R.id.content_proof_of_delivery_signature_address_customer_address;
      TextView contentProofOfDeliverySignatureAddressCustomerAddress = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureAddressCustomerAddress == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_address_customer_city;
      TextView contentProofOfDeliverySignatureAddressCustomerCity = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureAddressCustomerCity == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_address_customer_contact;
      TextView contentProofOfDeliverySignatureAddressCustomerContact = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureAddressCustomerContact == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_address_customer_name;
      TextView contentProofOfDeliverySignatureAddressCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureAddressCustomerName == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_address_customer_phone;
      TextView contentProofOfDeliverySignatureAddressCustomerPhone = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureAddressCustomerPhone == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_address_postal_code;
      TextView contentProofOfDeliverySignatureAddressPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureAddressPostalCode == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_btn_clear;
      Button contentProofOfDeliverySignatureBtnClear = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureBtnClear == null) {
        break missingId;
      }

      // A layout that drops the save button fails here even if the signature pad is also missing;
      // later lookups are never made.
      id = R.id.content_proof_of_delivery_signature_btn_save;
      Button contentProofOfDeliverySignatureBtnSave = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureBtnSave == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_contact_email;
      EditText contentProofOfDeliverySignatureContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureContactEmail == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_contact_name;
      EditText contentProofOfDeliverySignatureContactName = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureContactName == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_note;
      EditText contentProofOfDeliverySignatureNote = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureNote == null) {
        break missingId;
      }

      // SignaturePad must be a View for this generic lookup to accept it, so the same call serves
      // it; only the id and the type must match the layout.
      id = R.id.content_proof_of_delivery_signature_pad;
      SignaturePad contentProofOfDeliverySignaturePad = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignaturePad == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_realised_package_count;
      TextView contentProofOfDeliverySignatureRealisedPackageCount = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureRealisedPackageCount == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_recipient_contact_search;
      // Bound as Button, so the recipient contact search control must be a Button or a subclass in
      // the layout.
      Button contentProofOfDeliverySignatureRecipientContactSearch = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureRecipientContactSearch == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_recipient_name;
      EditText contentProofOfDeliverySignatureRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureRecipientName == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_signature_sum_package_count;
      TextView contentProofOfDeliverySignatureSumPackageCount = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliverySignatureSumPackageCount == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the root cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new ContentProofOfDeliverySignatureBinding((LinearLayout) rootView,
          contentProofOfDeliverySignatureAddressCustomerAddress,
          contentProofOfDeliverySignatureAddressCustomerCity,
          contentProofOfDeliverySignatureAddressCustomerContact,
          contentProofOfDeliverySignatureAddressCustomerName,
          contentProofOfDeliverySignatureAddressCustomerPhone,
          contentProofOfDeliverySignatureAddressPostalCode,
          contentProofOfDeliverySignatureBtnClear,
          contentProofOfDeliverySignatureBtnSave,
          contentProofOfDeliverySignatureContactEmail,
          contentProofOfDeliverySignatureContactName,
          contentProofOfDeliverySignatureNote,
          contentProofOfDeliverySignaturePad,
          contentProofOfDeliverySignatureRealisedPackageCount,
          contentProofOfDeliverySignatureRecipientContactSearch,
          contentProofOfDeliverySignatureRecipientName,
          contentProofOfDeliverySignatureSumPackageCount);
    }
    // id holds the id whose lookup failed. getResourceName turns it into package:id/entry form,
    // for example one ending in id/content_proof_of_delivery_signature_pad when only the pad is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no partly bound binding is ever returned; callers see the missing id at
    // bind time rather than a null later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
