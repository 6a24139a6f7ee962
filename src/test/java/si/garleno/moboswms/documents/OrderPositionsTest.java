package si.garleno.moboswms.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.shownDialog;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import si.garleno.moboswms.DefaultLocationAssignment;
import si.garleno.moboswms.DocumentNoteActivity;
import si.garleno.moboswms.QuickModeSettings;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.documents.order.OrderDocumentsActivity;
import si.garleno.moboswms.documents.order.OrderPositionDetailsActivity;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The order positions screen as the order list opens it (menu "Transfer orders", order M-3101: one
 * line of 24 pieces of product 1001 from location A-01-01), and the detail of a line.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPositionsTest {

    /**
     * Application context for the Session, preferences, resource strings and the REST clients.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /**
     * Set by openOrder and null until then; enableQuickMode needs it to pause and resume the
     * positions screen.
     */
    private ActivityController<? extends Activity> positionsScreen;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the menu is already in the Session when openOrder reads it
        // back into the list's intent under WORKER_MENU.
        Session.setMenu(new Gson().fromJson("{\"id_worker_menu\":8,\"title\":\"Transfer orders\",\"id_document_type\":30}", WorkerMenu.class), context);
    }

    /** The order list of the menu, the order chosen there, its positions screen started with the list's intent. */
    private Activity openOrder(String number) throws Exception {
        Intent listIntent = new Intent(context, OrderDocumentsActivity.class).putExtra("WORKER_MENU", Session.getMenu(context));
        // setup() takes the list through create, start and resume, which is what makes it begin
        // loading its documents.
        Activity list = Robolectric.buildActivity(OrderDocumentsActivity.class, listIntent).setup().get();
        RecyclerView documents = list.findViewById(R.id.activity_order_documents_rv_documents);
        // The list must hold all three documents before their rows are compared.
        waitUntil(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() == 3);
        // Every row is checked and the one whose ERP number matches is clicked. If none matches,
        // nothing is started and the wait below cannot succeed.
        for (int i = 0; i < 3; i++) {
            View row = row(documents, i);
            if (((TextView) row.findViewById(R.id.rv_picking_document_element_tv_picking_document_erp_head)).getText().toString().equals(number))
                row.findViewById(R.id.rv_picking_document_element_rl_rowcontainer).performClick();
        }
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The activity class comes from the intent, so the test follows whichever positions screen
        // the list chose for this order; the controller is kept so the screen can be paused later.
        positionsScreen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity positions = positionsScreen.get();
        // The adapter is only read once the lines have loaded.
        waitUntil(() -> lines(positions).getAdapter() != null);
        // the courier data preload runs silently; refusals show once it is done
        PostalDeliveryFunctions.Companion.isFinishedLoading().await();
        return positions;
    }

    private static RecyclerView lines(Activity positions) {
        return positions.findViewById(R.id.content_order_document_positions_rv_position);
    }

    /**
     * The first line's amount in the form picked/ordered, for example "0/24" before any pick.
     */
    private static String amount(Activity positions) {
        return ((TextView) row(lines(positions), 0).findViewById(R.id.rv_document_positions_element_tv_amount)).getText().toString();
    }

    /** The picked amount of the order's line on the stand-in. */
    private String picked() throws Exception {
        RestInterface api = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context);
        // Asks for order 3101's lines with null as the product and takes the first one;
        // toPlainString keeps a value such as 12 from printing in exponent form.
        return api.getOrderPositionListByProductId(3101, null).execute().body().pickingPositionList.get(0).sum_amount.toPlainString();
    }

    /** Quick mode switched on in the quick mode settings, as the screen's menu opens them. */
    private void enableQuickMode(Activity positions) {
        // The menu item only records the start of the settings screen, so the positions screen is
        // paused by hand, as happens when another activity comes to the front.
        shadowOf(positions).clickMenuItem(R.id.action_quick_operation_mode);
        positionsScreen.pause();
        Intent intent = shadowOf(positions).getNextStartedActivity();
        // The settings must be opened for this order, with document 3101 under DOCUMENT_HEAD.
        assertEquals(QuickModeSettings.class.getName(), intent.getComponent().getClassName());
        assertEquals(3101, ((ResponsePickingDocument) intent.getParcelableExtra("DOCUMENT_HEAD")).id);
        QuickModeSettings settings = Robolectric.buildActivity(QuickModeSettings.class, intent).setup().get();
        // Clicking the checkbox is the only action taken in the settings before they are finished.
        settings.findViewById(R.id.cb_content_quick_mode_enabled).performClick();
        settings.finish();
        // Resuming gives the positions screen the chance to react to the changed setting; the wait
        // then needs the adapter with its one line again.
        positionsScreen.resume();
        waitUntil(() -> lines(positions).getAdapter() != null && lines(positions).getAdapter().getItemCount() == 1);
    }

    /**
     * This helper does not idle the looper, so every caller waits for the outcome itself.
     */
    private static void scan(String code) {
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    @Test
    public void theLinesOfTheOrderShow() throws Exception {
        Activity positions = openOrder("M-3101");
        // One line, showing its product code, its name and 0 of 24 picked; the summary ends with
        // the line count followed by the totals.
        assertEquals(1, lines(positions).getAdapter().getItemCount());
        View line = row(lines(positions), 0);
        assertEquals("1001", ((TextView) line.findViewById(R.id.rv_document_positions_element_tv_product_code)).getText().toString());
        assertEquals("Mineral water 0.5 l", ((TextView) line.findViewById(R.id.rv_document_positions_element_tv_product_name)).getText().toString());
        assertEquals("0/24", amount(positions));
        assertTrue(((TextView) positions.findViewById(R.id.content_document_positions_tv_number_of_positions)).getText().toString().endsWith("1   0/24"));

        // a scanned product filters the lines: none for a product not on the order, its one line opens at once
        TextView empty = positions.findViewById(R.id.content_order_document_positions_empty_listview_note);
        // 3830001000023 is not on the order, so the list empties and shows the filter's
        // no-positions hint.
        scan("3830001000023");
        waitUntil(() -> lines(positions).getAdapter().getItemCount() == 0
                && empty.getText().toString().equals(positions.getString(R.string.document_filter_query_no_positions_hint)));
        // The order's own product matches exactly one line, so the scan opens that line's detail
        // instead of filtering.
        scan("3830001000016");
        waitUntil(() -> shadowOf(positions).peekNextStartedActivity() != null);
        assertEquals(OrderPositionDetailsActivity.class.getName(), shadowOf(positions).getNextStartedActivity().getComponent().getClassName());

        // the menu's screens get the order: its notes, the default location of its warehouse
        shadowOf(positions).clickMenuItem(R.id.action_show_note);
        Intent note = shadowOf(positions).getNextStartedActivity();
        assertEquals(DocumentNoteActivity.class.getName(), note.getComponent().getClassName());
        Activity notes = Robolectric.buildActivity(DocumentNoteActivity.class, note).setup().get();
        // With no notes for the order, the notes screen shows its empty view.
        waitUntil(() -> notes.findViewById(R.id.activity_document_note_tv_empty).getVisibility() == View.VISIBLE);
        shadowOf(positions).clickMenuItem(R.id.action_default_location_assignment);
        Intent defaultLocation = shadowOf(positions).getNextStartedActivity();
        assertEquals(DefaultLocationAssignment.class.getName(), defaultLocation.getComponent().getClassName());
        // The default location screen receives the order's warehouse, 1, under WAREHOUSE_ID.
        assertEquals(1, defaultLocation.getIntExtra("WAREHOUSE_ID", 0));
    }

    @Test
    public void aQuickModeScanPicksOnePiece() throws Exception {
        Activity positions = openOrder("M-3101");
        enableQuickMode(positions);

        scan("3830001000016");
        waitUntil(() -> amount(positions).equals("1/24"));
        assertEquals("1", picked());
        assertEquals(View.VISIBLE, positions.findViewById(R.id.content_order_document_positions_ll_quick_mode_stock).getVisibility());

        // with the amount input on, a scan whose amount is cancelled leaves the next scan its own product
        CommonFunctions.setBooleanPreference(context, "show_amount_input", true);
        scan("3830001000023");
        waitUntil(() -> shownDialog() != null);
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the negative button's handling before the next scan arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // This scan must be handled as product 1001, not as the cancelled product; entering 1
        // brings the line to 2/24.
        scan("3830001000016");
        waitUntil(() -> shownDialog() != null);
        ((EditText) shownDialog().findViewById(R.id.dialog_amount_input_et_amount)).setText("1");
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> amount(positions).equals("2/24"));
    }

    @Test
    public void aScanOfAProductNotOnTheOrderIsRefused() throws Exception {
        Activity positions = openOrder("M-3101");
        enableQuickMode(positions);

        scan("3830001000023");
        waitUntil(() -> shownDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Product 3830001000023 is not on the order."));
        assertEquals("0/24", amount(positions));
        assertEquals("0", picked());
    }

    @Test
    public void theDetailStoresAPickedAmount() throws Exception {
        Activity positions = openOrder("M-3101");
        // Tapping the line's container only records the start of the detail screen, so its intent
        // is launched by hand.
        row(lines(positions), 0).findViewById(R.id.rv_document_positions_element_rl_rowcontainer).performClick();
        Intent intent = shadowOf(positions).getNextStartedActivity();
        assertEquals(OrderPositionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(OrderPositionDetailsActivity.class, intent).setup().get();
        TextView stock = detail.findViewById(R.id.content_order_position_details_common_stock_amount_value);
        // The stock loads asynchronously; once it shows, the item, the location and the stock of
        // 120 are all filled in.
        waitUntil(() -> stock.getText().length() > 0);
        assertEquals("1001", ((TextView) detail.findViewById(R.id.content_order_position_details_common_tv_item_code)).getText().toString());
        assertEquals("A-01-01", ((TextView) detail.findViewById(R.id.content_order_position_details_common_tv_location_code)).getText().toString());
        assertEquals("120", stock.getText().toString());
        TextView amount = detail.findViewById(R.id.content_order_position_details_by_item_tv_amount);
        assertEquals("0/24", amount.getText().toString());

        // Tapping the item section opens the amount dialog, and idling shows it before it is read.
        detail.findViewById(R.id.content_order_position_details_common_rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_amount_input_et_amount)).setText("12");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> amount.getText().toString().equals("12/24"));
        assertEquals("12", picked());
        // the order stays open: RESULT_OK would send the positions screen back to the order list
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }

    @Test
    public void confirmingClosesTheOrder() throws Exception {
        Activity positions = openOrder("M-3101");
        // taps on close less than a second apart are ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing asks for confirmation; pressing its positive button confirms, and the screen
        // then starts the order list.
        shadowOf(positions).clickMenuItem(R.id.action_close_document);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> shadowOf(positions).peekNextStartedActivity() != null);
        assertEquals(OrderDocumentsActivity.class.getName(), shadowOf(positions).getNextStartedActivity().getComponent().getClassName());

        // Searches the order list for M-3101 with id_document_head -1 and ERP setting 8; after the
        // close, order 3101 must not appear among the first 100 results.
        Map<String, String> filter = new HashMap<>();
        filter.put("content", "M-3101");
        filter.put("id_document_head", "-1");
        filter.put("id_document_erp_setting", "8");
        RestInterface api = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context);
        assertFalse(api.getPickingDocumentList(0, 100, filter).execute().body().responsePickingDocumentList.stream().anyMatch(d -> d.id == 3101));

        // confirming it again is refused; a code without a text of the app's shows the general title, the server's detail beneath
        Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A second confirmation of order 3101 gets an error reply; requestIsErrorJson reports it
        // as an error and shows it in a dialog.
        assertTrue(CommonFunctions.requestIsErrorJson(screen, api.confirmPickingHead(1, 3101).execute()));
        assertEquals(context.getString(R.string.error_message_title) + "\n\nThe order is confirmed already.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The texts of the view's text views, one a line. */
    private static String texts(View view) {
        // A TextView yields its text and a newline; groups are walked in child order, so each text
        // sits on its own line for the contains check.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
