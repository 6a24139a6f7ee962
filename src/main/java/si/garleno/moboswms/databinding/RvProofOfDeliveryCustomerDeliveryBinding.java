/*
 * Gives typed access to the rv_proof_of_delivery_customer_delivery layout, whose root is a
 * ConstraintLayout holding two image buttons, a check box, a LinearLayout section, a FlexboxLayout
 * and seven text views. bind looks up twelve ids in a fixed order and builds the binding only when
 * all are present; otherwise it throws, naming the first missing id. inflate creates the tree and
 * passes its root to bind. The rvProofOfDeliveryCustomerDeliveryClRoot field is filled from the
 * root view itself rather than from a lookup, so it and getRoot return one object.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;

import si.garleno.moboswms.R;

/** Typed views of the rv_proof_of_delivery_customer_delivery layout. */
public final class RvProofOfDeliveryCustomerDeliveryBinding implements ViewBinding {
  /**
   * Root of the row; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as ImageButton, so the lookup accepts any ImageButton subclass,
   * ImageButtonWithColorCheck among them, since it extends AppCompatImageButton.
   */
  @NonNull
  public final ImageButton rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery;

  @NonNull
  public final ImageButton rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview;

  /**
   * Bound as CheckBox; the view under this id must be a CheckBox or a subclass, or else the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CheckBox rvProofOfDeliveryCustomerDeliveryCbMarked;

  /**
   * Same object as rootView: bind passes the root for this field instead of searching for it, so
   * no lookup can fail for it.
   */
  @NonNull
  public final ConstraintLayout rvProofOfDeliveryCustomerDeliveryClRoot;

  /**
   * Looked up like the other children; bind fails if this section is absent from the layout,
   * whatever visibility it is given.
   */
  @NonNull
  public final LinearLayout rvProofOfDeliveryCustomerDeliveryLlExpandedSection;

  @NonNull
  public final TextView rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount;

  @NonNull
  public final TextView rvProofOfDeliveryCustomerDeliveryTvErpHead;

  @NonNull
  public final TextView rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead;

  @NonNull
  public final TextView rvProofOfDeliveryPositionsOverlay;

  /**
   * Typed as FlexboxLayout from the flexbox library, so the layout must use that class or a
   * subclass under this id.
   */
  @NonNull
  public final FlexboxLayout rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex;

  @NonNull
  public final TextView rvProofOfDeliveryRoutesTvDeliveryNote;

  @NonNull
  public final TextView rvProofOfDeliveryRoutesTvStatus;

  @NonNull
  public final TextView rvProofOfDeliveryRoutesTvWarningEmptyRow;

