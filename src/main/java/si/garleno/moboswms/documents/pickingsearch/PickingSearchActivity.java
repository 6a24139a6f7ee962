package si.garleno.moboswms.documents.pickingsearch;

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

import java.io.Serializable;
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
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * Picking search (menu WORKER_MENU): the picking documents of any ERP setting found by a scanned or
 * typed number (or product); a single one opens at once. An order opens the positions of its document,
 * receive picking for a document into a warehouse, else issue picking, marked PICKING_SEARCH so that they
 * come back here; WORKER_MENU_LIST goes along as it came.
 */
public class PickingSearchActivity extends AppCompatActivity {

    private static final int LIMIT = 100;

    private WorkerMenu mWorkerMenu;
    private Serializable mWorkerMenuList;
    private EditText etSearch;
    private RecyclerView rvDocuments;
    private TextView tvEmpty;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("pref_header_language", Locale.getDefault().getLanguage());
        if (language == null || language.isEmpty() || language.equals("default"))
            language = Locale.getDefault().getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picking_search);
        setSupportActionBar(findViewById(R.id.activity_picking_search_toolbar));
        etSearch = findViewById(R.id.activity_picking_search_et_search);
        rvDocuments = findViewById(R.id.activity_picking_search_rv_documents);
        tvEmpty = findViewById(R.id.activity_picking_search_tv_empty);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        mWorkerMenu = getIntent().getParcelableExtra("WORKER_MENU");
        mWorkerMenuList = getIntent().getSerializableExtra("WORKER_MENU_LIST");
        setTitle(mWorkerMenu.getTitle());
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            requestPickingDocumentList();
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        Map<String, String> filter = new HashMap<>();
        filter.put("content", etSearch.getText().toString().trim());
        filter.put("id_document_head", "-1");
        filter.put("id_document_erp_setting", "-1");
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getPickingDocumentList(0, LIMIT, filter)
                .enqueue(new Callback<ResponsePickingDocumentList>() {
                    @Override
                    public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                        boolean ok = !CommonFunctions.requestIsErrorJson(PickingSearchActivity.this, response) && response.body() != null;
                        showDocuments(ok ? response.body() : new ResponsePickingDocumentList());
                    }

                    @Override
                    public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                        showDocuments(new ResponsePickingDocumentList());
                        CommonFunctions.requestShowFailure(PickingSearchActivity.this, t);
                    }
                });
    }

    private void showDocuments(ResponsePickingDocumentList list) {
        tvEmpty.setVisibility(list.responsePickingDocumentList.isEmpty() ? View.VISIBLE : View.GONE);
        PickingDocumentRecyclerAdapter adapter = new PickingDocumentRecyclerAdapter(list.responsePickingDocumentList);
        adapter.setCheckBoxVisibility(View.GONE);
        adapter.setListeners(document -> openDocument(document, list), null);
        rvDocuments.setAdapter(adapter);
        if (list.responsePickingDocumentList.size() == 1) openDocument(list.responsePickingDocumentList.get(0), list);
    }

    private void openDocument(ResponsePickingDocument document, ResponsePickingDocumentList list) {
        if (document.id_document_head == null) {
            CommonFunctions.getAlertWithMessage(getString(R.string.document_not_linked), null, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getDocumentHead(document.id_document_head)
                .enqueue(new Callback<ResponseDocumentHead>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentHead> call, Response<ResponseDocumentHead> response) {
                        if (!CommonFunctions.requestIsErrorJson(PickingSearchActivity.this, response) && response.body() != null)
                            openPositions(response.body(), list);
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentHead> call, Throwable t) {
                        CommonFunctions.requestShowFailure(PickingSearchActivity.this, t);
                    }
                });
    }

    /**
     * Named, not referenced, as MenuActivity names the lists. Found by a product, the positions show
     * that product.
     */
    private void openPositions(ResponseDocumentHead head, ResponsePickingDocumentList list) {
        Intent intent = new Intent().setClassName(this, head.location_to_id != null
                ? "si.garleno.moboswms.documents.receive.picking.ReceivePickingDocumentPositionsActivity"
                : "si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentPositionsActivity");
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("PICKING_SEARCH", true);
        intent.putExtra("WORKER_MENU", mWorkerMenu);
        intent.putExtra("WORKER_MENU_LIST", mWorkerMenuList);
        if (Boolean.TRUE.equals(list.filteredByProduct)) intent.putExtra("SPECIFIC_PRODUCT", list.filteredProductCode);
        startActivity(intent);
    }
}
