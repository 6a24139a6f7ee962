package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDocumentPositionList {
    /**
     * Starts empty rather than null if never assigned.
     */
    public List<ResponseDocumentPosition> documentPositionList = new ArrayList<>();
}
