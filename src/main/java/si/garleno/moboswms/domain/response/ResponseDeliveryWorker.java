package si.garleno.moboswms.domain.response;

/**
 * A worker who may log in on the delivery tab, with the PIN that is checked on the device while
 * offline. is_disabled == 1 for a disabled worker.
 */
public class ResponseDeliveryWorker {
    public int id_user;
    public String pin;
    public String full_name;
    public int is_disabled;
}
