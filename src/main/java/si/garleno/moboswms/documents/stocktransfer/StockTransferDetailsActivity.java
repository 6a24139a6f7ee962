/*
 * Moves a product between locations of one warehouse in two steps. A take sends the source
 * location, amount and optional serial to the server, which adds a pending transfer for the
 * worker. A move sends only the worker and the destination. Each answer is followed by a reload of
 * the pending list, or for a delete a local row removal, and a new total. Each location barcode is
 * first resolved through requestLocation, and the server call goes out only from its callback. The
 * scan listener is active between onResume and onPause.
 */
package si.garleno.moboswms.documents.stocktransfer;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Set;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.adapters.StockTransferLotsRecyclerAdapter;
import si.garleno.moboswms.adapters.StockTransferSerialsRecyclerAdapter;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestStockTransfer;
import si.garleno.moboswms.domain.request.RequestStockTransferIds;
import si.garleno.moboswms.domain.request.RequestStockTransferMoveData;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseStockTransfer;
import si.garleno.moboswms.domain.response.ResponseStockTransferDeleteResult;
import si.garleno.moboswms.domain.response.ResponseStockTransferList;

/**
 * Moves stock of a product (PRODUCT) within the warehouse WAREHOUSE_ID: an amount (of a serial or lot) is
 * taken from the source location (LOCATION, when given, or scanned) into the worker's pending transfers,
 * listed with the lots or serials adapter; the ticked ones can be put back; a scanned or typed destination
 * puts all of them down there. PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS names the custom product texts that
 * are on. A scan is the source while nothing is pending, else the destination.
 */
public class StockTransferDetailsActivity extends AppCompatActivity {

