/*
 * Holds direct references to every required view of the content_issue_document_positions layout,
 * so callers reach them without repeated id lookups. An instance is obtained through inflate or
 * bind. Inflate inflates the layout and hands its root to bind. Bind finds each child by resource
 * id, wraps the stock panel view in its own ViewQuickStockPanelBinding, and passes everything to
 * the private constructor. If any child is absent, bind throws a NullPointerException naming that
 * resource, so an instance never exists with a field left empty; the layout root must also be a
 * RelativeLayout, because bind casts it.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import si.garleno.moboswms.R;

/**
 * Immutable holder: every reference is final and set once in the constructor, so a binding stays
 * tied to the one view tree it was built from; a new tree such as a re-inflated layout needs a new
 * binding.
 */
public final class ContentIssueDocumentPositionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView contentIssueDocumentPositionsEmptyListviewNote;

  @NonNull
  public final ImageView contentIssueDocumentPositionsIvQuickModeGs1PendingBook;

  @NonNull
  public final ImageView contentIssueDocumentPositionsIvQuickModeGs1PendingCancel;

  @NonNull
  public final ImageView contentIssueDocumentPositionsIvQuickModeSsccClear;

  @NonNull
  public final LinearLayout contentIssueDocumentPositionsLlQuickModeGs1PendingActions;

  @NonNull
  public final LinearLayout contentIssueDocumentPositionsLlQuickModeSourceLocation;

  @NonNull
  public final LinearLayout contentIssueDocumentPositionsLlQuickModeStock;

  /**
   * Kept as a nested binding rather than a raw view, so the panel's inner views are reached
   * through this object's own fields instead of through another lookup.
   */
  @NonNull
  public final ViewQuickStockPanelBinding contentIssueDocumentPositionsQuickModeStockPanel;

  @NonNull
  public final RelativeLayout contentIssueDocumentPositionsRlQuickModeGs1Pending;

  @NonNull
  public final RelativeLayout contentIssueDocumentPositionsRlQuickModeSscc;

  /**
   * Row list of the layout; this binding only exposes it, so adapter and layout manager must be
   * set by the caller.
   */
  @NonNull
  public final RecyclerView contentIssueDocumentPositionsRvPosition;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeGs1PendingText;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeGs1PendingTitle;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeSourceLocationCode;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeSourceLocationTitle;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeSsccCode;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeSsccTitle;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvQuickModeStockTitle;

  @NonNull
  public final TextView contentIssueDocumentPositionsTvTitle;

  /**
   * Private, so bind is the only way in; it stores the references without checking them, and the
   * non-null guarantee rests entirely on the lookups in bind having succeeded first.
   */
  private ContentIssueDocumentPositionsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView contentIssueDocumentPositionsEmptyListviewNote,
      @NonNull ImageView contentIssueDocumentPositionsIvQuickModeGs1PendingBook,
      @NonNull ImageView contentIssueDocumentPositionsIvQuickModeGs1PendingCancel,
      @NonNull ImageView contentIssueDocumentPositionsIvQuickModeSsccClear,
      @NonNull LinearLayout contentIssueDocumentPositionsLlQuickModeGs1PendingActions,
      @NonNull LinearLayout contentIssueDocumentPositionsLlQuickModeSourceLocation,
      @NonNull LinearLayout contentIssueDocumentPositionsLlQuickModeStock,
      @NonNull ViewQuickStockPanelBinding contentIssueDocumentPositionsQuickModeStockPanel,
      @NonNull RelativeLayout contentIssueDocumentPositionsRlQuickModeGs1Pending,
      @NonNull RelativeLayout contentIssueDocumentPositionsRlQuickModeSscc,
      @NonNull RecyclerView contentIssueDocumentPositionsRvPosition,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeGs1PendingText,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeGs1PendingTitle,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeSourceLocationCode,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeSourceLocationTitle,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeSsccCode,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeSsccTitle,
      @NonNull TextView contentIssueDocumentPositionsTvQuickModeStockTitle,
      @NonNull TextView contentIssueDocumentPositionsTvTitle) {
    this.rootView = rootView;
    this.contentIssueDocumentPositionsEmptyListviewNote = contentIssueDocumentPositionsEmptyListviewNote;
    this.contentIssueDocumentPositionsIvQuickModeGs1PendingBook = contentIssueDocumentPositionsIvQuickModeGs1PendingBook;
    this.contentIssueDocumentPositionsIvQuickModeGs1PendingCancel = contentIssueDocumentPositionsIvQuickModeGs1PendingCancel;
    this.contentIssueDocumentPositionsIvQuickModeSsccClear = contentIssueDocumentPositionsIvQuickModeSsccClear;
    this.contentIssueDocumentPositionsLlQuickModeGs1PendingActions = contentIssueDocumentPositionsLlQuickModeGs1PendingActions;
    this.contentIssueDocumentPositionsLlQuickModeSourceLocation = contentIssueDocumentPositionsLlQuickModeSourceLocation;
    this.contentIssueDocumentPositionsLlQuickModeStock = contentIssueDocumentPositionsLlQuickModeStock;
    this.contentIssueDocumentPositionsQuickModeStockPanel = contentIssueDocumentPositionsQuickModeStockPanel;
    this.contentIssueDocumentPositionsRlQuickModeGs1Pending = contentIssueDocumentPositionsRlQuickModeGs1Pending;
    this.contentIssueDocumentPositionsRlQuickModeSscc = contentIssueDocumentPositionsRlQuickModeSscc;
    this.contentIssueDocumentPositionsRvPosition = contentIssueDocumentPositionsRvPosition;
    this.contentIssueDocumentPositionsTvQuickModeGs1PendingText = contentIssueDocumentPositionsTvQuickModeGs1PendingText;
    this.contentIssueDocumentPositionsTvQuickModeGs1PendingTitle = contentIssueDocumentPositionsTvQuickModeGs1PendingTitle;
    this.contentIssueDocumentPositionsTvQuickModeSourceLocationCode = contentIssueDocumentPositionsTvQuickModeSourceLocationCode;
    this.contentIssueDocumentPositionsTvQuickModeSourceLocationTitle = contentIssueDocumentPositionsTvQuickModeSourceLocationTitle;
    this.contentIssueDocumentPositionsTvQuickModeSsccCode = contentIssueDocumentPositionsTvQuickModeSsccCode;
    this.contentIssueDocumentPositionsTvQuickModeSsccTitle = contentIssueDocumentPositionsTvQuickModeSsccTitle;
    this.contentIssueDocumentPositionsTvQuickModeStockTitle = contentIssueDocumentPositionsTvQuickModeStockTitle;
    this.contentIssueDocumentPositionsTvTitle = contentIssueDocumentPositionsTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the layout root, not any parent it may have been attached to, even when inflate was
    // called with attachToParent set.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root carries no LayoutParams from a parent until the caller
   * adds it to one.
   */
  @NonNull
  public static ContentIssueDocumentPositionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the parent branch in the
    // three-argument overload is never taken on this path.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentIssueDocumentPositionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater and attaches by hand below; with true, LayoutInflater
    // would return the parent instead of the layout root, and bind would then look up ids and cast
    // the wrong view. The parent is still passed so the root's layout parameters are built against
    // it.
    View root = inflater.inflate(R.layout.content_issue_document_positions, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, since addView is called
    // on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so the root already sits in the parent when the child
    // lookups run; lookups search below rootView, so attaching does not change what they find.
    return bind(root);
  }

  @NonNull
  public static ContentIssueDocumentPositionsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a failed step the code after the block can
    // still tell which resource was missing.
    int id;
    // Labeled block: any break jumps past the return at its end straight to the throw, so the
    // success path and the single failure path share one exit for error reporting.
    missingId: {
      id = R.id.content_issue_document_positions_empty_listview_note;
      // Returns null when no view with this id is found under rootView. The view is assigned to
      // the declared type without a check, so a view of another class under this id fails with a
      // ClassCastException rather than reaching the null branch.
      TextView contentIssueDocumentPositionsEmptyListviewNote = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsEmptyListviewNote == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_iv_quick_mode_gs1_pending_book;
      ImageView contentIssueDocumentPositionsIvQuickModeGs1PendingBook = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsIvQuickModeGs1PendingBook == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_iv_quick_mode_gs1_pending_cancel;
      ImageView contentIssueDocumentPositionsIvQuickModeGs1PendingCancel = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsIvQuickModeGs1PendingCancel == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_iv_quick_mode_sscc_clear;
      ImageView contentIssueDocumentPositionsIvQuickModeSsccClear = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsIvQuickModeSsccClear == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_ll_quick_mode_gs1_pending_actions;
      LinearLayout contentIssueDocumentPositionsLlQuickModeGs1PendingActions = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsLlQuickModeGs1PendingActions == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_ll_quick_mode_source_location;
      LinearLayout contentIssueDocumentPositionsLlQuickModeSourceLocation = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsLlQuickModeSourceLocation == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_ll_quick_mode_stock;
      LinearLayout contentIssueDocumentPositionsLlQuickModeStock = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsLlQuickModeStock == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_quick_mode_stock_panel;
      // Looked up as a plain View because only its binding is kept; a null here takes the same
      // break as any other missing child.
      View contentIssueDocumentPositionsQuickModeStockPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsQuickModeStockPanel == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates from this point, before the lookups
      // that follow have run, so the panel's own required views are checked as part of binding
      // this layout.
      ViewQuickStockPanelBinding binding_contentIssueDocumentPositionsQuickModeStockPanel = ViewQuickStockPanelBinding.bind(contentIssueDocumentPositionsQuickModeStockPanel);

      id = R.id.content_issue_document_positions_rl_quick_mode_gs1_pending;
      RelativeLayout contentIssueDocumentPositionsRlQuickModeGs1Pending = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsRlQuickModeGs1Pending == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_rl_quick_mode_sscc;
      RelativeLayout contentIssueDocumentPositionsRlQuickModeSscc = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsRlQuickModeSscc == null) {
        break missingId;
      }

      // Lookups run in a fixed order and the first one missing stops the search. Example: if only
      // the list were missing, every earlier step passes, id is left holding
      // R.id.content_issue_document_positions_rv_position, and the error names that resource even
      // if later views are present.
      id = R.id.content_issue_document_positions_rv_position;
      RecyclerView contentIssueDocumentPositionsRvPosition = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsRvPosition == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_gs1_pending_text;
      TextView contentIssueDocumentPositionsTvQuickModeGs1PendingText = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeGs1PendingText == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_gs1_pending_title;
      TextView contentIssueDocumentPositionsTvQuickModeGs1PendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeGs1PendingTitle == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_source_location_code;
      TextView contentIssueDocumentPositionsTvQuickModeSourceLocationCode = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeSourceLocationCode == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_source_location_title;
      TextView contentIssueDocumentPositionsTvQuickModeSourceLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeSourceLocationTitle == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_sscc_code;
      TextView contentIssueDocumentPositionsTvQuickModeSsccCode = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeSsccCode == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_sscc_title;
      TextView contentIssueDocumentPositionsTvQuickModeSsccTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeSsccTitle == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_quick_mode_stock_title;
      TextView contentIssueDocumentPositionsTvQuickModeStockTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvQuickModeStockTitle == null) {
        break missingId;
      }

      id = R.id.content_issue_document_positions_tv_title;
      TextView contentIssueDocumentPositionsTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentIssueDocumentPositionsTvTitle == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. The cast throws a ClassCastException if
      // the layout root is not a RelativeLayout, for example when bind is handed a view from some
      // other layout.
      return new ContentIssueDocumentPositionsBinding((RelativeLayout) rootView,
          contentIssueDocumentPositionsEmptyListviewNote,
          contentIssueDocumentPositionsIvQuickModeGs1PendingBook,
          contentIssueDocumentPositionsIvQuickModeGs1PendingCancel,
          contentIssueDocumentPositionsIvQuickModeSsccClear,
          contentIssueDocumentPositionsLlQuickModeGs1PendingActions,
          contentIssueDocumentPositionsLlQuickModeSourceLocation,
          contentIssueDocumentPositionsLlQuickModeStock,
          binding_contentIssueDocumentPositionsQuickModeStockPanel,
          contentIssueDocumentPositionsRlQuickModeGs1Pending,
          contentIssueDocumentPositionsRlQuickModeSscc,
          contentIssueDocumentPositionsRvPosition,
          contentIssueDocumentPositionsTvQuickModeGs1PendingText,
          contentIssueDocumentPositionsTvQuickModeGs1PendingTitle,
          contentIssueDocumentPositionsTvQuickModeSourceLocationCode,
          contentIssueDocumentPositionsTvQuickModeSourceLocationTitle,
          contentIssueDocumentPositionsTvQuickModeSsccCode,
          contentIssueDocumentPositionsTvQuickModeSsccTitle,
          contentIssueDocumentPositionsTvQuickModeStockTitle,
          contentIssueDocumentPositionsTvTitle);
    }
    // Turns the integer id into its full resource name, in the form package:id/entry, e.g.
    // package:id/content_issue_document_positions_tv_title, so the message points at a layout
    // entry rather than at a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here instead of returning null means a caller never gets a partly filled binding;
    // the exception comes from bind, at creation time, instead of on a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
