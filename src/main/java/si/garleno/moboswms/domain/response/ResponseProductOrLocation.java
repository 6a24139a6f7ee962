package si.garleno.moboswms.domain.response;

public class ResponseProductOrLocation {

    // There is different data returned, based on what kind of object is scanned/entered.
    // Property scanned_object tells what kind of object it is and based on that different
    // set of properties is retrieved, while others can be null.
    public int scanned_object;
    public String scanned_content;

    /**
     * Integer, not int, so it can be null when the scanned object is not a product.
     */
    public Integer id_product;
    public String product_code;

    public String location_barcode;
    public String issue_from_sscc_code;

}
