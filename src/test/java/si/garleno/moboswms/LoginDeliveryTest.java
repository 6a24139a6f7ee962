package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.deliveryLogin;
import static si.garleno.moboswms.StandInServer.emptyDeliveryDatabase;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao;
import si.garleno.moboswms.ProofOfDelivery.Entities.DocumentHeadProofOfDeliveryEntity;
import si.garleno.moboswms.ProofOfDelivery.Entities.RoutePlanEntity;
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.documents.proofofdelivery.offline.ProofOfDeliveryActivity;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.SyncManager;

/** The delivery login tab: a PIN syncs the route plans into the database, and a chosen route opens the proof-of-delivery host. */
@RunWith(RobolectricTestRunner.class)
public class LoginDeliveryTest {

    /**
     * Application context of the Robolectric environment, used for string resources, preferences
     * and the delivery database.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.running();

    private LoginTabbedActivity login;
    private ProofOfDeliveryDatabase database;

    @Before
    public void setUp() throws Exception {
        // Emptied before every test, so the counts asserted below come only from this test's own
        // sync.
        database = emptyDeliveryDatabase(context);
        login = Robolectric.buildActivity(LoginTabbedActivity.class).setup().get();
    }

    /**
     * Message text of the latest dialog, or an empty string when there is no dialog or no standard
     * message view, so waitUntil conditions can compare it before any dialog appears.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void aPinSyncsTheRoutePlansAndAChosenRouteOpensTheHostOnItsCustomers() {
        deliveryLogin(login, "1234");
        // The assertions below read the synced rows right after the route list dialog shows, so
        // they rely on the sync having finished by then.
        waitUntil(StandInServer::listDialogShown);

        // the worker's two route plans (not the other worker's) with their documents, customers and contacts
        List<Integer> plans = new ArrayList<>();
        for (RoutePlanEntity plan : database.getRoutePlanDao().getAllRoutePlans()) plans.add(plan.getRoutePlanId());
        assertEquals(List.of(501, 502), plans);
        assertEquals(2, database.getRoutePlanDao().getRoutesForWorker(1).size());
        List<QueryDao.CustomerOnRoutePOJO> customers = database.getQueryDao().getCustomersOnRoute(501);
        assertEquals(2, customers.size());
        assertEquals("K100", customers.get(0).getCustomer_erp_code());
        // K100 is the first customer on route 501, with two orders that hold three packages
        // between them.
        assertEquals(Integer.valueOf(2), customers.get(0).getNumber_of_orders());
        assertEquals(3, customers.get(0).getNumber_of_packages());
        assertEquals(2, database.getQueryDao().getContactsOfCustomer("K100").size());
        assertEquals("1001", database.getQueryDao().getDocumentPositionsFromDocumentHead(3003).get(0).getProductCode());
        // The success toast and a non-null last sync time together mark a sync that completed.
        assertEquals(context.getString(R.string.content_login_synchronise_data_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(Session.lastSuccessfulSyncTime.getValue());
        assertEquals("Ana Novak", Session.getWorker(context).getFull_name());

        AlertDialog routes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ljubljana - Maribor (2026-12-15)", routes.getListView().getAdapter().getItem(0));
        // Clicking the first list item starts the host activity; Robolectric records that intent
        // instead of launching it, so getNextStartedActivity reads it back.
        shadowOf(routes.getListView()).performItemClick(0);
        Intent host = shadowOf(login).getNextStartedActivity();
        assertEquals(ProofOfDeliveryActivity.class.getName(), host.getComponent().getClassName());
        QueryDao.RouteInformationPOJO route = host.getParcelableExtra(ProofOfDeliveryActivity.SELECTED_ROUTE);
        assertEquals(501, route.getRoutePlanId());
        // The route totals, three orders and six packages, cover all of the route's customers,
        // against two orders and three packages for K100 alone.
        assertEquals(3, route.getNum_of_orders());
        assertEquals(6, route.getNum_of_packages());
        // The chosen route is also kept in preferences as JSON, checked here by its id field.
        assertTrue(CommonFunctions.getSelectedRoutePlan(context).contains("\"id_route_plan\":501"));

        // the host opens the graph on the route's customers with the route
        ActivityController<ProofOfDeliveryActivity> controller = Robolectric.buildActivity(ProofOfDeliveryActivity.class, host).setup();
        // The test waits for the nav host fragment before reading the destination, so it does not
        // depend on that fragment being attached when setup returns.
        waitUntil(() -> controller.get().getSupportFragmentManager().getPrimaryNavigationFragment() != null);
        NavHostFragment navHost = (NavHostFragment) controller.get().getSupportFragmentManager().getPrimaryNavigationFragment();
        assertEquals(R.id.CustomersOnRouteFragment, navHost.getNavController().getCurrentDestination().getId());
        // The start destination gets the route as its selectedRoute argument, the same plan 501
        // that the login put in the intent extra.
        QueryDao.RouteInformationPOJO started = navHost.getChildFragmentManager().getPrimaryNavigationFragment().requireArguments().getParcelable("selectedRoute");
        assertEquals(501, started.getRoutePlanId());
    }

    @Test
    public void thePeriodicSyncUploadsASignedDocument() {
        deliveryLogin(login, "1234");
        waitUntil(StandInServer::listDialogShown);
        // Document 3003 on route 501 is filled through the DAO as a signed delivery would be, so
        // the upload is tested without going through the signature screens.
        DocumentHeadProofOfDeliveryEntity signed = database.getDocumentHeadProofOfDeliveryDao().getAllDocumentHeadProofOfDelivery(501, 3003);
        signed.setSignatureStatus(1009);
        signed.setReceiverName("Maja Horvat");
        signed.setReceiverSignature(new byte[]{1, 2, 3});
        signed.setDeliveredDateTime("2026-12-15 10:30:00");
        signed.setGpsLatitude("46.05");
        signed.setGpsLongitude("14.50");
        database.getDocumentHeadProofOfDeliveryDao().update(signed);

        // The test waits until the row's upload status turns 1 before it reads the server, so the
        // request has arrived by the time of the assertions.
        SyncManager.startPeriodicSync(context);
        waitUntil(() -> database.getDocumentHeadProofOfDeliveryDao().getAllDocumentHeadProofOfDelivery(501, 3003).getUploadStatus() == 1);
        // Only the signed document is sent, so the server holds exactly one proof.
        assertEquals(1, standIn.server().proofsOfDelivery().size());
        JsonObject proof = standIn.server().proofsOfDelivery().get(0).getAsJsonObject();
        assertEquals(3003, proof.get("id_document_head").getAsInt());
        assertEquals("Maja Horvat", proof.get("receiver_name").getAsString());
        // The signature bytes 1, 2, 3 Base64-encode to AQID, so the signature arrives as Base64
        // text.
        assertEquals("AQID", proof.get("receiver_signature").getAsString());
        assertEquals("2026-12-15 10:30:00", proof.get("delivered_date_time").getAsString());
        assertEquals("46.05", proof.get("gps_latitude").getAsString());
        assertEquals(1009, proof.get("signature_status").getAsInt());
    }

    @Test
    public void aWrongPinIsRefused() {
        // PIN 0000 belongs to no worker: the refusal alert shows, no worker is stored and no
        // activity starts.
        deliveryLogin(login, "0000");
        waitUntil(() -> latestMessage().equals(context.getString(R.string.login_wrong_pin)));
        assertNull(Session.getWorker(context));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withTheServerStoppedTheSyncReportsItsErrorStoresNoSyncTimeAndRefusesAnUnsyncedPin() {
        // The server is stopped before the login, so the sync request fails.
        standIn.server().stop();
        deliveryLogin(login, "1234");
        // The error toast comes first, and the PIN is then checked against the local data, which
        // is still empty.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.content_login_synchronise_data_error), ShadowToast.getTextOfLatestToast());
        // no synced worker has the PIN
        waitUntil(() -> latestMessage().equals(context.getString(R.string.login_wrong_pin)));
        assertNull(Session.lastSuccessfulSyncTime.getValue());
        assertTrue(database.getRoutePlanDao().getAllRoutePlans().isEmpty());
    }
}
