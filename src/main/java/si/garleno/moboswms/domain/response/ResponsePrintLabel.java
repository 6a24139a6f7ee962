/*
 * Holds a label record: its id, serial, and whether it has been printed.
 */
package si.garleno.moboswms.domain.response;

@SuppressWarnings("CanBeFinal")
public class ResponsePrintLabel {
    public int id;
    public String serial;
    public boolean is_printed;
}
