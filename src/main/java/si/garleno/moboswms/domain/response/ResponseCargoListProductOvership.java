/*
 * Holds an overship check value together with a list of product overship entries, and that list
 * starts empty.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.CargoListProductOvership;

public class ResponseCargoListProductOvership {
    public int checkCargolistProductOvership;
    public List<CargoListProductOvership> cargoListProductOvership = new ArrayList<>();
}
