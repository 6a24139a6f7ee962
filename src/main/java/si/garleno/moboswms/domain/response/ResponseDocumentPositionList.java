/*
 * Wraps document positions in a list that starts empty. The constructor that takes a list stores
 * the caller's list itself rather than a copy.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDocumentPositionList {
    public List<ResponseDocumentPosition> documentPositionList = new ArrayList<>();

    public ResponseDocumentPositionList() {
    }

    /**
     * A null list leaves the empty one.
     */
    public ResponseDocumentPositionList(List<ResponseDocumentPosition> documentPositionList) {
        if (documentPositionList != null)
            this.documentPositionList = documentPositionList;
    }
}
