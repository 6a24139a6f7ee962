package si.garleno.moboswms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseWorker;
import wmsstandin.WmsStandIn;

/**
 * Test helper: the stand-in WMS server on a free loopback port, with the app's settings pointed at it,
 * and the steps the tests share to reach and read the screens.
 */
public final class StandInServer extends ExternalResource {

    private final boolean asWorker;
    private WmsStandIn server;

    private StandInServer(boolean asWorker) {
        this.asWorker = asWorker;
    }

    /** As a test rule: the stand-in started before each test and stopped after it. */
    public static StandInServer running() {
        return new StandInServer(false);
    }

    /** As {@link #running()}, with worker 1 logged in. */
    public static StandInServer runningAsWorker() {
        return new StandInServer(true);
    }

    @Override
    protected void before() throws IOException {
        Context context = ApplicationProvider.getApplicationContext();
        server = start(context);
        if (asWorker) Session.setWorker(new Gson().fromJson("{\"id_user\":1}", ResponseWorker.class), context);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public WmsStandIn server() {
        return server;
    }

    public static WmsStandIn start(Context context) throws IOException {
        WmsStandIn server = WmsStandIn.start(0, Path.of("stubs/server/wms-data.json"));
        CommonFunctions.setStringPreference(context, "server_url", "http://127.0.0.1:" + server.port() + "/");
        CommonFunctions.setStringPreference(context, "server_path", "WMS/");
        CommonFunctions.setStringPreference(context, "username", "android");
        CommonFunctions.setStringPreference(context, "password", "android");
        return server;
    }

    /** Proof of delivery on, no sync yet, and its database emptied (as before the delivery login). */
    public static ProofOfDeliveryDatabase emptyDeliveryDatabase(Context context) throws InterruptedException {
        CommonFunctions.setBooleanPreference(context, "pref_header_proof_of_delivery", true);
        Session.lastSuccessfulSyncTime = new MutableLiveData<>();
        ProofOfDeliveryDatabase database = ProofOfDeliveryDatabase.Companion.getInstance(context);
        Thread clear = new Thread(database::clearAllTables);
        clear.start();
        clear.join();
        return database;
    }

    /** The PIN entered on the login screen's delivery tab and confirmed. */
    public static void deliveryLogin(LoginTabbedActivity login, String pin) {
        ((ViewPager2) login.findViewById(R.id.login_view_pager)).setCurrentItem(1, false);
        waitUntil(() -> deliveryTab(login) != null && deliveryTab(login).getView() != null);
        ((EditText) deliveryTab(login).getView().findViewById(R.id.content_login_et_pin)).setText(pin);
        deliveryTab(login).getView().findViewById(R.id.content_login_btn_confirm).performClick();
    }

    private static LoginDeliveryTabFragment deliveryTab(LoginTabbedActivity login) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginDeliveryTabFragment) return (LoginDeliveryTabFragment) fragment;
        }
        return null;
    }

    /** Whether the latest dialog is a list to choose from (the route plans after the delivery login). */
    public static boolean listDialogShown() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
    }

    /** Runs the main looper until the condition holds (calls answer on other threads); fails after 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on (frames of the Compose content), until the condition holds. */
    public static void waitFrames(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5); // calls answer on other threads
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the intent starts, set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The main menu's row (and the choice of a row of several, -1 for none) tapped, and the list it starts. */
    public static Activity openFromMenu(int row, int choice) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView menus = menu.findViewById(R.id.activity_menu_rv_menu);
        waitUntil(() -> menus.getAdapter() != null);
        row(menus, row).findViewById(R.id.rv_action_group_menu_element_rl_container).performClick();
        if (choice >= 0) {
            RecyclerView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
            row(choices, choice).findViewById(R.id.rv_action_menu_element_rl_container).performClick();
        }
        return launch(shadowOf(menu).getNextStartedActivity());
    }

    /** The list's first document tapped (the row's container given), and the screen it starts. */
    public static <T extends Activity> T openFirstDocument(Activity list, int rowContainer) {
        RecyclerView documents = find(list.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> documents.getAdapter() != null && documents.getAdapter().getItemCount() > 0);
        row(documents, 0).findViewById(rowContainer).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        T screen = launch(shadowOf(list).getNextStartedActivity());
        // a positions screen loads its document's courier data first, refusals silent meanwhile
        waitUntil(() -> PostalDeliveryFunctions.Companion.isFinishedLoading().getCount() == 0);
        return screen;
    }

    /** The row's view, the list laid out on a phone screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type showing the string. */
    public static <T extends View> T find(View view, Class<T> type, int text) {
        return find(view, type, view.getContext().getString(text));
    }

    /** The first view of the type (showing the text, when one is given). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a text view in the view shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The latest dialog while it shows, else null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether the shown dialog's message starts with the string. */
    public static boolean dialogShows(int message, Object... args) {
        TextView text = shownDialog() == null ? null : shownDialog().findViewById(android.R.id.message);
        return text != null && text.getText().toString().startsWith(text.getContext().getString(message, args));
    }
}
