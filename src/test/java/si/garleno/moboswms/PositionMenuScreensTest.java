package si.garleno.moboswms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.shownDialog;
import static si.garleno.moboswms.StandInServer.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * The screens the position-detail menus open, started with the extras those screens send: label
 * printing, product edit, add barcode and help.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionMenuScreensTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    /**
     * Fetches the product synchronously with execute() through the app's Retrofit service,
     * filtered by id only, and takes the first product of the returned list.
     */
    private ResponseProduct product(int id) throws Exception {
        return WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", context)
                .getProducts(id, null, null, null, null).execute().body().productList.get(0);
    }

    /**
     * Fetches a document head synchronously through the same service path as the products.
     */
    private ResponseDocumentHead head(int id) throws Exception {
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context).getDocumentHead(id).execute().body();
    }

    /**
     * Creates, starts and resumes the activity with the given intent, then returns the instance.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Whether the label at this position is marked for printing, read from the checkbox in its
     * row.
     */
    private static boolean checked(Activity screen, int position) {
        return ((CheckBox) row(screen.findViewById(R.id.activity_print_label_rv_labels), position).findViewById(R.id.rv_print_label_detail_element_cb_print)).isChecked();
    }

    /**
     * Builds the extras PrintLabelActivity reads: the head, the product, PRINT_SSCC to choose SSCC
     * or product labels, and a parcelable list that holds either receipt details or issue picks.
     */
    private Intent printIntent(int headId, ResponseProduct product, boolean sscc, ArrayList<? extends Parcelable> details) throws Exception {
        return new Intent(context, PrintLabelActivity.class).putExtra("DOCUMENT_HEAD", head(headId)).putExtra("PRODUCT", product)
                .putExtra("PRINT_SSCC", sscc).putParcelableArrayListExtra("POSITION_DETAIL_LIST", details);
    }

    /**
     * Enters the printer name and presses print; the result arrives later, so callers wait on the
     * server or on a dialog.
     */
    private static void print(Activity screen, String printer) {
        ((EditText) screen.findViewById(R.id.activity_print_label_et_printer)).setText(printer);
        screen.findViewById(R.id.activity_print_label_btn_print).performClick();
    }

    @Test
    public void receivePickingPrintsTheProductLabelsOfItsDetails() throws Exception {
        DocumentPositionDetail detail = new DocumentPositionDetail();
        detail.setSerial("SN-0003");
        detail.setDetailAmount(BigDecimal.ONE);
        ArrayList<DocumentPositionDetail> details = new ArrayList<>();
        details.add(detail);
        // Head 501 and product 3 with one detail give a single label row, and that row starts
        // checked.
        Intent intent = printIntent(501, product(3), false, details);
        PrintLabelActivity screen = start(PrintLabelActivity.class, intent);
        RecyclerView labels = screen.findViewById(R.id.activity_print_label_rv_labels);
        waitUntil(() -> labels.getAdapter() != null);
        assertEquals(1, labels.getAdapter().getItemCount());
        assertTrue(checked(screen, 0));

        // two labels in place of one
        row(labels, 0).findViewById(R.id.rv_print_label_detail_element_ll_label_amount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog amount = (AlertDialog) shownDialog();
        ((EditText) amount.findViewById(R.id.dialog_amount_input_et_amount)).setText("2");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a printer the server does not know is refused, and nothing is printed
        print(screen, "LBL-NONE");
        waitUntil(() -> shownDialog() != null);
        shownDialog().dismiss();
        // Read right after the alert is dismissed, this shows the refused printer produced no
        // print job.
        assertEquals(0, standIn.server().printJobs().size());

        print(screen, "LBL-RECEIVE");
        // The wait covers both the job reaching the server and the row losing its check once it
        // has printed.
        waitUntil(() -> standIn.server().printJobs().size() == 1 && !checked(screen, 0));
        JsonObject job = standIn.server().printJobs().get(0).getAsJsonObject();
        assertEquals("LBL-RECEIVE", job.get("printer").getAsString());
        assertEquals("product", job.get("kind").getAsString());
        assertEquals(3, job.get("productId").getAsInt());
        JsonObject label = job.getAsJsonArray("labelList").get(0).getAsJsonObject();
        assertEquals("SN-0003", label.get("serial").getAsString());
        // label_amount is the 2 entered in the dialog, not the detail's amount of one.
        assertEquals(2, label.get("label_amount").getAsInt());

        // opened again, the printed label starts unchecked
        PrintLabelActivity again = start(PrintLabelActivity.class, intent);
        waitUntil(() -> ((RecyclerView) again.findViewById(R.id.activity_print_label_rv_labels)).getAdapter() != null);
        // The printed state survives reopening with the same intent, and the printer field comes
        // back filled with the last printer used.
        assertFalse(checked(again, 0));
        assertEquals("LBL-RECEIVE", ((EditText) again.findViewById(R.id.activity_print_label_et_printer)).getText().toString());
    }

    @Test
    public void issuePickingPrintsTheSsccLabelsOfItsPicks() throws Exception {
        DocumentPositionViewLine.ProductPick pick = new DocumentPositionViewLine.ProductPick();
        pick.setSerial("SN-0001");
        pick.setSscc_Code("383000100000000032");
        pick.setQty_Filled(BigDecimal.ONE);
        ArrayList<DocumentPositionViewLine.ProductPick> picks = new ArrayList<>();
        picks.add(pick);
        // PRINT_SSCC set to true switches the screen to SSCC labels, which shows in its title.
        PrintLabelActivity screen = start(PrintLabelActivity.class, printIntent(201, product(3), true, picks));
        waitUntil(() -> ((RecyclerView) screen.findViewById(R.id.activity_print_label_rv_labels)).getAdapter() != null);
        assertEquals(context.getString(R.string.action_print_sscc_label), screen.getTitle().toString());

        print(screen, "LBL-DISPATCH");
        waitUntil(() -> standIn.server().printJobs().size() == 1);
        JsonObject job = standIn.server().printJobs().get(0).getAsJsonObject();
        assertEquals("sscc", job.get("kind").getAsString());
        // SSCC jobs carry the document head, 201, where product jobs carry the product id.
        assertEquals(201, job.get("headId").getAsInt());
        JsonObject label = job.getAsJsonArray("labelList").get(0).getAsJsonObject();
        // The label's serial field holds the pick's SSCC code, not its serial SN-0001.
        assertEquals("383000100000000032", label.get("serial").getAsString());
        // No amount was entered, so the label prints once.
        assertEquals(1, label.get("label_amount").getAsInt());
    }

    @Test
    public void productEditSavesTheWeightAndReturnsTheProduct() throws Exception {
        ProductEditActivity screen = start(ProductEditActivity.class, new Intent(context, ProductEditActivity.class).putExtra("PRODUCT", product(3)));
        EditText weight = screen.findViewById(R.id.activity_product_edit_et_weight);
        // The weight field starts from the fetched product's weight.
        assertEquals("1.8", weight.getText().toString());
        weight.setText("2.25");
        ((EditText) screen.findViewById(R.id.activity_product_edit_et_adr_un_number)).setText("3480");
        screen.findViewById(R.id.activity_product_edit_btn_save).performClick();
        // Saving ends with the screen finishing, so waiting on isFinishing lets the save complete
        // before the result is read.
        waitUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ResponseProduct returned = shadowOf(screen).getResultIntent().getParcelableExtra("PRODUCT");
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 2.25 and 2.250 would not be equal.
        assertEquals(0, new BigDecimal("2.25").compareTo(returned.weight));
        // The product is fetched again from the server, showing both edited fields were stored
        // there and not only handed back.
        assertEquals("3480", product(3).adr_un_number);
        assertEquals(0, new BigDecimal("2.25").compareTo(product(3).weight));
    }

    @Test
    public void aScannedBarcodeIsAddedToTheProductWhichItThenFinds() throws Exception {
        Intent intent = new Intent(context, ProductAddBarcodeActivity.class).putExtra("PRODUCT", product(3)).putExtra("DOCUMENT_HEAD", head(501));
        ProductAddBarcodeActivity screen = start(ProductAddBarcodeActivity.class, intent);
        // The shown item code is product 3's code, 3001.
        assertEquals("3001", ((TextView) screen.findViewById(R.id.content_product_add_barcode_common_tv_item_code)).getText().toString());
        ListView barcodes = screen.findViewById(R.id.content_product_add_barcode_list_lv_barcodes);
        assertEquals(1, barcodes.getAdapter().getCount());

        // The scan goes to the interface that the open screen registered with BarcodeScanFlow, as
        // a hardware scan would.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned("4006381333931");
        waitUntil(() -> barcodes.getAdapter().getCount() == 2);
        assertEquals("4006381333931", barcodes.getAdapter().getItem(1));
        // The server now finds product 3 by the newly added barcode.
        assertEquals(3, WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", context)
                .getProducts(null, null, "4006381333931", null, null).execute().body().productList.get(0).id);

        // a barcode of another product is refused
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned("3830001000016");
        waitUntil(() -> shownDialog() != null);
        // The refused scan changes nothing: the product keeps one alternate barcode and the list
        // keeps its two entries.
        assertEquals(1, product(3).alternateBarcodeList.size());
        assertEquals(2, barcodes.getAdapter().getCount());
    }

    @Test
    public void helpShowsTheTextOfTheScreenThatAsks() {
        // The extra names the screen that asks for help, and HelpActivity shows the matching help
        // string.
        Intent intent = new Intent(context, HelpActivity.class).putExtra("HELP_FOR_ACTIVITY", "ISSUE_PICKING_POSITION_DETAILS");
        HelpActivity screen = start(HelpActivity.class, intent);
        assertEquals(context.getString(R.string.help_issue_picking_position_details),
                ((TextView) screen.findViewById(R.id.activity_help_tv_text)).getText().toString());
    }
}
