/*
 * Wraps a list of inventory position details, initialised to an empty list rather than null.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseInventoryPositionDetailList {
    public List<ResponseInventoryPositionDetail> inventoryPositionDetailList = new ArrayList<>();
}
