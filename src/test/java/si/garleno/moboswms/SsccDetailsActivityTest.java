/*
 * Opens SsccDetailsActivity with an SSCC code in the intent and reads its state through public
 * getters looked up by reflection. A known code should reach DETAILS mode with one content line
 * holding product 3001. An unknown code should leave the screen in INPUT mode and show a refusal
 * dialog.
 */
package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static si.garleno.moboswms.StandInServer.shownDialog;
import static si.garleno.moboswms.StandInServer.shows;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.MutableState;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import si.garleno.moboswms.domain.response.ResponseSscc;
import si.garleno.moboswms.domain.response.ResponseSsccData;

/**
 * The SSCC details as the issue picking position details open them (extra "ssccCode").
 */
@RunWith(RobolectricTestRunner.class)
public class SsccDetailsActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.running();

    /**
     * Passes the code as the ssccCode extra and resumes the screen, which then runs the lookup
     * without any scan.
     */
    private Activity open(String ssccCode) {
        Intent intent = new Intent(context, SsccDetailsActivity.class).putExtra("ssccCode", ssccCode);
        return Robolectric.buildActivity(SsccDetailsActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Activity activity, String getter) throws Exception {
        return (T) activity.getClass().getMethod(getter).invoke(activity);
    }

    @Test
    public void showsWhatTheSsccHolds() throws Exception {
        Activity details = open("383000100000000032");
        MutableState<Enum<?>> mode = get(details, "getScreenModeState");
        // The mode enum is compared by name, and waitUntil runs the main looper until the server's
        // answer switches it.
        waitUntil(() -> mode.getValue().name().equals("DETAILS"));
        assertEquals("383000100000000032", ((MutableState<ResponseSscc>) get(details, "getResponseSsccState")).getValue().Code);
        List<ResponseSsccData> content = get(details, "getSsccContent");
        assertEquals(1, content.size());
        assertEquals("3001", content.get(0).Product_code);
        assertEquals("SN-0001", content.get(0).Serial);
        // compareTo is used instead of equals, so an amount of 1 at any scale, such as 1.000,
        // passes.
        assertEquals(0, content.get(0).Amount.compareTo(java.math.BigDecimal.ONE));
    }

    @Test
    public void anUnknownSsccIsRefused() throws Exception {
        Activity details = open("383000100000009999");
        waitUntil(() -> shownDialog() != null);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No SSCC 383000100000009999."));
        assertEquals("INPUT", ((MutableState<Enum<?>>) get(details, "getScreenModeState")).getValue().name());
    }
}
