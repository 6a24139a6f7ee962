/*
 * Holds a worker id and target location id, both ints defaulting to 0.
 */
package si.garleno.moboswms.domain.request;

public class RequestStockTransferMoveData {

    public int id_worker;
    public int id_location_to;
}
