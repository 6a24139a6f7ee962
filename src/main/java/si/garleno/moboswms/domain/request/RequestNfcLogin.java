/*
 * Holds a single NFC id, set directly through the public field.
 */
package si.garleno.moboswms.domain.request;

public class RequestNfcLogin {
    public String nfc_id;

    public RequestNfcLogin() {
    }
}
