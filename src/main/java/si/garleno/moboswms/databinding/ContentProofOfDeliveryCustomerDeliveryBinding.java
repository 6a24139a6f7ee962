/*
 * Gives typed access to the views of the content_proof_of_delivery_customer_delivery layout: three
 * buttons, five text views and a recycler view under a LinearLayout root. bind is the only path to
 * an instance. It looks up the nine ids in a fixed order and either passes all nine views to the
 * private constructor or throws, naming the first id not found. inflate builds the view tree from
 * the layout and then defers to bind, so both entry points share the same checks. Instances hold
 * no state other than these final references.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

/** Typed views of the content_proof_of_delivery_customer_delivery layout. */
public final class ContentProofOfDeliveryCustomerDeliveryBinding implements ViewBinding {
  /**
   * Root of the inflated tree; kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the id content_login_btn_confirm, which the login warehouse layout also uses;
   * each binding searches only under its own root, so the two do not clash.
   */
  @NonNull
  public final Button contentLoginBtnConfirm;

  @NonNull
  public final Button contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery;

  @NonNull
  public final Button contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview;

  @NonNull
  public final TextView contentProofOfDeliveryCustomerDeliveryCustomerContact;

  @NonNull
  public final TextView contentProofOfDeliveryCustomerDeliveryCustomerName;

  @NonNull
  public final TextView contentProofOfDeliveryCustomerDeliveryCustomerPhone;

  @NonNull
  public final RecyclerView contentProofOfDeliveryCustomerDeliveryRecyclerView;

  @NonNull
  public final TextView contentProofOfDeliveryCustomerDeliveryTvErpHeadColor;

  @NonNull
  public final TextView contentProofOfDeliveryCustomerDeliveryTvNoData;

  private ContentProofOfDeliveryCustomerDeliveryBinding(@NonNull LinearLayout rootView,
      @NonNull Button contentLoginBtnConfirm,
      @NonNull Button contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery,
      @NonNull Button contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview,
      @NonNull TextView contentProofOfDeliveryCustomerDeliveryCustomerContact,
      @NonNull TextView contentProofOfDeliveryCustomerDeliveryCustomerName,
      @NonNull TextView contentProofOfDeliveryCustomerDeliveryCustomerPhone,
      @NonNull RecyclerView contentProofOfDeliveryCustomerDeliveryRecyclerView,
      @NonNull TextView contentProofOfDeliveryCustomerDeliveryTvErpHeadColor,
      @NonNull TextView contentProofOfDeliveryCustomerDeliveryTvNoData) {
    this.rootView = rootView;
    this.contentLoginBtnConfirm = contentLoginBtnConfirm;
    this.contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery = contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery;
    this.contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview = contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview;
    this.contentProofOfDeliveryCustomerDeliveryCustomerContact = contentProofOfDeliveryCustomerDeliveryCustomerContact;
    this.contentProofOfDeliveryCustomerDeliveryCustomerName = contentProofOfDeliveryCustomerDeliveryCustomerName;
    this.contentProofOfDeliveryCustomerDeliveryCustomerPhone = contentProofOfDeliveryCustomerDeliveryCustomerPhone;
    this.contentProofOfDeliveryCustomerDeliveryRecyclerView = contentProofOfDeliveryCustomerDeliveryRecyclerView;
    this.contentProofOfDeliveryCustomerDeliveryTvErpHeadColor = contentProofOfDeliveryCustomerDeliveryTvErpHeadColor;
    this.contentProofOfDeliveryCustomerDeliveryTvNoData = contentProofOfDeliveryCustomerDeliveryTvNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Same object that was passed to bind, typed as LinearLayout so callers can use it without a
    // cast.
    return rootView;
  }

  @NonNull
  public static ContentProofOfDeliveryCustomerDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentProofOfDeliveryCustomerDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root, not the parent. Attaching
    // happens afterwards, only when asked, and then requires a non-null parent.
    View root = inflater.inflate(R.layout.content_proof_of_delivery_customer_delivery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentProofOfDeliveryCustomerDeliveryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // Lookups go in the order of the fields. If both the gallery button and the no-data text are
      // absent, only the gallery button id is reported, because the block is left at that button's
      // lookup.
      id = R.id.content_login_btn_confirm;
      Button contentLoginBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (contentLoginBtnConfirm == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_btn_parcel_photo_gallery;
      Button contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_btn_parcel_photo_preview;
      Button contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_customer_contact;
      TextView contentProofOfDeliveryCustomerDeliveryCustomerContact = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryCustomerContact == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_customer_name;
      TextView contentProofOfDeliveryCustomerDeliveryCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryCustomerName == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_customer_phone;
      TextView contentProofOfDeliveryCustomerDeliveryCustomerPhone = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryCustomerPhone == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_recycler_view;
      // Bound as RecyclerView, so the view under this id must be a RecyclerView or a subclass;
      // otherwise the assignment from the generic lookup fails with ClassCastException.
      RecyclerView contentProofOfDeliveryCustomerDeliveryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryRecyclerView == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_tv_erp_head_color;
      TextView contentProofOfDeliveryCustomerDeliveryTvErpHeadColor = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryTvErpHeadColor == null) {
        break missingId;
      }

      id = R.id.content_proof_of_delivery_customer_delivery_tv_no_data;
      TextView contentProofOfDeliveryCustomerDeliveryTvNoData = ViewBindings.findChildViewById(rootView, id);
      if (contentProofOfDeliveryCustomerDeliveryTvNoData == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root cast fails if the layout root is
      // not a LinearLayout.
      return new ContentProofOfDeliveryCustomerDeliveryBinding((LinearLayout) rootView,
          contentLoginBtnConfirm,
          contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery,
          contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview,
          contentProofOfDeliveryCustomerDeliveryCustomerContact,
          contentProofOfDeliveryCustomerDeliveryCustomerName,
          contentProofOfDeliveryCustomerDeliveryCustomerPhone,
          contentProofOfDeliveryCustomerDeliveryRecyclerView,
          contentProofOfDeliveryCustomerDeliveryTvErpHeadColor,
          contentProofOfDeliveryCustomerDeliveryTvNoData);
    }
    // id still holds the id of the lookup that returned null. getResourceName gives its
    // package:id/entry form, for example one ending in
    // id/content_proof_of_delivery_customer_delivery_tv_no_data when only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with that name appended, so the failure points at the layout
    // rather than at a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
