/*
 * Holds a note: its id, message text, last modification time and the worker's full name.
 */
package si.garleno.moboswms.domain.response;

import java.util.Date;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseNote {
    public int id;
    public String message;
    public Date modify_datetime;
    public String worker_full_name;
}
