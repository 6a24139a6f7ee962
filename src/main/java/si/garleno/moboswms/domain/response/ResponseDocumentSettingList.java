/*
 * Groups document settings in a list that starts empty. The hidden general settings and final
 * screen settings stay null unless assigned.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDocumentSettingList {
    public List<ResponseDocumentSetting> settingList = new ArrayList<>();
    public List<ResponseGeneralSettingHidden> generalSettingHiddenList;
    public List<FinalScreenSetting> finalScreenSettingList;
}
