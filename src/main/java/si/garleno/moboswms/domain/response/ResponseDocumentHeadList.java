/*
 * Wraps a list of document headers, and that list starts empty.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDocumentHeadList {
    public List<ResponseDocumentHead> documentHeadList = new ArrayList<>();
}