  /**
   * Takes the root twice, once as rootView and once for the root-layout field; both end up
   * referring to the same ConstraintLayout.
   */
  private RvProofOfDeliveryCustomerDeliveryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery,
      @NonNull ImageButton rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview,
      @NonNull CheckBox rvProofOfDeliveryCustomerDeliveryCbMarked,
      @NonNull ConstraintLayout rvProofOfDeliveryCustomerDeliveryClRoot,
      @NonNull LinearLayout rvProofOfDeliveryCustomerDeliveryLlExpandedSection,
      @NonNull TextView rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount,
      @NonNull TextView rvProofOfDeliveryCustomerDeliveryTvErpHead,
      @NonNull TextView rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead,
      @NonNull TextView rvProofOfDeliveryPositionsOverlay,
      @NonNull FlexboxLayout rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex,
      @NonNull TextView rvProofOfDeliveryRoutesTvDeliveryNote,
      @NonNull TextView rvProofOfDeliveryRoutesTvStatus,
      @NonNull TextView rvProofOfDeliveryRoutesTvWarningEmptyRow) {
    this.rootView = rootView;
    this.rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery = rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery;
    this.rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview = rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview;
    this.rvProofOfDeliveryCustomerDeliveryCbMarked = rvProofOfDeliveryCustomerDeliveryCbMarked;
    this.rvProofOfDeliveryCustomerDeliveryClRoot = rvProofOfDeliveryCustomerDeliveryClRoot;
    this.rvProofOfDeliveryCustomerDeliveryLlExpandedSection = rvProofOfDeliveryCustomerDeliveryLlExpandedSection;
    this.rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount = rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount;
    this.rvProofOfDeliveryCustomerDeliveryTvErpHead = rvProofOfDeliveryCustomerDeliveryTvErpHead;
    this.rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead = rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead;
    this.rvProofOfDeliveryPositionsOverlay = rvProofOfDeliveryPositionsOverlay;
    this.rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex = rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex;
    this.rvProofOfDeliveryRoutesTvDeliveryNote = rvProofOfDeliveryRoutesTvDeliveryNote;
    this.rvProofOfDeliveryRoutesTvStatus = rvProofOfDeliveryRoutesTvStatus;
    this.rvProofOfDeliveryRoutesTvWarningEmptyRow = rvProofOfDeliveryRoutesTvWarningEmptyRow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Typed as ConstraintLayout, matching the layout root, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static RvProofOfDeliveryCustomerDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RvProofOfDeliveryCustomerDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this row's root instead of parent, which bind needs;
    // parent still supplies layout parameters for the row.
    View root = inflater.inflate(R.layout.rv_proof_of_delivery_customer_delivery, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvProofOfDeliveryCustomerDeliveryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it.
    int id;
    missingId: {
      // Lookups run in field order, skipping the root field. If the gallery button and the status
      // text were both missing, only the gallery button id would be reported.
      id = R.id.rv_proof_of_delivery_customer_delivery_btn_photo_gallery;
      ImageButton rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_btn_photo_preview;
      ImageButton rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_cb_marked;
      CheckBox rvProofOfDeliveryCustomerDeliveryCbMarked = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryCbMarked == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_ll_expanded_section;
      LinearLayout rvProofOfDeliveryCustomerDeliveryLlExpandedSection = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryLlExpandedSection == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_tv_confirmed_amount;
      TextView rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_tv_erp_head;
      TextView rvProofOfDeliveryCustomerDeliveryTvErpHead = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryTvErpHead == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_customer_delivery_tv_route_order_wms_head;
      TextView rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead == null) {
        break missingId;
      }

      // Several ids carry a routes or positions prefix rather than customer_delivery; they are
      // still required children of this row's root and are checked the same way.
      id = R.id.rv_proof_of_delivery_positions_overlay;
      TextView rvProofOfDeliveryPositionsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryPositionsOverlay == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_routes_ll_courier_package_numbers_flex;
      FlexboxLayout rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_routes_tv_delivery_note;
      TextView rvProofOfDeliveryRoutesTvDeliveryNote = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryRoutesTvDeliveryNote == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_routes_tv_status;
      TextView rvProofOfDeliveryRoutesTvStatus = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryRoutesTvStatus == null) {
        break missingId;
      }

      id = R.id.rv_proof_of_delivery_routes_tv_warning_empty_row;
      TextView rvProofOfDeliveryRoutesTvWarningEmptyRow = ViewBindings.findChildViewById(rootView, id);
      if (rvProofOfDeliveryRoutesTvWarningEmptyRow == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The root is cast twice to
      // ConstraintLayout, and a root of another type throws ClassCastException.
      return new RvProofOfDeliveryCustomerDeliveryBinding((ConstraintLayout) rootView,
          rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery,
          rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview,
          rvProofOfDeliveryCustomerDeliveryCbMarked,
          (ConstraintLayout) rootView,
          rvProofOfDeliveryCustomerDeliveryLlExpandedSection,
          rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount,
          rvProofOfDeliveryCustomerDeliveryTvErpHead,
          rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead,
          rvProofOfDeliveryPositionsOverlay,
          rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex,
          rvProofOfDeliveryRoutesTvDeliveryNote,
          rvProofOfDeliveryRoutesTvStatus,
          rvProofOfDeliveryRoutesTvWarningEmptyRow);
    }
    // id holds the failed lookup's id. getResourceName gives its package:id/entry name, for
    // example one ending in id/rv_proof_of_delivery_routes_tv_warning_empty_row when only that
    // last view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name, so the missing view can be traced back to the row
    // layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
