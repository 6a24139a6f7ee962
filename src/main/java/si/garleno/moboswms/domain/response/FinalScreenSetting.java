package si.garleno.moboswms.domain.response;

/**
 * A final-screen setting, sent with the document settings; Session hands the list on as it is.
 */
public class FinalScreenSetting {
}
