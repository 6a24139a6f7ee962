package si.garleno.moboswms.SupportClasses;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Constants and switches shared by the screens.
 */
public class IFC {
    /**
     * Scanned barcodes (keyboard wedge, scanner broadcasts, the Intermec reader) reach the screens only while true.
     */
    public static boolean scanDispatchHookEnabled = true;

    /**
     * The empty date of the ERP (1 January 1900): a due date that is not known is sent as this date,
     * and dates up to it are shown as not set.
     */
    public static final Date minDate = new GregorianCalendar(1900, 0, 1).getTime();

    /**
     * The steps a scanned GS1 code goes through on a position screen, in the order they are queued.
     */
    public enum GS1ProcessStage {
        PROCESS_SSCC,
        PROCESS_GTIN,
        PROCESS_SERIAL
    }

    /**
     * What an update of a position's detail list did to its rows.
     */
    public enum RowAction {
        UNDEFINED,
        INSERTED,
        UPDATED
    }

    /**
     * The row action and the index of the row it touched (-1 for none).
     */
    public static class DetailAction {
        private final RowAction rowAction;
        private final int rowIndex;

        public DetailAction(RowAction rowAction, int rowIndex) {
            this.rowAction = rowAction;
            this.rowIndex = rowIndex;
        }

        public RowAction getRowAction() {
            return rowAction;
        }

        public int getRowIndex() {
            return rowIndex;
        }
    }

    /**
     * Preference keys of the ground location (barcode and warehouse) kept per screen.
     */
    public static final class GroundLocationSharedPreferences {
        public static final String ISSUE_GROUND_LOCATION_BARCODE = "issue_ground_location_barcode";
        public static final String ISSUE_PICKING_GROUND_LOCATION_BARCODE = "issue_picking_ground_location_barcode";
        public static final String ISSUE_PICKING_GROUND_LOCATION_WAREHOUSE_ID = "issue_picking_ground_location_warehouse_id";
        public static final String ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE = "issue_batch_picking_ground_location_barcode";
        public static final String ISSUE_BATCH_PICKING_GROUND_LOCATION_WAREHOUSE_ID = "issue_batch_picking_ground_location_warehouse_id";
        public static final String RECEIVE_GROUND_LOCATION_BARCODE = "receive_ground_location_barcode";
        public static final String RECEIVE_PICKING_GROUND_LOCATION_BARCODE = "receive_picking_ground_location_barcode";

        private GroundLocationSharedPreferences() {
        }
    }

    /**
     * The order in which stock is offered for picking (document setting 1111).
     */
    public static class StockSortStrategy {
        public enum SortMode {
            /** First expiring first. */
            FEFO(1),
            /** First received first. */
            DATE_FIFO(2);

            private final int value;

            SortMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    /**
     * Which use of a location a list allows; the lists allow any.
     */
    public enum AllowedLocationUsageType {
        Undefined
    }

    /**
     * The signal strength (dBm) of the connected Wi-Fi, sent with location look-ups; -127 when it
     * cannot be read.
     */
    public static int getWiFi_RSSI() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            WifiManager wifiManager = application == null ? null
                    : (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            return info == null ? -127 : info.getRssi();
        } catch (Exception e) {
            return -127;
        }
    }
}
