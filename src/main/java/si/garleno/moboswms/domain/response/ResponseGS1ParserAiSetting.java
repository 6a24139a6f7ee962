package si.garleno.moboswms.domain.response;

/**
 * A GS1 parser setting of an application identifier; Session only stores the list.
 */
public class ResponseGS1ParserAiSetting {
}
