package si.garleno.moboswms.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.moboswms.StandInServer.dialogShows;
import static si.garleno.moboswms.StandInServer.row;
import static si.garleno.moboswms.StandInServer.waitFrames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.StandInServer;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.documents.stocktransfer.StockTransferDetailsActivity;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockOverview;

/** The stock overview and the stock transfer, started as the positions screens start them. */
@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final Gson gson = new Gson();

    @Rule
    public final StandInServer standIn = StandInServer.runningAsWorker();

    @Test
    public void stockOverviewShowsTheProductsStockOnTheLocationOrInTheWarehouse() {
        // issue picking detail: LOCATION, WAREHOUSE_ID, PRODUCT, CUSTOMER_ID
        Intent intent = new Intent(context, StockOverviewActivityV2.class)
                .putExtra("LOCATION", location(12, "LOC-A0102", 1))
                .putExtra("WAREHOUSE_ID", 1)
                .putExtra("PRODUCT", gson.fromJson("{\"id\":2,\"code\":\"2001\",\"name\":\"Yoghurt 1 l\",\"id_product_type\":2}", ResponseProduct.class))
                .putExtra("CUSTOMER_ID", Integer.valueOf(2));
        // The first overview passes a full location object, so the list is limited to that
        // location.
        RecyclerView rows = overviewRows(intent);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("L2611A", text(rows, 0, R.id.rv_stock_overview_tv_serial));
        assertEquals("30", text(rows, 0, R.id.rv_stock_overview_tv_amount));
        // With a location given, every row is on that location. The row's location block is
        // hidden.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.rv_stock_overview_ll_location).getVisibility());

        // receive picking positions (no stock): the product's id and the document's warehouse
        rows = overviewRows(new Intent(context, StockOverviewActivityV2.class).putExtra("PRODUCT", 1).putExtra("WAREHOUSE_ID", Integer.valueOf(1)));
        // Without a location, the product's stock is listed across the warehouse, one row per
        // location.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("LOC-A0101", text(rows, 0, R.id.rv_stock_overview_tv_location_barcode));
        assertEquals("Mineral water 0.5 l", text(rows, 0, R.id.rv_stock_overview_tv_product_name));
        assertEquals("LOC-B0101", text(rows, 1, R.id.rv_stock_overview_tv_location_barcode));
        assertEquals("48", text(rows, 1, R.id.rv_stock_overview_tv_amount));
    }

    @Test
    public void stockTransferMovesTheAmountFromOneLocationToAnother() throws Exception {
        // receive picking detail: PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS, WAREHOUSE_ID, LOCATION, PRODUCT
        Intent intent = new Intent(context, StockTransferDetailsActivity.class)
                .putExtra("PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS", CommonFunctions.getProductDisplayCustomFieldParameters(context))
                .putExtra("WAREHOUSE_ID", Integer.valueOf(1))
                .putExtra("LOCATION", location(11, "LOC-A0101", 1))
                .putExtra("PRODUCT", gson.fromJson("{\"id\":1,\"code\":\"1001\",\"name\":\"Mineral water 0.5 l\",\"barcode\":\"3830001000016\",\"id_product_type\":1}", ResponseProduct.class));
        // setup() runs the activity through create, start and resume before the assertions.
        Activity screen = Robolectric.buildActivity(StockTransferDetailsActivity.class, intent).setup().get();
        RecyclerView transfers = screen.findViewById(R.id.activity_stock_transfer_details_rv_transfers);
        waitFrames(() -> transfers.getAdapter() != null);
        assertEquals("1001\nMineral water 0.5 l", ((TextView) screen.findViewById(R.id.activity_stock_transfer_details_tv_product)).getText().toString());
        EditText amount = screen.findViewById(R.id.activity_stock_transfer_details_et_amount);

        // no amount: refused before the server is asked
        screen.findViewById(R.id.activity_stock_transfer_details_btn_take).performClick();
        // The refusal dialog shows without any call to the server. Only the prefix of its message
        // is compared.
        assertTrue(dialogShows(R.string.position_details_if_amount_not_valid_message));
        // Dismissing stops the dialog from showing, so later dialogShows checks do not match it
        // again.
        ShadowDialog.getLatestDialog().dismiss();

        // taken, then put back
        take(screen, amount, "20");
        waitFrames(() -> transfers.getAdapter().getItemCount() == 1);
        assertEquals("20", text(transfers, 0, R.id.content_stock_transfer_lots_tv_element_amount));
        // Taking already lowers the source on the server: 120 - 20 = 100 on LOC-A0101 for product
        // 1.
        assertEquals(100, stock("LOC-A0101", 1));
        // Ticking the row's checkbox selects it, so the delete button has something to put back.
        row(transfers, 0).findViewById(R.id.content_stock_transfer_position_lots_cb_lot).performClick();
        assertTrue(((CheckBox) row(transfers, 0).findViewById(R.id.content_stock_transfer_position_lots_cb_lot)).isChecked());
        screen.findViewById(R.id.activity_stock_transfer_details_btn_delete).performClick();
        waitFrames(() -> transfers.getAdapter().getItemCount() == 0);
        // Putting the amount back returns the source to 100 + 20 = 120.
        assertEquals(120, stock("LOC-A0101", 1));

        // taken again and put down on a scanned location; an unknown one is refused and moves nothing
        take(screen, amount, "20");
        waitFrames(() -> transfers.getAdapter().getItemCount() == 1);
        // The code goes to whatever listener BarcodeScanFlow holds, so it takes the scan path
        // rather than the typed one.
        scan("LOC-NONE");
        waitFrames(() -> dialogShows(R.string.code_is_not_product_or_location, "LOC-NONE"));
        ShadowDialog.getLatestDialog().dismiss();
        // The refused location leaves the taken amount still held in the list.
        assertEquals(1, transfers.getAdapter().getItemCount());
        EditText to = screen.findViewById(R.id.activity_stock_transfer_details_et_location_to);
        to.setText("LOC-REC");
        // The Done action submits the typed location. The list empties once the server has put the
        // amount down there.
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFrames(() -> transfers.getAdapter().getItemCount() == 0);
        assertEquals(100, stock("LOC-A0101", 1));
        // After putting down, the source keeps 100 and LOC-REC gets the 20 that moved.
        assertEquals(20, stock("LOC-REC", 1));
    }

    /**
     * Only the id, barcode and root are set. These are the only fields this helper fills in for
     * the screens.
     */
    private static ResponseLocation location(int id, String barcode, int root) {
        ResponseLocation location = new ResponseLocation();
        location.id = id;
        location.barcode = barcode;
        location.id_location_root = root;
        return location;
    }

    private static RecyclerView overviewRows(Intent intent) {
        Activity screen = Robolectric.buildActivity(StockOverviewActivityV2.class, intent).setup().get();
        List<RecyclerView> found = new ArrayList<>();
        // The view tree is searched again on each pass, because the list may not be attached yet.
        // Clearing first keeps views from earlier passes out of the result.
        waitFrames(() -> {
            found.clear();
            find(screen.getWindow().getDecorView(), found);
            return !found.isEmpty() && found.get(0).getAdapter() != null;
        });
        // The first RecyclerView in depth-first order is taken as the overview's list.
        return found.get(0);
    }

    private static void take(Activity screen, EditText amount, String value) {
        // The amount is set before the click, so the take button reads the new value.
        amount.setText(value);
        screen.findViewById(R.id.activity_stock_transfer_details_btn_take).performClick();
    }

    private static void scan(String code) {
        // Fails with a NullPointerException if no screen has registered a scan interface yet.
        BarcodeScanFlow.Companion.getBarcodeScanInterface().onBarcodeScanned(code);
    }

    /** The amount of the product on the location, as the stand-in's stock overview reports it. */
    private int stock(String location, int product) throws Exception {
        // Adds up every overview row for the location and product. A product spread over several
        // rows or lots is counted in full.
        int sum = 0;
        for (ResponseStockOverview row : WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", context)
                .getStockOverview(0, 100, null, location, product, null, 0, null, null, null).execute().body().overviewList) {
            // intValue() drops any fraction, so a fractional amount is summed truncated.
            sum += row.getAmount().intValue();
        }
        return sum;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Collects every RecyclerView, nested ones included, in pre-order. A parent is added before
     * its children.
     */
    private static void find(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
