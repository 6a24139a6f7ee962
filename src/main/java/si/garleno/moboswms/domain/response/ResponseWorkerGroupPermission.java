/*
 * One permission of a worker: a permission type id and whether it is on.
 */
package si.garleno.moboswms.domain.response;

public class ResponseWorkerGroupPermission {
    public int id_permission_type;
    public boolean bit_value;
}
