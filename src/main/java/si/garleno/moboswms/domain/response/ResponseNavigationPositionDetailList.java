/*
 * Pairs a list of navigation position details, empty by default, with a nullable document position
 * id.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseNavigationPositionDetailList {
    public List<ResponseNavigationPositionDetail> responseNavigationPositionDetailList = new ArrayList<>();
    public Integer id_document_position;
}
