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
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.WorkerMenu;

/**
 * The orders of the chosen menu (WORKER_MENU): the picking documents of the menu's ERP setting, whose
 * id is the menu's id, found by the typed or scanned number (or product). An order opens its positions.
 */
public class OrderDocumentsActivity extends AppCompatActivity {

    private static final int LIMIT = 100;

    private WorkerMenu mWorkerMenu;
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
        setContentView(R.layout.activity_order_documents);
        setSupportActionBar(findViewById(R.id.activity_order_documents_toolbar));
        etSearch = findViewById(R.id.activity_order_documents_et_search);
        rvDocuments = findViewById(R.id.activity_order_documents_rv_documents);
        tvEmpty = findViewById(R.id.activity_order_documents_tv_empty);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        mWorkerMenu = getIntent().getParcelableExtra("WORKER_MENU");
        setTitle(mWorkerMenu.getTitle());
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            requestPickingDocumentList();
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPickingDocumentList();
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
        filter.put("id_document_erp_setting", String.valueOf(mWorkerMenu.getId_worker_menu()));
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getPickingDocumentList(0, LIMIT, filter)
                .enqueue(new Callback<ResponsePickingDocumentList>() {
                    @Override
                    public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                        boolean ok = !CommonFunctions.requestIsErrorJson(OrderDocumentsActivity.this, response) && response.body() != null;
                        showDocuments(ok ? response.body() : new ResponsePickingDocumentList());
                    }

                    @Override
                    public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                        showDocuments(new ResponsePickingDocumentList());
                        CommonFunctions.requestShowFailure(OrderDocumentsActivity.this, t);
                    }
                });
    }

    private void showDocuments(ResponsePickingDocumentList list) {
        tvEmpty.setVisibility(list.responsePickingDocumentList.isEmpty() ? View.VISIBLE : View.GONE);
        PickingDocumentRecyclerAdapter adapter = new PickingDocumentRecyclerAdapter(list.responsePickingDocumentList);
        adapter.setCheckBoxVisibility(View.GONE);
        adapter.setListeners(document -> openDocument(document, list), null);
        rvDocuments.setAdapter(adapter);
    }

    /**
     * Named, not referenced, as MenuActivity names the lists. Found by a product, the positions show
     * that product.
     */
    private void openDocument(ResponsePickingDocument document, ResponsePickingDocumentList list) {
        Intent intent = new Intent().setClassName(this, "si.garleno.moboswms.documents.order.OrderDocumentPositionsActivity");
        intent.putExtra("PICKING_DOCUMENT", document);
        if (Boolean.TRUE.equals(list.filteredByProduct)) intent.putExtra("SPECIFIC_PRODUCT", list.filteredProductCode);
        startActivity(intent);
    }
}
