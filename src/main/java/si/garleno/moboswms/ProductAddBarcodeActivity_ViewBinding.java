/*
 * Connects a ProductAddBarcodeActivity's view fields to views found under a root view and sends
 * clicks on the item row to the activity's onItemClick. unbind reverses this. Every lookup is
 * required, so the layout must already be in place when the constructor runs. unbind may be called
 * only once, because the first call clears the target.
 */
package si.garleno.moboswms;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class ProductAddBarcodeActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private ProductAddBarcodeActivity target;

  /**
   * Kept only so that unbind can detach the click listener from the item row.
   */
  private View view7f090420;

  public ProductAddBarcodeActivity_ViewBinding(ProductAddBarcodeActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ProductAddBarcodeActivity_ViewBinding(final ProductAddBarcodeActivity target, View source) {
    this.target = target;

    View view;
    target.tvItemCode = Utils.findRequiredViewAsType(source, R.id.content_product_add_barcode_common_tv_item_code, "field 'tvItemCode'", TextView.class);
    target.tvItemName = Utils.findRequiredViewAsType(source, R.id.content_product_add_barcode_common_tv_item_name, "field 'tvItemName'", TextView.class);
    target.tvMeasureUnit = Utils.findRequiredViewAsType(source, R.id.content_product_add_barcode_common_tv_measure_unit, "field 'tvMeasureUnit'", TextView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.content_product_add_barcode_tv_action, "field 'tvAction'", TextView.class);
    // One lookup serves both the llItem field and the click handler, and the description names
    // both so a failed lookup reports each of them.
    view = Utils.findRequiredView(source, R.id.content_product_add_barcode_common_ll_item, "field 'llItem' and method 'onItemClick'");
    target.llItem = Utils.castView(view, R.id.content_product_add_barcode_common_ll_item, "field 'llItem'", LinearLayout.class);
    view7f090420 = view;
    // Butter Knife's debouncing listener drops rapid repeat taps, so a double tap calls
    // onItemClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.content_product_add_barcode_by_serial_tv_item_title, "field 'tvItemTitle'", TextView.class);
    target.fabMenu = Utils.findRequiredViewAsType(source, R.id.fab_menu_product_add_barcode, "field 'fabMenu'", FloatingActionMenu.class);
    target.fabAddSerial = Utils.findRequiredViewAsType(source, R.id.fab_product_add_barcode_add_serial, "field 'fabAddSerial'", FloatingActionButton.class);
    target.vsLot = Utils.findRequiredViewAsType(source, R.id.stub_product_add_barcode_list, "field 'vsLot'", ViewStub.class);
  }

  @Override
  public void unbind() {
    ProductAddBarcodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a second unbind call fails fast instead of
    // nulling the fields again.
    this.target = null;

    target.tvItemCode = null;
    target.tvItemName = null;
    target.tvMeasureUnit = null;
    target.tvAction = null;
    target.llItem = null;
    target.tvItemTitle = null;
    target.fabMenu = null;
    target.fabAddSerial = null;
    target.vsLot = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the row
    // view.
    view7f090420.setOnClickListener(null);
    view7f090420 = null;
  }
}
