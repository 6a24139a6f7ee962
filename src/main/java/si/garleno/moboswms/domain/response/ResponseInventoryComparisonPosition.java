/*
 * One inventory comparison row. It holds the product's identity, type, categories, serial, default
 * barcode and location barcode, plus expected_amount next to amount.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

public class ResponseInventoryComparisonPosition {
    public int position_id;
    public String product_code;
    public String product_name;
    public String product_serial;
    public int product_type_id;
    public String product_type_short_code;
    public String product_category_1_name;
    public String product_category_2_name;
    public String product_default_barcode;
    public String location_barcode;
    public BigDecimal expected_amount;
    public BigDecimal amount;
}
