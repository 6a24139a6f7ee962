/*
 * Wraps the GS1 application identifier settings in one ArrayList field.
 */
package si.garleno.moboswms.domain.response;

import java.util.ArrayList;

public class ResponseGs1ParserAiSettingsList {
    public ArrayList<ResponseGS1ParserAiSetting> responseGS1ParserAiSettingsList;
}
