/*
 * Public fields for a picking position request; the Integer fields may be null, while the int and
 * boolean fields default to 0 or false.
 */
package si.garleno.moboswms.domain.request;

import java.math.BigDecimal;

public class RequestPickingPositionPlaceholder {

    public int id_document_head;
    public int id_picking_position;
    public int id_product;
    public int id_product_type;
    public Integer id_document_position;
    public BigDecimal expected_amount;
    public BigDecimal sum_amount;
    public int id_worker;
    public Integer id_location_navigated;
    public boolean virtual_picking_position;
    public Integer id_picking_position_detail;
}
