/*
 * Holds web service connection settings: server path, service path, user name, password and a
 * validSettingsNumber int, through plain getters and setters that perform no checks.
 */
package si.garleno.moboswms.domain;

public class ScanSettings {


    /**
     * The accessors keep the underscore names, such as getServer_path.
     */
    private String server_path;
    private String ws_path;
    private String ws_user;
    private String ws_password;
    /**
     * A plain int that reads 0 until it is set.
     */
    private int validSettingsNumber;

    public String getServer_path() {
        return server_path;
    }

    public void setServer_path(String server_path) {
        this.server_path = server_path;
    }

    public String getWs_path() {
        return ws_path;
    }

    public void setWs_path(String ws_path) {
        this.ws_path = ws_path;
    }

    public String getWs_user() {
        return ws_user;
    }

    public void setWs_user(String ws_user) {
        this.ws_user = ws_user;
    }

    public String getWs_password() {
        return ws_password;
    }

    public void setWs_password(String ws_password) {
        this.ws_password = ws_password;
    }

    public int getValidSettingsNumber() {
        return validSettingsNumber;
    }

    public void setValidSettingsNumber(int validSettingsNumber) {
        this.validSettingsNumber = validSettingsNumber;
    }
}
