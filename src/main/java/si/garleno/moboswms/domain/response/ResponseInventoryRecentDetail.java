/*
 * Carries one recent inventory detail: the product with its two category names, code, default
 * barcode, serial and type, the location barcode, and both an actual amount and an expected amount
 * as BigDecimal values.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseInventoryRecentDetail {
    public int position_id;
    public String product_category_2_name;
    public String product_category_1_name;
    public String product_name;
    public String product_code;
    public String product_default_barcode;
    public String product_serial;
    public BigDecimal amount;
    public BigDecimal expected_amount;
    public int product_type_id;
    public String product_type_short_code;
    public String location_barcode;
}
