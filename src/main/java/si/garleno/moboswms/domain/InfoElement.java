/*
 * Holds a title, note and value string; each setter returns this, so an element can be built in
 * one chained call such as new InfoElement().setInfoTitle(t).setInfoValue(v), and unset parts stay
 * null.
 */
package si.garleno.moboswms.domain;

public class InfoElement {
    private String infoTitle;
    private String infoNote;
    private String infoValue;

    public InfoElement setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
        return this;
    }

    public InfoElement setInfoNote(String infoNote) {
        this.infoNote = infoNote;
        return this;
    }

    public InfoElement setInfoValue(String infoValue) {
        this.infoValue = infoValue;
        return this;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoNote() {
        return infoNote;
    }

    public String getInfoValue() {
        return infoValue;
    }
}
