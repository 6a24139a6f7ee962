/*
 * Keeps four pieces of state, the document head, the current position, the chosen location and the
 * chosen product, and redraws the whole screen from them in refresh after every change. Scans
 * reach barcodeScanned only between onResume and onPause and are routed by what is already known:
 * location first, then product, then lots or serials. The location, product and store callbacks
 * update the state, call refresh and then requestDetails, which reloads stock and stored details
 * once both location and product are set. Entries pass through addDetail, askAmount or a dialog,
 * then store, so nothing is sent without a location and a product.
 */
package si.garleno.moboswms.documents.issue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.math.BigDecimal;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Coroutines;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.SupportClasses.InputProductDialog;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.adapters.DocumentPositionsLotsRecyclerAdapter;
import si.garleno.moboswms.adapters.DocumentPositionsSerialsRecyclerAdapter;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductDefaultZone;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;

/**
 * One position of an issue document (DOCUMENT_HEAD, DOCUMENT_POSITION; without a position a new one is
 * made): the worker scans or chooses the location the goods come from and the product, then enters an
 * amount (product type 1), a lot and its amount (type 2) or a serial (types 3 and 4); each entry is
 * stored on the server (createNewDocumentPosition) and shown in the position's details on that location.
 * The arrows go through the document's positions.
 */
public class IssuePositionDetailsActivity extends AppCompatActivity {

