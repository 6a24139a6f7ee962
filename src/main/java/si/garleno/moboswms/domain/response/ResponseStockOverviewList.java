/*
 * Holds stock overview entries in a list initialized empty rather than null.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseStockOverviewList {
    public List<ResponseStockOverview> overviewList = new ArrayList<>();
}
