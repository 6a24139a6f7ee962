package si.garleno.moboswms.domain.response;

/**
 * Route plan chosen in the link dialog; it is kept as JSON in the preferences.
 */
public class ResponseRoutePlan {
    public int id_route_plan;
    public String route_name;
}
