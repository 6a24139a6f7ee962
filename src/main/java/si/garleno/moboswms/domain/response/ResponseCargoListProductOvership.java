package si.garleno.moboswms.Domain.Response;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.Domain.CargoListProductOvership;

/**
 * The list starts empty rather than null when never assigned.
 */
public class ResponseCargoListProductOvership {
    public int checkCargolistProductOvership;
    public List<CargoListProductOvership> cargoListProductOvership = new ArrayList<>();
}
