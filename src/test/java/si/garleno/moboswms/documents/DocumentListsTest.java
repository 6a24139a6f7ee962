/*
 * Opens each document list through StandInServer.openFromMenu, or in one case directly with an
 * intent, and checks the rows that come back from the server. It then clicks or scans to open a
 * document and inspects the intent the list starts. Lists load asynchronously, so loaded and
 * waitUntil gate every read, while documents, row and text locate the list and its cells.
 * waitForStarted consumes each started intent, so a later call waits for the next one and a final
 * null check proves nothing else was started. Session is changed only by logIn, to test a worker
 * who lacks the menu's setting.
 */
package si.garleno.moboswms.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.openFromMenu;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.shownDialog;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import si.garleno.moboswms.R;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentsActivity;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The document lists as the main menu opens them: each lists its menu's documents from the stand-in and
 * opens a document's positions screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListsTest {

    /**
     * The package prefix of the positions activities; for example POSITIONS plus
     * "issue.IssueDocumentPositionsActivity" gives the full class name an opened intent must name.
     */
    private static final String POSITIONS = "si.garleno.moboswms.documents.";
    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /**
     * The worker is parsed from JSON that holds only id_user, so all other worker fields keep
     * their defaults.
     */
    private void logIn(int idUser) {
        Session.setWorker(new Gson().fromJson("{\"id_user\":" + idUser + "}", ResponseWorker.class), context);
    }

    /**
     * Returns the same activity once its list has an adapter; a list screen that loads nothing on
     * open keeps a null adapter, which is why the picking search test does not call this.
     */
    private static Activity loaded(Activity list) {
        waitUntil(() -> documents(list).getAdapter() != null);
        return list;
    }

    private static RecyclerView documents(Activity list) {
        // Takes the first RecyclerView found in the window, so each list screen is expected to
        // hold one list.
        return (RecyclerView) find(list.getWindow().getDecorView(), RecyclerView.class);
    }

    private static String text(Activity list, int position, int id) {
        return ((TextView) row(documents(list), position).findViewById(id)).getText().toString();
    }

    private static boolean showsNotFound(Activity list) {
        // The empty-list label is found by its string resource, and its being visible is what
        // counts as "nothing found".
        TextView empty = (TextView) find(list.getWindow().getDecorView(), TextView.class, R.string.dialog_link_document_tv_empty_list);
        return empty.getVisibility() == View.VISIBLE;
    }

    private static void scan(String code) {
        // Delivers the code to the current scan receiver as a scanner read would.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    private static Intent waitForStarted(Activity list) {
        // peek leaves the intent in place while waiting, and getNextStartedActivity then removes
        // it, so the next call waits for a newly started activity.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity();
    }

    private static ResponseDocumentHead head(Intent intent) {
        // The document lists pass the opened document head as the DOCUMENT_HEAD parcelable extra.
        return intent.getParcelableExtra("DOCUMENT_HEAD");
    }

    @Test
    public void issueListOpensAnIssueDocument() throws Exception {
        // The issue list's title is checked as English text, and it holds one document.
        Activity list = loaded(openFromMenu(0, -1));
        assertEquals("Issue to customers", list.getTitle().toString());
        assertEquals(1, documents(list).getAdapter().getItemCount());
        assertEquals("IZD-26-0001", text(list, 0, R.id.rv_document_head_element_tv_wms_document_number));

        // The click goes to the row container view, which carries the row's listener.
        row(documents(list), 0).findViewById(R.id.rv_document_head_element_ll_rowcontainer).performClick();
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "issue.IssueDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(101, head(opened).id);
        assertEquals("IZD-26-0001", head(opened).document_wms_head);
        // started once the document's settings are stored for it
        assertEquals(1, Session.getDocumentSetting(1006, list).getIntValue());
    }

    @Test
    public void issuePickingListShowsTheChosenMenusDocuments() throws Exception {
        // The row shows both the WMS number and the ERP head of its picking order.
        Activity list = loaded(openFromMenu(1, 1));
        assertEquals(1, documents(list).getAdapter().getItemCount());
        assertEquals("NAE-26-0001", text(list, 0, R.id.rv_document_head_element_tv_wms_document_number));
        assertEquals("O-3003", text(list, 0, R.id.rv_document_head_element_tv_picking_erp_head));

        row(documents(list), 0).findViewById(R.id.rv_document_head_element_ll_rowcontainer).performClick();
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "issue.picking.IssuePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(202, head(opened).id);
        // SOURCE_ACTIVITY tells the shared positions screen which list opened it; batch picking
        // opens the same activity with a different value.
        assertEquals("ISSUE_PICKING_DOCUMENTS", opened.getStringExtra("SOURCE_ACTIVITY"));
    }

    @Test
    public void batchPickingListOpensTheBatchDocument() throws Exception {
        // Row 0 is checked by its ERP head and row 1 by its WMS head, in the batch row layout.
        Activity list = loaded(openFromMenu(2, -1));
        assertEquals(3, documents(list).getAdapter().getItemCount());
        assertEquals("O-3005", text(list, 0, R.id.rv_picking_batch_document_element_tv_picking_batch_document_erp_head));
        assertEquals("SKP-26-0001", text(list, 1, R.id.rv_picking_batch_document_element_tv_picking_batch_document_wms_head));

        row(documents(list), 1).findViewById(R.id.rv_picking_batch_document_element_rl_rowcontainer).performClick();
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "issue.picking.IssuePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(401, head(opened).id);
        assertEquals("ISSUE_BATCH_PICKING_DOCUMENTS", opened.getStringExtra("SOURCE_ACTIVITY"));
        // Without a scanned product, the intent carries no SPECIFIC_PRODUCT.
        assertNull(opened.getStringExtra("SPECIFIC_PRODUCT"));

        // a scanned product finds the orders that hold it, and the positions show that product
        scan("3830001000023");
        // The scan narrows the list to the one order O-3006, and opening it passes the product's
        // id 2001 on to the positions.
        waitUntil(() -> documents(list).getAdapter().getItemCount() == 1);
        assertEquals("O-3006", text(list, 0, R.id.rv_picking_batch_document_element_tv_picking_batch_document_erp_head));
        row(documents(list), 0).findViewById(R.id.rv_picking_batch_document_element_rl_rowcontainer).performClick();
        assertEquals("2001", waitForStarted(list).getStringExtra("SPECIFIC_PRODUCT"));

        // An unknown code empties the list and shows the not-found label instead of keeping the
        // earlier rows.
        scan("O-9999");
        waitUntil(() -> showsNotFound(list));
        assertEquals(0, documents(list).getAdapter().getItemCount());
    }

    @Test
    public void receivePickingListOpensWithTheMenu() throws Exception {
        Activity list = loaded(openFromMenu(3, -1));
        assertEquals(1, documents(list).getAdapter().getItemCount());
        assertEquals("PRE-26-0001", text(list, 0, R.id.rv_document_head_element_tv_wms_document_number));

        row(documents(list), 0).findViewById(R.id.rv_document_head_element_ll_rowcontainer).performClick();
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "receive.picking.ReceivePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(501, head(opened).id);
        assertEquals("RECEIVE_PICKING_DOCUMENTS", opened.getStringExtra("SOURCE_ACTIVITY"));
        // The menu the list was opened with is passed on as WORKER_MENU, here with id 5.
        assertEquals(5, ((WorkerMenu) opened.getParcelableExtra("WORKER_MENU")).getId_worker_menu());
    }

    @Test
    public void refundListOpensARefundIntoTheWarehouseAsAReceive() throws Exception {
        Activity list = loaded(openFromMenu(4, -1));
        assertEquals(1, documents(list).getAdapter().getItemCount());
        // The refund list uses the overview row layout, which also shows the destination
        // warehouse.
        assertEquals("VRA-26-0001", text(list, 0, R.id.rv_document_overview_head_element_tv_wms_document_number));
        assertEquals("Main warehouse", text(list, 0, R.id.rv_document_overview_document_head_element_tv_destination_warehouse_name));

        row(documents(list), 0).findViewById(R.id.rv_document_overview_head_element_ll_rowcontainer).performClick();
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "receive.picking.ReceivePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(601, head(opened).id);
        // A refund opens the receive positions activity, told apart only by the REFUND flag.
        assertTrue(opened.getBooleanExtra("REFUND", false));
    }

    @Test
    public void pickingSearchOpensTheDocumentOfAScannedOrder() throws Exception {
        Activity list = openFromMenu(5, -1);
        // The picking search list shows nothing until a code is scanned, so its adapter is still
        // null.
        assertNull(documents(list).getAdapter());

        // Scanning order O-3002 opens receive document 501 directly, without a row being clicked,
        // and marks the intent with PICKING_SEARCH and menu 7.
        scan("O-3002");
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "receive.picking.ReceivePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(501, head(opened).id);
        assertTrue(opened.getBooleanExtra("PICKING_SEARCH", false));
        assertEquals(7, ((WorkerMenu) opened.getParcelableExtra("WORKER_MENU")).getId_worker_menu());

        // A product barcode opens issue picking document 201 with that product's id 4001.
        scan("3830001000047");
        opened = waitForStarted(list);
        assertEquals(POSITIONS + "issue.picking.IssuePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        assertEquals(201, head(opened).id);
        assertEquals("4001", opened.getStringExtra("SPECIFIC_PRODUCT"));

        // an order without a document cannot open; an unknown code finds nothing
        scan("O-3004");
        // The not-linked case shows a dialog carrying the document_not_linked text instead of
        // starting an activity.
        waitUntil(() -> shownDialog() != null);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, R.string.document_not_linked) != null);
        scan("X-1");
        waitUntil(() -> showsNotFound(list));
        // Since each earlier intent was consumed, null here means neither of the last two scans
        // started anything.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void orderListFiltersByATypedNumber() throws Exception {
        Activity list = loaded(openFromMenu(6, -1));
        assertEquals(3, documents(list).getAdapter().getItemCount());
        EditText search = (EditText) find(list.getWindow().getDecorView(), EditText.class);

        search.setText("M-3201");
        // IME_ACTION_SEARCH sent to the field runs the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> documents(list).getAdapter().getItemCount() == 1);
        assertEquals("M-3201", text(list, 0, R.id.rv_picking_document_element_tv_picking_document_erp_head));
        row(documents(list), 0).findViewById(R.id.rv_picking_document_element_rl_rowcontainer).performClick();
        Intent opened = waitForStarted(list);
        assertEquals(POSITIONS + "order.OrderDocumentPositionsActivity", opened.getComponent().getClassName());
        // Order documents are passed as a PICKING_DOCUMENT extra rather than a DOCUMENT_HEAD;
        // M-3201 has id 3201 and document type 32.
        ResponsePickingDocument order = opened.getParcelableExtra("PICKING_DOCUMENT");
        assertEquals(3201, order.id);
        assertEquals(32, order.document_type_id);

        search.setText("nothing");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> showsNotFound(list));
    }

    @Test
    public void aWorkerWithoutTheMenusSettingSeesNoDocuments() throws Exception {
        // The session switches to worker 2 before the list is opened.
        logIn(2);
        // The same menu id 5 gives one document through openFromMenu in the receive picking test;
        // here, started directly for worker 2, it gives none.
        WorkerMenu receive = new Gson().fromJson("{\"id_worker_menu\":5,\"title\":\"Receive picking\",\"id_document_type\":110}", WorkerMenu.class);
        Intent intent = new Intent(context, ReceivePickingDocumentsActivity.class).putExtra("WORKER_MENU", receive);
        Activity list = loaded(Robolectric.buildActivity(ReceivePickingDocumentsActivity.class, intent).setup().get());
        assertEquals(0, documents(list).getAdapter().getItemCount());
        // An empty result shows the not-found label, not just an empty list.
        assertTrue(showsNotFound(list));
    }
}
