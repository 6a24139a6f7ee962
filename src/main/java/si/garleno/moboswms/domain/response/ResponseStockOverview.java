/*
 * Row of a stock overview that names the warehouse, location, product, lot, serial and SSCC code.
 * Two accessors handle missing data: getSerialDueDate parses the due date string, and getAmount
 * never returns null.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

@SuppressWarnings("CanBeFinal")
public class ResponseStockOverview {
    public String warehouseBarcode;
    public String warehouseName;
    public String locationBarcode;
    public String locationName;
    public String productCode;
    public String productName;
    public String product_default_barcode;
    public String serialLot;
    public String serial;
    public boolean dueDateAcceptable;
    public String serialDueDate;
    public BigDecimal amount;
    public String ssccCode;

    /**
     * Parses serialDueDate as yyyy-MM-dd. A null string gives null, and a parse failure is logged
     * and also gives null.
     */
    public Date getSerialDueDate() {
        Date d = null;
        if (serialDueDate == null) d = null;
        else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                d = sdf.parse(serialDueDate);
            } catch (ParseException e) {
                CommonFunctions.crashlyticsLog(e, "getSerialDueDate");
            }
        }
        return d;
    }

    /**
     * Treats a missing amount as zero, so callers can add or compare amounts without a null check.
     */
    public BigDecimal getAmount() {
        return (amount == null) ? BigDecimal.ZERO : amount;
    }
}
