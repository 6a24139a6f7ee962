/*
 * Wraps a public list of InfoElement rows, which the constructor creates empty.
 */
package si.garleno.moboswms.domain;

import java.util.ArrayList;
import java.util.List;

public class InfoElementList {
    public List<InfoElement> infoElementRows;

    public InfoElementList() {
        infoElementRows = new ArrayList<>();
    }
}
