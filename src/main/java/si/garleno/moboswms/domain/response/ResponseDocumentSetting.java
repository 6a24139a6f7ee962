/*
 * Read-only view of one setting, made of its type id plus an int, string or decimal value.
 */
package si.garleno.moboswms.domain.response;

import java.math.BigDecimal;

public class ResponseDocumentSetting {
    private int idSettingType;
    private Integer intValue;
    private String stringValue;
    private BigDecimal decimalValue;

    public int getIdSettingType() {
        return idSettingType;
    }

    /**
     * A null stored int reads as 0, so an absent value and an explicit 0 cannot be told apart
     * here.
     */
    public int getIntValue() {
        return intValue == null ? 0 : intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public BigDecimal getDecimalValue() {
        return decimalValue;
    }
}
