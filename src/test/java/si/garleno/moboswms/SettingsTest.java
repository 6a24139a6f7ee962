/*
 * Walks from the login screen's options menu into the settings screen and the saved-connection
 * screen under Robolectric, with no server running. The first test edits server_url through the
 * PreferenceFragment and checks both the endpoint read back and the RESULT_OK the settings
 * activity sets. The second saves the current server and username as a connection named North and
 * then overwrites both preferences. It then opens the connection list afresh and taps the saved
 * row, expecting the earlier values and the same connection id to come back.
 */
package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

/** The settings and the saved server connections, opened from the login menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void aChangedSettingIsSavedAndAnswersOk() {
        LoginTabbedActivity login = Robolectric.buildActivity(LoginTabbedActivity.class).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Robolectric records started intents instead of launching them, so the settings screen is
        // built from this intent by hand.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The preferences live in a framework PreferenceFragment placed in android.R.id.content,
        // so the framework fragment manager is used, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference("server_url")).setText("http://10.9.8.7/");
        // setText on the preference stores the value straight away, so getServerEndpoint sees the
        // new URL without any save step.
        assertEquals("http://10.9.8.7/", CommonFunctions.getServerEndpoint(context));
        // The shadow exposes the result code the settings activity set after the change.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void aSavedConnectionBecomesTheSettingsAgain() {
        LoginTabbedActivity login = Robolectric.buildActivity(LoginTabbedActivity.class).setup().get();
        // without a server there is nothing to keep
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_multiple_db_connection));
        // A null here means the menu item started no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // These two values are what the saved connection must capture and later restore.
        CommonFunctions.setStringPreference(context, "server_url", "http://10.0.0.1/");
        CommonFunctions.setStringPreference(context, "username", "first");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.action_multiple_db_connection));
        Intent intent = shadowOf(login).getNextStartedActivity();
        MultipleDatabaseConnectionActivity screen = Robolectric.buildActivity(MultipleDatabaseConnectionActivity.class, intent).setup().get();
        screen.findViewById(R.id.activity_multiple_db_connection_btn_add).performClick();
        // The add button opens an AlertDialog asking for a name, and the latest dialog is taken to
        // be that one.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText("North");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive click finish before the
        // connection id is read.
        shadowOf(Looper.getMainLooper()).idle();
        String id = CommonFunctions.getStringPreference(context, "multiple_db_connection_id");

        // Changing both preferences makes a restore visible: the later asserts pass only if
        // tapping the row brings back the first values.
        CommonFunctions.setStringPreference(context, "server_url", "http://10.0.0.2/");
        CommonFunctions.setStringPreference(context, "username", "second");
        // A new instance, so its single row must come from the connection saved above and not from
        // the earlier screen.
        MultipleDatabaseConnectionActivity again = Robolectric.buildActivity(MultipleDatabaseConnectionActivity.class).setup().get();
        ListView list = again.findViewById(R.id.activity_multiple_db_connection_lv_connections);
        assertEquals(1, list.getAdapter().getCount());
        // Taps position 0, the North connection, through the list's item click handling.
        list.performItemClick(null, 0, 0);
        assertEquals("http://10.0.0.1/", CommonFunctions.getStringPreference(context, "server_url"));
        assertEquals("first", CommonFunctions.getUsername(context));
        assertEquals(id, CommonFunctions.getStringPreference(context, "multiple_db_connection_id"));
    }
}
