/*
 * Connects PositionNoteActivity's three annotated view fields to views found by id, and clears
 * them again on unbind. The one-argument constructor searches the activity window's decor view,
 * while the two-argument one searches any given root. unbind works once per binding; a second call
 * throws.
 */
package si.garleno.moboswms;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;

public class PositionNoteActivity_ViewBinding implements Unbinder {
  private PositionNoteActivity target;

  @UiThread
  public PositionNoteActivity_ViewBinding(PositionNoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PositionNoteActivity_ViewBinding(PositionNoteActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.container = Utils.findRequiredViewAsType(source, R.id.activity_position_note_cl_container, "field 'container'", CoordinatorLayout.class);
    target.tvPositionNote = Utils.findRequiredViewAsType(source, R.id.content_position_note_tv_note, "field 'tvPositionNote'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab_position_note, "field 'fab'", FloatingActionMenu.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PositionNoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind hit the null check above and throw.
    this.target = null;

    // Dropping these references keeps the activity from holding its views after unbinding.
    target.container = null;
    target.tvPositionNote = null;
    target.fab = null;
  }
}
