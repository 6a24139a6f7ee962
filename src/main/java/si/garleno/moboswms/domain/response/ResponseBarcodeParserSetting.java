/*
 * Plain data holder that pairs a parser's id and name with an enabled flag.
 */
package si.garleno.moboswms.domain.response;

public class ResponseBarcodeParserSetting {
    public int id;
    public String parserName;
    public boolean enabled;
}
