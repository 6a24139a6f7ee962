/*
 * Binds the dialog_input_link_picking_document layout. inflate builds the view tree and passes its
 * root to bind, which takes the root itself as one field and looks up thirteen descendants by ID
 * in field order. Only when all thirteen are found does bind call the private constructor.
 * Otherwise it throws a NullPointerException naming the first absent ID. Fields are final and set
 * once, so the binding does not change after bind returns.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import si.garleno.moboswms.R;

/**
 * Instances come only from bind, so no caller can build a binding from views that were never
 * looked up.
 */
public final class DialogInputLinkPickingDocumentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same RelativeLayout instance as rootView, since bind assigns the cast root to it.
   * Changes made through either field reach one view.
   */
  @NonNull
  public final RelativeLayout dialogInputLinkPickingDocumentHeadLlRoot;

  /**
   * Each remaining public field is one of the thirteen descendants bind found, and is non-null
   * whenever a binding exists.
   */
  @NonNull
  public final CircularProgressIndicator dialogInputPickingDocumentCircularIndicator;

  @NonNull
  public final LinearLayout dialogInputPickingDocumentLlSearch;

  @NonNull
  public final AppCompatCheckBox dialogLinkCbSearchForProduct;

  @NonNull
  public final LinearLayout dialogLinkDeliveryMethodLl;

  @NonNull
  public final RecyclerView dialogLinkPickingDocumentRvLocationList;

  @NonNull
  public final SearchView dialogLinkPickingDocumentSearch;

  @NonNull
  public final ViewSwitcher dialogLinkPickingDocumentSwitcher;

  @NonNull
  public final TextView dialogLinkPickingDocumentTvCount;

  @NonNull
  public final TextView dialogLinkPickingDocumentTvEmptyList;

  @NonNull
  public final TextView dialogLinkPickingDocumentTvLimitWarning;

  @NonNull
  public final SearchView dialogLinkRoutePlanSearch;

  @NonNull
  public final LinearLayout dialogLinkRoutePlanSearchLl;

  @NonNull
  public final Spinner dialogLinkSpDeliveryMethod;

  /**
   * Stores its arguments as given, in the order bind passes them. Same-typed parameters, such as
   * the two SearchViews or the three TextViews, would compile if swapped but point at the wrong
   * views.
   */
  private DialogInputLinkPickingDocumentBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dialogInputLinkPickingDocumentHeadLlRoot,
      @NonNull CircularProgressIndicator dialogInputPickingDocumentCircularIndicator,
      @NonNull LinearLayout dialogInputPickingDocumentLlSearch,
      @NonNull AppCompatCheckBox dialogLinkCbSearchForProduct,
      @NonNull LinearLayout dialogLinkDeliveryMethodLl,
      @NonNull RecyclerView dialogLinkPickingDocumentRvLocationList,
      @NonNull SearchView dialogLinkPickingDocumentSearch,
      @NonNull ViewSwitcher dialogLinkPickingDocumentSwitcher,
      @NonNull TextView dialogLinkPickingDocumentTvCount,
      @NonNull TextView dialogLinkPickingDocumentTvEmptyList,
      @NonNull TextView dialogLinkPickingDocumentTvLimitWarning,
      @NonNull SearchView dialogLinkRoutePlanSearch,
      @NonNull LinearLayout dialogLinkRoutePlanSearchLl, @NonNull Spinner dialogLinkSpDeliveryMethod) {
    this.rootView = rootView;
    this.dialogInputLinkPickingDocumentHeadLlRoot = dialogInputLinkPickingDocumentHeadLlRoot;
    this.dialogInputPickingDocumentCircularIndicator = dialogInputPickingDocumentCircularIndicator;
    this.dialogInputPickingDocumentLlSearch = dialogInputPickingDocumentLlSearch;
    this.dialogLinkCbSearchForProduct = dialogLinkCbSearchForProduct;
    this.dialogLinkDeliveryMethodLl = dialogLinkDeliveryMethodLl;
    this.dialogLinkPickingDocumentRvLocationList = dialogLinkPickingDocumentRvLocationList;
    this.dialogLinkPickingDocumentSearch = dialogLinkPickingDocumentSearch;
    this.dialogLinkPickingDocumentSwitcher = dialogLinkPickingDocumentSwitcher;
    this.dialogLinkPickingDocumentTvCount = dialogLinkPickingDocumentTvCount;
    this.dialogLinkPickingDocumentTvEmptyList = dialogLinkPickingDocumentTvEmptyList;
    this.dialogLinkPickingDocumentTvLimitWarning = dialogLinkPickingDocumentTvLimitWarning;
    this.dialogLinkRoutePlanSearch = dialogLinkRoutePlanSearch;
    this.dialogLinkRoutePlanSearchLl = dialogLinkRoutePlanSearchLl;
    this.dialogLinkSpDeliveryMethod = dialogLinkSpDeliveryMethod;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputLinkPickingDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputLinkPickingDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_input_link_picking_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputLinkPickingDocumentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // This cast runs before any lookup. A root that is not a RelativeLayout fails with
      // ClassCastException even when every child ID is present.
      RelativeLayout dialogInputLinkPickingDocumentHeadLlRoot = (RelativeLayout) rootView;

      id = R.id.dialog_input_picking_document_circular_indicator;
      // The lookup result is cast to the declared type on assignment. An ID found on a view of
      // another type throws ClassCastException instead of taking the missing-view path.
      CircularProgressIndicator dialogInputPickingDocumentCircularIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputPickingDocumentCircularIndicator == null) {
        break missingId;
      }

      id = R.id.dialog_input_picking_document_ll_search;
      LinearLayout dialogInputPickingDocumentLlSearch = ViewBindings.findChildViewById(rootView, id);
      if (dialogInputPickingDocumentLlSearch == null) {
        break missingId;
      }

      // Lookups stop at the first absent view. If this checkbox and the Spinner are both absent,
      // only this ID is reported.
      id = R.id.dialog_link_cb_search_for_product;
      AppCompatCheckBox dialogLinkCbSearchForProduct = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkCbSearchForProduct == null) {
        break missingId;
      }

      id = R.id.dialog_link_delivery_method_ll;
      LinearLayout dialogLinkDeliveryMethodLl = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkDeliveryMethodLl == null) {
        break missingId;
      }

      id = R.id.dialog_link_picking_document_rv_location_list;
      RecyclerView dialogLinkPickingDocumentRvLocationList = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkPickingDocumentRvLocationList == null) {
        break missingId;
      }

      id = R.id.dialog_link_picking_document_search;
      SearchView dialogLinkPickingDocumentSearch = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkPickingDocumentSearch == null) {
        break missingId;
      }

      id = R.id.dialog_link_picking_document_switcher;
      ViewSwitcher dialogLinkPickingDocumentSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkPickingDocumentSwitcher == null) {
        break missingId;
      }

      id = R.id.dialog_link_picking_document_tv_count;
      TextView dialogLinkPickingDocumentTvCount = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkPickingDocumentTvCount == null) {
        break missingId;
      }

      id = R.id.dialog_link_picking_document_tv_empty_list;
      TextView dialogLinkPickingDocumentTvEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkPickingDocumentTvEmptyList == null) {
        break missingId;
      }

      id = R.id.dialog_link_picking_document_tv_limit_warning;
      TextView dialogLinkPickingDocumentTvLimitWarning = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkPickingDocumentTvLimitWarning == null) {
        break missingId;
      }

      id = R.id.dialog_link_route_plan_search;
      SearchView dialogLinkRoutePlanSearch = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkRoutePlanSearch == null) {
        break missingId;
      }

      id = R.id.dialog_link_route_plan_search_ll;
      LinearLayout dialogLinkRoutePlanSearchLl = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkRoutePlanSearchLl == null) {
        break missingId;
      }

      id = R.id.dialog_link_sp_delivery_method;
      Spinner dialogLinkSpDeliveryMethod = ViewBindings.findChildViewById(rootView, id);
      if (dialogLinkSpDeliveryMethod == null) {
        break missingId;
      }

      return new DialogInputLinkPickingDocumentBinding((RelativeLayout) rootView,
          dialogInputLinkPickingDocumentHeadLlRoot, dialogInputPickingDocumentCircularIndicator,
          dialogInputPickingDocumentLlSearch, dialogLinkCbSearchForProduct,
          dialogLinkDeliveryMethodLl, dialogLinkPickingDocumentRvLocationList,
          dialogLinkPickingDocumentSearch, dialogLinkPickingDocumentSwitcher,
          dialogLinkPickingDocumentTvCount, dialogLinkPickingDocumentTvEmptyList,
          dialogLinkPickingDocumentTvLimitWarning, dialogLinkRoutePlanSearch,
          dialogLinkRoutePlanSearchLl, dialogLinkSpDeliveryMethod);
    }
    // Reached only through a break. For example, if the Spinner is the only absent view, all
    // twelve earlier lookups succeed and the message ends with id/dialog_link_sp_delivery_method.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
