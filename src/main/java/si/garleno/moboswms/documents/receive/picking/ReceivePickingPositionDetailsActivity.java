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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import androidx.core.content.ContextCompat;
import java.util.Iterator;
import java.util.concurrent.Executors;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.DefaultLocationAssignment;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.ProductAddBarcodeActivity;
import si.garleno.moboswms.ProductEditActivity;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import android.widget.DatePicker;
import java.util.Calendar;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import android.view.LayoutInflater;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.LotInformationDialogFragment;
import si.garleno.moboswms.domain.ProductLotInformation;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import androidx.databinding.ObservableList;
import java.util.Map;
import java.util.Objects;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.PickingPositionNoteActivity;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestDocumentPositionDetailIds;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import com.google.android.material.snackbar.Snackbar;
import java.util.concurrent.ExecutorService;
import si.garleno.moboswms.Interfaces.AlertDialogStockListRowClicked;
import si.garleno.moboswms.domain.request.RequestSsccResult;
import si.garleno.moboswms.domain.response.ResponseProductDefaultZone;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import java.io.Serializable;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.PrintLabelActivity;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.documents.stocktransfer.StockTransferDetailsActivity;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import si.garleno.moboswms.HelpActivity;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.adapters.DocumentPositionsItemsRecyclerAdapter;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.response.ResponseProductInfo;
import java.util.concurrent.TimeUnit;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseInteger;
import si.garleno.moboswms.domain.response.ResponseSsccData;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import butterknife.OnClick;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import androidx.recyclerview.widget.RecyclerView;
import si.garleno.moboswms.Coroutines;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.SupportClasses.InputProductDialog;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.PickingDocumentPositionsSerialsRecyclerAdapter;
import si.garleno.moboswms.adapters.SSCCContentAdapter;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;
import si.garleno.moboswms.adapterheaders.PickingPositionDetailsLOTHeaderDecoration;
import si.garleno.moboswms.adapterheaders.PositionDetailsSSCCHeaderDecoration;
import si.garleno.moboswms.adapters.PickingDocumentPositionsLotsRecyclerAdapter;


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

    /*
      View stubs
     */
    @BindView(R.id.stub_receive_picking_position_details_by_item)
    ViewStub vsItem;

    /*
      Serial stub view stub
     */
    @BindView(R.id.stub_receive_picking_position_details_by_serial)
    ViewStub vsSerial;


    /*
      Lot stub view stub
     */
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

    // PositionDetailsActivity COMMON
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
  // Tip izdelka 1
    LotStub lotStub;
 // Tip izdelka 2 (LOT)
    SerialStub serialStub;
    ItemStub itemStub;

    MultiAmountInput keyboard;

    SimpleAmountInput simpleAmountInput;

    // Lokalne spremenljivke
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

    //Activity
    Activity activity;

    /**
     * A set, so the same detail id is never queued for deletion twice.
     */
    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
/**
 * Null means no SSCC is active. After initPartialReceiveSsccState a stored empty string is also
 * read back as null, so the UI checks only for null.
 */
private String partialReceiveActiveSsccCode = null;
    private boolean partialReceiveSsccTrackingChecked = false;
/**
 * Set when currentPositionDetail is a temporary detail built from SSCC rows rather than one taken
 * from the position's own detail list.
 */
private boolean reloadDetailsAfterSsccEdit = false;

