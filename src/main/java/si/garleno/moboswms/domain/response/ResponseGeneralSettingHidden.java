package si.garleno.moboswms.domain.response;

/**
 * A hidden general setting, sent with the document settings. A missing int value reads as 0.
 */
public class ResponseGeneralSettingHidden {
    private int idSettingType;
    private String name;
    private Integer intValue;

    public int getIdSettingType() {
        return idSettingType;
    }

    public String getName() {
        return name;
    }

    public int getIntValue() {
        return intValue == null ? 0 : intValue;
    }
}
