package si.garleno.moboswms;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.adapters.PrintLabelDetailRecyclerAdapter;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestPrintLabelList;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePrintLabel;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * The labels of a position (DOCUMENT_HEAD, PRODUCT, POSITION_DETAIL_LIST), sent to a printer of the
 * server: with PRINT_SSCC one label per SSCC of the details, else the product labels of each detail
 * (as many as its amount fills packs for the barcode). The details come as DocumentPositionDetail
 * (receive picking) or as the picks of an issue picking row. Labels printed before start unchecked.
 */
public class PrintLabelActivity extends AppCompatActivity {

    private ResponseDocumentHead mHead;
    private ResponseProduct mProduct;
    private boolean mPrintSscc;
    private final List<DocumentPositionDetail> mDetails = new ArrayList<>();
    private PrintLabelDetailRecyclerAdapter mAdapter;
    private RecyclerView rvLabels;
    private EditText etPrinter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_label);
        setSupportActionBar(findViewById(R.id.activity_print_label_toolbar));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mHead = getIntent().getParcelableExtra("DOCUMENT_HEAD");
        mProduct = getIntent().getParcelableExtra("PRODUCT");
        mPrintSscc = getIntent().getBooleanExtra("PRINT_SSCC", false);
        ArrayList<Parcelable> list = getIntent().getParcelableArrayListExtra("POSITION_DETAIL_LIST");
        if (list != null) {
            for (Parcelable item : list) {
                mDetails.add(item instanceof DocumentPositionViewLine.ProductPick
                        ? detailOfPick((DocumentPositionViewLine.ProductPick) item) : (DocumentPositionDetail) item);
            }
        }
        setTitle(mPrintSscc ? R.string.action_print_sscc_label : R.string.action_print_label);

        ((TextView) findViewById(R.id.activity_print_label_tv_document)).setText(mHead != null ? mHead.document_wms_head : "");
        ((TextView) findViewById(R.id.activity_print_label_tv_product)).setText(mProduct != null ? mProduct.code + " " + mProduct.name : "");
        etPrinter = findViewById(R.id.activity_print_label_et_printer);
        etPrinter.setText(CommonFunctions.getStringPreference(this, "label_printer_name"));
        tvEmpty = findViewById(R.id.activity_print_label_tv_empty);
        rvLabels = findViewById(R.id.activity_print_label_rv_labels);
        rvLabels.setLayoutManager(new LinearLayoutManager(this));
        Button btnPrint = findViewById(R.id.activity_print_label_btn_print);
        btnPrint.setOnClickListener(v -> print());

        requestPrintedLabels();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private static DocumentPositionDetail detailOfPick(DocumentPositionViewLine.ProductPick pick) {
        DocumentPositionDetail detail = new DocumentPositionDetail();
        detail.setId(pick.getId_Document_Position_Detail());
        detail.setSerial(pick.getSerial());
        detail.setSerialDueDate(pick.getSerial_Due_Date());
        detail.setDetailAmount(pick.getQty_Filled());
        detail.setSSCCCode(pick.getSscc_Code());
        return detail;
    }

    /**
     * The rows: for SSCC labels one per SSCC code of the details (one label each), else the details.
     */
    private void showLabels(List<ResponsePrintLabel> printed) {
        List<DocumentPositionDetail> rows = mDetails;
        if (mPrintSscc) {
            Set<String> codes = new LinkedHashSet<>();
            for (DocumentPositionDetail detail : mDetails) {
                if (!CommonFunctions.isNullOrBlank(detail.getSSCCCode())) codes.add(detail.getSSCCCode());
            }
            rows = new ArrayList<>();
            for (String code : codes) {
                DocumentPositionDetail row = new DocumentPositionDetail();
                row.setSerial(code);
                rows.add(row);
            }
        }
        mAdapter = new PrintLabelDetailRecyclerAdapter(this, mPrintSscc ? null : mProduct, rows);
        mAdapter.fillOriginalList(printed);
        mAdapter.setListeners((index, amount) -> {
            SimpleAmountInput input = new SimpleAmountInput(BigDecimal.ZERO, new BigDecimal(amount), BigDecimal.ZERO, BigDecimal.ZERO,
                    this, getString(R.string.print_label_amount), entered -> mAdapter.setLabelAmount(index, entered), null);
            input.isAllowDecimal(false);
            input.show();
        });
        rvLabels.setAdapter(mAdapter);
        tvEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private RestInterface rest() {
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    }

    private void requestPrintedLabels() {
        if (mHead == null) {
            showLabels(null);
            return;
        }
        rest().getPrintedLabels(mHead.id, mProduct != null ? mProduct.id : null).enqueue(new Callback<List<ResponsePrintLabel>>() {
            @Override
            public void onResponse(Call<List<ResponsePrintLabel>> call, Response<List<ResponsePrintLabel>> response) {
                showLabels(CommonFunctions.requestIsErrorJson(PrintLabelActivity.this, response) ? null : response.body());
            }

            @Override
            public void onFailure(Call<List<ResponsePrintLabel>> call, Throwable t) {
                showLabels(null);
                CommonFunctions.requestShowFailure(PrintLabelActivity.this, t);
            }
        });
    }

    private void print() {
        String printer = etPrinter.getText().toString().trim();
        if (printer.isEmpty()) {
            etPrinter.setError(getString(R.string.print_label_no_printer));
            return;
        }
        RequestPrintLabelList request = new RequestPrintLabelList();
        request.labelList = mAdapter != null ? mAdapter.getCheckedPrintLabels() : new ArrayList<>();
        if (request.labelList.isEmpty()) {
            Toast.makeText(this, R.string.print_label_nothing_checked, Toast.LENGTH_SHORT).show();
            return;
        }
        request.printerName = printer;
        request.workerId = Session.getWorker(this).getId_user();
        request.headId = mHead != null ? mHead.id : null;
        if (mProduct != null) {
            request.productId = mProduct.id;
            request.barcode = mProduct.barcode;
            request.name = mProduct.name;
            request.amountInPack = mProduct.amount_in_pack_for_barcode;
        }
        Call<List<ResponsePrintLabel>> call = mPrintSscc ? rest().printSsccLabels(request) : rest().printLabels(request);
        call.enqueue(new Callback<List<ResponsePrintLabel>>() {
            @Override
            public void onResponse(Call<List<ResponsePrintLabel>> call, Response<List<ResponsePrintLabel>> response) {
                if (CommonFunctions.requestIsErrorJson(PrintLabelActivity.this, response)) return;
                CommonFunctions.setStringPreference(PrintLabelActivity.this, "label_printer_name", printer);
                Toast.makeText(PrintLabelActivity.this, R.string.print_label_sent, Toast.LENGTH_SHORT).show();
                showLabels(response.body());
            }

            @Override
            public void onFailure(Call<List<ResponsePrintLabel>> call, Throwable t) {
                CommonFunctions.requestShowFailure(PrintLabelActivity.this, t);
            }
        });
    }
}
