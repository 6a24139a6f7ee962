package si.garleno.moboswms.documents.pickingsearch;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import si.garleno.moboswms.R;
import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentPositionsActivity;
import si.garleno.moboswms.documents.order.OrderDocumentsActivity;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentPositionsActivity;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;

/**
 * Picking search (menu WORKER_MENU): the picking documents of any ERP setting found by a scanned or
 * typed number (or product); a single one opens at once. An order opens the positions of its document,
 * receive picking for a document into a warehouse, else issue picking, marked PICKING_SEARCH so that they
 * come back here; WORKER_MENU_LIST goes along as it came.
 */
public class PickingSearchActivity extends OrderDocumentsActivity {

    private Serializable mWorkerMenuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etSearch.setHint(R.string.picking_search_hint);
        mWorkerMenuList = getIntent().getSerializableExtra("WORKER_MENU_LIST");
    }

    @Override
    protected String erpSetting() {
        return "-1";
    }

    @Override
    protected boolean loadsOnResume() {
        return false;
    }

    @Override
    protected void showDocuments(ResponsePickingDocumentList list) {
        super.showDocuments(list);
        if (list.responsePickingDocumentList.size() == 1) openDocument(list.responsePickingDocumentList.get(0), list);
    }

    @Override
    protected void openDocument(ResponsePickingDocument document, ResponsePickingDocumentList list) {
        openLinkedDocument(document, list);
    }

    /**
     * Found by a product, the positions show that product.
     */
    @Override
    protected void openPositions(ResponseDocumentHead head, ResponsePickingDocumentList list) {
        Intent intent = new Intent(this, head.location_to_id != null
                ? ReceivePickingDocumentPositionsActivity.class : IssuePickingDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("PICKING_SEARCH", true);
        intent.putExtra("WORKER_MENU", mWorkerMenu);
        intent.putExtra("WORKER_MENU_LIST", mWorkerMenuList);
        IssueDocumentsActivity.startWithDocumentSettings(this, head.document_erp_setting_id, withProduct(intent, list));
    }
}
