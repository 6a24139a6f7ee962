/*
 * Inventory position row. It holds the product's identity and status, expected and summed amounts,
 * and the current detail's id, amount and serial. The id is boxed and may be null, while the other
 * int fields default to 0.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

public class ResponseInventoryPosition {
    public Integer id;
    public int inventory_head_id;
    public int status_id;
    public String product_code;
    public BigDecimal sum_amount;
    public BigDecimal expected_amount;
    public String note;
    public int product_id;
    public int product_id_status;
    public String product_name;
    public int product_type_id;
    public String product_type_short_code;
    public int current_position_detail_id;
    public BigDecimal current_position_detail_amount;
    public String current_position_detail_serial;
}
