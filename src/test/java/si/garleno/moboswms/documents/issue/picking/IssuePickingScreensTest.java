package si.garleno.moboswms.documents.issue.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.dialogShows;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.launch;
import static si.garleno.moboswms.StandInServer.openFirstDocument;
import static si.garleno.moboswms.StandInServer.openFromMenu;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.waitFrames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.DocumentAddInfoActivity;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;
import si.garleno.moboswms.ui.component.ActionItem;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;
import si.garleno.moboswms.ui.component.MenuItemsComposableKt;

/**
 * The issue-picking positions screen (Compose list) and its position detail, started from the
 * issue-picking list as the main menu opens it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePickingScreensTest {

    /**
     * Application context for preferences, the Session, resource strings and the REST clients.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    @Test
    public void positionsShowTheDocumentsLinesAndSearchNarrowsThem() throws Exception {
        Activity positions = openPositions(1, 0, R.id.rv_document_head_element_ll_rowcontainer);
        // Each line shows its code and its picked/ordered amount, for example 1/2 for 3001.
        waitFrames(() -> texts(positions).containsAll(List.of("3001", "1/2", "2001", "0/12", "4001", "0/4")));

        // The search text is set through the composable's shared state and then applied with the
        // search action, which is found by its content description.
        DocumentPositionComposableKt.getSearchTextState().setValue("3830001000023");
        clickDescribed(positions, context.getString(R.string.action_search));
        // After the search, of these lines only 2001, the scanned product's line, remains: 3001
        // and 4001 are gone.
        waitFrames(() -> !texts(positions).contains("3001"));
        assertTrue(texts(positions).containsAll(List.of("2001", "0/12")));
        assertFalse(texts(positions).contains("4001"));
    }

    @Test
    public void manualConfirmCompletesTheDocument() throws Exception {
        // Choice 1 of the same menu row opens document 202, which shows 0/36.
        Activity positions = openPositions(1, 1, R.id.rv_document_head_element_ll_rowcontainer);
        waitFrames(() -> texts(positions).contains("0/36"));
        // Menu item 17 is the confirm action; its click action is invoked directly, without
        // opening the menu.
        menuItem(17).getClickAction().invoke();
        waitFrames(() -> texts(positions).contains("36/36"));
        assertTrue(api().checkIfDocumentOneHundredPercentFilled(202, "").execute().body().boolVal);
    }

    @Test
    public void confirmLeavesStockOnAnSsccWithTheCodesMessage() throws Exception {
        Activity positions = openPositions(1, 0, R.id.rv_document_head_element_ll_rowcontainer);
        waitFrames(() -> texts(positions).contains("0/4"));
        menuItem(17).getClickAction().invoke();
        // Confirming document 201 shows the dialog for stock left on an SSCC: the 2/2 and 12/12
        // lines fill, the 0/4 line stays open, and the document is not complete.
        waitFrames(() -> dialogShows(R.string.automatically_confirm_document_stock_in_on_sscc));
        waitFrames(() -> texts(positions).contains("2/2") && texts(positions).contains("12/12"));
        assertTrue(texts(positions).contains("0/4"));
        assertFalse(api().checkIfDocumentOneHundredPercentFilled(201, "").execute().body().boolVal);
    }

    @Test
    public void aScannedSsccIsIssuedByAPolledJob() throws Exception {
        Activity positions = openPositions(1, 1, R.id.rv_document_head_element_ll_rowcontainer);
        waitFrames(() -> texts(positions).contains("0/36"));
        // An SSCC scan on the positions screen issues its contents: the line goes to 48 of 36, and
        // a text with the source location and the SSCC appears.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned("00383000100000000018");
        waitFrames(() -> texts(positions).contains("48/36"));
        assertTrue(texts(positions).contains("LOC-B0101 383000100000000018"));
    }

    @Test
    public void theNextOrderButtonOfBatchPickingOpensTheNextOpenOrder() throws Exception {
        // Row 2 with no choice opens the batch picking list, whose rows use a different container
        // id.
        Activity positions = openPositions(2, -1, R.id.rv_picking_batch_document_element_rl_rowcontainer);
        waitFrames(() -> texts(positions).contains("0/60"));
        menuItem(17).getClickAction().invoke();
        waitFrames(() -> texts(positions).contains("60/60"));
        click(positions, context.getString(R.string.next_order));
        waitFrames(() -> shadowOf(positions).peekNextStartedActivity() != null);
        Intent next = shadowOf(positions).getNextStartedActivity();
        assertEquals(DocumentAddInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("O-3007", ((ResponsePickingDocument) next.getParcelableExtra("PICKING_DOCUMENT")).erp_head);
        assertEquals(109, api().getDocumentHead(401).execute().body().id_status);
    }

    @Test
    public void aScannedLocationProductAndAmountStoreThePick() throws Exception {
        Activity detail = openDetail(1, 1, "1001");
        // Location, then product, then amount; each scan idles the looper so the next step sees
        // its effect.
        scan("LOC-A0101");
        scan("3830001000016");
        enterAmount(detail, "4");
        waitFrames(() -> line(202, "1001").getQty_Already_OnDoc().intValue() == 4);
        // the amount changed in the dialog is the pick's new total
        enterAmount(detail, "6");
        waitFrames(() -> line(202, "1001").getQty_Already_OnDoc().intValue() == 6);
        assertEquals(114, api().getStockData(1, 11, null, 202).execute().body().detail_amount.intValue());
        // document setting 1050: the external devices hear of the product and the amount
        waitFrames(() -> standIn.server().externalDeviceTriggers().size() > 0);
        // The first recorded trigger names product 1.
        assertEquals("1", standIn.server().externalDeviceTriggers().get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void aLotIsTakenFromTheStockLinesAndItsPickDeleted() throws Exception {
        // The worker stored in the Session before the detail opens holds permission type 29 set to
        // true.
        Session.setWorker(new Gson().fromJson("{\"id_user\":1,\"permissions\":[{\"id_permission_type\":29,\"bit_value\":true}]}", ResponseWorker.class), context);
        Activity detail = openDetail(1, 0, "2001");
        scan("LOC-A0102");
        scan("3830001000023");
        // the lots on the location's stock lines
        waitFrames(() -> {
            // On each pass, a shown dialog that lists L2611A ends the wait. Any other dialog is
            // dismissed and the add button is tapped again, because a tap before the product is
            // confirmed only asks for it.
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("L2611A")) return true;
            if (shown != null) shown.dismiss();
            detail.findViewById(R.id.fab_issue_picking_position_details_add_serial).performClick();
            return false;
        });
        // Clicking the first row of the lot list opens that lot's amount dialog.
        RecyclerView lots = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        row(lots, 0).findViewById(R.id.rv_stock_overview_ll_container).performClick();
        // the lot's amount
        waitFrames(() -> ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        // Taking 5 from the lot: the line holds 5, its pick records lot L2611A, and the lot's
        // stock is 25, which is 5 below the 30 it returns to after the deletion.
        confirmAmount("5");
        waitFrames(() -> line(201, "2001").getQty_Already_OnDoc().intValue() == 5);
        DocumentPositionViewLine.ProductPick pick = line(201, "2001").getPicks().get(0);
        assertEquals("L2611A", pick.getSerial());
        assertEquals(25, api().getStockData(2, 12, "L2611A", 201).execute().body().detail_amount.intValue());

        // a long press on the pick offers update or delete; the update saves the lot's information
        RecyclerView picks = detail.findViewById(R.id.content_issue_picking_position_details_by_lot_rv_position_details);
        // The pick must show as the single row of the detail's list before it is long-pressed.
        waitFrames(() -> picks.getAdapter().getItemCount() == 1);
        row(picks, 0).performLongClick();
        waitFrames(() -> dialogShows(R.string.update_or_delete_question));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFrames(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lot_information_et_description) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lot_information_et_description)).setText("Spring batch");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spring batch", api().getProductSerial(2, "L2611A").execute().body().description);

        // deleting it gives the amount back
        row(picks, 0).performLongClick();
        // The second long press chooses delete with the negative button; the deletion itself then
        // runs from the delete-selection menu item.
        waitFrames(() -> dialogShows(R.string.update_or_delete_question));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(detail).clickMenuItem(R.id.action_delete_selection);
        waitFrames(() -> line(201, "2001").getQty_Already_OnDoc().intValue() == 0);
        // With the pick deleted, the line is back to 0 and the lot's stock is back to 30.
        assertEquals(30, api().getStockData(2, 12, "L2611A", 201).execute().body().detail_amount.intValue());
    }

    @Test
    public void afterALineIsFilledTheNextOpenLineOpens() throws Exception {
        // Stored before the detail opens; with it set, a line that becomes filled moves on to the
        // next one.
        CommonFunctions.setBooleanPreference(context, "go_forward_when_position_processed", true);
        Activity detail = openDetail(2, -1, "1001", R.id.rv_picking_batch_document_element_rl_rowcontainer);
        scan("LOC-A0101");
        scan("3830001000016");
        // 60 fills the batch line of 1001, so the detail starts the next open line, 2001.
        enterAmount(detail, "60");
        waitFrames(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("2001", ((DocumentPositionViewLine) next.getParcelableExtra("DOCUMENT_POSITION")).getProduct_Code());
    }

    @Test
    public void wrongScansAndAnAmountAboveTheLinesAreRefused() throws Exception {
        Activity detail = openDetail(2, -1, "1001", R.id.rv_picking_batch_document_element_rl_rowcontainer);
        scan("NO-SUCH-CODE");
        // An unknown code is refused with a message that names it.
        waitFrames(() -> dialogShows(R.string.code_is_not_product_or_location, "NO-SUCH-CODE"));
        ShadowDialog.getLatestDialog().dismiss();
        scan("LOC-A0101");
        scan("3830001000023");
        // After the location, the barcode that earlier tests scan for product 2001 is refused with
        // the mismatch message naming 2001.
        waitFrames(() -> dialogShows(R.string.dialog_product_mismatch, "2001"));
        ShadowDialog.getLatestDialog().dismiss();
        scan("3830001000016");
        enterAmount(detail, "61");
        waitFrames(() -> dialogShows(R.string.position_details_if_more_than_ordered_amount_message));
        assertEquals(0, line(401, "1001").getQty_Already_OnDoc().intValue());
    }

    /** The positions screen of the menu's first document, and the detail of the line of the product, as a tap on the line opens it. */
    private Activity openDetail(int row, int choice, String productCode) throws Exception {
        // Uses the ordinary document row container; the batch tests pass their own container id.
        return openDetail(row, choice, productCode, R.id.rv_document_head_element_ll_rowcontainer);
    }

    private Activity openDetail(int row, int choice, String productCode, int rowContainer) throws Exception {
        Activity positions = openPositions(row, choice, rowContainer);
        // Waits until the product's line is drawn, then taps its code text; click climbs from that
        // text to the clickable line.
        waitFrames(() -> texts(positions).contains(productCode));
        click(positions, productCode);
        waitFrames(() -> shadowOf(positions).peekNextStartedActivity() != null);
        return launch(shadowOf(positions).getNextStartedActivity());
    }

    // region helpers

    private static List<String> texts(View v) {
        // Depth-first list of every TextView text under the view, one entry each, so contains
        // compares whole texts rather than substrings.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static void scan(String code) {
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
        // Idling lets the screen handle the scan before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view until a dialog with a field opens (until the scanned product is confirmed, a tap only asks for it). */
    private static void tapWhenConfirmed(Activity detail, int view) {
        // On each frame, a shown dialog with an input field ends the wait; otherwise any other
        // dialog is dismissed and the view is tapped again.
        waitFrames(() -> {
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && find(shown.getWindow().getDecorView(), EditText.class) != null) return true;
            if (shown != null) shown.dismiss();
            detail.findViewById(view).performClick();
            return false;
        });
    }

    /** Taps the amount of the detail and confirms the amount in its dialog. */
    private static void enterAmount(Activity detail, String amount) {
        tapWhenConfirmed(detail, R.id.content_issue_picking_position_details_by_item_ll_amount);
        confirmAmount(amount);
    }

    private static void confirmAmount(String amount) {
        // Assumes the latest dialog is an AlertDialog with an EditText, which is found by type.
        // The text is set and confirmed, and the looper is idled so the store is requested.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's line of the product on the document. */
    private DocumentPositionViewLine line(int headId, String productCode) {
        try {
            // Fetches the document's lines from the issue-picking API with both filters null and
            // returns the first line with the product code; a failed request or a missing line
            // fails the test.
            for (DocumentPositionViewLine line : WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", context)
                    .getPickingIssueDocumentPositionListRefactored(headId, null, null).execute().body()) {
                if (productCode.equals(line.getProduct_Code())) return line;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no line " + productCode);
    }

    /** The main menu's row (and choice of a row of several), its list's first document, its positions screen. */
    private Activity openPositions(int row, int choice, int rowContainer) throws Exception {
        return openFirstDocument(openFromMenu(row, choice), rowContainer);
    }

    /** The texts of the Compose content of the screen. */
    private static List<String> texts(Activity screen) {
        // Only nodes that carry the Text property contribute, and a node holding several strings
        // adds each of them.
        List<String> out = new ArrayList<>();
        for (SemanticsNode node : nodes(screen)) {
            List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
            if (text != null) for (AnnotatedString t : text) out.add(t.getText());
        }
        return out;
    }

    private static void click(Activity screen, String text) {
        click(screen, text, SemanticsProperties.INSTANCE.getText());
    }

    private static void clickDescribed(Activity screen, String description) {
        click(screen, description, SemanticsProperties.INSTANCE.getContentDescription());
    }

    /** Taps the Compose node that shows the text (or the nearest clickable node above it). */
    private static <T> void click(Activity screen, String text, SemanticsPropertyKey<List<T>> key) {
        // Uses the first node whose property holds a value whose toString equals the text, then
        // climbs its parents to the first one with an OnClick action and invokes that action. A
        // matching node with no clickable ancestor is skipped, and if nothing is clicked the test
        // fails.
        for (SemanticsNode node : nodes(screen)) {
            List<T> texts = node.getConfig().getOrElseNullable(key, () -> null);
            if (texts == null || texts.stream().noneMatch(t -> t.toString().equals(text))) continue;
            for (SemanticsNode n = node; n != null; n = n.getParent()) {
                if (n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                    n.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                    return;
                }
            }
        }
        throw new AssertionError("no node " + text);
    }

    private static ActionItem menuItem(int id) {
        // Searches the composable's menu item list by id; a missing id fails the test.
        for (ActionItem item : MenuItemsComposableKt.getMenuItems()) if (item.getId() == id) return item;
        throw new AssertionError("no menu item " + id);
    }

    private RestInterface api() {
        // Client on the common API path, which the assertions query.
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context);
    }

    private static List<SemanticsNode> nodes(Activity screen) {
        List<SemanticsNode> out = new ArrayList<>();
        List<View> roots = new ArrayList<>();
        View decor = screen.getWindow().getDecorView();
        // Measuring and laying out the window at exactly 1080 by 1920 lays out the Compose content
        // before its semantics are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Collects every Compose root in the window, including roots nested inside other views.
        collect(decor, roots);
        // The unmerged tree keeps each text on its own node instead of merging it into a clickable
        // parent, which is what lets click climb from a text up to its clickable ancestor.
        for (View root : roots) walk(((ViewRootForTest) root).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        // A root is recorded and, like any other ViewGroup, still searched for nested roots.
        if (view instanceof ViewRootForTest) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void walk(SemanticsNode node, List<SemanticsNode> out) {
        // Pre-order: each node is added before its children.
        out.add(node);
        for (SemanticsNode child : node.getChildren()) walk(child, out);
    }

    // endregion
}
