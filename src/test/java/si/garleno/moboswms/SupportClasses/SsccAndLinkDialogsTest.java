/*
 * Opens the SSCC search, SSCC picker, SSCC return and picking-document link dialogs on a bare
 * AppCompatActivity, then checks both what they show and what they change on the server. Dialog
 * results are caught by lambdas into AtomicReference or lists, and waitUntil blocks until those
 * results, or adapters loaded from the server, appear. Server state is read back directly through
 * RestInterface calls, so each assertion sees the effect of a dialog action rather than only its
 * UI. The SSCC return and link tests change server data, so assertions later in the same method
 * depend on the steps before them.
 */
package si.garleno.moboswms.SupportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.adapters.SsccListAdapter;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;

/**
 * The SSCC and link dialogs of the positions screens, opened with what those screens pass for the issue
 * picking document 201 of the stand-in (ERP setting 2, type 13, from warehouse 1).
 */
@RunWith(RobolectricTestRunner.class)
public class SsccAndLinkDialogsTest {

    /**
     * The host activity for every dialog; it is rebuilt before each test.
     */
    private Activity activity;

    @Rule
    public final StandInServer standIn = StandInServer.running();

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it right away.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private RestInterface rest() {
        // A new service is built for each call against the AndroidCommonApi.svc/ path, with the
        // activity as context.
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity);
    }

    /**
     * Reads the SSCCs of document 201 straight from the server, with execute() called on the test
     * thread, so the return test can see whether an SSCC was taken off.
     */
    private List<RequestSsccData> ssccsOf201() throws Exception {
        return rest().getSsccList(201, null, null, false).execute().body();
    }

    @Test
    public void ssccSearchListsTheSsccsAndAScanPicksOne() {
        AtomicReference<String> picked = new AtomicReference<>();
        // The callback joins code and id as "code/id", so one assertion checks both values the
        // dialog hands back.
        InputSsccDialog dialog = new InputSsccDialog(activity, (sscc, id) -> picked.set(sscc + "/" + id), false);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.dialog_input_sscc_rv_sscc_list);
        // The adapter is set only after the list has loaded from the server, so the row count
        // cannot be read before this wait.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("383000100000000018", text(row(list, 0), R.id.rv_sscc_element_tv_code));

        // The scan goes to whatever receiver BarcodeScanFlow currently holds, here the open
        // dialog, just as a scanner read would.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned("383000100000000025");
        waitUntil(() -> picked.get() != null);
        // Scanning ...025 picks the SSCC with id 2, and the picked dialog closes itself.
        assertEquals("383000100000000025/2", picked.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ssccPickerListsTheDocumentsSsccs() throws Exception {
        // The picker is given only the SSCCs that pass getActiveSsccList; for document 201 that
        // leaves the one with Id 3.
        List<RequestSsccData> active = CommonFunctions.getActiveSsccList(ssccsOf201());
        SsccListAdapter adapter = new SsccListAdapter(activity, active);
        List<Integer> clicked = new ArrayList<>();
        // The click listener maps a row position back to the SSCC's Id, so a click on row 0
        // records 3.
        adapter.setClickListener((view, position) -> clicked.add(active.get(position).Id));
        // Passing the adapter into getAlertWithMessage puts the list inside an alert that has only
        // a Cancel button; the RecyclerView is then looked up in the latest dialog.
        CommonFunctions.getAlertWithMessage(activity.getString(R.string.sscc_breakdown_title), null, R.drawable.ic_info_outline_white_48dp,
                activity, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, adapter).show();
        RecyclerView list = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, null);

        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("383000100000000032", text(row, R.id.rv_sscc_element_tv_code));
        row.performClick();
        assertEquals(List.of(3), clicked);
    }

    @Test
    public void returningAnSsccTakesItsItemsOffTheDocument() throws Exception {
        List<Boolean> refreshed = new ArrayList<>();
        // The arguments match document 201, type 13 and warehouse 1; each outcome the dialog
        // reports as a boolean is appended to refreshed.
        SSCCReturnDialog dialog = new SSCCReturnDialog(activity, 201, 13, null, 1, null, refreshed::add);
        dialog.show();
        // The main looper is drained so the dialog's pending work runs before its input and
        // buttons are used.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = dialog.findViewById(R.id.dialog_sscc_return_input_et_sscc);

        // nothing typed: the dialog asks for an SSCC and stays
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull(input.getError());
        assertTrue(dialog.isShowing());

        // an SSCC that is not on the document is refused and nothing changes
        input.setText("383000100000000018");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The refused SSCC is still reported once, with false, and the dialog shown in response
        // carries the code after a blank line.
        waitUntil(() -> refreshed.size() == 1);
        assertFalse(refreshed.get(0));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "The SSCC was not found.\n\n383000100000000018"));
        // The document still holds its single SSCC, so the refusal changed nothing on the server.
        assertEquals(1, ssccsOf201().size());

        // A fresh dialog is opened for the second attempt, and its result lands at index 1 of the
        // same list.
        SSCCReturnDialog again = new SSCCReturnDialog(activity, 201, 13, null, 1, null, refreshed::add);
        again.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) again.findViewById(R.id.dialog_sscc_return_input_et_sscc)).setText("383000100000000032");
        again.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> refreshed.size() == 2);
        assertTrue(refreshed.get(1));
        // After the return the document has no SSCCs, and the code no longer has any details on
        // the server.
        assertTrue(ssccsOf201().isEmpty());
        assertTrue(rest().requestSsccDetails("383000100000000032").execute().body().isEmpty());
    }

    @Test
    public void linkDialogLinksAPickingDocumentAndRefusesToUnlinkAFilledOne() throws Exception {
        List<Boolean> returned = new ArrayList<>();
        // The dialog gets document 201, ERP setting 2, type 13 and warehouse 1; the Runnable
        // records that it was called.
        InputLinkPickingDocumentDialog dialog = new InputLinkPickingDocumentDialog(activity, 201, null, 2, 13, 1, null, () -> returned.add(true), null);
        dialog.show();
        RecyclerView list = dialog.rvPickingDocumentList;
        // Two picking documents are listed for the document, O-3001 first and O-3004 second.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("O-3001", text(row(list, 0), R.id.rv_picking_document_element_tv_picking_document_erp_head));
        // Each row's checkbox shows whether that picking document is linked to 201.
        CheckBox linked3001 = row(list, 0).findViewById(R.id.rv_picking_document_element_cb_selected);
        CheckBox linked3004 = row(list, 1).findViewById(R.id.rv_picking_document_element_cb_selected);
        assertTrue(linked3001.isChecked());
        assertFalse(linked3004.isChecked());

        // Checking the box links O-3004 on the server, and the wait polls the server until the
        // link is seen.
        linked3004.performClick();
        waitUntil(() -> linkedTo201("O-3004"));

        // O-3001 has picked items on the document: unlinking it is refused and its box is checked again
        linked3001.performClick();
        waitUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                activity.getString(R.string.picking_document_link_document_not_empty_warning)) != null);
        // Drains the looper so the posted reset of the checkbox has run before the box is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The checkbox is looked up again from the row rather than reusing linked3001, so the
        // assertion reads the row as it is currently bound.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.rv_picking_document_element_cb_selected)).isChecked());
        assertTrue(linkedTo201("O-3001"));
    }

    /**
     * Finds the picking document by its ERP head under setting 2 and document head 201, and
     * returns its linked flag; it is called from waitUntil lambdas.
     */
    private boolean linkedTo201(String erpHead) {
        Map<String, String> filter = new HashMap<>();
        filter.put("id_document_erp_setting", "2");
        filter.put("id_document_head", "201");
        filter.put("content", erpHead);
        try {
            ResponsePickingDocument document = rest().getPickingDocumentList(0, 20, filter).execute().body().responsePickingDocumentList.get(0);
            return document.linked;
        } catch (Exception e) {
            // Checked exceptions, and an empty result whose get(0) throws, become AssertionError,
            // so the method fits inside a lambda and a failed lookup fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
