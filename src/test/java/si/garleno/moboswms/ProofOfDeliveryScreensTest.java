package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.deliveryLogin;
import static si.garleno.moboswms.StandInServer.emptyDeliveryDatabase;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity;
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.documents.proofofdelivery.offline.FragmentCustomerDelivery;
import si.garleno.moboswms.documents.proofofdelivery.offline.FragmentCustomerDeliveryDetails;
import si.garleno.moboswms.documents.proofofdelivery.offline.FragmentCustomersOnRoute;
import si.garleno.moboswms.documents.proofofdelivery.offline.FragmentSignature;
import si.garleno.moboswms.documents.proofofdelivery.offline.ProofOfDeliveryActivity;
import si.garleno.moboswms.documents.proofofdelivery.offline.SearchCustomerContactActivity;
import wmsstandin.WmsStandIn;

/**
 * The proof-of-delivery screens on the route that the delivery login opens (route 501: customer
 * K100 with documents 3003 and 3004, then K200 with 3001), against the database the stand-in's sync filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ProofOfDeliveryScreensTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Started in openRoute and stopped in tearDown; replaced by a second server when settings are
     * switched on.
     */
    private WmsStandIn server;
    private ProofOfDeliveryDatabase database;
    /**
     * Controller of the host activity, kept so newIntent can hand it the contact chosen in another
     * activity.
     */
    private ActivityController<ProofOfDeliveryActivity> host;

    @After
    public void tearDown() {
        // Every test calls openRoute first, which starts the server stopped here.
        server.stop();
    }

    /** Logs in on the delivery tab with PIN 1234, with the given general settings on, and opens the first route plan. */
    private void openRoute(String... settingsOn) throws Exception {
        server = StandInServer.start(context);
        if (settingsOn.length > 0) {
            // Settings are changed in a copy: the stub file is read, each named setting under
            // generalSettings is set to the text True, and the result is written to a temp file.
            JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/server/wms-data.json"))).getAsJsonObject();
            for (String setting : settingsOn) data.getAsJsonObject("generalSettings").addProperty(setting, "True");
            Path file = Files.createTempFile("wms-data", ".json");
            Files.writeString(file, data.toString());
            // The first server is stopped and a second one started on the copy with port 0, and
            // the server_url preference is then pointed at the port the new server reports.
            server.stop();
            server = WmsStandIn.start(0, file);
            CommonFunctions.setStringPreference(context, "server_url", "http://127.0.0.1:" + server.port() + "/");
        }
        // Emptied after any server switch and before the login, so the sync fills it from the
        // server that has the chosen settings.
        database = emptyDeliveryDatabase(context);

        LoginTabbedActivity login = Robolectric.buildActivity(LoginTabbedActivity.class).setup().get();
        deliveryLogin(login, "1234");
        waitUntil(StandInServer::listDialogShown);
        // Picks the first route, 501, which records the host's start intent; that intent then
        // drives the host's own setup.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        host = Robolectric.buildActivity(ProofOfDeliveryActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // The route is ready once the customers screen is shown and its adapter has rows from the
        // synced data.
        waitUntil(() -> screen() instanceof FragmentCustomersOnRoute && screen().getView() != null
                && ((RecyclerView) view(R.id.fragment_customers_on_routes_recycler_view)).getAdapter().getItemCount() > 0);
    }

    /** The screen the navigation graph shows. */
    private Fragment screen() {
        // Returns null while the nav host is not attached yet; the instanceof checks in the waits
        // are false for null, so they can call this early.
        NavHostFragment navHost = (NavHostFragment) host.get().getSupportFragmentManager().getPrimaryNavigationFragment();
        return navHost == null ? null : navHost.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private <T extends View> T view(int id) {
        // Looks ids up only in the current screen's view, so an id that belongs to another screen
        // finds nothing.
        return screen().requireView().findViewById(id);
    }

    private View row(int recyclerId, int position) {
        RecyclerView list = view(recyclerId);
        // Measuring and laying out by hand creates the view holders, because without a layout pass
        // findViewHolderForAdapterPosition returns null; the 800 by 2000 box fits the rows these
        // tests read.
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int recyclerId, int position, int textId) {
        return ((TextView) row(recyclerId, position).findViewById(textId)).getText().toString();
    }

    private void openCustomer(int position) {
        row(R.id.fragment_customers_on_routes_recycler_view, position).performClick();
        waitUntil(() -> screen() instanceof FragmentCustomerDelivery && screen().getView() != null);
    }

    private static void scan(String code) {
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
        // Callers assert straight after a scan, so they rely on this wait for the scan's effect.
        waitUntil(() -> true);
    }

    /**
     * Empty when there is no dialog or no message view, so the text can be compared before any
     * dialog appears.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private DocumentHeadProofOfDeliveryEntity proof(int documentHeadId) {
        // The proof row of a document on route 501, the route that openRoute opens.
        return database.getDocumentHeadProofOfDeliveryDao().getAllDocumentHeadProofOfDelivery(501, documentHeadId);
    }

    @Test
    public void theCustomersShowInRouteOrderAndAScannedPackageNumberOpensTheCustomerAndIsConfirmed() throws Exception {
        openRoute();
        int customers = R.id.fragment_customers_on_routes_recycler_view;
        assertEquals(2, ((RecyclerView) view(customers)).getAdapter().getItemCount());
        // Rows follow route order: K100's Market Center first, then Gradnja Kos.
        assertEquals("Market Center d.o.o.", rowText(customers, 0, R.id.rv_proof_of_delivery_customers_on_route_tv_customer_name));
        assertEquals("Gradnja Kos s.p.", rowText(customers, 1, R.id.rv_proof_of_delivery_customers_on_route_tv_customer_name));
        assertEquals(context.getString(R.string.proof_of_delivery_status_on_truck), rowText(customers, 0, R.id.rv_proof_of_delivery_customers_on_route_tv_status));

        row(customers, 0).findViewById(R.id.rv_proof_of_delivery_customers_on_route_btn_map).performClick();
        // The map intent is read from the Application's shadow rather than the host's.
        Intent map = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map link is a geo URI centred on 0,0 with a search query after q=.
        assertTrue(map.getData().toString().startsWith("geo:0,0?q="));

        // a courier package number of document 3003 finds its customer, whose documents then show
        scan("GLS-3003-1");
        waitUntil(() -> screen() instanceof FragmentCustomerDelivery && screen().getView() != null);
        int documents = R.id.content_proof_of_delivery_customer_delivery_recycler_view;
        assertEquals("Market Center d.o.o.", ((TextView) view(R.id.content_proof_of_delivery_customer_delivery_customer_name)).getText().toString());
        // K100 holds documents 3003 and 3004, in that order.
        assertEquals(2, ((RecyclerView) view(documents)).getAdapter().getItemCount());
        assertEquals("NAR-O-3003", rowText(documents, 0, R.id.rv_proof_of_delivery_customer_delivery_tv_route_order_wms_head));
        assertEquals("NAR-O-3004", rowText(documents, 1, R.id.rv_proof_of_delivery_customer_delivery_tv_route_order_wms_head));

        // The same number scanned on the customer screen now confirms a package instead of
        // navigating.
        scan("GLS-3003-1");
        assertEquals(1, proof(3003).getPackagesConfirmed());
        assertEquals("GLS-3003-1", database.getQueryDao().getOrdersForDocumentHeadOnRoute(501, 3003).get(0).getScanned_courier_package_numbers());
        // After the one scan, document 3003's confirmed text is formatted with 1 and 2.
        assertEquals(context.getString(R.string.proof_of_delivery_customer_delivery_package_expected_and_confirmed, 1, 2),
                rowText(documents, 0, R.id.rv_proof_of_delivery_customer_delivery_tv_confirmed_amount));

        // the document's details: its positions and its package numbers, the scanned one checked
        row(documents, 0).performClick();
        waitUntil(() -> screen() instanceof FragmentCustomerDeliveryDetails && screen().getView() != null);
        // The positions text begins with product code 1001.
        assertTrue(((TextView) view(R.id.fragment_customer_delivery_details_tv_positions)).getText().toString().startsWith("1001 "));
        int packages = R.id.fragment_customer_delivery_details_rv_packages;
        assertEquals("GLS-3003-1", rowText(packages, 0, R.id.rv_proof_of_delivery_customer_delivery_details_code));
        // Only the scanned number is checked; 3003's second package number stays unchecked.
        assertTrue(((CheckBox) row(packages, 0).findViewById(R.id.cb_code_delivered)).isChecked());
        assertFalse(((CheckBox) row(packages, 1).findViewById(R.id.cb_code_delivered)).isChecked());
    }

    @Test
    public void signingWithAChosenContactStoresTheProofOfDeliveryAndTheSyncUploadsIt() throws Exception {
        openRoute();
        // the location client finds Play services' version in the app's manifest, merged from the library's
        assertTrue(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.containsKey("com.google.android.gms.version"));
        // location allowed but off: no GPS here, the code's own path without a location runs
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        openCustomer(0);
        // Scanning both head numbers marks both of K100's documents before confirming.
        scan("NAR-O-3003");
        scan("NAR-O-3004");
        view(R.id.content_login_btn_confirm).performClick();
        waitUntil(() -> screen() instanceof FragmentSignature && screen().getView() != null);
        // Three realised packages are shown, for the two documents confirmed by their head
        // numbers.
        assertEquals("3", ((TextView) view(R.id.content_proof_of_delivery_signature_realised_package_count)).getText().toString());

        // the contact search lists the customer's contacts and hands the chosen one back to the signature
        ((EditText) view(R.id.content_proof_of_delivery_signature_recipient_name)).setText("Maja Horvat");
        view(R.id.content_proof_of_delivery_signature_recipient_contact_search).performClick();
        // The contact search runs in its own activity; its intent is read from the host's shadow
        // and started by hand.
        Intent search = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SearchCustomerContactActivity.class.getName(), search.getComponent().getClassName());
        SearchCustomerContactActivity contacts = Robolectric.buildActivity(SearchCustomerContactActivity.class, search).setup().get();
        ListView list = contacts.findViewById(R.id.activity_search_customer_contact_lv_contacts);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The chosen contact returns to the host as a new intent through newIntent, and the
        // signature screen fills its fields from it.
        host.newIntent(shadowOf(contacts).getNextStartedActivity());
        waitUntil(() -> screen() instanceof FragmentSignature && screen().getView() != null
                && ((TextView) view(R.id.content_proof_of_delivery_signature_contact_name)).getText().length() > 0);
        assertEquals("Maja Horvat", ((TextView) view(R.id.content_proof_of_delivery_signature_contact_name)).getText().toString());
        // Choosing the contact also replaces the typed recipient name with the contact's name.
        assertEquals("Maja Horvat", ((TextView) view(R.id.content_proof_of_delivery_signature_recipient_name)).getText().toString());

        View pad = view(R.id.content_proof_of_delivery_signature_pad);
        // Down, move and up events at separate points draw one stroke, so the pad holds a
        // signature to save.
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 120, 30, 0));
        view(R.id.content_proof_of_delivery_signature_btn_save).performClick();

        // Saving returns the graph to the customers list.
        waitUntil(() -> screen() instanceof FragmentCustomersOnRoute && screen().getView() != null);
        // Both of K100's documents get the same proof: status 1009, the receiver, the contact
        // e-mail and a signature image with the same leading bytes.
        for (int document : new int[]{3003, 3004}) {
            DocumentHeadProofOfDeliveryEntity proof = proof(document);
            assertEquals(1009, proof.getSignatureStatus());
            assertEquals("Maja Horvat", proof.getReceiverName());
            assertEquals("maja.horvat@example.com", proof.getContactEmail());
            assertEquals((byte) 0xFF, proof.getReceiverSignature()[0]);
            assertEquals((byte) 0xD8, proof.getReceiverSignature()[1]);
        }
        // The customer's row on the route shows the same status 1009 as its documents.
        assertEquals(1009, (int) database.getQueryDao().getCustomersOnRoute(501).get(0).getSignature_status());

        // The wait covers both uploads and document 3004's upload status turning 1, so the
        // assertions see a finished sync.
        waitUntil(() -> server.proofsOfDelivery().size() == 2 && proof(3004).getUploadStatus() == 1);
        JsonObject uploaded = server.proofsOfDelivery().get(0).getAsJsonObject();
        assertEquals("Maja Horvat", uploaded.get("receiver_name").getAsString());
        // Both name fields carry Maja Horvat, typed as recipient and chosen as contact.
        assertEquals("Maja Horvat", uploaded.get("contact_name").getAsString());
        assertEquals(1009, uploaded.get("signature_status").getAsInt());
    }

    @Test
    public void aCustomerWithoutAContactPersonOpensWithItsDocuments() throws Exception {
        openRoute();
        // Clearing document 3001's contact in SQL after the sync sets up a customer with no
        // contact person.
        database.getOpenHelper().getWritableDatabase().execSQL("UPDATE document_head_table SET customer_contact = NULL WHERE documentHeadId = ?", new Object[]{3001});
        // Scanning 3001's head number from the customers list opens its customer.
        scan("NAR-O-3001");
        waitUntil(() -> screen() instanceof FragmentCustomerDelivery && screen().getView() != null);
        assertEquals("NAR-O-3001", rowText(R.id.content_proof_of_delivery_customer_delivery_recycler_view, 0, R.id.rv_proof_of_delivery_customer_delivery_tv_route_order_wms_head));
    }

    @Test
    public void uncheckingAPackageNumberTwoDocumentsShareTakesBackOnlyThePackageItConfirmed() throws Exception {
        openRoute();
        // The semicolon-separated numbers give document 3004 the package GLS-3003-1 as well, so
        // two documents share it.
        database.getOpenHelper().getWritableDatabase().execSQL("UPDATE document_head_table SET courier_package_number = ? WHERE documentHeadId = ?", new Object[]{"GLS-3004-1;GLS-3003-1", 3004});
        openCustomer(0);
        // Opens the details of the first document on K100's screen, 3003.
        row(R.id.content_proof_of_delivery_customer_delivery_recycler_view, 0).performClick();
        waitUntil(() -> screen() instanceof FragmentCustomerDeliveryDetails && screen().getView() != null);
        CheckBox packageOfThisDocument = row(R.id.fragment_customer_delivery_details_rv_packages, 0).findViewById(R.id.cb_code_delivered);
        // Checking the shared number confirms one package on 3003.
        packageOfThisDocument.performClick();
        assertEquals(1, proof(3003).getPackagesConfirmed());
        packageOfThisDocument.performClick();
        // Unchecking takes that package back from 3003 only; 3004, which never confirmed it, stays
        // at 0.
        assertEquals(0, proof(3003).getPackagesConfirmed());
        assertEquals(0, proof(3004).getPackagesConfirmed());
    }

    @Test
    public void markingACustomerUndeliveredChangesItsStatusAndMovesItLast() throws Exception {
        openRoute();
        int customers = R.id.fragment_customers_on_routes_recycler_view;
        // A long press asks whether to mark the customer undelivered, and the positive button
        // confirms.
        row(customers, 0).performLongClick();
        waitUntil(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting on 3004 and then checking 3003 shows both of K100's documents took status 1008,
        // while 3001 of the other customer keeps 1001.
        waitUntil(() -> proof(3004).getSignatureStatus() == 1008);
        assertEquals(1008, proof(3003).getSignatureStatus());
        assertEquals(1001, proof(3001).getSignatureStatus());
        // The list reorders after the status change, so the test waits for Market Center to reach
        // the second row.
        waitUntil(() -> rowText(customers, 1, R.id.rv_proof_of_delivery_customers_on_route_tv_customer_name).equals("Market Center d.o.o."));
        assertEquals(context.getString(R.string.proof_of_delivery_status_unsigned_and_undelivered),
                rowText(customers, 1, R.id.rv_proof_of_delivery_customers_on_route_tv_status));
    }

    @Test
    public void withAMandatoryPackageScanAHeadNumberConfirmsNothingAndContinuingWarns() throws Exception {
        // Runs with the mandatory courier package scan setting switched on.
        openRoute("pod_mandatory_scan_of_courier_package_number");
        openCustomer(0);
        scan("NAR-O-3003");
        // Under this setting a head number alone confirms no package.
        assertEquals(0, proof(3003).getPackagesConfirmed());
        view(R.id.content_login_btn_confirm).performClick();
        waitUntil(() -> true);
        // Continuing with fewer confirmed packages than ordered shows the package-count warning
        // and stays on the customer screen.
        assertEquals(context.getString(R.string.dialog_delivery_package_count_different_as_on_order), latestMessage());
        assertTrue(screen() instanceof FragmentCustomerDelivery);
    }

    @Test
    public void withBulkConfirmationSigningWithNoDocumentMarkedIsRefused() throws Exception {
        openRoute("pod_allow_bulk_document_confirmation");
        openCustomer(0);
        view(R.id.content_login_btn_confirm).performClick();
        waitUntil(() -> true);
        // With bulk confirmation on, continuing with no document marked is refused with its own
        // message, and the screen stays put.
        assertEquals(context.getString(R.string.content_proof_of_delivery_no_documents_selected), latestMessage());
        assertTrue(screen() instanceof FragmentCustomerDelivery);
    }
}
