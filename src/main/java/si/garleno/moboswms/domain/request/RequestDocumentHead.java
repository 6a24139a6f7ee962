/*
 * Carries document head values as public fields. The two date setters turn a Date into a
 * yyyy-MM-dd string, or null, and store it in the matching *_date string field.
 */
package si.garleno.moboswms.domain.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestDocumentHead {

    /**
     * Being an int, this reads 0 when unset, while the Integer fields stay null.
     */
    public int document_head_id;
    public Integer document_erp_setting_id;
    public Integer customer_id;
    public String custom_field_1;
    public String custom_field_1_date;
    public String custom_field_2;
    public String custom_field_2_date;
    public Integer id_location_from;
    public Integer id_location_to;
    public Integer worker_id;
    public Integer customer_department_id;

    /**
     * Uses Locale.US so the digits stay ASCII whatever the device locale is. The time of day is
     * dropped, and the day is taken in the formatter's default time zone.
     */
    public void setCustomField1Date(Date customField1Date) {
        if (customField1Date == null) {
            this.custom_field_1_date = null;
        }
        else {
            this.custom_field_1_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(customField1Date);
        }
    }

    /**
     * Same formatting and null handling as setCustomField1Date, applied to custom_field_2_date.
     */
    public void setCustomField2Date(Date customField2Date) {
        if (customField2Date == null) {
            this.custom_field_2_date = null;
        }
        else {
            this.custom_field_2_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(customField2Date);
        }
    }

}
