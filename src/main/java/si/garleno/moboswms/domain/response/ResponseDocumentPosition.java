package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

/**
 * Fields that may be absent use boxed types such as Integer; primitive ints default to 0 when
 * unset.
 */
public class ResponseDocumentPosition {
    public Integer id;
    public String picking_head;
    public int document_head_id;
    public int status_id;
    public String product_code;
    public BigDecimal sum_amount;
    public BigDecimal expected_amount;
    public String note;
    public int product_id;
    public int product_id_status;
    public int product_type_id;
    public String product_type_short_code;
    public String product_name;
    public int current_position_detail_id;
    public BigDecimal current_position_detail_amount;
    public String current_position_detail_serial;
    public String product_category_1_name;
    public String product_category_2_name;
    public String product_default_barcode;
    public Integer id_picking_position;
    public Integer id_location_navigated;
    public Integer id_location_navigated_to;
    public BigDecimal orders_product_sum_expected_amount;
    public BigDecimal unbinded_sum_amount;
    public Integer id_location_best_by_fefo;
    public Integer navigated_location_weight;
    public int document_position_detail_id;
    /**
     * allow_partial defaults to true; every other boolean defaults to false.
     */
    public boolean allow_partial = true;
    public boolean agregated;
    public boolean virtual_picking_position;

    /**
     * Accessors exist only for agregated; all other fields are public and accessed directly.
     */
    public boolean isAgregated() {
        return agregated;
    }

    public void setAgregated(boolean agregated) {
        this.agregated = agregated;
    }
}
