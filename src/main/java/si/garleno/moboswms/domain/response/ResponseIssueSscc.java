package si.garleno.moboswms.domain.response;

/**
 * Result of issuing an SSCC to a document.
 */
public class ResponseIssueSscc {
    public boolean boolval;
    public int id_document_position;

    public ResponseIssueSscc(boolean boolval, int id_document_position) {
        this.boolval = boolval;
        this.id_document_position = id_document_position;
    }
}
