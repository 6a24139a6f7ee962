/*
 * Holds label entries plus shared product, worker and printer values for a label print request.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RequestPrintLabelList {

    public List<RequestPrintLabel> labelList;
    public int workerId;
    public String barcode;
    public String name;
    public BigDecimal amountInPack;
    public Integer headId;
    public Integer productId;
    public String printerName;

    /**
     * Creates an empty label list, so entries can be added at once.
     */
    public RequestPrintLabelList() {
        this.labelList = new ArrayList<>();
    }
}
