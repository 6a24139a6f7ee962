/*
 * Public inventory head fields; document_head_id is an int, so it reads 0 when unset.
 */
package si.garleno.moboswms.domain.request;

public class RequestInventoryHead {

    public int document_head_id;
    public Integer document_erp_setting_id;
    public Integer worker_id;
    public Integer customer_department_id;
    public Integer id_location;

}
