/*
 * Describes one navigation position detail: the product code, a serial with its lot and due date,
 * and three amounts. The due date stays a string and becomes a Date only when getSerialDueDate is
 * called.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseNavigationPositionDetail {
    public Integer id;
    public String product_code;
    public Integer id_serial;
    public String serial;
    public String serial_due_date;
    public String serial_lot;
    public BigDecimal detail_amount;
    public BigDecimal detail_expected_amount;
    public BigDecimal position_sum_amount;

    // Parses serial_due_date as yyyy-MM-dd with a US locale. A null string returns null, and a
    // malformed string is logged and also returns null.
    public Date getSerialDueDate() {
        Date d = null;
        if (serial_due_date == null) d = null;
        else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                d = sdf.parse(serial_due_date);
            } catch (ParseException e) {
                CommonFunctions.crashlyticsLog(e, "getSerialDueDate");
            }
        }
        return d;
    }

    public int id_worker;
    public int id_product;
}
