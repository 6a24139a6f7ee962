package si.garleno.moboswms.Enumerators;

import android.app.Activity;
import android.content.Context;

import si.garleno.moboswms.R;
import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.documents.issue.batchpicking.IssueBatchPickingDocumentsActivity;
import si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentsActivity;
import si.garleno.moboswms.documents.order.OrderDocumentsActivity;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentsActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;

/**
 * The kinds of menus by the menu's document type (WorkerMenu.id_document_type): the title of the
 * group, its place in the main menu (lower weight first) and the list screen that a menu of the kind opens.
 */
public enum EnumDocumentTypeSelector {
    ISSUE(1, R.string.document_type_selector_issue, 10, IssueDocumentsActivity.class),
    ISSUE_PICKING(100, R.string.document_type_selector_issue_picking, 20, IssuePickingDocumentsActivity.class),
    ISSUE_BATCH_PICKING(101, R.string.document_type_selector_issue_batch_picking, 30, IssueBatchPickingDocumentsActivity.class),
    RECEIVE_PICKING(110, R.string.document_type_selector_receive_picking, 40, ReceivePickingDocumentsActivity.class),
    REFUND(120, R.string.document_type_selector_refund, 50, RefundDocumentsActivity.class),
    PICKING_SEARCH(130, R.string.document_type_selector_picking_search, 60, PickingSearchActivity.class),
    ORDER(30, R.string.document_type_selector_order, 70, OrderDocumentsActivity.class);

    public final int documentType;
    public final int title;
    public final int weight;
    public final Class<? extends Activity> listActivity;

    EnumDocumentTypeSelector(int documentType, int title, int weight, Class<? extends Activity> listActivity) {
        this.documentType = documentType;
        this.title = title;
        this.weight = weight;
        this.listActivity = listActivity;
    }

    /**
     * null for a document type that no screen handles.
     */
    public static EnumDocumentTypeSelector fromDocumentType(int documentType) {
        for (EnumDocumentTypeSelector selector : values()) {
            if (selector.documentType == documentType) {
                return selector;
            }
        }
        return null;
    }

    public static String getSelectorTitle(Context context, int documentType) {
        EnumDocumentTypeSelector selector = fromDocumentType(documentType);
        return selector != null ? context.getString(selector.title) : "";
    }

    /**
     * Unknown types go last.
     */
    public static int getSelectorWeight(int documentType) {
        EnumDocumentTypeSelector selector = fromDocumentType(documentType);
        return selector != null ? selector.weight : Integer.MAX_VALUE;
    }
}
