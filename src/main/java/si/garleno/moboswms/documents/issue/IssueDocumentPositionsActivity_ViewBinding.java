/*
 * Binds an issue document positions activity to its layout. The constructor resolves every
 * required view by id from a root view and assigns it to the matching activity field, and unbind
 * nulls them all. No click handlers are attached, so unbind has only field references to clear.
 * Each lookup throws if the id is missing from the hierarchy or, for typed lookups, if the view
 * has another class, so construction fails fast when the layout does not match. Unbind may be
 * called once; a second call throws.
 */
package si.garleno.moboswms.documents.issue;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;

import si.garleno.moboswms.R;

public class IssueDocumentPositionsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeated call.
   */
  private IssueDocumentPositionsActivity target;

  /**
   * Searches the whole window from the decor view, so the activity's content view must already be
   * set.
   */
  public IssueDocumentPositionsActivity_ViewBinding(IssueDocumentPositionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IssueDocumentPositionsActivity_ViewBinding(IssueDocumentPositionsActivity target,
      View source) {
    this.target = target;

    target.clContainer = Utils.findRequiredViewAsType(source, R.id.activity_issue_document_positions_cl_container, "field 'clContainer'", CoordinatorLayout.class);
    // The floating action menu is the clans FAB library class, so the layout must declare that
    // class at this id or the cast fails.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab_issue_document_positions, "field 'fab'", FloatingActionMenu.class);
    target.llDocumentToolbarContainer = Utils.findRequiredViewAsType(source, R.id.activity_issue_document_positions_container, "field 'llDocumentToolbarContainer'", LinearLayout.class);
    // A Compose host inside the view layout; binding only stores it and sets no content.
    target.documentToolbarView = Utils.findRequiredViewAsType(source, R.id.activity_issue_document_positions_document_toolbar, "field 'documentToolbarView'", ComposeView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_tv_title, "field 'tvTitle'", TextView.class);
    target.rvDocumentPositions = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_rv_position, "field 'rvDocumentPositions'", RecyclerView.class);
    target.tvEmptyListNotification = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_empty_listview_note, "field 'tvEmptyListNotification'", TextView.class);
    // Unlike its neighbours this id lacks the issue-specific prefix; whichever layout defines it
    // must still be part of this activity's hierarchy, or the lookup throws.
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.content_document_positions_tv_number_of_positions, "field 'tvCount'", TextView.class);
    target.llQuickModeLocation = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_ll_quick_mode_source_location, "field 'llQuickModeLocation'", LinearLayout.class);
    target.tvQuickModeLocation = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_tv_quick_mode_source_location_code, "field 'tvQuickModeLocation'", TextView.class);
    target.rlQuickModeSscc = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_rl_quick_mode_sscc, "field 'rlQuickModeSscc'", RelativeLayout.class);
    target.tvQuickModeSscc = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_tv_quick_mode_sscc_code, "field 'tvQuickModeSscc'", TextView.class);
    target.ivQuickModeSsccClear = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_iv_quick_mode_sscc_clear, "field 'ivQuickModeSsccClear'", ImageView.class);
    target.rlQuickModeGs1Pending = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_rl_quick_mode_gs1_pending, "field 'rlQuickModeGs1Pending'", RelativeLayout.class);
    target.tvQuickModeGs1PendingTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_tv_quick_mode_gs1_pending_title, "field 'tvQuickModeGs1PendingTitle'", TextView.class);
    target.tvQuickModeGs1PendingText = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_tv_quick_mode_gs1_pending_text, "field 'tvQuickModeGs1PendingText'", TextView.class);
    target.ivQuickModeGs1PendingBook = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_iv_quick_mode_gs1_pending_book, "field 'ivQuickModeGs1PendingBook'", ImageView.class);
    target.ivQuickModeGs1PendingCancel = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_iv_quick_mode_gs1_pending_cancel, "field 'ivQuickModeGs1PendingCancel'", ImageView.class);
    target.llQuickModeStock = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_ll_quick_mode_stock, "field 'llQuickModeStock'", LinearLayout.class);
    target.tvQuickModeStockTitle = Utils.findRequiredViewAsType(source, R.id.content_issue_document_positions_tv_quick_mode_stock_title, "field 'tvQuickModeStockTitle'", TextView.class);
    // The only untyped lookup: any view class is accepted for this panel, so the layout can change
    // its type without breaking binding.
    target.quickModeStockPanel = Utils.findRequiredView(source, R.id.content_issue_document_positions_quick_mode_stock_panel, "field 'quickModeStockPanel'");
  }

  @Override
  public void unbind() {
    IssueDocumentPositionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call stops at the check above.
    this.target = null;

    // Nulling the fields ends the activity's references to these views; any later use of a field
    // meets null.
    target.clContainer = null;
    target.fab = null;
    target.llDocumentToolbarContainer = null;
    target.documentToolbarView = null;
    target.tvTitle = null;
    target.rvDocumentPositions = null;
    target.tvEmptyListNotification = null;
    target.tvCount = null;
    target.llQuickModeLocation = null;
    target.tvQuickModeLocation = null;
    target.rlQuickModeSscc = null;
    target.tvQuickModeSscc = null;
    target.ivQuickModeSsccClear = null;
    target.rlQuickModeGs1Pending = null;
    target.tvQuickModeGs1PendingTitle = null;
    target.tvQuickModeGs1PendingText = null;
    target.ivQuickModeGs1PendingBook = null;
    target.ivQuickModeGs1PendingCancel = null;
    target.llQuickModeStock = null;
    target.tvQuickModeStockTitle = null;
    target.quickModeStockPanel = null;
  }
}
