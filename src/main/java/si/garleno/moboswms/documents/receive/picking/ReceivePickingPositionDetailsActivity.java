package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.WorkerMenu;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The locale has to be applied here, before onCreate, so that resources and layouts load
        // in the chosen language.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = prefs.getString("pref_header_language", Locale.getDefault().getLanguage());
        // The stored value "default" means the device language, as does a missing preference.
        if (lang != null && !lang.isEmpty() && lang.equals("default")) {
            lang = Locale.getDefault().getLanguage();
        }
        super.attachBaseContext(ContextWrapper.wrap(base, new Locale(lang)));
    }

    private WorkerMenu workerMenu;


    /**
     * Holds the characters of a scan in progress between key-down events. It is emptied after each
     * completed scan.
     */
    public String scanBuffer = "";
    private String lastProcessedContents = null;

    @BindView(R.id.activity_receive_picking_document_positions_details_cl_container)
    CoordinatorLayout clContainer;
    @BindView(R.id.stub_receive_picking_position_details_by_item)
    ViewStub vsItem;
    @BindView(R.id.stub_receive_picking_position_details_by_serial)
    ViewStub vsSerial;
    @BindView(R.id.stub_receive_picking_position_details_by_lot)
    ViewStub vsLot;

    @BindView(R.id.content_receive_picking_position_details_common_rl_item)
    RelativeLayout rlItem;
    @BindView(R.id.content_receive_picking_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;
    @BindView(R.id.content_receive_picking_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_receive_picking_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_receive_picking_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_receive_picking_position_details_common_stock_amount_value)
    TextView stockAmount;
    @BindView(R.id.content_receive_picking_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    @BindView(R.id.content_receive_picking_position_details_common_tv_product_zone_1_title)
    TextView tvProductZone1;
    @BindView(R.id.content_receive_picking_position_details_common_tv_product_zone_2_title)
    TextView tvProductZone2;
    @BindView(R.id.content_receive_picking_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_receive_picking_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_package)
    TextView tvAmountInPack;
    @BindView(R.id.content_receive_picking_position_details_rl_amount_in_pack)
    RelativeLayout rlAmountInPack;
    @BindView(R.id.content_receive_picking_position_details_rl_amount_in_pack_for_product)
    RelativeLayout rlAmountInPackForProduct;
    @BindView(R.id.content_receive_picking_position_details_tv_value_amount_received)
    TextView tvAmountThisOrder;
    @BindView(R.id.content_receive_picking_position_details_tv_value_amount_all_orders)
    TextView tvAmountAllOrders;
    @BindView(R.id.content_receive_picking_position_details_common_tv_default_location_title)
    TextView tvDefaultLocation;
    @BindView(R.id.content_receive_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_receive_picking_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_1)
    TextView tvUnassignedToSSCCAsPerPack1;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_1_title)
    TextView tvUnassignedToSSCCAsPerPack1Title;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_2)
    TextView tvUnassignedToSSCCAsPerPack2;
    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_pack_2_title)
    TextView tvUnassignedToSSCCAsPerPack2Title;
    @BindView(R.id.content_receive_picking_position_details_common_tv_warning)
    TextView tvWarning;
    @BindView(R.id.content_receive_picking_position_details_common_tv_warning_adr)
    TextView tvWarningADR;


    @BindView(R.id.content_receive_picking_position_details_common_ib_left)
    ImageButton ibNavigateBack;

    @BindView(R.id.content_receive_picking_position_details_common_ib_right)
    ImageButton ibNavigateForward;

    @BindView(R.id.fab_menu_receive_picking_position_details)
    FloatingActionMenu fabMenu;

    @BindView(R.id.fab_receive_picking_position_details_add_serial)
    FloatingActionButton fabAddSerial;

    @BindView(R.id.fab_receive_picking_position_details_add_position)
    FloatingActionButton fabAddPosition;

    @BindView(R.id.content_receive_picking_position_details_tv_amount_in_package_for_product)
    TextView tvAmountInPackForProduct;
    @BindView(R.id.activity_receive_picking_position_details_toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.content_receive_picking_position_details_common_ll_partial_receive_sscc)
    FrameLayout llPartialReceiveSscc;
    @BindView(R.id.content_receive_picking_position_details_common_tv_partial_receive_sscc_code)
    TextView tvPartialReceiveSsccCode;
    @BindView(R.id.content_receive_picking_position_details_common_iv_partial_receive_sscc_clear)
    ImageView ivPartialReceiveSsccClear;

    LotStub lotStub;
    SerialStub serialStub;
    ItemStub itemStub;

    MultiAmountInput keyboard;

    SimpleAmountInput simpleAmountInput;


    public DocumentPosition currentPosition;
    public ResponseLocation currentLocation;
    public ResponseLocation currentSuggestedLocation;
    public ResponseProduct currentProduct;
    public ResponseProduct currentSuggestedProduct;
    public ResponseProduct suggestedProduct;
    public ResponseDocumentHead currentHead;
    public DocumentPositionDetail currentPositionDetail;
    String sourceActivity;
    private boolean fragile;

    public ResponseDocumentPositionList mDocumentPositionList;


    Boolean fromPickingSearch;
    private boolean allowOnlyService;
    List<WorkerMenu> mWorkerMenuList;
    Boolean refund;

    Activity activity;

    /**
     * A set, so the same detail id is never queued for deletion twice.
     */
    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
    private String partialReceiveActiveSsccCode = null;
    private boolean partialReceiveSsccTrackingChecked = false;


    private boolean reloadDetailsAfterSsccEdit = false;

    GS1Parser gs1Parser = new GS1Parser();
    BigDecimal diffAmount = BigDecimal.ZERO;
    private GS1 gs1AnalyseResult = new GS1();
    private String productCode = null;
    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = R.menu.menu_position_details_receive_picking;
    int newMenu = R.menu.menu_position_details_receive_picking;
    private boolean allowShowLotDateInput = true;
    private boolean allowShowSerialLotDateInput = true;
    private boolean userInput = false;
    public int navigatePositionLocation;
    boolean isPositionNavigated;
    /**
     * Defaults to 12, the same value used when the intent carries no action.
     */
    int positionAction = 12;
    /**
     * -1 means no location filter. Only values above 0 are treated as a location id.
     */
    int locationFilter = -1;
    private boolean isLocationScanned;
    private boolean isProductScanned;

    Handler externalDevicesHandler = new Handler();

    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    private boolean ssccAmount1Check;
    private boolean ssccAmount2Check;

    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();

    // Input detail dialog - used to display dialog with entered value
    public InputDetailDialog inputDetailDialog;
    /**
     * Starts as "0" so that the all-orders label has a value before any sum is known.
     */
    private String mAllOrdersSum = BigDecimal.ZERO.toPlainString();
    private boolean noteShown;
    private ResponseLocation suggestedResponseLocation = null;
    private boolean addPositions = false;
    private boolean actionStockTransferMenuOptionVisible = false;
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;
    private boolean showAlert = true;

    private boolean getProductOnDefaultLocationChanged = false;
    private String productClickSearchCode = "";

    // Keep track of the time of the last item click
    private long mLastClickTime;

    Boolean doneSendingAddAmountRequest = true;
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();
    boolean weightWarningWasShown = false;
    boolean dimensionWarningWasShown = false;
    boolean warningWasShown = false;
    boolean certificateWasShown = false;
    int currentProductId = -1;
    int currentLocationId = -1;
    List<String> scanList = new ArrayList<>();
    ScheduledFuture<?> scheduledFuture;
    private ScheduledExecutorService scheduleTaskExecutor;
    String supplierPaletteCode = "";
    ActivityResultLauncher<GS1> GS1AssemblerLauncher;
    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;
    private boolean showStockForLocation = true;
    /**
     * Registered as a field initializer so that it exists before the activity starts, as androidx
     * requires.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Result codes are checked independently. Because they are distinct values, at
                // most one branch runs per result.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    callDocumentsActivity();
                }

                if (result.getResultCode() == 16) {
                    Session.setLegacyCloseMethod(true, getApplicationContext());
                    closeDocument();
                }

                if (result.getResultCode() == 15) {
                    String errorMessage = "";
                    // Without result data the error dialog is shown with an empty message.
                    if (result.getData() != null) {
                        errorMessage = result.getData().getStringExtra("ERROR_MESSAGE");
                    }
                    AlertDialog ad = CommonFunctions.getAlertWithMessage(getString(R.string.error_message_title),
                            errorMessage,
                            R.drawable.ic_warning_white_48dp,
                            activity,
                            null,
                            null);

                    // A dialog shown on a finishing activity would fail to attach to its window,
                    // so it is skipped then.
                    if (!activity.isFinishing()) {
                        ad.show();
                    }
                }
            });
    private Integer lastId = null;
    private String lastBarcode = null;
    private String lastSerialOrLot = null;
    private String lastScannedBarcodeFull = null;
    private ResponseProductList lastResponse = null;
    /**
     * volatile makes a write from one thread visible to reads on other threads.
     */
    private volatile BigDecimal latestValue = BigDecimal.ZERO;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (IFC.scanDispatchHookEnabled) {

            // Scanner input arrives as ordinary key events. Printable characters are collected
            // until Enter, and the barcode is handled only when Enter is released. An Enter
            // pressed while the buffer is empty is passed through, so keyboard Enter still works
            // outside a scan.
            if (event.getAction() == event.ACTION_DOWN) {
                // wait for EnterKey
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Check if scanBuffer is empty (user pressed enter before scanner)
                    if (scanBuffer.isEmpty()) {
                        // No scan read, so continue
                    } else {
                        // Consume this Enter KeyEvent
                        return true;
                    }
                }
                //Collect data in scanBuffer
                else if (event.getUnicodeChar(event.getMetaState()) != 0) {
                    // Keys whose Unicode value is 0, such as modifiers, are skipped, so only
                    // printable characters reach the buffer.
                    scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }

            } else if (event.getAction() == event.ACTION_UP) {
                // process the collected scan on Enter release
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !scanBuffer.isEmpty()) {
                    setFocusToTvAction();
                    // The buffer is cleared only after the scan is handled. Characters typed
                    // during handling are therefore discarded with it.
                    barcodeScannerFired(scanBuffer);
                    scanBuffer = "";
                    return true;
                }
            }

        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Making the view focusable in touch mode is needed for requestFocus to take effect while the
     * screen is in touch mode.
     */
    private void setFocusToTvAction() {
        if (tvAction != null) {
            tvAction.setFocusableInTouchMode(true);
            tvAction.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_picking_position_details);
        ButterKnife.bind(this);

        // On a fresh start the intent extras take the place of the saved state, so first launch
        // and recreation read the same keys and defaults.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        activity = this;

        Toolbar toolbar = findViewById(R.id.activity_receive_picking_position_details_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        workerMenu = Session.getMenu(getApplicationContext());


        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getParcelable("DOCUMENT_POSITION");
            currentHead = savedInstanceState.getParcelable("DOCUMENT_HEAD");

            sourceActivity = savedInstanceState.getString("SOURCE_ACTIVITY");
            isPositionNavigated = savedInstanceState.getBoolean("DOCUMENT_POSITION_IS_NAVIGATED");
            positionAction = savedInstanceState.getInt("POSITION_DETAIL_ACTION", 12);
            locationFilter = savedInstanceState.getInt("LOCATION", -1);
            isLocationScanned = savedInstanceState.getBoolean("LOCATION_PRECONFIRMED");
            isProductScanned = savedInstanceState.getBoolean("PRODUCT_PRECONFIRMED");

            // This stays null when the key is absent. The all-orders label below falls back to
            // zero for that case.
            mAllOrdersSum = savedInstanceState.getString("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT");

            fragile = savedInstanceState.getBoolean("FRAGILE");

            if (savedInstanceState.getString("SCANNED_PRODUCT_CODE") != null && !savedInstanceState.getString("SCANNED_PRODUCT_CODE").equals(""))
                productCode = savedInstanceState.getString("SCANNED_PRODUCT_CODE");

            fromPickingSearch = savedInstanceState.getBoolean("PICKING_SEARCH");
            refund = savedInstanceState.getBoolean("REFUND");

            if (savedInstanceState.getSerializable("WORKER_MENU_LIST") != null) {
                mWorkerMenuList = (List<WorkerMenu>) savedInstanceState.getSerializable("WORKER_MENU_LIST");
            }

            // Adding only services is honoured only when no position was passed in; with a
            // position it is always false.
            if (currentPosition == null) {
                allowOnlyService = savedInstanceState.getBoolean("ALLOW_ADD_ONLY_SERVICES");
            } else allowOnlyService = false;

            String mDocumentPositionListJson = savedInstanceState.getString("DOCUMENT_POSITION_LIST");
            if (mDocumentPositionListJson != null && !mDocumentPositionListJson.isEmpty()) {
                mDocumentPositionList = new Gson().fromJson(mDocumentPositionListJson, ResponseDocumentPositionList.class);
            }

        }
        initPartialReceiveSsccState();
        initPartialReceiveSsccTrackingCheckbox();
        updatePartialReceiveSsccUi();

        // Both objects must be non-null from here on, because the amount labels and the branches
        // below dereference currentPosition unconditionally.
        if (currentPositionDetail == null) currentPositionDetail = new DocumentPositionDetail();
        if (currentPosition == null) currentPosition = new DocumentPosition();

        checkIfWorkerHasDocumentErpSetting();
        createEvents();

        // Document type 100 takes its settings from the head, so currentHead must have been passed
        // in for that type.
        if (workerMenu.getId_document_type() != 100)
            requestGetDocumentSettings(workerMenu.getId_worker_menu());
        else {
            requestGetDocumentSettings(currentHead.document_erp_setting_id);
        }


        // Shown as received over expected for this position, for example "3/10".
        tvAmountThisOrder.setText(String.format("%s/%s",
                CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),
                CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));

        // The starting total for the position is its already-received sum.
        completePositionSumAmount = currentPosition.getSumAmount();

        tvAmountAllOrders.setText(String.format("%s/%s",
                CommonFunctions.getFormatedValue(currentPosition.getOrdersProductSumRealisedAmount()),
                mAllOrdersSum == null ? BigDecimal.ZERO : mAllOrdersSum));


        boolean documentSettingsSwitch = Session.getDocumentSetting(1034, getApplicationContext()).getIntValue() == 1;

        // If nothing is received yet, or the position has delegated details, the location is
        // resolved in this order: the navigated-to location, then the location filter, then the
        // stored ground location. If none of these is available, the location waits for
        // confirmation.
        if (currentPosition.getSumAmount().compareTo(BigDecimal.ZERO) == 0 || currentPosition.isContainsDelegatedDetails()) {
            String groundLocationBarcode = "";

            if (currentPosition.getIdLocationNavigatedTo() != null) {
                requestGetSuggestedLocation(currentPosition.getIdLocationNavigatedTo(), true);
            } else {
                groundLocationBarcode = getGroundLocation();
                if (locationFilter > 0) {
                    requestGetLocation(locationFilter, true);
                } else if (groundLocationBarcode != null) {
                    requestGetSuggestedLocation(groundLocationBarcode, true);
                } else
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
            }

            if (currentPosition.getProductId() != null) {
                // A product scanned beforehand, or document setting 1034 equal to 1, loads the
                // product as confirmed. Otherwise it is loaded only as a suggestion.
                if (isProductScanned || documentSettingsSwitch)
                    requestGetProduct(currentPosition.getProductId(), null, "", null, true);
                else {
                    requestGetSuggestedProduct(currentPosition.getProductId(), null);
                }
            } else
                setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);

            // Warnings are shown here only if a product is already set at this point.
            if (suggestedProduct != null || currentProduct != null) {
                updateScreenWithProductWarnings(currentProduct != null ? currentProduct : suggestedProduct);
            }

            // An existing position loads its details. A position with only a picking position id
            // gets a placeholder instead. With neither, no details are requested.
            if (currentPosition.getId() != null) {
                requestGetPositionDetails(currentPosition.getId(), locationFilter);
            } else if (currentPosition.getPickingPositionId() != null) {
                //Dummy position -> make additional position
                requestPlaceholderForPickingPosition(currentPosition.getPickingPositionId(), currentPosition.getVirtualPickingPosition());
            }
        } else {
            // Action 11 leaves the location waiting for confirmation and requests no details.
            if (positionAction == 11) {
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
            } else {
                // Bookkeeping type 2 skips the location lookup entirely. Otherwise a scanned
                // location is requested as confirmed and an unscanned one as a suggestion.
                if (currentPosition.getIdBookkeepingType() != 2) {
                    if (locationFilter > 0) {
                        if (isLocationScanned) {
                            requestGetLocation(locationFilter, true);
                        } else {
                            requestGetSuggestedLocation(locationFilter, true);
                        }
                    }
                }
                // Details are filtered by location only for a positive filter; -1 requests them
                // without a filter.
                if (locationFilter > 0) {
                    requestGetPositionDetails(currentPosition.getId(), locationFilter);
                } else {
                    requestGetPositionDetails(currentPosition.getId(), -1);
                }
            }
            if (isProductScanned || documentSettingsSwitch) {
                requestGetProduct(currentPosition.getProductId(), null, "", null, true);
            } else requestGetSuggestedProduct(currentPosition.getProductId(), null);
        }

        // androidx requires launchers to be registered before the activity is started, so this
        // must stay in onCreate.
        ProductEditActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        ResponseProduct product = result.getData().getParcelableExtra("PRODUCT");


                        // Set product
                        if (currentProduct != null)
                            currentProduct = product;
                        else suggestedProduct = product;

                        updateScreenWithProductWarnings(product);
                    }
                });

        getSsccList();
        GS1AssemblerLauncher = registerForActivityResult(new GS1AssemblerContract(), new ActivityResultCallback<GS1>() {
            @Override
            public void onActivityResult(GS1 result) {
                // A null result means the assembler returned nothing, and nothing is analysed.
                if(result == null) {
                    return;
                }
                AnalyseBarcode(result, true, true);
            }
        });

        // Settings 1092 and 1093 are read once, when the activity is created, and count as on only
        // when their value is 1.
        ssccAmount1Check = Session.getDocumentSetting(1092, activity).getIntValue() == 1;
        ssccAmount2Check = Session.getDocumentSetting(1093, activity).getIntValue() == 1;
        // The listener is attached to this DocumentPosition instance only. A position assigned
        // later does not carry it.
        currentPosition.PositionDetailContentChangedListener = this::calculateUnassignedDetailsStatistics;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 131 (KEYCODE_F1) opens the GS1 assembler. The event is still passed on to the
        // superclass.
        if (keyCode == 131) {
            GS1AssemblerLauncher.launch(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    private String getGroundLocation() {
        // The ground location is stored under the receive-picking key, and reading it also depends
        // on currentHead.
        return CommonFunctions.getToGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE,
                activity,
                currentHead);
    }

    private void setGroundLocation(String groundLocation) {
        CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE,
                groundLocation,
                activity);
    }

}
