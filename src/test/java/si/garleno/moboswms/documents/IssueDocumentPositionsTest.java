package si.garleno.moboswms.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.launch;
import static si.garleno.moboswms.StandInServer.openFirstDocument;
import static si.garleno.moboswms.StandInServer.openFromMenu;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.PackagingDialog;
import si.garleno.moboswms.documents.issue.IssueDocumentPositionsActivity;
import si.garleno.moboswms.documents.issue.IssuePositionDetailsActivity;

/**
 * The issue document's positions screen as the issue list opens it (document IZD-26-0001: water 12 of 24
 * issued, yoghurt 0 of 10), and its detail screen as a position's row opens it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDocumentPositionsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /** The issue menu's list, its only document's row tapped, the positions screen started with that intent. */
    private IssueDocumentPositionsActivity openDocument() {
        // Menu row 0, with -1 as the choice argument, opens the issue list; openFirstDocument then
        // taps the document row and launches the positions screen that the tap starts.
        IssueDocumentPositionsActivity positions = openFirstDocument(openFromMenu(0, -1), R.id.rv_document_head_element_ll_rowcontainer);
        // The positions load after the screen starts, so returning before the adapter exists would
        // make the tests' row lookups fail.
        waitUntil(() -> positions(positions).getAdapter() != null);
        return positions;
    }

    /** The detail screen the row of the position opens. */
    private IssuePositionDetailsActivity openPosition(IssueDocumentPositionsActivity positions, int row) {
        // Robolectric only records an activity start, so the detail screen's intent is taken from
        // the shadow and launched by hand. The click goes to the row's container view, not to the
        // row itself.
        row(positions(positions), row).findViewById(R.id.rv_document_positions_element_rl_rowcontainer).performClick();
        return launch(shadowOf(positions).getNextStartedActivity());
    }

    private static RecyclerView positions(Activity activity) {
        return activity.findViewById(R.id.content_issue_document_positions_rv_position);
    }

    /**
     * The amount text exactly as the row shows it, for example "12" on the water row before a test
     * issues anything.
     */
    private static String amount(Activity activity, int row) {
        return ((TextView) row(positions(activity), row).findViewById(R.id.rv_document_positions_element_tv_amount)).getText().toString();
    }

    /** The position's issued sum on the stand-in. */
    private BigDecimal sumOnServer(int productId) throws Exception {
        // Builds a client on the issue API path, calls it synchronously with 101 and the product
        // id, and returns the first position's sum_amount. A missing body or an empty list throws,
        // and waitForSum turns that into a failure.
        return WebService.createService(RestInterface.class, "AndroidIssueApi.svc/", context)
                .getDocumentPositionListByProductId(101, productId).execute().body().documentPositionList.get(0).sum_amount;
    }

    /**
     * compareTo ignores scale, so a stored 13.00 matches "13"; BigDecimal.equals would not match
     * them.
     */
    private void waitForSum(int productId, String sum) {
        waitUntil(() -> {
            try {
                return sumOnServer(productId).compareTo(new BigDecimal(sum)) == 0;
            } catch (Exception e) {
                // A failing request ends the wait as a test failure instead of being retried.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Hands the code to whatever scan interface BarcodeScanFlow currently holds, as a scanner
     * would, then idles the main looper so the screen's handling has run before the caller
     * continues.
     */
    private static void scan(String code) {
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the amount into the open amount dialog and confirms it. */
    private static void enterAmount(String amount) {
        // Idling first lets the dialog posted by the preceding click show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the latest dialog is an AppCompat AlertDialog holding the amount field; any
        // other dialog fails with a cast or null error.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_amount_input_et_amount)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs whatever the positive button posted, so the caller's waits
        // begin after the store has been requested.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDocumentsPositionsShow() {
        // Two positions: row 0 is product 1001 with 12 issued, and row 1 is the yoghurt.
        IssueDocumentPositionsActivity positions = openDocument();
        assertEquals(2, positions(positions).getAdapter().getItemCount());
        assertEquals("1001", ((TextView) row(positions(positions), 0).findViewById(R.id.rv_document_positions_element_tv_product_code)).getText().toString());
        assertEquals("12", amount(positions, 0));
        assertEquals("Yoghurt 1 l", ((TextView) row(positions(positions), 1).findViewById(R.id.rv_document_positions_element_tv_product_name)).getText().toString());
    }

    @Test
    public void closingAsksForTheNumberOfPackages() {
        // the list stored the document's settings, and 1006 asks for the number of packages
        IssueDocumentPositionsActivity positions = openDocument();
        // The close item only records the start of the final edit screen, so that screen is
        // launched here to check its layout.
        shadowOf(positions).clickMenuItem(R.id.action_close_document);
        Activity finalEdit = launch(shadowOf(positions).getNextStartedActivity());
        assertEquals(View.VISIBLE, finalEdit.findViewById(R.id.activity_final_edit_ll_packages).getVisibility());
    }

    @Test
    public void aProductScannedInQuickModeIssuesOnePiece() throws Exception {
        // Quick mode, with its warehouse, location id and location barcode, is stored in
        // preferences before openDocument, so the values are already in place when the screen
        // starts.
        CommonFunctions.setBooleanPreference(context, "quickmode_enabled", true);
        CommonFunctions.setIntPreference(context, "quickmode_warehouse_id", 1);
        CommonFunctions.setIntPreference(context, "quickmode_location_id", 11);
        CommonFunctions.setStringPreference(context, "quickmode_location_barcode", "LOC-A0101");
        IssueDocumentPositionsActivity positions = openDocument();

        // the drill asks for its serial; backing out of that input gives the scans back to the list
        scan("3830001000030");
        // The wait looks for the detail field itself, so an unrelated dialog cannot satisfy it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_detail_et_detail) != null);
        // cancel, unlike dismiss, also runs the dialog's cancel handling, which is the backing out
        // the comment above relies on.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        scan("3830001000016");
        waitForSum(1, "13");
        waitUntil(() -> "13".equals(amount(positions, 0)));
    }

    @Test
    public void lettersTypedIntoThePackagingSearchDoNotPrefixAScannersCode() {
        IssueDocumentPositionsActivity positions = openDocument();
        // A one-element array lets the callback lambda write its result; -1 means the callback has
        // not run yet.
        int[] added = {-1};
        // The dialog receives the positions screen's own document head from its intent and stores
        // the created value its callback reports.
        new PackagingDialog(positions, positions.getIntent().getParcelableExtra("DOCUMENT_HEAD"), (created, intoSscc) -> added[0] = created).show();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_packaging_list_search) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_packaging_list_search).requestFocus();

        // "pal" typed by hand into the search, then the pallet's barcode and Enter from the scanner in one burst
        long time = SystemClock.uptimeMillis();
        String keys = "pal3830001000061\n";
        for (int i = 0; i < keys.length(); i++) {
            char key = keys.charAt(i);
            // For i from 0 to 3 (p, a, l and the first digit) each step is 500 ms; from the second
            // digit on it is 5 ms. Enter therefore lands 65 ms after the first digit (13 steps of
            // 5), inside one burst.
            time += i <= 3 ? 500 : 5;
            // Only newline, digits and lowercase letters are mapped: newline becomes Enter, a
            // digit becomes KEYCODE_0 plus its value, and a letter becomes KEYCODE_A plus its
            // offset (p gives KEYCODE_A + 15).
            int code = key == '\n' ? KeyEvent.KEYCODE_ENTER : Character.isDigit(key) ? KeyEvent.KEYCODE_0 + key - '0' : KeyEvent.KEYCODE_A + key - 'a';
            // Down and up share one timestamp, and both go through the dialog the way a hardware
            // key would.
            dialog.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
            dialog.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, code, 0));
        }
        // Waits for the callback to fire; the value it reports must then be 1.
        waitUntil(() -> added[0] != -1);
        assertEquals(1, added[0]);
    }

    @Test
    public void theDetailScreenStoresAnEnteredAmount() throws Exception {
        IssuePositionDetailsActivity details = openPosition(openDocument(), 0);
        TextView item = details.findViewById(R.id.content_issue_position_details_common_tv_item_code);
        // The detail loads the position asynchronously, and its item code appears once loading is
        // done.
        waitUntil(() -> "1001".equals(item.getText().toString()));

        // Scanning the location barcode must show the location's code, which differs from the
        // barcode.
        scan("LOC-A0101");
        TextView location = details.findViewById(R.id.content_issue_position_details_common_tv_location_code);
        waitUntil(() -> "A-01-01".equals(location.getText().toString()));
        // The add button opens the amount dialog, which enterAmount fills with 5.
        details.findViewById(R.id.fab_issue_position_details_add_serial).performClick();
        enterAmount("5");

        waitForSum(1, "17");
        TextView issued = details.findViewById(R.id.content_issue_position_details_tv_amount);
        waitUntil(() -> issued.getText().toString().equals("Issued 17 of 24"));
        TextView stock = details.findViewById(R.id.content_issue_position_details_common_stock_amount_value);
        // Only the ending is compared, so the label's wording before the colon does not matter.
        waitUntil(() -> stock.getText().toString().endsWith(": 115"));
    }

    @Test
    public void anSsccScanIssuesItsContents() throws Exception {
        IssueDocumentPositionsActivity positions = openDocument();

        scan("00383000100000000018");
        waitForSum(1, "60");
        waitUntil(() -> "60".equals(amount(positions, 0)));
    }

    @Test
    public void theScalesWeightIsTakenAsTheAmount() throws Exception {
        IssueDocumentPositionsActivity positions = openDocument();

        // The menu item opens a dialog that lists scales; its RecyclerView has no id lookup here,
        // so it is found by type.
        shadowOf(positions).clickMenuItem(R.id.action_add_weight_product);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class) != null);
        RecyclerView scales = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        row(scales, 0).performClick();
        // Holding on to the chooser lets the wait notice the different dialog that the row click
        // opens, before that dialog's positive button is pressed.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() != chooser);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForSum(1, "18");
    }

    @Test
    public void aLotThatIsNotInStockIsRefusedWithTheCodesMessage() throws Exception {
        // Row 1 is the yoghurt position, product 2001.
        IssuePositionDetailsActivity details = openPosition(openDocument(), 1);
        TextView item = details.findViewById(R.id.content_issue_position_details_common_tv_item_code);
        waitUntil(() -> "2001".equals(item.getText().toString()));

        scan("LOC-A0102");
        TextView location = details.findViewById(R.id.content_issue_position_details_common_tv_location_code);
        waitUntil(() -> "A-01-02".equals(location.getText().toString()));
        // After the location, a lot code that is not in stock and an amount of 1 are entered.
        scan("L9999");
        enterAmount("1");

        // The expected message comes from resources, so the check follows whatever text the app
        // has for this case.
        String message = context.getString(R.string.position_details_negative_stock_not_allowed_title);
        waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        // Nothing was stored: the sum for product 2 stays zero, and the refusal dialog is still
        // open.
        assertEquals(0, sumOnServer(2).signum());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The texts shown in the view. */
    private static String texts(View v) {
        // Depth-first over the view tree: a TextView adds its own text, and a group adds each
        // child's texts, all joined with " | ", so contains finds a text anywhere in the dialog.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
