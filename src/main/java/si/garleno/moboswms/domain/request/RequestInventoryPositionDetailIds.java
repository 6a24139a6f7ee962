/*
 * Bundles a list of inventory position detail ids with a worker id.
 */
package si.garleno.moboswms.domain.request;

import java.util.ArrayList;
import java.util.List;

public class RequestInventoryPositionDetailIds {

    public List<Integer> inventoryPositionDetailIds;
    public int id_worker;

    /**
     * Starts with an empty list, so callers can add ids without a null check.
     */
    public RequestInventoryPositionDetailIds() {
        this.inventoryPositionDetailIds = new ArrayList<>();
    }
}
