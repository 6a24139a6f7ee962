package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Location list wrapper. It is initialised empty, not null.
 */
public class ResponseLocationList {
    public List<ResponseLocation> locationList = new ArrayList<>();
}
