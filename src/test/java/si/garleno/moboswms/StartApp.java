/*
 * Starts the WMS server from StandInServer on loopback, starts the app's launcher activity through
 * Robolectric as Android would from its launcher intent, and prints the visible screen as indented
 * lines of text. The single test method drives the run and hands each view tree to the recursive
 * print, first the activity window and then any dialog still showing over it. The server is
 * stopped once everything has been printed.
 */
package si.garleno.moboswms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wmsstandin.WmsStandIn;

/**
 * The start command (README): the stand-in WMS server on loopback, the app's settings pointed at it,
 * and the launcher started as Android starts it; prints what the screen shows. Not a test: surefire
 * runs it only when asked, with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The application context is needed both to start the server and to look up the launcher
        // intent for this package.
        Context context = ApplicationProvider.getApplicationContext();
        // StandInServer.start receives the context, and the returned server's port goes into the
        // printed address.
        WmsStandIn server = StandInServer.start(context);
        System.out.println("WMS stand-in on http://127.0.0.1:" + server.port() + "/WMS/ (stubs/server/wms-data.json)");
        // The launcher intent is resolved from the package manager, so the printed screen is
        // whatever activity the manifest declares as launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so its views are inflated
        // before they are searched.
        LoginTabbedActivity screen = Robolectric.buildActivity(LoginTabbedActivity.class, launcher).setup().get();
        // Nothing is printed until the PIN field exists in the hierarchy, so the dump does not run
        // before that view is present.
        StandInServer.waitUntil(() -> screen.findViewById(R.id.content_login_et_pin) != null);

        System.out.println("Screen: " + launcher.getComponent().getClassName() + ", title \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView(), "  ");
        // The latest dialog may already be dismissed, so it is printed only while isShowing() is
        // true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        server.stop();
    }

    /**
     * Walks the tree depth-first and passes the same indent to every child, so all printed lines
     * share one indent rather than nesting.
     */
    private static void print(View view, String indent) {
        // Both INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A Toolbar prints its title and its menu item titles joined by ", ", for example
        // "toolbar: Login, menu: A, B", then returns so its child views are not printed again.
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
            System.out.println(indent + "toolbar: " + ((Toolbar) view).getTitle() + ", menu: " + items);
            return;
        }
        // Each tab gets its own line, and the selected position is marked; the return keeps the
        // tab views' own text from printing a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println(indent + "tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            }
            return;
        }
        // EditText and Button both extend TextView, so they must be tested before the plain
        // TextView branch; an EditText prints its hint followed by its current text in brackets.
        if (view instanceof EditText) {
            System.out.println(indent + "field: " + ((EditText) view).getHint() + " [" + ((EditText) view).getText() + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        // Children are still visited after a text line is printed, because only the Toolbar and
        // TabLayout branches return early.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
