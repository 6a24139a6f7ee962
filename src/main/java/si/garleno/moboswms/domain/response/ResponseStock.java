/*
 * Holds one stock entry: the serial due date and lot as strings, an amount, a recall date, and the
 * create_new_stock flag.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;
import java.util.Date;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseStock {
    public int id;
    public String serial_due_date;
    public String serial_lot;
    public BigDecimal detail_amount;
    public boolean create_new_stock;
    public Date recall_date;
}
