/*
 * Holds one product's stock amount at one location, with the location code and name, a
 * default-location flag and a bookkeeping type id.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class ResponseStockForProduct {
    public String product_code;
    public int product_id;
    public BigDecimal amount;
    public int location_id;
    public String location_code;
    public String location_name;
    public boolean isDefaultLocation;
    public int id_bookkeeping_type;
}
