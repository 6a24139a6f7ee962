package si.garleno.moboswms.domain.response;

/**
 * Default location zones of a product within one warehouse (id_location_root). A zone without a
 * colour has a null color.
 */
public class ResponseProductDefaultZone {
    private int id_location_root;
    private LocationZone location_zone_1;
    private LocationZone location_zone_2;

    public int getId_location_root() {
        return id_location_root;
    }

    public LocationZone getLocation_zone_1() {
        return location_zone_1;
    }

    public LocationZone getLocation_zone_2() {
        return location_zone_2;
    }

    public static class LocationZone {
        private String name;
        private Integer color;

        public String getName() {
            return name;
        }

        public Integer getColor() {
            return color;
        }
    }
}
