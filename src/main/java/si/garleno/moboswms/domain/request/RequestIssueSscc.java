/*
 * Issue parameters for an SSCC on a document head. Unless changed, they allow more than ordered
 * and adding positions, disallow partial issue and reverse action, and leave the optional ids
 * null.
 */
package si.garleno.moboswms.domain.request;

import java.util.List;

public class RequestIssueSscc {
    public int id_document_head;
    public String sscc;
    public boolean reverse_action = false;
    public Integer id_picking_position = null;
    public Integer id_location_to = null;
    public Integer id_doc_type = null;
    public boolean allow_more_than_ordered = true;
    public boolean enable_add_position = true;
    public boolean allow_partial_issue = false;
    public String resume_job_id = null;
    public List<RequestSsccPartialIssueConfirmedAmount> confirmed_amounts = null;
}
