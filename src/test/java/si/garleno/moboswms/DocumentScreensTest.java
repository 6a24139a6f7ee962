/*
 * Starts the small screens and dialogs used by the document positions flows under Robolectric,
 * each with the intent extras a caller would send, against the test server. Barcode input is fed
 * through BarcodeScanFlow's registered scan interface. Asynchronous loads are awaited with
 * waitUntil, and results are then read from views, dialogs, started intents, result codes or
 * listener callbacks. Some tests go back to the server afterwards, for example to see a picking
 * order become linked. The helpers scan, text and dialogMessage are used by several tests.
 */
package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.adapters.ScaleDevicesRecyclerAdapter;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;
import si.garleno.moboswms.domain.ProductLotInformation;
import si.garleno.moboswms.domain.response.ResponseDocumentAddInfo;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductForWeight;
import si.garleno.moboswms.domain.response.ResponseScaleDevice;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;

/**
 * The small screens that the positions screens open, each started with the extras its caller sends
 * (the callers are still out of the build), against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Objects are built from JSON so that only the fields the screens read need to be written out.
     */
    private final Gson gson = new Gson();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /**
     * Goes to whatever scan interface the screen under test registered during setup(), as a
     * hardware scan would.
     */
    private static void scan(String code) {
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    /**
     * The TextView cast also covers EditText fields, which extend TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown or the latest one is dismissed, so tests can poll
     * with waitUntil for a message to appear.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void defaultLocationIsStoredForTheScannedProduct() {
        // as the issue positions screen opens it: the warehouse only
        Intent intent = new Intent(context, DefaultLocationAssignment.class).putExtra("WAREHOUSE_ID", 1);
        // Only the warehouse is passed; product and location both arrive as scans, in that order.
        DefaultLocationAssignment screen = Robolectric.buildActivity(DefaultLocationAssignment.class, intent).setup().get();
        scan("3830001000023");
        scan("LOC-B0101");
        int current = R.id.activity_default_location_assignment_tv_default_location;
        // The default location text is filled only after the server call returns, so an empty text
        // means the store has not finished.
        waitUntil(() -> !text(screen, current).isEmpty());
        assertEquals(context.getString(R.string.default_location_current, "Aisle B, pallet place 1"), text(screen, current));
        assertEquals("2001 Yoghurt 1 l", text(screen, R.id.activity_default_location_assignment_tv_product));

        // a location of another warehouse is refused, and the default location stays
        scan("LOC-S01");
        // The refusal comes as a dialog. The unchanged text checked afterwards shows that nothing
        // new was stored.
        waitUntil(() -> dialogMessage() != null);
        assertTrue(dialogMessage().contains("not in the warehouse"));
        assertEquals(context.getString(R.string.default_location_current, "Aisle B, pallet place 1"), text(screen, current));
    }

    @Test
    public void documentNoteShowsTheWorkersNoteAndTheOthers() {
        // Only the id and the document number are filled; the notes shown come from the server,
        // not from the head.
        ResponseDocumentHead head = gson.fromJson("{\"id\":201,\"document_wms_head\":\"NAR-26-0001\"}", ResponseDocumentHead.class);
        Intent intent = new Intent(context, DocumentNoteActivity.class).putExtra("DOCUMENT_HEAD", head).putExtra("SOURCE_ACTIVITY", "ISSUE_PICKING_DOCUMENTS");
        DocumentNoteActivity screen = Robolectric.buildActivity(DocumentNoteActivity.class, intent).setup().get();
        RecyclerView notes = screen.findViewById(R.id.activity_document_note_rv_notes);
        // The adapter is set once the notes have loaded, so its presence marks the end of the
        // load.
        waitUntil(() -> notes.getAdapter() != null);
        // The worker's own note goes to a separate text, while the list holds the one note written
        // by someone else.
        assertTrue(text(screen, R.id.activity_document_note_tv_worker_note).endsWith("Deliver before noon."));
        assertEquals(1, notes.getAdapter().getItemCount());
        // Robolectric lays out nothing here by itself. Measuring and then laying out at 480 by 800
        // makes the RecyclerView create its first row, so getChildAt(0) is not null.
        notes.measure(0, 0);
        notes.layout(0, 0, 480, 800);
        View row = notes.getChildAt(0);
        assertEquals("Boris Kranjc", ((TextView) row.findViewById(R.id.rv_document_note_element_tv_worker_name)).getText().toString());
        assertEquals("The drills go on one pallet.", ((TextView) row.findViewById(R.id.rv_document_note_element_tv_message)).getText().toString());
    }

    @Test
    public void pickingPositionNoteShowsTheNoteOfEitherDetailScreensPosition() throws Exception {
        // issue picking detail: its line, as the server gives it
        DocumentPositionViewLine line = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", context)
                .getPickingIssueDocumentPositionListRefactored(201, null, null).execute().body().get(0);
        Intent intent = new Intent(context, PickingPositionNoteActivity.class).putExtra("DOCUMENT_POSITION", line).putExtra("SOURCE_ACTIVITY", "ISSUE_PICKING_DOCUMENTS");
        Activity screen = Robolectric.buildActivity(PickingPositionNoteActivity.class, intent).setup().get();
        assertEquals("Pack the drill separately.", text(screen, R.id.content_position_note_tv_note));

        // receive picking detail: its position
        DocumentPosition position = new DocumentPosition();
        position.setNote("Check the seals.");
        intent = new Intent(context, PickingPositionNoteActivity.class).putExtra("DOCUMENT_POSITION", position).putExtra("SOURCE_ACTIVITY", "RECEIVE_PICKING_DOCUMENTS");
        screen = Robolectric.buildActivity(PickingPositionNoteActivity.class, intent).setup().get();
        assertEquals("Check the seals.", text(screen, R.id.content_position_note_tv_note));
    }

    @Test
    public void documentAddInfoCreatesTheDocumentForTheNextOrder() throws Exception {
        // as the issue picking positions screen gets the next order and its add info
        RestInterface api = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context);
        // The filter selects order O-3004 with id_document_head -1. After confirm, the same filter
        // with the new head's id finds the order linked.
        Map<String, String> filter = new HashMap<>();
        filter.put("content", "O-3004");
        filter.put("id_document_head", "-1");
        filter.put("id_document_erp_setting", "2");
        ResponsePickingDocument order = api.getPickingDocumentList(0, 10, filter).execute().body().responsePickingDocumentList.get(0);
        assertFalse(order.linked);
        // Add info comes from the server, and the customer is copied onto it from the order; this
        // is what the customer line asserted below shows.
        ResponseDocumentAddInfo addInfo = api.getDocumentAddInfo(1, 2).execute().body();
        addInfo.customer_id = order.customer_id;
        addInfo.customer_code = order.customer_code;
        addInfo.customer_name = order.customer_name;
        WorkerMenu menu = gson.fromJson("{\"id_worker_menu\":2,\"id_document_type\":100,\"title\":\"Issue picking\"}", WorkerMenu.class);
        // Menu, menu list and package date position travel with the intent because the created
        // document and the next screen are derived from them.
        Intent intent = new Intent(context, DocumentAddInfoActivity.class)
                .putExtra("DOCUMENT_ADD_INFO", addInfo).putExtra("PICKING_DOCUMENT", order)
                .putExtra("SOURCE_ACTIVITY", "ISSUE_PICKING_DOCUMENTS").putExtra("WORKER_MENU", menu)
                .putExtra("WORKER_MENU_LIST", new ArrayList<>(Arrays.asList(menu))).putExtra("PACKAGE_DATE_POSITION", 0L);
        DocumentAddInfoActivity screen = Robolectric.buildActivity(DocumentAddInfoActivity.class, intent).setup().get();
        assertTrue(text(screen, R.id.activity_document_add_info_tv_customer).contains("K100, Market Center d.o.o."));
        EditText deliveryNote = screen.findViewById(R.id.activity_document_add_info_et_custom_field_1);
        assertEquals("Delivery note", deliveryNote.getHint().toString());

        // the obligatory field is empty: refused, nothing is created
        screen.findViewById(R.id.activity_document_add_info_btn_confirm).performClick();
        assertEquals(context.getString(R.string.document_add_info_obligatory, "Delivery note"), dialogMessage());
        // No started activity proves the refusal stopped before any positions screen was opened.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // With the obligatory field and its date both filled, confirm creates the head on the
        // server and then starts the positions screen. The wait covers that asynchronous creation.
        deliveryNote.setText("DN-77");
        ((EditText) screen.findViewById(R.id.activity_document_add_info_et_custom_field_1_date)).setText("20.12.2026");
        screen.findViewById(R.id.activity_document_add_info_btn_confirm).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentPositionsActivity", opened.getComponent().getClassName());
        // The new head comes back inside the started intent, carrying the customer from add info
        // and the order's number as pickingErpHead.
        ResponseDocumentHead head = opened.getParcelableExtra("DOCUMENT_HEAD");
        assertEquals("Market Center d.o.o.", head.customer_name);
        assertEquals("O-3004", head.pickingErpHead);
        assertEquals("ISSUE_PICKING_DOCUMENTS", opened.getStringExtra("SOURCE_ACTIVITY"));
        // The add-info screen finishes itself, so Back leads past it rather than to it.
        assertTrue(screen.isFinishing());

        // Re-querying with the new head's id shows the order is now linked to that head.
        filter.put("id_document_head", String.valueOf(head.id));
        assertTrue(api.getPickingDocumentList(0, 10, filter).execute().body().responsePickingDocumentList.get(0).linked);
    }

    @Test
    public void lotInformationServesBothDetailScreens() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Holds the last value a listener received, so the second half of the test overwrites the
        // first result.
        AtomicReference<ProductLotInformation> saved = new AtomicReference<>();
        ResponseProduct product = gson.fromJson("{\"id\":2,\"code\":\"2001\",\"varietyList\":[\"Plain\"]}", ResponseProduct.class);

        // receive picking: a detail, with the permission (29) to change it
        DocumentPositionDetail detail = new DocumentPositionDetail();
        detail.setSerial("L2611A");
        detail.setDescription("Spring batch");
        detail.setSerialDueDate(new GregorianCalendar(2027, Calendar.MARCH, 31).getTime());
        // The arguments are the serial, whether changes are allowed, the object holding the lot
        // data (a detail here, a pick later), the variety list and the product.
        LotInformationDialogFragment dialog = LotInformationDialogFragment.Companion.newInstance("L2611A", true, detail, product.varietyList, product);
        dialog.setListener(saved::set);
        dialog.show(host.getSupportFragmentManager(), "lotInfoDialog");
        // Showing a DialogFragment is posted to the main looper, so the dialog exists only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = dialog.getDialog();
        assertEquals("Spring batch", ((EditText) shown.findViewById(R.id.dialog_lot_information_et_description)).getText().toString());
        assertEquals("31.03.2027", ((EditText) shown.findViewById(R.id.dialog_lot_information_et_expiry_date)).getText().toString());
        ((EditText) shown.findViewById(R.id.dialog_lot_information_et_cleanliness)).setText("98.5");
        ((EditText) shown.findViewById(R.id.dialog_lot_information_actv_variety)).setText("Greek");
        // an impossible date keeps the lot's date instead of clearing it
        ((EditText) shown.findViewById(R.id.dialog_lot_information_et_expiry_date)).setText("31.02.2027");
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spring batch", saved.get().getDescription());
        // Typing 31.02.2027 left the expiry date equal to the detail's original 31 March 2027.
        assertEquals(detail.getSerialDueDate(), saved.get().getDateOfExpiry());
        // BigDecimal.equals also compares scale, so the dialog must produce 98.5 with exactly one
        // decimal, as parsing the typed text gives.
        assertEquals(new BigDecimal("98.5"), saved.get().getCleanliness());
        assertEquals("Greek", saved.get().getVariety());

        // issue picking: a pick, without the permission: shown, not changeable, handed back as it was
        DocumentPositionViewLine.ProductPick pick = new DocumentPositionViewLine.ProductPick();
        pick.setNote("Damaged box");
        pick.setQuarantine(true);
        dialog = LotInformationDialogFragment.Companion.newInstance("L2612B", false, pick, product.varietyList, product);
        dialog.setListener(saved::set);
        dialog.show(host.getSupportFragmentManager(), "lotInfoDialog");
        shadowOf(Looper.getMainLooper()).idle();
        shown = dialog.getDialog();
        // Without the permission, the fields are disabled, so the values can be shown but not
        // edited.
        assertFalse(shown.findViewById(R.id.dialog_lot_information_et_note).isEnabled());
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Damaged box", saved.get().getNote());
        assertTrue(saved.get().isQuarantine());
        // The pick had no cleanliness and none could be typed, so it comes back null, not zero.
        assertNull(saved.get().getCleanliness());
    }

    @Test
    public void gs1AssemblerGivesBackOneCodeOfSeveralScans() {
        // The contract builds the start intent from no input and later parses the activity's
        // result, just as an activity result launcher would.
        GS1AssemblerContract contract = new GS1AssemblerContract();
        Intent intent = contract.createIntent(context, null);
        GS1AssemblerActivity screen = Robolectric.buildActivity(GS1AssemblerActivity.class, intent).setup().get();
        // Scans in different notations are merged into the one code asserted below.
        scan("]C1010950110102091710LOT-7");
        scan("(01)09501101020917(30)12");
        // a code of another lot contradicts the assembled one; declined, the lot stays
        scan("(01)09501101020917(10)LOT-8");
        // The conflicting scan raises a dialog naming it. The negative button declines it, and
        // idling lets that click's handler run.
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.gs1_assembler_conflict, "(01)09501101020917(10)LOT-8"), dialogMessage());
        conflict.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.activity_gs1_assembler_btn_confirm).performClick();
        // parseResult turns the result code and intent into a GS1. isGS1 confirms that the merged
        // value was read as a GS1 code.
        GS1 result = contract.parseResult(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("09501101020917", result.getGtin());
        assertEquals("LOT-7", result.getLot());
        assertEquals("12", result.getCount());
        assertTrue(result.isGS1());
    }

    @Test
    public void scaleListOffersTheWorkersScalesAndTheChosenOneWeighs() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A separate repository for the external API path, built from the endpoint the host
        // resolves.
        WMSRepository external = new WMSRepository(WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(host, "ExternalApi.svc/"), host));
        AtomicReference<List<ResponseScaleDevice>> devices = new AtomicReference<>();
        // The continuation's callback gets either the list or an error. Only the list is kept, so
        // an error would leave devices null.
        external.getScaleDevices(1, Coroutines.INSTANCE.getContinuation((list, error) -> devices.set(list)));
        waitUntil(() -> devices.get() != null);

        ScaleDevicesRecyclerAdapter adapter = new ScaleDevicesRecyclerAdapter(host, devices.get());
        // The alert shows the adapter's list with only a Cancel button, so choosing a device is
        // the only way on.
        AlertDialog alert = (AlertDialog) CommonFunctions.getAlertWithMessage(host.getString(R.string.select_scale_device_message), null, R.drawable.ic_info_outline_white_24dp, host, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, adapter);
        AtomicReference<ResponseProductForWeight> weighed = new AtomicReference<>();
        // A device click closes the alert first, then asks the server for the product and amount
        // being weighed on that device.
        adapter.setItemClickListener(device -> {
            alert.dismiss();
            external.getProductForWeight(device.getId(), 1, Coroutines.INSTANCE.getContinuation((response, error) -> weighed.set(response)));
        });
        alert.show();
        shadowOf(Looper.getMainLooper()).idle();
        // find searches the dialog's view tree for the RecyclerView the alert placed there.
        RecyclerView list = (RecyclerView) find(alert.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewByPosition works because showing the alert and idling the looper laid the list
        // out.
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Floor scale", ((TextView) first.findViewById(R.id.rv_scale_device_element_tv_name)).getText().toString());
        first.performClick();
        waitUntil(() -> weighed.get() != null);
        assertFalse(alert.isShowing());
        assertEquals("1001", weighed.get().getProduct().code);
        // compareTo ignores scale, so an amount of 6, 6.0 or 6.000 all pass, unlike the equals
        // check on cleanliness.
        assertEquals(0, new BigDecimal("6").compareTo(weighed.get().getAmount()));
    }
}
