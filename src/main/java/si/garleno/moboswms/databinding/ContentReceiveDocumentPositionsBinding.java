/*
 * Holds typed references to the views of the content_receive_document_positions layout. Either
 * inflate overload builds the view tree and hands its root to bind. bind looks up fourteen
 * descendant views by resource ID, in the order the fields are declared. Only when every one is
 * found does it pass them, with the root, to the private constructor. All fields are final and set
 * once, so a binding never changes after bind returns, and a layout lacking any of the IDs makes
 * bind throw instead of returning a partial binding.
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
 * Implements ViewBinding so callers can reach the layout through getRoot. Instances come only from
 * bind, because the constructor is private.
 */
public final class ContentReceiveDocumentPositionsBinding implements ViewBinding {
  /**
   * The view handed to bind, kept as a RelativeLayout after bind's cast. getRoot exposes it, while
   * every public field below points at one of its descendants.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is non-null by construction, because bind creates a binding only after every
   * lookup has succeeded.
   */
  @NonNull
  public final TextView contentDocumentPositionsTvNumberOfPositions;

  @NonNull
  public final TextView contentReceiveDocumentPositionsEmptyListviewNote;

  @NonNull
  public final ImageView contentReceiveDocumentPositionsIvQuickModeGs1PendingBook;

  @NonNull
  public final ImageView contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel;

  @NonNull
  public final LinearLayout contentReceiveDocumentPositionsLlQuickModeDestinationLocation;

  @NonNull
  public final LinearLayout contentReceiveDocumentPositionsLlQuickModeGs1PendingActions;

  @NonNull
  public final RelativeLayout contentReceiveDocumentPositionsRlQuickModeGs1Pending;

  @NonNull
  public final RecyclerView contentReceiveDocumentPositionsRvPosition;

  @NonNull
  public final TextView contentReceiveDocumentPositionsStatistic;

  @NonNull
  public final TextView contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode;

  @NonNull
  public final TextView contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle;

  @NonNull
  public final TextView contentReceiveDocumentPositionsTvQuickModeGs1PendingText;

  @NonNull
  public final TextView contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle;

  @NonNull
  public final TextView contentReceiveDocumentPositionsTvTitle;

