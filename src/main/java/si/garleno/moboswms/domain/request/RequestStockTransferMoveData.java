package si.garleno.moboswms.Domain.Request;

/**
 * Both ids are primitive, so an unset value is sent as 0.
 */
public class RequestStockTransferMoveData {

    public int id_worker;
    public int id_location_to;
}
