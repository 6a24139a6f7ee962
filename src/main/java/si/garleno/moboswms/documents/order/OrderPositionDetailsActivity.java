/*
 * Shows one order line and lets the picker change its picked amount, through a chain of
 * asynchronous lookups that share this activity's fields. onCreate reads the order, the list of
 * lines, and either a PICKING_POSITION or a SCANNED_PRODUCT_CODE. showPosition then requests the
 * line's location and product, and showProduct matches a product to a line of the list.
 * requestStock runs once both mProduct and mLocation are set, whichever response arrives last.
 * Storing an amount sends a set-amount quick scan and then shows the amount the server returns,
 * while warehouseId, fixed in onCreate, scopes location lookups, the product dialog and the stock
 * query.
 */
package si.garleno.moboswms.documents.order;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.SupportClasses.InputProductDialog;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.domain.PickingPosition;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingPosition;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseQuickScan;

/**
 * One line of an order (PICKING_POSITION, found in PICKING_POSITION_LIST): its product, the
 * location it is picked from (type 32: put to), the stock there, and its picked and ordered amounts.
 * The item or the add button stores a new picked amount of the line (processOrderQuickScan, the amount
 * set). Opened without a line, the product is chosen first and its line of the order is shown.
 */
public class OrderPositionDetailsActivity extends AppCompatActivity {
    /**
     * Views injected by ButterKnife.bind in onCreate; each id must exist in the inflated layout.
     */
    @BindView(R.id.activity_order_position_details_cl_container)
    CoordinatorLayout clContainer;
    @BindView(R.id.fab_menu_order_position_details)
    FloatingActionMenu fabMenu;
    @BindView(R.id.fab_order_position_details)
    FloatingActionButton fabAddPosition;
    @BindView(R.id.content_order_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_order_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_order_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_order_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_order_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    @BindView(R.id.content_order_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_order_position_details_common_tv_default_location_title)
    TextView tvDefaultLocation;
    @BindView(R.id.content_order_position_details_rl_amount_in_pack)
    RelativeLayout rlAmountInPack;
    @BindView(R.id.content_order_position_details_rl_amount_in_pack_for_product)
    RelativeLayout rlAmountInPackForProduct;
    @BindView(R.id.content_order_position_details_tv_amount_in_package)
    TextView tvAmountInPack;
    @BindView(R.id.content_order_position_details_tv_amount_in_package_for_product)
    TextView tvAmountInPackForProduct;
    @BindView(R.id.content_order_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_order_position_details_common_rl_item)
    RelativeLayout rlItem;
    @BindView(R.id.content_order_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;
    @BindView(R.id.content_order_position_details_common_ll_stock_amount)
    LinearLayout llStockAmount;
    @BindView(R.id.content_order_position_details_common_stock_amount_value)
    TextView stockAmount;
    /**
     * Stub for the item amount section, inflated once in onCreate to reach tvAmount.
     */
    @BindView(R.id.stub_order_position_details_by_item)
    ViewStub vsItem;
    @BindView(R.id.content_order_position_details_tv_amount_in_pack_1_title)
    TextView tvUnassignedToSSCCAsPerPack1Title;
    @BindView(R.id.content_order_position_details_tv_amount_in_pack_1)
    TextView tvUnassignedToSSCCAsPerPack1;
    @BindView(R.id.content_order_position_details_tv_amount_in_pack_2_title)
    TextView tvUnassignedToSSCCAsPerPack2Title;
    @BindView(R.id.content_order_position_details_tv_amount_in_pack_2)
    TextView tvUnassignedToSSCCAsPerPack2;

    /**
     * Shows the line as picked/ordered; it lives inside the inflated stub, so it is null before
     * onCreate inflates it.
     */
    TextView tvAmount;
    /**
     * Required extra: onCreate reads its type, locations, id and title straight away.
     */
    ResponsePickingDocument mPickingDocument;
    /**
     * Lines that showProduct searches by product code; when the extra is missing this is empty, so
     * any product then gets the not-on-order alert.
     */
    ArrayList<ResponsePickingPosition> mPositionList;
    /**
     * The line shown; null until a line is found, which switches onItemClick from asking for a
     * product to asking for an amount.
     */
    ResponsePickingPosition mPosition;
    /**
     * Last product loaded; requestStock needs it together with mLocation.
     */
    ResponseProduct mProduct;
    /**
     * Last location loaded, by id from the line or by a barcode from the location dialog.
     */
    ResponseLocation mLocation;
    /**
     * Kept so that another tap does not open a second amount dialog while one is showing.
     */
    SimpleAmountInput amountInput;
    /**
     * The order's warehouse: the destination for type 32, the source otherwise.
     */
    int warehouseId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the stored language preference, falling back to the device language when it is
        // unset, empty or "default".
        String lang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("pref_header_language", Locale.getDefault().getLanguage());
        if (lang == null || lang.isEmpty() || lang.equals("default"))
            lang = Locale.getDefault().getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(lang)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_position_details);
        // Binding must come before any use of the annotated views below.
        ButterKnife.bind(this);
        setSupportActionBar(findViewById(R.id.activity_order_position_details_toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflating replaces the stub in the layout, and a stub can be inflated only once, so this
        // happens once here.
        tvAmount = vsItem.inflate().findViewById(R.id.content_order_position_details_by_item_tv_amount);
        // Order lines carry no details on SSCCs, so the amounts not yet on an SSCC are not shown.
        tvUnassignedToSSCCAsPerPack1Title.setVisibility(View.GONE);
        tvUnassignedToSSCCAsPerPack1.setVisibility(View.GONE);
        tvUnassignedToSSCCAsPerPack2Title.setVisibility(View.GONE);
        tvUnassignedToSSCCAsPerPack2.setVisibility(View.GONE);
        // The add button closes the FAB menu with animation and then acts like a tap on the item.
        fabAddPosition.setOnClickListener(v -> {
            fabMenu.close(true);
            onItemClick(v);
        });

        mPickingDocument = getIntent().getParcelableExtra("PICKING_DOCUMENT");
        mPositionList = getIntent().getParcelableArrayListExtra("PICKING_POSITION_LIST");
        if (mPositionList == null)
            mPositionList = new ArrayList<>();
        // Type 32 works on the destination side, and every other type on the source side; for
        // example, type 32 with a location_to of id 5 gives warehouseId 5.
        ResponseLocation warehouse = mPickingDocument.document_type_id == 32 ? mPickingDocument.location_to : mPickingDocument.location_from;
        // A missing location gives 0, which makes requestStock skip the stock query.
        warehouseId = warehouse != null ? warehouse.id : 0;
        setTitle(mPickingDocument.erp_head);
        // The action label follows the same type 32 rule as the warehouse.
        tvAction.setText(mPickingDocument.document_type_id == 32 ? R.string.stock_transfer_quick_mode_common_location_to : R.string.quick_issue_settings_source_location_title);
        tvLocationTitle.setText(R.string.position_details_common_location);

        PickingPosition pickingPosition = getIntent().getParcelableExtra("PICKING_POSITION");
        if (pickingPosition != null) {
            // A given line is matched by id against the list, so it is shown only if it is also in
            // PICKING_POSITION_LIST; a null id matches nothing.
            for (ResponsePickingPosition position : mPositionList)
                if (pickingPosition.getId() != null && position.id == pickingPosition.getId())
                    showPosition(position);
        } else if (getIntent().getStringExtra("SCANNED_PRODUCT_CODE") != null) {
            // Without a line, the scanned code is looked up, and showProduct then chooses that
            // product's line.
            requestProduct(getIntent().getStringExtra("SCANNED_PRODUCT_CODE"));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back.
        onBackPressed();
        return true;
    }

    private void showPosition(ResponsePickingPosition position) {
        // Set first, so showAmount and the later product response both see this line.
        mPosition = position;
        tvItemCode.setText(position.product_code);
        tvItemName.setText(position.product_name);
        showAmount();

        // Picks the line's location on the same side as the warehouse; a null id skips the lookup,
        // leaving the location and stock unshown.
        Integer locationId = mPickingDocument.document_type_id == 32 ? position.destination_location_id : position.source_location_id;
        if (locationId != null)
            requestLocation(null, locationId);
        // The product is fetched only when none is loaded or it differs; when showProduct chose
        // this line, mProduct already matches and no second request is made.
        if (mProduct == null || !position.product_code.equals(mProduct.code))
            requestProduct(position.product_code);
    }

    private void showAmount() {
        // Missing picked or ordered amounts count as zero; for example, sum 3 with no expected
        // amount shows 3/0, formatted by getFormatedValue.
        BigDecimal sum = mPosition.sum_amount != null ? mPosition.sum_amount : BigDecimal.ZERO;
        tvAmount.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(sum),
                CommonFunctions.getFormatedValue(mPosition.expected_amount != null ? mPosition.expected_amount : BigDecimal.ZERO)));
        // The pack figures depend on the picked sum, so they are refreshed with it once a product
        // is known.
        if (mProduct != null)
            updateAmountInPackView(mProduct);
    }

    /**
     * The product of the code; a product alone (opened without a line) brings its line of the order.
     */
    private void requestProduct(String code) {
        // Only the first product of the result is used; an empty or null list does nothing.
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getProductsByFilterQuery(code)
                .enqueue(new Callback<ResponseProductList>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseProductList> call, @NonNull Response<ResponseProductList> response) {
                        if (!CommonFunctions.requestIsErrorJson(OrderPositionDetailsActivity.this, response, code) && response.body() != null
                                && response.body().productList != null && !response.body().productList.isEmpty())
                            showProduct(response.body().productList.get(0));
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseProductList> call, @NonNull Throwable t) {
                        CommonFunctions.requestShowFailure(OrderPositionDetailsActivity.this, t);
                    }
                });
    }

    private void showProduct(ResponseProduct product) {
        mProduct = product;
        tvItemTitle.setText(product.code);
        tvMeasureUnit.setText(product.unit_of_measure);
        // The default location is shown as its name alone when barcode and name are equal,
        // otherwise as "barcode - name"; for example, A1 and Shelf A1 give "A1 - Shelf A1".
        if (product.default_location_barcode != null) {
            tvDefaultLocation.setVisibility(View.VISIBLE);
            tvDefaultLocation.setText(product.default_location_barcode.equals(product.default_location_name)
                    ? product.default_location_name : product.default_location_barcode + " - " + product.default_location_name);
        } else {
            tvDefaultLocation.setVisibility(View.GONE);
        }

        // A product other than the shown line's moves to the first line with that code, and
        // showPosition displays it. With no such line, an alert names the code and the shown line
        // stays.
        if (mPosition == null || !product.code.equals(mPosition.product_code)) {
            for (ResponsePickingPosition position : mPositionList)
                if (product.code.equals(position.product_code)) {
                    showPosition(position);
                    return;
                }
            CommonFunctions.getAlertWithMessage(getString(R.string.product_not_on_order, product.code), null, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        // Reached only for the shown line's own product, for example from the request in
        // showPosition, so the pack views and stock follow that product.
        updateAmountInPackView(product);
        requestStock();
    }

    /**
     * Pack size of the barcode above 1; the picked amount in the product's packs when that is not 1.
     */
    private void updateAmountInPackView(ResponseProduct product) {
        // The barcode pack row appears only above 1, and INVISIBLE keeps its space;
        // stripTrailingZeros turns 12.000 into "12".
        if (product.amount_in_pack_for_barcode != null) {
            rlAmountInPack.setVisibility(product.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0 ? View.VISIBLE : View.INVISIBLE);
            tvAmountInPack.setText(product.amount_in_pack_for_barcode.stripTrailingZeros().toPlainString());
        }
        BigDecimal sum = mPosition != null && mPosition.sum_amount != null ? mPosition.sum_amount : BigDecimal.ZERO;
        if (product.amount_in_pack_for_product != null) {
            // The product pack row needs a pack size other than 1 and a picked sum above zero; its
            // value is sum times pack size, so sum 3 with 6 gives 18.
            boolean shown = product.amount_in_pack_for_product.compareTo(BigDecimal.ONE) != 0 && sum.compareTo(BigDecimal.ZERO) > 0;
            rlAmountInPackForProduct.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            tvAmountInPackForProduct.setText(CommonFunctions.getFormatedValue(sum.multiply(product.amount_in_pack_for_product)));
        }
    }

    /**
     * A location of the order's warehouse by its barcode, or by its id.
     */
    private void requestLocation(String barcode, Integer locationId) {
        // The warehouse is sent only for a barcode lookup, and an id lookup sends null instead;
        // the order id goes with both.
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                .getLocation(barcode != null ? warehouseId : null, barcode, locationId, null, mPickingDocument.id)
                .enqueue(new Callback<ResponseLocation>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseLocation> call, @NonNull Response<ResponseLocation> response) {
                        if (!CommonFunctions.requestIsErrorJson(OrderPositionDetailsActivity.this, response, barcode) && response.body() != null) {
                            // A found location replaces the shown one and retries the stock query,
                            // which may now have both of its inputs.
                            mLocation = response.body();
                            tvLocationCode.setText(mLocation.code);
                            requestStock();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseLocation> call, @NonNull Throwable t) {
                        CommonFunctions.requestShowFailure(OrderPositionDetailsActivity.this, t);
                    }
                });
    }

    /**
     * The product's stock on the location, once both are known.
     */
    private void requestStock() {
        // Called from both the location and the product paths; the one that finishes first returns
        // here, and the later one runs the query.
        if (mProduct == null || mLocation == null || warehouseId <= 0)
            return;
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .getQuickScanStock(mProduct.id, warehouseId, mLocation.id, null)
                .enqueue(new Callback<ResponseQuickScan>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseQuickScan> call, @NonNull Response<ResponseQuickScan> response) {
                        if (!CommonFunctions.requestIsErrorJson(OrderPositionDetailsActivity.this, response) && response.body() != null
                                && response.body().getStockLocation() != null) {
                            // The stock row appears only when the server returns a stock value;
                            // otherwise it keeps its last state.
                            stockAmount.setText(CommonFunctions.getFormatedValue(response.body().getStockLocation()));
                            llStockAmount.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseQuickScan> call, @NonNull Throwable t) {
                        CommonFunctions.requestShowFailure(OrderPositionDetailsActivity.this, t);
                    }
                });
    }

    /**
     * Another location of the warehouse to pick from.
     */
    public void onLocationClick(View view) {
        // The entered barcode is resolved by requestLocation within warehouseId; the SSCC flag is
        // not used.
        new InputLocationDialog(warehouseId, mPickingDocument.id, this, (barcode, isSsccScan) -> requestLocation(barcode, null)).show();
    }

    /**
     * With a line, asks for its picked amount; without one, for the product first.
     */
    public void onItemClick(View view) {
        if (mPosition == null) {
            // The product dialog is scoped by the shown location's barcode, when known, and by the
            // warehouse. The id it returns is loaded, and showProduct finds that product's line or
            // warns that it is not on the order.
            new InputProductDialog(this, mLocation != null ? mLocation.barcode : null, warehouseId, id ->
                    WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(id, null, null, null, null)
                            .enqueue(new Callback<ResponseProductList>() {
                                @Override
                                public void onResponse(@NonNull Call<ResponseProductList> call, @NonNull Response<ResponseProductList> response) {
                                    if (!CommonFunctions.requestIsErrorJson(OrderPositionDetailsActivity.this, response) && response.body() != null
                                            && !response.body().productList.isEmpty())
                                        showProduct(response.body().productList.get(0));
                                }

                                @Override
                                public void onFailure(@NonNull Call<ResponseProductList> call, @NonNull Throwable t) {
                                    CommonFunctions.requestShowFailure(OrderPositionDetailsActivity.this, t);
                                }
                            })).show();
            return;
        }
        // Ignores taps while an amount dialog is already open.
        if (amountInput != null && amountInput.isShowing())
            return;
        // The dialog starts at the current picked sum, passed twice, with the product's pack sizes
        // when the product is known; sum 4 opens at 4.
        BigDecimal sum = mPosition.sum_amount != null ? mPosition.sum_amount : BigDecimal.ZERO;
        amountInput = new SimpleAmountInput(sum, sum,
                mProduct != null ? mProduct.amount_in_pack_for_product : null,
                mProduct != null ? mProduct.amount_in_pack_for_barcode : null,
                this, getString(R.string.quick_issue_amount_title), amount -> {
            // A null amount keeps the dialog open; a value closes it and is sent as the line's new
            // amount.
            if (amount != null) {
                amountInput.dismiss();
                requestStoreAmount(amount);
            }
        }, null);
        if (mProduct != null) {
            // allow_decimal 1 permits decimals, and any other value limits input to whole numbers.
            amountInput.isAllowDecimal(mProduct.allow_decimal == 1);
            amountInput.setUnitOfMeasure(mProduct.unit_of_measure);
        }
        amountInput.show();
    }

    /**
     * Sets the line's picked amount on the server, from the shown location.
     */
    private void requestStoreAmount(BigDecimal amount) {
        RequestQuickScan request = new RequestQuickScan();
        request.setPickingHeadId(mPickingDocument.id);
        // The product code serves as both the scan content and the product code, and the order is
        // named by its picking head id.
        request.setContent(mPosition.product_code);
        request.setProductCode(mPosition.product_code);
        request.setAmount(amount);
        request.setSetAmount(true);
        // The shown location goes to the side that matches the document type, the same rule as
        // warehouseId; with no location loaded, null is sent.
        Integer locationId = mLocation != null ? mLocation.id : null;
        if (mPickingDocument.document_type_id == 32)
            request.setLocationToId(locationId);
        else
            request.setLocationFromId(locationId);

        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).processOrderQuickScan(request)
                .enqueue(new Callback<ResponseQuickScan>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseQuickScan> call, @NonNull Response<ResponseQuickScan> response) {
                        if (!CommonFunctions.requestIsErrorJson(OrderPositionDetailsActivity.this, response, mPosition.product_code) && response.body() != null
                                && response.body().getCurrentAmount() != null) {
                            // The display takes the server's current amount, not the entered one.
                            // mPosition is the same object as its entry in mPositionList, so the
                            // list holds the new sum too.
                            mPosition.sum_amount = response.body().getCurrentAmount();
                            showAmount();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseQuickScan> call, @NonNull Throwable t) {
                        CommonFunctions.requestShowFailure(OrderPositionDetailsActivity.this, t);
                    }
                });
    }
}
