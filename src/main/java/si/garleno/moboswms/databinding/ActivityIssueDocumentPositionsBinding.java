/*
 * Binds the views of the issue-document positions screen to typed fields, so callers reach them
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, both of which end in bind, or pass an already inflated root straight to bind. bind
 * casts the root to a CoordinatorLayout and looks up five descendant views by id. It builds the
 * holder only when all five are found; otherwise it throws, naming the missing id. getRoot returns
 * the root view, and the container field holds that same view.
 */
package si.garleno.moboswms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public final class ActivityIssueDocumentPositionsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the same object as rootView, because bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  public final CoordinatorLayout activityIssueDocumentPositionsClContainer;

  @NonNull
  public final LinearLayout activityIssueDocumentPositionsContainer;

  @NonNull
  public final ComposeView activityIssueDocumentPositionsDocumentToolbar;

  @NonNull
  public final Toolbar activityIssueDocumentPositionsToolbar;

  @NonNull
  public final TextView contentDocumentPositionsTvNumberOfPositions;

  @NonNull
  public final FloatingActionMenu fabIssueDocumentPositions;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup has returned a non-null view.
   */
  private ActivityIssueDocumentPositionsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout activityIssueDocumentPositionsClContainer,
      @NonNull LinearLayout activityIssueDocumentPositionsContainer,
      @NonNull ComposeView activityIssueDocumentPositionsDocumentToolbar,
      @NonNull Toolbar activityIssueDocumentPositionsToolbar,
      @NonNull TextView contentDocumentPositionsTvNumberOfPositions,
      @NonNull FloatingActionMenu fabIssueDocumentPositions) {
    this.rootView = rootView;
    this.activityIssueDocumentPositionsClContainer = activityIssueDocumentPositionsClContainer;
    this.activityIssueDocumentPositionsContainer = activityIssueDocumentPositionsContainer;
    this.activityIssueDocumentPositionsDocumentToolbar = activityIssueDocumentPositionsDocumentToolbar;
    this.activityIssueDocumentPositionsToolbar = activityIssueDocumentPositionsToolbar;
    this.contentDocumentPositionsTvNumberOfPositions = contentDocumentPositionsTvNumberOfPositions;
    this.fabIssueDocumentPositions = fabIssueDocumentPositions;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIssueDocumentPositionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIssueDocumentPositionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, while a
    // non-null parent still supplies its layout params. Attaching then happens through addView, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_issue_document_positions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIssueDocumentPositionsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the view it was looking
    // for, so the exception below names that view. The lookups run in a fixed order, so when
    // several views are absent only the first one is reported.
    missingId: {
      // Throws ClassCastException if the root is not a CoordinatorLayout. No lookup is needed
      // here, because the root itself is the container.
      CoordinatorLayout activityIssueDocumentPositionsClContainer = (CoordinatorLayout) rootView;

      id = R.id.activity_issue_document_positions_container;
      // A null result means no view with this id exists under rootView, and it ends the binding
      // immediately.
      LinearLayout activityIssueDocumentPositionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (activityIssueDocumentPositionsContainer == null) {
        break missingId;
      }

      id = R.id.activity_issue_document_positions_document_toolbar;
      ComposeView activityIssueDocumentPositionsDocumentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityIssueDocumentPositionsDocumentToolbar == null) {
        break missingId;
      }

      id = R.id.activity_issue_document_positions_toolbar;
      Toolbar activityIssueDocumentPositionsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityIssueDocumentPositionsToolbar == null) {
        break missingId;
      }

      id = R.id.content_document_positions_tv_number_of_positions;
      TextView contentDocumentPositionsTvNumberOfPositions = ViewBindings.findChildViewById(rootView, id);
      if (contentDocumentPositionsTvNumberOfPositions == null) {
        break missingId;
      }

      id = R.id.fab_issue_document_positions;
      FloatingActionMenu fabIssueDocumentPositions = ViewBindings.findChildViewById(rootView, id);
      if (fabIssueDocumentPositions == null) {
        break missingId;
      }

      return new ActivityIssueDocumentPositionsBinding((CoordinatorLayout) rootView,
          activityIssueDocumentPositionsClContainer, activityIssueDocumentPositionsContainer,
          activityIssueDocumentPositionsDocumentToolbar, activityIssueDocumentPositionsToolbar,
          contentDocumentPositionsTvNumberOfPositions, fabIssueDocumentPositions);
    }
    // Turns the numeric id into its full resource name, so the message identifies the view
    // readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
