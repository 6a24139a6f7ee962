package si.garleno.moboswms.documents.issue.picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import si.garleno.moboswms.DocumentAddInfoActivity;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.MenuActivity;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.ui.component.ActionItem;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;
import si.garleno.moboswms.ui.component.MenuItemsComposableKt;
import si.garleno.moboswms.domain.response.ResponseWorker;
import wmsstandin.WmsStandIn;

/**
 * The issue-picking positions screen (Compose list) and its position detail, started from the
 * issue-picking list as the main menu opens it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePickingScreensTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private WmsStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(context);
        Session.setWorker(new Gson().fromJson("{\"id_user\":1}", ResponseWorker.class), context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void positionsShowTheDocumentsLinesAndSearchNarrowsThem() throws Exception {
        Activity positions = openPositions(1, 0, R.id.rv_document_head_element_ll_rowcontainer);
        waitUntil(() -> texts(positions).containsAll(List.of("3001", "1/2", "2001", "0/12", "4001", "0/4")));

        DocumentPositionComposableKt.getSearchTextState().setValue("3830001000023");
        clickDescribed(positions, context.getString(R.string.action_search));
        waitUntil(() -> !texts(positions).contains("3001"));
        assertTrue(texts(positions).containsAll(List.of("2001", "0/12")));
        assertFalse(texts(positions).contains("4001"));
    }

    @Test
    public void manualConfirmCompletesTheDocument() throws Exception {
        storeSettings(3);
        Activity positions = openPositions(1, 1, R.id.rv_document_head_element_ll_rowcontainer);
        waitUntil(() -> texts(positions).contains("0/36"));
        menuItem(17).getClickAction().invoke();
        waitUntil(() -> texts(positions).contains("36/36"));
        assertTrue(api().checkIfDocumentOneHundredPercentFilled(202, "").execute().body().boolVal);
    }

    @Test
    public void confirmLeavesStockOnAnSsccWithTheCodesMessage() throws Exception {
        storeSettings(2);
        Activity positions = openPositions(1, 0, R.id.rv_document_head_element_ll_rowcontainer);
        waitUntil(() -> texts(positions).contains("0/4"));
        menuItem(17).getClickAction().invoke();
        waitUntil(() -> dialogShows(R.string.automatically_confirm_document_stock_in_on_sscc));
        waitUntil(() -> texts(positions).contains("2/2") && texts(positions).contains("12/12"));
        assertTrue(texts(positions).contains("0/4"));
        assertFalse(api().checkIfDocumentOneHundredPercentFilled(201, "").execute().body().boolVal);
    }

    @Test
    public void aScannedSsccIsIssuedByAPolledJob() throws Exception {
        Activity positions = openPositions(1, 1, R.id.rv_document_head_element_ll_rowcontainer);
        waitUntil(() -> texts(positions).contains("0/36"));
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned("00383000100000000018");
        waitUntil(() -> texts(positions).contains("48/36"));
        assertTrue(texts(positions).contains("LOC-B0101 383000100000000018"));
    }

    @Test
    public void theNextOrderButtonOfBatchPickingOpensTheNextOpenOrder() throws Exception {
        storeSettings(4);
        Activity positions = openPositions(2, -1, R.id.rv_picking_batch_document_element_rl_rowcontainer);
        waitUntil(() -> texts(positions).contains("0/60"));
        menuItem(17).getClickAction().invoke();
        waitUntil(() -> texts(positions).contains("60/60"));
        click(positions, context.getString(R.string.next_order));
        waitUntil(() -> shadowOf(positions).peekNextStartedActivity() != null);
        Intent next = shadowOf(positions).getNextStartedActivity();
        assertEquals(DocumentAddInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("O-3007", ((ResponsePickingDocument) next.getParcelableExtra("PICKING_DOCUMENT")).erp_head);
        assertEquals(109, api().getDocumentHead(401).execute().body().id_status);
    }

    // region helpers

    /** The main menu's row (and choice of a row of several), its list's first document, its positions screen. */
    private Activity openPositions(int row, int choice, int rowContainer) throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView menus = menu.findViewById(R.id.activity_menu_rv_menu);
        waitUntil(() -> menus.getAdapter() != null);
        row(menus, row).findViewById(R.id.rv_action_group_menu_element_rl_container).performClick();
        if (choice >= 0) {
            RecyclerView choices = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
            row(choices, choice).findViewById(R.id.rv_action_menu_element_rl_container).performClick();
        }
        Activity list = start(shadowOf(menu).getNextStartedActivity());
        RecyclerView documents = (RecyclerView) find(list.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() > 0);
        row(documents, 0).findViewById(rowContainer).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return start(shadowOf(list).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The texts of the Compose content of the screen. */
    private static List<String> texts(Activity screen) {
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
        for (ActionItem item : MenuItemsComposableKt.getMenuItems()) if (item.getId() == id) return item;
        throw new AssertionError("no menu item " + id);
    }

    /** The ERP setting's document settings, stored as a screen of the document stored them on an earlier visit. */
    private void storeSettings(int erpSetting) throws Exception {
        Session.setDocumentSettings(api().getDocumentSettings(erpSetting).execute().body(), context);
    }

    private RestInterface api() {
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context);
    }

    private boolean dialogShows(int message) {
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) return false;
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text != null && text.getText().toString().startsWith(context.getString(message));
    }

    private static List<SemanticsNode> nodes(Activity screen) {
        List<SemanticsNode> out = new ArrayList<>();
        List<View> roots = new ArrayList<>();
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        collect(decor, roots);
        for (View root : roots) walk(((ViewRootForTest) root).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        return out;
    }

    private static void collect(View view, List<View> out) {
        if (view instanceof ViewRootForTest) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void walk(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) walk(child, out);
    }

    /** Runs the main looper, its clock going on (frames of the Compose content), until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // endregion
}