    private ResponseProduct mProduct;
    private Integer mWarehouseId;
    private EditText etLocationFrom, etSerial, etAmount, etLocationTo;
    private TextView tvSum;
    private RecyclerView rvTransfers;
    /**
     * Starts as a non-null object, so the scan check in onResume works before the first list
     * answer replaces it.
     */
    private ResponseStockTransferList mTransfers = new ResponseStockTransferList();
    /**
     * Only one of the two adapters is created for a product, chosen by its type in
     * requestTransferList; onDeleteClick reads whichever is set.
     */
    private StockTransferLotsRecyclerAdapter mLotsAdapter;
    private StockTransferSerialsRecyclerAdapter mSerialsAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_transfer_details);
        setSupportActionBar(findViewById(R.id.activity_stock_transfer_details_toolbar));
        setTitle(R.string.action_stock_transfer);
        etLocationFrom = findViewById(R.id.activity_stock_transfer_details_et_location_from);
        etSerial = findViewById(R.id.activity_stock_transfer_details_et_serial);
        etAmount = findViewById(R.id.activity_stock_transfer_details_et_amount);
        etLocationTo = findViewById(R.id.activity_stock_transfer_details_et_location_to);
        tvSum = findViewById(R.id.activity_stock_transfer_details_tv_sum);
        rvTransfers = findViewById(R.id.activity_stock_transfer_details_rv_transfers);
        rvTransfers.setLayoutManager(new LinearLayoutManager(this));

        mProduct = getIntent().getParcelableExtra("PRODUCT");
        mWarehouseId = (Integer) getIntent().getSerializableExtra("WAREHOUSE_ID");
        // An optional starting location; only its barcode is kept, and it is resolved again when
        // the worker takes an amount.
        ResponseLocation location = getIntent().getParcelableExtra("LOCATION");
        if (location != null) etLocationFrom.setText(location.barcode);
        HashMap<Integer, String> display = (HashMap<Integer, String>) getIntent().getSerializableExtra("PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS");
        // Without the extra the product shows its code and name; with it, each of the two lines
        // switches to the custom text only when its key is in the map.
        boolean custom = display != null;
        ((TextView) findViewById(R.id.activity_stock_transfer_details_tv_product)).setText(
                (custom && display.containsKey(1701) ? CommonFunctions.getProductDisplayCustomField(mProduct, 1701, this) : mProduct.code) + "\n"
                        + (custom && display.containsKey(1702) ? CommonFunctions.getProductDisplayCustomField(mProduct, 1702, this) : mProduct.name));

        findViewById(R.id.activity_stock_transfer_details_btn_take).setOnClickListener(v -> onTakeClick());
        findViewById(R.id.activity_stock_transfer_details_btn_delete).setOnClickListener(v -> onDeleteClick());
        // Typing a destination and pressing the keyboard action resolves it and moves the pending
        // transfers; returning true consumes the action.
        etLocationTo.setOnEditorActionListener((v, actionId, event) -> {
            requestLocation(etLocationTo.getText().toString(), this::requestMove);
            return true;
        });
        // The first load both fills the list and decides which adapter and total are shown.
        requestTransferList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The UI change is posted to the UI thread; the list state at scan time decides whether
        // the code fills the source or is resolved at once as the destination.
        BarcodeScanFlow.setBarcodeListener(barcode -> runOnUiThread(() -> {
            if (mTransfers.stockTransferList.isEmpty()) {
                etLocationFrom.setText(barcode);
            } else {
                etLocationTo.setText(barcode);
                requestLocation(barcode, this::requestMove);
            }
        }), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here means a hidden screen takes no scans.
        BarcodeScanFlow.clearBarcodeListener();
    }

    /**
     * Every request carries the logged-in worker id, and the list is fetched by this worker and
     * the product.
     */
    private int workerId() {
        return Session.getWorker(this).id_user;
    }

    private RestInterface rest() {
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    }

    private void onTakeClick() {
        // A text that gives no number, or an amount such as "0" or "-2", is refused with a warning
        // before any request.
        BigDecimal amount = CommonFunctions.newBigDecimal(etAmount.getText().toString());
        if (amount == null || amount.signum() <= 0) {
            CommonFunctions.getAlertWithMessage(getString(R.string.position_details_if_amount_not_valid_message), null, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        requestLocation(etLocationFrom.getText().toString(), location -> {
            RequestStockTransfer request = new RequestStockTransfer();
            request.id_location = location.id;
            request.id_product = mProduct.id;
            request.new_amount = amount;
            request.id_worker = workerId();
            request.barcode = mProduct.barcode;
            // A blank serial is sent as null, and any other serial is trimmed.
            request.serial = CommonFunctions.isNullOrBlank(etSerial.getText().toString()) ? null : etSerial.getText().toString().trim();
            // After a successful take the inputs are cleared and the whole list is fetched again,
            // so rows and total come from the server.
            rest().addStockTransfer(request).enqueue(new Answer<ResponseStockTransfer>(transfer -> {
                etAmount.setText("");
                etSerial.setText("");
                requestTransferList();
            }));
        });
    }

    private void onDeleteClick() {
        Set<ResponseStockTransfer> checked = mSerialsAdapter != null ? mSerialsAdapter.getCheckedItems()
                : mLotsAdapter != null ? mLotsAdapter.getCheckedItems() : null;
        // Nothing ticked, or no list loaded yet, sends nothing.
        if (checked == null || checked.isEmpty()) return;
        RequestStockTransferIds request = new RequestStockTransferIds();
        request.id_worker = workerId();
        for (ResponseStockTransfer transfer : checked) request.stockTransferIds.add(transfer.id);
        // On success the ticked rows are removed locally instead of reloading, and the total shown
        // is the one the server returns.
        rest().deleteStockTransfers(request).enqueue(new Answer<ResponseStockTransferDeleteResult>(result -> {
            if (mSerialsAdapter != null) mSerialsAdapter.removeSelected();
            else mLotsAdapter.removeSelected();
            showSum(result.positionSumAmount);
        }));
    }

    private void requestMove(ResponseLocation locationTo) {
        // No transfer ids are sent, only the worker and the destination location.
        RequestStockTransferMoveData request = new RequestStockTransferMoveData();
        request.id_worker = workerId();
        request.id_location_to = locationTo.id;
        // The cleared destination and the reloaded list decide where the next scan goes.
        rest().moveStockTransfers(request).enqueue(new Answer<ResponseBoolean>(moved -> {
            etLocationTo.setText("");
            requestTransferList();
        }));
    }

    /** The location of the barcode in the warehouse; an unknown one is refused and shown. */
    private void requestLocation(String barcode, Consumer<ResponseLocation> onFound) {
        // A blank code gets a warning and no lookup.
        if (CommonFunctions.isNullOrBlank(barcode)) {
            CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        // The trimmed code is also handed to Answer for its error check; onFound runs only for a
        // location the server returns.
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                .getLocation(mWarehouseId, barcode.trim(), null, null, null).enqueue(new Answer<ResponseLocation>(onFound, barcode.trim()));
    }

    private void requestTransferList() {
        // Each answer replaces the list and builds a fresh adapter, so earlier ticks do not
        // survive a reload. The row listeners do nothing.
        rest().getStockTransferList(workerId(), mProduct.id).enqueue(new Answer<ResponseStockTransferList>(list -> {
            mTransfers = list;
            // serials one by one, anything else (lots, plain stock) with its amount
            if (mProduct.id_product_type == 3) {
                mSerialsAdapter = new StockTransferSerialsRecyclerAdapter(mTransfers);
                mSerialsAdapter.setListeners(null, transfer -> { });
                rvTransfers.setAdapter(mSerialsAdapter);
            } else {
                mLotsAdapter = new StockTransferLotsRecyclerAdapter(this, mTransfers);
                mLotsAdapter.setListeners(null, transfer -> { });
                rvTransfers.setAdapter(mLotsAdapter);
            }
            // The total is summed from the list just received.
            showSum(mTransfers.sumAmount());
        }));
    }

    private void showSum(BigDecimal sum) {
        tvSum.setText(getString(R.string.quick_issue_amount_title) + ": " + CommonFunctions.getFormatedValue(sum));
    }

    /** An answer of the server: its body to onSuccess; a refusal or a failure is shown. */
    private class Answer<T> implements Callback<T> {
        private final Consumer<T> onSuccess;
        /**
         * Passed to the error check together with the response.
         */
        private final String scannedCode;

        Answer(Consumer<T> onSuccess) {
            this(onSuccess, "");
        }

        Answer(Consumer<T> onSuccess, String scannedCode) {
            this.onSuccess = onSuccess;
            this.scannedCode = scannedCode;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // onSuccess runs only when the error check finds no error and the body is present;
            // otherwise nothing more happens here.
            if (!CommonFunctions.requestIsErrorJson(StockTransferDetailsActivity.this, response, scannedCode) && response.body() != null)
                onSuccess.accept(response.body());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Network or conversion failures are shown and change no state.
            CommonFunctions.requestShowFailure(StockTransferDetailsActivity.this, t);
        }
    }
}
