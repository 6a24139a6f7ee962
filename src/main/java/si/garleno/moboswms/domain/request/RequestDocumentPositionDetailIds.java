/*
 * Groups scan entries and position detail ids with an SSCC code and a worker id; both lists start
 * empty rather than null.
 */
package si.garleno.moboswms.domain.request;

import java.util.ArrayList;
import java.util.List;

import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;

public class RequestDocumentPositionDetailIds {
    public List<ResponsePositionDetailScan> scanList = new ArrayList<>();
    public List<Integer> documentPositionDetailIds = new ArrayList<>();
    public String sscc_code;
    public int id_worker;

}
