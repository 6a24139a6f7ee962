package si.garleno.moboswms.SupportClasses;

import si.garleno.moboswms.domain.ScanSettings;

/**
 * Reads a settings barcode: pairs key=value, separated by ';' or line breaks, with the keys
 * server_path (the server address), ws_path (the web service path), ws_user and ws_password,
 * e.g. "server_path=http://10.0.0.5:8080/;ws_path=WMS/;ws_user=android;ws_password=secret".
 * Keys are case-insensitive; unknown keys and empty values are skipped.
 */
public class SettingsParser {

    /**
     * Returns null when the code holds none of the keys, so an ordinary barcode is no settings code.
     */
    public ScanSettings parse(String code) {
        if (code == null) {
            return null;
        }
        ScanSettings settings = new ScanSettings();
        int valid = 0;
        for (String pair : code.split("[;\\r\\n]+")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim().toLowerCase();
            String value = pair.substring(eq + 1).trim();
            if (value.isEmpty()) {
                continue;
            }
            switch (key) {
                case "server_path":
                    settings.setServer_path(value);
                    break;
                case "ws_path":
                    settings.setWs_path(value);
                    break;
                case "ws_user":
                    settings.setWs_user(value);
                    break;
                case "ws_password":
                    settings.setWs_password(value);
                    break;
                default:
                    continue;
            }
            valid++;
        }
        if (valid == 0) {
            return null;
        }
        settings.setValidSettingsNumber(valid);
        return settings;
    }
}
