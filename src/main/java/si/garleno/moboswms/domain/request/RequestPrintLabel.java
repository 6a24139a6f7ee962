/*
 * One label entry with an amount, serial and due date string; the checked flag is private and
 * reached only through its accessors.
 */
package si.garleno.moboswms.domain.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestPrintLabel {

    public int label_amount;
    public String serial;
    public String serial_due_date;

    private boolean checked;

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Stores a Locale.US yyyy-MM-dd string, or null for a null Date; the public field can also be
     * assigned directly.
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
