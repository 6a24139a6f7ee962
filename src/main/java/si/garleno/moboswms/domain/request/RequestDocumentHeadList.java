/*
 * Holds a worker id and document setting id, both ints defaulting to 0.
 */
package si.garleno.moboswms.domain.request;

public class RequestDocumentHeadList {

    public int worker_id;
    public int document_erp_setting_id;

}
