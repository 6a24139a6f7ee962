/*
 * Carries one inventory position as public fields. The due date is kept privately as a yyyy-MM-dd
 * string that only setSerialDueDate can fill.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestInventoryPosition {

    /**
     * Nullable, unlike the int ids, which read 0 when unset.
     */
    public Integer id;
    public int id_inventory_head;
    public int id_product;
    public int id_status;
    public BigDecimal expected_amount;
    public BigDecimal new_amount;
    public int id_worker;
    public String barcode;
    public Integer id_location;
    public String serial;
    public String serial_lot;
    /**
     * Private, so it can be set only through setSerialDueDate, as a Locale.US yyyy-MM-dd string or
     * null.
     */
    private String serial_due_date;
    public Integer document_position_detail_id;

    public void setSerialDueDate(Date serialDueDate) {
        if (serialDueDate == null) {
            this.serial_due_date = null;
        }
        else {
            this.serial_due_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(serialDueDate);
        }
    }

}
