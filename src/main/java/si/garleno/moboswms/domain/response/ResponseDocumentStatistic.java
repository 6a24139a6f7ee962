/*
 * Holds two nullable counts: document positions and linked document positions.
 */
package si.garleno.moboswms.domain.response;

public class ResponseDocumentStatistic {
    public Integer document_positions_count;
    public Integer linked_document_positions_count;
}
