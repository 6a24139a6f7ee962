package si.garleno.moboswms.domain.response;

import java.util.List;

/**
 * The logged-in worker as checkPin / loginNfc / pairNfc return it. is_disabled == 1 refuses the login.
 */
public class ResponseWorker {
    public int id_user;
    public String full_name;
    public int is_disabled;
    public List<ResponseWorkerGroupPermission> permissions;

    public int getId_user() {
        return id_user;
    }

    public String getFull_name() {
        return full_name;
    }

    public List<ResponseWorkerGroupPermission> getPermissions() {
        return permissions;
    }
}
