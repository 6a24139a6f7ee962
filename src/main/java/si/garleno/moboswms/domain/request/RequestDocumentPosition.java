/*
 * Holds one document position as a request object, mostly in public snake_case fields that callers
 * fill in directly. The two date setters turn a Date into year-month-day text. The due date and
 * the SSCC creation request are private and can be set only through their setters.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestDocumentPosition {
    /**
     * Boxed Integer and Boolean fields stay null when unset, while the int ids default to 0.
     */
    public Integer id;
    public String barcode;
    public int id_product;
    public BigDecimal expected_amount;
    public int id_worker;
    public Boolean add_to_unlinked_service_position;
    public int id_status;
    public int id_document_head;
    public Integer id_location_from;
    public Integer id_location_to;
    public String product_serial_description;
    public String product_serial_country_code;
    public String product_serial_manufacture_date;
    public String product_serial_variety;
    public String product_serial_note;
    public Integer id_picking_position;
    public Integer id_picking_position_detail;
    public Boolean product_serial_quarantine;
    public String serial;
    public String serial_lot;
    public Integer id_product_serial;
    public BigDecimal product_serial_cleanliness;

    public String barcode_full;
    public String product_code;
    public BigDecimal new_amount;
    public String sscc_code;

    public String issue_from_sscc_code;
    public Integer document_position_detail_id;

    public boolean partial_sscc_issue_enabled;

    private String serial_due_date;

    private RequestCreateSscc requestReceiveCreateSscc;


    // Constructor
    public RequestDocumentPosition() {

    }

    /**
     * Formats with a new SimpleDateFormat on each call, in the device's default time zone, giving
     * a four-digit year, then a two-digit month and day, joined by dashes. Locale.US keeps the
     * digits Western whatever the device language, and null clears the field.
     */
    public void setSerialDueDate(Date serialDueDate) {
        if (serialDueDate == null) {
            this.serial_due_date = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            this.serial_due_date = sdf.format(serialDueDate);
        }
    }

    /**
     * Same formatting and null handling as setSerialDueDate, stored in the public manufacture-date
     * field.
     */
    public void setManufactureDate(Date manufactureDate) {
        if (manufactureDate == null) {
            this.product_serial_manufacture_date = null;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            this.product_serial_manufacture_date = sdf.format(manufactureDate);
        }
    }

    public void setRequestReceiveCreateSscc(RequestCreateSscc requestReceiveCreateSscc) {
        this.requestReceiveCreateSscc = requestReceiveCreateSscc;
    }
}
