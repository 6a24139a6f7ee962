/*
 * Loads picking documents from the common API and shows them in a list that is rebuilt on each
 * load. Loads run whenever the screen resumes and on each search, filtered by the search text and
 * by the ERP setting that erpSetting returns, and showDocuments hands the rows to a fresh adapter.
 * A tapped row goes to openDocument, which adds the list's product filter through withProduct and
 * starts the positions screen through the document-settings launcher under the menu's id.
 * Subclasses can change the setting, the reload behaviour and the row action, and can open linked
 * documents through openLinkedDocument and openPositions. The barcode listener is active only
 * between onResume and onPause.
 */
package si.garleno.moboswms.documents.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.adapters.PickingDocumentRecyclerAdapter;
import si.garleno.moboswms.documents.issue.IssueDocumentsActivity;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The orders of the chosen menu (WORKER_MENU): the picking documents of the menu's ERP setting, whose
 * id is the menu's id, found by the typed or scanned number (or product). An order opens its positions.
 * The batch picking and picking search lists are this list with other rows and other positions screens.
 */
public class OrderDocumentsActivity extends AppCompatActivity {

    /**
     * Page size sent with offset 0, so at most this many documents are requested and only the
     * first page is ever asked for.
     */
    private static final int LIMIT = 100;

    /**
     * Read from the WORKER_MENU extra in onCreate and used there at once, so the screen needs that
     * extra to start.
     */
    protected WorkerMenu mWorkerMenu;
    protected EditText etSearch;
    protected RecyclerView rvDocuments;
    protected TextView tvEmpty;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the stored language preference, falling back to the device language when it is
        // unset, empty or "default"; the wrapped context makes this screen's resources follow that
        // locale.
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("pref_header_language", Locale.getDefault().getLanguage());
        if (language == null || language.isEmpty() || language.equals("default"))
            language = Locale.getDefault().getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_documents);
        setSupportActionBar(findViewById(R.id.activity_order_documents_toolbar));
        etSearch = findViewById(R.id.activity_order_documents_et_search);
        rvDocuments = findViewById(R.id.activity_order_documents_rv_documents);
        tvEmpty = findViewById(R.id.activity_order_documents_tv_empty);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        // Must be set before setTitle and before onResume, whose load reads it through erpSetting.
        mWorkerMenu = getIntent().getParcelableExtra("WORKER_MENU");
        setTitle(mWorkerMenu.getTitle());
        // Any editor action reloads with the current text; returning true consumes the action.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            requestPickingDocumentList();
            return true;
        });
    }

    /**
     * The ERP setting whose documents the list shows; "-1" for all.
     */
    protected String erpSetting() {
        return String.valueOf(mWorkerMenu.getId_worker_menu());
    }

    /**
     * Whether the list loads again whenever the screen shows, or only on a search.
     */
    protected boolean loadsOnResume() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first show after onCreate, so the list
        // appears without a search.
        if (loadsOnResume()) requestPickingDocumentList();
        // A scan fills the search field and searches at once, like typing the code and submitting
        // it; onPause clears the listener so a hidden screen does not receive scans.
        BarcodeScanFlow.setBarcodeListener(barcode -> {
            etSearch.setText(barcode);
            requestPickingDocumentList();
        }, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BarcodeScanFlow.clearBarcodeListener();
    }

    private void requestPickingDocumentList() {
        // Filter sent: the trimmed search text (an empty field sends an empty string),
        // id_document_head -1 and the ERP setting; for example, a menu with id 7 sends "7", while
        // the picking search sends "-1".
        Map<String, String> filter = new HashMap<>();
        filter.put("content", etSearch.getText().toString().trim());
        filter.put("id_document_head", "-1");
        filter.put("id_document_erp_setting", erpSetting());
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getPickingDocumentList(0, LIMIT, filter)
                .enqueue(new Callback<ResponsePickingDocumentList>() {
                    @Override
                    public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                        // An error response or a missing body falls back to an empty list, so the
                        // old rows are replaced and the empty text shows.
                        boolean ok = !CommonFunctions.requestIsErrorJson(OrderDocumentsActivity.this, response) && response.body() != null;
                        showDocuments(ok ? response.body() : new ResponsePickingDocumentList());
                    }

                    @Override
                    public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                        // A network failure also clears the list before the failure is shown.
                        showDocuments(new ResponsePickingDocumentList());
                        CommonFunctions.requestShowFailure(OrderDocumentsActivity.this, t);
                    }
                });
    }

    protected void showDocuments(ResponsePickingDocumentList list) {
        // Relies on responsePickingDocumentList being non-null, also in the empty lists built
        // after errors.
        tvEmpty.setVisibility(list.responsePickingDocumentList.isEmpty() ? View.VISIBLE : View.GONE);
        // Each load gets a new adapter; check boxes are hidden because rows here are only opened,
        // and the second listener is null.
        PickingDocumentRecyclerAdapter adapter = new PickingDocumentRecyclerAdapter(list.responsePickingDocumentList);
        adapter.setCheckBoxVisibility(View.GONE);
        // The listener captures this load's list, so openDocument sees the product filter that
        // produced these rows.
        adapter.setListeners(document -> openDocument(document, list), null);
        rvDocuments.setAdapter(adapter);
    }

    /**
     * Found by a product, the positions show that product.
     */
    protected void openDocument(ResponsePickingDocument document, ResponsePickingDocumentList list) {
        Intent intent = new Intent(this, OrderDocumentPositionsActivity.class);
        intent.putExtra("PICKING_DOCUMENT", document);
        // Launches through startWithDocumentSettings with the menu id as the settings id, not
        // through startActivity.
        IssueDocumentsActivity.startWithDocumentSettings(this, mWorkerMenu.getId_worker_menu(), withProduct(intent, list));
    }

    protected static Intent withProduct(Intent intent, ResponsePickingDocumentList list) {
        // Boolean.TRUE.equals treats a null flag as false, so SPECIFIC_PRODUCT is added only when
        // the server marks the list as filtered by product.
        if (Boolean.TRUE.equals(list.filteredByProduct)) intent.putExtra("SPECIFIC_PRODUCT", list.filteredProductCode);
        return intent;
    }

    /**
     * Opens the positions of the document an order is linked to (openPositions); an order linked to
     * none gets a message.
     */
    protected void openLinkedDocument(ResponsePickingDocument document, ResponsePickingDocumentList list) {
        // A null id_document_head means the order has no linked document, and no request is made.
        if (document.id_document_head == null) {
            CommonFunctions.getAlertWithMessage(getString(R.string.document_not_linked), null, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getDocumentHead(document.id_document_head)
                .enqueue(new Callback<ResponseDocumentHead>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentHead> call, Response<ResponseDocumentHead> response) {
                        // Only a successful response with a body reaches openPositions; other
                        // responses leave the screen as it is.
                        if (!CommonFunctions.requestIsErrorJson(OrderDocumentsActivity.this, response) && response.body() != null)
                            openPositions(response.body(), list);
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentHead> call, Throwable t) {
                        CommonFunctions.requestShowFailure(OrderDocumentsActivity.this, t);
                    }
                });
    }

    /**
     * The positions screen of a linked document; the lists that open linked documents name it.
     */
    protected void openPositions(ResponseDocumentHead head, ResponsePickingDocumentList list) {
    }
}
