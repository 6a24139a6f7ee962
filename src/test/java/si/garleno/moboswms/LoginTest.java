package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.WorkerMenu;

/** The start: log in by PIN, NFC tag or settings barcode, against the stand-in server, and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.running();

    private LoginTabbedActivity login;

    @Before
    public void setUp() throws Exception {
        login = Robolectric.buildActivity(LoginTabbedActivity.class).setup().get();
        // The PIN field lives in a tab fragment, so setUp waits until it is in the view tree
        // before any test types into it.
        waitUntil(() -> login.findViewById(R.id.content_login_et_pin) != null);
    }

    /** The started screen, or null when the login was refused with an alert. */
    private Intent loginWithPin(String pin) {
        // Remembered so that a dialog left over from an earlier login in the same test is not
        // mistaken for this login's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.content_login_et_pin)).setText(pin);
        login.findViewById(R.id.content_login_btn_confirm).performClick();
        // && binds tighter than ||, so the wait ends on a started activity, or on a new dialog
        // whose message is not the please-wait text shown while the request runs.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != before && !latestMessage().equals(context.getString(R.string.please_wait)));
        // getNextStartedActivity consumes the recorded intent, so the next call starts clean; null
        // means no screen was opened.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Precondition: some dialog has already been shown, because the latest dialog is used without
     * a null check; a dialog with no standard message view gives an empty string.
     */
    private static String latestMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void goodPinOpensTheWorkersMenusAndAMenuOpensItsList() {
        Intent next = loginWithPin("1234");
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ana Novak", Session.getWorker(context).getFull_name());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        RecyclerView list = menu.findViewById(R.id.activity_menu_rv_menu);
        waitUntil(() -> list.getAdapter() != null);
        // eight menus of seven kinds: the two issue picking menus share a row
        assertEquals(7, list.getAdapter().getItemCount());
        TextView title = row(list, 0).findViewById(R.id.rv_action_group_menu_element_tv_title);
        assertEquals("Issue to customers", title.getText().toString());

        // The first row holds a single menu, so a click opens its screen directly, with menu 1
        // both in the WORKER_MENU extra and in the session.
        row(list, 0).findViewById(R.id.rv_action_group_menu_element_rl_container).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals("si.garleno.moboswms.documents.issue.IssueDocumentsActivity", opened.getComponent().getClassName());
        assertEquals(1, ((WorkerMenu) opened.getParcelableExtra("WORKER_MENU")).getId_worker_menu());
        assertEquals(1, Session.getMenu(context).getId_worker_menu());

        // a row of several menus lets the worker choose one of them
        row(list, 1).findViewById(R.id.rv_action_group_menu_element_rl_container).performClick();
        // The second row holds two menus and opens a chooser dialog; its RecyclerView is found by
        // type in the dialog's view tree.
        RecyclerView choices = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        row(choices, 1).findViewById(R.id.rv_action_menu_element_rl_container).performClick();
        opened = shadowOf(menu).getNextStartedActivity();
        assertEquals("si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentsActivity", opened.getComponent().getClassName());
        // Choosing the second entry opens issue picking and stores menu 3 as the session menu.
        assertEquals(3, Session.getMenu(context).getId_worker_menu());
    }

    @Test
    public void refusedLoginsShowWhyAndStayOnLogin() {
        assertNull(loginWithPin(""));
        assertEquals(context.getString(R.string.login_pin_empty_message), latestMessage());

        assertNull(loginWithPin("0000"));
        // startsWith is used because the alert may carry more text after the wrong-PIN message.
        assertTrue(latestMessage().startsWith(context.getString(R.string.login_wrong_pin)));

        assertNull(loginWithPin("9999"));
        assertEquals(context.getString(R.string.login_disabled_user_message), latestMessage());

        // This case runs last because a wrong stored service password makes even the valid PIN
        // 1234 fail, and then no worker is kept in the session.
        CommonFunctions.setStringPreference(context, "password", "wrong");
        assertNull(loginWithPin("1234"));
        assertTrue(latestMessage().startsWith(context.getString(R.string.login_wrong_credentials)));
        assertNull(Session.getWorker(context));
    }

    @Test
    public void settingsBarcodeStoresTheServerSettings() {
        // Set beforehand to show that applying the settings barcode clears it to an empty string.
        CommonFunctions.setStringPreference(context, "multiple_db_connection_id", "7");
        // The barcode is a set of key=value pairs separated by semicolons; server_path is stored
        // as the server_url preference and ws_path as server_path.
        login.barcodeScannerFired("server_path=http://10.1.2.3:8080/;ws_path=WMS/;ws_user=scanner;ws_password=s3cret");
        assertEquals("http://10.1.2.3:8080/", CommonFunctions.getStringPreference(context, "server_url"));
        assertEquals("WMS/", CommonFunctions.getStringPreference(context, "server_path"));
        assertEquals("scanner", CommonFunctions.getUsername(context));
        assertEquals("s3cret", CommonFunctions.getPassword(context));
        assertEquals("", CommonFunctions.getStringPreference(context, "multiple_db_connection_id"));
        // The endpoint joins the server URL, then the path, then the service name, as the expected
        // string shows.
        assertEquals("http://10.1.2.3:8080/WMS/AndroidCommonApi.svc/", CommonFunctions.getServiceEndpoint(context, "AndroidCommonApi.svc/"));

        // an ordinary barcode changes nothing
        login.barcodeScannerFired("3830001234567");
        assertEquals("scanner", CommonFunctions.getUsername(context));
    }

    @Test
    public void aPairedNfcTagLogsIn() {
        // The first fragment of the tabbed login is cast to the warehouse tab, which takes the NFC
        // request.
        LoginWarehouseTabFragment fragment = (LoginWarehouseTabFragment) login.getSupportFragmentManager().getFragments().get(0);
        fragment.requestNfcLogin("0A0B0C0D");
        // the tag is linked to nobody: the worker pairs it with a PIN
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class)).setText("2222");
        // Entering PIN 2222 and confirming pairs the tag with that worker and logs him in.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Boris Kranjc", Session.getWorker(context).getFull_name());

        // A new login screen leaves no worker in the session, as the next assertion shows, so the
        // following login must come from the tag alone.
        LoginTabbedActivity again = Robolectric.buildActivity(LoginTabbedActivity.class).setup().get();
        waitUntil(() -> again.getSupportFragmentManager().getFragments().size() > 0);
        assertNull(Session.getWorker(context));
        ((LoginWarehouseTabFragment) again.getSupportFragmentManager().getFragments().get(0)).requestNfcLogin("0A0B0C0D");
        // This time there is no prompt: the paired tag alone logs the same worker in, and the
        // session keeps the tag's id.
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("Boris Kranjc", Session.getWorker(context).getFull_name());
        assertEquals("0A0B0C0D", Session.getNfcId(context));
    }
}
