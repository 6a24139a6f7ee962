/*
 * Exposes a product serial's fields publicly, while its due date string can only be read back as a
 * Date through getSerialDueDate.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

/**
 * Lot or serial record of a product. The due date is kept as the raw string and parsed on request.
 */
@SuppressWarnings("unused")
public class ResponseProductSerial {
    private String serial_due_date;
    public Integer id;
    public String serial;
    public String description;
    public String note;
    public Date manufacture_date;
    public BigDecimal cleanliness;
    public boolean quarantine;
    public String variety;
    public String country_code;
    public Date recall_date;

    /**
     * Parses the string as yyyy-MM-dd with a US locale. A missing date returns null, and a string
     * that fails to parse is logged through CommonFunctions.crashlyticsLog and also returns null,
     * so a null result does not tell the two cases apart.
     */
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
}
