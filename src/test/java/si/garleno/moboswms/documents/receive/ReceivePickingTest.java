/*
 * These tests build the receive picking list (menu 5) or the refund list (menu 6), open its first
 * document's positions screen, and check it through the static Compose line state and direct REST
 * queries. Quick-mode tests first set shared preferences so a scan receives on the receiving area
 * location without any detail screen. Scans go in through BarcodeScanFlow's scan interface. Each
 * check waits with waitFrames until the Compose line state, the server's detail or SSCC lists, or
 * a shown dialog reflect the outcome. Outside quick mode, a scan that leaves one line opens the
 * expanded view, whose intent also feeds the linked orders screen.
 */
package si.garleno.moboswms.documents.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.openFirstDocument;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.shownDialog;
import static si.garleno.moboswms.StandInServer.waitFrames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentPositionLinkedOrders;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentsActivity;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingPositionExpandedViewActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;

/**
 * The receive picking positions screen, opened from the receive picking (and refund) list as the
 * program opens it, against the stand-in: its lines, quick-mode scans, SSCCs, the expanded view
 * and the linked orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivePickingTest {

    /**
     * Application context used for preferences, intents, strings and REST services.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private final Gson gson = new Gson();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /** The receive picking list of menu 5 (or the refunds of menu 6), its first document opened as the list opens it. */
    private Activity openDocument(boolean refund) throws Exception {
        Class<? extends Activity> listClass = refund ? RefundDocumentsActivity.class : ReceivePickingDocumentsActivity.class;
        // Refunds use menu 6 with document type 120, receive picking menu 5 with type 110.
        WorkerMenu menu = gson.fromJson(refund ? "{\"id_worker_menu\":6,\"title\":\"Refunds\",\"id_document_type\":120}"
                : "{\"id_worker_menu\":5,\"title\":\"Receive picking\",\"id_document_type\":110}", WorkerMenu.class);
        // Without this reset, the wait for lines below could pass at once on rows left from
        // before.
        DocumentPositionComposableKt.getDocumentPositions().setValue(new ArrayList<>()); // the lines of a screen of an earlier test
        Activity list = Robolectric.buildActivity(listClass, new Intent(context, listClass).putExtra("WORKER_MENU", menu)).setup().get();
        // Each list has its own row container id, which must match the list class built above.
        Activity positions = openFirstDocument(list, refund ? R.id.rv_document_overview_head_element_ll_rowcontainer : R.id.rv_document_head_element_ll_rowcontainer);
        // Returns once the positions screen has published its lines, so tests can read them with
        // no further wait.
        waitFrames(() -> !lines().isEmpty());
        return positions;
    }

    /**
     * Reads the static Compose state that the positions screen fills; it reflects what the screen
     * shows, not a fresh server query.
     */
    private static List<ResponseDocumentPosition> lines() {
        return DocumentPositionComposableKt.getDocumentPositions().getValue();
    }

    /** The received sum of the product's line, -1 while the line is not shown. */
    private static int sum(String productCode) {
        // Returns the sum of the first line with this product code; -1 lets waits like sum("1001")
        // == 25 keep polling while the line is missing.
        for (ResponseDocumentPosition line : lines()) if (line.product_code.equals(productCode)) return line.sum_amount.intValue();
        return -1;
    }

    private static ResponseDocumentPosition line(String productCode) {
        for (ResponseDocumentPosition line : lines()) if (line.product_code.equals(productCode)) return line;
        // Fails the test when the product has no shown line, rather than returning null.
        throw new AssertionError("no line " + productCode);
    }

    @Test
    public void theDocumentsLinesShow() throws Exception {
        openDocument(false);
        // Document 501 shows three lines, the count the new-line test in the detail tests builds
        // on.
        assertEquals(3, lines().size());
        ResponseDocumentPosition water = line("1001");
        assertEquals(48, water.expected_amount.intValue());
        // Product 1001 starts at 24 of 48 received, the base the quick-mode sums below count up
        // from.
        assertEquals(24, water.sum_amount.intValue());
        assertEquals("O-3002", water.picking_head);
    }

    /** Quick mode on the receiving area of warehouse 1. */
    private void quickMode() {
        // Quick mode is switched on through a shared preference before the positions screen opens.
        CommonFunctions.setBooleanPreference(context, "quickmode_enabled", true);
        // Sets the quick-mode location with warehouse 1, location 14, barcode LOC-REC and a
        // display name.
        CommonFunctions.setQuickModeLocation(context, 1, 14, "LOC-REC", "Receiving area");
    }

    private List<ResponseDocumentPositionDetail> details(int position) throws Exception {
        // Queries the receive API directly; unlike the other file's helper, IOException is left to
        // the test method here.
        return WebService.createService(RestInterface.class, "AndroidReceiveApi.svc/", context)
                .getDocumentPositionDetailListWithLocation(position, null).execute().body().documentPositionDetailList;
    }

    @Test
    public void aQuickModeScanReceivesOnePiece() throws Exception {
        quickMode();
        openDocument(false);
        // In quick mode a plain product code receives straight away, with no detail screen.
        scan("3830001000016");
        // The line of 1001 goes from 24 to 25, one piece per scan.
        waitFrames(() -> sum("1001") == 25);
        // Index 1 is taken because position 5011 already holds one detail before this receipt.
        ResponseDocumentPositionDetail received = details(5011).get(1);
        assertEquals("LOC-REC", received.location_to_barcode);
        assertEquals(1, received.detail_amount.intValue());
    }

    @Test
    public void twoScansAreAssembledIntoOneGs1ReceiveWithLotAndDate() throws Exception {
        quickMode();
        // Combining lets a GS1 scan without an amount wait for a second scan of the same product.
        CommonFunctions.setBooleanPreference(context, "automatically_combine_gs1_codes", true);
        // With this preference, the quick-mode amount is taken from the GS1 (30) element.
        CommonFunctions.setBooleanPreference(context, "quickmode_use_amount_from_gs1", true);
        openDocument(false);
        scan("(01)03830001000023(17)270331(10)L2611A");
        // The first scan carries lot and due date but no amount, so it is held as pending text and
        // nothing is stored yet.
        waitFrames(() -> !DocumentPositionComposableKt.getQuickModeGs1PendingText().getValue().isEmpty());
        assertTrue(details(5013).isEmpty());
        // The second scan of the same GTIN carries count 6, which completes the pending receive.
        scan("(01)03830001000023(30)6");
        waitFrames(() -> sum("2001") == 6);
        ResponseDocumentPositionDetail received = details(5013).get(0);
        assertEquals("L2611A", received.serial);
        // The (17) value 270331 is read as YYMMDD, giving 2027-03-31.
        assertEquals("2027-03-31", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(received.getSerialDueDate()));
        assertEquals(6, received.detail_amount.intValue());

        // a plain scan of a code no product has is refused, not taken for the product scanned before
        scan("9999999999994");
        waitFrames(() -> shownDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The code matches neither a product nor a location, so the refusal message appears
        // instead of a receipt for the pending product.
        assertTrue(message.getText().toString().startsWith(context.getString(R.string.code_is_not_product_or_location, "9999999999994")));
    }

    @Test
    public void aReceiveOntoANewSsccCreatesIt() throws Exception {
        quickMode();
        CommonFunctions.setBooleanPreference(context, "quickmode_use_amount_from_gs1", true);
        openDocument(false);
        // The (00) SSCC is new, and (30) gives an amount of 2.
        scan("(00)383000100000000049(01)03830001000016(30)2");
        // The line goes from 24 to 26, so the whole count from the code was received.
        waitFrames(() -> sum("1001") == 26);
        // the same code again is already scanned: not received twice
        scan("(00)383000100000000049(01)03830001000016(30)2");
        // Runs the main-thread work queued by the repeated scan before the SSCC list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<RequestSsccData> ssccs = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context)
                .getSsccList(501, null, null, false).execute().body();
        // The created SSCC is taken as the last entry of document 501's SSCC list.
        RequestSsccData created = ssccs.get(ssccs.size() - 1);
        assertEquals("383000100000000049", created.Code);
        assertEquals(1301, created.Id_status);
        // The new SSCC holds the 2 pieces from the (30) element.
        assertEquals(2, created.Amount.intValue());
    }

    @Test
    public void aScanOfAProductNotOnTheDocumentIsRefused() throws Exception {
        quickMode();
        openDocument(false);
        // In quick mode a product that has no line on the document is refused rather than
        // received.
        scan("3830001000047");
        waitFrames(() -> shownDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // startsWith allows for text after the formatted message.
        assertTrue(message.getText().toString().startsWith(context.getString(R.string.product_not_on_document, "3830001000047")));
        assertEquals(24, line("1001").sum_amount.intValue());
    }

    @Test
    public void aScannedLineOpensItsExpandedViewAndTheLinkedOrdersShowTheProductsOrders() throws Exception {
        // No quick-mode preferences are set here, so a scan filters the lines instead of
        // receiving.
        Activity positions = openDocument(false);
        // outside quick mode a scan filters the lines; the one line of the product, received on a location, opens expanded
        scan("3830001000016");
        // The expanded view is started asynchronously, so the wait lasts until Robolectric has
        // recorded the intent.
        waitFrames(() -> shadowOf(positions).peekNextStartedActivity() != null);
        Intent intent = shadowOf(positions).getNextStartedActivity();
        assertEquals(ReceivePickingPositionExpandedViewActivity.class.getName(), intent.getComponent().getClassName());
        // The expanded view is built from the captured intent so it gets the positions screen's
        // extras.
        Activity expanded = Robolectric.buildActivity(ReceivePickingPositionExpandedViewActivity.class, intent).setup().get();
        RecyclerView rows = expanded.findViewById(R.id.content_receive_picking_document_position_expanded_view_rv_position);
        TextView product = expanded.findViewById(R.id.content_receive_picking_document_position_expanded_view_tv_product);
        waitFrames(() -> rows.getAdapter() != null && product.getText().toString().contains("Mineral water"));
        assertEquals("O-3002", text(expanded, R.id.content_receive_picking_document_position_expanded_view_tv_order));
        // Shown as received/expected, the same 24 and 48 that theDocumentsLinesShow reads from the
        // line.
        assertEquals("24/48", text(expanded, R.id.content_receive_picking_document_position_expanded_view_tv_value_amount_received));
        assertEquals("LOC-A0101", text(expanded, R.id.content_receive_picking_document_position_expanded_view_tv_default_location));
        // The counter shows the line's place among the document's three lines.
        assertEquals("1/3", text(expanded, R.id.content_receive_picking_document_position_expanded_view_tv_navigation_counter));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("LOC-A0101", ((TextView) row(rows, 0).findViewById(R.id.rv_receive_allocation_element_tv_to_location_barcode)).getText().toString());
        // The right arrow moves to the next line, so the counter becomes 2/3 and the product
        // changes.
        expanded.findViewById(R.id.content_receive_picking_document_position_expanded_view_ib_right).performClick();
        waitFrames(() -> text(expanded, R.id.content_receive_picking_document_position_expanded_view_tv_navigation_counter).equals("2/3")
                && product.getText().toString().contains("Cordless drill"));

        // the linked orders of the product, with the extras the positions screen sends them
        ResponseDocumentPosition water = line("1001");
        // The linked orders intent copies every extra of the expanded view's intent, then adds
        // product id, name, the line itself and the expected sum as a string.
        Intent orders = new Intent(context, ReceivePickingDocumentPositionLinkedOrders.class)
                .putExtras(intent).putExtra("SPECIFIC_PRODUCT_ID", water.product_id).putExtra("PRODUCT_NAME", water.product_name)
                .putExtra("DOCUMENT_POSITION", water).putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", "48");
        Activity linked = Robolectric.buildActivity(ReceivePickingDocumentPositionLinkedOrders.class, orders).setup().get();
        RecyclerView orderRows = linked.findViewById(R.id.activity_receive_picking_document_position_linked_orders_rv_orders);
        waitFrames(() -> orderRows.getAdapter() != null);
        // One order row is expected, the O-3002 picking order of the line.
        assertEquals(1, orderRows.getAdapter().getItemCount());
        assertEquals("O-3002", ((TextView) row(orderRows, 0).findViewById(R.id.rv_picking_document_position_order_element_tv_order_number)).getText().toString());
        // The order row shows received over expected, matching the line's 24 of 48.
        assertEquals("24/48", ((TextView) row(orderRows, 0).findViewById(R.id.rv_picking_document_position_order_element_tv_amount)).getText().toString());
    }

    @Test
    public void aRefundFromTheRefundListShowsItsLines() throws Exception {
        // The refund list's first document has one line, product 1001 with 6 expected.
        openDocument(true);
        assertEquals(1, lines().size());
        assertEquals("1001", lines().get(0).product_code);
        assertEquals(6, lines().get(0).expected_amount.intValue());
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void scan(String code) {
        // Delivers the code through BarcodeScanFlow's scan interface, without any scanner.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }
}
