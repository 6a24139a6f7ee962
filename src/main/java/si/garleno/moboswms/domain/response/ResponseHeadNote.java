/*
 * Keeps the worker's own note apart from the other notes, whose list starts empty.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseHeadNote {
    public ResponseNote workerNote;
    public List<ResponseNote> otherNoteList = new ArrayList<>();
}
