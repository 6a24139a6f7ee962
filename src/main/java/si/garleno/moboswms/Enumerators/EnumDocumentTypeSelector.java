package si.garleno.moboswms.Enumerators;

import android.content.Context;

import si.garleno.moboswms.R;

/**
 * The kinds of menus by the menu's document type (WorkerMenu.id_document_type): the title of the
 * group, its place in the main menu (lower weight first) and the list screen that a menu of the kind opens.
 */
public enum EnumDocumentTypeSelector {
    ISSUE(1, R.string.document_type_selector_issue, 10, "si.garleno.moboswms.documents.issue.IssueDocumentsActivity"),
    ISSUE_PICKING(100, R.string.document_type_selector_issue_picking, 20, "si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentsActivity"),
    ISSUE_BATCH_PICKING(101, R.string.document_type_selector_issue_batch_picking, 30, "si.garleno.moboswms.documents.issue.batchpicking.IssueBatchPickingDocumentsActivity"),
    RECEIVE_PICKING(110, R.string.document_type_selector_receive_picking, 40, "si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentsActivity"),
    REFUND(120, R.string.document_type_selector_refund, 50, "si.garleno.moboswms.documents.refund.RefundDocumentsActivity"),
    PICKING_SEARCH(130, R.string.document_type_selector_picking_search, 60, "si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity"),
    ORDER(30, R.string.document_type_selector_order, 70, "si.garleno.moboswms.documents.order.OrderDocumentsActivity");

    public final int documentType;
    public final int title;
    public final int weight;
    /**
     * Named, not referenced, so that the main menu does not depend on the list screens.
     */
    public final String listActivity;

    EnumDocumentTypeSelector(int documentType, int title, int weight, String listActivity) {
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
