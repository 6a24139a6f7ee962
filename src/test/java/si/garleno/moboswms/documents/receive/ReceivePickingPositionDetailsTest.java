/*
 * These tests build the receive picking or refund document list for a worker menu, open its first
 * document's positions screen, and reach the position detail in one of two ways: by tapping a
 * product line in the Compose list, or by invoking a positions menu item. The detail activity is
 * then built from the intent the positions screen started. Scans go in through BarcodeScanFlow's
 * scan interface and amounts through the amount dialog. waitFrames polls until a private flag,
 * read by reflection, or a direct REST query through WebService shows the outcome: stored details,
 * document lines and lot stock.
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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentPositionsActivity;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentsActivity;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingPositionDetailsActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.ui.component.ActionItem;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;
import si.garleno.moboswms.ui.component.MenuItemsComposableKt;

/**
 * Receiving a line in the position detail, opened from the receive picking positions screen (a
 * tapped line) as the program opens it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivePickingPositionDetailsTest {

    /**
     * Application context used to create the REST services, resolve strings and build intents.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private final Gson gson = new Gson();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /** The menu's list (5 receive picking, 6 refunds) and its first document's positions, as the list opens them. */
    private ReceivePickingDocumentPositionsActivity openPositions(int menuId) throws Exception {
        // Only menu 6 takes the refund path; any other id opens the receive picking list.
        boolean refund = menuId == 6;
        Class<? extends Activity> listClass = refund ? RefundDocumentsActivity.class : ReceivePickingDocumentsActivity.class;
        // The menu is parsed from inline JSON with document type 120 for refunds and 110
        // otherwise, so menuId 5 yields
        // {"id_worker_menu":5,"title":"Receive","id_document_type":110}.
        WorkerMenu menu = gson.fromJson("{\"id_worker_menu\":" + menuId + ",\"title\":\"Receive\",\"id_document_type\":" + (refund ? 120 : 110) + "}", WorkerMenu.class);
        // The menu is put into Session and also passed as the WORKER_MENU extra of the list's
        // intent.
        Session.setMenu(menu, context);
        // Clearing this static state matters because the wait below passes as soon as the list is
        // non-empty, which stale rows would satisfy at once.
        DocumentPositionComposableKt.getDocumentPositions().setValue(new ArrayList<>()); // the lines of a screen of an earlier test
        Activity list = Robolectric.buildActivity(listClass, new Intent(context, listClass).putExtra("WORKER_MENU", menu)).setup().get();
        // The two list screens lay out their rows with different container ids, so the id chosen
        // must match the list class built above.
        ReceivePickingDocumentPositionsActivity positions = openFirstDocument(list, refund ? R.id.rv_document_overview_head_element_ll_rowcontainer : R.id.rv_document_head_element_ll_rowcontainer);
        // Returns only after the positions screen has filled the shared Compose list, so callers
        // can tap lines or menu items right away.
        waitFrames(() -> !DocumentPositionComposableKt.getDocumentPositions().getValue().isEmpty());
        return positions;
    }

    /** The position detail the positions screen starts. */
    private Activity startedDetail(Activity positions) {
        // The positions screen starts the detail asynchronously; peek leaves the recorded intent
        // in place so getNextStartedActivity can take it on the next line.
        waitFrames(() -> shadowOf(positions).peekNextStartedActivity() != null);
        Intent detail = shadowOf(positions).getNextStartedActivity();
        // Fails early if the positions screen started some screen other than the detail.
        assertEquals(ReceivePickingPositionDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // Building the detail from the captured intent carries over every extra the positions
        // screen put in it; setup runs create, start and resume.
        return Robolectric.buildActivity(ReceivePickingPositionDetailsActivity.class, detail).setup().get();
    }

    /** The line of the product tapped on the Compose list. */
    private Activity openLine(int menuId, String productCode) throws Exception {
        ReceivePickingDocumentPositionsActivity positions = openPositions(menuId);
        View decor = positions.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080x1920 so the Compose content has a size
        // and its semantics nodes can be searched.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // The ComposeView's first child is the Compose root; its unmerged semantics tree is
        // searched from the top with no clickable ancestor yet, and the assert fails if no
        // clickable node showing productCode was found or its action returned false.
        assertTrue(tap(((ViewRootForTest) find(decor, ComposeView.class).getChildAt(0)).getSemanticsOwner().getUnmergedRootSemanticsNode(), productCode, null));
        return startedDetail(positions);
    }

    /** Taps the nearest clickable node above the node that shows the text. */
    private static boolean tap(SemanticsNode node, String text, SemanticsNode clickable) {
        // A node with an OnClick action replaces the inherited one, so a text node is paired with
        // its nearest clickable ancestor, or with itself if it is clickable.
        if (node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) clickable = node;
        // Nodes without a Text property yield null and are only descended through.
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        // The match is on exact equality with any of the node's texts; a matching text with no
        // clickable node above it is skipped, and the search goes on.
        if (clickable != null && texts != null && texts.stream().anyMatch(t -> t.getText().equals(text))) {
            // Returns whatever the click action reports, which openLine asserts is true.
            return clickable.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
        }
        // Depth-first search that stops at the first successful tap, so only one line is tapped
        // even if the text appears more than once.
        for (SemanticsNode child : node.getChildren()) if (tap(child, text, clickable)) return true;
        return false;
    }

    /** The menu item of the positions screen chosen. */
    private Activity openMenuItem(int menuId, int item) throws Exception {
        ReceivePickingDocumentPositionsActivity positions = openPositions(menuId);
        // Clicks every menu item whose id equals item; the items come from global Compose state
        // that the opened positions screen filled.
        for (ActionItem action : MenuItemsComposableKt.getMenuItems()) {
            if (action.getId() == item) action.getClickAction().invoke();
        }
        return startedDetail(positions);
    }

    private List<ResponseDocumentPositionDetail> details(int position) {
        try {
            // A checked IOException is rethrown as AssertionError so this helper can be called
            // inside waitFrames lambdas.
            return WebService.createService(RestInterface.class, "AndroidReceiveApi.svc/", context)
                    .getDocumentPositionDetailListWithLocation(position, null).execute().body().documentPositionDetailList;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void scan(String code) {
        // Delivers the code through the scan interface held by BarcodeScanFlow's companion, with
        // no scanner involved.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    private static String dialogMessage() {
        // Reads the text of the standard message view of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aLotIsStoredWithItsDueDateAndDeletingItRestoresTheSums() throws Exception {
        // Menu 5 is receive picking; the detail opens on the line showing product 2001.
        Activity detail = openLine(5, "2001");
        scan("LOC-A0102");
        // The location must be confirmed before the product scan, so the test waits on the
        // detail's private flag.
        waitFrames(() -> field(detail, "locationConfirmed").equals(true));
        // one GS1 code: the product, its lot and its due date; the amount is entered
        scan("(01)03830001000023(17)270531(10)L2612B");
        // Waiting for a dialog that has the amount field keeps any other dialog from passing the
        // check.
        waitFrames(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_amount_input_et_amount) != null);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.dialog_amount_input_et_amount)).setText("4");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the server until position 5013 holds a detail, which shows the amount dialog's
        // confirmation reached the server.
        waitFrames(() -> !details(5013).isEmpty());
        ResponseDocumentPositionDetail stored = details(5013).get(0);
        assertEquals("L2612B", stored.serial);
        // The GS1 (17) element is read as YYMMDD, so 270531 gives 2027-05-31; Locale.US keeps the
        // formatted digits fixed.
        assertEquals("2027-05-31", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(stored.getSerialDueDate()));
        assertEquals(4, stored.detail_amount.intValue());
        // Detail and line sum are both 4, so the line had nothing received before this test's
        // receipt.
        assertEquals(4, stored.position_sum_amount.intValue());
        // The lot's stock on location 12 of product 2 is 28 here and 24 after the deletion below,
        // so receiving 4 added to 24 pieces already there.
        assertEquals(28, stock(2, 12, "L2612B"));

        // the lot's row checked and deleted: the line's sum and the location's stock go back
        RecyclerView lots = detail.findViewById(R.id.content_receive_picking_position_details_by_lot_rv_position_details);
        // Waits for the lot list to show exactly the one stored row before it is checked.
        waitFrames(() -> lots.getAdapter() != null && lots.getAdapter().getItemCount() == 1);
        row(lots, 0).findViewById(R.id.content_picking_position_lots_cb_lot).performClick();
        // The options menu's delete action removes the checked lot row.
        shadowOf(detail).clickMenuItem(R.id.action_delete_selection);
        // The deletion is done once the server returns no details for the position.
        waitFrames(() -> details(5013).isEmpty());
        assertEquals(24, stock(2, 12, "L2612B"));
        // The first line that document 501's position list returns has its sum back at 0, undoing
        // the 4 received above.
        assertEquals(0, WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", context)
                .getReceivePickingDocumentPositionList(501, true, false, 2).execute().body().documentPositionList.get(0).sum_amount.intValue());
    }

    @Test
    public void aServiceWithoutAnOrderLinkIsAddedAsANewLine() throws Exception {
        // Menu item 6 of the positions screen opens the detail with no existing line.
        Activity detail = openMenuItem(5, 6);
        // a new line may take services only (document setting 2001 is not loaded here), which need no location
        scan("3830001000054");
        // Services need no location, so only product confirmation is awaited before the amount is
        // entered.
        waitFrames(() -> field(detail, "productConfirmed").equals(true));
        detail.findViewById(R.id.content_receive_picking_position_details_by_item_ll_amount).performClick();
        waitFrames(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_amount_input_et_amount) != null);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.dialog_amount_input_et_amount)).setText("3");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Document 501 has three lines; a fourth shows the service was added as a new line.
        waitFrames(() -> lines(501).size() == 4);
        // The new line is expected last in the returned list.
        ResponseDocumentPosition added = lines(501).get(3);
        assertEquals("9001", added.product_code);
        assertEquals(3, added.sum_amount.intValue());
    }

    private List<ResponseDocumentPosition> lines(int head) {
        try {
            // Passes null as the last argument, where the check in the first test passes 2.
            return WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", context)
                    .getReceivePickingDocumentPositionList(head, true, false, null).execute().body().documentPositionList;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stock of the product's lot on the location, as the stand-in's lot stock reports it. */
    private int stock(int product, int location, String lot) throws Exception {
        // Sums the amount of every row whose serial equals lot, ignoring other lots; rows without
        // a serial never match, and no match gives 0.
        int sum = 0;
        for (ResponseStockAllSerials row : WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context)
                .getStockDataAllSerials(product, location, 501).execute().body()) {
            if (lot.equals(row.serial)) sum += row.amount.intValue();
        }
        return sum;
    }

    private static Object field(Activity detail, String name) {
        try {
            // getDeclaredField finds only fields declared on the detail class itself, of any
            // visibility; a missing name fails the test through the AssertionError below.
            Field field = ReceivePickingPositionDetailsActivity.class.getDeclaredField(name);
            // Lets a non-public field be read.
            field.setAccessible(true);
            return field.get(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanningLocationAndProductAndEnteringAnAmountStoresTheDetail() throws Exception {
        // Menu 6 is the refund list; the detail opens on the line of product 1001.
        Activity detail = openLine(6, "1001");
        // a location of another warehouse is refused
        scan("LOC-S01");
        waitFrames(() -> shownDialog() != null);
        // startsWith is used because the refusal message may carry text after the formatted part.
        assertTrue(dialogMessage().startsWith(context.getString(R.string.code_is_not_product_or_location, "LOC-S01")));
        // The refusal is closed before the next scans so the following waits see only new dialogs.
        ShadowDialog.getLatestDialog().dismiss();

        scan("LOC-REC");
        // After the refusal, a location the detail accepts sets the confirmation flag.
        waitFrames(() -> field(detail, "locationConfirmed").equals(true));
        scan("3830001000016");
        waitFrames(() -> field(detail, "productConfirmed").equals(true));
        // the amount field opens once the product is confirmed
        detail.findViewById(R.id.content_receive_picking_position_details_by_item_ll_amount).performClick();
        waitFrames(() -> shownDialog() != null && shownDialog().findViewById(R.id.dialog_amount_input_et_amount) != null);
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = amount.findViewById(R.id.dialog_amount_input_et_amount);
        // a fraction of a whole-piece product is refused by the field, the dialog stays
        field.setText("2.5");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.amount_input_invalid), String.valueOf(field.getError()));
        assertTrue(amount.isShowing());
        field.setText("5");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until position 6011 holds the stored detail.
        waitFrames(() -> !details(6011).isEmpty());
        ResponseDocumentPositionDetail stored = details(6011).get(0);
        assertEquals("LOC-REC", stored.location_to_barcode);
        assertEquals(5, stored.detail_amount.intValue());
        assertEquals(5, stored.position_sum_amount.intValue());
        // Storing the detail has made the server record at least one external device trigger.
        assertTrue(standIn.server().externalDeviceTriggers().size() > 0);
    }
}