  /**
   * Only stores its arguments and checks nothing, relying on bind to have rejected any absent
   * view. The argument order must match the call in bind: most parameters are TextViews, so
   * swapping two would still compile but wire a field to the wrong view.
   */
  private ContentReceiveDocumentPositionsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView contentDocumentPositionsTvNumberOfPositions,
      @NonNull TextView contentReceiveDocumentPositionsEmptyListviewNote,
      @NonNull ImageView contentReceiveDocumentPositionsIvQuickModeGs1PendingBook,
      @NonNull ImageView contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel,
      @NonNull LinearLayout contentReceiveDocumentPositionsLlQuickModeDestinationLocation,
      @NonNull LinearLayout contentReceiveDocumentPositionsLlQuickModeGs1PendingActions,
      @NonNull RelativeLayout contentReceiveDocumentPositionsRlQuickModeGs1Pending,
      @NonNull RecyclerView contentReceiveDocumentPositionsRvPosition,
      @NonNull TextView contentReceiveDocumentPositionsStatistic,
      @NonNull TextView contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode,
      @NonNull TextView contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle,
      @NonNull TextView contentReceiveDocumentPositionsTvQuickModeGs1PendingText,
      @NonNull TextView contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle,
      @NonNull TextView contentReceiveDocumentPositionsTvTitle) {
    this.rootView = rootView;
    this.contentDocumentPositionsTvNumberOfPositions = contentDocumentPositionsTvNumberOfPositions;
    this.contentReceiveDocumentPositionsEmptyListviewNote = contentReceiveDocumentPositionsEmptyListviewNote;
    this.contentReceiveDocumentPositionsIvQuickModeGs1PendingBook = contentReceiveDocumentPositionsIvQuickModeGs1PendingBook;
    this.contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel = contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel;
    this.contentReceiveDocumentPositionsLlQuickModeDestinationLocation = contentReceiveDocumentPositionsLlQuickModeDestinationLocation;
    this.contentReceiveDocumentPositionsLlQuickModeGs1PendingActions = contentReceiveDocumentPositionsLlQuickModeGs1PendingActions;
    this.contentReceiveDocumentPositionsRlQuickModeGs1Pending = contentReceiveDocumentPositionsRlQuickModeGs1Pending;
    this.contentReceiveDocumentPositionsRvPosition = contentReceiveDocumentPositionsRvPosition;
    this.contentReceiveDocumentPositionsStatistic = contentReceiveDocumentPositionsStatistic;
    this.contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode = contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode;
    this.contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle = contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle;
    this.contentReceiveDocumentPositionsTvQuickModeGs1PendingText = contentReceiveDocumentPositionsTvQuickModeGs1PendingText;
    this.contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle = contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle;
    this.contentReceiveDocumentPositionsTvTitle = contentReceiveDocumentPositionsTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentReceiveDocumentPositionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentReceiveDocumentPositionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_receive_document_positions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentReceiveDocumentPositionsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The lookups run in field order. If this ID and several later ones are all absent, the
      // error names only this one, because the first break ends the block.
      id = R.id.content_document_positions_tv_number_of_positions;
      // findChildViewById searches the children of rootView and their subtrees, not rootView
      // itself, so none of these IDs may sit on the root. When an ID appears more than once, the
      // match in the earliest child subtree wins.
      TextView contentDocumentPositionsTvNumberOfPositions = ViewBindings.findChildViewById(rootView, id);
      if (contentDocumentPositionsTvNumberOfPositions == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_empty_listview_note;
      // The generic result is cast to the declared type on assignment. An ID that matches a view
      // of another type therefore throws ClassCastException here rather than taking the
      // missing-view path.
      TextView contentReceiveDocumentPositionsEmptyListviewNote = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsEmptyListviewNote == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_iv_quick_mode_gs1_pending_book;
      ImageView contentReceiveDocumentPositionsIvQuickModeGs1PendingBook = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsIvQuickModeGs1PendingBook == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_iv_quick_mode_gs1_pending_cancel;
      ImageView contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_ll_quick_mode_destination_location;
      LinearLayout contentReceiveDocumentPositionsLlQuickModeDestinationLocation = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsLlQuickModeDestinationLocation == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_ll_quick_mode_gs1_pending_actions;
      LinearLayout contentReceiveDocumentPositionsLlQuickModeGs1PendingActions = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsLlQuickModeGs1PendingActions == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_rl_quick_mode_gs1_pending;
      RelativeLayout contentReceiveDocumentPositionsRlQuickModeGs1Pending = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsRlQuickModeGs1Pending == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_rv_position;
      RecyclerView contentReceiveDocumentPositionsRvPosition = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsRvPosition == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_statistic;
      TextView contentReceiveDocumentPositionsStatistic = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsStatistic == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_tv_quick_mode_destination_location_code;
      TextView contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_tv_quick_mode_destination_location_title;
      TextView contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_tv_quick_mode_gs1_pending_text;
      TextView contentReceiveDocumentPositionsTvQuickModeGs1PendingText = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsTvQuickModeGs1PendingText == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_tv_quick_mode_gs1_pending_title;
      TextView contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle == null) {
        break missingId;
      }

      id = R.id.content_receive_document_positions_tv_title;
      TextView contentReceiveDocumentPositionsTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentReceiveDocumentPositionsTvTitle == null) {
        break missingId;
      }

      // This cast is reached only after all fourteen views are found. A root of another type that
      // still contains every ID fails here with ClassCastException rather than with the
      // missing-view message.
      return new ContentReceiveDocumentPositionsBinding((RelativeLayout) rootView,
          contentDocumentPositionsTvNumberOfPositions, contentReceiveDocumentPositionsEmptyListviewNote,
          contentReceiveDocumentPositionsIvQuickModeGs1PendingBook,
          contentReceiveDocumentPositionsIvQuickModeGs1PendingCancel,
          contentReceiveDocumentPositionsLlQuickModeDestinationLocation,
          contentReceiveDocumentPositionsLlQuickModeGs1PendingActions,
          contentReceiveDocumentPositionsRlQuickModeGs1Pending,
          contentReceiveDocumentPositionsRvPosition, contentReceiveDocumentPositionsStatistic,
          contentReceiveDocumentPositionsTvQuickModeDestinationLocationCode,
          contentReceiveDocumentPositionsTvQuickModeDestinationLocationTitle,
          contentReceiveDocumentPositionsTvQuickModeGs1PendingText,
          contentReceiveDocumentPositionsTvQuickModeGs1PendingTitle,
          contentReceiveDocumentPositionsTvTitle);
    }
    // Runs only when the block was left by a break, with id still holding the ID that failed.
    // getResourceName turns that number into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a missing title gives "Missing required view with ID:
    // si.garleno.moboswms:id/content_receive_document_positions_tv_title". Callers see it as a
    // NullPointerException, not a dedicated type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
