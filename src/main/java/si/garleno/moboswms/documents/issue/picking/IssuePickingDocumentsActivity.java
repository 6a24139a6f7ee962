package si.garleno.moboswms.documents.issue.picking;

import android.content.Intent;

import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;

/**
 * The issue picking documents of the chosen menu: the issue list, opening the issue picking positions.
 */
public class IssuePickingDocumentsActivity extends IssueDocumentsActivity {

    @Override
    protected Intent positionsIntent(ResponseDocumentHead head) {
        Intent intent = new Intent(this, IssuePickingDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("SOURCE_ACTIVITY", "ISSUE_PICKING_DOCUMENTS");
        return intent;
    }
}
