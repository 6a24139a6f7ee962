package si.garleno.moboswms.domain.response;

/**
 * Delivery method offered in the order delivery method filter.
 */
public class ResponseDeliveryMethod {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