/*========================= COMMON =========================*/
GS1Parser gs1Parser = new GS1Parser();

    /**
     * Reset to zero on every path that ends or rejects a push.
     */
    BigDecimal diffAmount = BigDecimal.ZERO;

    /**
     * Holds the latest GS1 analysis. The same object is passed to the assembler launcher and to
     * processGS1.
     */
    private GS1 gs1AnalyseResult = new GS1();
    private String productCode = null;
    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = R.menu.menu_position_details_receive_picking;
    int newMenu = R.menu.menu_position_details_receive_picking;

    /**
     * These flags keep a second date dialog from opening while one is shown. Every confirm, cancel
     * and dismiss path must set them back to true, or later scans never open a dialog.
     */
    private boolean allowShowLotDateInput = true;
    private boolean allowShowSerialLotDateInput = true;
    private boolean userInput = false;

    // > 0 pomeni navigacijo naprej, sicer nazaj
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

    /**
     * These flags are set only by the style setters: true only for InputAccepted, false for every
     * other style.
     */
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    private boolean ssccAmount1Check;
    private boolean ssccAmount2Check;
    /**
     * GS1 stages handed to processGS1 after a product has been accepted.
     */
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();

    // Input detail dialog - used to display dialog with entered value
    public InputDetailDialog inputDetailDialog;
    /**
     * Starts as "0" so that the all-orders label has a value before any sum is known.
     */
    private String mAllOrdersSum = BigDecimal.ZERO.toPlainString();
    private boolean noteShown;
    private ResponseLocation suggestedResponseLocation = null;

    //if true, we can add another position
    private boolean addPositions = false;
    private boolean actionStockTransferMenuOptionVisible = false;
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;

    /**
     * False makes the legacy close path skip its confirmation dialog. It is set back to true on
     * each close attempt through checkClosePermissions.
     */
    private boolean showAlert = true;

    /** When true, the product is requested again in onResume after the default location assignment was opened */
    private boolean getProductOnDefaultLocationChanged = false;
    private String productClickSearchCode = "";

    // Keep track of the time of the last item click
    private long mLastClickTime;


    /**
     * While this is false, amount changes are queued as (amount, barcode) pairs. The full scanned
     * barcode is not kept in the queue.
     */
    Boolean doneSendingAddAmountRequest = true;
    /**
     * Amount changes, each with its text, that are held while a request runs and replayed once it
     * finishes.
     */
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();

    /**
     * Each flag limits its popup to once per activity instance. A flag is set only when its popup
     * is actually shown.
     */
    boolean weightWarningWasShown = false;
    boolean dimensionWarningWasShown = false;
    boolean warningWasShown = false;
    boolean certificateWasShown = false;

    /**
     * Sent as the product filter when the position list is reloaded. It starts at -1.
     */
    int currentProductId = -1;
    int currentLocationId = -1;
    /**
     * Barcodes scanned on this screen, used for the LOT duplicate check.
     */
    List<String> scanList = new ArrayList<>();
    ScheduledFuture<?> scheduledFuture;
    ScheduledFuture<?> navigationScheduledFuture;



    /**
     * Executor used to delay position navigation after the navigation buttons are clicked.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    String supplierPaletteCode = "";
    ActivityResultLauncher<GS1> GS1AssemblerLauncher;
    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;

    /**
     * Cleared when a location requested by id is missing or its usage type is not allowed.
     */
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

    /**
     * Key and result of the last successful product lookup, used by requestGetProduct to skip a
     * repeated server call.
     */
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

    /**
     * Shows the ADR and general warnings for a product. A null product leaves both warnings as
     * they are.
     */
    private void updateScreenWithProductWarnings(ResponseProduct product) {
        if (product == null)
            return;

        // The ADR warning shows as soon as either the UN number or the packing group is filled in.
        if (CommonFunctions.isNullOrBlank(product.adr_un_number) && CommonFunctions.isNullOrBlank(product.adr_packing_group))
            tvWarningADR.setVisibility(TextView.GONE);
        else
            tvWarningADR.setVisibility(TextView.VISIBLE);

        // The warning is reset first because the checks below can only turn it on. Any one of them
        // is enough to show it.
        tvWarning.setVisibility(TextView.GONE);

        // A partial ADR record raises the general warning: a UN number without a packing group or
        // weight, or a packing group without a UN number or weight. BigDecimal.equals compares
        // scale too, so a weight of 0.00 is not equal to BigDecimal.ZERO and counts as a present
        // weight here.
        if ((!CommonFunctions.isNullOrBlank(product.adr_un_number) && (CommonFunctions.isNullOrBlank(product.adr_packing_group) || product.weight == null || product.weight.equals(BigDecimal.ZERO)))
                || (!CommonFunctions.isNullOrBlank(product.adr_packing_group) && (CommonFunctions.isNullOrBlank(product.adr_un_number) || product.weight == null || product.weight.equals(BigDecimal.ZERO))))
            tvWarning.setVisibility(TextView.VISIBLE);

        // These hidden settings enable the check only when their value is exactly 1.
        if (Session.getGeneralSettingHidden("SHOW_MISSING_PRODUCT_WEIGHT_WARNING", activity).getIntValue() == 1
                && (product.weight == null || product.weight.equals(BigDecimal.ZERO)))
            tvWarning.setVisibility(TextView.VISIBLE);

        if (Session.getGeneralSettingHidden("SHOW_MISSING_PRODUCT_WEIGHT_NET_WARNING", activity).getIntValue() == 1
                && (product.weight_net == null || product.weight_net.equals(BigDecimal.ZERO)))
            tvWarning.setVisibility(TextView.VISIBLE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The position is stored only once it has an id or a picking position id, so an unsaved
        // position is not restored. Head, location, product and source are always stored, even
        // when null.
        if(currentPosition != null && (currentPosition.getId() != null || currentPosition.getPickingPositionId() != null))
            outState.putParcelable("DOCUMENT_POSITION",currentPosition);
        outState.putParcelable("DOCUMENT_HEAD",currentHead);
        outState.putParcelable("LOCATION",currentLocation);
        outState.putParcelable("PRODUCT",currentProduct);
        outState.putString("SOURCE_ACTIVITY", sourceActivity);

        super.onSaveInstanceState(outState);
    }

    /**
     * String.equals already returns false for null, so the result depends only on the text
     * matching.
     */
    private boolean isReceivePickingSourceActivity() {
        if (sourceActivity != null && "RECEIVE_PICKING_DOCUMENTS".equals(sourceActivity)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires FAB and warning clicks, inflates the three detail layouts and creates a single-thread
     * scheduler.
     */
    private void createEvents() {

        changeFabMenuVisibility();

        fabAddPosition.setOnClickListener(fab_icon -> {
            // Blocks a second click on the same button before the action runs.
            ClickUtils.preventTwoClick(fab_icon);
            onFabAddNewPositionClicked();
        });

        fabAddSerial.setOnClickListener(fab_icon -> {
            ClickUtils.preventTwoClick(fab_icon);
            // An empty string opens manual serial input with no prefilled value.
            showManualDetailInput("");
        });

        fabMenu.setOnMenuButtonClickListener(fab_icon -> onFabMenuClicked());

        // ViewStub.inflate may be called only once per stub, so createEvents must run once per
        // activity instance. Calling it again throws.
        View ViewStubItem = vsItem.inflate();
        itemStub = new ItemStub(ViewStubItem);

        View ViewStubLotItem = vsLot.inflate();
        lotStub = new LotStub(ViewStubLotItem);

        View ViewStubSerialItem = vsSerial.inflate();
        serialStub = new SerialStub(ViewStubSerialItem);

        // After inflation, setting visibility on a ViewStub applies to the inflated view. All
        // three layouts therefore start hidden until one is chosen.
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsItem.setVisibility(View.GONE);

        tvWarning.setOnClickListener(v -> {
            ClickUtils.preventTwoClick(v);
            Intent intent = new Intent(activity, ProductEditActivity.class);
            intent.putExtra("PRODUCT", currentProduct == null ? suggestedProduct : currentProduct);

            ProductEditActivityResultLauncher.launch(intent);
        });


        clearScannAction();

        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
    }

    /**
     * Each click discards the previous GS1 analysis before deciding which FAB actions are offered.
     */
    private void onFabMenuClicked() {
        gs1AnalyseResult = new GS1();

        // Setting 2001 equal to 1 lets the menu work without a current product.
        boolean alternativeProductSetting = Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1;

        if (currentProduct != null || alternativeProductSetting) {
            if (fabMenu.isOpened()) {
                fabMenu.close(true);
            } else {

                if (currentProduct == null)
                    fabAddSerial.setVisibility(View.GONE);
                else {

                    if (currentProduct.id_product_type != 1)
                        fabAddSerial.setVisibility(View.VISIBLE);
                }

                if (alternativeProductSetting && addPositions) {
                    fabAddPosition.setVisibility(View.VISIBLE);
                } else
                    fabAddPosition.setVisibility(View.GONE);

                // If the serial action is available, the menu opens. If only adding a position is
                // available, it runs at once without opening the menu. If neither is available,
                // nothing happens.
                if (fabAddSerial.getVisibility() == View.VISIBLE) {
                    fabMenu.open(true);
                } else if (fabAddPosition.getVisibility() == View.VISIBLE) {
                    // only one action available, run it directly
                    fabAddPosition.performClick();
                }

            }
        }
    }

    private void onFabAddNewPositionClicked() {
        // This is the same guard the FAB menu uses, so adding a position cannot restart the screen
        // while the guard fails.
        if (addPositions && (currentProduct != null || Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1)) {
            restartActivity();
        }
    }

    /**
     * With no worker menu, no request is sent. On success, the received settings replace the
     * session copy.
     */
    public void requestGetDocumentSettings(int idDocumentErpSetting) {

        if (workerMenu == null)
            return;

        RestInterface client = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);

        Call<ResponseDocumentSettingList> call = client.getDocumentSettings(idDocumentErpSetting);
        call.enqueue(new Callback<ResponseDocumentSettingList>() {
            @Override
            public void onResponse(Call<ResponseDocumentSettingList> call, Response<ResponseDocumentSettingList> response) {
                ResponseDocumentSettingList item;

                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                item = response.body();
                if (item == null)
                    return;

                Session.setDocumentSettings(item, getApplicationContext());
                // addPositions is only ever set to true here, and only after the fetched settings
                // are stored in the session.
                if(Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1)
                    addPositions = true;
            }

            @Override
            public void onFailure(Call<ResponseDocumentSettingList> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    private void restartActivity() {
        restartActivity(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * The current screen is finished before a fresh instance starts. The new instance gets only
     * the document head and the product-scanned flag, so position, location and product start
     * empty.
     */
    private void restartActivity(final int animationIn, final int animationOut) {
        finish();
        overridePendingTransition(animationIn, animationOut);

        Intent intent = new Intent(getApplicationContext(), ReceivePickingPositionDetailsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        intent.putExtra("PRODUCT_PRECONFIRMED", isProductScanned);

        startActivity(intent);
    }

    /**
     * The inflated menu depends on currentMenu. That is the default menu or the delete-mode menu,
     * and the FAB and title are refreshed to match.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(currentMenu, menu);

        changeFabMenuVisibility();
        changeToolBarText();

        final MenuItem checkable_action_scan_helper = menu.findItem(R.id.action_scan_helper);

        // Enable scan_helper option based on saved setting.
        if (checkable_action_scan_helper != null) {
            checkable_action_scan_helper.setChecked(CommonFunctions.isScanHelperOn(activity));
        }

        final MenuItem checkable_action_go_back_to_positions_when_position_processed = menu.findItem(R.id.action_go_back_to_positions_when_position_processed);
        if (checkable_action_go_back_to_positions_when_position_processed != null) {
            checkable_action_go_back_to_positions_when_position_processed.setChecked(CommonFunctions.getBooleanPreference(this, "go_back_to_positions_when_position_processed"));
        }

        final MenuItem checkable_action_partial_receive_sscc_tracking = menu.findItem(R.id.action_partial_receive_sscc_tracking);
        if (checkable_action_partial_receive_sscc_tracking != null) {

            // When setting 1133 equals 1, the option is locked to its current checked state and
            // cannot be toggled.
            final boolean lockOption = Session.getDocumentSetting(1133, activity).getIntValue() == 1;

            checkable_action_partial_receive_sscc_tracking.setChecked(partialReceiveSsccTrackingChecked);
            checkable_action_partial_receive_sscc_tracking.setEnabled(!lockOption);
        }

        // Menu resources differ between modes, so every item is looked up and may be missing.
        if (menu.findItem(R.id.action_stock_transfer) != null) {
            menu.findItem(R.id.action_stock_transfer).setVisible(actionStockTransferMenuOptionVisible);
        }

        if (menu.findItem(R.id.action_print_label) != null) {
            menu.findItem(R.id.action_print_label).setVisible(Session.getDocumentSetting(1085, activity).getIntValue() == 1);
        }

        if (menu.findItem(R.id.action_print_sscc_label) != null) {
            menu.findItem(R.id.action_print_sscc_label).setVisible(Session.getDocumentSetting(1086, activity).getIntValue() == 1);
        }

        return true;
    }

    /**
     * This runs only in delete mode and shows the checked count, for example "3" when three lots
     * are ticked. Type 2 counts the lot list and type 3 the serial list. Other types leave the
     * title unchanged. currentPosition must be non-null here.
     */
    private void changeToolBarText() {
        if (currentMenu == R.menu.menu_position_details_delete) {
            if (currentPosition.getIdProductType() == 2) {
                toolbarTitle.setText(String.format(getString(R.string.action_selected_items), lotStub.listAdapter.getCheckedItems().size()));
            } else if (currentPosition.getIdProductType() == 3) {
                toolbarTitle.setText(String.format(getString(R.string.action_selected_items), serialStub.listAdapter.getCheckedItems().size()));
            }
        } else {
            toolbarTitle.setText("");
        }
    }

    private void changeFabMenuVisibility() {
        fabMenu.close(true);

        if (currentMenu == R.menu.menu_position_details_delete) {
            fabMenu.setVisibility(View.GONE);
        } else {
            // Product types 2, 3 and 4 use detail lists, so adding a position from the FAB is
            // hidden. The menu stays hidden for document type 21.
            if (currentProduct != null && (currentProduct.id_product_type == 2 || currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4)) {
                fabAddPosition.setVisibility(View.GONE);

                if (currentHead.id_document_type != 21) {
                    fabMenu.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        // Show user relevant screen, action based on the id option of the selected item.
        int itemId = item.getItemId();

        if (itemId == R.id.action_settings) {
            return true;
        }

        // Settings is consumed here without reaching the superclass handler.
        if (itemId == R.id.action_close_document) {
            onCloseDocumentClick();

        } else if (itemId == R.id.action_show_note) {
            goToPositionNoteActivity();

        } else if (itemId == R.id.action_delete_selection) {

            // Type 2 works on the lot list, and types 3 and 4 on the serial list. An empty
            // selection sends no delete request.
            if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null && !lotStub.listAdapter.getCheckedItems().isEmpty()) {
                    requestDeleteSerials(lotStub.listAdapter.getCheckedItems());
                }
            } else if ((currentPosition.getIdProductType() == 3) || (currentPosition.getIdProductType() == 4)) {
                if (serialStub != null && serialStub.listAdapter != null && !serialStub.listAdapter.getCheckedItems().isEmpty()) {
                    requestDeleteSerials(serialStub.listAdapter.getCheckedItems());
                }
            }

        } else if (itemId == R.id.action_select_all) {

            if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null) {
                    lotStub.listAdapter.selectAllItems();
                }
            } else if ((currentPosition.getIdProductType() == 3) || (currentPosition.getIdProductType() == 4)) {
                if (serialStub != null && serialStub.listAdapter != null) {
                    serialStub.listAdapter.selectAllItems();
                }
            }
            changeToolBarText();

        } else if (itemId == R.id.action_deselect_all) {

            if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null) {
                    lotStub.listAdapter.deselectAllItems();
                }
            } else if ((currentPosition.getIdProductType() == 3) || (currentPosition.getIdProductType() == 4)) {
                if (serialStub != null && serialStub.listAdapter != null) {
                    serialStub.listAdapter.deselectAllItems();
                }
            }

            // Deselecting leaves delete mode. invalidateOptionsMenu re-runs onCreateOptionsMenu,
            // which refreshes the FAB and the toolbar title.
            currentMenu = defaultMenu;
            invalidateOptionsMenu();

        } else if (itemId == R.id.action_scan_helper) {
            // Toggle scan_helper option.
            final boolean currentResult = CommonFunctions.isScanHelperOn(activity);
            // Save current scan_helper option.
            CommonFunctions.setScanHelper(activity, !currentResult);
            // Set menu item state to selected.
            item.setChecked(!currentResult);

        } else if (itemId == R.id.action_print_label) {
            showPrintLabelActivity(false);
        } else if (itemId == R.id.action_print_sscc_label) {
            showPrintLabelActivity(true);
        } else if (itemId == R.id.action_stock_overview) {
            showStockOverviewActivity();
        } else if (itemId == R.id.action_stock_transfer) {
            showStockTransferActivity();
        } else if (itemId == R.id.action_remove_all) {

            if (currentPosition != null && currentPosition.getDocumentPositionDetailsList() != null) {
                boolean hasSavedDetail = false;
                // One detail with an id is enough to block the reset. Only when every detail is
                // still unsaved are the location and the product confirmation cleared.
                for (Iterator<DocumentPositionDetail> iterator = currentPosition.getDocumentPositionDetailsList().iterator(); iterator.hasNext(); ) {
                    DocumentPositionDetail detail = iterator.next();
                    if (detail.getId() != null) {
                        // a detail with an id blocks clearing
                        hasSavedDetail = true;
                        break;
                    }
                }
                if (!hasSavedDetail) {
                    currentLocation = null;
                    tvLocationCode.setText("");
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Focused);
                    setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
                    productConfirmed = false;
                }
            }

        } else if (itemId == R.id.action_product_info) {
            showProductInfo();

        } else if (itemId == R.id.action_default_location_assignment) {

            // The flag makes onResume reload the product when the user returns from the assignment
            // screen.
            getProductOnDefaultLocationChanged = true;

            Intent intentDefaultLocationAssignment = new Intent(getApplicationContext(), DefaultLocationAssignment.class);
            intentDefaultLocationAssignment.putExtra("PRODUCT", this.currentProduct);
            intentDefaultLocationAssignment.putExtra("WAREHOUSE_ID", currentHead.location_to_id);
            startActivity(intentDefaultLocationAssignment);

        } else if (itemId == R.id.action_go_back_to_positions_when_position_processed) {

            boolean currentSetting = CommonFunctions.getBooleanPreference(this, "go_back_to_positions_when_position_processed");
            CommonFunctions.setBooleanPreference(this, "go_back_to_positions_when_position_processed", !currentSetting);
            item.setChecked(!currentSetting);

        } else if (itemId == R.id.action_partial_receive_sscc_tracking) {
            // The new state is persisted and applied to the UI in the same step, so the menu, the
            // preference and the screen agree.
            partialReceiveSsccTrackingChecked = !item.isChecked();
            item.setChecked(partialReceiveSsccTrackingChecked);

            CommonFunctions.setBooleanPreference(this, "partial_receive_sscc_tracking_checked", partialReceiveSsccTrackingChecked);

            updatePartialReceiveSsccUi();
        } else if (itemId == R.id.action_show_position_note) {

            AlertDialog noteDialog = CommonFunctions.getDocumentPositionNoteDialog(this, this.currentPosition.getId());
            if (noteDialog != null)
                noteDialog.show();

        } else if (itemId == R.id.action_show_product_add_barcode) {

            Intent intent = new Intent(getApplicationContext(), ProductAddBarcodeActivity.class);
            intent.putExtra("PRODUCT", this.currentProduct);
            intent.putExtra("DOCUMENT_HEAD", this.currentHead);
            startActivity(intent);
        } else if (itemId == R.id.action_product_edit) {
            Intent intent2 = new Intent(activity, ProductEditActivity.class);
            intent2.putExtra("PRODUCT", currentProduct == null ? suggestedProduct : currentProduct);

            ProductEditActivityResultLauncher.launch(intent2);
        } else if (itemId == R.id.action_gs1_assembler) {
            GS1AssemblerLauncher.launch(null);
        } else if (itemId == R.id.action_sscc_details) {
            startActivity(new Intent(getApplicationContext(), SsccDetailsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the input detail dialog exists, the scanner listener is left to the dialog.
        // onPause follows the same rule when clearing it.
        if (inputDetailDialog == null)
            BarcodeScanFlow.setBarcodeListener(contents -> {
                setFocusToTvAction();
                barcodeScannerFired(contents);
            }, this);

        if (getProductOnDefaultLocationChanged) {
            // The flag is cleared only when a product id exists; otherwise the reload is tried
            // again on the next resume.
            if (currentPosition != null && currentPosition.getProductId() != null) {
                getProductOnDefaultLocationChanged = false;
                requestGetProduct(currentPosition.getProductId(), null, "", null, true);
            }
        }

        if (!noteShown && this.currentPosition != null) {

            // Setting 1029 equal to 1 suppresses the position note popup. Setting 1030 does the
            // same for the internal note below.
            if (currentPosition.getNote() != null && !(currentPosition.getNote().isEmpty()) && Session.getDocumentSetting(1029, getApplicationContext()).getIntValue() != 1
            ) {
                //to avoid popup for every onResume
                noteShown = true;

                AlertDialog Dialog = CommonFunctions.getAlertWithMessage(this.currentPosition.getNote(), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(this, R.color.default_blue), this, null);
                // A dialog shown on a finishing activity can fail to attach to its window. The
                // sound still plays in that case.
                if(!isFinishing()){
                    //show dialog
                    Dialog.show();
                }
                if (CommonFunctions.getSoundNotificationsPreference(activity))
                    CommonFunctions.playSoundAndVibrate(activity);
            }

            if (currentPosition.getInternalNote() != null && !(currentPosition.getInternalNote().isEmpty()) && Session.getDocumentSetting(1030, getApplicationContext()).getIntValue() != 1
                    && currentPosition.getInternalNote() != null && !currentPosition.getInternalNote().isEmpty()
            ) {

                AlertDialog Dialog = CommonFunctions.getAlertWithMessage(this.currentPosition.getInternalNote(), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(this, R.color.default_blue), this, null);
                if(!isFinishing()){
                    //show dialog
                    Dialog.show();
                }
                if (CommonFunctions.getSoundNotificationsPreference(activity))
                    CommonFunctions.playSoundAndVibrate(activity);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (inputDetailDialog == null)
            BarcodeScanFlow.clearBarcodeListener();

        if (externalDevicesHandler != null) {
            // A null token removes every pending callback and message, so no device work runs
            // while paused.
            externalDevicesHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onStop() {
        // This runs before super.onStop and reads currentHead, so the head must be set by the time
        // the screen stops.
        ScheduleExternalDeviceTrigger(currentHead.location_to_id, null, null, 0);
        super.onStop();
    }

    /**
     * Picks the panel by product type. Types 3 and 4 share the serial panel, and type 0 shows no
     * panel. A null type only toggles the fab menu and returns before the fallback position below
     * is created. For types 1 to 4, currentPosition is read for its sum amount, so it must already
     * be set.
     */
    private void changeViewStub(Integer productType) {

        changeFabMenuVisibility();

        if (productType == null)
            return;

        switch (productType) {
            case 0:
                break;
            case 1:
                if (itemStub == null) {
                    // A ViewStub can be inflated only once, so the holder is kept and later calls
                    // reuse it.
                    View uniqueItemView = vsItem.inflate();
                    itemStub = new ItemStub(uniqueItemView);
                    // Marking the new panel GONE makes the check below true, so showItemStub runs
                    // and hides the other two panels.
                    vsItem.setVisibility(View.GONE);
                }
                if (vsItem.getVisibility() == View.GONE) {
                    showItemStub();
                }
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getSumAmount(),
                        currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1,itemStub.tvAmountPack2, false, activity);
                break;
            case 2:
                if (lotStub == null) {
                    View uniqueLotView = vsLot.inflate();
                    lotStub = new LotStub(uniqueLotView);
                    vsLot.setVisibility(View.GONE);
                }
                if (vsLot.getVisibility() == View.GONE) {
                    showLotStub();
                }
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getSumAmount(),
                        currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1,lotStub.tvAmountPack2, false, activity);
                break;
            case 3:
            case 4:
                if (serialStub == null) {
                    View uniqueSerialView = vsSerial.inflate();
                    serialStub = new SerialStub(uniqueSerialView);
                    vsSerial.setVisibility(View.GONE);
                }
                if (vsSerial.getVisibility() == View.GONE) {
                    showSerialStub();
                }
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getSumAmount(),
                        currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, false, activity);
                break;
        }

        // A position created here still gets the listener, so detail content changes recompute the
        // unassigned statistics.
        if (currentPosition == null) {
            currentPosition = new DocumentPosition();
            currentPosition.PositionDetailContentChangedListener = this::calculateUnassignedDetailsStatistics;
        }


    }


    /**
     * Setting GONE on a stub that is not yet inflated does not inflate it. Only the panel being
     * shown is made VISIBLE.
     */
    private void showItemStub() {
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsItem.setVisibility(View.VISIBLE);
    }


    /**
     * Needs a location, unless the product has bookkeeping type 2, and a confirmed product. A new
     * keyboard opens only when none is showing. Both callbacks store the whole difference in
     * diffAmount and then pass a change of 0, so itemStubOnChangeAmount applies only that
     * difference.
     */
    private void itemStubOnAmountClick() {

        if (currentLocation == null && !(currentProduct != null && currentProduct.id_bookkeeping_type == 2)) {
            return;
        }
        if (productConfirmed) {
            if (keyboard == null || !keyboard.isShowing()) {

                BigDecimal expectedAmount = BigDecimal.ZERO;
                if (currentPosition != null && currentPosition.getExpectedAmount() != null)
                    expectedAmount = currentPosition.getExpectedAmount();

                // The first callback measures against the position sum, e.g. sum 10 and entered 14
                // give diffAmount 4. The second measures against the detail amount, unless the
                // position has bookkeeping type 2.
                keyboard = new MultiAmountInput(currentPosition.getSumAmount(), expectedAmount, currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO, currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO, this, newAmount -> {
                            if (newAmount == null)
                                newAmount = BigDecimal.ZERO;

                            BigDecimal calculatedamount;

                            boolean canMakeChange = true;
                            if (currentPosition != null && currentPosition.getSumAmount() != null)
                                calculatedamount = newAmount.subtract(currentPosition.getSumAmount());
                            else
                                calculatedamount = newAmount;

                            // This callback checks the SSCC list built from the head, while the
                            // other paths use getSsccListForAmountChangeCheck.
                            List<RequestSsccData> ssccDataListLocal = CommonFunctions.getAmountForDocumentPositionDetailFromSsccList(currentHead.sscc_list);

                            for (RequestSsccData ssccData : ssccDataListLocal) {
                                // Blocks the change when an SSCC tied to this detail with status
                                // below 1309 would hold more than the resulting detail amount. For
                                // example, SSCC amount 8, detail 10 and change -3 give 7, which is
                                // below 8, so the change is refused. The loop goes on, so one
                                // warning can show for each matching SSCC.
                                if (currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null && ssccData.Id_document_position_detail == currentPositionDetail.getId() && ssccData.Id_status < 1309 && ssccData.Amount.compareTo(currentPositionDetail.getDetailAmount().add(calculatedamount)) > 0) {
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                    if (!activity.isFinishing())
                                        dialog.show();
                                    canMakeChange = false;
                                }
                            }

                            if (canMakeChange) {
                                if (currentPosition != null && currentPosition.getSumAmount() != null) {
                                    diffAmount = newAmount.subtract(currentPosition.getSumAmount());
                                } else {
                                    diffAmount = newAmount;
                                }

                                itemStubOnChangeAmount(BigDecimal.ZERO, null, null);

                            }

                        }, newAmount -> {
                            BigDecimal calculatedamount;
                            boolean canMakeChange = true;
                            if (newAmount == null)
                                newAmount = BigDecimal.ZERO;

                            selectDetailOnActivePartialReceiveSscc(null);

                            if (currentPosition != null && currentPosition.getIdBookkeepingType() == 2) {
                                if (currentPosition != null && currentPosition.getSumAmount() != null) {
                                    calculatedamount = newAmount.subtract(currentPosition.getSumAmount());
                                } else {
                                    calculatedamount = newAmount;
                                }
                            } else {
                                if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                    calculatedamount = newAmount.subtract(currentPositionDetail.getDetailAmount());
                                } else {
                                    calculatedamount = newAmount;
                                }
                            }

                            List<RequestSsccData> ssccDataListLocal = getSsccListForAmountChangeCheck();
                            for (RequestSsccData ssccData : ssccDataListLocal) {
                                if(currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null){
                                    if (ssccData.Id_document_position_detail == currentPositionDetail.getId() && ssccData.Id_status < 1309 && ssccData.Amount.compareTo(currentPositionDetail.getDetailAmount().add(calculatedamount)) > 0) {
                                        AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                        if (!activity.isFinishing())
                                            dialog.show();
                                        canMakeChange = false;
                                    }
                                }
                            }

                            if (canMakeChange) {
                                if (currentPosition != null && currentPosition.getIdBookkeepingType() == 2) {
                                    if (currentPosition != null && currentPosition.getSumAmount() != null) {
                                        diffAmount = newAmount.subtract(currentPosition.getSumAmount());
                                    } else {
                                        diffAmount = newAmount;
                                    }
                                } else {
                                    if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                        diffAmount = newAmount.subtract(currentPositionDetail.getDetailAmount());
                                    } else {
                                        diffAmount = newAmount;
                                    }
                                }

                                itemStubOnChangeAmount(BigDecimal.ZERO, null, null);

                            }

                        },
                        () -> {
                        },
                        currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);
                keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                keyboard.show();
            }
        } else {
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    /**
     * diffAmount is the pending difference shown in the counter. Each call adds changeAmount to
     * it, and the new detail amount is the stored detail amount plus that total.
     */
    private void itemStubOnChangeAmount(final BigDecimal changeAmount, String barcode, String scannedBarcodeFull) {

        if (!doneSendingAddAmountRequest) {
            itemStubOnChangeAmountBuffer.add(new Pair<>(changeAmount, barcode));
        } else {

            if (currentLocation == null && !(currentProduct != null && currentProduct.id_bookkeeping_type == 2)) {
                return;
            }

            if (changeAmount != null) {
                if (productConfirmed) {

                    boolean canMakeChange = true;
                    BigDecimal calculatedamount = diffAmount.add(changeAmount);
                    setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);

                    BigDecimal oldAmount = BigDecimal.ZERO;
                    if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null)
                        oldAmount = currentPositionDetail.getDetailAmount();
                    BigDecimal newAmount = oldAmount.add(calculatedamount);

                    // A negative result is cut to zero unless document setting 1036 is 1. For
                    // example, old 3 and change -5 give new 0 and change -3.
                    if (newAmount.compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1036, this).getIntValue() != 1) {
                        newAmount = BigDecimal.ZERO;
                        calculatedamount = oldAmount.negate();
                    }

                    if(canMakeChange){
                        List<RequestSsccData> ssccDataListLocal = getSsccListForAmountChangeCheck();
                        for (RequestSsccData ssccData : ssccDataListLocal) {
                            if(currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null) {
                                if (ssccData.Id_document_position_detail == currentPositionDetail.getId() && ssccData.Id_status < 1309 && ssccData.Amount.compareTo(currentPositionDetail.getDetailAmount().add(calculatedamount)) > 0) {
                                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                    if (!activity.isFinishing())
                                        dialog.show();
                                    canMakeChange = false;
                                }
                            }
                        }
                    }

                    if(canMakeChange){
                        diffAmount = calculatedamount;
                        // The counter carries an explicit sign, and trailing zeros are dropped, so
                        // 4.000 shows "+4" and -2 shows "-2".
                        if (calculatedamount.compareTo(BigDecimal.ZERO) < 0)
                            itemStub.tvCounter.setText(diffAmount.stripTrailingZeros().toPlainString());
                        else
                            itemStub.tvCounter.setText("+".concat(diffAmount.stripTrailingZeros().toPlainString()));
                        // The position request is sent only when the detail amount really changes.
                        // Otherwise the counter is reset.
                        if (oldAmount.compareTo(newAmount) != 0) {
                            requestCreateNewDocumentPosition(newAmount, barcode, null, null, null, scannedBarcodeFull, null, null, null);
                        } else {
                            if (itemStub != null)
                                itemStub.clearAmountCounter(); //fallback in case nothing is added
                        }
                    }
                } else {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing())
                        dialog.show();
                }
            }
        }
    }

    private void showLotStub() {
        vsItem.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsLot.setVisibility(View.VISIBLE);
    }

    /**
     * A location is required first, then a confirmed product. Only then is the lot's due date
     * requested.
     */
    private void lotStubOnLotClicked(String lot) {
        if (currentLocation != null) {
            if (productConfirmed && currentProduct != null) {
                requestGetSerialDueDate(currentProduct.id, lot, true, null, null, null);
            } else {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
                if (!activity.isFinishing())
                    dialog.show();
            }
        } else {
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    /**
     * After confirmation, the serial is fed in as if it had been scanned, with scanned_object 0.
     * The callback does not inspect the dialog result.
     */
    private void serialStubOnRowClicked(String serial) {
        final AlertDialogMessageInterface callback = result -> {
            ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
            productOrLocation.scanned_object = 0;
            productOrLocation.scanned_content = serial;
            onCheckIfProductOrLocation(productOrLocation, false);
        };
        AlertDialog dialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.manual_serial_number_automatic_input), serial), "", R.drawable.ic_help_outline_white_48dp, activity, callback, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
        if (!activity.isFinishing())
            dialog.show();
    }


    /**
     * Due date precedence: the serial response first, then the date stored on the position detail.
     * A manual click skips the comparison with the GS1 date.
     */
    private void showLotInputs(String serial, boolean manualClick, ResponseProductSerial productSerial, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {

        /* Support for serial and related receiving details */
        currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(serial);
        Date serialDueDate;

        // Due date from the serial response, otherwise the one already stored on the position detail
        if (productSerial != null && productSerial.getSerialDueDate() != null) {
            serialDueDate = productSerial.getSerialDueDate();
        } else if (currentPositionDetail != null && currentPositionDetail.getSerialDueDate() != null) {
            serialDueDate = currentPositionDetail.getSerialDueDate();
        } else {
            serialDueDate = null;
        }

        if (manualClick) {
            showLotDateInput(serial, serialDueDate, false, true, scannedBarcodeFull, prodDate, variety, countryCode);
        } else {
            Date gs1SerialDueDate;

            if (gs1AnalyseResult != null) {
                gs1SerialDueDate = gs1AnalyseResult.getSerialDueDate();
            } else {
                gs1SerialDueDate = null;
            }

            // Without a GS1 due date the regular date input is shown with the known due date, if any
            if (gs1SerialDueDate == null) {
                showLotDateInput(serial, serialDueDate, false, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else if (serialDueDate == null) {
                showLotDateInput(serial, gs1SerialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else if (CommonFunctions.compareDatePart(serialDueDate, gs1SerialDueDate) == 0) {
                showLotDateInput(serial, gs1SerialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else if (currentProduct.ignore_due_date) {
                Toast.makeText(activity, R.string.ignoring_due_date_because_product_setting, Toast.LENGTH_LONG).show();
                showLotDateInput(serial, serialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
            } else {
                // Known due date differs from the GS1 one: ask the user before keeping the known date
                BlockingAlertDialogBuilder.with(activity)
                        .setTitle(R.string.alert_gs1_new_date_title)
                        .setMessage(getString(R.string.alert_gs1_new_date_message, new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(serialDueDate), new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(gs1SerialDueDate)))
                        .setNeutralButton(R.string.ok, (dialog, id) -> {
                            showLotDateInput(serial, serialDueDate, true, false, scannedBarcodeFull, prodDate, variety, countryCode);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, id) -> scanList.remove(scannedBarcodeFull))
                        .show();
            }
        }
    }

    /**
     * Returns the position id with RESULT_OK even on back, so currentPosition must be non-null
     * here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ID_DOCUMENT_POSITION",  currentPosition.getId()  );
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Handles products whose lot is their due date. The date is taken first from the serial's due
     * date, then from the GS1 best-before date, and then by parsing the lot itself as a GS1 date.
     */
    private void showLotEqualsDueDateInput(final String lot, final ResponseProductSerial prodSerial, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode, boolean manualClick) {

        if(!CommonFunctions.isLotEqualToDueDate(currentProduct)) {
            return;
        }
        Date date = null;
        if (prodSerial != null && prodSerial.getSerialDueDate() != null) {
            date = prodSerial.getSerialDueDate();
        } else if (gs1AnalyseResult.getBestBeforeDate() != null) {
            date = CommonFunctions.getGs1DateFormat(gs1AnalyseResult.getBestBeforeDate());
        } else if (lot != null) {
            date = CommonFunctions.getGs1DateFormat(lot);
        }

        if (date != null && lot != null) {
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(lot);
            // Books automatically only for scanned (not manual) input while partial SSCC tracking
            // is on. It also needs either a barcode pack size above one with setting 1015 set to
            // 1, or a non-zero GS1 count. Every other case asks for the amount on the keyboard.
            if (partialReceiveSsccTrackingChecked && !manualClick && ((currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0 && (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1)) || (gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().equals("0")))) {
                setLotAmount(lot, date, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
            } else {
                showLotAmountInput(lot, date, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
            }
        } else if (allowShowLotDateInput) {
            // Cleared before the dialog opens, so a scan arriving meanwhile is ignored. The first
            // two callbacks and the third callback all set it back.
            allowShowLotDateInput = false;
            DatePicker datePicker = new DatePicker(this);
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so no adjustment
                // is needed.
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            }
            CustomDatePicker alertBox = new CustomDatePicker(datePicker, this, view -> {
                allowShowLotDateInput = true;
                Date dialogDate = CustomDatePicker.getDateFromDatePicker(view);
                // The chosen date becomes the lot in GS1 string form, and the detail is looked up
                // by that lot.
                String inputLot = CommonFunctions.getGs1StringFormat(dialogDate);
                currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(inputLot);

                ResponseProductSerial prodSerial2 = getProductSerial(inputLot);

                String v = null;
                String c = null;
                // Variety and country prefer the detail's own non-empty value and fall back to the
                // product serial. With no detail both stay null.
                if (currentPositionDetail != null) {
                    if(currentPositionDetail.getVariety() != null && !currentPositionDetail.getVariety().isEmpty()) {
                        v = currentPositionDetail.getVariety();
                    } else if(prodSerial2 != null) {
                        v = prodSerial2.variety;
                    }
                }
                if (currentPositionDetail != null) {
                    if(currentPositionDetail.getCountryCode() != null && !currentPositionDetail.getCountryCode().isEmpty()) {
                        c = currentPositionDetail.getCountryCode();
                    } else if(prodSerial2 != null) {
                        c = prodSerial2.country_code;
                    }
                }

                // A missing mandatory variety or country opens the lot information dialog first.
                // An empty detail is passed when none exists yet.
                if((currentProduct.mandatory_variety == 1 && (v == null || v.isEmpty())) || (currentProduct.mandatory_country_code == 1 && (c == null || c.isEmpty()))) {
                    showLotInformation(inputLot, currentPositionDetail == null ? new DocumentPositionDetail() : currentPositionDetail, true, manualClick, prodSerial, serialLot, scannedBarcodeFull, prodDate);
                } else {
                    showLotAmountInput(inputLot, dialogDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                }

            }, () -> {
                // Cancelling removes the barcode from scanList so the same barcode can be scanned
                // again.
                allowShowLotDateInput = true;
                scanList.remove(scannedBarcodeFull);
            }, () -> allowShowLotDateInput = true);
            alertBox.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
            alertBox.setShowGs1Format(true);
            alertBox.show();
        }
    }

    /**
     * Books an amount without asking. The GS1 count is used as is (a non-numeric count throws
     * NumberFormatException). When the count is missing or ±1 and document setting 1015 is 1, a
     * barcode pack size above one replaces it. That value is negated when the position expects a
     * negative amount, and it is then added to the detail's current amount. For example, count
     * "1", pack 12 and detail 24 on a negative position send 24 + (-12) = 12.
     */
    private void setLotAmount(String data, final Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        BigDecimal amount = null;
        if(gs1AnalyseResult.getCount() != null) {
            amount = new BigDecimal(gs1AnalyseResult.getCount());
        }
        boolean another = currentPosition.getExpectedAmount().signum() < 0;
        if((amount == null || amount.abs().compareTo(BigDecimal.ONE) == 0) && (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1)){
            if(currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                amount = currentProduct.amount_in_pack_for_barcode;
                if (another) amount = amount.negate();
            }
        }
        if (amount == null) {
            showLotAmountInput(data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        } else if (currentPositionDetail.getDetailAmount() != null) {
            requestCreateNewDocumentPosition(currentPositionDetail.getDetailAmount().add(amount), data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        } else {
            requestCreateNewDocumentPosition(amount, data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        }
        allowShowLotDateInput = true;
    }

    private void showLotAmountInput(final String data, final Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // No second keyboard is opened while one is already showing.
        if(keyboard == null || !keyboard.isShowing()) {
            BigDecimal PARexpectedAmount = BigDecimal.ZERO;
            if(currentPositionDetail != null && currentPositionDetail.getExpectedAmount() != null) {
                if (currentPositionDetail.getUnchangeableSerialOrLot()) {
                    PARexpectedAmount = currentPositionDetail.getExpectedAmount();
                }
            }

            // The sum of expected amounts on unchangeable details, which caps the amount proposed
            // for this detail.
            BigDecimal DelegatedDetailsSumExpectedAmount = GetDelegatedDetailsSumExpectedAmount(currentPosition.getDocumentPositionDetailsList());
            BigDecimal expectedAmount = PARexpectedAmount;
            // An unchangeable detail with a positive expected amount supplies its own expected
            // amount. Otherwise, while the position is under-received, the proposal is the open
            // remainder plus what this detail already holds, capped by the expected amount minus
            // the delegated details. For example, expected 100, sum 60 and detail 10 give 50; with
            // delegated 60 the cap is 40, so 40 is used.
            if (PARexpectedAmount.compareTo(BigDecimal.ZERO) > 0) {
                expectedAmount = currentPositionDetail.getDetailExpectedAmount();
            } else if (currentPosition != null && currentPosition.getSumAmount() != null && currentPosition.getExpectedAmount() != null && currentPosition.getSumAmount().compareTo(currentPosition.getExpectedAmount()) < 0) {
                expectedAmount = currentPosition.getExpectedAmount().subtract(currentPosition.getSumAmount()).add(currentPositionDetail.getDetailAmount());
                if (expectedAmount.compareTo(currentPosition.getExpectedAmount().subtract(DelegatedDetailsSumExpectedAmount)) > 0) {
                    expectedAmount = currentPosition.getExpectedAmount().subtract(DelegatedDetailsSumExpectedAmount);
                }
            }
            if (currentPosition != null) {
                keyboard = new MultiAmountInput(
                        currentPosition.getAmountOnLocation(),
                        currentPositionDetail.getDetailAmount(),
                        currentPositionDetail == null ? BigDecimal.ZERO : expectedAmount,
                        currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                        currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                        ReceivePickingPositionDetailsActivity.this,
                        newAmount -> {
                            // An empty entry counts as zero.
                            if (newAmount == null) {
                                newAmount = BigDecimal.ZERO;
                            }
                            boolean canEndPartialReceiving = true;

                            // The difference between the entered amount and what the detail
                            // already holds.
                            BigDecimal realAmount = newAmount;
                            if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                realAmount = newAmount.subtract(currentPositionDetail.getDetailAmount());
                            }

                            // Guards partial receiving against SSCCs already linked to this detail
                            // with status below 1309. The new detail amount may not drop under the
                            // amount recorded on such an SSCC. For example, an SSCC holds 20, the
                            // detail holds 30 and the user enters 15: the delta is -15, the new
                            // amount is 15, and 20 > 15 shows the warning and blocks the request.
                            for (RequestSsccData ssccListItem : CommonFunctions.getAmountForDocumentPositionDetailFromSsccList(currentHead.sscc_list)) {
                                if (currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null &&
                                        ssccListItem.Id_document_position_detail == currentPositionDetail.getId().intValue() && (ssccListItem.Id_status < 1309)) {
                                    BigDecimal newDetailAmount = currentPositionDetail.getDetailAmount().add(realAmount);

                                    if (ssccListItem.Amount.compareTo(newDetailAmount) > 0) {
                                        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                        // Showing a dialog on a finishing activity can fail with a
                                        // bad window token, so it is skipped.
                                        if(!activity.isFinishing()) {
                                            alert.show();
                                        }
                                        canEndPartialReceiving = false;
                                    }
                                }
                            }

                            allowShowLotDateInput = true;
                            // A request is sent only when the detail has no amount yet, the amount
                            // changed, or the due date differs by calendar day. Confirming
                            // unchanged values does nothing.
                            if (canEndPartialReceiving && (currentPositionDetail.getDetailAmount() == null ||
                                    (currentPositionDetail.getDetailAmount() != null && newAmount.compareTo(currentPositionDetail.getDetailAmount()) != 0) ||
                                    (currentPositionDetail.getSerialDueDate() != null && (CommonFunctions.compareDatePart(dueDate, currentPositionDetail.getSerialDueDate()) != 0)))) {
                                BigDecimal amountForPD;
                                // The request carries a value adjusted by the location amount. For
                                // example, entered 15, on location 5 and detail 10 send 15 - 5 +
                                // 10 = 20.
                                amountForPD = newAmount.subtract(currentPosition.getAmountOnLocation(BigDecimal.ZERO));
                                amountForPD = amountForPD.add(currentPositionDetail.getDetailAmount());
                                requestCreateNewDocumentPosition(amountForPD, data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                            }
                        }, newSerialAmount -> {
                            if (newSerialAmount == null) {
                                newSerialAmount = BigDecimal.ZERO;
                            }
                            boolean canEndPartialReceiving = true;

                            // Called before the delta is computed, so the delta, the SSCC match
                            // and the request all read currentPositionDetail as this call leaves
                            // it.
                            selectDetailOnActivePartialReceiveSscc(data);
                            BigDecimal realAmount = newSerialAmount;
                            if (currentPositionDetail != null && currentPositionDetail.getDetailAmount() != null) {
                                realAmount = newSerialAmount.subtract(currentPositionDetail.getDetailAmount());
                            }

                            for (RequestSsccData ssccListItem : getSsccListForAmountChangeCheck()) {
                                if (currentPositionDetail != null && currentPositionDetail.getId() != null && currentPositionDetail.getDetailAmount() != null &&
                                        ssccListItem.Id_document_position_detail == currentPositionDetail.getId().intValue() && (ssccListItem.Id_status < 1309)) {
                                    BigDecimal newDetailAmount = currentPositionDetail.getDetailAmount().add(realAmount);
                                    if (ssccListItem.Amount.compareTo(newDetailAmount) > 0) {
                                        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                                        if(!activity.isFinishing()) {
                                            alert.show();
                                        }
                                        canEndPartialReceiving = false;
                                    }
                                }
                            }

                            allowShowLotDateInput = true;
                            if (canEndPartialReceiving && (currentPositionDetail.getDetailAmount() == null ||
                                    (currentPositionDetail.getDetailAmount() != null && newSerialAmount.compareTo(currentPositionDetail.getDetailAmount()) != 0) ||
                                    (currentPositionDetail.getSerialDueDate() != null && (CommonFunctions.compareDatePart(dueDate, currentPositionDetail.getSerialDueDate()) != 0)))) {

                                // The serial keyboard sends the entered amount as is, without the
                                // location adjustment.
                                requestCreateNewDocumentPosition(newSerialAmount, data, data, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                            }
                        }, () -> {
                    allowShowLotDateInput = true;
                    scanList.remove(scannedBarcodeFull);
                }, currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO, currentPositionDetail == null || currentPositionDetail.getUnchangeableSerialOrLot()
                );
                keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                keyboard.show();
            }
        }
    }

    /**
     * Returns zero for an empty list. Only details with an unchangeable serial or lot count.
     */
    private BigDecimal GetDelegatedDetailsSumExpectedAmount(List<DocumentPositionDetail> documentPositionDetailsList) {
        BigDecimal ret = BigDecimal.ZERO;
        for (DocumentPositionDetail item: documentPositionDetailsList) {
            if(item.getUnchangeableSerialOrLot()){
                ret = ret.add(item.getDetailExpectedAmount());
            }
        }
        return ret;
    }

    private BigDecimal GetDelegatedDetailsSumRealisedAmount(List<DocumentPositionDetail> documentPositionDetailsList) {
        BigDecimal ret = BigDecimal.ZERO;
        for (DocumentPositionDetail item: documentPositionDetailsList) {
            if(item.getUnchangeableSerialOrLot()){
                ret = ret.add(item.getDetailAmount());
            }
        }
        return ret;
    }

    private void showLotDateInput(final String data, Date currDueDate, boolean skipDateInput, boolean manualClick, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        String barcode = data;

        Date dueDate = currDueDate;
        // A product that ignores due dates always gets IFC.minDate and never sees the picker.
        if (currentProduct.ignore_due_date) {
            dueDate = IFC.minDate;
            skipDateInput = true;
        }
        if (allowShowLotDateInput) {
            allowShowLotDateInput = false;
            if (skipDateInput) {
                // When skipping a lot is allowed and no lot was given, the due date in GS1 form
                // becomes the lot.
                if ((data == null || data.isEmpty()) && dueDate != null && CommonFunctions.allowSkipLot(currentProduct)) {
                    barcode = CommonFunctions.getGs1StringFormat(dueDate);
                    currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(barcode);
                }

                // This is the same automatic-booking test as in showLotEqualsDueDateInput, except
                // that partial SSCC tracking is not required here. A manual click always opens the
                // keyboard.
                if (manualClick || !( (currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0 && (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1)) || (gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().equals("0")))) {
                    showLotAmountInput(barcode, dueDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                } else {
                    setLotAmount(barcode, dueDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                }

                // No dialog remains open on this path, so the flag is released at once.
                allowShowLotDateInput = true;
            } else {
                DatePicker datePicker = new DatePicker(this);
                if (dueDate != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dueDate);
                    datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                }
                CustomDatePicker alertBox = new CustomDatePicker(datePicker, this, view -> {
                    String lot = data;
                    Date doubleTapDate = CustomDatePicker.getDateFromDatePicker(view);
                    if ((lot == null || lot.isEmpty()) && CommonFunctions.allowSkipLot(currentProduct)) {
                        lot = CommonFunctions.getGs1StringFormat(doubleTapDate);
                        currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(lot);
                    }
                    // Unlike the skip path, this test does not check setting 1015 before trusting
                    // the barcode pack size.
                    if (!manualClick && ((currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) || (gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().equals("0")))) {
                        setLotAmount(lot, doubleTapDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                    } else {
                        showLotAmountInput(lot, doubleTapDate, null, scannedBarcodeFull, prodDate, variety, countryCode);
                    }
                }, () -> {
                    allowShowLotDateInput = true;
                    scanList.remove(scannedBarcodeFull);
                }, () -> {
                    allowShowLotDateInput = true;
                    scanList.remove(scannedBarcodeFull);
                });
                alertBox.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
                alertBox.setShowGs1Format(true);
                alertBox.show();
            }
        }
    }

    /**
     * A serial is always one unit. With ignored due dates it is booked directly with IFC.minDate.
     * Otherwise the picker books one unit, negated for a negative expected amount.
     */
    private void showSerialLotDateInput(final String data, final Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate) {
        if(currentProduct.ignore_due_date){
            requestCreateNewDocumentPosition(currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE, data, data, IFC.minDate, serialLot, scannedBarcodeFull, prodDate, null, null);
        } else if (allowShowSerialLotDateInput) {
            allowShowSerialLotDateInput = false;
            DatePicker datePicker = new DatePicker(this);
            if (dueDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dueDate);
                datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            }
            CustomDatePicker alertBox = new CustomDatePicker(datePicker, this, view -> {
                Date doubleTapDate = CustomDatePicker.getDateFromDatePicker(view);
                BigDecimal newAmount = BigDecimal.ONE;
                if (currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0) {
                    newAmount = newAmount.negate();
                }
                requestCreateNewDocumentPosition(newAmount, data, data, doubleTapDate, serialLot, scannedBarcodeFull, prodDate, null, null);
                allowShowSerialLotDateInput = true;
            }, () -> allowShowSerialLotDateInput = true, () -> allowShowSerialLotDateInput = true);
            alertBox.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
            alertBox.setShowGs1Format(true);
            alertBox.show();
        }
    }

/*========================= LOTS =========================*/

private void getLotInformation(final String lot, boolean continueLotAdd, final boolean manualClick, final ResponseProductSerial response,
                               String serialLot, String scannedBarcodeFull, String prodDate) {
    // The lookup runs on a worker thread, but result.get() below blocks until it finishes while
    // the wait message is shown. A null result means requestIsErrorJson has already handled the
    // error, so the flow just stops.
    ExecutorService executor = Executors.newFixedThreadPool(1);
    Future<ResponseProductSerial> result = executor.submit(new Callable<ResponseProductSerial>() {
        @Override
        public ResponseProductSerial call() throws Exception {
            RestInterface apiShipment = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", ReceivePickingPositionDetailsActivity.this);
            Response<ResponseProductSerial> requestProductSerial = apiShipment.getProductSerial(currentProductId, lot).execute();
            if (CommonFunctions.requestIsErrorJson(activity, requestProductSerial)) return null;
            return requestProductSerial.body();
        }
    });
    executor.shutdown();

    try {

        CommonFunctions.ShowFutureExecutionWaitMessage(result, activity);

        ResponseProductSerial responseProductSerial = result.get();
        if (responseProductSerial != null) {

            // With document setting 1115 on, a lot that carries a recall date only produces the
            // message, and no lot inputs follow.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, this), 1, false)) {
                if (responseProductSerial.recall_date != null) {
                    BlockingAlertDialogBuilder.with(this)
                            .setMessage(getString(R.string.lot_recalled_message, new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(responseProductSerial.recall_date)))
                            .setNegativeButton(R.string.ok, null)
                            .show();
                    return;
                }
            }

            DocumentPositionDetail documentPositionDetailSerial = DocumentPositionDetail.convertToDocumentPositionDetail(responseProductSerial);
            // If the product requires a variety or a country code and the lot lacks it, the lot
            // information dialog comes first. The lot inputs then open only through that dialog,
            // and only when continueLotAdd is true.
            if ((currentProduct.mandatory_variety == 1 && (documentPositionDetailSerial.getVariety() == null || documentPositionDetailSerial.getVariety().isEmpty())) ||
                    (currentProduct.mandatory_country_code == 1 && (documentPositionDetailSerial.getCountryCode() == null || documentPositionDetailSerial.getCountryCode().isEmpty()))) {
                showLotInformation(lot, documentPositionDetailSerial, continueLotAdd, manualClick, response, serialLot, scannedBarcodeFull, prodDate);
            } else {
                if (CommonFunctions.isLotEqualToDueDate(currentProduct)) {
                    // This path passes null for variety and country code because the lot already
                    // has them or they are not required.
                    showLotEqualsDueDateInput(lot, responseProductSerial, serialLot, scannedBarcodeFull, prodDate, null, null, manualClick);
                } else {
                    showLotInputs(lot, manualClick, responseProductSerial, scannedBarcodeFull, prodDate, null, null);
                }
            }
        }
    } catch (InterruptedException e) {
        CommonFunctions.requestShowFailure(activity, e);
    } catch (ExecutionException e) {
        CommonFunctions.requestShowFailure(activity, e);
    }
}

/**
 * Returns null both on an error response and on a failed or interrupted call. The failure has
 * already been shown to the user in either case.
 */
private ResponseProductSerial getProductSerial(final String lot) {
    ExecutorService executor = Executors.newFixedThreadPool(1);
    Future<ResponseProductSerial> result = executor.submit(new Callable<ResponseProductSerial>() {
        @Override
        public ResponseProductSerial call() throws Exception {
            RestInterface apiShipment = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", ReceivePickingPositionDetailsActivity.this);
            Response<ResponseProductSerial> requestProductSerial = apiShipment.getProductSerial(currentProductId, lot).execute();
            if (CommonFunctions.requestIsErrorJson(activity, requestProductSerial)) return null;
            return requestProductSerial.body();
        }
    });

    executor.shutdown();
    try {
        CommonFunctions.ShowFutureExecutionWaitMessage(result, activity);

        ResponseProductSerial serial = result.get();
        if (serial != null) return serial;
    } catch (InterruptedException e) {
        CommonFunctions.requestShowFailure(activity, e);
    } catch (ExecutionException e) {
        CommonFunctions.requestShowFailure(activity, e);
    }
    return null;
}

private void showLotInformation(final String lot, DocumentPositionDetail documentPositionDetailSerial, boolean continueLotAdd, final boolean manualClick,
                                final ResponseProductSerial response, String serialLot, String scannedBarcodeFull, String prodDate) {
    ResponseWorkerGroupPermission workerGroupPermission = Session.getWorkerGroupPermission(29, activity);

    FragmentManager fm = getSupportFragmentManager();

    // Removes any earlier dialog under the same tag so that only one lot information dialog is
    // open.
    Fragment existingFragment = fm.findFragmentByTag("lotInfoDialog");
    if (existingFragment != null) {
        fm.beginTransaction().remove(existingFragment).commit();
    }

    LotInformationDialogFragment dialogFragment = LotInformationDialogFragment.Companion.newInstance(
            lot, workerGroupPermission.bit_value, documentPositionDetailSerial, currentProduct.varietyList, currentProduct
    );
    dialogFragment.setListener(new LotInformationDialogFragment.LotInfoListener() {
        @Override
        public void onLotInfoSaved(ProductLotInformation lotInfo) {

            String description = lotInfo.getDescription();
            Date dateOfManufacture = lotInfo.getDateOfManufacture();
            Date dateOfExpiry = lotInfo.getDateOfExpiry();
            // For products that ignore due dates, the expiry is always stored as IFC.minDate,
            // whatever date was entered.
            if (currentProduct.ignore_due_date) {
                dateOfExpiry = IFC.minDate;
            }
            BigDecimal cleanliness = lotInfo.getCleanliness();
            boolean quarantine = lotInfo.isQuarantine();
            String note = lotInfo.getNote();
            String variety = lotInfo.getVariety();
            String countryCode = lotInfo.getCountryCode();

            // A new variety is added to the product's list once, so later dialogs can offer it.
            // Nothing is added when the list is null.
            if (variety != null && (!variety.isEmpty()) && currentProduct.varietyList != null && (!currentProduct.varietyList.contains(variety))) {
                currentProduct.varietyList.add(variety);
            }

            // Without a current detail nothing is saved and the lot flow does not continue, even
            // when continueLotAdd is true.
            if (currentPositionDetail != null) {
                documentPositionDetailSerial.setDescription(description);
                documentPositionDetailSerial.setManufactureDate(dateOfManufacture);
                documentPositionDetailSerial.setSerialDueDate(dateOfExpiry);
                documentPositionDetailSerial.setCleanliness(cleanliness);
                documentPositionDetailSerial.setQuarantine(quarantine);
                documentPositionDetailSerial.setNote(note);
                documentPositionDetailSerial.setVariety(variety);
                documentPositionDetailSerial.setCountryCode(countryCode);

                // The request is built from the detail after the setters above, so it sends
                // exactly the values entered in the dialog.
                RequestDocumentPosition requestData = new RequestDocumentPosition();
                requestData.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                requestData.document_position_detail_id = documentPositionDetailSerial.getId();
                requestData.setSerialDueDate(documentPositionDetailSerial.getSerialDueDate());
                requestData.product_serial_description = documentPositionDetailSerial.getDescription();
                requestData.product_serial_note = documentPositionDetailSerial.getNote();
                requestData.setManufactureDate(documentPositionDetailSerial.getManufactureDate());
                requestData.product_serial_cleanliness = documentPositionDetailSerial.getCleanliness();
                requestData.product_serial_quarantine = documentPositionDetailSerial.isQuarantine();
                requestData.product_serial_variety = documentPositionDetailSerial.getVariety();
                requestData.product_serial_country_code = documentPositionDetailSerial.getCountryCode();
                requestData.id_product = currentProductId;

                updateProductSerialInformation(requestData, documentPositionDetailSerial);

                if (continueLotAdd) {
                    if (CommonFunctions.isLotEqualToDueDate(currentProduct)) {
                        showLotEqualsDueDateInput(lot, response, serialLot, scannedBarcodeFull, prodDate, variety, countryCode, manualClick);
                    } else {
                        showLotInputs(lot, manualClick, response, scannedBarcodeFull, prodDate, variety, countryCode);
                    }
                }
            }
        }
    });

    dialogFragment.show(fm, "lotInfoDialog");
}

private void showSerialStub() {
    vsItem.setVisibility(View.GONE);
    vsLot.setVisibility(View.GONE);
    vsSerial.setVisibility(View.VISIBLE);
}

/*========================= PARTIAL RECEIVE BY SSCC =========================*/

private String getPartialReceiveSsccPreferenceKey() {
    // The key is scoped to the document head, so each document keeps its own active SSCC.
    // currentHead must be set before this is called.
    return "partial_receive_active_sscc_code_" + currentHead.id;
}

private void initPartialReceiveSsccState() {
    partialReceiveActiveSsccCode = CommonFunctions.getStringPreference(this, getPartialReceiveSsccPreferenceKey());
    if (partialReceiveActiveSsccCode != null && partialReceiveActiveSsccCode.isEmpty()) {
        partialReceiveActiveSsccCode = null;
    }
}

private void initPartialReceiveSsccTrackingCheckbox() {
    // When setting 1133 has int value 1, tracking is forced on and the stored checkbox preference
    // is ignored.
    if (Session.getDocumentSetting(1133, activity).getIntValue() == 1) {
        partialReceiveSsccTrackingChecked = true;
    } else {
        partialReceiveSsccTrackingChecked = CommonFunctions.getBooleanPreference(this, "partial_receive_sscc_tracking_checked");
    }
}

/**
 * The views may be absent, hence the null checks. This method is also what persists the active
 * code, writing null when none is active, so call it after every change to
 * partialReceiveActiveSsccCode.
 */
private void updatePartialReceiveSsccUi() {
    if (llPartialReceiveSscc != null) {
        llPartialReceiveSscc.setVisibility(partialReceiveSsccTrackingChecked ? View.VISIBLE : View.GONE);
        llPartialReceiveSscc.setBackgroundColor(ContextCompat.getColor(this,
                partialReceiveActiveSsccCode != null ? R.color.default_green : R.color.default_orange));
    }
    if (tvPartialReceiveSsccCode != null) {
        tvPartialReceiveSsccCode.setText(partialReceiveActiveSsccCode == null ? "" : partialReceiveActiveSsccCode);
    }
    if (ivPartialReceiveSsccClear != null) {
        ivPartialReceiveSsccClear.setVisibility(partialReceiveActiveSsccCode == null ? View.GONE : View.VISIBLE);
    }
    CommonFunctions.setStringPreference(this, getPartialReceiveSsccPreferenceKey(), partialReceiveActiveSsccCode);
}

private void promptForPartialReceiveSscc() {
    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_sscc_return_input, null);
    final EditText etSsccInput = dialogView.findViewById(R.id.dialog_sscc_return_input_et_sscc);

    // The current scanner listener is suspended and its interface kept, so that any dismissal
    // (cancel, OK or scan) hands scanning back through the dismiss listener.
    BarcodeScanFlow.suspendBarcodeListener();
    final BarcodeScanInterface previousScanInterface = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
    // Ensures the SSCC is activated only once, whether it comes from a scan or from the OK button
    final AtomicBoolean partialReceiveActionDone = new AtomicBoolean(false);

    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setTitle(R.string.sscc_partial_receive_switch_label)
            .setMessage(R.string.sscc_partial_receive_popup_hint)
            .setView(dialogView)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {})
            .create();

    dialog.setOnDismissListener(d -> {
        BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(previousScanInterface);
        BarcodeScanFlow.restoreBarcodeListener();
    });

    // Scan callbacks are posted to the UI thread before the dialog and views are touched.
    BarcodeScanFlow.setBarcodeListener(s -> activity.runOnUiThread(() -> {
        if (partialReceiveActionDone.compareAndSet(false, true)) {
            dialog.dismiss();
            activatePartialReceiveSscc(resolveSsccFromScanOrInput(s));
        }
    }), activity);
    dialog.show();

    // The OK handler is attached after show() because getButton returns null before then.
    // Replacing the button's listener keeps the dialog open when the input is empty.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
        String inputCode = etSsccInput.getText().toString().trim();
        if (inputCode.isEmpty()) {
            etSsccInput.setError(getString(R.string.sscc_return_popup_empty_error));
            return;
        }
        if (partialReceiveActionDone.compareAndSet(false, true)) {
            dialog.dismiss();
            activatePartialReceiveSscc(resolveSsccFromScanOrInput(inputCode));
        }
    });
}

/**
 * A null input becomes "". A GS1 SSCC is preferred. Otherwise the first "00" followed by 18 digits
 * found anywhere in the code is used, so "00123456789012345678" gives "123456789012345678".
 * Anything else is returned trimmed.
 */
private String resolveSsccFromScanOrInput(String rawCode) {
    String code = rawCode == null ? "" : rawCode.trim();
    GS1 gs1 = gs1Parser.parse(code, getApplicationContext());
    if (gs1 != null && gs1.getSscc() != null && !gs1.getSscc().isEmpty()) {
        return gs1.getSscc();
    }

    // Fallback: take the 18 digits following application identifier 00
    Matcher m = Pattern.compile("00(\\d{18})").matcher(code);
    if (m.find()) {
        return m.group(1);
    }
    return code;
}

/**
 * True only when tracking is on, an SSCC is active, and the current detail's SSCC code equals it
 * exactly (case-sensitive).
 */
private boolean isCurrentDetailOnActivePartialReceiveSscc() {
    return partialReceiveSsccTrackingChecked
            && partialReceiveActiveSsccCode != null
            && currentPositionDetail != null
            && partialReceiveActiveSsccCode.equals(currentPositionDetail.getSSCCCode());
}

/**
 * First pass: a listed detail on the active SSCC that has a position id and whose serial matches,
 * ignoring case. A null expectedSerialOrLot accepts any serial.
 */
private void selectDetailOnActivePartialReceiveSscc(String expectedSerialOrLot) {
    if (!partialReceiveSsccTrackingChecked || partialReceiveActiveSsccCode == null || currentPosition == null || currentPosition.getDocumentPositionDetailsList() == null)
        return;

    for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
        if (detail.getIdDocumentPosition() != null
                && partialReceiveActiveSsccCode.equals(detail.getSSCCCode())
                && (expectedSerialOrLot == null || expectedSerialOrLot.equalsIgnoreCase(detail.getSerial()))) {
            currentPositionDetail = detail;
            return;
        }
    }

    // Second pass: the first listed detail on the active SSCC triggers a row lookup. If no row
    // matches, currentPositionDetail is left unchanged.
    for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
        if (partialReceiveActiveSsccCode.equals(detail.getSSCCCode())) {
            List<RequestSsccData> positionDetailsOnSscc = getPositionDetailsOnSscc(partialReceiveActiveSsccCode);
            for (RequestSsccData row : positionDetailsOnSscc) {
                if (expectedSerialOrLot != null && !expectedSerialOrLot.equalsIgnoreCase(row.Serial_or_lot)) {
                    continue;
                }
                DocumentPositionDetail temp = new DocumentPositionDetail();
                temp.setId(row.Id_document_position_detail);
                temp.setIdDocumentPosition(row.Id_document_position);
                temp.setDetailAmount(row.Detail_amount);
                temp.setSerial(row.Serial_or_lot);
                temp.setSSCCCode(row.Code);
                currentPositionDetail = temp;
                reloadDetailsAfterSsccEdit = true;
                return;
            }
            return;
        }
    }
}

/**
 * For a detail on the active SSCC, the amount-change check gets no SSCC amounts at all.
 */
private List<RequestSsccData> getSsccListForAmountChangeCheck() {
    if (isCurrentDetailOnActivePartialReceiveSscc()) {
        return new ArrayList<>();
    }
    return CommonFunctions.getAmountForDocumentPositionDetailFromSsccList(currentHead.sscc_list);
}

/**
 * Returns an empty list for a blank code or an unsaved position. Kept rows are on this position,
 * have a detail id above 0 and have a status below 1309.
 */
private List<RequestSsccData> getPositionDetailsOnSscc(String ssccCode) {
    List<RequestSsccData> result = new ArrayList<>();
    if (ssccCode == null || ssccCode.isEmpty() || currentPosition == null || currentPosition.getId() == null) return result;

    getSsccList();
    if (currentHead.sscc_list == null) return result;

    for (RequestSsccData row : currentHead.sscc_list) {
        if (ssccCode.equals(row.Code)
                && row.Id_document_position == currentPosition.getId().intValue()
                && row.Id_document_position_detail > 0
                && row.Id_status < 1309) {
            result.add(row);
        }
    }
    return result;
}

/**
 * Returning false leaves the row click to the caller's normal handling. That happens when tracking
 * is off, the product is not yet confirmed, the location or product is missing, or no row has a
 * lot or serial.
 */
private boolean handleSsccRowClick(DocumentPositionDetail ssccRow) {
    if (!partialReceiveSsccTrackingChecked || ssccRow == null || !productConfirmed || currentLocation == null || currentProduct == null)
        return false;

    boolean serialProduct = currentProduct.id_product_type == 2;
    String ssccCode = ssccRow.getSSCCCode();
    List<RequestSsccData> rows = new ArrayList<>();

    for (RequestSsccData row : getPositionDetailsOnSscc(ssccCode)) {

        if (row.Serial_or_lot != null && !row.Serial_or_lot.isEmpty()) {
            rows.add(row);
        }
    }

    if (rows.isEmpty()) {
        return false;
    }

    // A single lot row on a non-serial product gets no special handling.
    if (!serialProduct && rows.size() == 1) {
        return false;
    }

    if (rows.size() == 1) {
        editLotOnSscc(ssccCode, rows.get(0).Serial_or_lot);
        return true;
    }

    CharSequence[] labels = new CharSequence[rows.size()];
    for (int i = 0; i < rows.size(); i++) {
        RequestSsccData row = rows.get(i);
        if (serialProduct && row.Detail_amount != null) {
            // stripTrailingZeros alone would turn 50.00 into 5E+1. toPlainString prints it as
            // "50", giving the label "ABC  (50)".
            labels[i] = row.Serial_or_lot + "  (" + row.Detail_amount.stripTrailingZeros().toPlainString() + ")";
        } else {
            labels[i] = row.Serial_or_lot;
        }
    }

    AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setTitle(String.format(getString(R.string.sscc_partial_receive_choose_detail_title), ssccCode))
            .setItems(labels, (dialogInterface, i) -> {
                RequestSsccData row = rows.get(i);
                // For serial products a choice opens the serial for editing. For other products it
                // asks to delete that detail.
                if (serialProduct) {
                    editLotOnSscc(ssccCode, row.Serial_or_lot);
                } else {
                    confirmDeleteSsccDetail(ssccCode, row);
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
    // True is still returned when the activity is finishing and no dialog appears.
    if (!activity.isFinishing()) {
        dialog.show();
    }
    return true;
}

private void editLotOnSscc(String ssccCode, String serialOrLot) {
    // The SSCC is activated before the lot click, so the edit runs with that SSCC active.
    activatePartialReceiveSscc(ssccCode);
    lotStubOnLotClicked(serialOrLot);
}

private void confirmDeleteSsccDetail(String ssccCode, RequestSsccData row) {
    Set<Integer> detailIDs = new HashSet<>();
    // Only the chosen detail's id is passed, so a single detail is deleted and not the whole SSCC.
    detailIDs.add(row.Id_document_position_detail);
    AlertDialogMessageInterface onConfirm = content -> requestDeleteDetailsOnSscc(null, detailIDs);

    AlertDialog alert = CommonFunctions.getAlertWithMessage(
                    String.format(getString(R.string.sscc_partial_receive_delete_detail_confirm), row.Serial_or_lot, ssccCode),
                    "", R.drawable.ic_help_outline_white_48dp, activity, onConfirm, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
    if (!activity.isFinishing()) {
        alert.show();
    }
}

    /**
     * Returns true only when a confirmation dialog was built, which needs tracking on and at least
     * one detail on the row's SSCC. On false the caller keeps its own handling.
     */
    private boolean confirmDeleteSsccRow(DocumentPositionDetail ssccRow) {
        if (!partialReceiveSsccTrackingChecked || ssccRow == null)
            return false;

        List<RequestSsccData> positionDetailsOnSscc = getPositionDetailsOnSscc(ssccRow.getSSCCCode());
        if (positionDetailsOnSscc.isEmpty())
            return false;

        Set<Integer> detailIDs = new HashSet<>();
        for (RequestSsccData detail : positionDetailsOnSscc)
            detailIDs.add(detail.Id_document_position_detail);

        AlertDialogMessageInterface admi = alertDialogResult -> requestDeleteDetailsOnSscc(ssccRow, detailIDs);
        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.sscc_partial_receive_delete_confirm), ssccRow.getSSCCCode()),
                "", R.drawable.ic_help_outline_white_48dp, activity, admi,
                null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
        if (!activity.isFinishing())
            dialog.show();
        return true;
    }

    private void requestDeleteDetailsOnSscc(DocumentPositionDetail ssccRow, Set<Integer> detailIDs) {
        RequestDocumentPositionDetailIds idsToDelete = new RequestDocumentPositionDetailIds();
        idsToDelete.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        idsToDelete.documentPositionDetailIds.addAll(detailIDs);
        // The pending scan list is copied into the request before scanList is replaced with an
        // empty list.
        if (currentPosition.getScanList() != null)
            idsToDelete.scanList.addAll(currentPosition.getScanList());

        scanList = new ArrayList<>();
        // Set before the call is enqueued, so it is already in place when the response arrives.
        currentDeleteDetailsIds = detailIDs;

        Call<ResponseDocumentPositionDetail> call = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this).deletePickingPositionDetails(idsToDelete);
        call.enqueue(new Callback<ResponseDocumentPositionDetail>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    onDeleteDetailsOnSsccResponse(ssccRow, response.body());
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    private void onDeleteDetailsOnSsccResponse(DocumentPositionDetail ssccRow, ResponseDocumentPositionDetail response) {
        if (ssccRow != null) {
            // Product type 2 rows belong to the lot list. Every other type goes to the serial
            // list. The row is marked checked before the generic delete handling runs.
            if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null)
                    lotStub.listAdapter.getCheckedItems().add(ssccRow);
            } else {
                if (serialStub != null && serialStub.listAdapter != null)
                    serialStub.listAdapter.getCheckedItems().add(ssccRow);
            }
        }

        onDeletePositionDetailsResponse(response);

        // If the row survives the delete, it is turned into a plain serial row with an empty SSCC
        // code.
        if (ssccRow != null && currentPosition.getDocumentPositionDetailsList() != null &&
                currentPosition.getDocumentPositionDetailsList().contains(ssccRow)) {
            ssccRow.setSSCCCode("");
            ssccRow.viewType = ViewType.SERIAL.getValue();
        }

        // Details are reloaded only when the server kept the parent position.
        if (!response.parentPositionDeleted && currentLocation != null && currentPosition.getId() != null) {
            requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
        }
    }

    /**
     * All barcode entry points synchronize on the activity, and the lock is reentrant. A
     * synchronous product lookup runs while the lock is held.
     */
    public synchronized void barcodeScannerFired(String contents)
    {
        barcodeScannerFired(contents, true);
    }

    public synchronized void barcodeScannerFired(String contents, boolean analyseGS1)
    {
        // The contents are parsed on every scan, even when analyseGS1 is false.
        gs1AnalyseResult = gs1Parser.parse(contents, getApplicationContext());

        userInput = true;
        AnalyseBarcode(contents, analyseGS1, true);
    }

    private synchronized void AnalyseBarcode(String contents, boolean analyseGS1, boolean scanned)
    {
        if (productConfirmed && locationConfirmed) {
            // Skipping contents equal to the last processed scan avoids repeating the synchronous
            // product lookup. The product is replaced only when the lookup returns the same
            // product id.
            if (!gs1AnalyseResult.isGS1() && !Objects.equals(lastProcessedContents, contents)) {
                lastProcessedContents = contents;
                ResponseProduct responseProduct = ProductRequest_Synchronous(contents);
                if (responseProduct != null && currentProduct.id == responseProduct.id) {
                    currentProduct = responseProduct;
                    productCode = responseProduct.code;
                    if (currentHead != null && currentHead.location_to_id != null) {
                        // Both the remaining amount and the expected amount are truncated to int
                        // before subtracting. For example, expected 10.5 and sum 3 give 10 - 3 =
                        // 7.
                        ScheduleExternalDeviceTrigger(currentHead.location_to_id, currentProduct.code, productConfirmed ? 0 : 1,
                                currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
                    }
                }
            }

            // For type 1 products, scanning the plain product code (case-insensitive) is taken as
            // the GTIN. Otherwise the match flags below would be set to false.
            if (currentProduct.id_product_type == 1 && contents.toUpperCase().equals(currentProduct.code.toUpperCase()))
                gs1AnalyseResult.setGtin(currentProduct.code);

            // When setting 1017 is 1, raw non-GS1 content is taken as a lot for type 2 or as a
            // serial for types 3 and 4. No scanned count is derived in this branch.
            if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
                if (!gs1AnalyseResult.isGS1()) {
                    if (currentProduct.id_product_type == 2) {
                        gs1AnalyseResult.setLot(contents);
                    } else if (currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) {
                        gs1AnalyseResult.setSerial(contents);
                    }
                }
                if(currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null){
                    gs1AnalyseResult.setGS1MatchResult(false);
                    gs1AnalyseResult.setGS1FakeMatchResult(false);
                }else {
                    gs1AnalyseResult.setGS1MatchResult(true);
                    gs1AnalyseResult.setGS1FakeMatchResult(true);
                }
            } else {
                BigDecimal scannedAmount = BigDecimal.ZERO;
                // Here scannedAmount is taken from the GS1 count only when setting 1014 is 1 and
                // the count parses as a positive number. The sign follows the expected amount. For
                // example, count "5" with expected -10 gives -5.
                if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null &&
                        CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
                    scannedAmount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
                    scannedAmount = currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).negate() : CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());

                }

                if (!gs1AnalyseResult.isGS1()) {
                    if (currentProduct.id_product_type == 2) {
                        gs1AnalyseResult.setLot(contents);
                    } else if (currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) {
                        gs1AnalyseResult.setSerial(contents);
                    }
                }
                if (currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null) {
                    gs1AnalyseResult.setGS1MatchResult(false);
                    gs1AnalyseResult.setGS1FakeMatchResult(false);
                } else {
                    gs1AnalyseResult.setGS1MatchResult(true);
                    gs1AnalyseResult.setGS1FakeMatchResult(true);
                    // Without a scanned count, one piece is assumed (negative for negative expected amounts)
                    if (scannedAmount.compareTo(BigDecimal.ZERO)==0
                            && (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue()==1)
                            && (gs1AnalyseResult.getSscc() == null || gs1AnalyseResult.getParsedAICount() != 1)) {
                        BigDecimal test = currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE;
                        gs1AnalyseResult.setCount(test.toPlainString());
                    }

                }
            }
        }

        // Every scan that carries an SSCC makes it the active partial receive SSCC, whatever
        // follows.
        if (partialReceiveSsccTrackingChecked && gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
            activatePartialReceiveSscc(gs1AnalyseResult.getSscc());
        }

        // An SSCC-only scan (at most one parsed AI) needs a location and then a product before any
        // SSCC is created or updated. The order of those two checks decides which warning the user
        // sees.
        if (gs1AnalyseResult.getSscc() != null && gs1AnalyseResult.getParsedAICount() <= 1) {
            if (gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
                // A scan counts as manual when there is no current detail or its amount is null or
                // zero. In partial receive tracking, such a scan only selects the SSCC and resets
                // the parse result. It creates nothing.
                boolean manual = currentPositionDetail == null || currentPositionDetail.getDetailAmount()==null || currentPositionDetail.getDetailAmount().compareTo(BigDecimal.ZERO)==0;

                if (partialReceiveSsccTrackingChecked && manual) {
                    activatePartialReceiveSscc(gs1AnalyseResult.getSscc());
                    gs1AnalyseResult = new GS1();
                    return;
                }

                if (currentLocation == null) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                if (currentProduct == null) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    return;
                }

                if (CommonFunctions.createOrUpdateSsccCheckDetail(currentHead, currentPosition, currentLocation, gs1AnalyseResult, activity))
                    checkSupplierPalleteCodeBeforeCreateOrUpdateSSCC(gs1AnalyseResult.getSscc());

                // The parse result is reset so the next scan does not reuse this SSCC.
                gs1AnalyseResult = new GS1();
            }
        } else if (!CommonFunctions.checkIfScannedSsccHasAlreadyBeenCreated(currentHead.sscc_list, gs1AnalyseResult.getSscc(), activity)) {
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(String.format(activity.getString(R.string.sscc_already_scanned), gs1AnalyseResult.getSscc()), "", R.drawable.ic_warning_white_48dp, activity, null, null);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else if(analyseGS1 && gs1AnalyseResult.isGS1()) {
            // With setting 1014 at 0 a GS1 count is dropped. It is kept only when setting 1016 is
            // 1 and the count is exactly "1", which is the assumed piece written above. An assumed
            // "-1" does not equal "1", so it is cleared here.
            if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 0
                    && gs1AnalyseResult.getCount() != null
                    && !(Session.getDocumentSetting(1016, getApplicationContext()).getIntValue()==1 && BigDecimal.ONE.toPlainString().equals(gs1AnalyseResult.getCount()))) {
                gs1AnalyseResult.setCount(null);
            }

            // Stages are rebuilt for each scan, with GTIN before serial or lot. A scan with
            // neither gives a warning unless it was marked as a fake GS1 match.
            gs1ProcessStages.clear();

            if (gs1AnalyseResult.getGtin() != null) {
                gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_GTIN);
                productCode = gs1AnalyseResult.getGtin();
            }

            if (gs1AnalyseResult.getSerialOrLot() != null || gs1AnalyseResult.getBestBeforeDate() != null) {
                gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_SERIAL);
            }

            if(!gs1ProcessStages.isEmpty()) {
                processGS1(gs1AnalyseResult, gs1ProcessStages, scanned);
            } else {
                if(!gs1AnalyseResult.isFakeGS1()) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.gs1_analyse_contains_no_relevant_data_warning), null, R.drawable.ic_warning_white_48dp, this, null);
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }

        } else{
            // Non-GS1 scans, or calls with analyseGS1 false, fall back to the product or location
            // lookup.
            requestCheckIfProductOrLocation(contents);
        }
    }

    // Asks for the supplier palette code first, unless the SSCC is already on the document head
    private void checkSupplierPalleteCodeBeforeCreateOrUpdateSSCC(String ssccCode) {
        // The prompt is shown only when setting 1090 is 1, the code is not null and no palette
        // code is pending.
        if (ssccCode == null || !supplierPaletteCode.isEmpty() || Session.getDocumentSetting(1090, activity).getIntValue() != 1){
            createOrUpdateSscc(ssccCode);
            return;
        }

        // An SSCC already on the document head returns here without prompting and without sending
        // any create or update request.
        for (RequestSsccData requestSsccData : currentHead.sscc_list) {
            if (requestSsccData.Code.equals(ssccCode)) {
                return;
            }
        }

        // Empty or cancelled input aborts, and no SSCC request is sent. The dialog reference is
        // cleared in every case.
        InputDetailDialog.DialogListener inputDetailDialogListener = inputDetailDialogOutput -> {
            inputDetailDialog = null;
            if (inputDetailDialogOutput == null || inputDetailDialogOutput.isEmpty())
                return;

            supplierPaletteCode = inputDetailDialogOutput;
            createOrUpdateSscc(ssccCode);
        };

        inputDetailDialog = new InputDetailDialog(activity,null, inputDetailDialogListener, getString(R.string.scan_supplier_palette_code), true, null, true);
        inputDetailDialog.show();
    }

    /**
     * Takes an already parsed GS1. The raw-content steps then see an empty string as the scanned
     * contents.
     */
    public synchronized void AnalyseBarcode(GS1 parsedGS1, boolean analyseGS1, boolean scanned) {
        gs1AnalyseResult = parsedGS1;
        AnalyseBarcode("", analyseGS1, scanned);
    }

    public void createOrUpdateSscc(String ssccCode) {
        // Does nothing unless both the product and the location are confirmed.
        if (!productConfirmed || !locationConfirmed)
            return;

        RequestCreateSscc requestCreateSscc = new RequestCreateSscc();
        requestCreateSscc.sscc = ssccCode;
        requestCreateSscc.id_document_head = currentHead.id;
        requestCreateSscc.id_document_position_list = new ArrayList<>();
        if (currentPosition != null && currentPosition.getId() != null)
            requestCreateSscc.id_document_position_list.add(currentPosition.getId());
        requestCreateSscc.supplier_palette_code = supplierPaletteCode;
        requestCreateSscc.id_location = currentLocation.id;
        // The palette code is consumed by this request, so every later SSCC must prompt again.
        supplierPaletteCode = "";

        if (ssccAmount1Check || ssccAmount2Check) {
            ObservableList<DocumentPositionDetail> detailList = currentPosition.getDocumentPositionDetailsList();
            List<RequestSsccData> headSsccList = currentHead.sscc_list;
            Map<Integer, BigDecimal> listOfNotAssignedDetails = DocumentUtility.getNumberOfDetailsWithoutSSCCAssignedForProduct(
                    detailList, headSsccList, currentProduct != null ? Integer.valueOf(currentProduct.id_product_type) : null);

            // When the utility returns no unassigned details for this product type, no request is
            // made at all.
            if (!listOfNotAssignedDetails.isEmpty()) {
                List<ResponseProduct> productList = new ArrayList<>();
                productList.add(currentProduct);

                // Confirming the mismatch dialog sends the same request despite the amount
                // difference.
                AlertDialogMessageInterface admi = alertDialogResult -> requestCreateOrUpdateSSCC(ssccCode, requestCreateSscc);
                // Both comparisons default to success, so a pack check that is switched off never
                // blocks the request.
                DocumentUtility.CompareDetails compareDetails1 = new DocumentUtility.CompareDetails(true, new ArrayList<>());
                DocumentUtility.CompareDetails compareDetails2 = new DocumentUtility.CompareDetails(true, new ArrayList<>());
                if (ssccAmount1Check) {
                    compareDetails1 = DocumentUtility.checkAmountInPack1(productList, listOfNotAssignedDetails);
                }
                if (ssccAmount2Check) {
                    compareDetails2 = DocumentUtility.checkAmountInPack2(productList, listOfNotAssignedDetails);
                }

                if (compareDetails1.getSuccess() && compareDetails2.getSuccess()) {
                    requestCreateOrUpdateSSCC(ssccCode, requestCreateSscc);
                } else {
                    String errorMsg = "";
                    String errorMsg1 = DocumentUtility.formatProductDetails(compareDetails1, true);
                    String errorMsg2 = DocumentUtility.formatProductDetails(compareDetails2, true);
                    if (!compareDetails1.getSuccess() && !errorMsg1.isEmpty())
                        errorMsg = errorMsg + String.format(getString(R.string.sscc_mismatch_amount_in_pack_1), errorMsg1);
                    if (!compareDetails2.getSuccess() && !errorMsg2.isEmpty())
                        errorMsg = errorMsg + String.format(getString(R.string.sscc_mismatch_amount_in_pack_2), errorMsg2);

                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.sscc_amount_does_not_match_with_amount_in_pack), errorMsg), "",
                            R.drawable.ic_warning_white_48dp, activity, admi, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes, false);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        } else {
            requestCreateOrUpdateSSCC(ssccCode, requestCreateSscc);
        }
    }

    /**
     * Selecting an SSCC always refreshes the partial receive UI.
     */
    private void activatePartialReceiveSscc(String ssccCode) {
        partialReceiveActiveSsccCode = ssccCode;
        updatePartialReceiveSsccUi();
    }

    private void goToPositionNoteActivity(){
        Intent intent = new Intent(this, PickingPositionNoteActivity.class);
        intent.putExtra("DOCUMENT_POSITION", currentPosition);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }

    /**
     * Runs the SSCC create/update call on a one-thread pool and blocks on get() until it returns,
     * so the caller waits for the network round trip. Every outcome, including an error, a null
     * body and an exception, ends in the finally block that shuts the pool down.
     */
    private void requestCreateOrUpdateSSCC(String barcode, RequestCreateSscc requestCreateSscc) {
        RequestSsccResult requestSsccResult;
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {
            requestSsccResult = executorService.submit(() -> {
                Response<RequestSsccResult> response = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).createSsccFromReceive(requestCreateSscc).execute();
                // An error response is reported inside requestIsErrorJson and turned into null, so
                // nothing below changes the head or the details.
                if (CommonFunctions.requestIsErrorJson(activity, response)) return null;
                return response.body();
            }).get();

            // A null or empty SSCC list is dropped without any message.
            if (requestSsccResult != null && requestSsccResult.ssccList != null && !requestSsccResult.ssccList.isEmpty()) {
                if (currentHead.sscc_list == null)
                    currentHead.sscc_list = new ArrayList<>();
                // Only the first returned entry's Id_status and Editable flag decide whether the
                // whole list is merged or a warning is shown.
                if (requestSsccResult.ssccList.get(0).Id_status == 1301 && requestSsccResult.ssccList.get(0).Editable) {
                    // Ids already held on the head let each returned entry either update its
                    // amount in place or be appended, so an SSCC is never listed twice.
                    HashSet<Object> SSCCIds = new HashSet<>();
                    for (RequestSsccData res : currentHead.sscc_list) {
                        SSCCIds.add(res.Id);
                    }

                    for (RequestSsccData requested : requestSsccResult.ssccList) {
                        if (SSCCIds.contains(requested.Id)) {
                            // A failed amount update shows a warning but does not stop the loop;
                            // later entries are still merged.
                            if (!DocumentUtility.updateSsccAmountIfFound(currentHead.sscc_list, requested.Id, requested.Amount)) {
                                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_amount_not_updated), null, R.drawable.ic_warning_white_48dp, activity, null);
                                // The dialog is shown only while the activity is not finishing.
                                if (!activity.isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        } else {
                            currentHead.sscc_list.add(requested);
                        }
                    }
                    Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), barcode), Snackbar.LENGTH_SHORT).show();
                    if (currentPosition.getDocumentPositionDetailsList() != null && !currentPosition.getDocumentPositionDetailsList().isEmpty()) {
                        for (DocumentPositionDetail positionDetail : currentPosition.getDocumentPositionDetailsList()) {
                            // Only details with a positive amount and no SSCC yet get this
                            // barcode. Existing SSCC codes are never overwritten, and zero or
                            // negative amounts are skipped.
                            if ((positionDetail.getDetailAmount().compareTo(BigDecimal.ZERO) > 0) && (positionDetail.getSSCCCode() == null || positionDetail.getSSCCCode().isEmpty())) {
                                positionDetail.setSSCCCode(barcode);
                            }
                        }
                        // Collapsing runs after the codes are assigned, so details that now share
                        // a barcode can merge.
                        DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getDocumentPositionDetailsList());
                        if (currentPosition.getIdProductType() == 1)
                            updateTypeNDetails(null);
                    }
                } else {
                    CommonFunctions.getSsccWarning(requestSsccResult.ssccList.get(0).Id_status, requestSsccResult.ssccList.get(0).Editable, requestSsccResult.ssccList.get(0).Breakdown, barcode, activity);
                }
            }
        } catch (Exception ex) {
            // Also catches failures thrown inside the background task, which get() wraps in an
            // exception.
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            executorService.shutdown();
        }
    }

    private void showStockResultsForProduct(ResponseStockForProductList stockForProductList) {
        // The stock dialog appears only when location stock is enabled, no location filter is set
        // (-1) and at least one stock row exists.
        if (showStockForLocation
                && locationFilter==-1
                && stockForProductList != null
                && stockForProductList.stockList != null
                && stockForProductList.stockList.size() > 0) {
            // events
            AlertDialogStockListRowClicked alertDialogStockListRowClicked = product -> {
                // A row click always loads its location. The product is loaded only when none is
                // set, so a chosen product is kept.
                requestGetLocation(product.location_code, false);

                if (currentProduct == null) {
                    requestGetProduct(null, product.product_code, "", null,false);
                }
            };

            AlertDialog alertStockForProduct = CommonFunctions.getStockListDialog(activity, stockForProductList, alertDialogStockListRowClicked);

            alertStockForProduct.show();
        }
    }

    /**
     * Each call handles one stage. It takes the first stage from the caller's list and removes it,
     * so a later call moves on to the next stage. An empty list does nothing.
     */
    private synchronized void processGS1(GS1 input , List<IFC.GS1ProcessStage> gs1ProcessStages, boolean manualScan) {
        if(!gs1ProcessStages.isEmpty()) {
            boolean isNegativeDocument = false;
            IFC.GS1ProcessStage gs1ProcessStage = gs1ProcessStages.get(0);
            gs1ProcessStages.remove(0);

            switch (gs1ProcessStage) {
                case PROCESS_GTIN:{
                    //Input is GTIN => send request to get the product info
                    if((input.getSerial()!= null) && !input.getSerial().isEmpty()) {
                        requestGetProduct(null, input.getGtin(), input.getSerial(), input.getOriginalInput(), manualScan);
                    }
                    else {
                        requestGetProduct(null, input.getGtin(), "", input.getOriginalInput(), manualScan);
                    }
                    break;
                }
                case PROCESS_SERIAL: {
                    // A barcode counts as already scanned when the position already holds it. With
                    // setting 1082 on, barcodes accepted earlier on this screen also count.
                    boolean serialExists = (new CommonFunctions().checkIfBarcodeHasAlreadyBeenScanned(currentPosition, null, productCode, input.getOriginalInput(), this.getApplicationContext()));
                    boolean alternativeBarcodeExist = CommonFunctions.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition, currentProduct!= null ? currentProduct.comparison_code:"", input.getOriginalInput());

                    if(Session.getDocumentSetting(1082, this.getApplicationContext()).getIntValue() == 1 && scanList.contains(input.getOriginalInput())) {
                        serialExists = true;
                    }
                    // The alternate-barcode check is done first, so an alternate barcode gets its
                    // own message even when it was also scanned before.
                    if(alternativeBarcodeExist) {
                        Snackbar.make(clContainer, String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), input.getOriginalInput()), Snackbar.LENGTH_SHORT).show();
                    }
                    else if(serialExists) {
                        Snackbar.make(clContainer, String.format(getString(R.string.barcode_already_scanned_message), input.getOriginalInput()), Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        //Input is a new serial number
                        scanList.add(input.getOriginalInput());
                        // scanList already holds the barcode at this point, so it stays recorded
                        // even when this check rejects it. When every detail is delegated, the
                        // scanned serial or LOT must be one already on the position.
                        if(this.currentPosition.allDetailsDelegated() &&
                                !this.currentPosition.serialOrLOTExists(gs1AnalyseResult.getSerialOrLot(this.currentProduct.id_product_type))) {
                            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null,null,0, EnumMessageBoxButtons.MessageBoxButtons.OK);
                            if(!activity.isFinishing()) {
                                alertDialog.show();
                            }
                        }
                        else {
                            // Without a confirmed location and product, the scan is recorded but
                            // gets no count and no detail.
                            if (locationConfirmed && productConfirmed) {
                                //set count
                                if (currentProduct.id_product_type != 1) {
                                    //Product is not COMMON
                                    BigDecimal count = null;

                                    // Setting 1017 takes priority over 1014, 1015 and 1016.
                                    // Remaining = expected - sum - current detail. For example, 10
                                    // - 6 - 1 = 3; on a negative document, -10 - (-6) - (-1) = -3.
                                    if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
                                        //amount still missing after all details and the current detail
                                        BigDecimal remainingAmount = currentPosition.getExpectedAmount().subtract(currentPosition.getSumAmount()).subtract(currentPositionDetail.getDetailAmount());
                                        isNegativeDocument = (currentPosition.getExpectedAmount().signum() < 0);

                                        // A serial item is one piece, so any remainder beyond ±1
                                        // is cut down to ±1. For example, a remainder of 3 becomes
                                        // 1.
                                        if (this.currentProduct.id_product_type == 3) {
                                            if ((isNegativeDocument && remainingAmount.compareTo(BigDecimal.ONE.negate()) < 0)
                                            || (!isNegativeDocument && remainingAmount.compareTo(BigDecimal.ONE) > 0)){
                                                //set remaining amount to 1 for serial
                                                remainingAmount = isNegativeDocument ? BigDecimal.ONE.negate() : BigDecimal.ONE;
                                            }
                                        }

                                        // The remainder is used only when its sign matches the
                                        // document direction. A zero or opposite-signed remainder
                                        // clears the count.
                                        if (isNegativeDocument ? remainingAmount.signum() < 0 : remainingAmount.signum() > 0) {
                                            input.setCount(remainingAmount.toPlainString());
                                            count = remainingAmount;
                                        } else {
                                            //nothing remains => no amount should be entered
                                            input.setCount(null);
                                        }
                                    }
                                    else if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
                                        // The GS1 count is used only when it parses and is greater
                                        // than zero.
                                        count = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
                                    }
                                    else if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 && currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                                        // The pack amount is used only when it is greater than 1.
                                        count = currentProduct.amount_in_pack_for_barcode;
                                    } else if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) {
                                        count = BigDecimal.ONE;
                                    }
                                    // Counts from 1014, 1015 and 1016 are unsigned, so a negative
                                    // document flips them. For example, a pack of 12 on expected
                                    // -24 gives -12. The 1017 remainder already has the right sign
                                    // and is left alone.
                                    if (count != null && currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() != 1) {
                                        count = count.negate();
                                    }
                                    if (count != null) {
                                        // The count is written to gs1AnalyseResult. When no rule
                                        // gives a count, the previous count is left as it was.
                                        gs1AnalyseResult.setCount(count.toPlainString());
                                    }
                                }

                                // The branch conditions test gs1AnalyseResult, but the values
                                // passed come from input. A type 4 product with both a serial and
                                // a LOT passes both. With a serial only, it passes an empty LOT,
                                // which makes the type 4 path fall back to the detail's LOT.
                                if (currentProduct.id_product_type == 4 && gs1AnalyseResult.getSerial() != null && gs1AnalyseResult.getLot() != null) {
                                    processSerialOrLOTInput(input.getSerial(), input.getLot(), input.getSerialDueDate(), input.getOriginalInput(), input.getProdDate());
                                } else if ((currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) && gs1AnalyseResult.getSerial() != null) {
                                    processSerialOrLOTInput(input.getSerial(), "", input.getSerialDueDate(), input.getOriginalInput(), input.getProdDate());
                                } else if (currentProduct.id_product_type == 2 && (gs1AnalyseResult.getLot() != null || (currentProduct.is_lot_equal_to_due_date && gs1AnalyseResult.getBestBeforeDate() != null))) {
                                    // A LOT product passes its LOT in both arguments. A
                                    // best-before date alone is enough when the product's LOT
                                    // equals its due date.
                                    processSerialOrLOTInput(input.getLot(), input.getLot(), input.getSerialDueDate(), input.getOriginalInput(), input.getProdDate());
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on the product type. Type 2 asks for the LOT due date. Type 3 creates a ±1 detail
     * straight away. Type 4 first asks for a LOT and possibly a date.
     */
    private void processSerialOrLOTInput(String serialOrLOTInput, String lotInput, final Date serialDueDate, String scannedBarcodeFull, String prodDate) {
        ResponseProductSerial productSerial;
        if (currentProduct.id_product_type == 2) {  //LOT input
            requestGetSerialDueDate(currentProduct.id, serialOrLOTInput, false, null, scannedBarcodeFull, prodDate);
        } else if(currentProduct.id_product_type == 3) { //SERIAL input
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(serialOrLOTInput);

            // With setting 1115 on, a serial that has a recall date blocks the new detail and
            // shows the recall date instead.
            if(CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, this), 1, false)) {
                productSerial = getProductSerial(serialOrLOTInput);
                if (productSerial != null && productSerial.recall_date != null) {
                    // Locale.US keeps the date digits in ASCII whatever the device locale is.
                    BlockingAlertDialogBuilder.with(this).setMessage(getString(R.string.lot_recalled_message, new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(productSerial.recall_date))).setNegativeButton(R.string.ok, null).show();
                    return;
                }
            }

            requestCreateNewDocumentPosition(currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE,  //if current position expects negative amount (negative document) we need to use -1 for position detail amount
                serialOrLOTInput, serialOrLOTInput, null, null, scannedBarcodeFull, prodDate, null, null);
        } else if(currentProduct.id_product_type == 4) { //LOT & serial

            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(serialOrLOTInput);

            if(CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, this), 1, false)) {
                productSerial = getProductSerial(serialOrLOTInput);
                if (productSerial != null && productSerial.recall_date != null) {
                    BlockingAlertDialogBuilder.with(this).setMessage(getString(R.string.lot_recalled_message,
                            new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(productSerial.recall_date))).setNegativeButton(R.string.ok, null).show();
                    return;
                }
            }

            String defaultSerialLot = null;
            // An empty LOT from the serial-only path falls back to the LOT of the matching
            // position detail.
            if (lotInput.equals("")) {
                defaultSerialLot = this.currentPositionDetail.getSerialLot();
            }
            else {
                //lotInput is not empty => use it as the default
                defaultSerialLot = lotInput;
            }
            Date defaultSerialDueDate = this.currentPositionDetail.getSerialDueDate();

            // A null or empty LOT from the dialog creates nothing. Without a scanned due date, the
            // date is asked for next. Otherwise the detail is created with the scanned date.
            InputDetailDialog.DialogListener inputDateListener = serialLot -> {
                if(serialLot != null && !serialLot.isEmpty()) {
                    if(serialDueDate == null) {
                        showSerialLotDateInput(serialOrLOTInput, defaultSerialDueDate, serialLot, scannedBarcodeFull, prodDate);
                    }
                    else {
                        requestCreateNewDocumentPosition(currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE,  //if current position expects negative amount (negative document) we need to use -1 for position detail amount
                                serialOrLOTInput, serialOrLOTInput, serialDueDate, serialLot, scannedBarcodeFull, prodDate, null, null);
                    }
                }
            };
            //show input dialog for date and LOT
            InputDetailDialog inputDetailDialog = new InputDetailDialog(this, currentProduct, inputDateListener);
            inputDetailDialog.show();
            inputDetailDialog.setPredefinedValue(defaultSerialLot);
        }
    }

    /**
     * A null location leaves the screen unchanged. A ground location (type 2) is remembered only
     * once it is confirmed. Any other location type clears the remembered ground barcode.
     */
    public void updateScreenWithCurrentLocation(ResponseLocation currentLocation) {
        if (currentLocation != null) {
            tvLocationCode.setText(currentLocation.barcode);

            if (currentLocation.id_location_type == 2) {
                tvLocationTitle.setText(R.string.position_details_ground_location);
                if(locationConfirmed) {
                    CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE, currentLocation.barcode, activity);
                }
            } else {
                tvLocationTitle.setText(R.string.position_details_common_location);
                CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE, null, activity);
            }
            setActionText();

            currentLocationId = currentLocation.id;
            // Stock is loaded once both ids are known; -1 means not loaded yet. Whichever of the
            // location or the product arrives second triggers the load.
            if (currentProductId != -1) {
                getStockAmount();
                requestGetStockDataAllSerials(currentProductId, currentLocationId);
            }
        }
    }

    public void updateScreenWithCurrentProduct(ResponseProduct product) {
        if (product != null) {
            // Keeps the real product code for searches even when setting 1702 replaces the
            // displayed code below.
            productClickSearchCode = product.code;
            tvItemCode.setText(product.code);
            tvItemName.setText(product.name);
            tvMeasureUnit.setText(product.unit_of_measure);

            if(Session.getDocumentSetting(1701, getApplicationContext()).getIntValue() == 1) {
                tvItemTitle.setText(CommonFunctions.getProductDisplayCustomField(product, 1701, getApplicationContext()));
            }
            if(Session.getDocumentSetting(1702, getApplicationContext()).getIntValue() == 1) {
                tvItemCode.setText(CommonFunctions.getProductDisplayCustomField(product, 1702, getApplicationContext()));
            }
            if(Session.getDocumentSetting(1703, getApplicationContext()).getIntValue() == 1) {
                tvItemName.setText(CommonFunctions.getProductDisplayCustomField(product, 1703, getApplicationContext()));
            }

            // bookkeeping type 2 is a service product
            if(product.id_bookkeeping_type == 2) {
                // INVISIBLE keeps the location row's space in the layout, unlike GONE.
                llLocation.setVisibility(View.INVISIBLE);
            }
            else {
                llLocation.setVisibility(View.VISIBLE);
            }

            currentProductId = product.id;
            if (currentLocationId != -1) {
                getStockAmount();
                requestGetStockDataAllSerials(currentProductId, currentLocationId);
            }

            updateScreenWithDefaultProductZones(product);
        }
        // Runs even for a null product, so the style, warnings and action text are still
        // refreshed.
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        updateScreenWithProductWarnings(product);

        setActionText();
    }

    private void updateScreenWithDefaultProductZones(ResponseProduct product) {
        // Both zone labels are hidden first. Only zones whose root matches the head's target
        // location are shown again. If several match, the last one's values remain.
        if (Session.getDocumentSetting(1109, getApplicationContext()).getIntValue() == 1 && (currentHead != null && product != null && product.productDefaultZoneList != null && !product.productDefaultZoneList.isEmpty())) {
            tvProductZone1.setVisibility(View.GONE);
            tvProductZone2.setVisibility(View.GONE);
            for (ResponseProductDefaultZone defaultZone : product.productDefaultZoneList) {
                if (defaultZone.getId_location_root() == currentHead.location_to_id.intValue()) {
                    if (defaultZone.getLocation_zone_1() != null) {
                        tvProductZone1.setVisibility(View.VISIBLE);
                        tvProductZone1.setText(defaultZone.getLocation_zone_1().getName());
                        int color, fontColor;
                        if (defaultZone.getLocation_zone_1().getColor() != null) {
                            color = defaultZone.getLocation_zone_1().getColor();
                        } else {
                            // Zones without a colour use the default background. The text colour
                            // is then chosen to contrast with whichever background is used.
                            color = getResources().getColor(R.color.default_whitish);
                        }
                        tvProductZone1.setBackgroundColor(color);
                        fontColor = CommonFunctions.bestContrastColor(color);
                        tvProductZone1.setTextColor(fontColor);
                    }
                    if (defaultZone.getLocation_zone_2() != null) {
                        tvProductZone2.setVisibility(View.VISIBLE);
                        tvProductZone2.setText(defaultZone.getLocation_zone_2().getName());
                        int color, fontColor;
                        if (defaultZone.getLocation_zone_2().getColor() != null) {
                            color = defaultZone.getLocation_zone_2().getColor();
                        } else {
                            color = getResources().getColor(R.color.default_whitish);
                        }
                        tvProductZone2.setBackgroundColor(color);
                        fontColor = CommonFunctions.bestContrastColor(color);
                        tvProductZone2.setTextColor(fontColor);
                    }
                }
            }
        }


    }

    private void setActionText() {
        if(currentLocation != null && currentProduct != null) {
            //SERIAL, LOT or LOT & serial
            if (currentProduct.id_product_type == 3 || currentProduct.id_product_type == 2 || currentProduct.id_product_type == 4) {
                // The serial prompt is shown for a type 3 product or a type 4 position. Otherwise
                // a type 2 or type 4 product gets the LOT prompt.
                if (currentProduct.id_product_type == 3 || currentPosition.getIdProductType() == 4) {
                    tvAction.setText(R.string.action_scan_serial);
                } else {
                    tvAction.setText(R.string.action_scan_lot);
                }
            } else if (currentProduct.id_product_type == 1) {
                //COMMON
                tvAction.setText(R.string.action_scan_product);
            }
        }
        else if(currentProduct!= null && currentProduct.id_bookkeeping_type == 2) {
            tvAction.setText(R.string.action_service_amount);
        }
    }

    private void setLocationStyle(EnumStyles.PositionDetailsCommonStyle locationStyle) {
        switch (locationStyle) {
            case InputRejected:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                locationConfirmed = false;
                break;
            case InputAccepted:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                locationConfirmed = true;
                break;
            case Default:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_transparent));
                locationConfirmed = false;
                break;
            case AwaitingConfirmation:
            case Focused:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                locationConfirmed = false;
                break;
        }

        // Perceived brightness of the background decides between black and white text
        double al = 0.299 * Color.red(((ColorDrawable) llLocation.getBackground()).getColor()) +
                0.587 * Color.green(((ColorDrawable) llLocation.getBackground()).getColor()) +
                0.114 * Color.blue(((ColorDrawable) llLocation.getBackground()).getColor());

        // The threshold is 186 on a 0–255 scale. For example, white (255,255,255) gives 255, so
        // the text is black. Pure red (255,0,0) gives about 76, so the text is white.
        if (al > 186) {
            tvLocationCode.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvLocationTitle.setTextColor(ContextCompat.getColor(this, R.color.default_black));
        } else {
            tvLocationCode.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvLocationTitle.setTextColor(ContextCompat.getColor(this, R.color.default_white));
        }

    }

    private void setProductStyle(EnumStyles.PositionDetailsCommonStyle productStyle) {
        switch (productStyle) {
            case InputRejected:

                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                productConfirmed = false;
                break;
            case InputAccepted:
                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                productConfirmed = true;
                // Only an accepted product notifies the position of a change. Rejected, default
                // and focused styles leave it untouched.
                currentPosition.notifyPropertyChanged();
                break;
            case Default:
                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_transparent));
                productConfirmed = false;
                break;
            case AwaitingConfirmation:
            case Focused:
                rlItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                productConfirmed = false;
                break;
        }

        // Perceived brightness of the background decides between black and white text
        double al = 0.299 * Color.red(((ColorDrawable) rlItem.getBackground()).getColor()) +
                0.587 * Color.green(((ColorDrawable) rlItem.getBackground()).getColor()) +
                0.114 * Color.blue(((ColorDrawable) rlItem.getBackground()).getColor());
        // This is the same as al > 127.5, a lower threshold than the location row's 186. A
        // background with al = 150 gets black text here but white text on the location row.
        if (1 - al / 255 < 0.5) {
            tvItemCode.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvItemName.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvItemTitle.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvMeasureUnit.setTextColor(ContextCompat.getColor(this, R.color.default_black));
        } else {
            tvItemCode.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvItemName.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvItemTitle.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvMeasureUnit.setTextColor(ContextCompat.getColor(this, R.color.default_white));
        }


    }

    /**
     * fromPickingSearch is checked before refund, and both are unboxed, so they must be set before
     * this runs. Only the first two targets get the worker menu list and are started for result
     * code 11.
     */
    private void callDocumentsActivity() {
        Intent intent;

        if (fromPickingSearch) {
            intent = new Intent(this, PickingSearchActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else if (refund) {
            intent = new Intent(this, RefundDocumentsActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else {
            intent = new Intent(this, ReceivePickingDocumentsActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            startActivity(intent);
        }
    }

    private void clearScannAction() {
        tvAction.setText(getString(R.string.action_scan_location_or_product));
        productClickSearchCode = "";
        tvItemCode.setText("");
        tvItemName.setText("");
        tvLocationCode.setText("");
        tvMeasureUnit.setText("");
    }

    /**
     * Products with allow_decimal == 0 accept only whole amounts, so 2.5 is refused. With no
     * current product, any amount passes.
     */
    private boolean checkAllowDecimal(BigDecimal newAmount) {
        if (currentProduct != null && currentProduct.allow_decimal == 0) {
            return CommonFunctions.isIntegerValue(newAmount);
        }
        return true;
    }


    /**
     * A position whose sum is zero counts as having no details, even when its detail list is not
     * empty.
     */
    private boolean positionHasDetails() {
        return currentPosition != null &&
                currentPosition.getDocumentPositionDetailsList() != null &&
                currentPosition.getSumAmount() != null &&
                currentPosition.getSumAmount().compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Returns how far newAmount would go past what may still be booked on this detail. Zero means
     * no overshoot. Nothing is checked when overshoot is allowed, when the position has no picking
     * position id, or when newAmount is null. currentPositionDetail must be set.
     */
    private BigDecimal getAmountOvershootForOrderPositionDetail(BigDecimal newAmount, String serial, boolean allowMoreThanOrderedAmountInput, boolean isQuantityWithinAllowedDeviation) {
        if (allowMoreThanOrderedAmountInput)
            return BigDecimal.ZERO;
        if (currentPosition != null && currentPosition.getPickingPositionId() == null)
            return BigDecimal.ZERO;
        if (newAmount == null)
            return BigDecimal.ZERO;
        if (completePositionSumAmount == null)
            completePositionSumAmount = BigDecimal.ZERO;

        // diff is the part of the delegated details that is still open. For example, expected 3
        // and realised 1 give diff 2.
        BigDecimal expectedSum = GetDelegatedDetailsSumExpectedAmount(currentPosition.getDocumentPositionDetailsList());
        BigDecimal realisedSum = GetDelegatedDetailsSumRealisedAmount(currentPosition.getDocumentPositionDetailsList());
        BigDecimal diff = expectedSum.subtract(realisedSum);
        BigDecimal amountOvershoot;
        // A fixed serial or lot is measured against its own expected amount only.
        if (currentPositionDetail.getUnchangeableSerialOrLot()) {
            amountOvershoot = (newAmount.subtract(currentPositionDetail.getDetailExpectedAmount()));
        } else {
            // The amount already realised for the order, plus this change, minus the open order
            // amount less diff. Take ordersExpected 10, ordersRealised 6, detail 2, newAmount 5
            // and diff 2. That gives 6 + 3 − (10 − 2) = 1.
            amountOvershoot = (
                    currentPosition.getOrdersProductSumRealisedAmount()
                            .add(newAmount.subtract(currentPositionDetail.getDetailAmount()))
                            .subtract(
                                    currentPosition.getOrdersProductSumExpectedAmount()
                                            .subtract(diff))
            );
        }

        // With a negative expected sum the sign is flipped, so going past it in the negative
        // direction still yields a positive overshoot. For example, −2 becomes 2.
        if (currentPosition.getOrdersProductSumExpectedAmount().signum() < 0)
            amountOvershoot = amountOvershoot.negate();

        // Outside the allowed deviation, the result is just the change against the current detail
        // amount, and it may be negative. Inside it, negatives are clamped to zero below.
        if (!isQuantityWithinAllowedDeviation)
            amountOvershoot = newAmount.subtract(currentPositionDetail.getDetailAmount());
        if (amountOvershoot.compareTo(BigDecimal.ZERO) < 0 && isQuantityWithinAllowedDeviation)
            amountOvershoot = BigDecimal.ZERO;
        return amountOvershoot;
    }

    /**
     * Taps within 1000 ms of the last accepted tap are ignored. This prevents starting the close
     * sequence twice.
     */
    public void onCloseDocumentClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (currentHead != null) {
            requestCheckIfExpectedAmountProcessed(currentHead);
        }
    }

    /**
     * Close order: empty-document rule (unless setting 1094 is 1), then the full-realisation
     * check, then the expected-amount check, then closing. Any failure stops the sequence with a
     * message.
     */
    private void checkClosePermissions(ResponseDocumentPositionList documentPositionList) {
        if (Session.getDocumentSetting(1094, this.activity).getIntValue() != 1) {
            if (CommonFunctions.isDocumentEmpty(currentHead, this.activity)) {
                AlertDialog noPermissionAlert = CommonFunctions.getAlertWithMessage(getString(R.string.empty_document_close_error), null, R.drawable.ic_warning_white_48dp, this.activity, null);
                if (!this.activity.isFinishing() && noPermissionAlert != null) {
                    noPermissionAlert.show();
                }
                return;
            }
        }
        if (CommonFunctions.allComponentsAreFullyRealized(documentPositionList, refund, this.activity)) {
            if (isExpectedAmountProcessed(documentPositionList)) {
                showAlert = true;
                this.closeDocument();
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.components_are_not_fully_realized_title))
                    .setMessage(String.format(getString(R.string.components_are_not_fully_realized_message)))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                    })
                    .show();

        }
    }

    /**
     * Returns true when closing may go on. A null list is treated as processed.
     */
    private boolean isExpectedAmountProcessed(ResponseDocumentPositionList documentPositionList) {
        if (documentPositionList != null && documentPositionList.documentPositionList != null) {
            int missingExpectedAmount = 0;
            int differentAmounts = 0;
            for (ResponseDocumentPosition position : documentPositionList.documentPositionList) {
                // This reduces to skipping positions that have no picking head and a bookkeeping
                // type other than 1, and also positions with no expected amount.
                if ((position.picking_head == null && (position.picking_head != null || position.product_bookkeeping_type_id != 1)) || position.expected_amount == null) {
                    continue;
                }
                if (position.sum_amount == null) {
                    missingExpectedAmount++;
                    continue;
                }
                // compareTo ignores scale, so 2.0 and 2.00 count as equal.
                if (position.sum_amount.compareTo(position.expected_amount) != 0) {
                    differentAmounts++;
                }
            }
            // When setting 1035 is on, the server's 100% check replaces the local counts.
            // Otherwise mismatches block closing only when setting 2014 is on; without it they are
            // ignored.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1035, this), 1, false)) {
                if (!checkIfDocumentOneHundredPercentFilled(currentHead.id)) return false;
            } else if (missingExpectedAmount > 0 || differentAmounts > 0) {
                if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(2014, this), 0, true)) {
                    BlockingAlertDialogBuilder
                            .with(this)
                            .setTitle(getString(R.string.expected_amount_mismatch_title))
                            .setMessage(String.format(getString(R.string.expected_amount_mismatch_message), missingExpectedAmount, differentAmounts))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.close, (dialog, which) -> {
                                // Confirming here counts as the close confirmation, so the legacy
                                // path does not ask again.
                                showAlert = false;
                                closeDocument();
                            })
                            .show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Waits on the calling thread for the server answer while the wait message is shown. A failed
     * request, an interruption or an execution error all give false.
     */
    public boolean checkIfDocumentOneHundredPercentFilled(int documentHeadId) {
        Log.e("Thread ", Thread.currentThread().getName());
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = executor.submit(() -> {
            Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).checkIfDocumentOneHundredPercentFilled(documentHeadId, null);
            Response<ResponseBoolean> response = call.execute();
            if (!CommonFunctions.requestIsErrorJson(this.activity, response)) {
                return response.body();
            }
            return null;
        });
        executor.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseBoolean result = future.get();
            if (result == null) {
                return false;
            }
            if (!result.boolVal) {
                BlockingAlertDialogBuilder
                        .with(this)
                        .setMessage(getString(R.string.close_document_warning_document_not_100_completed))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                        })
                        .show();

            }
            return result.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    /**
     * Blocks until the list arrives. On error the previous mDocumentPositionList stays in place.
     */
    public void requestGetDocumentPositionList() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseDocumentPositionList> future = executor.submit(() -> {
            Call<ResponseDocumentPositionList> call = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this)
                    .getReceivePickingDocumentPositionList(currentHead.id, true, false, currentProductId);
            Response<ResponseDocumentPositionList> response = call.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }

            return null;

        });
        executor.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseDocumentPositionList result = future.get();
            if (result != null) {
                mDocumentPositionList = result;
            }

        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    private void closeDocument() {
        // Runs only with setting 1096 on and a saved position. The SSCC check then needs the list
        // to reflect the current position's sum.
        if (Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1 && currentPosition.getId() != null) {
            // Bring the current position's amount into the list before the SSCC check
            if (!(mDocumentPositionList == null || mDocumentPositionList.documentPositionList == null)) {
                for (ResponseDocumentPosition documentPosition : mDocumentPositionList.documentPositionList) {
                    if (documentPosition.id == null) {
                        // A list entry without an id means the list is stale, so it is reloaded.
                        // The loop below then updates the reloaded list.
                        requestGetDocumentPositionList();
                        break;
                    }
                }
                boolean positionIsInList = false;
                for (ResponseDocumentPosition responsePosition : mDocumentPositionList.documentPositionList) {
                    // Positions match by id or by picking position id.
                    if ((responsePosition.id != null && currentPosition.getId() != null && responsePosition.id.equals(currentPosition.getId())) || (responsePosition.id_picking_position != null && currentPosition.getPickingPositionId() != null && responsePosition.id_picking_position.equals(currentPosition.getPickingPositionId()))) {
                        positionIsInList = true;
                        responsePosition.sum_amount = currentPosition.getSumAmount();
                        break;
                    }
                }
                // An unmatched position is appended with only its id and sum set.
                if (!positionIsInList) {
                    ResponseDocumentPosition responseDocumentPosition = new ResponseDocumentPosition();
                    responseDocumentPosition.id = currentPosition.getId();
                    responseDocumentPosition.sum_amount = currentPosition.getSumAmount();
                    mDocumentPositionList.documentPositionList.add(responseDocumentPosition);
                }
            }

            getSsccList();

            if (!CommonFunctions.checkIfAllAmountOnSSCCForDetail(currentHead, mDocumentPositionList, this.activity)) {
                AlertDialog noPermissionAlert = CommonFunctions.getAlertWithMessage(
                        activity.getString(R.string.cant_close_unless_all_amount_on_sscc),
                        "",
                        R.drawable.ic_warning_white_48dp,
                        this.activity,
                        null,
                        null
                );
                if (!this.activity.isFinishing()) {
                    noPermissionAlert.show();
                }
                // The document stays open until all of the amount is on SSCCs.
                return;
            }
        }

        if (currentHead != null) {
            if (!Session.isLegacyCloseMethod(this.activity)) {
                WebService.runSilent = false;

                try {
                    // FinalEdit is opened only after the postal delivery preload has finished. An
                    // interruption ends the wait and opening goes ahead.
                    if (PostalDeliveryFunctions.Companion.getPreloadStarted()) {
                        PostalDeliveryFunctions.Companion.isFinishedLoading().await();
                    }
                } catch (InterruptedException e) {
                }

                Intent intent = new Intent(this.activity, FinalEdit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DOCUMENT_HEAD", currentHead);
                intent.putExtra("FRAGILE", fragile);
                launcher.launch(intent);
            } else if (showAlert && !CommonFunctions.getBooleanPreference(this.activity, "close_document_when_processed")) {
                BlockingAlertDialogBuilder
                        .with(this)
                        .setMessage(getString(R.string.close_document_message))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            startDocumentClosure();
                        })
                        .show();
            } else {
                startDocumentClosure();
            }
        }
    }

    private void startDocumentClosure() {
        // With setting 1006 on, the number of packages is asked for before the close request.
        if (Session.getDocumentSetting(1006, getApplicationContext()).getIntValue() == 1) {
            showNumberOfPackagesDialog();
        } else {
            requestCloseDocument(currentHead);
        }
    }

    private void showNumberOfPackagesDialog() {
        // Does not open a second dialog while one is already showing.
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()) {
            simpleAmountInput = new SimpleAmountInput(
                    BigDecimal.ZERO,
                    currentHead.number_of_packages != null && currentHead.number_of_packages > -1 ? new BigDecimal(currentHead.number_of_packages) : BigDecimal.ONE, BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    getString(R.string.simple_amount_input_number_of_packages_header),
                    amount -> {
                        // An empty input counts as one package.
                        if (amount == null) {
                            amount = BigDecimal.ONE;
                        }
                        requestSetNumberOfPackages(currentHead.id, amount.intValue());
                    },
                    () -> {
                    }
            );
            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    private void showPrintLabelActivity(boolean printSscc) {
        Intent intent = new Intent(getApplicationContext(), PrintLabelActivity.class);
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        // Falls back to suggestedProduct when no product has been scanned.
        intent.putExtra("PRODUCT", currentProduct == null ? this.suggestedProduct : this.currentProduct);
        intent.putExtra("PRINT_SSCC", printSscc);

        if (currentPosition != null) {
            // The detail list must be an ArrayList, or this cast fails at runtime.
            intent.putParcelableArrayListExtra("POSITION_DETAIL_LIST", (ArrayList<? extends Parcelable>) currentPosition.getDocumentPositionDetailsList());
        }

        startActivity(intent);
    }

    private void showStockOverviewActivity() {
        Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
        // Falls back to the suggested location and takes the warehouse from whichever location was
        // used. With neither, no warehouse id is sent.
        intent.putExtra("LOCATION", currentLocation == null ? currentSuggestedLocation : currentLocation);
        if (currentLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentLocation.id_location_root);
        } else if (currentSuggestedLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentSuggestedLocation.id_location_root);
        }
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
        startActivity(intent);
    }

    private void showStockTransferActivity() {
        Intent intent = new Intent(getApplicationContext(), StockTransferDetailsActivity.class);
        intent.putExtra("PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS", CommonFunctions.getProductDisplayCustomFieldParameters(getApplicationContext()));
        // currentHead must be set. The location may be null.
        intent.putExtra("WAREHOUSE_ID", currentHead.location_to_id);
        intent.putExtra("LOCATION", currentLocation);
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);

        startActivity(intent);
    }

    private void showHelpActivity() {
        Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
        helpIntent.putExtra("HELP_FOR_ACTIVITY", "RECEIVE_PICKING_POSITION_DETAILS");
        startActivity(helpIntent);
    }

    private void showProductInfo(){
        requestShowProductInfo(currentProduct);
    }

    public void processAfterProductFound(ResponseProduct responseProduct, String scannedBarcodeFull, boolean scanned)
    {
        // A type 2 product scanned as an EAN-13 weight code without a lot is handed to the GS1
        // assembler. Processing then continues below without waiting for its result.
        if(responseProduct != null && responseProduct.id_product_type == 2
                && gs1AnalyseResult.getIsEAN13WeightCode() && gs1AnalyseResult.getLot() == null ){
            GS1AssemblerLauncher.launch(gs1AnalyseResult);
        }
        // Service-only mode is checked before productCode is set, so a rejected product leaves
        // productCode unchanged.
        if(allowOnlyService && responseProduct.id_bookkeeping_type != 2){
            AlertDialog productCheckAlert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_services_allowed_warning), null, R.drawable.ic_info_outline_white_48dp,
                    ContextCompat.getColor(this, R.color.default_blue), this, null);
            if (!isFinishing())
                productCheckAlert.show();
        } else {
            productCode = responseProduct.code;

            if (currentPosition.getProductId() != null) {
                // A different product is refused only when the position already has a picking
                // position id or details. Otherwise the scanned product replaces the one on the
                // position.
                if (responseProduct.id != currentPosition.getProductId() && (currentPosition.getPickingPositionId() != null || positionHasDetails())) {
                    AlertDialog productCheckAlert = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.dialog_product_mismatch), responseProduct.code),
                            null, R.drawable.ic_warning_white_48dp, activity, null);

                    if (!activity.isFinishing())
                        productCheckAlert.show();
                } else {
                    onProductFound(responseProduct, scannedBarcodeFull, scanned);
                    processGS1(gs1AnalyseResult, gs1ProcessStages, scanned);
                }
            } else {
                // The product's scan list is appended to the position's list, not swapped in. The
                // list is created on first use.
                if(responseProduct != null && responseProduct.scanList != null){
                    if(currentPosition.getScanList() == null){
                        currentPosition.setScanList(new ArrayList<>());
                    }
                    currentPosition.getScanList().addAll(responseProduct.scanList);
                }
                currentPosition.setIdProductType(responseProduct.id_product_type);
                onProductFound(responseProduct, scannedBarcodeFull, scanned);
                processGS1(gs1AnalyseResult, gs1ProcessStages, scanned);
            }
        }
    }

    /**
     * Each check runs only when its document setting equals 1. Empty and null texts are treated
     * the same and show no warning.
     */
    private void checkPantheonWarnings(ResponseProduct product){
        // All three product text settings share warningWasShown, so at most one warning dialog is
        // shown. After it has been shown, the later text checks are skipped.
        if (Session.getDocumentSetting(1043, getApplicationContext()).getIntValue() == 1 && !warningWasShown){
            if(product.note != null && !product.note.equals("")){
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1044, getApplicationContext()).getIntValue() == 1 && !warningWasShown) {
            if(product.description != null && !product.description.equals("")){
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1045, getApplicationContext()).getIntValue() == 1 && !warningWasShown) {
            if(product.technical_description != null && !product.technical_description.equals("")){
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        // The certificate popup has its own flag and can still appear after a text warning has
        // been shown.
        if(Session.getDocumentSetting(1042, getApplicationContext()).getIntValue() == 1 && !certificateWasShown &&
                product.certificate_is_required){
            showCertificatePopup();
            certificateWasShown = true;
        }
    }

    /**
     * Weight and dimension popups are independent of each other. Each is shown at most once while
     * its flag stays set.
     */
    private void checkOtherWarnings(ResponseProduct product){
        if(Session.getDocumentSetting(1054, getApplicationContext()).getIntValue() == 1 && !weightWarningWasShown){
            // compareTo is used instead of equals so that a weight stored as 0.00 still counts as
            // zero, because BigDecimal.equals also compares scale.
            if(product.weight == null || product.weight.compareTo(BigDecimal.ZERO) == 0) {
                showWeightPopup();
                weightWarningWasShown = true;
            }
        }

        if(Session.getDocumentSetting(1131, getApplicationContext()).getIntValue() == 1 && !dimensionWarningWasShown){
            // Any one of length, width or height being missing or zero is enough to show the
            // dimension popup once.
            if(product.length == null || product.length.compareTo(BigDecimal.ZERO) == 0 ||
                    product.width == null || product.width.compareTo(BigDecimal.ZERO) == 0 ||
                    product.height == null || product.height.compareTo(BigDecimal.ZERO) == 0){
                showDimensionPopup();
                dimensionWarningWasShown = true;
            }

        }
    }

    private void showCertificatePopup(){
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_certificate), null, R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!activity.isFinishing())
            myAlertDialog.show();
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
    }

    /**
     * Cancel only closes the dialog. Yes opens the product info for the product that triggered the
     * warning.
     */
    private void showWarningDialog(ResponseProduct product) {
        AlertDialogMessageInterface yesClick = (msgBoxResult) -> {
            requestShowProductInfo(product);
        };
        AlertDialogMessageInterface noClick = (msgBoxResult) -> {};
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_warning), null, R.drawable.ic_help_outline_white_48dp,
                activity, yesClick, noClick, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);


        if (!activity.isFinishing())
            myAlertDialog.show();
    }

    private void showWeightPopup(){
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_weight), null, R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!activity.isFinishing())
            myAlertDialog.show();
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
    }

    private void showDimensionPopup(){
        AlertDialog myAlertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_dimensions), null, R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!activity.isFinishing())
            myAlertDialog.show();
        if (CommonFunctions.getSoundNotificationsPreference(activity))
            CommonFunctions.playSoundAndVibrate(activity);
    }

    /**
     * Never returns null. When no detail lacks an SSCC, or the list is null, a new unsaved
     * DocumentPositionDetail is returned.
     */
    public DocumentPositionDetail findDocumentPositionDetailWithNullOrEmptySSCC(List<DocumentPositionDetail> detailList) {
        if(detailList != null) {
            for (DocumentPositionDetail detail : detailList) {
                if (detail.getSSCCCode() == null || detail.getSSCCCode().isEmpty()) {
                    return detail;
                }
            }
        }
        return new DocumentPositionDetail();
    }

    /**
     * Removes the first detail matching the deleted id, then the first zero-amount detail. The
     * SSCC list shown on screen is then rebuilt from the details that remain.
     */
    private void updateTypeNDetails(Integer idDetailDeleted) {
        if(idDetailDeleted != null) {
            // Only the first detail with a matching id is removed, and a null id skips this step.
            for (int i = 0; i < currentPosition.getDocumentPositionDetailsList().size(); i++) {
                if (Objects.equals(currentPosition.getDocumentPositionDetailsList().get(i).getId(), idDetailDeleted)) {
                    currentPosition.getDocumentPositionDetailsList().remove(i);
                    break;
                }
            }
        }
        // Only the first detail with a zero amount is removed
        for (int i = 0; i < currentPosition.getDocumentPositionDetailsList().size(); i++) {
            if (currentPosition.getDocumentPositionDetailsList().get(i).getDetailAmount().compareTo(BigDecimal.ZERO) == 0) {
                currentPosition.getDocumentPositionDetailsList().remove(i);
                break;
            }
        }
        ObservableList<DocumentPositionItemSSCC> sscc_list = new ObservableArrayList<>();

        for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
            DocumentPositionItemSSCC item = new DocumentPositionItemSSCC();
            item.setAmount(detail.getDetailAmount());
            item.setSSCCCode(detail.getSSCCCode());
            if (detail.getSSCCCode() == null || detail.getSSCCCode().isEmpty()) {
                item.setViewType(ViewType.NONE.getValue());
            } else {
                item.setViewType(ViewType.SSCC.getValue());
            }
            sscc_list.add(item);

            // Collections.sort is stable, so entries keep their detail order within each view type
            // group.
            Collections.sort(sscc_list, new Comparator<DocumentPositionItemSSCC>() {
                @Override
                public int compare(DocumentPositionItemSSCC o1, DocumentPositionItemSSCC o2) {
                    return Integer.compare(o1.getViewType(), o2.getViewType());
                }
            });
            activity.runOnUiThread(() -> itemStub.rvPosSSCC.setAdapter(new DocumentPositionsItemsRecyclerAdapter(activity, sscc_list)));
        }
        // For product type 1, the current detail becomes the first detail without an SSCC. If
        // there is none, it becomes a new empty detail.
        if (currentPosition.getIdProductType() == 1) {
            currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getDocumentPositionDetailsList());
        }

        // The list is hidden when it holds nothing but a single detail without SSCC
        if (sscc_list.isEmpty() || (sscc_list.size() == 1 && sscc_list.get(0).getViewType() == ViewType.NONE.getValue()))
            activity.runOnUiThread(() -> itemStub.rvPosSSCC.setVisibility(View.GONE));
        else
            activity.runOnUiThread(() -> itemStub.rvPosSSCC.setVisibility(View.VISIBLE));

        // The amount on location is recomputed from the edited detail list before the sum views
        // are refreshed.
        activity.runOnUiThread(() -> {
            currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), currentProduct, itemStub.tvAmount,
                    itemStub.tvAmountPack1, itemStub.tvAmountPack2, false, activity);
        });
    }

    /**
     * future.get() blocks the calling thread until the request finishes. The executor only moves
     * the network call itself onto its single worker thread.
     */
    private void requestGetStockForProduct(int productId) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );
        try {
            Map<String, String> queries = new HashMap<>();
            // The warehouse filter is sent only when the head has a location_to_id. Otherwise
            // stock is requested for the product alone.
            if(currentHead != null && currentHead.location_to_id != null){
                queries.put("warehouse_id",  String.valueOf(currentHead.location_to_id));
            }
            queries.put("product_id",  String.valueOf(productId));
            queries.put("show_error", String.valueOf(false));

            Callable<ResponseStockForProductList> customCallable = () -> {
                Response<ResponseStockForProductList> response =
                        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                                .getProductStockScanHelper(queries).execute();

                // An error response yields null, so nothing is shown and no product is requested.
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return null;

                if(response.body() != null)
                    return response.body();

                return null;
            };

            Future<ResponseStockForProductList> future = executor.submit(customCallable);
            // Exceptions thrown inside the callable arrive here wrapped in an ExecutionException
            // and are reported through requestShowFailure.
            ResponseStockForProductList stockForProductList = future.get();

            if(stockForProductList != null){
                // A single service stock entry is taken directly as the product
                if(stockForProductList.stockList == null || stockForProductList.stockList.size() != 1 ||
                        stockForProductList.stockList.get(0).id_bookkeeping_type != 2) {
                    // A null stock list, several entries, or a single entry of another bookkeeping
                    // type all go to the stock results screen.
                    showStockResultsForProduct(stockForProductList);
                } else {
                    requestGetProduct(productId, null, "", null, false);
                }
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            // Each request creates its own executor, and it is shut down here whether the call
            // succeeded or failed.
            executor.shutdown();
        }
    }

    /**
     * Sends the serial information synchronously on a worker thread and then updates the matching
     * list row.
     */
    private void updateProductSerialInformation(RequestDocumentPosition requestDocumentPosition, DocumentPositionDetail serialDetail) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );
        try {
            Callable<ResponseBoolean> customCallable = () -> {
                Response<ResponseBoolean> response =
                        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                                .updateProductSerialInformation(requestDocumentPosition).execute();

                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return null;

                if(response.body() != null)
                    return response.body();

                return null;
            };

            Future<ResponseBoolean> future = executor.submit(customCallable);
            ResponseBoolean responseBoolean = future.get();

            // The list item is updated only on an explicit true. A null body, an error response or
            // false leaves the adapter untouched.
            if(responseBoolean != null && responseBoolean.boolVal){
                lotStub.listAdapter.updateItem(serialDetail);
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Looks the barcode up within the head's location_to_id, so currentHead must be set before
     * this is called.
     */
    public void requestGetLocation(String barcode, boolean scanned) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );

            try {
                Callable<ResponseLocation> customCallable = () -> {
                    Response<ResponseLocation> response =
                            WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                                    .getLocation(currentHead.location_to_id, barcode, null, IFC.getWiFi_RSSI(), null).execute();

                    if (CommonFunctions.requestIsErrorJson(activity, response, barcode))
                        return null;

                    if (response.body() != null)
                        return response.body();
                    else
                      return null;

                };

                Future<ResponseLocation> future = executor.submit(customCallable);
                ResponseLocation request = future.get();

                ResponseLocation response = request;

                // The location is applied only when the server returns it and its usage type is
                // allowed. Otherwise nothing changes on screen.
                if(response != null && CommonFunctions.getIfLocationUsageTypeIsAllowed(response, activity, getApplicationContext())) {
                    // The remaining amount passed to the trigger truncates each value before
                    // subtracting. For example, expected 10.7 and summed 3.2 give 10 - 3 = 7, not
                    // 7.5 rounded.
                    onLocationFound(response, scanned);
                    // Flash only while the location is not confirmed yet
                    ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
    }

    /**
     * Looks the location up by id without a warehouse filter. Unlike the barcode variant, a
     * missing or disallowed location clears showStockForLocation.
     */
    public void requestGetLocation(int locationId, boolean scanned) {
        ExecutorService executor = Executors.newFixedThreadPool(1 );

            try {
                Callable<ResponseLocation> customCallable = () -> {
                    Response<ResponseLocation> response =
                            WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                                    .getLocation(null, null, locationId, IFC.getWiFi_RSSI(), null).execute();

                    if (CommonFunctions.requestIsErrorJson(activity, response))
                        return null;

                    if (response.body() != null)
                        return response.body();
                    else
                        return null;
                };

                Future<ResponseLocation> future = executor.submit(customCallable);
                ResponseLocation request = future.get();

                ResponseLocation response = request;

                if(response != null && CommonFunctions.getIfLocationUsageTypeIsAllowed(response, activity, getApplicationContext())) {
                    onLocationFound(response, scanned);
                    ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

                } else {
                    showStockForLocation = false;
                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
    }

    /**
     * Runs asynchronously through Retrofit's enqueue. On Android the callback is delivered on the
     * main thread, so the screen can be updated directly.
     */
    public void requestGetSuggestedLocation(String barcode, boolean scanned) {
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(currentHead.location_to_id, barcode, null, IFC.getWiFi_RSSI(), null).enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(@NonNull Call<ResponseLocation> call, @NonNull Response<ResponseLocation> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    return;
                }

                if (response.body() != null)
                    onSuggestedLocationFound(response.body());
            }

            private void onSuggestedLocationFound(ResponseLocation response) {
                // suggestedResponseLocation is always replaced. currentSuggestedLocation is set
                // only when the suggestion is not the ground location.
                suggestedResponseLocation = response;
                updateScreenWithCurrentLocation(response);

                // A suggested ground location is taken as found right away
                if(response.barcode.equals(getGroundLocation())) {
                    onLocationFound(response, scanned);
                    if(response != null) {
                        ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
                    }
                } else {
                    currentSuggestedLocation = response;
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseLocation> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Unlike the barcode variant, this marks the location as awaiting confirmation before the
     * ground location check.
     */
    public void requestGetSuggestedLocation(int locationId, boolean scanned) {
        WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(null, null, locationId, IFC.getWiFi_RSSI(), null).enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(@NonNull Call<ResponseLocation> call, @NonNull Response<ResponseLocation> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    return;
                }

                if (response.body() != null)
                    onSuggestedLocationFound(response.body());
            }

            private void onSuggestedLocationFound(ResponseLocation response) {
                suggestedResponseLocation = response;
                updateScreenWithCurrentLocation(response);
                // The style is set before the ground check, so a ground location goes through
                // onLocationFound after being marked as awaiting confirmation.
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);

                if(response.barcode.equals(getGroundLocation())) {
                    onLocationFound(response, scanned);
                    if(response != null) {
                        ScheduleExternalDeviceTrigger(response.id, response.code, locationConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
                    }
                } else {
                    currentSuggestedLocation = response;
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseLocation> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Schedules one external device call for the location, carrying the pricer tag, flash flag
     * and, when enabled, the remaining amount. Nothing is sent when the position has bookkeeping
     * type 2 or when none of settings 1047, 1048 and 1050 equals 1.
     */
    private void ScheduleExternalDeviceTrigger(final Integer locationId, final String pricer_search_tag, final Integer pricer_flash, final Integer amount) {
        final Integer amountValue = new Integer(amount);
        // bookkeeping type 2 never triggers external devices
        if (currentPosition == null || currentPosition.getIdBookkeepingType() != 2) {

            if(Session.getDocumentSetting(1047, getApplicationContext()).getIntValue() == 1 ||
                    Session.getDocumentSetting(1048, getApplicationContext()).getIntValue() == 1 ||
                    Session.getDocumentSetting(1050, getApplicationContext()).getIntValue() == 1) {

                // only setting 1050 also sends the remaining amount
                boolean send_amount = Session.getDocumentSetting(1050, getApplicationContext()).getIntValue() == 1;

                // The call goes through externalDevicesHandler so cancelExternalDeviceTrigger can
                // drop it if it has not run yet. productConfirmed, currentProduct and
                // currentPosition are read when the runnable runs, not when it is scheduled.
                final Handler h = externalDevicesHandler;
                h.postDelayed(() -> {
                    RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                    Integer worker_menu_id = Session.getMenu(getApplicationContext()).getId_worker_menu();

                    Integer product_id = null;

                    // Once confirmed, only currentProduct is used. If it is null, product_id stays
                    // null and does not fall back to the position's product.
                    if (productConfirmed) {
                        if (currentProduct != null)
                            product_id = currentProduct.id;
                    }
                    else if(currentPosition != null && currentPosition.getProductId() != null){
                            product_id = currentPosition.getProductId();
                    }

                    restMasterInterface.triggerExternalDevices(locationId, worker_menu_id, pricer_search_tag, pricer_flash, product_id, (send_amount ? amountValue : null)).enqueue(new Callback<Boolean>() {
                        @Override
                        public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                                response.body();
                            }
                        }

                        @Override
                        public void onFailure(Call<Boolean> call, Throwable t) {
                            CommonFunctions.requestShowFailure(activity, t);
                        }
                    });

                }, 1);


            }
        }
    }
    /**
     * Removes every pending callback and message on externalDevicesHandler, so any trigger still
     * waiting is dropped. The view argument is not used.
     */
    private void cancelExternalDeviceTrigger(View view) {
        externalDevicesHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Repeats the cached response when id, barcode, serial/lot and full scan all equal the last
     * successful lookup. scannedContentBool is not part of that key. A failed or empty lookup
     * leaves the cache unchanged, so the same scan is requested again.
     */
    private void requestGetProduct(Integer id, String barcode, String serialOrLot, String scannedBarcodeFull, boolean scannedContentBool) {
        if (!(Objects.equals(id, lastId) && Objects.equals(barcode, lastBarcode) && Objects.equals(serialOrLot, lastSerialOrLot) && Objects.equals(scannedBarcodeFull, lastScannedBarcodeFull))) {
            // The call runs on a worker thread because Android rejects network access on the main
            // thread. future.get() still blocks the caller until the call finishes.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                Callable<ResponseProductList> request = () -> {
                    RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                    // This lookup passes 0 as the last argument, while the other product lookups
                    // in this class pass null.
                    Response<ResponseProductList> response = restMasterInterface.getProducts(id, currentHead.location_to_id, barcode, currentHead.id, 0).execute();
                    if (CommonFunctions.requestIsErrorJson(activity, response, barcode)) {
                        return null;
                    } else if (response.body() == null) {
                        return null;
                    }
                    return response.body();
                };

                Future<ResponseProductList> future = executor.submit(request);
                ResponseProductList res = future.get();
                if (res != null) {
                    lastId = id;
                    lastBarcode = barcode;
                    lastSerialOrLot = serialOrLot;
                    lastScannedBarcodeFull = scannedBarcodeFull;
                    lastResponse = res;
                    processResponse(res, id, barcode, scannedBarcodeFull, scannedContentBool);
                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                // Each call builds its own single-thread executor, so it is shut down here whether
                // the request succeeded or not.
                executor.shutdown();
            }
        } else if (lastResponse != null) { // if product already requested and fetched from server, just repeat response
            processResponse(lastResponse, id, barcode, scannedBarcodeFull, scannedContentBool);
        }
    }

    /**
     * One product is applied directly. Several products open a selection dialog unless they
     * resolve to the position's product. An empty list does nothing.
     */
    private void processResponse(ResponseProductList res, Integer id, String barcode, String scannedBarcodeFull, boolean scannedContentBool) {
        if (res.productList.size() == 1) {
            // The GS1 package multiplier is applied for the chosen product before that product is
            // processed.
            CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, res.productList.get(0), id, barcode, getApplicationContext());
            processAfterProductFound(res.productList.get(0), scannedBarcodeFull, scannedContentBool);
            checkPantheonWarnings(res.productList.get(0));
            checkOtherWarnings(res.productList.get(0));

            if(currentHead != null && currentHead.location_to_id != null) {
                // The amount is the integer part of expected minus the integer part of received.
                // For example, 10.5 expected and 3.2 received gives 10 - 3 = 7. Over-receiving
                // gives a negative value. The flash flag is 1 while the product is not confirmed
                // and reads productConfirmed after processAfterProductFound has run.
                ScheduleExternalDeviceTrigger(currentHead.location_to_id, res.productList.get(0).code, productConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
            }
        } else if (res.productList.size() > 1) {
            AlertDialogProductListRowClicked listener = selected -> {
                CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, selected, id, barcode, getApplicationContext());
                processAfterProductFound(selected, scannedBarcodeFull, scannedContentBool);
                checkPantheonWarnings(selected);
                checkOtherWarnings(selected);

                if(currentHead != null && currentHead.location_to_id != null){

                    ScheduleExternalDeviceTrigger(currentHead.location_to_id, selected.code, productConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

                }
            };

            // When getSingleKnownProduct returns a product for the position's product id, it is
            // handled as if it had been picked in the dialog, and the dialog is not shown.
            if(currentPosition.getProductId() != null){
                ResponseProduct singleKnownProduct = CommonFunctions.getSingleKnownProduct(res, Collections.singleton(currentPosition.getProductId()));
                if (singleKnownProduct != null) {
                    listener.onAlertDialogStockListRowClicked(singleKnownProduct);
                    return;
                }
            }

            CommonFunctions.getProductListDialog(activity, res, listener).show();
        }
    }

    /**
     * Blocks until the lookup finishes and returns the first product found. It returns null on an
     * empty list, an error response or a failed call.
     */
    private ResponseProduct ProductRequest_Synchronous(String barcode) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> future;
        try {
            future = executor.submit(() -> {
                RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                Response<ResponseProductList> response = restMasterInterface.getProducts(null, currentHead.location_to_id, barcode, currentHead.id, null).execute();
                // A null or empty body returns null before requestIsErrorJson is called, so no
                // error message is shown for that case.
                if (response.body() == null || response.body().productList.size() <= 0) return null;
                if (CommonFunctions.requestIsErrorJson(activity, response, barcode)) {
                    return null;
                } else {
                    return response.body();
                }
            });

            executor.shutdown();
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseProductList result = future.get();
            if (result != null) {
                return result.productList.get(0);
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return null;
    }

    /**
     * Takes the first product of the returned list as the suggestion, regardless of how many
     * products come back.
     */
    private void requestGetSuggestedProduct(Integer id, String barcode) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> future;
        try {
            future = executor.submit(() -> {

                RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                Response<ResponseProductList> response = restMasterInterface.getProducts(id, currentHead.location_to_id, barcode, currentHead.id, null).execute();
                if (response.body() == null)
                    return null;
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    return null;
                } else {
                    return response.body();
                }
            });
            executor.shutdown();

            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);


            // Repeated future.get() calls return the same completed result and do not repeat the
            // request.
            if (future != null && future.get() != null && future.get().productList != null && !future.get().productList.isEmpty())
                onSuggestedProductFound(future.get().productList.get(0));

        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    /**
     * Shows the product as a suggestion awaiting confirmation. currentProduct is not set here, so
     * an external trigger uses the position's product id unless productConfirmed is already true.
     */
    private void onSuggestedProductFound(ResponseProduct product) {

        suggestedProduct = product;
        updateScreenWithCurrentProduct(product);
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
        updateScreenWithProductDefaultLocation(product);
        changeViewStub(product.id_product_type);
        currentSuggestedProduct = product;
        checkPantheonWarnings(product);
        checkOtherWarnings(product);
        if(currentHead != null && currentHead.location_to_id != null) {
            ScheduleExternalDeviceTrigger(currentHead.location_to_id, product.code, productConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
        }
    }


    /**
     * A missing product or a product without a code shows a warning instead of requesting info.
     * Session rows are added only when both menu and worker are available.
     */
    public void requestShowProductInfo(ResponseProduct pr) {
        if (activity == null)
            return;

        if (pr == null || pr.code == null) {
            AlertDialog dlg = CommonFunctions.getAlertWithMessage(activity.getString(R.string.info_screen_product_no_product_to_show), null, R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing()) dlg.show();
            return;
        }

        final InfoElementList infoElementList = new InfoElementList();

        if (Session.getMenu(getApplicationContext()) != null && Session.getWorker(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_document_name)).setInfoValue(Session.getMenu(getApplicationContext()).getTitle()).setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_user_name)).setInfoValue(Session.getWorker(getApplicationContext()).getFull_name()).setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_version)).setInfoValue(Session.getVersion(getApplicationContext())));
        }

        RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity);
        restMasterInterface.getProductInfo(pr.id).enqueue(new Callback<ResponseProductInfo>() {
            @Override
            public void onResponse(Call<ResponseProductInfo> call, Response<ResponseProductInfo> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    CommonFunctions.showProductInformationScreen(activity, infoElementList, pr, response.body(), currentHead);
            }

            @Override
            public void onFailure(Call<ResponseProductInfo> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    private void requestCheckIfProductOrLocation(String contents) {
        RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
        // With no current head, the check is sent without a document id.
        restMasterInterface.checkIfProductOrLocationForDocument(contents, currentHead != null ? currentHead.id : null, null).enqueue(new Callback<ResponseProductOrLocation>() {
            @Override
            public void onResponse(Call<ResponseProductOrLocation> call, Response<ResponseProductOrLocation> response) {

                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    onCheckIfProductOrLocation(response.body(), true);
            }

            @Override
            public void onFailure(Call<ResponseProductOrLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * Deletes the checked details on the server. Details without an id are ignored, and the set
     * removes duplicate ids.
     */
    public void requestDeleteSerials(final Set<DocumentPositionDetail> checkedItems) {
        RequestDocumentPositionDetailIds requestDocumentPositionDetailIds = new RequestDocumentPositionDetailIds();

        Set<Integer> uniqueCheckedItems = new HashSet<>();
        boolean removeBreakDowns = true;
        for (DocumentPositionDetail item : checkedItems) {
            if (item.getId() != null) {
                uniqueCheckedItems.add(item.getId());
            }
        }

        // details with an unfinished SSCC break down that still holds amount cannot be removed
        loop:
        for(RequestSsccData s : currentHead.sscc_list){

            for(int itemId : uniqueCheckedItems){
                // The loop stops at the first matching unfinished break down that has a positive
                // amount, and it shows a single warning.
                if(s.Id_document_position_detail == itemId && s.Id_status < 1309){
                    if(s.Amount.compareTo(BigDecimal.ZERO) > 0) {
                        AlertDialog dlg = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                        if (!activity.isFinishing()) dlg.show();

                        removeBreakDowns = false;
                        break loop;
                    }
                }
            }

        }

        // Cleared before either branch, so a blocked or purely local removal leaves no ids from an
        // earlier request.
        currentDeleteDetailsIds.clear();
        // With no saved ids, only the selected rows are removed from the local lists and the menu
        // is reset. No server request is made.
        if (uniqueCheckedItems.isEmpty()) {
            if (lotStub != null) {
                if (lotStub.listAdapter != null) {
                    lotStub.listAdapter.removeSelected();
                }
            }
            if (serialStub != null) {
                if (serialStub.listAdapter != null) {
                    serialStub.listAdapter.removeSelected();
                }
            }
            currentMenu = defaultMenu;
            invalidateOptionsMenu();
            return;
        } else if (!removeBreakDowns)
            return;

        // Holds the ids of this delete request.
        currentDeleteDetailsIds = uniqueCheckedItems;
        requestDocumentPositionDetailIds.id_worker = Session.getWorker(getApplicationContext()).getId_user();

        requestDocumentPositionDetailIds.documentPositionDetailIds.addAll(uniqueCheckedItems);

        if(currentPosition.getScanList() != null) {
            requestDocumentPositionDetailIds.scanList.addAll(currentPosition.getScanList());
        }

        // The scan list is reset when the request is sent, before its outcome is known.
        scanList = new ArrayList<>();

        RestInterface restListService = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        restListService.deletePickingPositionDetails(requestDocumentPositionDetailIds).enqueue(new Callback<ResponseDocumentPositionDetail>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    onDeletePositionDetailsResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    public void requestCheckIfExpectedAmountProcessed(ResponseDocumentHead h) {
        RestInterface restList = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);

        int head_id = h.id;

        // The freshly loaded position list is what checkClosePermissions receives here.
        restList.getReceivePickingDocumentPositionList(head_id, false, false, null).enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null)
                    checkClosePermissions(response.body());
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestIsDocumentExactlyProcessed(ResponseDocumentHead h) {
        if (h == null)
            return;

        RestInterface restList = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);

        restList.isDocumentExactlyProcessed(h.id).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null) {
                    // When the document is exactly processed, close permissions are checked
                    // against the cached mDocumentPositionList, not a fresh list.
                    if (response.body().boolVal) {
                        showAlert = true;
                        checkClosePermissions(mDocumentPositionList);

                    } else {
                        // Otherwise, and only if the preference is set, returns to the positions
                        // screen. CLEAR_TOP together with finish() leaves this screen off the back
                        // stack.
                        if (CommonFunctions.getBooleanPreference(activity, "go_back_to_positions_when_position_processed")) {
                            Intent documentPositionIntent = new Intent(activity, ReceivePickingDocumentPositionsActivity.class);
                            documentPositionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            documentPositionIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));

                            documentPositionIntent.putExtra("DOCUMENT_HEAD", currentHead);
                            startActivity(documentPositionIntent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestSetNumberOfPackages(int id_document, int numberOfPackages) {
        final RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);

        // The document is closed only after the server answers true. The close uses currentHead,
        // not id_document.
        restInterface.setNumberOfPackagesOnDocumentHead(id_document, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user()).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null) {
                    if (response.body().boolVal) {
                        requestCloseDocument(currentHead);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {

                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestCloseDocument(final ResponseDocumentHead doc) {

        final RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        // Navigates to the documents screen only when the server confirms the close with true.
        restInterface.closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), doc.id, 0).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null) {
                    if (response.body().boolVal) {
                        callDocumentsActivity();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestCreateNewDocumentPosition(BigDecimal newAmount, String barcode, final String serial, final Date dueDate, final String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // Without a head or product, the scan is ignored with no message.
        if (currentHead == null || currentProduct == null) {
            return;
        }

        // With SSCC tracking checked, no amount is accepted until an SSCC is active. The pending
        // counter is dropped so the amount is not resent.
        if (partialReceiveSsccTrackingChecked && partialReceiveActiveSsccCode == null) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_partial_receive_scan_sscc_first), null, R.drawable.ic_warning_white_48dp, this, null);
            if (!isFinishing()) {
                alertDialog.show();
            }

            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            return;
        }

        int id_dds_has_amount_for_documentPositionDetail = Session.getDocumentSetting(2002, getApplicationContext()).getIntValue();
        final boolean allowMoreThanOrderedAmount = id_dds_has_amount_for_documentPositionDetail == 1;

        int id_dds_allow_amount_deviation = Session.getDocumentSetting(1108, getApplicationContext()).getIntValue();
        final boolean checkAmountDeviation = id_dds_allow_amount_deviation == 1;
        // With the deviation check off, every amount counts as within deviation.
        final boolean quantityWithinAllowedDeviation = checkAmountDeviation ? CommonFunctions.isQuantityWithinAllowedDeviation(currentPosition.getExpectedAmount(), newAmount, currentProduct.allowed_quantity_deviation) : true;

        boolean expectedAmountIsNegative = currentPosition.getExpectedAmount().signum() < 0;
        // Both comparisons flip with the sign of the expected amount. With expected 10, a new
        // amount of 4 sets the first flag and 12 sets the second. With expected -10, -4 sets the
        // first flag and -12 sets the second.
        boolean userTriesToScanZeroAmountAndExpectedAmountIsNotZero = newAmount.compareTo(currentPosition.getExpectedAmount()) == (expectedAmountIsNegative ? 1 : -1);
        boolean userTriesToScanMinusAndExpectedAmountIsZeroOrPlus = newAmount.compareTo(currentPosition.getExpectedAmount()) == (expectedAmountIsNegative ? -1 : 1);

        // With the deviation check on, an amount within deviation or short of the expected amount
        // counts as having no overshoot. Otherwise the overshoot is computed.
        BigDecimal addableAmount = checkAmountDeviation && (quantityWithinAllowedDeviation || userTriesToScanZeroAmountAndExpectedAmountIsNotZero)
                ? BigDecimal.ZERO : getAmountOvershootForOrderPositionDetail(newAmount, serial, allowMoreThanOrderedAmount, quantityWithinAllowedDeviation);

        // A positive overshoot always goes through the checks below. A negative one does so only
        // when setting 1036 is 1 and the orders' summed expected amount is negative.
        if (addableAmount.compareTo(BigDecimal.ZERO) > 0 || (Session.getDocumentSetting(1036, getApplicationContext()).getIntValue() == 1 && currentPosition.getOrdersProductSumExpectedAmount().signum() < 0 && addableAmount.compareTo(BigDecimal.ZERO) < 0)) {

            // The trim or deny dialogs apply only while the position is not yet exactly at its
            // expected amount and the deviation check does not accept the amount. Otherwise the
            // amount is rejected as already reached.
            if (currentPosition.getSumAmount().compareTo(currentPosition.getExpectedAmount()) != 0 && (!checkAmountDeviation || !quantityWithinAllowedDeviation)) {

                if(!allowMoreThanOrderedAmount && !quantityWithinAllowedDeviation && userTriesToScanMinusAndExpectedAmountIsZeroOrPlus){
                    BlockingAlertDialogBuilder.with(ReceivePickingPositionDetailsActivity.this)
                            .setMessage(getString(R.string.BLX_70))
                            .setPositiveButton(
                                    R.string.ok,
                                    (dialog, which) -> {
                                        diffAmount = BigDecimal.ZERO;
                                        if (itemStub != null) {
                                            itemStub.clearAmountCounter();
                                        }
                                    })
                            .setOnDismissListener(dialog -> {
                                diffAmount = BigDecimal.ZERO;

                                if (itemStub != null) {
                                    itemStub.clearAmountCounter();
                                }
                            })
                            .show();
                }
                else {
                    BlockingAlertDialogBuilder.with(this).setMessage(getString(R.string.position_details_if_more_than_ordered_amount_message)).setPositiveButton(
                            R.string.ok,
                            (dialog, which) -> {
                                // Trims the amount by the overshoot. With expected 10, new 12 and
                                // overshoot 2, this gives 10. With a negative expected amount, the
                                // absolute overshoot is added instead, so -12 with overshoot
                                // magnitude 2 gives -10.
                                BigDecimal amountOk = expectedAmountIsNegative ? newAmount.add(addableAmount.abs()) : newAmount.subtract(addableAmount);

                                executePushMessage(amountOk, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                            })
                            .setOnDismissListener(dialog -> {
                                diffAmount = BigDecimal.ZERO;

                                if (itemStub != null) {
                                    itemStub.clearAmountCounter();
                                }
                            })
                            .show();
                }

            } else {

                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.receive_picking_position_details_expected_amount_reached_message), null, R.drawable.ic_lock_white_48dp, this, null);
                if (!isFinishing()) {
                    alertDialog.show();
                }

                diffAmount = BigDecimal.ZERO;

                if (itemStub != null) {
                    itemStub.clearAmountCounter();
                }
            }

        } else {
            executePushMessage(newAmount, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        }

    }

    public void executePushMessage(BigDecimal changedAmount, String barcode, String serial, Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // Only product type 1 outside the SSCC GS1 stage is debounced. Every other push is sent
        // immediately.
        boolean schedulePush = currentProduct.id_product_type == 1 && !gs1ProcessStages.contains(IFC.GS1ProcessStage.PROCESS_SSCC);

        // The due-date rule applies only to dates past the minimum date and only when setting 2006
        // is above zero. Just the date part is compared with today.
        if (dueDate != null && CommonFunctions.isAfterPantheonMinDate(dueDate)) {
            final int id_dds_due_date_check = Session.getDocumentSetting(2006, getApplicationContext()).getIntValue();

            if(id_dds_due_date_check > 0 && CommonFunctions.compareDatePart(dueDate, new Date()) < 0) {
                // Value 2 lets the user confirm an expired date. Any other positive value blocks
                // it.
                if(id_dds_due_date_check == 2){
                    final boolean finalSchedulePush = schedulePush;

                    BlockingAlertDialogBuilder.with(this)
                            .setMessage(getString(R.string.serial_due_date_expired_warning))
                            .setPositiveButton(
                                    R.string.yes,
                                    (dialog, which) -> {
                                        SchedulePushToServer(changedAmount, barcode, serial, dueDate, serialLot, finalSchedulePush, scannedBarcodeFull, prodDate, variety, countryCode);
                                    })
                            .setNegativeButton(
                                    R.string.no,
                                    (dialog, which) -> {
                                        // Declining drops the pending amount so the counter starts
                                        // again from zero.
                                        diffAmount = BigDecimal.ZERO;

                                        if (itemStub != null) {
                                            itemStub.clearAmountCounter();
                                        }
                                    }
                            ).show();

                    return;
                }else{
                    diffAmount = BigDecimal.ZERO;

                    if (itemStub != null) {
                        itemStub.clearAmountCounter();
                    }

                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.BLX_67), null, R.drawable.ic_lock_white_48dp, this, null);
                    if (!isFinishing()) {
                        alertDialog.show();
                    }

                    return;
                }

            }
        }

        SchedulePushToServer(changedAmount, barcode, serial, dueDate, serialLot, schedulePush, scannedBarcodeFull, prodDate, variety, countryCode);
    }

    public void SchedulePushToServer(BigDecimal changedAmount, String barcode, String serial, Date dueDate, String serialLot, boolean scheduleInput, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        if (scheduleInput) {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }
            // Debounce for product type 1: each call cancels the pending push without interrupting
            // one already running, and stores only the newest amount. Several changes within one
            // second end in a single push carrying the last amount. The other arguments come from
            // the call that scheduled the surviving task.
            latestValue = changedAmount;
            // This Thread is never started. It only serves as the Runnable that the scheduled
            // executor runs, and the push itself is handed back to the UI thread.
            Thread schedule = new Thread(() -> {
                activity.runOnUiThread(() -> {
                    pushPositionMessageToServer(latestValue, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
                });
            });
            scheduledFuture = scheduleTaskExecutor.schedule(schedule, 1000L, TimeUnit.MILLISECONDS);
        } else {
            pushPositionMessageToServer(changedAmount, barcode, serial, dueDate, serialLot, scannedBarcodeFull, prodDate, variety, countryCode);
        }
    }

    private void pushPositionMessageToServer(BigDecimal newAmount, String barcode, String serial, Date dueDate, String serialLot, String scannedBarcodeFull, String prodDate, String variety, String countryCode) {
        // Marks a request as in flight. Every early return below sets this back to true and clears
        // the buffer, or later amount changes would stay buffered.
        doneSendingAddAmountRequest = false;

        // Pack-multiple rule: setting 1026 selects which pack size the amount must be a multiple
        // of. Type 3 products and pack sizes of 1 or less are exempt. With a pack of 6, 14 is
        // rejected because the remainder is 2, while 12 passes.
        if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 1 && currentProduct.id_product_type != 3 && currentProduct.amount_in_pack_for_product != null
                && currentProduct.amount_in_pack_for_product.compareTo(BigDecimal.ONE) > 0 && newAmount.remainder(currentProduct.amount_in_pack_for_product).compareTo(BigDecimal.ZERO) != 0) {

            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
            // alert works from either caller.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonFunctions.getAlertWithMessage(String.format(getString(R.string.amount_multiplier_mandatory_error), currentProduct.amount_in_pack_for_product), null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });

            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 2 && currentProduct.id_product_type != 3 && currentProduct.amount_in_pack_for_product_2 != null
                && currentProduct.amount_in_pack_for_product_2.compareTo(BigDecimal.ONE) > 0 && newAmount.remainder(currentProduct.amount_in_pack_for_product_2).compareTo(BigDecimal.ZERO) != 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonFunctions.getAlertWithMessage(String.format(getString(R.string.amount_multiplier_mandatory_error_2), currentProduct.amount_in_pack_for_product_2), null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });

            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        boolean allowDecimal = checkAllowDecimal(newAmount);

        // Amounts with decimals rejected by checkAllowDecimal are dropped along with any buffered
        // changes.
        if (!allowDecimal) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.position_details_check_allow_decimal_message), null, R.drawable.ic_warning_white_48dp, this, null);
            if (!isFinishing()) {
                alertDialog.show();
            }

            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        // zero amount on non type N products removes the current detail
        if (newAmount.compareTo(BigDecimal.ZERO) == 0 && currentProduct.id_product_type != 1) {
            // On the active partial-receive SSCC, deletion goes through the SSCC path. The detail
            // object is passed only when it belongs to the position's list, while its id is always
            // sent.
            if (isCurrentDetailOnActivePartialReceiveSscc() && currentPositionDetail.getId() != null) {
                Set<Integer> checkedDetailIDs = new HashSet<>();
                checkedDetailIDs.add(currentPositionDetail.getId());
                List<DocumentPositionDetail> detailsList = currentPosition.getDocumentPositionDetailsList();
                boolean isPartOfDetailsList = detailsList != null && detailsList.contains(currentPositionDetail);
                reloadDetailsAfterSsccEdit = false;
                requestDeleteDetailsOnSscc(isPartOfDetailsList ? currentPositionDetail : null, checkedDetailIDs);
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
            } else if (currentPosition.getIdProductType() == 2) {
                if (lotStub != null && lotStub.listAdapter != null) {
                    // The current detail is added to the adapter's checked items, so everything
                    // already checked is deleted along with it.
                    lotStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                    requestDeleteSerials(lotStub.listAdapter.getCheckedItems());
                    doneSendingAddAmountRequest = true;
                    itemStubOnChangeAmountBuffer.clear();
                }
            } else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
                if (serialStub != null && serialStub.listAdapter != null) {
                    serialStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                    requestDeleteSerials(serialStub.listAdapter.getCheckedItems());
                    doneSendingAddAmountRequest = true;
                    itemStubOnChangeAmountBuffer.clear();
                }
            }
            return;
        }

        // The request runs on its own single-thread executor, but get() blocks the calling thread
        // until the response or an exception arrives. The executor is shut down in the finally
        // block.
        ExecutorService executor = Executors.newFixedThreadPool(1);

        try {
            Future<Object> response = executor.submit(new RequestDocumentPositionDetailPush(activity, currentHead.id, currentHead.id_document_type, currentPosition.getId(), newAmount,
                    barcode, serial, dueDate, serialLot, currentPosition.getIdProductType() == 2, currentPosition.getId_product_lot_process_stage(), scannedBarcodeFull, prodDate, gs1AnalyseResult, variety, countryCode, clContainer));

            final ResponseDocumentPositionDetail ldr = (ResponseDocumentPositionDetail) response.get();

            if (ldr != null) {
                // remember the full scanned barcode of the created detail
                if (Session.getDocumentSetting(1082, getApplicationContext()).getIntValue() == 1 && scannedBarcodeFull != null) {
                    ResponsePositionDetailScan detailScan = new ResponsePositionDetailScan();
                    detailScan.id_document_head = currentHead.id;
                    detailScan.id_document_position_detail = ldr.id;
                    detailScan.scanned_barcode_full = scannedBarcodeFull;

                    if (currentPosition.getScanList() == null) {
                        currentPosition.setScanList(new ArrayList<>());
                    }

                    currentPosition.getScanList().add(detailScan);
                }

                // A response carrying idDetailDeleted means a detail was removed instead of
                // created, so it takes the delete path.
                if (ldr.idDetailDeleted != null) {
                    onDeletePositionDetailsResponse(ldr);
                } else {
                    onCreatedDocumentPositionResponse(ldr);
                }

                // partial receive SSCC tracking is active: only reset the GS1 result
                if (partialReceiveSsccTrackingChecked && partialReceiveActiveSsccCode != null) {
                    gs1AnalyseResult = new GS1();
                }
                else {
                    // append SSCC to document list and document json
                    if (gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
                        // If the SSCC check detail cannot be created or updated, the GS1 result is
                        // discarded before the SSCC steps below.
                        boolean ssccResult = CommonFunctions.createOrUpdateSsccCheckDetail(currentHead, currentPosition, currentLocation, gs1AnalyseResult, activity);
                        if (!ssccResult)
                            gs1AnalyseResult = new GS1();
                    }

                    if (gs1AnalyseResult.getSscc() != null) {
                        checkSupplierPalleteCodeBeforeCreateOrUpdateSSCC(gs1AnalyseResult.getSscc());
                    }

                    if (gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty() && ldr.ssccList != null && !ldr.ssccList.isEmpty()) {
                        // Only the first returned SSCC decides between merging and warning. When
                        // merging, ids already on the head get their amount updated, and new ids
                        // are appended.
                        if (ldr.ssccList.get(0).Id_status == 1301 && ldr.ssccList.get(0).Editable) {
                            //add new sscc to list
                            HashSet<Integer> currentSsccIds = new HashSet<>();
                            for (RequestSsccData ssccData : currentHead.sscc_list) {
                                currentSsccIds.add(ssccData.Id);
                            }
                            for (RequestSsccData ssccData : ldr.ssccList) {
                                if (!currentSsccIds.contains(ssccData.Id)) {
                                    currentHead.sscc_list.add(ssccData);
                                } else {
                                    if (!DocumentUtility.updateSsccAmountIfFound(currentHead.sscc_list, ssccData.Id, ssccData.Amount)) {
                                        AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_amount_not_updated), null, R.drawable.ic_warning_white_48dp, activity, null);
                                        if (!activity.isFinishing()) {
                                            alertDialog.show();
                                        }
                                    }
                                }
                            }

                            ldr.sscc = gs1AnalyseResult.getSscc();
                            Snackbar sb = Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), gs1AnalyseResult.getSscc()), Snackbar.LENGTH_SHORT);
                            sb.show();
                        } else {
                            CommonFunctions.getSsccWarning(ldr.ssccList.get(0).Id_status, ldr.ssccList.get(0).Editable, ldr.ssccList.get(0).Breakdown, gs1AnalyseResult.getSscc(), activity);
                        }
                        gs1AnalyseResult = new GS1();
                    }
                }

                if (ldr != null && currentPosition.getIdProductType() == 1) {
                    updateTypeNDetails(ldr.idDetailDeleted);
                }

            } else {
                // A null response discards the pending difference.
                diffAmount = BigDecimal.ZERO;
            }

            // The remaining amount is truncated to whole numbers before the trigger. With expected
            // 10.5 and sum 3.7, this gives 10 - 3 = 7.
            ScheduleExternalDeviceTrigger(currentHead.location_to_id, null, null, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

            // replay amount changes buffered while the request was running
            doneSendingAddAmountRequest = true;
            if (itemStubOnChangeAmountBuffer.size() > 0) {
                for (Pair<BigDecimal, String> itemDistSplit : itemStubOnChangeAmountBuffer) {
                    itemStubOnChangeAmount(itemDistSplit.first, itemDistSplit.second, scannedBarcodeFull);
                }
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            // Runs after success, a null response and an exception alike. Counters, the in-flight
            // flag and the buffer are always reset, and the position is always notified.
            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();

            if (itemStub != null) {
                itemStub.clearAmountCounter();
            }

            currentPosition.notifyPropertyChanged();
            executor.shutdown();
        }
    }

    /**
     * Blocks the calling thread until the request finishes. Only a non-empty detail list reaches
     * the screen. An error, null body, null list or empty list leaves the screen unchanged, and
     * exceptions are shown as a failure. The single-thread pool is shut down in every case.
     */
    public void requestGetPositionDetails(Integer piking_document_position_id, int currentLocationId) {
        ExecutorService requestExecutor = Executors.newFixedThreadPool(1);
        try {
                ResponseDocumentPositionDetailList response = requestExecutor.submit(() -> {
                RestInterface name = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/",  this);
                Call<ResponseDocumentPositionDetailList> call = name.getPickingReceiveDocumentPositionDetailList(piking_document_position_id, currentLocationId);
                final Response<ResponseDocumentPositionDetailList> response_ = call.execute();
                if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                    if (response_.body() != null) {
                        if (response_.body().documentPositionDetailList != null) {
                            if (!response_.body().documentPositionDetailList.isEmpty()) {
                                return response_.body();
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                }

                return null;

            }).get();
            if(response != null){
                onShowDocumentPositionDetailListResponse(response);
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            requestExecutor.shutdown();
        }
    }

    public void requestPositionNavigation(int currentPositionId, int moveBy){
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPosition> call = restInterface.getNavigatedPickingDocumentPosition(currentHead.id, currentPositionId, moveBy, Session.getWorker(getApplicationContext()).getId_user());
        call.enqueue(new Callback<ResponseDocumentPosition>() {
            @Override
            public void onResponse(Call<ResponseDocumentPosition> call, Response<ResponseDocumentPosition> response) {
                // An error or a null body clears the navigated position, as a transport failure
                // does.
                if(CommonFunctions.requestIsErrorJson(activity,response) || response.body() == null) {
                    clearNavigatePosition();
                }else{
                    onNavigatePositionResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDocumentPosition> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                clearNavigatePosition();
            }
        });
    }

    /**
     * Waits for the serial's due date behind a wait message, then opens the lot input that fits
     * the product.
     */
    public void requestGetSerialDueDate(int productId, final String serialNumber, final boolean askRemoveCurrentLot, String serialLot, String barcodeFull, String prodDate) {
        ExecutorService serialDueDateExecutor = Executors.newFixedThreadPool(1);
        Future<ResponseProductSerial> productSerialFuture = serialDueDateExecutor.submit(() -> {
            RestMasterInterface name = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseProductSerial> call = name.getProductSerialDueDate(productId, serialNumber);
            final Response<ResponseProductSerial> response_ = call.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                return response_.body();
            }
            return null;
        });

        serialDueDateExecutor.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(productSerialFuture, activity);
            ResponseProductSerial prodSerial = productSerialFuture.get();
            if(prodSerial != null){

                DocumentPositionDetail selectedDocPosDetail = currentPosition.getDocumentPositionDetailForSerial(serialNumber);

                // If the product requires variety or country code and this serial's detail lacks
                // one, lot information is gathered first. A detail with no id is not stored yet,
                // so it is fetched; otherwise the existing detail is shown.
                if ((currentProduct.mandatory_variety == 1 && (selectedDocPosDetail.getVariety() == null || selectedDocPosDetail.getVariety().isEmpty()))
                        || (currentProduct.mandatory_country_code == 1 && (selectedDocPosDetail.getCountryCode() == null || selectedDocPosDetail.getCountryCode().isEmpty())))
                {
                    if(selectedDocPosDetail.getId() == null)
                        getLotInformation(serialNumber, true, askRemoveCurrentLot, prodSerial, serialLot, barcodeFull, prodDate);
                    else
                        showLotInformation(serialNumber, selectedDocPosDetail, true, askRemoveCurrentLot, prodSerial, serialLot, barcodeFull, prodDate);

                }
                else
                    if(CommonFunctions.isLotEqualToDueDate(currentProduct))
                        showLotEqualsDueDateInput(serialNumber, prodSerial, serialLot, barcodeFull, prodDate, null, null, askRemoveCurrentLot);
                    else
                        showLotInputs(serialNumber, askRemoveCurrentLot, prodSerial, barcodeFull, prodDate, null, null);
            }
            else {
                if(CommonFunctions.isLotEqualToDueDate(currentProduct))
                    showLotEqualsDueDateInput(serialNumber, prodSerial, serialLot, barcodeFull, prodDate, null, null, askRemoveCurrentLot);
                else
                    showLotInputs(serialNumber, askRemoveCurrentLot, prodSerial, barcodeFull, prodDate, null, null);
            }

        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    private void requestGetStockDataAllSerials(int productId, int locationId)
    {
        // Only lot products (type 2) have per-serial stock. The result is merged into the lot
        // stub's list and is not shown anywhere else.
        if(currentProduct != null && currentProduct.id_product_type == 2) {
            ExecutorService requestExecutor = Executors.newFixedThreadPool(1);
            try {

                List<ResponseStockAllSerials> response = requestExecutor.submit(() -> {
                    RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                    Call<List<ResponseStockAllSerials>> call = name.getStockDataAllSerials(productId, locationId, currentHead.id);
                    final Response<List<ResponseStockAllSerials>> response_ = call.execute();
                    if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                        if (response_.body() != null)
                            return response_.body();
                        else
                            return null;
                    }

                    return null;
                }).get();
                if(response != null) {
                    lotStub.listAdapter.addStocksToProducts(response);
                }

            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                requestExecutor.shutdown();
            }
        }
    }

    ResponseDocumentPositionDetail createNewPositionDetail(BigDecimal amountToCreate, String unGSCode, String unGSScanCode, String serialVariety, String serialCountryCode, String serialForGs1, String lotForGs1, Date dueDateForGs1, String prodDateForGs1) throws Exception {
        RequestDocumentPosition requestDocumentPosition = new RequestDocumentPosition();
        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        requestDocumentPosition.id = this.currentPosition.getId();
        requestDocumentPosition.document_position_detail_id = this.currentPositionDetail.getId();

        // When setting 1036 is not 1, a negative amount is sent as zero rather than refused, and
        // the request still goes out. The warning is posted with runOnUiThread because this method
        // blocks on call.execute() and so runs off the UI thread.
        if(amountToCreate.compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1036, this).getIntValue() != 1) {
                requestDocumentPosition.new_amount = BigDecimal.ZERO;
                activity.runOnUiThread(() -> {
                    AlertDialog dialogObject = CommonFunctions.getAlertWithMessage(activity.getString(R.string.allow_negative_amount_setting_is_turned_off), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if(!activity.isFinishing())
                        dialogObject.show();
                });

        } else {
            requestDocumentPosition.new_amount = amountToCreate;
        }

        requestDocumentPosition.id_document_head = this.currentHead.id;
        requestDocumentPosition.id_product = this.currentProduct.id;
        requestDocumentPosition.id_location_from = null;
        // For bookkeeping type 2 no destination location is sent.
        if(this.currentProduct.id_bookkeeping_type != 2)
            requestDocumentPosition.id_location_to = this.currentLocation.id;

        requestDocumentPosition.barcode = unGSCode;
        requestDocumentPosition.id_picking_position = currentPosition.getPickingPositionId();
        requestDocumentPosition.barcode_full = unGSScanCode;
        requestDocumentPosition.product_code = this.productCode;

        if(this.currentPositionDetail != null)
        {
            requestDocumentPosition.expected_amount = this.currentPositionDetail.getDetailExpectedAmount();
            requestDocumentPosition.product_serial_description = this.currentPositionDetail.getDescription();
            requestDocumentPosition.product_serial_note = this.currentPositionDetail.getNote();
            requestDocumentPosition.setManufactureDate(this.currentPositionDetail.getManufactureDate());
            requestDocumentPosition.product_serial_cleanliness = this.currentPositionDetail.getCleanliness();
            requestDocumentPosition.product_serial_quarantine = this.currentPositionDetail.isQuarantine();
            requestDocumentPosition.product_serial_variety = this.currentPositionDetail.getVariety();
            requestDocumentPosition.product_serial_country_code = this.currentPositionDetail.getCountryCode();
            // When a detail is present, currentProductId overrides the id set from currentProduct
            // above, including its initial -1.
            requestDocumentPosition.id_product = this.currentProductId;
        }

        // Only an empty string is replaced by the scanned value. A null variety stays null, and a
        // non-empty one from the detail is kept.
        if(requestDocumentPosition.product_serial_variety != null && requestDocumentPosition.product_serial_variety.isEmpty())
            requestDocumentPosition.product_serial_variety = serialVariety;

        if(requestDocumentPosition.product_serial_country_code != null && requestDocumentPosition.product_serial_country_code.isEmpty())
            requestDocumentPosition.product_serial_country_code = serialCountryCode;

        if(serialForGs1 != null)
            requestDocumentPosition.serial = serialForGs1;

        if(lotForGs1 != null)
            requestDocumentPosition.serial_lot = lotForGs1;

        // Set even when null, so a null due date clears any due date on the request.
        requestDocumentPosition.setSerialDueDate(dueDateForGs1);
        // The GS1 production date is six digits read as yyMMdd (two-digit year, month, day). It
        // replaces the manufacture date copied from the detail above. A string that does not match
        // throws ParseException out of this method, before any request is sent.
        if(prodDateForGs1 != null)requestDocumentPosition.setManufactureDate(new SimpleDateFormat("yyMMdd", Locale.US).parse(prodDateForGs1));

        // An SSCC is attached only while partial-receive tracking is on and a code is active.
        if(this.partialReceiveSsccTrackingChecked) {
            if(this.partialReceiveActiveSsccCode != null) {
                requestDocumentPosition.sscc_code = this.partialReceiveActiveSsccCode;
            }
        }

        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDocumentPositionDetail> call = restInterface.createNewDocumentPosition(requestDocumentPosition);
        // Reset before the call, so the difference is zero even when the request fails.
        this.diffAmount = BigDecimal.ZERO;
        final Response<ResponseDocumentPositionDetail> response = call.execute();
        // The error check gets the scanned code plus the serial, or the lot when the serial is
        // null or empty.
        if (!CommonFunctions.requestIsErrorJson(activity, response, unGSCode, serialForGs1 == null || serialForGs1.isEmpty() ? lotForGs1 : serialForGs1)) {
            if (response.body() != null) {
                return response.body();
            }
        }
        return null;
    }

    public void requestPlaceholderForPickingPosition(int currentPickingPositionId, boolean placeholderWithoutPicking){
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseInteger> call = restInterface.getPlaceholderDocumentPositionIdIssue(currentHead.id,
                currentPickingPositionId, placeholderWithoutPicking, Session.getWorker(getApplicationContext()).getId_user());
        call.enqueue(new Callback<ResponseInteger>() {
            @Override
            public void onResponse(Call<ResponseInteger> call, Response<ResponseInteger> response) {
                if(!CommonFunctions.requestIsErrorJson(activity,response) && response.body() != null) {
                    // The returned id becomes the position's id before details are loaded for it;
                    // -1 is passed in place of a location id.
                    currentPosition.setId(response.body().intVal);
                    requestGetPositionDetails(response.body().intVal, -1);
                }
            }

            @Override
            public void onFailure(Call<ResponseInteger> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Returns true only when the server answers with boolVal true. An error, a null body or an
     * exception gives false. The body is checked before the error check, so a null body skips that
     * check.
     */
    private boolean requestWriteLotNoteToPositionDetail_Synchronous(Integer document_position_detail_id)
    {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> writeToPositionDetailFuture = executor.submit(() ->
        {
            RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseBoolean> call = name.SetLotNoteOnPositionDetail(currentHead.document_erp_setting_id, document_position_detail_id);
            final Response<ResponseBoolean> response = call.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            } else {
                return null;
            }
        });
        executor.shutdown();
        boolean ok = false;
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(writeToPositionDetailFuture, activity);
            ResponseBoolean rb = writeToPositionDetailFuture.get();
            if(rb != null)
            {
                ok = rb.boolVal;
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }

        return ok;
    }

    /**
     * Same result rules as the lot note write: true only on a server boolVal of true.
     */
    private boolean requestWriteLotDateNoteToPositionDetail_Synchronous(Integer document_position_detail_id)
    {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> writeToPositionDetailFuture = executor.submit(() ->
        {
            RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseBoolean> call = name.SetLotDateNoteOnPositionDetail(currentHead.document_erp_setting_id, document_position_detail_id);
            final Response<ResponseBoolean> response = call.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            } else {
                return null;
            }
        });
        executor.shutdown();
        boolean ok = false;
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(writeToPositionDetailFuture, activity);
            ResponseBoolean rb = writeToPositionDetailFuture.get();
            if(rb != null)
            {
                ok = rb.boolVal;
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }

        return ok;
    }

    /**
     * Returns null for an error, a null body, an empty list or an exception, so callers never get
     * an empty list.
     */
    private List<ResponseSsccData> RequestSSCCDetails(String ssccCode)
    {
        ExecutorService requestExecutor = Executors.newFixedThreadPool(1);
        try {
            List<ResponseSsccData> response = requestExecutor.submit(() -> {
                RestInterface name = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                Call<List<ResponseSsccData>> call = name.requestSsccDetails(ssccCode);
                final Response<List<ResponseSsccData>> response_ = call.execute();
                if (!CommonFunctions.requestIsErrorJson(activity, response_)) {
                    if (response_.body() != null)
                        return response_.body();
                    else
                        return null;
                } else {
                    return null;
                }
            }).get();
            if(response == null)
                return null;
            if(response.isEmpty())
                return null;

            return response;

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
            return null;
        } finally {
            requestExecutor.shutdown();
        }
    }

    private void onLocationFound(ResponseLocation locationByBarcode, boolean locationScanned)
    {
        // A location marked for scan-only is refused when picked by hand; currentLocation and the
        // screen keep their previous values.
        if(locationByBarcode.block_manual_select && !locationScanned)
        {
            AlertDialog dialogObject = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null, R.drawable.ic_warning_white_48dp, activity, null, null);
            if(!activity.isFinishing())
                dialogObject.show();
            return;
        }
        currentLocation = locationByBarcode;
        updateScreenWithCurrentLocation(currentLocation);
        setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);

        // Location type 2 is also recorded as the ground location by its barcode.
        if(currentLocation.id_location_type == 2)
            setGroundLocation(currentLocation.barcode);

        // Details are reloaded filtered by the new location only once a product and a stored
        // position id exist.
        if(this.currentProduct != null && this.currentLocation != null && this.currentPosition.getId() != null)
        {
            requestGetPositionDetails(currentPosition.getId(), locationByBarcode.id);
        }
    }

    private void onProductFound(ResponseProduct productByBarcode, String scannedBarcode, boolean productScanned)
    {
        if(productByBarcode != null && productByBarcode.alternateBarcodeList != null)
        {
            if(currentPosition.getAlternateBarcodeList() == null)
                currentPosition.setAlternateBarcodeList(new ArrayList<>());
            currentPosition.getAlternateBarcodeList().addAll(productByBarcode.alternateBarcodeList);
        }

        // A different product (by code) is refused while the position already has details. The
        // pending GS1 stages are dropped so a half-processed scan does not continue with the new
        // product.
        if (currentProduct != null && !currentProduct.code.equals(productByBarcode.code) && positionHasDetails()) {
            AlertDialog dialogObject = CommonFunctions.getAlertWithMessage(getString(R.string.action_adding_amount_with_scan_add_amount_error), null, R.drawable.ic_warning_white_48dp, this, null);
            if(!isFinishing())
                dialogObject.show();
            gs1ProcessStages.clear();
        }

        else {
            currentProduct = productByBarcode;

            updateScreenWithCurrentProduct(productByBarcode);
            updateScreenWithProductDefaultLocation(this.currentProduct);
            updateAmountInPackView(this.currentProduct);
            // The stub matching the product type must be switched in before the amount refresh
            // below writes into its views.
            changeViewStub(this.currentProduct.id_product_type);

            if(this.currentProduct.id_product_type == 1) {
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), this.currentProduct == null ? this.currentSuggestedProduct : currentProduct, this.itemStub.tvAmount, this.itemStub.tvAmountPack1, this.itemStub.tvAmountPack2, false, this.activity);
            }
            else if(this.currentProduct.id_product_type == 2) {
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), this.currentProduct == null ? this.currentSuggestedProduct : currentProduct, this.lotStub.tvAmount, this.lotStub.tvAmountPack1, this.lotStub.tvAmountPack2, false, this.activity);
            }
            else if(this.currentProduct.id_product_type == 3 || this.currentProduct.id_product_type == 4) {
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(), this.currentProduct == null ? this.currentSuggestedProduct : currentProduct, this.serialStub.tvAmount, this.serialStub.tvAmountPack1, this.serialStub.tvAmountPack2, false, this.activity);
            }

            // Bookkeeping type 2 has no stock lookup and no scan-to-add, matching the missing
            // destination location in createNewPositionDetail.
            if(productByBarcode.id_bookkeeping_type != 2)
            {
                // Stock is offered only before a location is confirmed and with the scan helper
                // on. Otherwise a user-entered item-type scan adds its amount directly.
                if(locationConfirmed == false
                        && CommonFunctions.isScanHelperOn(activity))//preveri, ali je scan helper vklopljen
                {
                    requestGetStockForProduct(this.currentProduct.id);
                    this.showStockForLocation = true;
                }else
                    if(userInput)
                        if(productByBarcode.id_product_type == 1) {
                            this.itemStub.onScanAddAmount(scannedBarcode);
                        }
            }
        }
        // This reload also runs after a refused product change, using the product that was already
        // current.
        if(this.currentProduct != null && this.currentLocation != null && this.currentPosition.getId() != null)
        {
            requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
        }
    }

    private void updateScreenWithProductDefaultLocation(ResponseProduct response){
        if(response != null){
            if(response.default_location_barcode != null){
                tvDefaultLocation.setVisibility(View.VISIBLE);
                // When barcode and name are equal the value is shown once; otherwise as "barcode -
                // name". A null product leaves the view untouched.
                if(response.default_location_barcode.equals(response.default_location_name)){
                    tvDefaultLocation.setText(response.default_location_name);
                }
                else{
                    tvDefaultLocation.setText(response.default_location_barcode + " - " + response.default_location_name);
                }
            }
            else {
                tvDefaultLocation.setVisibility(View.GONE);
                tvDefaultLocation.setText("");
            }
        }
    }

    private void updateAmountInPackView(ResponseProduct response){
        if(response != null){
            // A null pack amount leaves the row's visibility as it was.
            if(response.amount_in_pack_for_barcode != null){
                // Pack size shows only above 1. stripTrailingZeros with toPlainString turns 12.000
                // into "12" and 10 into "10" rather than "1E+1". INVISIBLE keeps the row's space
                // in the layout.
                if(response.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0){
                    rlAmountInPack.setVisibility(View.VISIBLE);
                    tvAmountInPack.setText(response.amount_in_pack_for_barcode.stripTrailingZeros().toPlainString());
                }else{
                    rlAmountInPack.setVisibility(View.INVISIBLE);
                }
            }
            if(response.amount_in_pack_for_product != null){
                // compareTo ignores scale, so 1.00 counts as 1 and hides the row. Shown value =
                // sum × pack amount, for example 3 × 0.5 = 1.5.
                if(response.amount_in_pack_for_product.compareTo(BigDecimal.ONE) != 0 && this.currentPosition.getSumAmount().compareTo(BigDecimal.ZERO) > 0){
                    rlAmountInPackForProduct.setVisibility(View.VISIBLE);
                    //calculate and set text to tv.
                    tvAmountInPackForProduct.setText(CommonFunctions.getFormatedValue(this.currentPosition.getSumAmount().multiply(response.amount_in_pack_for_product)));
                }else{
                    rlAmountInPackForProduct.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void onCheckIfProductOrLocation(ResponseProductOrLocation res, boolean scannedContent) {
        // Ugotovi, ali je skenirana koda lokacija ali artikel: 2 = lokacija, 1 = artikel
        if (res.scanned_object == 2) {
            // When the head blocks locations, a location scan only shows a warning and is not
            // looked up.
            if (currentHead.location_to_blockade == 1) {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.use_of_locations_is_blocked), null, R.drawable.ic_warning_white_48dp, this, null);
                if (!isFinishing()) {
                    alertDialog.show();
                }
                return;
            }
            requestGetLocation(res.scanned_content, scannedContent);
            return;
        } else if (res.scanned_object == 1) {
            // The scanned product code is kept so later steps can refer to the last product
            // scanned.
            productCode = res.scanned_content;

            requestGetProduct(null, res.scanned_content, "", res.scanned_content, scannedContent);
        } else {
            // An unrecognised code is treated as a serial or LOT only once both location and
            // product are confirmed and the product is not type 1.
            if (locationConfirmed && productConfirmed && currentProduct.id_product_type != 1) {
                inputSerialOrLot(res, scannedContent, null);
            } else { // prikaži notifikacijo o napačnem kodu.
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.code_is_not_product_or_location), String.valueOf(res.scanned_content)), null, R.drawable.ic_warning_white_48dp, this, null);
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Handles a serial or LOT code for the confirmed product. A duplicate LOT is rejected, type 3
     * books one piece, and type 4 asks for a lot first.
     */
    private void inputSerialOrLot(ResponseProductOrLocation res, boolean scannedContent, String productionDate) {
        // Za izdelke vezane na SERIJSKO sledljivost kličemo podrobnosti (serial, datum izteka)
        if (currentProduct.id_product_type == 2) { // LOT
            boolean contains = false;
            if (currentPosition.getScanList() != null && scannedContent) {
                for (ResponsePositionDetailScan r : currentPosition.getScanList()) {
                    if (r.scanned_barcode_full.equals(res.scanned_content)) {
                        contains = true;
                        break;
                    }
                }
            }
            // Operator precedence makes this (setting 1082 is 1 and the code is already in
            // scanList and it was scanned) or contains. So a code already in the position's scan
            // list is always rejected, but a repeat in the local scanList is rejected only when
            // setting 1082 is on.
            if (Session.getDocumentSetting(1082, getApplicationContext()).getIntValue() == 1 && scanList.contains(res.scanned_content) && scannedContent || contains) {
                Snackbar.make(clContainer, String.format(getString(R.string.barcode_already_scanned_message), res.scanned_content), Snackbar.LENGTH_SHORT).show();
            } else {
                // The code is recorded before the request is sent, so a repeat scan is caught even
                // while the request is still pending.
                scanList.add(res.scanned_content);
                // Get serial and due date, then continue with the product detail.
                requestGetSerialDueDate(currentProduct.id, res.scanned_content, false, null, scannedContent ? res.scanned_content : null, productionDate);
            }
        } else if (currentProduct.id_product_type == 3) {
            // Poiščemo detajl pozicije za to serijsko številko
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(res.scanned_content);

            // Serial type 3 always books an amount of one per serial. The scanned code is passed
            // as both the serial and the barcode.
            requestCreateNewDocumentPosition(BigDecimal.ONE, res.scanned_content, res.scanned_content, null, null, scannedContent ? res.scanned_content : null, productionDate, null, null);

        } else if (currentProduct.id_product_type == 4) {
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(res.scanned_content);

            String predefinedLotValue = currentPositionDetail.getSerialLot();
            Date predefinedDueDateValue = currentPositionDetail.getSerialDueDate();

            InputDetailDialog.DialogListener inputLotListener = inputLot -> {
                // A null or empty lot entry does nothing, and no detail is created.
                if (inputLot != null && !inputLot.isEmpty()) {
                    Date newDueDate = (gs1AnalyseResult.isGS1() && gs1AnalyseResult.getSerialDueDate() == null)
                            ? null
                            : gs1AnalyseResult.getSerialDueDate();
                    // A due date from the GS1 result wins. When it is null, the detail's
                    // predefined due date is used.
                    Date newDueDateValue = (newDueDate != null) ? newDueDate : predefinedDueDateValue;
                    showSerialLotDateInput(res.scanned_content, newDueDateValue, inputLot,
                            scannedContent ? res.scanned_content : null, productionDate);
                }
            };
            InputDetailDialog inputDialog = new InputDetailDialog(this, currentProduct, inputLotListener);
            inputDialog.setPredefinedValue(predefinedLotValue);
            inputDialog.show();
        }
    }

    private void onNavigatePositionResponse(ResponseDocumentPosition dp) {
        // An id of null or -1 means there is no position in that direction. The end or start
        // message is then shown, and its callback finishes this activity.
        if (dp.id != null && dp.id != -1) {
            relaunchWithNavigatedPosition(dp);
        } else if (navigatePositionLocation > 0) {
            CommonFunctions.animateView(this, ibNavigateForward, R.color.default_red);
            AlertDialogMessageInterface alertDialogMessageInterface = s -> {
                finish();
            };
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.document_reached_end_snackbar_message), null,
                    R.drawable.ic_info_outline_white_48dp, activity, alertDialogMessageInterface, null,
                    2000, EnumMessageBoxButtons.MessageBoxButtons.None);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        } else {
            CommonFunctions.animateView(this, ibNavigateBack, R.color.default_red);
            AlertDialogMessageInterface alertDialogMessageInterface = s -> {
                finish();
            };
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.document_reached_start_snackbar_message), null,
                    R.drawable.ic_info_outline_white_48dp, activity, alertDialogMessageInterface, null,
                    2000, EnumMessageBoxButtons.MessageBoxButtons.None);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        }

        // This runs after both alert branches, because the branch choice above reads
        // navigatePositionLocation.
        clearNavigatePosition();
    }

    /**
     * Reopens this activity on the neighbouring position instead of updating the current screen in
     * place.
     */
    private void relaunchWithNavigatedPosition(ResponseDocumentPosition dp) {
        DocumentPosition documentPosition = new DocumentPosition();
        documentPosition.fillData(dp);
        Intent intent = getIntent();
        // The launching intent is reused, so every extra it came with carries over to the
        // relaunched screen unless it is overwritten or removed below.
        finish();
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        intent.putExtra("DOCUMENT_POSITION", documentPosition);
        intent.putExtra("DOCUMENT_POSITION_IS_NAVIGATED", true);
        // The product confirmation flag is dropped and the scanned code is emptied, so the next
        // position does not inherit the previous product scan.
        intent.removeExtra("PRODUCT_PRECONFIRMED");
        intent.putExtra("SCANNED_PRODUCT_CODE", "");
        startActivity(intent);
        // The transition direction reads navigatePositionLocation, so clearNavigatePosition must
        // run after this. Clearing it first would always play the backward animation.
        if (navigatePositionLocation > 0) {
            overridePendingTransition(R.anim.navigate_forward_enter, R.anim.navigate_forward_exit);
        } else {
            overridePendingTransition(R.anim.navigate_backward_enter, R.anim.navigate_backward_exit);
        }

        clearNavigatePosition();
    }

    /**
     * This resets the counter text and the direction, so a later response without a position
     * defaults to the start message.
     */
    private void clearNavigatePosition() {
        tvNavigationCounter.setText("");
        navigatePositionLocation = 0;
    }

    /**
     * Applies a created or updated detail to the local position and then redraws the stub for the
     * product type. It may also reload details, close the document or return to the positions
     * list.
     */
    private void onCreatedDocumentPositionResponse(ResponseDocumentPositionDetail dp) {
        if (currentPositionDetail == null) {
            currentPositionDetail = new DocumentPositionDetail();
        }
        // The stock amount is refreshed for every response before the local totals change.
        getStockAmount();
        // Ship by SSCC: če smo v partial režimu in je prišel odgovor za isti SSCCCode, bomo po UI updateu reloadali details list.

        if (partialReceiveSsccTrackingChecked) {
            final String returnedSsccCode = dp.sscc;
            if (partialReceiveActiveSsccCode != null && partialReceiveActiveSsccCode.equals(returnedSsccCode)) {
                reloadDetailsAfterSsccEdit = true;
            }
        }
        // The position total is read before and after updateOrInsertDetail. Only the difference is
        // added to the all-orders realised amount. For example, a sum of 5 that becomes 8 adds 3.
        BigDecimal oldPositionSumAmount = currentPosition.getSumAmount();
        IFC.DetailAction action = currentPosition.updateOrInsertDetail(dp, currentProduct);
        BigDecimal positionSumAmountDiff = currentPosition.getSumAmount().subtract(oldPositionSumAmount);
        currentPosition.setOrdersProductSumRealisedAmount(currentPosition.getOrdersProductSumRealisedAmount().add(positionSumAmountDiff));

        // Detajlom s količino in brez SSCC dodelimo vrnjeni SSCC, nato jih združimo po SSCC
        if (!partialReceiveSsccTrackingChecked || partialReceiveActiveSsccCode == null) {
            if (dp.sscc != null && !dp.sscc.isEmpty() && currentPosition.getDocumentPositionDetailsList() != null && !currentPosition.getDocumentPositionDetailsList().isEmpty()) {
                for (DocumentPositionDetail d : currentPosition.getDocumentPositionDetailsList()) {
                    if (d.getDetailAmount().compareTo(BigDecimal.ZERO) > 0 && (d.getSSCCCode() == null || d.getSSCCCode().isEmpty())) {
                        d.setSSCCCode(dp.sscc);
                    }
                }
                DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getDocumentPositionDetailsList());
            }
        }

        // For LOT and serial types, the current detail is matched by serial. If there is no match,
        // the previous currentPositionDetail is kept.
        if (currentPosition.getIdProductType() == 2 || currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
            // Trenutni detajl poiščemo po serijski številki
            for (DocumentPositionDetail pd : currentPosition.getDocumentPositionDetailsList()) {
                if (dp != null && dp.serial != null && (dp.serial.equals(pd.getSerial()))) {
                    currentPositionDetail = pd;
                    break;
                }
            }
        } else {
            DocumentPositionDetail documentPositionDetailInRepository = null;
            if (dp != null && dp.id != null && currentPosition.getDocumentPositionDetailsList() != null) {
                for (DocumentPositionDetail pd : currentPosition.getDocumentPositionDetailsList()) {
                    if (dp.id.equals(pd.getId())) {
                        documentPositionDetailInRepository = pd;
                        break;
                    }
                }
            }

            // Other types match the detail by id. If nothing matches, the first detail without an
            // SSCC is used.
            currentPositionDetail = documentPositionDetailInRepository != null ? documentPositionDetailInRepository : findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getDocumentPositionDetailsList());
        }

        positionAction = 12;

        // The lot date note is written only for a detail that already has an id, when setting 1038
        // is 1 and the due date is not acceptable.
        if (currentPositionDetail.getId() != null && Session.getDocumentSetting(1038, this).getIntValue() == 1 && !currentPositionDetail.isDueDateAcceptable()) {
            requestWriteLotDateNoteToPositionDetail_Synchronous(currentPositionDetail.getId());
        }

        runOnUiThread(() -> {
            if (currentPosition.getIdProductType() == 2) { // LOT
                // Osveži seznam LOT-ov; spremenjena ali nova vrstica gre na vrh
                if (action.getRowAction() == IFC.RowAction.INSERTED) {
                    lotStub.rvPosLots.getAdapter().notifyItemInserted(0);
                } else if (action.getRowAction() == IFC.RowAction.UPDATED) {
                    if (action.getRowIndex() == 0) {
                        lotStub.rvPosLots.getAdapter().notifyItemChanged(0);
                    } else {
                        lotStub.rvPosLots.getAdapter().notifyItemChanged(action.getRowIndex());
                        lotStub.rvPosLots.getAdapter().notifyItemMoved(action.getRowIndex(), 0);
                    }
                }
                // Scrolling to the top keeps the inserted or moved row in view.
                lotStub.rvPosLots.getLayoutManager().scrollToPosition(0);

                // StockActivity common refresh amount view inc. pack1 & pack2
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount,
                        lotStub.tvAmountPack1, lotStub.tvAmountPack2, false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions
                        .getFormatedValue(currentPosition.getSumAmount()), CommonFunctions
                        .getFormatedValue(currentPosition.getExpectedAmount())));
                // The full position sum is taken from the server response, not computed locally.
                completePositionSumAmount = dp.position_sum_amount;
                // Update lokalnega serials listAdapterja:
                UpdateAvailableStockForLOT(currentPositionDetail, dp, positionSumAmountDiff);

            } else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
                if (action.getRowAction() == IFC.RowAction.INSERTED) {
                    serialStub.rvPosSerials.getAdapter().notifyItemInserted(0); // Nov vnos vedno na vrh seznama.
                } else if (action.getRowAction() == IFC.RowAction.UPDATED) {
                    if (action.getRowIndex() == 0) {
                        serialStub.rvPosSerials.getAdapter().notifyItemChanged(0);
                    } else {
                        serialStub.rvPosSerials.getAdapter().notifyItemChanged(action.getRowIndex());
                        serialStub.rvPosSerials.getAdapter().notifyItemMoved(action.getRowIndex(), 0);
                    }
                }

                serialStub.rvPosSerials.getLayoutManager().scrollToPosition(0);
                getStockAmount();

                // StockActivity common refresh
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount,
                        serialStub.tvAmountPack1, serialStub.tvAmountPack2, false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions
                        .getFormatedValue(currentPosition.getSumAmount()), CommonFunctions
                        .getFormatedValue(currentPosition.getExpectedAmount())));

                completePositionSumAmount = dp.position_sum_amount;
            } else if (currentPosition.getIdProductType() == 1) {
                getStockAmount();
                // For item type 1, a zero sum together with a response id of null or -3 resets the
                // local position. The sum comes from the response, the location amount becomes
                // zero, and the detail list is emptied.
                if (BigDecimal.ZERO.equals(currentPosition.getSumAmount()) && (dp.id == null || dp.id == -3)) {
                    currentPosition.setSumAmount(dp.positionSumAmount);
                    currentPosition.setAmountOnLocation(BigDecimal.ZERO);
                    currentPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());
                    currentPositionDetail = new DocumentPositionDetail();
                }

                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());
                // StockActivity common refresh amount view inc. pack1 & pack2
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount,
                        itemStub.tvAmountPack1, itemStub.tvAmountPack2, false, activity);
                tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions
                        .getFormatedValue(currentPosition.getSumAmount()), CommonFunctions
                        .getFormatedValue(currentPosition.getExpectedAmount())));
                completePositionSumAmount = dp.position_sum_amount;
                // The pending difference is cleared once an item-type response has been applied.
                diffAmount = BigDecimal.ZERO;
            }

            updateAmountInPackView(currentProduct);
            // Skupna količina izdelka po vseh naročilih
            tvAmountAllOrders.setText(String.format("%s/%s",
                    CommonFunctions.getFormatedValue(
                            currentPosition.getOrdersProductSumRealisedAmount()),
                    mAllOrdersSum == null ? BigDecimal.ZERO : mAllOrdersSum));

            // The flag is reset before the request, so each matching SSCC response triggers only
            // one reload.
            if (reloadDetailsAfterSsccEdit) {
                reloadDetailsAfterSsccEdit = false;
                if (currentLocation != null && currentPosition.getId() != null) {
                    requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
                }
            }
            /* PRELAUNCH TO POSITIONS PAGE or to DOC. OVERVIEW */

            if (currentPosition.getSumAmount().equals(currentPosition.getExpectedAmount())) {
                // The close_document_when_processed preference takes precedence. The positions
                // list is opened only when it is off.
                if (CommonFunctions.getBooleanPreference(activity, "close_document_when_processed")) {
                    requestIsDocumentExactlyProcessed(currentHead);
                }
                // sicer se glede na nastavitev vrnemo na seznam pozicij
                else if (CommonFunctions.getBooleanPreference(activity, "go_back_to_positions_when_position_processed")) {
                    Intent intent = new Intent(activity, ReceivePickingDocumentPositionsActivity.class);
                    // CLEAR_TOP returns to an existing positions activity and removes the screens
                    // above it from the stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
                    intent.putExtra("DOCUMENT_HEAD", currentHead);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Adds amount, which is the change in the position sum, to the stock entry whose serial
     * matches the detail. Objects.equals lets two null serials match. Without a match, a new entry
     * is appended with the response's detail amount.
     */
    private void UpdateAvailableStockForLOT(DocumentPositionDetail currentPositionDetail,
                                            ResponseDocumentPositionDetail dp,
                                            BigDecimal amount) {
        boolean insertNew = true;
        for (int i = 0; i < lotStub.listAdapter.getResponseStockList().size(); i++) {
            if (Objects.equals(((ResponseStockAllSerials) lotStub.listAdapter.getResponseStockList().get(i)).serial, currentPositionDetail.getSerial())) {
                ((ResponseStockAllSerials) lotStub.listAdapter.getResponseStockList().get(i)).amount = ((ResponseStockAllSerials) lotStub.listAdapter.getResponseStockList().get(i)).amount.add(amount);
                insertNew = false;
                break;
            }
        }

        if (insertNew && dp != null) {
            ResponseStockAllSerials rs = new ResponseStockAllSerials();
            rs.serial = dp.serial;
            rs.amount = dp.detail_amount;

            lotStub.listAdapter.getResponseStockList().add(rs);
        }

        // Stock is requested again only when the shown stock text converts to a number.
        boolean isStockAmountNumber = CommonFunctions.newBigDecimal(stockAmount.getText().toString()) != null;
        if (isStockAmountNumber) {
            getStockAmount();
        }
    }

    /*endregion*/

    /*region METHODS FOR PROCESSING DOCUMENT POSITION DETAILS RESPONSE*/

    private void onShowDocumentPositionDetailListResponse(ResponseDocumentPositionDetailList response) {
        // A position created here gets a listener so any later change to its details recomputes
        // the unassigned-to-SSCC statistics.
        if (currentPosition == null) {
            currentPosition = new DocumentPosition();
            currentPosition.PositionDetailContentChangedListener = () -> calculateUnassignedDetailsStatistics();
        }

        if (currentPositionDetail == null) {
            currentPositionDetail = new DocumentPositionDetail();
        }

        // Details are filled first and then collapsed by SSCC code, so the collapse works on the
        // freshly filled list.
        currentPosition.fillDetails(response.documentPositionDetailList);
        DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getDocumentPositionDetailsList());

        if (currentHead.id_document_type != null && currentHead.id_document_type == 21) {
            fabMenu.setVisibility(View.GONE);
        }

        if (currentPosition.getDocumentPositionDetailsList() != null &&
                currentPosition.getDocumentPositionDetailsList().size() > 0 &&
                (currentPosition.getDocumentPositionDetailsList().get(0)).getId() != null) {
            positionAction = 12;
        }

        CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation());

        // Product type picks the stub to refresh: 2 uses the lot stub, 3 and 4 the serial stub, 1
        // the item stub. The matching stub is dereferenced without a null check here. Any other
        // type updates only the property notification at the end.
        if (currentPosition.getIdProductType() == 2) {
            this.lotStub.rvPosLots.getAdapter().notifyDataSetChanged();

            // Falls back to the suggested product when none has been scanned.
            CommonFunctions.refreshDetailSumAmountView(
                    currentPosition.getAmountOnLocation(),
                    currentProduct == null ? currentSuggestedProduct : currentProduct,
                    this.lotStub.tvAmount,
                    this.lotStub.tvAmountPack1,
                    this.lotStub.tvAmountPack2,
                    false, activity);

            // Shown as sum over expected for this order, e.g. "5/10".
            tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),  CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));
            this.completePositionSumAmount = currentPosition.getSumAmount();

        } else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
            this.serialStub.rvPosSerials.getAdapter().notifyDataSetChanged();

            CommonFunctions.refreshDetailSumAmountView(
                    currentPosition.getAmountOnLocation(),
                    currentProduct == null ? currentSuggestedProduct : currentProduct,
                    this.serialStub.tvAmount,
                    this.serialStub.tvAmountPack1,
                    this.serialStub.tvAmountPack2,
                    false, activity);

            tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),  CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));
            this.completePositionSumAmount = currentPosition.getSumAmount();

        }
        else if (currentPosition.getIdProductType() == 1) {


            CommonFunctions.refreshDetailSumAmountView(
                    currentPosition.getAmountOnLocation(),
                    currentProduct == null ? currentSuggestedProduct : currentProduct,
                    itemStub.tvAmount,
                    itemStub.tvAmountPack1,
                    itemStub.tvAmountPack2,
                    false, activity);

            tvAmountThisOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getSumAmount()),  CommonFunctions.getFormatedValue(currentPosition.getExpectedAmount())));
            this.completePositionSumAmount = currentPosition.getSumAmount();

            // For items the current detail becomes the one with a null or empty SSCC. With an
            // empty or null list the previous detail is kept.
            if (currentPosition.getDocumentPositionDetailsList() != null && !currentPosition.getDocumentPositionDetailsList().isEmpty()) {
                currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getDocumentPositionDetailsList());
            }
            updateTypeNDetails(null);

        }


        currentPosition.notifyPropertyChanged();
    }

    private void calculateUnassignedDetailsStatistics() {
        List<ResponseProduct> products = new ArrayList<ResponseProduct>();
        // The scanned product takes priority over the suggested one. The product type is passed
        // only from the scanned product, so it is null when only a suggestion exists. Without any
        // product nothing is shown or hidden.
        var product = (currentProduct == null) ? this.currentSuggestedProduct : currentProduct;
        if (product != null) {
            products.add(product);
            Map<Integer, BigDecimal> notAssignedAmounts = DocumentUtility.getNumberOfDetailsWithoutSSCCAssignedForProduct(
                    currentPosition.getDocumentPositionDetailsList(),
                    currentHead.sscc_list,
                    currentProduct != null ? currentProduct.id_product_type : null
            );

            DocumentUtility.CompareDetails compareDetails;
            String text;

            // Each pack row is shown only when its check flag is set. Green marks a successful
            // comparison and red a failed one.
            if (ssccAmount1Check) {
                tvUnassignedToSSCCAsPerPack1.setVisibility(View.VISIBLE);
                tvUnassignedToSSCCAsPerPack1Title.setVisibility(View.VISIBLE);
                compareDetails = DocumentUtility.checkAmountInPack1(products, notAssignedAmounts);

                // With a successful check and no unassigned amounts, a zero-amount entry carrying
                // the pack size is added so the formatted text still shows a row. get(0) cannot
                // fail because the product was added above.
                if (compareDetails.getSuccess() && notAssignedAmounts.isEmpty()) {
                    compareDetails.getProducts().add(new DocumentUtility.ProductInfo(
                            "",
                            BigDecimal.ZERO,
                            products.get(0).amount_in_pack_for_product)
                    );
                }
                text = DocumentUtility.formatProductDetails(compareDetails, false);


                tvUnassignedToSSCCAsPerPack1.setText(text);
                if (compareDetails.getSuccess()) {
                    tvUnassignedToSSCCAsPerPack1.setTextColor(ContextCompat.getColor(this, R.color.default_light_green));
                } else {
                    tvUnassignedToSSCCAsPerPack1.setTextColor(ContextCompat.getColor(this, R.color.default_red));
                }
            } else {
                tvUnassignedToSSCCAsPerPack1.setVisibility(View.GONE);
                tvUnassignedToSSCCAsPerPack1Title.setVisibility(View.GONE);
            }

            if (ssccAmount2Check) {
                tvUnassignedToSSCCAsPerPack2.setVisibility(View.VISIBLE);
                tvUnassignedToSSCCAsPerPack2Title.setVisibility(View.VISIBLE);
                compareDetails = DocumentUtility.checkAmountInPack2(products, notAssignedAmounts);
                if (compareDetails.getSuccess() && notAssignedAmounts.isEmpty()) {
                    compareDetails.getProducts().add(new DocumentUtility.ProductInfo(
                            "",
                            BigDecimal.ZERO,
                            products.get(0).amount_in_pack_for_product_2)
                    );
                }
                text = DocumentUtility.formatProductDetails(compareDetails, false);


                tvUnassignedToSSCCAsPerPack2.setText(text);
                if (compareDetails.getSuccess()) {
                    tvUnassignedToSSCCAsPerPack2.setTextColor(ContextCompat.getColor(this, R.color.default_light_green));
                } else {
                    tvUnassignedToSSCCAsPerPack2.setTextColor(ContextCompat.getColor(this, R.color.default_red));
                }
            } else {
                tvUnassignedToSSCCAsPerPack2.setVisibility(View.GONE);
                tvUnassignedToSSCCAsPerPack2Title.setVisibility(View.GONE);
            }

        }
    }


    private void onDeletePositionDetailsResponse(ResponseDocumentPositionDetail response) {
        BigDecimal previousAmount = currentPosition.getSumAmount();
        // This local shadows the diffAmount field. It is the server sum minus the previous local
        // sum, e.g. previous 8 and response 5 give -3, and it is what is added to the all-orders
        // realised amount below. Code written as this.diffAmount reads the field instead.
        BigDecimal diffAmount = response.positionSumAmount.subtract(previousAmount);
        currentPosition.setCompletePositionSumAmount(response.positionSumAmount);
        if(currentPosition.getScanList() == null)
            currentPosition.setScanList(new ArrayList<>());

        currentPosition.setScanList(response.scanList);
        completePositionSumAmount = currentPosition.getCompletePositionSumAmount();


        if (currentPosition.getIdProductType() == 2) {
            if(lotStub != null && lotStub.listAdapter != null) {

                // Stock is given back for each checked lot by negating its amount. This runs
                // before removeSelected so the checked rows can still be read.
                for (DocumentPositionDetail detail : this.lotStub.listAdapter.getCheckedItems()) {
                    UpdateAvailableStockForLOT(detail, null,
                            detail.getDetailAmount().negate());
                }

                lotStub.listAdapter.removeSelected();
                // Amount on location is recomputed from the details left after removal.
                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());

                CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation().stripTrailingZeros());

                CommonFunctions.refreshDetailSumAmountView(
                        currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        this.lotStub.tvAmount,
                        this.lotStub.tvAmountPack1,
                        this.lotStub.tvAmountPack2,
                        false, activity);

                // The server sum is shown without trailing zeros, e.g. 5.000 against 10 reads
                // "5/10".
                tvAmountThisOrder.setText(String.format("%s/%s", response.positionSumAmount.stripTrailingZeros().toPlainString(), currentPosition.getExpectedAmount().toPlainString()));
            }
        }
        else if (currentPosition.getIdProductType() == 3 || currentPosition.getIdProductType() == 4) {
            if(serialStub != null && serialStub.listAdapter != null) {
                serialStub.listAdapter.removeSelected();
                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());

                CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation().stripTrailingZeros());

                getStockAmount();

                CommonFunctions.refreshDetailSumAmountView(
                        currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        this.serialStub.tvAmount,
                        this.serialStub.tvAmountPack1,
                        this.serialStub.tvAmountPack2,
                        false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", response.positionSumAmount.stripTrailingZeros().toPlainString(), currentPosition.getExpectedAmount().toPlainString()));
            }
        }
        else if (currentPosition.getIdProductType() == 1) {
            if(itemStub != null) {
                getStockAmount();
                currentPosition.updateAmountOnLocation(currentPosition.getDocumentPositionDetailsList());

                CommonFunctions.getFormatedValue(currentPosition.getAmountOnLocation().stripTrailingZeros());

                CommonFunctions.refreshDetailSumAmountView(
                        currentPosition.getAmountOnLocation(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        this.itemStub.tvAmount,
                        this.itemStub.tvAmountPack1,
                        this.itemStub.tvAmountPack2,
                        false, activity);

                tvAmountThisOrder.setText(String.format("%s/%s", response.positionSumAmount.stripTrailingZeros().toPlainString(), currentPosition.getExpectedAmount().toPlainString()));
            }
        }

        if (currentPosition.getDocumentPositionDetailsList() != null) {

            currentPosition.setSumAmount(response.positionSumAmount);

            // Details whose ids were sent for deletion lose their id. Every remaining detail takes
            // the new position sum from the server. The id set itself is not cleared here.
            for (DocumentPositionDetail detail : currentPosition.getDocumentPositionDetailsList()) {
                if (currentDeleteDetailsIds != null && currentDeleteDetailsIds.contains(detail.getId())) {
                    detail.setId(null);
                    currentPosition.notifyPropertyChanged();

                }
                detail.setPositionSumAmount(response.positionSumAmount);
            }
        }


        // When the server removed the whole position, the id is cleared and an empty detail is
        // started. A placeholder is requested only if a picking position id exists.
        if (response.parentPositionDeleted) {
            currentPosition.setId(null);
            currentPosition.setSumAmount(currentPosition.getSumAmount().add(this.diffAmount));
            this.diffAmount = BigDecimal.ZERO;
            currentPositionDetail = new DocumentPositionDetail();

            if (this.currentPosition.getPickingPositionId() != null) {
                requestPlaceholderForPickingPosition(this.currentPosition.getPickingPositionId(), this.currentPosition.getVirtualPickingPosition());
            }

        }

        currentPosition.setOrdersProductSumRealisedAmount(currentPosition.getOrdersProductSumRealisedAmount().add(diffAmount));
        // The sum always ends equal to the server's positionSumAmount.
        currentPosition.setSumAmount(response.positionSumAmount);
        updateAmountInPackView(currentProduct);

        // Shows realised over all-orders amount. A null all-orders value prints as 0.
        tvAmountAllOrders.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getOrdersProductSumRealisedAmount()), (mAllOrdersSum == null) ? BigDecimal.ZERO : mAllOrdersSum ));
        // Options menu goes back to the default and is redrawn.
        currentMenu = defaultMenu;
        invalidateOptionsMenu();
    }

    @OnClick( { R.id.content_receive_picking_position_details_common_iv_navigate_right, R.id.content_receive_picking_position_details_common_iv_navigate_left })
    public void navigatePositions(View view){
        // The direction comes from the button's tag, and the offset accumulates across clicks:
        // positive means forward, negative backward.
        if (view.getTag().equals(getString(R.string.tag_position_navigation_button_forward))) {
            navigatePositionLocation ++;
        } else if (view.getTag().equals(getString(R.string.tag_position_navigation_button_backward))) {
            navigatePositionLocation --;
        }

        if (navigatePositionLocation > 0) {
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation),  CommonFunctions.repeatChar(' ', navigatePositionLocation, 5), String.valueOf(navigatePositionLocation), CommonFunctions.repeatChar('>', navigatePositionLocation,  5)));
        } else {
            // Negative offsets show '<' marks and the absolute count.
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation),  CommonFunctions.repeatChar('<', navigatePositionLocation,  5), String.valueOf(Math.abs(navigatePositionLocation)), CommonFunctions.repeatChar(' ', navigatePositionLocation,  5)));
        }

        // cancel(false) drops a pending navigation without interrupting one already running. Only
        // the last click within a second navigates, using the accumulated offset: three forward
        // clicks give one move by +3.
        if (navigationScheduledFuture != null) {
            navigationScheduledFuture.cancel(false);
        }

        // Wait a second after the last click before navigating, so repeated clicks add up
        navigationScheduledFuture = scheduleTaskExecutor.schedule(() -> {
            // Views are touched only on the UI thread, not the executor's thread.
            // Integer.MAX_VALUE is passed as the id while the position has no id.
            this.runOnUiThread(() ->
                callPositionNavigation((currentPosition != null && currentPosition.getId() != null) ? currentPosition.getId() : Integer.MAX_VALUE,  navigatePositionLocation));

        }, 1000, TimeUnit.MILLISECONDS);
    }

    /** When user clicks on item navigation button, decide how to navigate between items. */
    public void callPositionNavigation(int currentPositionId, int moveBy){
        // A net offset of zero, such as forward then back, does nothing.
        if (moveBy == 0) return;
        // Sort mode 0 uses navigation by id. Any other mode fetches the list and navigates in the
        // sorted order.
        if (PositionSortHelper.getSortMode(this) != 0) {
            navigateSorted(currentPositionId, moveBy);
        } else {
            requestPositionNavigation(currentPositionId, moveBy);
        }
    }

    /** Fetch the position list of the current document and navigate through it
     *  in the active sort order. */
    private void navigateSorted(int currentPositionId, int moveBy) {
        var service = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPositionList> call = service.getReceivePickingDocumentPositionList(currentHead.id, true, false, null);
        call.enqueue(new Callback<ResponseDocumentPositionList>() {

            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                // An error response, a missing body or a missing list resets the navigation
                // counter.
                if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null || response.body().documentPositionList == null) {
                    clearNavigatePosition();
                    return;
                }
                onSortedListForNavigation(response.body().documentPositionList, currentPositionId, moveBy);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                clearNavigatePosition();
            }
        });
    }

    /** After fetching the list, locate current position index and open the next/prev. */
    private void onSortedListForNavigation(List<ResponseDocumentPosition> positions, int currentPositionId, int moveBy) {
        // The list is sorted with the same mode the user sees, so index arithmetic matches the
        // on-screen order.
        PositionSortHelper.sortDocumentPositions(positions, PositionSortHelper.getSortMode(this));

        int currentIndex = -1;
        for (int i = 0; i < positions.size(); i++) {
            if (matchesCurrentPickingPosition(positions.get(i))) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex < 0) {
            // Current position is not in the list. Fall back to ID navigation.
            requestPositionNavigation(currentPositionId, moveBy);
            return;
        }

        int targetIndex = currentIndex + moveBy;
        // Moving past either end, e.g. index 0 with moveBy -2, builds a position with id -1 and
        // passes it to the usual navigation response handler.
        if (targetIndex < 0 || targetIndex >= positions.size()) {
            ResponseDocumentPosition terminator = new ResponseDocumentPosition();
            terminator.id = -1;
            onNavigatePositionResponse(terminator);
            return;
        }

        relaunchWithNavigatedPosition(positions.get(targetIndex));
    }

    /** True when the given response row is the picking position currently being displayed. */
    private boolean matchesCurrentPickingPosition(ResponseDocumentPosition p) {
        if (currentPosition == null) return false;
        // Ids are compared as primitive ints after null mapping, so == compares values rather than
        // Integer references. A row matches only when picking position, product and navigated
        // location all agree, and two nulls count as equal.
        return normNavId(p.id_picking_position) == normNavId(currentPosition.getPickingPositionId())
                && normNavId(p.product_id) == normNavId(currentPosition.getProductId())
                && normNavId(p.id_location_navigated) == normNavId(currentPosition.getIdLocationNavigated());
    }

    /**
     * Maps null to -1, so a stored id of -1 would match a missing id.
     */
    private int normNavId(Integer value) {
        return value == null ? -1 : value.intValue();
    }
    /*endregion*/


    @OnClick(R.id.content_receive_picking_position_details_common_lytLocation)
    public void onLocationClick(View v)
    {
        // Repeated taps are damped before any dialog is built.
        ClickUtils.preventTwoClick(v);

        //Check document settings
        ResponseWorkerGroupPermission workerGroupPermission = Session.getWorkerGroupPermission(30, activity);
        // Permission 30 with bit_value true blocks every manual location choice, before the
        // suggested-location and dialog paths are reached.
        if(workerGroupPermission != null && workerGroupPermission.bit_value)
        {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null, R.drawable.ic_warning_white_48dp,
                    activity, null, null);
            // The dialog is shown only while the activity is not finishing, since showing a window
            // on a finishing activity can throw.
            if(!activity.isFinishing())
                alertDialog.show();
            return;
        }

        // The suggested-location flow is used only when the position has details and
        // positionAction is not 11; otherwise the location is typed or scanned.
        if(positionHasDetails() && positionAction != 11)
        {
            if(currentSuggestedLocation != null && currentSuggestedLocation.block_manual_select)
            {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null, R.drawable.ic_warning_white_48dp,
                        activity, null, null);
                if(!activity.isFinishing())
                    alertDialog.show();
                return;
            }

            AlertDialogMessageInterface amb = selectedButton -> {
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                // The suggested location becomes the current one whatever its type; only type 2
                // also goes through setGroundLocation with its barcode.
                if((currentLocation = currentSuggestedLocation).id_location_type == 2)
                    setGroundLocation(currentLocation.barcode);
            };

            // A confirm dialog appears only when no location is chosen yet and a suggestion
            // exists; in every other case this click does nothing.
            if(currentLocation == null && currentSuggestedLocation != null)
            {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.document_confirm_location_message),
                        String.format("%1$s\n%2$s", currentSuggestedLocation.name, currentSuggestedLocation.code),
                        R.drawable.ic_info_outline_white_48dp, activity, amb, null,
                        0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
                if(!activity.isFinishing())
                    alertDialog.show();
            }
        } else {
            // The SSCC-scan flag from the dialog is not passed on; requestGetLocation always gets
            // false.
            InputLocationDialog.DialogListener inputLocationDialog = (locationCode,isSsccScan) -> requestGetLocation(locationCode,false);
            InputLocationDialog dialog = new InputLocationDialog(currentHead.location_to_id, currentHead.id, this, inputLocationDialog);

            dialog.show();
        }
    }

    @OnClick(R.id.content_receive_picking_position_details_common_lytItem)
    public void onItemClick(View v)
    {
        ClickUtils.preventTwoClick(v);
        if(!positionHasDetails()){
            InputProductDialog.DialogListener inputProductDialog = productId -> requestGetProduct(productId, null, "", null,false);
            String locationCode = currentLocation != null ? currentLocation.barcode : null;
            InputProductDialog inputProductDialogCurrent = new InputProductDialog(this, locationCode, currentHead.location_to_id ,inputProductDialog);
            inputProductDialogCurrent.setCustomerId(currentHead != null ? currentHead.customer_id : null);
            ResponseWorkerGroupPermission workerGroupPermission = Session.getWorkerGroupPermission(28, activity);
            // A missing permission 28 counts as enabled, so the last search code is prefilled
            // unless the permission is present and false.
            if(workerGroupPermission == null || workerGroupPermission.bit_value)// default is true
                inputProductDialogCurrent.setSearchText(productClickSearchCode);
            inputProductDialogCurrent.setShowServiceItemsOnly(allowOnlyService);
            inputProductDialogCurrent.show();
        } else
        {
            AlertDialogMessageInterface amb = selectedButton -> {
                currentProduct = currentSuggestedProduct;
                updateScreenWithCurrentProduct(currentProduct);
                // The amount summary goes to the stub that matches the product type: 1 item, 2
                // lot, 3 or 4 serial. Any other type updates no amount view.
                if(currentProduct.id_product_type == 1)
                    CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                            currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1,
                            itemStub.tvAmountPack2, false, activity);
                else if(currentProduct.id_product_type == 2)
                    CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                            currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1,
                            lotStub.tvAmountPack2, false, activity);
                else if(currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4)
                    CommonFunctions.refreshDetailSumAmountView(currentPosition.getAmountOnLocation(),
                            currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1,
                            serialStub.tvAmountPack2, false, activity);
                // Details are reloaded only when product, location and a stored position id all
                // exist.
                if(currentProduct != null && currentLocation != null && currentPosition.getId() != null)
                    requestGetPositionDetails(currentPosition.getId(), currentLocation.id);
            };
            // As with location, the confirm dialog appears only when no product is chosen and a
            // suggestion exists.
            if(currentProduct == null && currentSuggestedProduct != null)
            {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.document_confirm_product_message),
                        String.format( "%1$s\n%2$s", currentSuggestedProduct.name, currentSuggestedProduct.code),
                        R.drawable.ic_info_outline_white_48dp, activity, amb, null,
                        0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
                if(!activity.isFinishing())
                    alertDialog.show();
            }
        }
    }

    @OnClick(R.id.content_receive_picking_position_details_common_btn_partial_receive_sscc)
    public void onPartialReceiveSsccClick(View v) {
        ClickUtils.preventTwoClick(v);
        promptForPartialReceiveSscc();
    }

    @OnClick(R.id.content_receive_picking_position_details_common_btn_partial_receive_sscc_clear)
    public void onPartialReceiveSsccClearClick(View v) {
        ClickUtils.preventTwoClick(v);
        // Passing null turns partial SSCC receiving off.
        activatePartialReceiveSscc(null);
    }

    private void showManualDetailInput(String productBarcode)
    {
        // When every detail has been delegated to another position, no detail can be entered and
        // the mandatory-serial message is shown.
        if(!currentPosition.allDetailsDelegated()) //check if all details were delegated to other position - then block serial input
        {
            // The parsed GS1 data is reset so values from an earlier scan do not carry into this
            // entry.
            gs1AnalyseResult = new GS1();
            // Without both location and product confirmed, nothing is shown.
            if(locationConfirmed && productConfirmed)
            {
                fabMenu.close(true);
                // Products whose lot equals the due date use their own input instead of the detail
                // dialog.
                if(CommonFunctions.isLotEqualToDueDate(currentProduct)) {
                    showLotEqualsDueDateInput(null, null, null, null, null, null, null, true);
                } else
                {
                    InputDetailDialog.DialogListener inputDetailListener = (scanned_content) -> {

                        // Empty input continues to lot and date entry only when the product allows
                        // skipping the lot; otherwise it is ignored.
                        if(scanned_content!=null && !scanned_content.isEmpty())
                        {
                            // Typed text is wrapped so it goes through onCheckIfProductOrLocation
                            // like a scanned code.
                            ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
                            productOrLocation.scanned_object = 0;
                            productOrLocation.scanned_content = scanned_content;

                            // An alternate barcode of the position is never accepted as a detail;
                            // a null product compares against an empty code.
                            if(!CommonFunctions.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition, currentProduct != null ?currentProduct.comparison_code:"", scanned_content))
                                onCheckIfProductOrLocation(productOrLocation,false);
                            else
                                Snackbar.make(clContainer, String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), scanned_content), Snackbar.LENGTH_SHORT).show();
                        } else if(CommonFunctions.allowSkipLot(currentProduct))
                        {
                            showLotDateInput(null, null, false, true,null, null, null, null);
                        }
                    };
                    InputDetailDialog manualInputDetailDialog;
                    // Type 4 gets the serial hint; all other types get the dialog prefilled with
                    // productBarcode.
                    if(currentProduct.id_product_type == 4)
                        manualInputDetailDialog = new InputDetailDialog(this, currentProduct, inputDetailListener, getString(R.string.dialog_input_detail_hint_serial));
                    else
                        manualInputDetailDialog = new InputDetailDialog(this, currentProduct, inputDetailListener, "", false, productBarcode);

                    manualInputDetailDialog.show();
                }
            }
        }
        else
        {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity,
                    null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK);
            if(!activity.isFinishing())
                alertDialog.show();
        }
    }

    private void getStockAmount() {
        String serviceUrl = CommonFunctions.getServiceEndpoint(this, "AndroidCommonApi.svc/");
        WMSApi wmsApi = WMSApi.Companion.invoke(serviceUrl, this);
        WMSRepository wmsRepository = new WMSRepository(wmsApi);

        wmsRepository.getStockAmount(currentProductId, currentLocationId, Coroutines.INSTANCE.getContinuation((decimal, throwable) -> {
            // The continuation may run off the UI thread, so the view is updated through
            // runOnUiThread.
            activity.runOnUiThread(() -> {
                // A null result, which includes a failed call, shows "/". Otherwise trailing zeros
                // are dropped without scientific notation, e.g. 12.500 shows as "12.5" and 10.00
                // as "10" rather than "1E+1".
                stockAmount.setText(decimal != null ? decimal.stripTrailingZeros().toPlainString() : "/");
            });
        }));
    }

    public void checkIfWorkerHasDocumentErpSetting() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            Future<ResponseBoolean> responseBooleanFuture = executor.submit(() -> {
                Response<ResponseBoolean> respBody;
                RestInterface anInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                Call<ResponseBoolean> responseBooleanCall = anInterface.checkIfWorkerHasDocumentErpSetting(Session.getWorker(getApplicationContext()).getId_user(), 5);
                respBody = responseBooleanCall.execute();

                if (!CommonFunctions.requestIsErrorJson(activity, respBody)) {
                    if (respBody.body() != null) {
                        return respBody.body();
                    }
                }
                return null;
            });

            // get() blocks the calling thread until the request ends. The synchronous Retrofit
            // execute() runs on the pool thread because Android rejects network calls on the main
            // thread.
            ResponseBoolean result = responseBooleanFuture.get();

            // A null result, from an error response or an empty body, leaves the flag as it was,
            // false by default.
            if (result != null)
                this.actionStockTransferMenuOptionVisible = result.boolVal;
        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            // Shutdown is in finally so the pool thread ends on failure too.
            executor.shutdown();
        }
    }

    public void getSsccList() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            Future<List<RequestSsccData>> futureResponse = executor.submit(() -> {
                Response<List<RequestSsccData>> respBody;
                RestInterface anInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                // The list is fetched for the current document head only.
                Call<List<RequestSsccData>> responseCall = anInterface.getSsccList(this.currentHead.id, null, null, false);
                respBody = responseCall.execute();

                if (!CommonFunctions.requestIsErrorJson(activity, respBody)) {
                    if (respBody.body() != null) {
                        return respBody.body();
                    }
                }

                return null;
            });

            List<RequestSsccData> ssccs = futureResponse.get();
            // On a null result the previous sscc_list of the head is kept.
            if (ssccs != null) {
                if (this.currentHead.sscc_list == null)
                    this.currentHead.sscc_list = new ArrayList<>();

                this.currentHead.sscc_list = ssccs;
            }
        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            executor.shutdown();
        }
    }

    /**
     *  Stub item kategorije "SERIALIZIRAN"
     */
    public class SerialStub {
        @BindView(R.id.content_receive_picking_position_details_by_serial_tv_amount) TextView tvAmount;
        @BindView(R.id.content_receive_picking_position_details_by_serial_tv_amount1) ImageButtonWithColorCheck tvAmountPack1;
        @BindView(R.id.content_receive_picking_position_details_by_serial_tv_amount2) ImageButtonWithColorCheck tvAmountPack2;

        @BindView(R.id.content_receive_picking_position_details_by_serial_rv_position_serials) RecyclerView rvPosSerials;

        public PickingDocumentPositionsSerialsRecyclerAdapter listAdapter;

        public SerialStub(View view) {
            ButterKnife.bind(this, view);

            rvPosSerials.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));

            // The adapter needs a non-null details list, so an empty observable list is set first.
            if(currentPosition.getDocumentPositionDetailsList() == null)
                currentPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());

            listAdapter = new PickingDocumentPositionsSerialsRecyclerAdapter(currentPosition.getDocumentPositionDetailsList());
            rvPosSerials.setAdapter(listAdapter);

            PickingDocumentPositionsSerialsRecyclerAdapter.OnPositionDetailSelectionChangedListener cbl = positionDetail -> {
                // Selecting rows needs a location first, then a product; otherwise a warning is
                // shown and all rows are deselected so no selection remains without them.
                if (currentLocation != null)
                {
                    if(currentProduct != null){
                        ReceivePickingPositionDetailsActivity.this.changeToolBarText();
                        // Visible checkboxes switch to the delete menu; hiding them restores the
                        // default menu.
                        if (listAdapter.getCheckBoxVisibility())
                            newMenu = R.menu.menu_position_details_delete;
                        else
                        {
                            newMenu = defaultMenu;
                        }
                        // The options menu is rebuilt only when the menu actually changes.
                        if(newMenu != currentMenu){
                            currentMenu = newMenu;
                            invalidateOptionsMenu();
                        }
                    }
                    else
                    {
                        AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null,
                                R.drawable.ic_warning_white_48dp, activity, null);
                        if(!activity.isFinishing())
                            alertDialog.show();
                        listAdapter.deselectAllItems();
                    }
                } else // some location must be selected before all else
                {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first),null,R.drawable.ic_warning_white_48dp,activity,null);
                    if(!activity.isFinishing())
                        alertDialog.show();
                    listAdapter.deselectAllItems();
                }
            };

            PickingDocumentPositionsSerialsRecyclerAdapter.OnPositionDetailClickListener positionDetailClickListener = selectedPositionDetail -> {
                // Check if selected positionDetail is SSCC
                if (selectedPositionDetail.viewType == ViewType.SSCC.getValue()) {
                    // A true return from handleSsccRowClick means the click is handled and no
                    // content dialog is shown.
                    if (handleSsccRowClick(selectedPositionDetail))
                        return;

                    List<ResponseSsccData> ssccData = RequestSSCCDetails(selectedPositionDetail.getSSCCCode());
                    // When the SSCC content cannot be loaded, nothing is shown.
                    if (ssccData == null)
                        return;

                    SSCCContentAdapter adapter = new SSCCContentAdapter(ssccData);
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(String.format(activity.getString(R.string.sscc_content_title), selectedPositionDetail.getSSCCCode()),
                            null, R.drawable.ic_info_outline_white_24dp, activity,
                            null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK, adapter);

                    if (!activity.isFinishing())
                        alertDialog.show();

                    return;
                }

                // BigDecimal.equals compares scale as well as value, so only an amount that equals
                // BigDecimal.ZERO exactly opens the serial row action; an amount such as 0.00 does
                // not match. The row action applies only to product type 3.
                if(currentProduct != null && currentProduct.id_product_type == 3)
                {
                    if(BigDecimal.ZERO.equals(selectedPositionDetail.getDetailAmount()))
                        serialStubOnRowClicked(selectedPositionDetail.getSerial());
                }
            };

            // One call sets both the row click listener and the selection-change listener.
            listAdapter.setListeners(positionDetailClickListener, cbl); // this assigns both check change listener and row register onClick
            // A long press on an SSCC row asks before deleting it.
            listAdapter.setOnSsccRowLongClickListener(ssccPositionDetail -> confirmDeleteSsccRow(ssccPositionDetail));
        }
    }

    public class LotStub {
        @BindView(R.id.content_receive_picking_position_details_by_lot_rv_position_details)
        RecyclerView rvPosLots;

        @BindView(R.id.content_receive_picking_position_details_by_lot_tv_amount)
        TextView tvAmount;

        @BindView(R.id.content_receive_picking_position_details_by_lot_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;

        @BindView(R.id.content_receive_picking_position_details_by_lot_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;

        @BindView(R.id.content_position_details_by_lot_tv_lot_counter)
        TextView tvLotCount;

        public PickingDocumentPositionsLotsRecyclerAdapter listAdapter;

        /**
         * The options menu is only invalidated when the menu resource actually changes. The delete
         * menu is shown while row checkboxes are visible.
         */
        private void updateMenu() {
            changeToolBarText();
            int newMenuRes = listAdapter.getCheckBoxVisibility() ? R.menu.menu_position_details_delete : defaultMenu;
            if (newMenuRes != currentMenu) {
                currentMenu = newMenuRes;
                invalidateOptionsMenu();
            }
        }

        /**
         * Needs currentPosition and activity to be set before construction, because both are used
         * here.
         */
        public LotStub(View view) {
            ButterKnife.bind(this, view);

            RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(view.getContext());
            rvPosLots.setLayoutManager(manager);

            // The adapter is built on the position's own list, so a missing list is replaced
            // first. Otherwise the adapter would hold a list that the position does not share.
            if (currentPosition.getDocumentPositionDetailsList() == null)
                currentPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());

            listAdapter = new PickingDocumentPositionsLotsRecyclerAdapter(view.getContext(), currentPosition.getDocumentPositionDetailsList());
            listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // The header decorations are recomputed on a later main-loop message, after
                    // the move has been applied rather than while it is being dispatched.
                    new Handler().post(() -> rvPosLots.invalidateItemDecorations());
                }
            });

            rvPosLots.addItemDecoration(new PickingPositionDetailsLOTHeaderDecoration(activity));
            rvPosLots.setAdapter(listAdapter);

            PickingDocumentPositionsLotsRecyclerAdapter.OnPositionDetailSelectionChangedListener detailSelectionChangedListener = detail -> {
                // Selecting a detail requires a location. Without one, a warning is shown and
                // every selection is cleared.
                if (currentLocation != null) {
                    if (Session.getDocumentSetting(1105, activity).getIntValue() == 1 && !listAdapter.getCheckBoxVisibility()) {
                        // Details that have an id get a choice between update and delete. Details
                        // without an id go straight to delete selection.
                        boolean mode = detail.getId() != null;
                        // Marks the detail as checked and switches to the delete menu. Checkboxes
                        // are turned on only for details that have an id.
                        Runnable actionToDeleteDetail = () -> {
                            if (mode) listAdapter.ToggleCheckBoxVisibilityFromActivity(true);

                            if (detail != null) {
                                detail.setSelected(true);
                                listAdapter.getCheckedItems().add(detail);
                                listAdapter.updateItem(detail);
                            }
                            updateMenu();
                        };

                        if (mode) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(R.string.update_or_delete_question)
                                    .setPositiveButton(R.string.update, (dialog, id) ->
                                            showLotInformation(detail.getSerialLot() != null ? detail.getSerialLot() : detail.getSerial(), detail, false, false, null, null, null, null))
                                    .setNegativeButton(R.string.delete, (dialog, id) -> actionToDeleteDetail.run())
                                    .setNeutralButton(R.string.cancel, null)
                                    .show();
                        } else {
                            actionToDeleteDetail.run();
                        }
                    } else {
                        updateMenu();
                    }
                } else {
                    AlertDialog alertDialog;
                    alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, activity, null);
                    // The dialog is skipped while the activity is finishing, because its window is
                    // going away.
                    if (!activity.isFinishing())
                        alertDialog.show();
                    listAdapter.deselectAllItems();
                }
            };

            PickingDocumentPositionsLotsRecyclerAdapter.OnPositionDetailClickListener detailClickListener = detail -> {
                if (detail.viewType == ViewType.SSCC.getValue()) {
                    // A true result means the row click was fully handled, so no SSCC content is
                    // requested.
                    if (handleSsccRowClick(detail)) {
                        return;
                    }
                    List<ResponseSsccData> responseSsccDataList = RequestSSCCDetails(detail.getSSCCCode());

                    // A null result shows no dialog.
                    if (responseSsccDataList != null) {
                        SSCCContentAdapter sscccontentAdapter = new SSCCContentAdapter(responseSsccDataList);
                        AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(String.format(activity.getString(R.string.sscc_content_title), detail.getSSCCCode()), null, R.drawable.ic_info_outline_white_24dp, activity, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK, sscccontentAdapter);
                        if (!activity.isFinishing())
                            alertDialog.show();
                    }
                } else {
                    // Rows that are not SSCC are handled by their serial.
                    lotStubOnLotClicked(detail.getSerial());
                }
            };

            PickingDocumentPositionsLotsRecyclerAdapter.OnLotCountChangedListener lotCountChangedListener = integer -> tvLotCount.setText(String.format("%s %s", getString(R.string.item_count_with_dots), integer));

            listAdapter.setListeners(detailClickListener, detailSelectionChangedListener, lotCountChangedListener);
            // A long press on an SSCC row asks for confirmation before the row is removed.
            listAdapter.setOnSsccRowLongClickListener(detail -> confirmDeleteSsccRow(detail));
        }

    }

    public class ItemStub {
        @BindView(R.id.content_receive_picking_position_details_by_item_rv_sscc_details)
        RecyclerView rvPosSSCC;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount)
        TextView tvAmount;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount_counter)
        TextView tvCounter;

        @BindView(R.id.content_receive_picking_position_details_by_item_ib_remove)
        ImageButton ibRemove;

        @BindView(R.id.content_receive_picking_position_details_by_item_ll_amount)
        LinearLayout llAmount;

        @BindView(R.id.content_receive_picking_position_details_by_item_ib_add)
        ImageButton ibAdd;

        public DocumentPositionsItemsRecyclerAdapter listAdapter;

        public void clearAmountCounter() {
            tvCounter.setText("");
        }

        /**
         * Adds to the position the amount that one scan stands for. Settings are checked in
         * priority order 1017, 1014, 1015, 1016, and only the first one that applies is used. If
         * none applies, the amount stays zero and the scan changes nothing.
         */
        public void onScanAddAmount(String scannedBarcodeFull) {
            BigDecimal addAmount = BigDecimal.ZERO;

            if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
                // Fills the position up to its expected amount. For example, expected 10 with 4
                // already entered adds 6.
                addAmount = currentPosition.getExpectedAmount().subtract(currentPosition.getSumAmount());
            } else
                if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) { // Podpora GS1
                    // Uses the count from the GS1 barcode, but only when it parses to a number
                    // greater than zero.
                    addAmount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());

                } else
                    if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 && currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) { // "amount_in_pack_for_barcode"
                        // Only packs larger than one are used here. A pack amount of 1 falls
                        // through to the per-scan increment.
                        addAmount = currentProduct.amount_in_pack_for_barcode;
                    } else
                        if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) { // "Within one scan increment by 1"
                            addAmount = BigDecimal.ONE;
                        }

            // For positions with a negative expected amount, the increment is negated so that
            // scans move toward the target. Under 1017 the difference already carries the sign:
            // expected -10 with -4 entered gives -6, which must not be flipped again.
            if (addAmount != null && currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0) {
                // negative amount
                if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() != 1) {
                    addAmount = addAmount.negate();
                }
            }

            // Zero means no rule produced an amount, so no change is recorded.
            if (addAmount.compareTo(BigDecimal.ZERO) != 0) {
                itemStubOnChangeAmount(addAmount, null, scannedBarcodeFull);
            }
        }

        public ItemStub(View view) {
            ButterKnife.bind(this, view);

            llAmount.setOnClickListener(v -> {
                // Guards against a double tap opening the amount input twice.
                ClickUtils.preventTwoClick(v);
                itemStubOnAmountClick();
            });

            ibRemove.setOnClickListener(v -> {
                BigDecimal removeValue;
                // The true/false flag selects removal or addition. The amount itself comes from
                // the product's package limits.
                removeValue = CommonFunctions.LimitAmountOnPositionByPackages(currentProduct, getApplicationContext(), true);
                itemStubOnChangeAmount(removeValue, null, null);
            });

            ibAdd.setOnClickListener(v -> {
                BigDecimal addValue;
                addValue = CommonFunctions.LimitAmountOnPositionByPackages(currentProduct, getApplicationContext(), false);
                itemStubOnChangeAmount(addValue, null, null);
            });

            RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(view.getContext());
            rvPosSSCC.setLayoutManager(manager);


            listAdapter = new DocumentPositionsItemsRecyclerAdapter(view.getContext(), new ObservableArrayList<>());

            listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // Same deferral as for the lot list, so the SSCC headers follow moved rows.
                    new Handler().post(() -> rvPosSSCC.invalidateItemDecorations());
                }
            });

            rvPosSSCC.addItemDecoration(new PositionDetailsSSCCHeaderDecoration(activity));
            rvPosSSCC.setAdapter(listAdapter);

        }
    }
}
