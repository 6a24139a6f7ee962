package si.garleno.moboswms.documents.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

import si.garleno.moboswms.adapters.DocumentsOverviewRecyclerAdapter;
import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentPositionsActivity;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentPositionsActivity;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentHeadList;

/**
 * The refund documents of the chosen menu (WORKER_MENU): the issue list in overview rows. A refund into
 * a warehouse opens the receive picking positions, any other the issue picking positions, both marked
 * REFUND so that they come back here; WORKER_MENU_LIST goes along as it came.
 */
public class RefundDocumentsActivity extends IssueDocumentsActivity {

    private Serializable mWorkerMenuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWorkerMenuList = getIntent().getSerializableExtra("WORKER_MENU_LIST");
    }

    @Override
    protected void showDocuments(ResponseDocumentHeadList list) {
        tvEmpty.setVisibility(list.documentHeadList.isEmpty() ? View.VISIBLE : View.GONE);
        DocumentsOverviewRecyclerAdapter adapter = new DocumentsOverviewRecyclerAdapter(this, list);
        adapter.setListeners(this::openDocument);
        rvDocuments.setAdapter(adapter);
    }

    @Override
    protected Intent positionsIntent(ResponseDocumentHead head) {
        Intent intent = new Intent(this, head.location_to_id != null
                ? ReceivePickingDocumentPositionsActivity.class : IssuePickingDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("REFUND", true);
        intent.putExtra("WORKER_MENU", mWorkerMenu);
        intent.putExtra("WORKER_MENU_LIST", mWorkerMenuList);
        return intent;
    }
}
