/*
 * Drives closing a document in Robolectric, calling the server through the same REST interface the
 * app uses. Three tests run the courier preload and then build FinalEdit, checking its result code
 * and what the server holds afterwards. The fourth makes the legacy calls in order and answers the
 * PackageTypesInput and DeliveryServicesInput dialogs in between. Each outcome is read back from
 * the server: the package count, the stored type and services, and whether the document is still
 * in its list.
 */
package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.openFirstDocument;
import static si.garleno.moboswms.StandInServer.openFromMenu;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.SupportClasses.DeliveryServicesInput;
import si.garleno.moboswms.SupportClasses.PackageTypesInput;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.domain.request.RequestDocumentDeliveryServices;
import si.garleno.moboswms.domain.request.RequestDocumentHeadList;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;

/**
 * Closing a document of the stand-in as the positions screens do: through FinalEdit after the
 * courier preload, and the legacy way through the package type and delivery services dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseDocumentTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /**
     * A new client for the common API path on each call. Every execute() below blocks the test
     * thread until the response arrives.
     */
    private RestInterface api() {
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context);
    }

    /**
     * Open documents of one ERP setting for worker 1. An empty list shows a document was closed; a
     * first entry with the same id shows it is still open. body() is used directly, so a failed
     * request ends the test with a NullPointerException.
     */
    private List<ResponseDocumentHead> list(int erpSetting) throws Exception {
        RequestDocumentHeadList request = new RequestDocumentHeadList();
        request.worker_id = 1;
        request.document_erp_setting_id = erpSetting;
        return api().getDocumentHeadList(request).execute().body().documentHeadList;
    }

    /** The preload of the screen's onCreate, the wait of its close, then FinalEdit with its extras. */
    private FinalEdit finalEdit(int preloaded, int closed) throws Exception {
        // Preloads one document while the intent below carries another. finalEdit(201, 202) uses
        // that mismatch, and its test expects the hand-back to the legacy close.
        new PostalDeliveryFunctions().preloadCommonDataForDocument(preloaded, context, true);
        // Waits only if a preload actually started. await() blocks until loading ends, so
        // FinalEdit starts with the loaded data in place.
        if (PostalDeliveryFunctions.Companion.getPreloadStarted()) PostalDeliveryFunctions.Companion.isFinishedLoading().await();
        // Reset after the preload, so the screen starts with runSilent false whatever the preload
        // left behind.
        WebService.runSilent = false;
        // The head is fetched fresh for the closed id, so it carries the server's current state
        // rather than a cached copy.
        Intent intent = new Intent(context, FinalEdit.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra("DOCUMENT_HEAD", api().getDocumentHead(closed).execute().body())
                .putExtra("FRAGILE", true)
                .putExtra("CONTINUE_TO_NEXT_ORDER", false);
        // setup() takes the activity through create, start and resume before returning. Work that
        // onCreate starts asynchronously may still be running, hence the waits in the tests.
        return Robolectric.buildActivity(FinalEdit.class, intent).setup().get();
    }

    /**
     * Types the package count, presses close and returns only once the screen is finishing. Result
     * code and intent are read from the shadow after this returns.
     */
    private static void close(FinalEdit screen, String packages) {
        ((EditText) screen.findViewById(R.id.activity_final_edit_et_packages)).setText(packages);
        screen.findViewById(R.id.activity_final_edit_btn_close).performClick();
        waitUntil(screen::isFinishing);
    }

    @Test
    public void finalEditStoresTheCourierDataAndClosesTheDocument() throws Exception {
        // the express list stores the document's settings as it opens it: 1006 asks for the number of packages
        openFirstDocument(openFromMenu(1, 1), R.id.rv_document_head_element_ll_rowcontainer);
        FinalEdit screen = finalEdit(202, 202);
        // The services block appears only once the screen has its courier data. Reading the
        // spinner earlier would not see the suggestion.
        waitUntil(() -> screen.findViewById(R.id.activity_final_edit_ll_services).getVisibility() == View.VISIBLE);
        // one package to the domestic customer suggests the single type; its services: UPN by default, fragile goods
        assertEquals("Parcel S", ((Spinner) screen.findViewById(R.id.activity_final_edit_sp_package_type)).getSelectedItem());
        // The suggestion above was made before any count was typed. The stored count checked below
        // is the typed 2.
        close(screen, "2");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Integer.valueOf(2), api().getDocumentHead(202).execute().body().number_of_packages);
        RequestDocumentDeliveryServices stored = api().getCheckedDeliveryServices(202).execute().body();
        assertEquals(Integer.valueOf(31), stored.PackageType);
        assertEquals(Arrays.asList("UPN", "FRAGILE"), stored.CheckedServices);
        // list(3) being empty shows the document left the open list once it was closed.
        assertTrue(list(3).isEmpty());
    }

    @Test
    public void finalEditAnswersTheRefusedClose() throws Exception {
        // receive picking checks completeness (setting 1035): the stand-in refuses the incomplete document
        FinalEdit screen = finalEdit(501, 501);
        // The close is refused by the server. FinalEdit then finishes with RESULT_ERROR and passes
        // the server's message on as ERROR_MESSAGE.
        close(screen, "1");

        assertEquals(FinalEdit.RESULT_ERROR, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("ERROR_MESSAGE").contains("not complete"));
        // Document 501 is still first in list(5), so the refused close left it open.
        assertEquals(501, list(5).get(0).id);
    }

    @Test
    public void finalEditWithoutTheDocumentsCourierDataHandsBackToTheLegacyClose() throws Exception {
        // No close is typed here: the screen already finishes during setup() because the loaded
        // data belongs to another document.
        FinalEdit screen = finalEdit(201, 202);
        assertTrue(screen.isFinishing());
        assertEquals(FinalEdit.RESULT_LEGACY_CLOSE, shadowOf(screen).getResultCode());
    }

    @Test
    public void legacyCloseAsksPackageTypeAndServicesAndStoresThem() throws Exception {
        int id = 201;
        RestInterface api = api();
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // startDocumentClosure of a carrier with package types and services (3)
        int carrier = api.getDeliveryCarrierId(id).execute().body();
        assertEquals("", api.getDocumentCourierPackageNumber(id).execute().body());
        List<ResponsePackageTypes> packageTypes = api.getPackageTypes(id).execute().body();
        List<ResponseAdditionalServices> services = api.getDeliveryServices(id).execute().body();
        List<String> checked = api.getCheckedDeliveryServices(id).execute().body().CheckedServices;
        int upn = api.getUpnDefaultSetting(id).execute().body();
        // The suggestion is computed for 2 packages from the head and the carrier's default types.
        // It preselects the dialog's choice, which clickOk then accepts unchanged.
        String suggestion = PostalDeliveryFunctions.suggestedPackageType(api.getDocumentHead(id).execute().body(), 2,
                api.getDefaultPackageTypes(id, carrier).execute().body());
        assertTrue(api.setNumberOfPackagesOnDocumentHead(id, 2, 1).execute().body().boolVal);

        List<Integer> types = new ArrayList<>();
        // The chosen type id arrives through types::add. The second callback is left empty and is
        // never reached in this test.
        new PackageTypesInput(packageTypes, 2, suggestion, screen, "Package type", types::add, () -> {
        }).show();
        clickOk();
        assertEquals(Arrays.asList(32), types);  // the domestic type for several packages was suggested
        RequestDocumentDeliveryServices request = new RequestDocumentDeliveryServices();
        request.DocumentHeadId = id;
        request.PackageType = types.get(0);
        // The type is stored before the services dialog opens. request is reused for the services
        // update further down.
        api.setPackageType(request).execute();

        List<ResponseAdditionalServices> chosen = new ArrayList<>();
        // The dialog is built from the offered services, the already checked names, those
        // supported for type 32 with this carrier, the count 2, the UPN setting and the carrier.
        new DeliveryServicesInput(services, "", checked, api.getSupportedServices(32, carrier).execute().body(), 2, 32, upn,
                carrier, screen, chosen::addAll, () -> {
        }).show();
        // The checkbox is found by its label text in the dialog's view tree. If the text changed,
        // box would return null and the click would throw.
        CheckBox saturday = box(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Saturday delivery");
        saturday.performClick();
        clickOk();
        request.IdDeliveryCarrier = 3;
        request.Services = chosen;
        // The services chosen in the dialog are sent with the carrier, and only then is the
        // document closed.
        assertTrue(api.updateDocumentDeliveryServices(request).execute().body().boolVal);
        assertTrue(api.closeDocumentHead(1, id, 0).execute().body().boolVal);

        RequestDocumentDeliveryServices stored = api.getCheckedDeliveryServices(id).execute().body();
        assertEquals(Integer.valueOf(32), stored.PackageType);
        // Only SAT is stored after the update, so the stored list is the dialog's final selection.
        assertEquals(Arrays.asList("SAT"), stored.CheckedServices);
        assertEquals(Integer.valueOf(2), api.getDocumentHead(id).execute().body().number_of_packages);
        assertTrue(list(2).isEmpty());
    }

    /**
     * Idles the main looper so the dialog is shown before its positive button is clicked. It idles
     * again afterwards so the click's callbacks have run before the test reads what they
     * collected.
     */
    private static void clickOk() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first CheckBox whose text equals text exactly. Returns null when
     * no view in the tree matches.
     */
    private static CheckBox box(View view, String text) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(text)) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = box(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
