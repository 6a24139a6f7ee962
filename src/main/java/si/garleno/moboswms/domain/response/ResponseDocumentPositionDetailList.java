/*
 * Wraps a list of document position details, and that list starts empty.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDocumentPositionDetailList {
    public List<ResponseDocumentPositionDetail> documentPositionDetailList = new ArrayList<>();
}
