package si.garleno.moboswms.domain.request;

/**
 * A signed (or undelivered) document of a route plan as the device uploads it: the receiver, the
 * JPEG signature in Base64, the delivery time and the GPS position.
 */
public class RequestProofOfDelivery {
    public int id_route_plan;
    public int id_document_head;
    public Integer id_worker_close;
    public String closed_date_time;
    public String receiver_name;
    public String receiver_signature;
    public String delivered_date_time;
    public String gps_latitude;
    public String gps_longitude;
    public String delivery_note;
    public int signature_status;
    public int packages_confirmed;
    public String contact_name;
    public String contact_email;
}
