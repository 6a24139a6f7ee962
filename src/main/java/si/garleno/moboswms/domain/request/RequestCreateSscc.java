package si.garleno.moboswms.domain.request;

import java.util.List;

/**
 * Creates an SSCC on a document, or updates it, optionally linked to the given positions.
 */
public class RequestCreateSscc {
    public String sscc;
    public int id_document_head;
    public List<Integer> id_document_position_list;
    public String supplier_palette_code;
    public Integer id_location;
}
