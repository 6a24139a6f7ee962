package si.garleno.moboswms.domain.response;

/**
 * A truck of the fleet, as the delivery sync stores it in the proof-of-delivery database.
 */
public class ResponseTruck {
    public int id_truck;
    public String name;
    public String registry_number;
    public String description;
    public Float maximal_weight;
    public Float maximal_volume;
}
