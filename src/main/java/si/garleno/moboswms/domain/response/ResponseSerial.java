/*
 * Holds a serial with its product id, name and code, and its due date as an unparsed string.
 */
package si.garleno.moboswms.domain.response;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseSerial {
    public int id;
    public int product_id;
    public String product_name;
    public String product_code;
    public String serial;
    public String serial_due_date;
}
