/*
 * Checks three rules from SupportClasses under Robolectric: how QuickStockPanel formats stock
 * amounts and how GS1Merge decides a count is present, how PositionSortHelper reads its mode from
 * preferences and orders positions, and how CommonFunctions.getActiveSsccList filters SSCC rows.
 * The data is built in memory with Gson or small helper factories, so no server is involved. Only
 * the sort test writes preferences, through CommonFunctions, which PositionSortHelper then reads
 * back.
 */
package si.garleno.moboswms.SupportClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseQuickScan;

/** Amounts as the quick-scan stock panel and GS1 counts read them, the optional order of positions, and the SSCCs in force. */
@RunWith(RobolectricTestRunner.class)
public class AmountSortAndSsccRulesTest {

    /**
     * The Robolectric application context is used to read string resources and preferences.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void amountsAreShownWithoutTrailingZerosAndCountsReadWithAComma() {
        // Gson fills only the four stock fields; every other field of the scan keeps its default.
        ResponseQuickScan scan = new Gson().fromJson(
                "{\"StockWarehouse\":120.000,\"StockLocation\":12.500,\"StockLocationFree\":10.000,\"StockLocationCode\":\"A-01\"}",
                ResponseQuickScan.class);
        // The "kg" unit passed here is the one that later shows up in the row title.
        QuickStockPanel panel = QuickStockPanel.from(scan, null, "kg");
        // 120.000 is shown as "120" because the trailing zeros are dropped.
        assertEquals("120", panel.getWarehouseText());
        // The location text is StockLocationFree (10.000 shown as "10"), not StockLocation.
        assertEquals("10", panel.getLocationText());
        // The sub-text is the quick_mode_stock_panel_on_pallets string formatted with 2.5, which
        // is 12.500 minus 10.000.
        assertEquals(String.format(context.getString(R.string.quick_mode_stock_panel_on_pallets), "2.5"), panel.getLocationSubText(context));
        // The unit is appended after two spaces and in parentheses.
        assertEquals("A  (kg)", panel.getRowTitle("A"));
        // A scan with no stock values gives no panel at all (null), here through the two-argument
        // overload.
        assertNull(QuickStockPanel.from(new ResponseQuickScan(), null));

        GS1 gs1 = new GS1();
        // A comma is accepted as the decimal separator, so "2,5" counts as a present amount.
        gs1.setCount("2,5");
        assertTrue(GS1Merge.hasCount(gs1));
        // A zero amount, even when written with decimals, does not count as a count.
        gs1.setCount("0.000");
        assertFalse(GS1Merge.hasCount(gs1));
        // Text that is not a number gives false rather than an exception.
        gs1.setCount("five");
        assertFalse(GS1Merge.hasCount(gs1));
    }

    /**
     * Builds a position that carries only a product code and a name; a null name exercises the
     * missing-name case.
     */
    private static ResponseDocumentPosition position(String code, String name) {
        ResponseDocumentPosition p = new ResponseDocumentPosition();
        p.product_code = code;
        p.product_name = name;
        return p;
    }

    @Test
    public void positionsAreSortedOnlyWhenTheServerAllowsIt() {
        // A sort mode that is stored on its own has no effect: getSortMode reports SORT_NONE until
        // position_sort_enabled is also true.
        CommonFunctions.setIntPreference(context, "position_sort_mode", PositionSortHelper.SORT_NAME_ASC);
        assertEquals(PositionSortHelper.SORT_NONE, PositionSortHelper.getSortMode(context));
        CommonFunctions.setBooleanPreference(context, "position_sort_enabled", true);
        assertEquals(PositionSortHelper.SORT_NAME_ASC, PositionSortHelper.getSortMode(context));

        // The names mix upper and lower case, include a č, and one is null, so the expected order
        // checks locale order, case-insensitivity and where a missing name goes.
        List<ResponseDocumentPosition> list = new ArrayList<>(Arrays.asList(
                position("B2", "čaj"), position("A1", null), position("C3", "Cevi"), position("D4", "dren")));
        PositionSortHelper.sortDocumentPositions(list, PositionSortHelper.getSortMode(context));
        // Slovene order (c before č before d, case ignored); a missing name goes last
        assertEquals(Arrays.asList("C3", "B2", "D4", "A1"), codes(list));
        // The same list is sorted in place a second time, this time by code only, and the names
        // are ignored.
        PositionSortHelper.sortDocumentPositions(list, PositionSortHelper.SORT_CODE_ASC);
        assertEquals(Arrays.asList("A1", "B2", "C3", "D4"), codes(list));
    }

    /**
     * Reduces positions to their product codes so an order can be compared with a single
     * assertEquals.
     */
    private static List<String> codes(List<ResponseDocumentPosition> list) {
        List<String> codes = new ArrayList<>();
        for (ResponseDocumentPosition p : list) codes.add(p.product_code);
        return codes;
    }

    /**
     * Builds an SSCC row with only an Id and a status.
     */
    private static RequestSsccData sscc(int id, int status) {
        RequestSsccData row = new RequestSsccData();
        row.Id = id;
        row.Id_status = status;
        return row;
    }

    @Test
    public void brokenDownAndRepeatedSsccsAreNotInForce() {
        // Input ids are 1 (1301), 2 (1309), 1 again (1301) and 3 (1302); the result is 1 and 3 in
        // input order, because status 1309 drops id 2 and the repeated id 1 is kept only once.
        List<RequestSsccData> active = CommonFunctions.getActiveSsccList(Arrays.asList(sscc(1, 1301), sscc(2, 1309), sscc(1, 1301), sscc(3, 1302)));
        assertEquals(2, active.size());
        assertEquals(1, active.get(0).Id);
        assertEquals(3, active.get(1).Id);
        // A null input gives an empty list rather than null.
        assertTrue(CommonFunctions.getActiveSsccList(null).isEmpty());
    }
}