    /**
     * Floating menu holding the two add buttons; each button closes it before acting.
     */
    @BindView(R.id.fab_menu_issue_position_details)
    FloatingActionMenu fabMenu;
    @BindView(R.id.fab_issue_position_details_add_position)
    FloatingActionButton fabAddPosition;
    @BindView(R.id.fab_issue_position_details_add_serial)
    FloatingActionButton fabAddSerial;
    @BindView(R.id.activity_issue_position_details_toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.content_issue_position_details_common_stock_amount_value)
    TextView stockAmount;
    @BindView(R.id.content_issue_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;
    @BindView(R.id.content_issue_position_details_common_ib_left)
    ImageButton ibNavigateBack;
    @BindView(R.id.content_issue_position_details_common_ib_right)
    ImageButton ibNavigateForward;
    @BindView(R.id.content_issue_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_issue_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_issue_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_issue_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_issue_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    @BindView(R.id.content_issue_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_issue_position_details_common_tv_default_location_title)
    TextView tvDefaultLocation;
    @BindView(R.id.content_issue_position_details_common_tv_product_zone_1_title)
    TextView tvProductZone1;
    @BindView(R.id.content_issue_position_details_common_tv_product_zone_2_title)
    TextView tvProductZone2;
    @BindView(R.id.content_issue_position_details_rl_amount_in_pack)
    RelativeLayout rlAmountInPack;
    @BindView(R.id.content_issue_position_details_rl_amount_in_pack_for_product)
    RelativeLayout rlAmountInPackForProduct;
    @BindView(R.id.content_issue_position_details_tv_amount_in_package)
    TextView tvAmountInPack;
    @BindView(R.id.content_issue_position_details_tv_amount_in_package_for_product)
    TextView tvAmountInPackForProduct;
    @BindView(R.id.content_issue_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_issue_position_details_common_ll_item)
    LinearLayout llItem;
    @BindView(R.id.content_issue_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;
    /**
     * One stub per product type: by item for type 1, by lot for type 2, by serial for types 3 and
     * 4. refresh toggles which one shows.
     */
    @BindView(R.id.stub_issue_position_details_by_item)
    ViewStub vsItem;
    @BindView(R.id.stub_issue_position_details_by_lot)
    ViewStub vsLot;
    @BindView(R.id.stub_issue_position_details_by_serial)
    ViewStub vsSerial;

    /**
     * The head from the intent; its id goes into every request, and its from or to location picks
     * the warehouse.
     */
    private ResponseDocumentHead mHead;
    /**
     * Replaced by showPosition, and by requestProduct when the loaded product differs from the
     * position's.
     */
    private DocumentPosition mPosition;
    /**
     * Null until a product answer arrives; showPosition clears it, so each shown position must
     * load its product again.
     */
    private ResponseProduct mProduct;
    /**
     * Not cleared by showPosition, so the chosen location carries over when the worker adds or
     * navigates to another position.
     */
    private ResponseLocation mLocation;
    /**
     * Amount labels of the three stubs; refresh writes the same text to all of them.
     */
    private TextView tvItemAmount, tvLotAmount, tvSerialAmount;
    private RecyclerView rvLots, rvSerials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_position_details);
        ButterKnife.bind(this);
        setSupportActionBar(findViewById(R.id.activity_issue_position_details_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mHead = getIntent().getParcelableExtra("DOCUMENT_HEAD");
        mPosition = getIntent().getParcelableExtra("DOCUMENT_POSITION");
        // Without a position extra an empty position with no id is used; its product is then
        // chosen by scan or dialog.
        if (mPosition == null) mPosition = new DocumentPosition();
        toolbarTitle.setText(mHead.document_wms_head);

        // Each stub is inflated once; the one of the product's type is shown.
        tvItemAmount = vsItem.inflate().findViewById(R.id.content_issue_position_details_tv_amount);
        // All three stubs are inflated here, so later setVisibility calls on the stubs act on the
        // inflated layouts.
        View lots = vsLot.inflate();
        tvLotAmount = lots.findViewById(R.id.content_issue_position_details_tv_amount);
        rvLots = lots.findViewById(R.id.content_issue_position_details_rv_details);
        View serials = vsSerial.inflate();
        tvSerialAmount = serials.findViewById(R.id.content_issue_position_details_tv_amount);
        rvSerials = serials.findViewById(R.id.content_issue_position_details_rv_details);
        rvLots.setLayoutManager(new LinearLayoutManager(this));
        rvSerials.setLayoutManager(new LinearLayoutManager(this));

        // Starts an empty position; the location stays, so the next scan is taken as a product.
        fabAddPosition.setOnClickListener(v -> {
            ClickUtils.preventTwoClick(v);
            fabMenu.close(true);
            showPosition(new DocumentPosition());
        });
        fabAddSerial.setOnClickListener(v -> {
            ClickUtils.preventTwoClick(v);
            fabMenu.close(true);
            // Passing null sends addDetail down its dialog branch for lot and serial products, or
            // to the amount input for type 1.
            addDetail(null);
        });

        showPosition(mPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans are received only while the screen is in front; onPause removes the listener
        // again.
        BarcodeScanFlow.setBarcodeListener(this::barcodeScanned, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BarcodeScanFlow.clearBarcodeListener();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private Integer warehouseId() {
        // The warehouse is the head's from-location, else its to-location; it can be null when the
        // head has neither.
        return mHead.location_from_id != null ? mHead.location_from_id : mHead.location_to_id;
    }

    private RestInterface rest() {
        // A new service object is made on every request.
        return WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    }

    private RestMasterInterface restMaster() {
        return WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
    }

    private void showPosition(DocumentPosition position) {
        mPosition = position;
        // refresh and requestDetails use this list without checking for null, so a list is set
        // before either runs.
        if (mPosition.getDocumentPositionDetailsList() == null) mPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());
        mProduct = null;
        refresh();
        // A position that already has a product reloads it by id; the location is kept, so details
        // follow once the product arrives.
        if (mPosition.getProductId() != null) requestProduct(mPosition.getProductId(), null);
    }

    /** The location first, then the product; a scan of the product (or its GS1) then adds to the position. */
    private void barcodeScanned(String code) {
        // A GS1 code gives its GTIN for matching the product; the location lookup and a
        // non-product detail scan use the raw code.
        GS1 gs1 = new GS1Parser().parse(code, getApplicationContext());
        String productCode = gs1.isGS1() && gs1.getGtin() != null ? gs1.getGtin() : code;
        if (mLocation == null) {
            requestLocation(code);
        } else if (mProduct == null || (mProduct.id_product_type == 1 && !isProductCode(productCode))) {
            requestProduct(null, productCode);
        } else if (!isProductCode(productCode)) {
            // A code that is not the product is taken as the lot or serial itself, in its raw
            // form.
            addDetail(code);
        } else {
            // A scan of the product itself adds a detail: the GS1 serial or lot when present,
            // otherwise null, which opens a dialog for lot and serial products.
            addDetail(gs1.isGS1() ? gs1.getSerialOrLot() : null);
        }
    }

    private boolean isProductCode(String code) {
        // Barcode and code match ignoring case; alternate barcodes match only exactly. Only called
        // once mProduct is set.
        return code.equalsIgnoreCase(mProduct.barcode) || code.equalsIgnoreCase(mProduct.code)
                || (mProduct.alternateBarcodeList != null && mProduct.alternateBarcodeList.contains(code));
    }

    public void onLocationClick(View v) {
        // Whether the dialog reports an SSCC is ignored; the code is looked up as a location like
        // a scan.
        new InputLocationDialog(warehouseId(), mHead.id, this, (code, isSscc) -> requestLocation(code)).show();
    }

    /** The product is chosen only for a position that has none yet. */
    public void onItemClick(View v) {
        // A stored position keeps its product; only a new position, without an id, can pick one.
        if (mPosition.getId() != null) return;
        // The dialog gets the location's barcode when one is chosen, and the head's customer.
        InputProductDialog dialog = new InputProductDialog(this, mLocation != null ? mLocation.barcode : null, warehouseId(), id -> requestProduct(id, null));
        dialog.setCustomerId(mHead.customer_id);
        dialog.show();
    }

    /** The previous or next position of the document, going round. */
    public void navigatePositions(View v) {
        // The right arrow steps forward by one; any other view steps back.
        int step = v.getId() == R.id.content_issue_position_details_common_ib_right ? 1 : -1;
        // Loads all positions of the document each time (product id null), so the order follows
        // the server's list.
        WebService.createService(RestInterface.class, "AndroidIssueApi.svc/", this).getDocumentPositionListByProductId(mHead.id, null)
                .enqueue(new Callback<ResponseDocumentPositionList>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                        if (CommonFunctions.requestIsErrorJson(IssuePositionDetailsActivity.this, response) || response.body() == null) return;
                        List<ResponseDocumentPosition> list = response.body().documentPositionList;
                        if (list.isEmpty()) return;
                        int index = -1;
                        for (int i = 0; i < list.size(); i++) {
                            // Matched by id; a new position with no id matches nothing.
                            if (list.get(i).id != null && list.get(i).id.equals(mPosition.getId())) index = i;
                        }
                        // Wraps both ways: with 5 positions, index 4 and step 1 gives (5 % 5 + 5)
                        // % 5 = 0; index 0 and step -1 gives (-1 % 5 + 5) % 5 = 4. With no match,
                        // forward starts at the first and back at the last.
                        index = index < 0 ? (step > 0 ? 0 : list.size() - 1) : ((index + step) % list.size() + list.size()) % list.size();
                        DocumentPosition next = new DocumentPosition();
                        next.fillData(list.get(index));
                        // The counter changes only here, so it keeps its last value after a new
                        // position is started.
                        tvNavigationCounter.setText(String.format("%d / %d", index + 1, list.size()));
                        showPosition(next);
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                        CommonFunctions.requestShowFailure(IssuePositionDetailsActivity.this, t);
                    }
                });
    }

    private void requestLocation(String barcode) {
        restMaster().getLocation(warehouseId(), barcode, null, null, mHead.id).enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                // The scanned barcode goes to the error check along with the answer.
                if (CommonFunctions.requestIsErrorJson(IssuePositionDetailsActivity.this, response, barcode) || response.body() == null) return;
                // A new location keeps the current product and position, and details are reloaded
                // for this location.
                mLocation = response.body();
                refresh();
                requestDetails();
            }

            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(IssuePositionDetailsActivity.this, t);
            }
        });
    }

    /** The product of the id, or the one of the barcode; another product than the position's starts a new position. */
    private void requestProduct(Integer productId, String barcode) {
        // Called either with an id or with a barcode; the other argument is null.
        restMaster().getProducts(productId, warehouseId(), barcode, mHead.id, null).enqueue(new Callback<ResponseProductList>() {
            @Override
            public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response) {
                if (CommonFunctions.requestIsErrorJson(IssuePositionDetailsActivity.this, response, barcode)
                        || response.body() == null || response.body().productList.isEmpty()) return;
                ResponseProduct product = response.body().productList.get(0);
                // For example, with a position of product 7 shown, a scan that loads product 9
                // starts a fresh position with no id, so the next store sends no position id.
                if (mPosition.getProductId() != null && mPosition.getProductId() != product.id) {
                    mPosition = new DocumentPosition();
                    mPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());
                }
                mProduct = product;
                refresh();
                requestDetails();
            }

            @Override
            public void onFailure(Call<ResponseProductList> call, Throwable t) {
                CommonFunctions.requestShowFailure(IssuePositionDetailsActivity.this, t);
            }
        });
    }

    /** The position's details on the location, and the product's stock there. */
    private void requestDetails() {
        // Stock and details need both a location and a product; until then nothing is requested.
        if (mLocation == null || mProduct == null) return;
        WMSApi api = WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(this, "AndroidCommonApi.svc/"), this);
        // The stock label is updated through runOnUiThread, since the continuation's callback is
        // not tied to the UI thread. A null result shows "/".
        new WMSRepository(api).getStockAmount(mProduct.id, mLocation.id, Coroutines.INSTANCE.getContinuation((result, error) ->
                runOnUiThread(() -> stockAmount.setText(String.format(getString(R.string.issue_position_details_stock),
                        result != null ? CommonFunctions.getFormatedValue(result) : "/")))));
        // A position without an id has no stored details to fetch; stock is still shown.
        if (mPosition.getId() == null) return;
        rest().getDocumentPositionDetailListWithLocation(mPosition.getId(), mLocation.id).enqueue(new Callback<ResponseDocumentPositionDetailList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetailList> call, Response<ResponseDocumentPositionDetailList> response) {
                if (CommonFunctions.requestIsErrorJson(IssuePositionDetailsActivity.this, response) || response.body() == null) return;
                // The list is cleared before filling, so it holds only the details on this
                // location.
                mPosition.getDocumentPositionDetailsList().clear();
                mPosition.fillDetails(response.body().documentPositionDetailList);
                refresh();
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetailList> call, Throwable t) {
                CommonFunctions.requestShowFailure(IssuePositionDetailsActivity.this, t);
            }
        });
    }

    /** Type 1 asks the amount; type 2 the lot (unless scanned) and its amount; types 3 and 4 one piece of a serial. */
    private void addDetail(String serialOrLot) {
        // Without both a location and a product, an alert asks for the scan and nothing is stored.
        if (mLocation == null || mProduct == null) {
            CommonFunctions.getAlertWithMessage(getString(R.string.action_scan_location_or_product), null, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        // Type 1 ignores any scanned serial or lot and asks only an amount.
        if (mProduct.id_product_type == 1) {
            askAmount(null);
        } else if (serialOrLot != null && !serialOrLot.isEmpty()) {
            // A scanned lot still needs its amount; any other type stores one piece of the scanned
            // serial.
            if (mProduct.id_product_type == 2) askAmount(serialOrLot);
            else store(BigDecimal.ONE, serialOrLot);
        } else if (mProduct.id_product_type == 2) {
            // Lot products with nothing scanned ask for the lot first; the dialog passes it on to
            // askAmount.
            new InputDetailDialog(this, mProduct, this::askAmount).show();
        } else {
            // Any type other than 1 and 2 asks for a serial and stores one piece.
            new InputDetailDialog(this, mProduct, serial -> store(BigDecimal.ONE, serial), getString(R.string.dialog_input_detail_hint_serial)).show();
        }
    }

    private void askAmount(String lot) {
        // The input starts from the position's current sum and shows the two pack sizes; its title
        // is the lot, or the product name when there is none.
        SimpleAmountInput input = new SimpleAmountInput(sum(), null, mProduct.amount_in_pack_for_product, mProduct.amount_in_pack_for_barcode,
                this, lot != null ? lot : mProduct.name, amount -> {
            // A null, zero or negative amount stores nothing.
            if (amount != null && amount.signum() > 0) store(amount, lot);
        }, null);
        // Decimals are allowed only when allow_decimal is 1.
        input.isAllowDecimal(mProduct.allow_decimal == 1);
        input.setUnitOfMeasure(mProduct.unit_of_measure);
        input.show();
    }

    private void store(BigDecimal amount, String serial) {
        RequestDocumentPosition request = new RequestDocumentPosition();
        request.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        // Null for a new position; the details are then sent with no position id.
        request.id = mPosition.getId();
        request.id_document_head = mHead.id;
        request.id_product = mProduct.id;
        request.new_amount = amount;
        request.serial = serial;
        // The chosen location is sent as the source location.
        request.id_location_from = mLocation.id;
        rest().createNewDocumentPosition(request).enqueue(new Callback<ResponseDocumentPositionDetail>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response) {
                // The product code and serial go to the error check along with the answer.
                if (CommonFunctions.requestIsErrorJson(IssuePositionDetailsActivity.this, response, mProduct.code, serial) || response.body() == null) return;
                // The answer is merged into the local list and shown first; requestDetails then
                // reloads the stored details when the position has an id.
                mPosition.updateOrInsertDetail(response.body(), mProduct);
                refresh();
                requestDetails();
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t) {
                CommonFunctions.requestShowFailure(IssuePositionDetailsActivity.this, t);
            }
        });
    }

    private BigDecimal sum() {
        // A position without a sum counts as zero, both here and as the amount input's start
        // value.
        return mPosition.getSumAmount() != null ? mPosition.getSumAmount() : BigDecimal.ZERO;
    }

    private void refresh() {
        tvLocationTitle.setText(mLocation != null ? mLocation.name : "");
        tvLocationCode.setText(mLocation != null ? mLocation.code : "");
        tvItemCode.setText(mProduct != null ? mProduct.code : "");
        tvItemName.setText(mProduct != null ? mProduct.name : "");
        tvMeasureUnit.setText(mProduct != null ? mProduct.unit_of_measure : "");
        tvDefaultLocation.setText(mProduct != null && mProduct.default_location_barcode != null
                ? String.format(getString(R.string.default_location_current), mProduct.default_location_barcode) : "");
        tvProductZone1.setText("");
        tvProductZone2.setText("");
        if (mProduct != null && mProduct.productDefaultZoneList != null) {
            for (ResponseProductDefaultZone zone : mProduct.productDefaultZoneList) {
                // Only zones of the current warehouse are used; if several match, the last one's
                // names stay.
                if (warehouseId() == null || zone.getId_location_root() != warehouseId()) continue;
                if (zone.getLocation_zone_1() != null) tvProductZone1.setText(zone.getLocation_zone_1().getName());
                if (zone.getLocation_zone_2() != null) tvProductZone2.setText(zone.getLocation_zone_2().getName());
            }
        }
        showPack(rlAmountInPack, tvAmountInPack, R.string.sscc_mismatch_amount_in_pack_1, mProduct != null ? mProduct.amount_in_pack_for_barcode : null);
        showPack(rlAmountInPackForProduct, tvAmountInPackForProduct, R.string.sscc_mismatch_amount_in_pack_2, mProduct != null ? mProduct.amount_in_pack_for_product : null);

        // Type 0 stands for no product, which hides all three stubs.
        int type = mProduct != null ? mProduct.id_product_type : 0;
        // Without a location the hint asks for a location or product; without a product, or for
        // type 1, it asks for a product; type 2 asks for a lot and other types for a serial.
        tvAction.setText(mLocation == null ? R.string.action_scan_location_or_product : mProduct == null || type == 1
                ? R.string.action_scan_product : type == 2 ? R.string.action_scan_lot : R.string.action_scan_serial);
        vsItem.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        vsLot.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        vsSerial.setVisibility(type == 3 || type == 4 ? View.VISIBLE : View.GONE);
        // Shows the entered sum against the expected amount, with "/" when no expected amount is
        // known.
        String amount = String.format(getString(R.string.issue_position_details_amount), CommonFunctions.getFormatedValue(sum()),
                mPosition.getExpectedAmount() != null ? CommonFunctions.getFormatedValue(mPosition.getExpectedAmount()) : "/");
        tvItemAmount.setText(amount);
        tvLotAmount.setText(amount);
        tvSerialAmount.setText(amount);
        List<DocumentPositionDetail> details = mPosition.getDocumentPositionDetailsList();
        // New adapters over the same details list are made on every refresh; check boxes are
        // hidden in both.
        DocumentPositionsLotsRecyclerAdapter lotsAdapter = new DocumentPositionsLotsRecyclerAdapter(this, details);
        lotsAdapter.setCheckBoxVisibility(false);
        rvLots.setAdapter(lotsAdapter);
        DocumentPositionsSerialsRecyclerAdapter serialsAdapter = new DocumentPositionsSerialsRecyclerAdapter(details);
        serialsAdapter.setCheckBoxVisibility(false);
        rvSerials.setAdapter(serialsAdapter);
    }

    private void showPack(RelativeLayout row, TextView text, int format, BigDecimal amount) {
        // The row shows only for a pack size above one: 12 shows "12", while 1 or null hides it.
        boolean show = amount != null && amount.compareTo(BigDecimal.ONE) > 0;
        row.setVisibility(show ? View.VISIBLE : View.GONE);
        text.setText(show ? String.format(getString(format), CommonFunctions.getFormatedValue(amount)) : "");
    }
}
