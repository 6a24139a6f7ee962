package si.garleno.moboswms.domain.response;

/**
 * One barcode of a product in ResponseProductInfo.
 */
public class ResponseProductBarcode {
}
