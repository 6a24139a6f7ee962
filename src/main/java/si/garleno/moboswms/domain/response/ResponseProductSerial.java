package si.garleno.moboswms.domain.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.garleno.moboswms.SupportClasses.CommonFunctions;

/**
 * Holds only the raw due date string and parses it on request.
 */
@SuppressWarnings("unused")
public class ResponseProductSerial {
    private String serial_due_date;

    /**
     * Returns null for a null or unparsable serial_due_date. Parse errors are logged instead of
     * thrown.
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
