package si.garleno.moboswms.documents.receive.picking;

import android.content.Intent;

import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;

/**
 * The receive picking documents of the chosen menu: the issue list, opening the receive picking
 * positions with the menu.
 */
public class ReceivePickingDocumentsActivity extends IssueDocumentsActivity {

    @Override
    protected Intent positionsIntent(ResponseDocumentHead head) {
        Intent intent = new Intent(this, ReceivePickingDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("SOURCE_ACTIVITY", "RECEIVE_PICKING_DOCUMENTS");
        intent.putExtra("WORKER_MENU", mWorkerMenu);
        return intent;
    }
}
