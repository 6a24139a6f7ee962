/*
 * Wraps a list of inventory positions, initialised to an empty list rather than null.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseInventoryPositionList {
    public List<ResponseInventoryPosition> inventoryPositionList = new ArrayList<>();
}
