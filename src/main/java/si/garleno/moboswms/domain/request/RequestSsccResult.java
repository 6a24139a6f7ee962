package si.garleno.moboswms.domain.request;

import java.util.List;

/**
 * Answer to creating an SSCC on receive: the SSCC rows and the ids of positions the server removed.
 */
public class RequestSsccResult {
    public List<RequestSsccData> ssccList;
    public List<Integer> removedPositions;
}
