/*
 * Drives the QuickModeSettings activity under Robolectric, opened with a document head whose
 * source warehouse is 1, against the server that the StandInServer rule starts before each test.
 * One test toggles the enabled checkbox and reads the boolean preference back. The other tests
 * send barcodes through the shared scan interface and wait for the lookup to settle. They then
 * check the shown location, the saved preferences and the Compose state that holds the quick-mode
 * barcode.
 */
package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static si.garleno.moboswms.StandInServer.shownDialog;
import static si.garleno.moboswms.StandInServer.shows;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;

/**
 * Quick-mode settings as the issue-picking positions screen opens it (its menu item 7): the source
 * warehouse and the document head; locations are checked on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickModeSettingsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Starts the server before each test and points the server_url, server_path, username and
     * password preferences at it, so the screen's lookups reach it.
     */
    @Rule
    public final StandInServer standIn = StandInServer.running();

    private QuickModeSettings screen;

    @Before
    public void setUp() throws Exception {
        // Gson fills only the listed fields; location_from_id 1 also becomes the WAREHOUSE_ID
        // extra, the value the location test later expects in quickmode_warehouse_id.
        ResponseDocumentHead head = new Gson().fromJson("{\"id\":202,\"id_document_type\":13,\"location_from_id\":1,"
                + "\"location_from_barcode\":\"W1\",\"location_from_has_descendants\":true}", ResponseDocumentHead.class);
        Intent intent = new Intent(context, QuickModeSettings.class)
                .putExtra("WAREHOUSE_ID", head.location_from_id)
                .putExtra("DOCUMENT_HEAD", head);
        // setup() takes the activity through create, start and resume, so the screen is fully up
        // before any test sends a scan.
        screen = Robolectric.buildActivity(QuickModeSettings.class, intent).setup().get();
    }

    private static void scan(String code) {
        // Passes the code to whatever scan interface BarcodeScanFlow holds at this moment, the one
        // the open screen is expected to have set.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    private String locationShown() {
        return ((TextView) screen.findViewById(R.id.content_quick_mode_settings_tv_location_code)).getText().toString();
    }

    @Test
    public void aCheckboxWritesItsPreference() {
        CheckBox enabled = screen.findViewById(R.id.cb_content_quick_mode_enabled);
        // The preference starts false, and two clicks check that each toggle writes the new state,
        // not just the first one.
        assertFalse(CommonFunctions.getBooleanPreference(context, "quickmode_enabled"));
        enabled.performClick();
        assertTrue(CommonFunctions.getBooleanPreference(context, "quickmode_enabled"));
        enabled.performClick();
        assertFalse(CommonFunctions.getBooleanPreference(context, "quickmode_enabled"));
    }

    @Test
    public void aScannedLocationBecomesTheQuickModeLocation() {
        scan("LOC-A0101");
        // The lookup answers on another thread, so waitUntil keeps running the main looper until
        // the text view shows the scanned code.
        waitUntil(() -> "LOC-A0101".equals(locationShown()));
        // 11 is the id the server's data gives LOC-A0101, and the warehouse id matches the
        // WAREHOUSE_ID extra of 1.
        assertEquals(Integer.valueOf(11), CommonFunctions.getIntPreference(context, "quickmode_location_id"));
        assertEquals(Integer.valueOf(1), CommonFunctions.getIntPreference(context, "quickmode_warehouse_id"));
        assertEquals("LOC-A0101", DocumentPositionComposableKt.getQuickModeLocationBarcode().getValue());
    }

    @Test
    public void aCodeThatIsNoLocationOfTheWarehouseIsRefused() {
        // LOC-S01 is a location of the shop warehouse, not of the document's warehouse
        scan("LOC-S01");
        waitUntil(() -> shownDialog() != null);
        // Once a dialog is showing, its views are searched for the refusal message as a substring.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Code LOC-S01 is neither a product nor a location."));
        assertEquals("", locationShown());
        // Empty text and a location id still at -1 show that the refused code saved nothing.
        assertEquals(Integer.valueOf(-1), CommonFunctions.getIntPreference(context, "quickmode_location_id"));
    }
}
