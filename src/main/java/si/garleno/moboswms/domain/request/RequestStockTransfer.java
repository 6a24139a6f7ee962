/*
 * Stock transfer request fields as public values; the due date is stored privately as a string set
 * through setSerialDueDate.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestStockTransfer {

    public Integer id;
    public int id_location;
    public int id_product;
    public BigDecimal new_amount;
    public int id_worker;
    public String barcode;
    public String serial;
    private String serial_due_date;

    /**
     * A null Date clears the field; otherwise the date is formatted with Locale.US as yyyy-MM-dd,
     * without the time of day.
     */
    public void setSerialDueDate(Date serialDueDate) {
        if (serialDueDate == null) {
            this.serial_due_date = null;
        }
        else {
            this.serial_due_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(serialDueDate);
        }
    }

}
