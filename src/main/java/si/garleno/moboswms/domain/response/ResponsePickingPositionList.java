/*
 * Wraps picking positions; the list starts empty, not null, on construction.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponsePickingPositionList {
    public List<ResponsePickingPosition> pickingPositionList = new ArrayList<>();
}
