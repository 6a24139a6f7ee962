/*
 * Holds an NFC id together with a PIN, both set through public fields.
 */
package si.garleno.moboswms.domain.request;

public class RequestNfcPair {
    public String nfc_id;
    public String pin;

    public RequestNfcPair() {
    }
}
