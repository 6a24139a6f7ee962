/*
 * Wraps a list of inventory headers, and that list starts empty.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseInventoryHeadList {
    public List<ResponseInventoryHead> inventoryHeadList = new ArrayList<>();
}
