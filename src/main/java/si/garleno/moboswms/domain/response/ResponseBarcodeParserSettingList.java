/*
 * Wraps the barcode parser settings in one named list field.
 */
package si.garleno.moboswms.domain.response;

import java.util.List;

public class ResponseBarcodeParserSettingList {
    public List<ResponseBarcodeParserSetting> responseBarcodeParserList;
}
