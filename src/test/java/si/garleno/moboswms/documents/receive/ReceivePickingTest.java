package si.garleno.moboswms.documents.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentsActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;
import wmsstandin.WmsStandIn;

/**
 * The receive picking positions screen, opened from the receive picking (and refund) list as the
 * program opens it, against the stand-in: its lines, quick-mode scans, SSCCs, the expanded view
 * and the linked orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivePickingTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final Gson gson = new Gson();
    private WmsStandIn server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(context);
        Session.setWorker(gson.fromJson("{\"id_user\":1}", ResponseWorker.class), context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The receive picking list of menu 5 (or the refunds of menu 6), its first document opened as the list opens it. */
    private Activity openDocument(boolean refund) throws Exception {
        Class<? extends Activity> listClass = refund ? RefundDocumentsActivity.class : ReceivePickingDocumentsActivity.class;
        WorkerMenu menu = gson.fromJson(refund ? "{\"id_worker_menu\":6,\"title\":\"Refunds\",\"id_document_type\":120}"
                : "{\"id_worker_menu\":5,\"title\":\"Receive picking\",\"id_document_type\":110}", WorkerMenu.class);
        Activity list = Robolectric.buildActivity(listClass, new Intent(context, listClass).putExtra("WORKER_MENU", menu)).setup().get();
        RecyclerView documents = find(list.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() > 0);
        View row = row(documents, 0);
        (refund ? row.findViewById(R.id.rv_document_overview_head_element_ll_rowcontainer) : row.findViewById(R.id.rv_document_head_element_ll_rowcontainer)).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity positions = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        waitUntil(() -> !lines().isEmpty());
        return positions;
    }

    private static List<ResponseDocumentPosition> lines() {
        return DocumentPositionComposableKt.getDocumentPositions().getValue();
    }

    private static ResponseDocumentPosition line(String productCode) {
        for (ResponseDocumentPosition line : lines()) if (line.product_code.equals(productCode)) return line;
        throw new AssertionError("no line " + productCode);
    }

    @Test
    public void theDocumentsLinesShow() throws Exception {
        openDocument(false);
        assertEquals(3, lines().size());
        ResponseDocumentPosition water = line("1001");
        assertEquals(48, water.expected_amount.intValue());
        assertEquals(24, water.sum_amount.intValue());
        assertEquals("O-3002", water.picking_head);
    }

    private static void scan(String code) {
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    /** Runs the main looper, its clock going on (frames of the Compose content), until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
