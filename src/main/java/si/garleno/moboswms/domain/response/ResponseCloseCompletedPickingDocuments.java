/*
 * Collects document heads in four lists: success ids, success strings, failure ids and failure
 * strings. Each list starts empty. getFailedString joins the failure strings into one line of
 * text.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseCloseCompletedPickingDocuments {
    public List<Integer> successDocumentHeadIdList = new ArrayList<>();
    public List<String> successDocumentHeadList = new ArrayList<>();
    public List<Integer> failDocumentHeadIdList = new ArrayList<>();
    public List<String> failDocumentHeadList = new ArrayList<>();

    /**
     * Each entry is followed by ", ", so ["A", "B"] gives "A, B, " with the separator after the
     * last item too. An empty or null list gives "".
     */
    public String getFailedString() {
        String failedString = "";

        if(failDocumentHeadList != null) {
            for (String failDocument : failDocumentHeadList) {
                failedString = failedString.concat(failDocument).concat(", ");
            }
        }

        return failedString;
    }
}
