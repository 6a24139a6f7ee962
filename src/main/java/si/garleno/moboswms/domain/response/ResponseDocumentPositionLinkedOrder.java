/*
 * Links a picking position to a document position and holds the expected and summed amounts.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

public class ResponseDocumentPositionLinkedOrder {
    public String picking_head;
    public Integer id_picking_position;
    public Integer id_document_position;
    public BigDecimal expected_amount;
    public BigDecimal sum_amount;
}
