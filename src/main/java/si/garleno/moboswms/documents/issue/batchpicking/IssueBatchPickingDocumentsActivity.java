package si.garleno.moboswms.documents.issue.batchpicking;

import android.content.Intent;
import android.view.View;

import si.garleno.moboswms.adapters.BatchPickingDocumentRecyclerAdapter;
import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentPositionsActivity;
import si.garleno.moboswms.documents.order.OrderDocumentsActivity;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;

/**
 * The batch of the chosen menu (WORKER_MENU): the order list in batch rows. An order linked to an open
 * document opens that document's issue picking positions, which come back here when it closes.
 */
public class IssueBatchPickingDocumentsActivity extends OrderDocumentsActivity {

    @Override
    protected void showDocuments(ResponsePickingDocumentList list) {
        tvEmpty.setVisibility(list.responsePickingDocumentList.isEmpty() ? View.VISIBLE : View.GONE);
        BatchPickingDocumentRecyclerAdapter adapter = new BatchPickingDocumentRecyclerAdapter(list.responsePickingDocumentList);
        adapter.setListeners(document -> openDocument(document, list));
        rvDocuments.setAdapter(adapter);
    }

    /**
     * An order whose document is no longer open (status other than 101) stays; the adapter flashes its row.
     */
    @Override
    protected void openDocument(ResponsePickingDocument document, ResponsePickingDocumentList list) {
        if (document.id_document_head != null && document.linked_document_id_status != 101) return;
        openLinkedDocument(document, list);
    }

    /**
     * Found by a product, the positions show that product.
     */
    @Override
    protected void openPositions(ResponseDocumentHead head, ResponsePickingDocumentList list) {
        Intent intent = new Intent(this, IssuePickingDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("SOURCE_ACTIVITY", "ISSUE_BATCH_PICKING_DOCUMENTS");
        IssueDocumentsActivity.startWithDocumentSettings(this, head.document_erp_setting_id, withProduct(intent, list));
    }
}
