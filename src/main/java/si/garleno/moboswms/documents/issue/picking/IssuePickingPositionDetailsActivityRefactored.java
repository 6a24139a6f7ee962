package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import butterknife.BindView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import retrofit2.Call;
import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.DeliveryServicesInput;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.SupportClasses.PackageTypesInput;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestIssueSscc;
import si.garleno.moboswms.domain.request.RequestSsccPartialIssueConfirmedAmount;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseDefaultPackageTypes;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJob;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;
import android.os.Bundle;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import butterknife.ButterKnife;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executors;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.ProductEditActivity;
import si.garleno.moboswms.domain.ClickUtils;
import android.view.Menu;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.DefaultLocationAssignment;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.ProductAddBarcodeActivity;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.response.ResponseAutomaticallyConfirmDocumentRefactored;
import java.util.concurrent.ExecutorService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.SupportClasses.SSCCReturnDialog;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import android.widget.DatePicker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.Calendar;
import si.garleno.moboswms.LotInformationDialogFragment;
import si.garleno.moboswms.PickingPositionNoteActivity;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseStock;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import android.util.Log;
import com.google.android.material.snackbar.Snackbar;
import java.util.Objects;
import si.garleno.moboswms.Interfaces.AlertDialogStockListRowClicked;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import java.io.Serializable;
import retrofit2.Callback;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.documents.issue.batchpicking.IssueBatchPickingDocumentsActivity;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.SupportClasses.DeliveryServicesChooseConsignmentPayer;
import si.garleno.moboswms.domain.request.RequestConsignmentPayer;
import si.garleno.moboswms.domain.request.RequestDocumentDeliveryServices;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.HelpActivity;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.PrintLabelActivity;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.adapters.DocumentPositionsItemsRecyclerAdapter;
import si.garleno.moboswms.documents.stocktransfer.StockTransferDetailsActivity;
import si.garleno.moboswms.domain.request.RequestPickingPositionPlaceholder;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.response.ResponseProductInfo;
import static si.garleno.moboswms.SupportClasses.CommonFunctions.isAfterPantheonMinDate;
import static si.garleno.moboswms.SupportClasses.CommonFunctions.requestIsErrorJson;
import static si.garleno.moboswms.SupportClasses.CommonFunctions.requestShowFailure;
import androidx.annotation.NonNull;
import java.util.concurrent.TimeUnit;
import si.garleno.moboswms.domain.request.RequestDocumentPositionDetailIds;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import java.util.Iterator;
import java.util.concurrent.Callable;
import si.garleno.moboswms.SupportClasses.InputDetailSearchDialog;
import si.garleno.moboswms.domain.response.ResponseStockOverview;
import si.garleno.moboswms.domain.response.ResponseStockOverviewList;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJobStatus;
import si.garleno.moboswms.domain.response.ResponseStockAllSerials;
import android.view.LayoutInflater;
import android.widget.EditText;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import si.garleno.moboswms.Interfaces.BarcodeScanInterface;
import si.garleno.moboswms.domain.response.ResponseSerial;
import si.garleno.moboswms.domain.response.ResponseSsccData;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import butterknife.OnClick;
import si.garleno.moboswms.SupportClasses.CommonFunctionsKotlin;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.Coroutines;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.SupportClasses.InputProductDialog;
import si.garleno.moboswms.domain.response.ResponseProductDefaultZone;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;
import androidx.recyclerview.widget.RecyclerView;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapterheaders.PickingPositionDetailsLOTHeaderDecoration;
import si.garleno.moboswms.adapterheaders.PositionDetailsSSCCHeaderDecoration;
import si.garleno.moboswms.adapters.PickingDocumentPositionsLotsRecyclerAdapterRefactored;
import si.garleno.moboswms.adapters.PickingDocumentPositionsSerialsRecyclerAdapterRefactored;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;


/**
 * Screen showing the details of one issue-picking position. It reads barcode scans from key
 * events, returns from other activities through result launchers, and runs UI-thread polling
 * through jobHandler.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;

    /**
     * Set outside the code shown, but used as the context for settings, dialogs and UI-thread
     * posts throughout the class.
     */
    Activity activity;
    /**
     * Intervals in milliseconds.
     */
    private static final long PROGRESS_OVERLAY_DELAY_MS = 1000L;
    private static final long CANCEL_ENABLE_AFTER_NO_UPDATE_MS = 1000L;
    private static final long JOB_POLL_INTERVAL_MS = 500L;
    /**
     * Its sign gives the navigation direction; 0 means no navigation is pending.
     */
    public int navigatePositionLocation;
    public ResponseProduct currentProduct;
 //za nenalagane izdaje
	public ResponseLocation currentLocation;
    public ResponseProduct currentSuggestedProduct;
    /**
     * Suggested location and product are only proposals. currentLocation and currentProduct take
     * their value only after the user confirms in the dialogs below.
     */
    public ResponseLocation currentSuggestedLocation;

    private boolean allowDispatchTouchEvent;
    private boolean allowOnlyService;

    @BindView(R.id.content_issue_picking_position_details_rl_amount_in_pack_for_product)
    RelativeLayout rlAmountInPackForProduct;
    @BindView(R.id.content_issue_picking_position_details_rl_amount_in_pack)
    RelativeLayout rlAmountInPack;
    @BindView(R.id.content_issue_picking_position_details_tv_amount_in_package)
    TextView tvAmountInPack;
    @BindView(R.id.content_issue_picking_position_details_tv_amount_in_package_for_product)
    TextView tvAmountInPackForProduct;
    Boolean refund;
    Boolean fromPickingSearch;

    //delivery services
    DeliveryServicesInput deliveryServicesInput;
    //package types dialog
    PackageTypesInput packageTypeInput;
    MultiAmountInput keyboard;

    //number of packages dialog
    SimpleAmountInput simpleAmountInput;
    private SimpleAmountInput ssccPartialIssueAmountInput;

    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    //endregion View binding


    //region Method flags and variables
    public ResponseDocumentHead currentHead;

    /**************************************************************************************************************************                        CLASS Extras                        */
    public DocumentPositionViewLine currentPosition;

    //package type dialog
    public int packageTypeGlobal;
    private Date packageDatePosition;
    private boolean preconfirmSameLocationAndProductOnNavigate;

    private boolean showCustomerOnPositionDetails;

    private ScheduledExecutorService scheduleTaskExecutor;

    ScheduledFuture<?> scheduledFuture;
    ScheduledFuture<?> navigationScheduledFuture;
    String sourceActivity;
    ResponseDocumentPositionList mDocumentPositionList;
    List<WorkerMenu> mWorkerMenuList;
    private GestureDetector gestureDetector;
    @BindView(R.id.gestureOverlay)
    GestureOverlayView gestureOverlay;

    //region View binding
    @BindView(R.id.content_issue_picking_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_issue_picking_position_details_common_ib_left)
    ImageButton ibNavigateBack;
    @BindView(R.id.content_issue_picking_position_details_common_ib_right)
    ImageButton ibNavigateForward;
    @BindView(R.id.activity_issue_picking_position_details_toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.content_issue_picking_position_details_common_tv_navigation_counter)
    TextView tvNavigationCounter;

    //Views - header
    @BindView(R.id.content_issue_picking_position_details_common_tv_warning)
    TextView tvWarning;
    @BindView(R.id.content_issue_picking_position_details_common_tv_warning_adr)
    TextView tvWarningAdr;
    /**
     * Holds the characters of a scan in progress. It is emptied after each completed scan.
     */
    public String scanBuffer = "";
    ////////LOCATION////
    @BindView(R.id.content_issue_picking_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_issue_picking_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    @BindView(R.id.content_issue_picking_position_details_common_tv_default_location_title)
    TextView tvDefaultLocation;
    @BindView(R.id.content_issue_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_issue_picking_position_details_common_tv_product_zone_1_title)
    TextView tvProductZone1;
    @BindView(R.id.content_issue_picking_position_details_common_tv_product_zone_2_title)
    TextView tvProductZone2;
    private boolean isLocationPreconfirmed;

    ////////CUSTOMER////
    @BindView(R.id.content_issue_picking_position_details_common_ll_customer)
    LinearLayout llCustomer;
    @BindView(R.id.content_issue_picking_position_details_common_tv_customer)
    TextView tvCustomer;
    @BindView(R.id.content_issue_picking_position_details_common_hard_reservation_ll_info)
    LinearLayout llHardReservation;
    @BindView(R.id.content_issue_picking_position_details_common_hard_reservation)
    TextView tvHardReservation;
    @BindView(R.id.content_issue_picking_position_details_common_ll_item)
    RelativeLayout llItem;
    ////////ITEM////
    /**
     * Item base view (always needed)
     */
    @BindView(R.id.content_issue_picking_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_issue_picking_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_issue_picking_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;
    @BindView(R.id.content_issue_picking_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_issue_picking_position_details_common_tv_oldest_fifo)
    TextView tvOldestFifo;
    private boolean isProductScanned;

    /**
     * Inflated informations
     */
    @BindView(R.id.stub_issue_picking_position_details_by_item)
    ViewStub vsItem;

    @BindView(R.id.stub_issue_picking_position_details_by_serial)
    ViewStub vsSerial;
    @BindView(R.id.stub_issue_picking_position_details_by_lot)
    ViewStub vsLot;
    @BindView(R.id.content_issue_picking_position_details_common_sum_picking_document_amount)
    TextView tvSumAmountOnOrder;
    @BindView(R.id.content_issue_picking_position_details_common_stock_amount_value)
    TextView stockAmount;

    //Views
    @BindView(R.id.fab_menu_issue_picking_position_details)
    FloatingActionMenu fabMenu;
    @BindView(R.id.fab_issue_picking_position_details_add_position)
    FloatingActionButton fabAddPosition;
    @BindView(R.id.fab_issue_picking_position_details_add_serial)
    FloatingActionButton fabAddSerial;
    @BindView(R.id.issue_progress_overlay)
    View issueProgressOverlay;
    @BindView(R.id.issue_progress_text)
    TextView issueProgressText;
    @BindView(R.id.issue_progress_percent)
    TextView issueProgressPercent;
    @BindView(R.id.issue_progress_bar)
    ProgressBar issueProgressBar;
    @BindView(R.id.issue_progress_cancel)
    Button issueProgressCancel;

  // region Variables

  ItemStub itemStub;
    SerialStub serialStub;
    LotStub lotStub;
    /**
     * A set, so adding the same id twice keeps one entry.
     */
    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
    GS1Parser gs1Parser = new GS1Parser();
    private String lastProcessedContents = null;

    //region lot
    private String barcodeFull = null;
    private String productCode = null;
    public boolean showAlert = true;

    /**
     * Stays true until the first detail response has been handled, so opening a position that is
     * already complete does not trigger closing or moving forward.
     */
    public boolean firstOpenCheckForActionWhenProcessed = true;
    public boolean positionDetailDeleted = false;
    public boolean showStockForLocation = true;
    private long mLastClickTime;
    /**
     * These start with empty values so the dialog code can read them before the server answers.
     */
    ResponseDefaultPackageTypes defaultPackageTypes = new ResponseDefaultPackageTypes();
    List<ResponseAdditionalServices> deliveryServices = new ArrayList<>();
    List<ResponsePackageTypes> packageTypes = new ArrayList<>();
    int upnDefaultSetting = 0;
    public String noteMessage = "";
    List<String> checkedServices = new ArrayList<>();
    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    List<String> DPDCodes = Arrays.asList(new String[]{"D", "D-COD", "D-DOCRET", "D-B2C", "D-COD-B2C", "D-SWAP",
            "D-TYRE", "D-TYRE-B2C", "D-B2C-PSD", "PAL", "D-COD-B2C-RP"});
    /**
     * -1 until looked up in startDocumentClosure.
     */
    public int deliveryCarrierId = -1;
    public boolean cashOnDelivery = false;
    /**
     * 1 asks the user for the payer, 0 sends payer 0 without asking.
     */
    public int chooseConsignmentPayer = 0;
    // Menu
    private MenuItem manuallyConfirmPositionMenuItem;
    private boolean actionStockTransferMenuOptionVisible = false;
    private boolean changeStockAmountDisplay = true;
    BigDecimal diffAmount = BigDecimal.ZERO;
    int defaultMenu = R.menu.menu_position_details_issue_picking;
    /**
     * This holds the menu resource currently inflated. It is compared before calling
     * invalidateOptionsMenu so the menu is rebuilt only when it really changes.
     */
    int currentMenu = defaultMenu;
    int newMenu = R.menu.menu_position_details_issue_picking;

    boolean isLocationConfirmedByUser = false;
    /**
     * Replaced on every scan; readers still check it for null.
     */
    private GS1 gs1AnalyseResult = new GS1();
    private boolean allowShowSerialLotDateInput = true;
    // Indikator user input-a
    private boolean userInput = false;
    boolean fragile = false;

    /**
     * These flags decide the tryHigh values sent with product lookups and device triggers.
     */
    boolean locationConfirmed = false;
    /**
     * Lot updates and serial row clicks are refused until this is true.
     */
    boolean productConfirmed = false;
    private boolean autoConfirmingLot = false;
    private boolean positionFilledByAutoConfirm = false;
    boolean isPositionNavigated = false;
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();
    private boolean noteShown = false;

    /**
     * Last known sum over all locations. A delete response subtracts the removed quantity from
     * this value.
     */
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;
    private boolean getProductOnDefaultLocationChanged = false;
    /**
     * Starts true and is cleared only when the server reports the document as not 100% filled.
     */
    boolean documentIsOneHundredPercentFilled = true;

    /**
     * False while a position request or the SSCC choice dialog is pending. Every path that ends
     * the pending work sets it back to true.
     */
    Boolean doneSendingAddAmountRequest = true;

    /**
     * Amount changes that arrive while a request or an SSCC choice is pending are kept here. They
     * are replayed in order once a request returns a response, and dropped on every other path.
     */
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();

    /**
     * Once set, these flags suppress repeated popups for the life of this activity instance.
     */
    boolean weightWarningWasShown = false;
    boolean dimensionWarningWasShown = false;
    boolean warningWasShown = false;
    boolean certificateWasShown = false;

    /**
     * Created during construction with no looper argument, so it uses the looper of the
     * constructing thread.
     */
    Handler externalDevicesHandler = new Handler();
    /**
     * Empty while no product is shown.
     */
    private String productClickSearchCode = "";

    // Product id sent with the position detail request; -1 when not set.
    int currentProductId = -1;
    /**
     * -1 until a location is chosen.
     */
    int currentLocationId = -1;
    private boolean firstOpenCheckForAutomaticLocationConfirmation = true;
    /**
     * Handles results from started activities. RESULT_OK calls callDocumentsActivity, code 16
     * closes the document and code 15 shows an error dialog. Every other code is ignored.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    callDocumentsActivity();
                } else if (result.getResultCode() == 16) {
                    // The session flag is stored before closeDocument runs.
                    Session.setLegacyCloseMethod(true, getApplicationContext());
                    closeDocument();
                } else if (result.getResultCode() == 15) {
                    // The message falls back to an empty string when the result carries no Intent.
                    String errorMessage = (result.getData() != null) ? result.getData().getStringExtra("ERROR_MESSAGE") : "";
                    AlertDialog alertWithMessage = CommonFunctions.getAlertWithMessage(getString(R.string.error_message_title), errorMessage, R.drawable.ic_warning_white_48dp, activity, null, null);
                    // A dialog shown on a finishing activity has no valid window, so it is skipped
                    // in that case.
                    if (!activity.isFinishing()) {
                        alertWithMessage.show();
                    }
                }
            }
    );
    /**
     * A null result from the GS1 assembler is ignored. Any other result is analysed like a scanned
     * barcode.
     */
    ActivityResultLauncher<GS1> GS1AssemblerLauncher = registerForActivityResult(
            new GS1AssemblerContract(),
            new ActivityResultCallback<GS1>() {
                @Override
                public void onActivityResult(GS1 result) {
                    if (result == null) {
                        return;
                    }
                    // The second argument is true for barcodes that come from the assembler.
                    AnalyseBarcode(result, true);
                }
            });
    /**
     * This handler is bound to the main looper, so runnables posted to it run on the UI thread and
     * may touch views.
     */
    private final Handler jobHandler = new Handler(Looper.getMainLooper());
    private Runnable jobPollRunnable = null;

    /**
     * Together with issueStartInFlight, this decides whether an issue job counts as active for the
     * overlay and Cancel.
     */
    private boolean jobPollingActive = false;

    // Tracks an issue start request that is still in flight.
    private boolean issueStartInFlight = false;
    /**
     * Held so that Cancel can abort the start request while it is still running.
     */
    private Call<ResponseIssueSsccJob> issueStartCall = null;
    private String currentJobId = null;
    private RequestIssueSscc lastIssueSsccRequest = null;
    /**
     * Final, so the list instance is never replaced, though its contents can still change.
     */
    private final List<RequestSsccPartialIssueConfirmedAmount> partialIssueConfirmedAmounts = new ArrayList<>();
  // When set, the user is prompted for return/issue SSCC codes.
  private boolean partialIssueTrackingChecked = false;
    private int lastProgressShown = -1;
    private boolean overlayShown = false;
    private long lastProgressUpdateAt = 0;
    private Runnable delayedOverlayShowRunnable = null;
    private Runnable cancelEnableWatchdogRunnable = null;

    /**
     * Key and result of the last successful product lookup, reused by requestGetProduct for an
     * identical request.
     */
    private Integer lastId = null;
    private String lastBarcode = null;
    private String lastSerialOrLot = null;
    private ResponseProductList lastResponse = null;
 // when set, the stock list for the product is shown

	public int warehouseId = 0;

    /**
     * Builds the activity's context with the language chosen in preferences. The device language
     * is used when no preference is stored.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = PreferenceManager.getDefaultSharedPreferences(newBase)
                .getString("pref_header_language", Locale.getDefault().getLanguage());
        // The stored value "default" means follow the device language.
        if (language != null && !language.isEmpty() && language.equals("default")) {
            language = Locale.getDefault().getLanguage();
        }
        // The context is wrapped before super is called, so resources resolve in the chosen locale
        // from the start.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    BigDecimal guardValue = BigDecimal.ZERO;
    /**
     * Volatile, so a value written on one thread is visible to reads on another without locking.
     */
    private volatile BigDecimal latestValue = BigDecimal.ZERO;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Scanner input arrives as ordinary key events. Characters collect in scanBuffer until
        // ENTER is released, and the whole buffer is then handled as one barcode. When the hook is
        // off, every key goes to normal dispatch.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // getUnicodeChar returns 0 for keys with no printable character, such as
                    // modifiers, so those keys add nothing to the buffer.
                    if (event.getUnicodeChar(event.getMetaState()) != 0) {
                        scanBuffer += (char)event.getUnicodeChar(event.getMetaState());
                    }
                } else {
                    // The ENTER press is consumed while a scan is pending, so the focused view
                    // never acts on it. ENTER with an empty buffer falls through to normal
                    // dispatch.
                    if (!scanBuffer.isEmpty()) return true;
                }
            } else {
                // Only the ENTER release ends a scan. Its matching press was already consumed
                // above, so neither half of the pair reaches the views.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!scanBuffer.isEmpty()) {
                        // Focus moves to tvAction before the barcode is handled.
                        setFocusToTvAction();
                        barcodeScannerFired(scanBuffer);
                        // The buffer is cleared only after barcodeScannerFired returns, so the
                        // next scan starts empty.
                        scanBuffer = "";
                        return true;
                    }
                }
            }
        }

        // Keys not consumed by the scan handling above keep their normal behaviour.
        return super.dispatchKeyEvent(event);
    }

    private void setFocusToTvAction() {
        if (tvAction != null) {
            // In touch mode a view takes focus only if it is focusable in touch mode. Without this
            // line, requestFocus would fail there.
            tvAction.setFocusableInTouchMode(true);
            tvAction.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_picking_position_details);
        ButterKnife.bind(this);

        // Started fresh, the intent extras are read with the same keys as a saved state, so both
        // paths share the restore code below.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        activity = this;
        setSupportActionBar((Toolbar) findViewById(R.id.activity_issue_picking_position_details_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getParcelable("DOCUMENT_POSITION");

            currentHead = savedInstanceState.getParcelable("DOCUMENT_HEAD");
            sourceActivity = savedInstanceState.getString("SOURCE_ACTIVITY");
            isPositionNavigated = savedInstanceState.getBoolean("DOCUMENT_POSITION_IS_NAVIGATED");
            isProductScanned = savedInstanceState.getBoolean("PRODUCT_PRECONFIRMED");
            isLocationPreconfirmed = savedInstanceState.getBoolean("LOCATION_PRECONFIRMED");
            noteMessage = savedInstanceState.getString("NOTE_MESSAGE");
            // An empty scanned code counts as absent, and productCode stays null.
            if (savedInstanceState.getString("SCANNED_PRODUCT_CODE") != null && !savedInstanceState.getString("SCANNED_PRODUCT_CODE").equals("")) {
                productCode = savedInstanceState.getString("SCANNED_PRODUCT_CODE");
            }
            allowOnlyService = savedInstanceState.getBoolean("ALLOW_ADD_ONLY_SERVICES");
            fragile = savedInstanceState.getBoolean("FRAGILE");
            long time = savedInstanceState.getLong("PACKAGE_DATE_POSITION");
            // A stored time of 0 or less means no package date, and packageDatePosition stays
            // null.
            if (time > 0) {
                packageDatePosition = new Date(time);
            }
            mDocumentPositionList = new ResponseDocumentPositionList(savedInstanceState.getParcelableArrayList("DOCUMENT_POSITION_LIST"));
            fromPickingSearch = savedInstanceState.getBoolean("PICKING_SEARCH");
            refund = savedInstanceState.getBoolean("REFUND");

            if (savedInstanceState.getSerializable("WORKER_MENU_LIST") != null) {
                mWorkerMenuList = (List<WorkerMenu>) savedInstanceState.getSerializable("WORKER_MENU_LIST");
            }

            // Restore cached oldest FIFO date for product types 2 and 3
            long oldestFifoDate = savedInstanceState.getLong("OLDEST_FIFO_INSERT_DT", 0);
            // The FIFO line is shown only for product types 2 and 3 and only when a positive date
            // was stored. The location code is appended in parentheses only when it is not empty.
            if (oldestFifoDate > 0) {
                if (currentPosition != null &&
                    (currentPosition.getProduct_Type() == 2 || currentPosition.getProduct_Type() == 3)) {
                    String fifoDateFormatted = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(oldestFifoDate));
                    String fifoLocationCode = savedInstanceState.getString("OLDEST_FIFO_LOCATION_CODE", "");
                    String fifoText = getString(R.string.fifo_date) + " " + fifoDateFormatted;
                    if (!fifoLocationCode.isEmpty()) fifoText += " (" + fifoLocationCode + ")";
                    tvOldestFifo.setText(fifoText);
                    tvOldestFifo.setVisibility(View.VISIBLE);
                }
            }
        }

        initPartialIssueTrackingCheckbox();

        if (currentPositionDetail == null)
            currentPositionDetail = new DocumentPositionViewLine.ProductPick();

        if (currentPosition == null)
            currentPosition = new DocumentPositionViewLine();

        // When the position has no warehouse, currentHead must be non-null, or this line throws.
        warehouseId = currentPosition.getId_Warehouse() != null
                ? currentPosition.getId_Warehouse()
                : currentHead.location_from_id;

        checkIfWorkerHasDocumentErpSetting();

        createEvents();

        initIssueProgressUi();
        // Each of these document settings counts as on only when its value is exactly 1. Any other
        // value turns the feature off.
        boolean suggestEnteredProduct = Session.getDocumentSetting(1034, getApplicationContext()).getIntValue() == 1;

        showCustomerOnPositionDetails = Session.getDocumentSetting(1117, getApplicationContext()).getIntValue() == 1;

        preconfirmSameLocationAndProductOnNavigate = Session.getDocumentSetting(1128, getApplicationContext()).getIntValue() == 1;

        if (showCustomerOnPositionDetails && currentPosition != null) {
            String customer = currentPosition.getPicking_Head_Customer_Name();
            if (customer != null && !customer.isEmpty()) {
                tvCustomer.setText(customer);
                llCustomer.setVisibility(View.VISIBLE);
            }
        }

        if (currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) == 0 && currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) == 0) {

            if (currentPosition.getSource_Id_Location_From() != null) {
                // The location is only proposed and shown as awaiting confirmation, unless it was
                // preconfirmed or setting 1031 equals 1. In those cases it is loaded directly.
                if (!isLocationPreconfirmed && Session.getDocumentSetting(1031, getApplicationContext()).getIntValue() != 1) {
                    requestGetSuggestedLocationByLocationId(currentPosition.getSource_Id_Location_From());
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
                } else {
                    requestGetLocationbyId(currentPosition.getSource_Id_Location_From());
                }
            } else {
                String groundLocation = getGroundLocation();
                int groundLocationWarehouseId = getGroundLocationWarehouseId();
                // A stored ground location is used only when one exists for this source screen and
                // its warehouse matches this position's warehouse. The value -1 means no warehouse
                // is stored or the source is neither picking screen.
                if (groundLocation != null && groundLocationWarehouseId != -1 && groundLocationWarehouseId == warehouseId) {
                    requestGetSuggestedLocation(groundLocation);
                } else {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
                }
            }

            // A product id of -1 is treated the same as no product.
            if (currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1) {
                if (!isProductScanned && !suggestEnteredProduct) {
                    requestGetSuggestedProduct(currentPosition.getId_Product(), null);
                } else {
                    requestGetProduct(currentPosition.getId_Product(), null, "");
                }
            } else {
                setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
            }

            if (currentSuggestedProduct != null || currentProduct != null) {
                updateScreenWithProductWarnings(currentProduct != null ? currentProduct : currentSuggestedProduct);
            }

            if (currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1) {
                requestNavigatedDetailsForPickingPosition();
            }
        } else {
            // Bookkeeping type 2 needs no source location. Any other type without one shows an
            // error and loads neither location nor product.
            if (currentPosition.getSource_Id_Location_From() == null && currentPosition.getId_Bookkeeping_Type() != 2) {
                Toast.makeText(this, R.string.navigation_error_navigated_location_id_is_null, Toast.LENGTH_LONG).show();
            } else {
                if (currentPosition.getId_Bookkeeping_Type() != 2) {
                    if (!isLocationPreconfirmed && Session.getDocumentSetting(1031, getApplicationContext()).getIntValue() != 1) {
                        requestGetSuggestedLocationByLocationId(currentPosition.getSource_Id_Location_From());
                    } else {
                        // When the head's location_from_blockade is 1, the lookup uses warehouseId
                        // instead of the position's source location.
                        if (currentHead.location_from_blockade == 1) {
                            requestGetLocationbyId(warehouseId);
                        } else {
                            requestGetLocationbyId(currentPosition.getSource_Id_Location_From());
                        }
                    }
                }

                requestNavigatedDetailsForPickingPosition();
                if (!isProductScanned && !suggestEnteredProduct) {
                    requestGetSuggestedProduct(currentPosition.getId_Product(), null);
                } else {
                    requestGetProduct(currentPosition.getId_Product(), null, "");
                }
            }
        }

        // Launchers must be registered before the activity is started, so this stays in onCreate.
        // The warning click handler set in createEvents reads this field only when clicked, which
        // is after onCreate has finished.
        ProductEditActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The edited product replaces whichever of currentProduct or
                        // currentSuggestedProduct is in use. When neither is set, it becomes the
                        // suggested product.
                        ResponseProduct updatedProduct = result.getData().getParcelableExtra("PRODUCT");
                        if (currentProduct != null) {
                            currentProduct = updatedProduct;
                        } else {
                            currentSuggestedProduct = updatedProduct;
                        }
                        updateScreenWithProductWarnings(updatedProduct);
                    }
                });

        gestureOverlay.addOnGestureListener(this);
    }

    /**
     * Hides the issue progress overlay and sets up the cancel button, which cancels
     * the pending issue start call and stops job polling.
     */
    private void initIssueProgressUi() {
        showIssueProgress(false);
        setCancelEnabled(false);

        if (issueProgressCancel != null) {
            issueProgressCancel.setOnClickListener(v -> {
                if (!issueProgressCancel.isEnabled()) return;

                // With no start call in flight and no polling, Cancel only closes the overlay and
                // shows no error. This is the path that the enabled-override in setCancelEnabled
                // keeps reachable.
                if (!isIssueJobActive()) {
                    stopCancelEnableWatchdog();
                    showIssueProgress(false);
                    return;
                }

                // Cancel the pending API call (if any).
                if (issueStartCall != null) {
                    // Exceptions from cancel are ignored. The field is cleared so a later Cancel
                    // does not cancel the same call again.
                    try { issueStartCall.cancel(); } catch (Exception ignored) {}
                    issueStartCall = null;
                }

                stopJobPolling();

                // hide overlay immediately (do not show stuck spinner after cancel)
                cancelDelayedOverlayShow();
                stopCancelEnableWatchdog();

                showIssueProgress(false);
                showError("Cancelled by user");
            });
        }
    }

    /** True while we are actively waiting for an async ISSUE job (start or polling). */
    private boolean isIssueJobActive() {
        return issueStartInFlight || jobPollingActive;
    }

    /**
     * Enables or disables the cancel button. A disable request is ignored while the
     * overlay is visible and no issue job is active.
     */
    private void setCancelEnabled(boolean enabled) {
        final boolean overlayVisible = (issueProgressOverlay != null)
                && (issueProgressOverlay.getVisibility() == View.VISIBLE);

        // A disable request is overridden while the overlay is showing and no job is active, so
        // the user can still close a leftover overlay. For example, enabled=false with the overlay
        // visible and both job flags false gives desired=true.
        final boolean desired = enabled || (overlayVisible && !isIssueJobActive());

        if (issueProgressCancel != null) {
            issueProgressCancel.setEnabled(desired);
            issueProgressCancel.setClickable(desired);
            // Half opacity is the only visual cue for the disabled state.
            issueProgressCancel.setAlpha(desired ? 1.0f : 0.5f);
        }
    }

    /**
     * The stored ground location is kept per source screen. Sources other than the two picking
     * screens get null.
     */
    private String getGroundLocation() {
        if (isIssueBatchPickingSourceActivity())
            return CommonFunctions.getFromGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE, activity, currentHead);
        if (isIssuePickingSourceActivity())
            return CommonFunctions.getFromGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, activity, currentHead);
        return null;
    }

    /**
     * Returns false without storing anything when the source is neither picking screen.
     */
    private boolean setGroundLocation(String groundLocation) {
        if (isIssueBatchPickingSourceActivity()) {
            CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE, groundLocation, activity);
            return true;
        }
        if (isIssuePickingSourceActivity()) {
            CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, groundLocation, activity);
            return true;
        }
        return false;
    }

    private int getGroundLocationWarehouseId() {
        if (isIssueBatchPickingSourceActivity())
            return CommonFunctions.getGroundLocationWarehouseId(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_WAREHOUSE_ID, activity);
        if (isIssuePickingSourceActivity())
            return CommonFunctions.getGroundLocationWarehouseId(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_WAREHOUSE_ID, activity);
        return -1;
    }

    /**
     * Returns false without storing anything when the source is neither picking screen.
     */
    private boolean setGroundLocationWarehouseId(int warehouseId) {
        if (isIssueBatchPickingSourceActivity()) {
            CommonFunctions.setGroundLocationWarehouseId(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_WAREHOUSE_ID, warehouseId, activity);
            return true;
        }
        if (isIssuePickingSourceActivity()) {
            CommonFunctions.setGroundLocationWarehouseId(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_WAREHOUSE_ID, warehouseId, activity);
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The blank position created in onCreate has neither id, so it is not saved. After
        // recreation onCreate then builds a new blank one.
        if (currentPosition != null && (currentPosition.getId_Document_Position() != null || currentPosition.getId_Order_Position() != null))
            outState.putParcelable("DOCUMENT_POSITION", currentPosition);

        outState.putParcelable("DOCUMENT_HEAD", currentHead);
        outState.putParcelable("LOCATION", currentLocation);
        outState.putParcelable("PRODUCT", currentProduct);
        outState.putString("SOURCE_ACTIVITY", sourceActivity);
        // Only these keys are written. After recreation the other keys onCreate reads come back as
        // false, 0 or null, because onCreate reads this bundle instead of the intent extras.
        super.onSaveInstanceState(outState);
    }

    private boolean isIssueBatchPickingSourceActivity() {
        return "ISSUE_BATCH_PICKING_DOCUMENTS".equals(sourceActivity);
    }

    private boolean isIssuePickingSourceActivity() {
        return "ISSUE_PICKING_DOCUMENTS".equals(sourceActivity);
    }

    private void createEvents() {
        changeFabMenuVisibility();
        fabAddPosition.setOnClickListener(view -> {
            ClickUtils.preventTwoClick(view);
            onFabAddNewPositionClicked();
        });

        fabAddSerial.setOnClickListener(view -> {
            ClickUtils.preventTwoClick(view);
            showAvailableDetailList();
        });

        fabMenu.setOnMenuButtonClickListener(view -> {
            onFabMenuClicked();
        });

        // A ViewStub can be inflated only once, so createEvents must run once per instance. It
        // must also run before any code that uses itemStub, lotStub or serialStub.
        View itemStubView = vsItem.inflate();
        itemStub = new ItemStub(itemStubView);

        View lotStubView = vsLot.inflate();
        lotStub = new LotStub(lotStubView);

        View serialStubView = vsSerial.inflate();
        serialStub = new SerialStub(serialStubView);

        // After inflate, setVisibility on a ViewStub applies to the inflated layout, so these
        // lines hide all three layouts until one is chosen.
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsItem.setVisibility(View.GONE);

        tvWarning.setOnClickListener(view -> {
            ClickUtils.preventTwoClick(view);
            // Without worker group permission 26, tapping the warning does nothing.
            if (!Session.getWorkerGroupPermission(26, activity).bit_value)
                return;

            Intent intent = new Intent(activity, ProductEditActivity.class);
            intent.putExtra("PRODUCT", (currentProduct == null ? currentSuggestedProduct : currentProduct));
            ProductEditActivityResultLauncher.launch(intent);
        });

        clearScannAction();

        // A single-thread scheduler, so scheduled tasks run one at a time.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
    }

    private void onFabMenuClicked() {
        // The GS1 parse result is cleared on every menu tap.
        gs1AnalyseResult = new GS1();
        if (currentProduct != null) {
            // Product type 1 adds a new position at once. Other types open or close the menu.
            // Nothing happens while no product is confirmed.
            if (currentProduct.id_product_type == 1)
                onFabAddNewPositionClicked();
            else {
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                } else {
                    fabMenu.open(true);
                }
            }
        }
    }

    private void onFabAddNewPositionClicked() {
        if (currentProduct != null) {
            // Only a location of type 2 is handed to the new instance.
            if (currentLocation != null && currentLocation.id_location_type == 2) {
                restartActivity(currentLocation);
            } else {
                restartActivity();
            }
        }
    }

    private void restartActivity(ResponseLocation location) {
        restartActivity(location, R.anim.slide_in, R.anim.slide_out);
    }

    private void restartActivity() {
        restartActivity(null);
    }

    private void restartActivity(ResponseLocation location, int inAnimation, int outAnimation) {
        // The new instance receives only the head, the product-preconfirmed flag, the optional
        // location and the source screen. It therefore starts with an empty position, and its
        // warehouse falls back to the head's location_from_id.
        finish();
        overridePendingTransition(inAnimation, outAnimation);
        Intent intent = new Intent(getApplicationContext(), IssuePickingPositionDetailsActivityRefactored.class);
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        intent.putExtra("PRODUCT_PRECONFIRMED", isProductScanned);
        if (location != null)
            intent.putExtra("LOCATION", location);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // currentMenu switches between the default menu and the delete-selection menu, so every
        // item below is looked up with a null check.
        getMenuInflater().inflate(currentMenu, menu);
        changeFabMenuVisibility();
        changeToolBarText();

        MenuItem scan_helper = menu.findItem(R.id.action_scan_helper);

        if (scan_helper != null) {
            scan_helper.setChecked(CommonFunctions.isScanHelperOn(activity));
        }

        MenuItem goForward = menu.findItem(R.id.action_go_forward_when_position_processed);
        if (goForward != null) {
            goForward.setChecked(CommonFunctions.getBooleanPreference(this, "go_forward_when_position_processed"));
        }
        MenuItem partialTracking = menu.findItem(R.id.action_partial_issue_sscc_tracking);
        if (partialTracking != null) {
            // Partial SSCC tracking can be toggled only when setting 1132 is 1 and setting 1133 is
            // not 1.
            boolean pickConfirm = Session.getDocumentSetting(1132, activity).getIntValue() == 1, pickConfirmFor = Session.getDocumentSetting(1133, activity).getIntValue() == 1;
            partialTracking.setChecked(partialIssueTrackingChecked);
            partialTracking.setEnabled(pickConfirm && !pickConfirmFor);
        }

        if (menu.findItem(R.id.action_print_label) != null)
            menu.findItem(R.id.action_print_label).setVisible(Session.getDocumentSetting(1085, activity).getIntValue() == 1);
        // In the default menu, productConfirmed replaces the setting-based visibility set just
        // above.
        if (currentMenu == defaultMenu)
            menu.findItem(R.id.action_print_label).setVisible(productConfirmed);

        if (menu.findItem(R.id.action_stock_transfer) != null)
            menu.findItem(R.id.action_stock_transfer).setVisible(actionStockTransferMenuOptionVisible);

        if (menu.findItem(R.id.action_print_sscc_label) != null)
            menu.findItem(R.id.action_print_sscc_label).setVisible(Session.getDocumentSetting(1086, activity).getIntValue() == 1);

        if (menu.findItem(R.id.action_manually_confirm_position) != null) {
            manuallyConfirmPositionMenuItem = menu.findItem(R.id.action_manually_confirm_position);
            // Visible when setting 1098 is 1 or 3.
            manuallyConfirmPositionMenuItem.setVisible(Session.getDocumentSetting(1098, activity).getIntValue() == 1 || Session.getDocumentSetting(1098, activity).getIntValue() == 3);
            // Enabled once the product is confirmed and either the location is confirmed or the
            // position's bookkeeping type is 2.
            manuallyConfirmPositionMenuItem.setEnabled(productConfirmed && locationConfirmed || (productConfirmed && currentPosition.getId_Bookkeeping_Type() == 2));
        }
        if (menu.findItem(R.id.action_sscc_details) != null) {
            MenuItem mi = menu.findItem(R.id.action_sscc_details);
            mi.setVisible(true);
        }
        if (menu.findItem(R.id.action_open_vision_scan) != null)
            menu.findItem(R.id.action_open_vision_scan).setVisible(CommonFunctions.isVisionScanAppAvailable(activity));

        return true;
    }

    /**
     * In delete mode the title shows the checked count from the lot list (product type 2) or the
     * serial list (types 3 and 4). For other types the title is left as it was. Outside delete
     * mode it is cleared.
     */
    private void changeToolBarText(){
        if (currentMenu == R.menu.menu_position_details_delete) {
            if(currentPosition.getProduct_Type()==2){
                toolbarTitle.setText(String.format(getString(R.string.action_selected_items), lotStub.listAdapter.getCheckedItems().size()));
            }else if(currentPosition.getProduct_Type()==3||currentPosition.getProduct_Type()==4 ){
                toolbarTitle.setText(String.format(getString(R.string.action_selected_items), serialStub.listAdapter.getCheckedItems().size()));
            }
        } else {
            toolbarTitle.setText("");
        }
    }


    private void changeFabMenuVisibility() {
        // Closed first so the menu is never left open when its visibility changes.
        fabMenu.close(true);
        if (currentMenu == R.menu.menu_position_details_delete) {fabMenu.setVisibility(View.GONE); return;}
        // Setting 2001 equal to 1 shows the menu for any product. Otherwise only product types 2,
        // 3 and 4 get it, and those hide the add-position button.
        if (Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1)
            fabMenu.setVisibility(View.VISIBLE);
        else if (currentProduct != null && (currentProduct.id_product_type == 2 || currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4)) {
            fabAddPosition.setVisibility(View.GONE);
            fabMenu.setVisibility(View.VISIBLE);
        } else
            fabMenu.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        if (item.getItemId() == R.id.action_close_document) {
            this.onCloseDocumentClick();
        }
        if (item.getItemId() == R.id.action_show_note) {
            goToPositionNoteActivity();
        }
        if(item.getItemId() == R.id.action_delete_selection){
            if(currentPosition.getProduct_Type()==2){
                if(lotStub!=null&&lotStub.listAdapter!=null){
                    // An empty selection sends no delete request.
                    if(!lotStub.listAdapter.getCheckedItems().isEmpty())
                        requestDeleteSerials(lotStub.listAdapter.getCheckedItems());
                }
            }else if(currentPosition.getProduct_Type()==3 || currentPosition.getProduct_Type()==4){
                if(serialStub!=null&&serialStub.listAdapter!=null){
                    if(!serialStub.listAdapter.getCheckedItems().isEmpty())
                        requestDeleteSerials(serialStub.listAdapter.getCheckedItems());
                }
            }
        }
        if(item.getItemId() == R.id.action_select_all){
            if(currentPosition.getProduct_Type()==2){
                if(lotStub!=null&&lotStub.listAdapter!=null){
                    lotStub.listAdapter.selectAllItems();
                }
            }else if(currentPosition.getProduct_Type()==3||currentPosition.getProduct_Type()==4){
                if(serialStub!=null&&serialStub.listAdapter!=null){
                    serialStub.listAdapter.selectAllItems();
                }
            }
            // Keeps the selected-items count in the title in step with the selection.
            changeToolBarText();
        }
        if(item.getItemId() == R.id.action_deselect_all){
            if(currentPosition.getProduct_Type()==2){
                if(lotStub!=null&&lotStub.listAdapter!=null){
                    lotStub.listAdapter.deselectAllItems();
                }
            }else if(currentPosition.getProduct_Type()==3||currentPosition.getProduct_Type()==4){
                if(serialStub!=null&&serialStub.listAdapter!=null){
                    serialStub.listAdapter.deselectAllItems();
                }
            }
            // Leaves delete mode. invalidateOptionsMenu rebuilds the menu, which also resets the
            // FAB menu and the toolbar title.
            currentMenu = defaultMenu;
            invalidateOptionsMenu();
        }
        if (item.getItemId() == R.id.action_scan_helper) {
            boolean newValue = !CommonFunctions.isScanHelperOn(activity);
            CommonFunctions.setScanHelper(activity, newValue);
            item.setChecked(newValue);
        }
        if (item.getItemId() == R.id.action_print_label) {
            showPrintLabelActivity(false);
        }
        if (item.getItemId() == R.id.action_print_sscc_label) {
            showPrintLabelActivity(true);
        }

        if (item.getItemId() == R.id.action_stock_overview) {
            showStockOverviewActivity();
        }
        if (item.getItemId() == R.id.action_stock_transfer) {
            showStockTransferActivity();
        }
        if (item.getItemId() == R.id.action_open_vision_scan) {
            CommonFunctions.openVisionScanApp(this);
        }
        if (item.getItemId() == R.id.action_remove_all) {
            if (currentPosition != null && !currentPosition.getPicks().isEmpty()) {
                // Location is only reset when no pick is bound to a picking position detail
                boolean hasPickingDetail = false;
                for (DocumentPositionViewLine.ProductPick p : currentPosition.getPicks()) {
                    if (p.getId_Picking_Position_Detail() != null) {
                        hasPickingDetail = true;
                        break;
                    }
                }
                if (!hasPickingDetail) {
                    currentLocation = null;
                    tvLocationCode.setText("");
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Focused);
                    setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
                }
            }
        }
        if (item.getItemId() == R.id.action_product_info) {
            showProductInfo();
        }
        if (item.getItemId() == R.id.action_default_location_assignment) {
            // Tells onResume to reload the product when this activity comes back to the
            // foreground.
            getProductOnDefaultLocationChanged = true;
            Intent defaultLocationAssignIntent = new Intent(getApplicationContext(), DefaultLocationAssignment.class);
            defaultLocationAssignIntent.putExtra("PRODUCT", currentProduct);
            defaultLocationAssignIntent.putExtra("WAREHOUSE_ID", warehouseId);
            startActivity(defaultLocationAssignIntent);
        }
        if (item.getItemId() == R.id.action_go_forward_when_position_processed) {
            boolean pref = CommonFunctions.getBooleanPreference(this, "go_forward_when_position_processed");
            CommonFunctions.setBooleanPreference(this, "go_forward_when_position_processed", !pref);
            item.setChecked(!pref);
        }
        if (item.getItemId() == R.id.action_partial_issue_sscc_tracking) {
            // The field is what onCreateOptionsMenu shows. The preference keeps the choice.
            item.setChecked(partialIssueTrackingChecked = !item.isChecked());
            CommonFunctions.setBooleanPreference(this, "partial_issue_sscc_tracking_checked", partialIssueTrackingChecked);
        }
        if (item.getItemId() == R.id.action_show_position_note) {
            AlertDialog positionNoteDialog = CommonFunctions.getDocumentPositionNoteDialog(this, currentPosition.getId_Document_Position());
            if (positionNoteDialog != null) positionNoteDialog.show();
        }
        if (item.getItemId() == R.id.action_show_product_add_barcode) {
            Intent addBarcodeIntent = new Intent(getApplicationContext(), ProductAddBarcodeActivity.class);
            addBarcodeIntent.putExtra("PRODUCT", currentProduct);
            addBarcodeIntent.putExtra("DOCUMENT_HEAD", currentHead);
            startActivity(addBarcodeIntent);
        }
        if (item.getItemId() == R.id.action_product_edit) {
            Intent productAddBarcodeIntent = new Intent(activity, ProductEditActivity.class);
            // When no product has been confirmed yet, the suggested product is edited instead.
            productAddBarcodeIntent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
            ProductEditActivityResultLauncher.launch(productAddBarcodeIntent);
        }
        if (item.getItemId() == R.id.action_manually_confirm_position) {
            // Same rule as the menu item's enabled state. Nothing happens unless the product is
            // confirmed and either the location is confirmed or the bookkeeping type is 2.
            if(productConfirmed&&locationConfirmed||(productConfirmed&&currentProduct.id_bookkeeping_type == 2))
                automaticallyConfirmDocumentPosition();
        }
        if (item.getItemId() == R.id.action_gs1_assembler) {
            GS1AssemblerLauncher.launch(null);
        }
        if (item.getItemId() == R.id.action_generate_output_sscc_items) {
            if (currentPosition.getId_Document_Position() == null) {
                CommonFunctions.getAlertWithMessage(getString(R.string.no_items_to_add_to_sscc), null, R.drawable.ic_warning_white_48dp, this, null, null).show();
                return true;
            } else {
                CommonFunctions.getInputDialog(this,
                        getString(R.string.generate_sscc_input_sscc),
                        20,
                        true,
                        currentHead.id,
                        currentPosition.getId_Document_Position(), s -> {
                            // The input is parsed as GS1. An input with no SSCC is rejected. An
                            // SSCC that is not exactly 18 characters long is also rejected.
                            GS1 result = new GS1Parser().parse(s, getApplicationContext());
                            if (result.getSscc() != null) {
                                String sscc = result.getSscc();
                                if(sscc.length()!=18){
                                    CommonFunctions.getAlertWithMessage(String.format(getString(R.string.minimum_characters_required), 18), null, R.drawable.ic_warning_white_48dp, this, null, null).show();
                                }else{
                                    RequestCreateSscc req = new RequestCreateSscc();
                                    req.sscc = sscc;
                                    req.id_document_head = currentHead.id;
                                    // The new SSCC is requested for the current document position
                                    // only.
                                    req.id_document_position_list = new ArrayList<>();
                                    req.id_document_position_list.add(currentPosition.getId_Document_Position());
                                    requestCreateSSCCOnIssue(req);
                                }
                            } else {
                                AlertDialog ad = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.invalid_sscc_code), s), null, R.drawable.ic_warning_white_48dp, activity, null, null);
                                ad.show();
                            }
                        }).show();
            }
        }
        if(item.getItemId() == R.id.action_sscc_details){
            Intent createSsccIntent = new Intent(getApplicationContext(), SsccDetailsActivity.class);
            startActivity(createSsccIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when the position has no order position id. The call runs on a worker thread,
     * but get() below blocks the calling thread until it returns.
     */
    private void automaticallyConfirmDocumentPosition() {
        if(currentPosition.getId_Order_Position()!=null) {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            Future<ResponseAutomaticallyConfirmDocumentRefactored> responseFuture = executor.submit(() -> {
                RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                Response<ResponseAutomaticallyConfirmDocumentRefactored> response = service.automaticallyConfirmDocumentPositionRefactored(
                                    currentHead.id,
                                    currentHead.document_erp_setting_id,
                                    currentHead.id_status,
                                    currentPosition.getId_Order_Position(),
                                    currentPosition.getSource_Id_Location_From()==null?-1:currentPosition.getSource_Id_Location_From().intValue())
                                .execute();
                if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                    // A non-empty error is shown from the worker thread through runOnUiThread.
                    if(!response.body().error.isEmpty())
                        activity.runOnUiThread(()->{
                            AlertDialog ad = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode(response.body().error, activity), null, R.drawable.ic_warning_white_48dp, activity, null, null);
                            if(!activity.isFinishing())ad.show();
                        });
                    return response.body();
                }
                // Error responses become a result with boolval false and an empty error, so the
                // caller shows no message.
                return new ResponseAutomaticallyConfirmDocumentRefactored(false, "", false,false,false, null, null,null);
            });
            executor.shutdown();

            try {
                CommonFunctions.ShowFutureExecutionWaitMessage(responseFuture, activity);
                ResponseAutomaticallyConfirmDocumentRefactored responseHead = responseFuture.get();
                // Only a successful confirmation reloads the navigated position details. The
                // message is shown in both cases.
                if (responseHead != null && responseHead.boolval) {
                    requestNavigatedDetailsForPickingPosition();
                    showAutomaticallyConfirmDocumentHeadMessage(responseHead);
                } else {
                    showAutomaticallyConfirmDocumentHeadMessage(responseHead);
                }
            } catch (InterruptedException | ExecutionException e) {
                CommonFunctions.requestShowFailure(activity, e);
            }
        }
    }
    /**
     * A null response shows nothing. An error message takes precedence over the stock-on-SSCC
     * warning. Dialogs are skipped if the activity is finishing.
     */
    private void showAutomaticallyConfirmDocumentHeadMessage(ResponseAutomaticallyConfirmDocumentRefactored responseHead) {
        if(responseHead!=null) {
            if(!responseHead.error.isEmpty())
                activity.runOnUiThread(()-> {
                    AlertDialog ad = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode(responseHead.error, activity), null, R.drawable.ic_warning_white_48dp, activity, null, null);
                    if (!activity.isFinishing()) ad.show();
                });
            else if(responseHead.stockIsOnSSCC)
                activity.runOnUiThread(() -> {
                    AlertDialog ad = CommonFunctions.getAlertWithMessage(activity.getString(R.string.automatically_confirm_document_stock_in_on_sscc), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) ad.show();
                });
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected void onResume() {
        super.onResume();

        // Focus moves to the action view before the scan is handled. The listener is removed again
        // in onPause.
        BarcodeScanFlow.setBarcodeListener((s -> {
            setFocusToTvAction();
            barcodeScannerFired(s);
        }), this);
        // Runs once per return from default-location assignment. A product id of -1 skips the
        // reload. A confirmed product is reloaded as the product; otherwise the suggestion is
        // reloaded.
        if(getProductOnDefaultLocationChanged && currentPosition != null && currentPosition.getId_Product()!=-1) {
            getProductOnDefaultLocationChanged = false;
            if(productConfirmed&&currentProduct!=null)
                requestGetProduct(currentPosition.getId_Product(), null, "");
            else
                requestGetSuggestedProduct(currentPosition.getId_Product(), null);
        }
        // noteShown limits the position note to once per activity instance. Setting 1029 equal to
        // 1 suppresses it.
        if (!noteShown && currentPosition!=null) {
            if (currentPosition.getNote() != null && !currentPosition.getNote().isEmpty()
                && Session.getDocumentSetting(1029, getApplicationContext()).getIntValue() != 1) {
                noteShown = true;
                AlertDialog ad = CommonFunctions.getAlertWithMessage(currentPosition.getNote(), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(this, R.color.default_blue), this, null);
                if(!isFinishing())ad.show();

                if (CommonFunctions.getSoundNotificationsPreference(activity))
                    CommonFunctions.playSoundAndVibrate(activity);
            }
            // This note has no shown flag, so it appears on every resume unless setting 1030 is 1.
            if (currentPosition.getInternal_Note() != null && !currentPosition.getInternal_Note().isEmpty()
                    && Session.getDocumentSetting(1030, getApplicationContext()).getIntValue() != 1) {
                if (currentPosition.getInternal_Note() != null && !currentPosition.getInternal_Note().isEmpty()) {
                    AlertDialog ad = CommonFunctions.getAlertWithMessage(currentPosition.getInternal_Note(), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(this, R.color.default_blue), this, null);
                    if(!isFinishing())ad.show();
                    if (CommonFunctions.getSoundNotificationsPreference(activity))
                        CommonFunctions.playSoundAndVibrate(activity);
                }
            }
        }
    }
    protected void onPause() {
        super.onPause();
        // Scans stop reaching this screen while it is paused.
        BarcodeScanFlow.clearBarcodeListener();
        if (externalDevicesHandler != null) {
            // Drops all pending external-device callbacks and messages posted to this handler.
            externalDevicesHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        ScheduleExternalDeviceTrigger(warehouseId, null, null, 0);
        super.onStop();
    }

    /**
     * A swipe needs at least 200 px of horizontal travel between the first and last stroke points.
     * Shorter or empty strokes are handed back as ordinary touches. Example: first x 500 and last
     * x 250 is a 250 px leftward swipe, so the position moves by +1. A rightward swipe moves it by
     * -1.
     */
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        if (overlay.getCurrentStroke() == null || overlay.getCurrentStroke().isEmpty()) {
            allowDispatchTouchEvent = true;
            return;
        }
        // The stroke is read from the overlay, not from the event passed in.
        Float firstX = overlay.getCurrentStroke().get(0).x;
        Float lastX = overlay.getCurrentStroke().get(overlay.getCurrentStroke().size() - 1).x;
        if (Math.abs(lastX - firstX) < 200) {
            allowDispatchTouchEvent = true;
            return;
        }
        if (lastX < firstX) {
            navigatePositionLocation = 1;
            callPositionNavigation(1);
        } else if (lastX > firstX) {
            navigatePositionLocation = -1;
            callPositionNavigation(-1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_UP) {

            // Must run before the check below, because it decides whether this ACTION_UP counts as
            // a swipe.
            onGestureEnded(gestureOverlay, ev);

            if (allowDispatchTouchEvent) {
                // A recognised swipe never reaches the views, so a swipe that ends on a button
                // does not also press it.
                super.dispatchTouchEvent(ev);
            }
            // Reset after every ACTION_UP so the next gesture starts unforwarded until it is
            // judged.
            allowDispatchTouchEvent = false;
            return false;
        }

        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Handles a click on a picked row that lies on an SSCC code. For a serial row of a non-lot product
     * the single detail is offered for return; otherwise the user chooses one of the serial details
     * on that SSCC (lots are then asked for an amount).
     *
     * @param ssccRow clicked row of the picking table
     * @return <b>true</b> if the click was handled as an SSCC return
     */
    private boolean handleSsccRowClick(final DocumentPositionViewLine.ProductPick ssccRow) {
        // Returning false leaves the click to the caller. A detail id is required because a return
        // deletes or rewrites the detail by that id.
        if (!partialIssueTrackingChecked || ssccRow == null || currentPosition == null ||
            ssccRow.getId_Document_Position_Detail() == null || ssccRow.getSscc_Code() == null || ssccRow.getSscc_Code().isEmpty()) {
            return false;
        }

        String ssccCode = ssccRow.getSscc_Code();
        // Product type 2 is the type changeViewStub shows with the lot stub. For it, choices show
        // the filled amount and lead to an amount prompt. For other types, a choice returns the
        // whole detail.
        final boolean isSerialPicking = (currentPosition.getProduct_Type() == 2); // lot
        // For other types, a row that carries its own serial is returned at once, without listing
        // the SSCC contents.
        if (!isSerialPicking && ssccRow.getSerial() != null && !ssccRow.getSerial().isEmpty()) {
            confirmReturnSsccDetail(ssccCode, ssccRow);
            return true;
        }
        // Only picks with a non-empty serial are listed. If there are none, the click is not
        // consumed.
        final List<DocumentPositionViewLine.ProductPick> detailsInSscc = getPicksOnSscc(ssccCode, true);
        if (detailsInSscc.isEmpty()) return false;

        final CharSequence[] items = new CharSequence[detailsInSscc.size()];
        for (int i = 0; i < detailsInSscc.size(); i++) {
            DocumentPositionViewLine.ProductPick pickIteration = detailsInSscc.get(i);
            // stripTrailingZeros with toPlainString prints 5.000 as "5" and 10.00 as "10" rather
            // than "1E+1".
            items[i] = (isSerialPicking && pickIteration.getQty_Filled() != null) ?
                    pickIteration.getSerial() + "  (" + pickIteration.getQty_Filled().stripTrailingZeros().toPlainString() + ")" :
                    pickIteration.getSerial();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                .setTitle(String.format(getString(R.string.sscc_return_detail_choose_title), ssccCode))
                .setItems(items, (dialog, which) -> {
                    if (isSerialPicking) {
                        // which indexes items, and items were built in the same order as
                        // detailsInSscc.
                        askAmountToReturnToSscc(ssccCode, detailsInSscc.get(which));
                    } else {
                        confirmReturnSsccDetail(ssccCode, detailsInSscc.get(which));
                    }
                })
                .setNeutralButton(R.string.action_sscc_details, (dialog, which) -> {
                    Intent showSsccDetailsIntent = new Intent(getApplicationContext(), SsccDetailsActivity.class);
                    showSsccDetailsIntent.putExtra("ssccCode", ssccCode);
                    // The lot stub's ssccLauncher is used once that stub has been inflated.
                    // Otherwise the details screen is started without it.
                    if(lotStub != null) {
                        lotStub.ssccLauncher.launch(showSsccDetailsIntent);
                    }
                    else {
                        startActivity(showSsccDetailsIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The click still counts as handled when the activity is finishing and no dialog is shown.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
        return true;
    }

    /**
     * Loads the current position from the server and returns its picks that lie on the given SSCC code.
     *
     * @param ssccCode SSCC code to match
     * @param onlyWithLots only picks with a non-empty serial are returned
     * @return picks on the SSCC code that have a position detail id
     */
    private List<DocumentPositionViewLine.ProductPick> getPicksOnSscc(String ssccCode, boolean onlyWithLots) {
        List<DocumentPositionViewLine.ProductPick> availablePicks = new ArrayList<>();
        // The blocking execute() runs on a single worker thread while the calling thread waits in
        // get().
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {
            Future<DocumentPositionViewLine> positionFuture = executorService.submit(() -> {
                Call<DocumentPositionViewLine> callCurrentDocumentPosition = WebService
                        .createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this)
                        .getPlaceholderDocumentPositionIdIssueRefactored(generateRequestDocumentPosition(currentPosition));

                Response<DocumentPositionViewLine> responseCurrentDocumentPosition = callCurrentDocumentPosition.execute();
                // A missing body or an error response yields null, which leads to an empty list.
                if (responseCurrentDocumentPosition.body() != null && !CommonFunctions.requestIsErrorJson(activity, responseCurrentDocumentPosition)) {
                    return responseCurrentDocumentPosition.body();
                }
                return null;
            });
            CommonFunctions.ShowFutureExecutionWaitMessage(positionFuture, activity);
            DocumentPositionViewLine linePosition = positionFuture.get();
            if (linePosition != null && linePosition.getPicks() != null) {
                for (DocumentPositionViewLine.ProductPick pickIteration : linePosition.getPicks()) {
                    // equals is called on the argument, so a pick without an SSCC code just fails
                    // the match.
                    if (ssccCode.equals(pickIteration.getSscc_Code()) && pickIteration.getId_Document_Position_Detail() != null &&
                            (!onlyWithLots || (pickIteration.getSerial() != null && !pickIteration.getSerial().isEmpty()))) {
                        availablePicks.add(pickIteration);
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            // The executor is shut down on every path so its thread does not outlive the call.
            executorService.shutdown();
        }
        return availablePicks;
    }

    /**
     * Starts the return of an amount to the clicked SSCC code of the item view.
     *
     * @param itemSscc clicked SSCC row
     */
    private void onItemSsccRowClicked(DocumentPositionItemSSCC itemSscc) {
        if (!partialIssueTrackingChecked || itemSscc == null || currentPosition == null || currentProduct == null || itemSscc.getSSCCCode() == null || itemSscc.getSSCCCode().isEmpty()) {
            return;
        }

        // A return to the SSCC needs a location first. The user is warned and nothing is loaded.
        if (currentLocation == null) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity, null);

            if (! activity.isFinishing()) {
                alert.show();
            }
            return;
        }

        String ssccCode = itemSscc.getSSCCCode();
        // All picks on the SSCC are listed here, with or without a serial.
        final List<DocumentPositionViewLine.ProductPick> detailsInSscc = getPicksOnSscc(ssccCode, false);
        if (detailsInSscc.isEmpty())
            return;

        // A single detail skips the chooser.
        if (detailsInSscc.size() == 1) {
            askAmountToReturnToSscc(ssccCode, detailsInSscc.get(0));
            return;
        }

        final CharSequence[] items = new CharSequence[detailsInSscc.size()];

        for (int i = 0; i < detailsInSscc.size(); i++) {
            BigDecimal fillAmount = detailsInSscc.get(i).getQty_Filled();
            // Choices are labelled by amount only, and a null amount gives an empty label.
            items[i] = fillAmount != null ? fillAmount.stripTrailingZeros().toPlainString() : "";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                .setTitle(String.format(getString(R.string.sscc_return_detail_choose_title), ssccCode))
                .setItems(items, (dialog, which) -> askAmountToReturnToSscc(ssccCode, detailsInSscc.get(which)))
                .setNegativeButton(R.string.cancel, null)
                .create();

        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Asks for the amount of the detail that is to be returned to the SSCC code.
     *
     * @param ssccCode SSCC code the amount is returned to
     * @param matchingDetail detail whose filled amount is reduced
     */
    private void askAmountToReturnToSscc(final String ssccCode, final DocumentPositionViewLine.ProductPick matchingDetail) {
        BigDecimal fillAmount = matchingDetail.getQty_Filled() != null ? matchingDetail.getQty_Filled() : BigDecimal.ZERO;
        // A null or zero filled amount leaves nothing to return, so no dialog opens.
        if (fillAmount.signum() <= 0) return;

        String dialogHeaderSsccUnpack = String.format(getString(R.string.sscc_return_amount_title), ssccCode, CommonFunctions.getFormatedValue(fillAmount));
        // For product type 2 the serial is put in front of the title, since several lots can sit
        // on one SSCC.
        if (currentPosition.getProduct_Type() == 2 && matchingDetail.getSerial() != null) {
            dialogHeaderSsccUnpack = matchingDetail.getSerial() + " - " + dialogHeaderSsccUnpack;
        }

        SimpleAmountInput amountInput = new SimpleAmountInput(BigDecimal.ZERO, fillAmount,
                this.currentProduct.amount_in_pack_for_product,
                this.currentProduct.amount_in_pack_for_barcode,
                this, dialogHeaderSsccUnpack,
                returnAmount -> returnAmountToSscc(ssccCode, matchingDetail, returnAmount), () -> {
        });

        amountInput.isAllowDecimal(this.currentProduct.allow_decimal == 1);
        amountInput.setUnitOfMeasure(this.currentProduct.unit_of_measure);
        amountInput.show();
    }

    /**
     * Returns the entered amount to the SSCC code: the whole detail is deleted, a part reduces the detail.
     *
     * @param ssccCode SSCC code the amount is returned to
     * @param matchingDetail detail whose filled amount is reduced
     * @param returnAmount amount to return
     */
    private void returnAmountToSscc(String ssccCode, DocumentPositionViewLine.ProductPick matchingDetail, BigDecimal returnAmount) {
        // A null, zero or negative amount does nothing.
        if (returnAmount != null && returnAmount.signum() > 0) {
            BigDecimal fillAmount = matchingDetail.getQty_Filled();
            // compareTo is used rather than equals, so 5 and 5.00 count as the whole detail.
            // askAmountToReturnToSscc opens its dialog only for a positive filled amount.
            int compare = returnAmount.compareTo(fillAmount);
            // An amount above the filled amount is refused with a warning, and nothing is sent.
            if (compare > 0) {
                AlertDialog alert = CommonFunctions.getAlertWithMessage(
                        String.format(getString(R.string.sscc_return_amount_too_high), CommonFunctions.getFormatedValue(fillAmount)),
                        null,
                        R.drawable.ic_warning_white_48dp,
                        activity, null);

                if (!activity.isFinishing()) {
                    alert.show();
                }
                return;
            }

            if (compare == 0) { // vrni cel detail
                Set<Integer> detailIds = new HashSet<>();
                detailIds.add(matchingDetail.getId_Document_Position_Detail());
                // The delete set is replaced, not extended, so only this detail is deleted.
                currentDeleteDetailsIds = detailIds;
                sendDeleteSerialsRequest(detailIds, ssccCode);
            } else { // del vrni
                currentPositionDetail = matchingDetail;
                // The remaining amount is pushed, not the returned one. For example, filled 10
                // with 3 returned pushes 7.
                BigDecimal puhAmount = fillAmount.subtract(returnAmount);
                if (currentPosition.getProduct_Type() == 2) {
                    // For product type 2 the detail's serial, due date and lot go along with the
                    // remaining amount. Other types send only the amount and the SSCC code.
                    continuePushPositionMessageToServer(puhAmount, matchingDetail.getSerial(),
                            matchingDetail.getSerial(), matchingDetail.getSerial_Due_Date(), matchingDetail.getSerial_Lot(),
                            null, ssccCode, null);
                } else {
                    continuePushPositionMessageToServer(puhAmount, null, null, null, null,
                            null, ssccCode, null);
                }
                // The position is reloaded right after the push.
                requestNavigatedDetailsForPickingPosition(); // refresh pozicije
            }
        }
    }

    private void confirmReturnSsccDetail(String ssccCode, DocumentPositionViewLine.ProductPick detail) {
        final Set<Integer> singleDetail = new HashSet<>();
        singleDetail.add(detail.getId_Document_Position_Detail());

        final AlertDialogMessageInterface alertDialogMessageInterface = result -> {
            // The ids are assigned only on confirmation, so cancelling leaves the earlier delete
            // set untouched.
            currentDeleteDetailsIds = singleDetail;
            sendDeleteSerialsRequest(singleDetail, ssccCode);
        };

        AlertDialog alert = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.sscc_return_detail_confirm), detail.getSerial(), ssccCode),
                "",
                R.drawable.ic_help_outline_white_48dp,
                activity,
                alertDialogMessageInterface,
                null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

        if (! activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Asks whether the whole issued SSCC code of the row is to be returned and refreshes the position on success.
     *
     * @param ssccRow clicked row of the picking table
     * @return <b>true</b> if the click was handled as an SSCC return
     */
    private boolean confirmReturnSsccRow(DocumentPositionViewLine.ProductPick ssccRow) {
        if (!partialIssueTrackingChecked || ssccRow == null || ssccRow.getSscc_Code() == null || ssccRow.getSscc_Code().isEmpty())
            return false;

        String ssccCode = ssccRow.getSscc_Code();

        // The whole issued SSCC is returned for the current head, and the position is reloaded
        // only when sending succeeds.
        final AlertDialogMessageInterface alertDialogMessageInterface = result -> SSCCReturnDialog.returnIssuedSscc(activity, currentHead.id, ssccCode, (sendingSuccessful -> {
            if(sendingSuccessful) {
                requestNavigatedDetailsForPickingPosition();
            }
        }));

        AlertDialog alert = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.sscc_return_issued_confirm), ssccCode),
                "",
                R.drawable.ic_help_outline_white_48dp,
                activity,
                alertDialogMessageInterface,
                null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

        if (! activity.isFinishing()) {
            alert.show();
        }
        return true;
    }

    private void serialStubOnRowClicked(final String serial) {
        // on confirmation the serial is processed as if it had been entered by hand
        final AlertDialogMessageInterface alertDialogMessageInterface = result -> {
            ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
            productOrLocation.scanned_object = 0;
            productOrLocation.scanned_content = serial;
            onCheckIfProductOrLocation(productOrLocation, false);
        };

        AlertDialog alert = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.manual_serial_number_automatic_input), serial),
                "",
                R.drawable.ic_help_outline_white_48dp,
                activity,
                alertDialogMessageInterface,
                null,
                0,
                EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

        if(!activity.isFinishing()) {
            alert.show();
        }
    }


    private void changeViewStub(Integer productType) {

        // The FAB menu is updated even when the product type is null.
        changeFabMenuVisibility();

        if(productType == null) {
            return;
        }

        // Types other than 1 to 4 change no layout, so the previously shown stub stays visible.
        switch (productType)
        {
            // by item
            case 1:
                // A ViewStub can be inflated only once, so the holder is created on first use.
                // After inflation, setVisibility on the stub applies to the inflated layout.
                if(itemStub == null) {
                    View view = vsItem.inflate();
                    itemStub = new ItemStub(view);
                    vsItem.setVisibility(View.GONE);
                }

                // Showing goes through showItemStub so the other two layouts are hidden.
                if(vsItem.getVisibility() == View.GONE) {
                    showItemStub();
                }

                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);

                String ssccCodesCsv = CommonFunctions.buildSsccCsv(currentPosition);
                // The SSCC line is hidden when the position has no SSCC codes.
                itemStub.tvSSCC.setVisibility(ssccCodesCsv.isEmpty() ? View.GONE : View.VISIBLE);
                itemStub.tvSSCC.setText(getString(R.string.on_sscc, ssccCodesCsv));
                break;
            // by lots
            case 2:

                if(lotStub == null) {
                    View view = vsLot.inflate();
                    lotStub = new LotStub(view);
                    vsLot.setVisibility(View.GONE);
                }

                if(vsLot.getVisibility() == View.GONE) {
                    showLotStub();
                }

                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct,
                        lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);


                break;

            // by serials
            case 3:
            // Types 3 and 4 share the serial layout.
            case 4:

                if(serialStub == null) {
                    View view = vsSerial.inflate();
                    serialStub = new SerialStub(view);
                    vsSerial.setVisibility(View.GONE);
                }

                if(vsSerial.getVisibility() == View.GONE) {
                    showSerialStub();
                }

                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct,
                        serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
        }

    }

    private void showItemStub() {
        // Setting GONE on a stub not yet inflated does not inflate it, so hiding layouts that do
        // not exist yet is harmless.
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsItem.setVisibility(View.VISIBLE);

    }

    private void itemStubOnAmountClick() {
        // Without a location, only bookkeeping type 2 may change amounts. Other cases return
        // silently.
        if(currentLocation == null && (currentProduct == null || currentProduct.id_bookkeeping_type != 2) ) {
            return;
        }

        if(!productConfirmed) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity, null);

            if (! activity.isFinishing()) {
                alert.show();
            }
            return;
        }

        // A second keyboard is not opened while one is showing.
        if(keyboard != null) {
            if(keyboard.isShowing()) {
                return;
            }
        }

        BigDecimal maximalAmount = currentPosition != null ? currentPosition.getQty_Ordered_Normalized() : BigDecimal.ZERO;
        keyboard = new MultiAmountInput(currentPosition.getQty_Already_OnDoc(), maximalAmount,
                currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                this,
                obtainedAmount -> {
                    if (obtainedAmount == null) {
                        obtainedAmount = BigDecimal.ZERO;
                    }
                    //Desired behaviour is if document position is created than diff amount is current amount
                    diffAmount = currentPosition != null && currentPosition.getQty_Already_OnDoc() != null
                            ? obtainedAmount.subtract(currentPosition.getQty_Already_OnDoc())
                            : obtainedAmount;
                    // Zero is passed so the diff just computed is applied unchanged.
                    itemStubOnChangeAmount(BigDecimal.ZERO,null);
                },
                obtainedAmountDetails -> {

                    if (obtainedAmountDetails == null) {
                        obtainedAmountDetails = BigDecimal.ZERO;
                    }

                    //Desired behaviour is if document position detail is created than diff amount is current amount
                    diffAmount = currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null
                            ? obtainedAmountDetails.subtract(currentPositionDetail.getQty_Filled())
                            : obtainedAmountDetails;
                    itemStubOnChangeAmount(BigDecimal.ZERO,null);
                },

                () -> {
                },  currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);

        keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
        keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);

        keyboard.show();

        // The customer name is set after show().
        if(this.showCustomerOnPositionDetails && currentPosition != null) {
            keyboard.setCustomerName(currentPosition.getPicking_Head_Customer_Name());
        }

    }

    private void itemStubOnChangeAmount(BigDecimal addedAmount, String objectCode) {

        // while a request is still being sent, changes are buffered
        if(!doneSendingAddAmountRequest) {
            // Buffered pairs keep their arrival order. Nothing below runs for them now, so no
            // check or request is made at this point.
            itemStubOnChangeAmountBuffer.add(new Pair<>(addedAmount, objectCode));
            return;
        }

        // This is checked after buffering, so buffered changes skip it until they are processed.
        if(currentLocation == null && (currentProduct == null || currentProduct.id_bookkeeping_type != 2) ) {
            return;
        }

        if(addedAmount == null) {
            return;
        }

        if(!productConfirmed) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity, null);

            if (! activity.isFinishing()) {
                alert.show();
            }
            return;
        }

        // diffAmount carries over between calls, so each added amount builds on the diff already
        // set by the keyboard callbacks or by earlier calls.
        diffAmount = diffAmount.add(addedAmount);
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);

        BigDecimal oldDetailAmount = BigDecimal.ZERO;
        if(currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null) {
            oldDetailAmount = currentPositionDetail.getQty_Filled();
        }
        BigDecimal newDetailAmount = oldDetailAmount.add(diffAmount);

        // A negative result is kept only when document setting 1036 is 1. Otherwise it is clamped.
        // For example, filled 5 with diff -7 would give -2, so it becomes 0 and the diff becomes
        // -5.
        if(newDetailAmount.compareTo(BigDecimal.ZERO) < 0) {
            boolean allowNegativeAmount = Session.getDocumentSetting(1036, this).getIntValue() == 1;

            if (!allowNegativeAmount) {
                newDetailAmount = BigDecimal.ZERO;
                diffAmount = oldDetailAmount.negate();
            }
        }

        // When the detail's ordered amount is negative, a positive result is reset to zero and the
        // diff to the negated old amount. For example, ordered -3, filled 0 and diff +2 give a new
        // amount of 0 and a diff of 0.
        if (currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) < 0 &&
            newDetailAmount.compareTo(BigDecimal.ZERO) > 0) {
            newDetailAmount = BigDecimal.ZERO;
            diffAmount = oldDetailAmount.negate();
        }

        if(diffAmount.compareTo(BigDecimal.ZERO)<0){
            itemStub.tvCounter.setText(diffAmount.stripTrailingZeros().toPlainString());
        }
        else{
            itemStub.tvCounter.setText("+".concat(diffAmount.stripTrailingZeros().toPlainString()));
        }

        // compareTo ignores scale, so 5 and 5.00 count as no change. In that case no request is
        // sent and the counter is only cleared.
        if(oldDetailAmount.compareTo(newDetailAmount) != 0) {
            this.requestCreateNewDocumentPosition(newDetailAmount, objectCode);
        }
        else {
            if(itemStub != null) {
                itemStub.clearAmountCounter();
            }
        }

    }

    private void showLotStub() {
        vsItem.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsLot.setVisibility(View.VISIBLE);

    }

    /**
     * On lot clicked.
     *
     * @param serial the clicked lot
     */
    private void lotStubOnLotClicked(String serial) {
        // A lot can only be chosen after a location is set and the product is confirmed; each
        // missing step shows its own warning instead.
        if (currentLocation != null) {
            if (productConfirmed && currentProduct != null) {

                // The recall check only runs when checkDocumentSetting accepts document setting
                // 1115.
                if (CommonFunctions.checkDocumentSetting(
                        Session.getDocumentSetting(1115, this),
                        1, false)) {

                    ResponseProductSerial productSerial = getProductSerial(serial);

                    if (productSerial != null) {
                        // A recalled lot is rejected with its recall date in dd.MM.yyyy, and the
                        // return keeps the amount input from opening.
                        if (productSerial.recall_date != null) {
                            String message = getString(R.string.lot_recalled_message,
                                    new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(productSerial.recall_date));

                            BlockingAlertDialogBuilder.with(this)
                                    .setMessage(message)
                                    .setNegativeButton(R.string.ok, null)
                                    .show();

                            return;
                        }
                    }
                }

                // Passing true as manual confirm always opens an amount input, because no stock
                // amount is known here.
                showLotInputs(serial, null, true, null);
            } else {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null,
                        R.drawable.ic_warning_white_48dp, activity, null);
                // Showing a dialog on a finishing activity would fail, so it is skipped then.
                if (!activity.isFinishing()) {
                    alertDialog.show();
                }
            }
        } else {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null,
                    R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * @param serial           - serial
     * @param sourceStock      - stock
     * @param manuallyClick    - Manually click confirm product
     * @param issueFromSsccStr - SSCC code the stock is issued from
     */
    private void showLotInputs(String serial, ResponseStock sourceStock, boolean manuallyClick, String issueFromSsccStr) {
        // The field is replaced for every lot, and all later keypad and date callbacks read it, so
        // they act on the pick that matches this serial.
        currentPositionDetail = currentPosition.getPickForSerial(serial);

        // Stock gives the amount, due date and new-stock flag. It is also treated as a custom
        // barcode, so the full scan travels with the request.
        if (sourceStock != null) {
            showLotAmountInput(serial, sourceStock.detail_amount, CommonFunctions.getDateFromString(sourceStock.serial_due_date), null,
                    manuallyClick, sourceStock.create_new_stock, true, issueFromSsccStr);
        } else {
            // Without stock, the due date of the existing pick for this serial is reused, if there
            // is one.
            if (currentPositionDetail != null) {
                showLotAmountInput(serial, null, currentPositionDetail.getSerial_Due_Date(), null,
                        manuallyClick, false, false, null);
            } else {
                showLotAmountInput(serial, null, null, null, manuallyClick,
                        false, false, null);
            }
        }
    }

    private void showLotAmountInput(final String barcode, BigDecimal detailAmount, final Date dueDate, String mSerialLot,
                                    boolean manualConfirm, boolean createNewStock, boolean isCustomBarcode, final String issueFromSsccStr) {

        // The local barcodeFull shadows the field. Only a custom barcode passes the stored full
        // scan on to the request; every other path sends null.
        String barcodeFullTemp = null;

        if (isCustomBarcode) {
            barcodeFullTemp = barcodeFull;
        }

        String barcodeFull = barcodeFullTemp;

        // Opens a manual input when the user confirmed by hand, or when the scan gave no positive
        // amount. It also skips the input for a negative return: a known due date, a negative
        // scanned amount and a negative ordered quantity. Otherwise the scanned amount is added to
        // the filled quantity, e.g. filled 3 plus scanned 2 requests 5, and filled 3 plus scanned
        // -1 on a negative order requests 2.
        if (manualConfirm ||
                (!(detailAmount != null && detailAmount.compareTo(BigDecimal.ZERO) > 0) &&
                        !((dueDate != null) && detailAmount != null && detailAmount.compareTo(BigDecimal.ZERO) < 0 &&
                                currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0))) {

            // Only one keypad at a time; a scan while it is showing opens nothing new.
            if (keyboard == null || !keyboard.isShowing()) {
                // New stock needs a due date, so the date is asked first and the amount after it.
                if (createNewStock && dueDate == null) {
                    DatePicker datePicker = new DatePicker(this);
                    // Presets the picker to the due date read from the last GS1 scan.
                    if (gs1AnalyseResult != null && gs1AnalyseResult.getSerialDueDate() != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(gs1AnalyseResult.getSerialDueDate());
                        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }

                    CustomDatePicker customDatePicker = new CustomDatePicker(datePicker, activity,
                            picker -> {
                                Date datePicked = CustomDatePicker.getDateFromDatePicker(picker);
                                // A count carried in the GS1 scan becomes the amount directly, so
                                // no keypad is shown after the date is picked.
                                if (gs1AnalyseResult != null && gs1AnalyseResult.getCount() != null && !gs1AnalyseResult.getCount().isEmpty()) {
                                    requestCreateNewDocumentPosition(new BigDecimal(gs1AnalyseResult.getCount()),
                                            barcode, barcode, datePicked,
                                            mSerialLot, barcodeFull, issueFromSsccStr);

                                } else {
                                    // This date-first keypad limits against the quantity ordered
                                    // on the detail, while the plain keypad below uses the
                                    // quantity ordered on the pick.
                                    keyboard = new MultiAmountInput(currentPositionDetail.getQty_Filled(),
                                            currentPositionDetail != null ? currentPositionDetail.getQty_Ordered_On_Detail() : BigDecimal.ZERO,
                                            currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                                            currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                                            this,
                                            amount -> {
                                                // A cleared input counts as zero. A request is only
                                                // sent when the amount differs from the filled
                                                // quantity, or when nothing has been filled yet, so
                                                // confirming the unchanged amount does nothing.
                                                if(amount==null){
                                                    amount=BigDecimal.ZERO;
                                                }
                                                if(currentPositionDetail.getQty_Filled() == null || (currentPositionDetail.getQty_Filled() != null && amount.compareTo(currentPositionDetail.getQty_Filled()) != 0)) {
                                                    requestCreateNewDocumentPosition(amount,
                                                            barcode, barcode, datePicked,
                                                            mSerialLot, barcodeFull, issueFromSsccStr);
                                                }
                                            }, newDetailAmount -> {
                                        if (newDetailAmount==null){
                                            newDetailAmount=BigDecimal.ZERO;
                                        }
                                        if(currentPositionDetail.getQty_Filled() == null ||
                                                (currentPositionDetail.getQty_Filled() != null && newDetailAmount.compareTo(currentPositionDetail.getQty_Filled()) != 0)) {
                                            requestCreateNewDocumentPosition(newDetailAmount,
                                                    barcode, barcode, datePicked,
                                                    mSerialLot, barcodeFull, issueFromSsccStr);
                                        }
                                            }, () -> {
                                    }, currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);
                                    // Decimals are allowed only when allow_decimal is exactly 1.
                                    keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                                    keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                                    keyboard.show();
                                    // The customer name is shown only when that option is on and a
                                    // position is loaded.
                                    if (showCustomerOnPositionDetails) {
                                        if (currentPosition != null) {
                                            keyboard.setCustomerName(currentPosition.getPicking_Head_Customer_Name());
                                        }
                                    }
                                }
                            },
                            null,
                            null);

                    customDatePicker.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
                    customDatePicker.setShowGs1Format(true);
                    customDatePicker.show();
                } else {
                    keyboard = new MultiAmountInput(currentPositionDetail.getQty_Filled(),
                            currentPositionDetail!=null?currentPositionDetail.getQty_Ordered_On_Pick():BigDecimal.ZERO,
                            currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                            currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                            this,
                            amount -> {
                                if(amount==null){
                                    amount=BigDecimal.ZERO;
                                }
                                // A request is only sent when the entered amount differs from the
                                // filled quantity.
                                if(amount.compareTo(currentPositionDetail.getQty_Filled()) != 0){
                                    requestCreateNewDocumentPosition(amount,
                                            barcode, barcode, dueDate,
                                            mSerialLot, barcodeFull, issueFromSsccStr);
                                }
                                    }, newDetailAmount -> {
                                if(newDetailAmount==null){
                                    newDetailAmount=BigDecimal.ZERO;
                                }
                                if(newDetailAmount.compareTo(currentPositionDetail.getQty_Filled()) != 0){
                                    requestCreateNewDocumentPosition(newDetailAmount,
                                            barcode, barcode, dueDate,
                                            mSerialLot, barcodeFull, issueFromSsccStr);
                                }
                            }, () -> {
                    }, currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);
                    keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
                    keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);
                    keyboard.show();
                    if (showCustomerOnPositionDetails) {
                        if (currentPosition != null) {
                            keyboard.setCustomerName(currentPosition.getPicking_Head_Customer_Name());
                        }
                    }
                }
            }
        } else {
            // amount is known from the scan, add it to the already filled quantity directly
            requestCreateNewDocumentPosition(currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null
                            ? currentPositionDetail.getQty_Filled().add(detailAmount) : detailAmount,
                    barcode, barcode, dueDate,
                    mSerialLot, barcodeFull, issueFromSsccStr);
        }
    }

    private void showSerialLotDateInput(final String barcode, final Date currDueDate, String mSerialLot) {
        // The flag stops a second date picker from opening while one is showing. It is reset after
        // a pick and by both other callbacks, so it must be cleared on every exit path.
        if (allowShowSerialLotDateInput) {
            allowShowSerialLotDateInput = false;
            DatePicker datePicker = new DatePicker(this);
            if (currDueDate != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currDueDate);

                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }

            CustomDatePicker customDatePicker = new CustomDatePicker(datePicker, this,
                    picker -> {
                        Date datePicked = CustomDatePicker.getDateFromDatePicker(picker);
                        // Serial date input always requests a quantity of one.
                        requestCreateNewDocumentPosition(BigDecimal.ONE, barcode, barcode,
                                datePicked, mSerialLot, barcode);
                        allowShowSerialLotDateInput = true;
                    },
                    () -> allowShowSerialLotDateInput = true,
                    () -> allowShowSerialLotDateInput = true);

            customDatePicker.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
            customDatePicker.setShowGs1Format(true);
            customDatePicker.show();
        }
    }

    private void showLotInformation(String lot, DocumentPositionViewLine.ProductPick currentPositionDetail) {
        ResponseWorkerGroupPermission permission = Session.getWorkerGroupPermission(29, activity);

        FragmentManager fm = getSupportFragmentManager();

        // Removes an earlier lot dialog under the same tag, so two are never stacked.
        Fragment oldFragment = fm.findFragmentByTag("lotInfoDialog");
        if(oldFragment!=null){
            fm.beginTransaction().remove(oldFragment).commit();
        }


        LotInformationDialogFragment lotInformationDialogFragment = LotInformationDialogFragment.Companion.newInstance(
                lot, permission.bit_value, currentPositionDetail, currentProduct.varietyList, currentProduct);

        lotInformationDialogFragment.setListener(lotInformation -> {
            String serialDescription = lotInformation.getDescription();
            Date serialManufactureDate = lotInformation.getDateOfManufacture();
            Date serialDueDate = lotInformation.getDateOfExpiry();
            // For products that ignore due dates, IFC.minDate is stored in place of the entered
            // expiry.
            if (currentProduct.ignore_due_date) {
                serialDueDate = IFC.minDate;
            }
            BigDecimal serialCleanliness = lotInformation.getCleanliness();
            boolean serialQuarantine = lotInformation.isQuarantine();
            String serialNote = lotInformation.getNote();
            String serialVariety = lotInformation.getVariety();
            String serialCountryCode = lotInformation.getCountryCode();

            // A new non-empty variety is added once to the product's list, so later dialogs offer
            // it.
            if(serialVariety!=null && !serialVariety.isEmpty()){
                if(currentProduct.varietyList!= null && !currentProduct.varietyList.contains(serialVariety)){
                    currentProduct.varietyList.add(serialVariety);
                }
            }


            if (this.currentPositionDetail != null) {
                currentPositionDetail.setDescription(serialDescription);
                currentPositionDetail.setManufacture_Date(serialManufactureDate);
                currentPositionDetail.setSerial_Due_Date(serialDueDate);
                currentPositionDetail.setCleanliness(serialCleanliness);
                currentPositionDetail.setQuarantine(serialQuarantine);
                currentPositionDetail.setNote(serialNote);
                currentPositionDetail.setVariety(serialVariety);
                currentPositionDetail.setCountry_Code(serialCountryCode);

                // Every lot attribute is copied from the updated pick into a single request.
                RequestDocumentPosition pos = new RequestDocumentPosition();
                pos.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                pos.document_position_detail_id = currentPositionDetail.getId_Document_Position_Detail();
                pos.setSerialDueDate(currentPositionDetail.getSerial_Due_Date());

                pos.product_serial_description = currentPositionDetail.getDescription();
                pos.product_serial_note = currentPositionDetail.getNote();
                pos.setManufactureDate(currentPositionDetail.getManufacture_Date());
                pos.product_serial_cleanliness = currentPositionDetail.getCleanliness();
                pos.product_serial_quarantine = currentPositionDetail.getQuarantine();
                pos.product_serial_variety = currentPositionDetail.getVariety();
                pos.product_serial_country_code = currentPositionDetail.getCountry_Code();

                // currentProductId starts at -1.
                pos.id_product = currentProductId;

                updateProductSerialInformation(pos, currentPositionDetail);
            }
        });

        // The tag must match the lookup above for the old dialog to be found.
        lotInformationDialogFragment.show(fm, "lotInfoDialog");

    }
    //endregion

    private void showSerialStub() {
        // Only one of the three stubs is visible at a time.
        vsItem.setVisibility(View.GONE);
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.VISIBLE);
    }

    private void goToPositionNoteActivity() {
        Intent intent = new Intent(this, PickingPositionNoteActivity.class);
        // The position note screen reads these extras by key, so the names must match there.
        intent.putExtra("DOCUMENT_POSITION", currentPosition);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }

    /**
     * Scanner input counts as a custom barcode by default.
     */
    public synchronized void barcodeScannerFired(String barcode) {
        barcodeScannerFired(barcode, true);
    }

    public synchronized void barcodeScannerFired(String barcode, boolean isCustomBarcode) {
        // The parse result is stored before analysis because later dialogs read its due date and
        // count from the field.
        GS1 gs1 = gs1Parser.parse(barcode, getApplicationContext());
        this.gs1AnalyseResult = gs1;
        AnalyseBarcode(barcode, isCustomBarcode);
    }

    /**
     * Takes an already parsed result, stores it and runs the string analysis without raw barcode
     * text.
     */
    public synchronized void AnalyseBarcode(GS1 gs1, boolean isCustomBarcode) {
        this.gs1AnalyseResult = gs1;
        AnalyseBarcode("", isCustomBarcode);
    }

	/**
	 * Runs under the activity lock so two scans cannot interleave. An SSCC is accepted only after
	 * both location and product are confirmed. Without an SSCC, GS1 input with AnalyseGS1 set goes
	 * through staged processing, and any other input is resolved as a product or a location.
	 */
	private synchronized void AnalyseBarcode(String contents, boolean AnalyseGS1) {
		userInput = true; // boolean - avtomatsko in ročno zajemanje kode.
		barcodeFull = gs1AnalyseResult.getOriginalInput() != null ? gs1AnalyseResult.getOriginalInput() : contents;
		BigDecimal bigDecimalCount = null;

		if (gs1AnalyseResult != null && gs1AnalyseResult.getSscc() != null && !gs1AnalyseResult.getSscc().isEmpty()) {
			if (!locationConfirmed || !productConfirmed) {
				AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_input_not_allowed_location_and_product_must_be_confirmed), null,
						R.drawable.ic_warning_white_48dp, activity, null, null, 0,
						EnumMessageBoxButtons.MessageBoxButtons.OK);

				if (!activity.isFinishing())
					adb.show();

			} else {
				String sscc = gs1AnalyseResult.getSscc();
				// Falls back to the suggested product, and to -1 when neither product is set.
				int idProduct = currentProduct != null ? currentProduct.id : currentSuggestedProduct != null ? currentSuggestedProduct.id : -1;
				int idLocation = currentLocation.id;

				if (requestCheckSSCCAcceptable(sscc, idProduct, idLocation)) {
					requestIssueSSCC(gs1AnalyseResult.getSscc(), currentHead.id);

				} else {
					AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_input_not_allowed_due_to_its_content_message), null,
							R.drawable.ic_warning_white_48dp, activity,
							null, null, 0,
							EnumMessageBoxButtons.MessageBoxButtons.OK);

					if (!activity.isFinishing())
						adb.show();

				}
			}

		} else {

			if (productConfirmed && locationConfirmed) { // IMEMO ŽE ENO OPCIJO -
				// PROIZVOD JE POTRJEN

				if (!gs1AnalyseResult.isGS1()) {
					// Only the last processed code is remembered, so the same code scanned again
					// later, after a different code, is processed again.
					if (Objects.equals(lastProcessedContents, contents)) {
						// The same contents already captured - just ignore
						// the
						// capture otherwise we will spawn unlimited request
					} else {
						// different hand - process it;
						lastProcessedContents = contents;

						ResponseProduct responseProduct = ProductRequest_Synchronous(contents);
						if (responseProduct != null) {
							if (currentProduct.id == responseProduct.id) {
								// matches the current product
								currentProduct = responseProduct;
								productCode = currentProduct.code;
								// productConfirmed is true on this branch, so the third argument
								// is 0. The last argument truncates each quantity to int before
								// subtracting, e.g. allocated 10, already on document 4 gives 6.
								ScheduleExternalDeviceTrigger(warehouseId, currentProduct.code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue()-currentPosition.getQty_Already_OnDoc().intValue());
							}
						}
					}
				}

				// A type 1 product scanned by its own code is recorded as the GTIN, so the check
				// below treats it as matched.
				if (currentProduct.id_product_type == 1 && contents.equalsIgnoreCase(currentProduct.code)) {
					// Product scanned with its code
					gs1AnalyseResult.setGtin(currentProduct.code);
				}

				if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
					// AUTO CONFIRM JE VKLJUČEN


					if (!gs1AnalyseResult.isGS1()) {
						// For non-GS1 input the raw code is taken as the lot (type 2) or the
						// serial (types 3 and 4).
						if (currentProduct.id_product_type == 2) { // lot
							gs1AnalyseResult.setLot(contents);
						} else if (currentProduct.id_product_type == 3 ||
							currentProduct.id_product_type == 4) { // serial
							gs1AnalyseResult.setSerial(contents);
						}
					}

					// A type 1 product that still has no GTIN is flagged as unmatched. Every other
					// case is flagged as matched.
					if (currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null) {
						// Auto-Confirm je vključen in če je artikel - ni zaznan s strani GS1-ja je pa
						// v pravemu procesu (pravilno šifro ga skeniramo) - proizvod skenirana ročno
						gs1AnalyseResult.setGS1MatchResult(false);
						gs1AnalyseResult.setGS1FakeMatchResult(false);
					} else {
						gs1AnalyseResult.setGS1MatchResult(true); // nastavim true
						gs1AnalyseResult.setGS1FakeMatchResult(true);
					}

				} else {
					// AUTO CONFIRM JE IZKLJUČEN


					BigDecimal amount = BigDecimal.ZERO;

					if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1) {
						// se v listi sporoča količina v GS1 zapisu
						if (gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null) {
							if (CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null) {
								if (CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
									// A negative ordered quantity marks a reverse document, so a
									// GS1 count of 5 becomes -5.
									if (currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0) {// Reverse
										// document
										bigDecimalCount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).negate();
									} else {
										bigDecimalCount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
									}

								}
							}
						}
					}

					if (!gs1AnalyseResult.isGS1()) {
						// manuel input of code
						if (currentProduct.id_product_type == 2) { // lot
							gs1AnalyseResult.setLot(contents);
						} else if (currentProduct.id_product_type == 3 ||
							currentProduct.id_product_type == 4) { // serial - ke plus/minus
							gs1AnalyseResult.setSerial(contents);
						}
					}

					// Same match rule as in the auto-confirm branch.
					if (currentProduct.id_product_type == 1 && gs1AnalyseResult.getGtin() == null) {
						// Auto-Confirm je isklcjen in
						// če je artikel -ni zaznan s strani GS1-ja je pa v pravemu procesu (rpavilno šifro ga skeniramo)
						// proizvod skenirano ročno
						gs1AnalyseResult.setGS1MatchResult(false);

						gs1AnalyseResult.setGS1FakeMatchResult(false);
					} else {
						gs1AnalyseResult.setGS1MatchResult(true); // nastavim true
						gs1AnalyseResult.setGS1FakeMatchResult(true);
					}
				}

			}

			if (AnalyseGS1 && gs1AnalyseResult.isGS1()) {
				// Check GS1 codes to know exactly what are we scanning

				if (gs1AnalyseResult.isGS1() && Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 0) {
					// GS1 is scanned, but no processing of amounts - ignored
					if (gs1AnalyseResult.getCount() != null) {
						// Reset count to null
						gs1AnalyseResult.setCount(null);
					}

				}


				// Rebuilt on every scan, with GTIN always ahead of SERIAL. processGS1 consumes
				// only the first stage per call, and the rest stay in this list.
				gs1ProcessStages.clear();
				if (gs1AnalyseResult.getGtin() != null) {
					gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_GTIN);
					productCode = gs1AnalyseResult.getGtin();
				}
				if (gs1AnalyseResult.getSerialOrLot() != null) {
					gs1ProcessStages.add(IFC.GS1ProcessStage.PROCESS_SERIAL);
				}

				if (gs1ProcessStages.size() > 0) {
					processGS1(gs1AnalyseResult, gs1ProcessStages);
				} else {
					// Fake GS1 results with no GTIN or serial/lot produce no warning.
					if (!gs1AnalyseResult.isFakeGS1()) {

						AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.gs1_analyse_contains_no_relevant_data_warning), null,
								R.drawable.ic_warning_white_48dp, this, null);

						if (!this.isFinishing()) {
							adb.show();
						}
					}
				}

			} else {

				requestCheckIfProductOrLocation(contents, true);

			}

		}
	}

	private void showStockResultsForProduct(ResponseStockForProductList stockForProductList) {
		if (showStockForLocation) {
			// A null or empty stock list shows no dialog.
			if (stockForProductList != null && stockForProductList.stockList != null && stockForProductList.stockList.size() > 0) {

				AlertDialogStockListRowClicked alertDialogStockListRowClicked = product -> {
					// If the user has the rights to select the location by hand
					// continue, otherwise return a warning

					ResponseWorkerGroupPermission responseWorkerGroupPermission = Session
							.getWorkerGroupPermission(30, activity);
					// A missing permission 30 blocks manual location selection, just as a set one
					// does.
					if (responseWorkerGroupPermission == null || responseWorkerGroupPermission.bit_value) {
						AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null,
								R.drawable.ic_warning_white_48dp, activity, null, null);
						if (!activity.isFinishing()) {
							adb.show();
						}
						return;

					}

					requestGetLocation(product.location_code, false);
					// The product is requested from the stock row only when none is loaded yet.
					if (currentProduct == null) {
						requestGetProduct(null, product.product_code, "");

					}
				};

				CommonFunctions.getStockListDialog(activity, stockForProductList, alertDialogStockListRowClicked).show();
			}
		}
	}


	/**
	 * Takes and removes the first stage from stages and handles only that one.
	 */
	private synchronized void processGS1(GS1 gs1Analyse, List<IFC.GS1ProcessStage> stages) {

		if (stages.size() > 0) {
			IFC.GS1ProcessStage currentStage = stages.get(0);
			stages.remove(0);


			BigDecimal amount = null;

				switch (currentStage) {


					case PROCESS_GTIN:

						if (gs1Analyse.getSerial() != null && !gs1Analyse.getSerial().isEmpty()) {
							requestGetProduct(null, gs1Analyse.getGtin(), gs1Analyse.getSerial());
						} else {
							requestGetProduct(null, gs1Analyse.getGtin(), "");
						}

						break;

					case PROCESS_SERIAL:


						// A scan matching an alternate barcode of the product is rejected as a
						// serial and ends this stage.
						boolean isAlternateBarcode = CommonFunctions.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition,
								currentProduct != null ? currentProduct.comparison_code : "",
								gs1Analyse.getOriginalInput());
						boolean plusMinus = false;
						if (currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0) {
							plusMinus = true;
						}

						if (isAlternateBarcode) {
							Snackbar
									.make(tvItemCode, String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), gs1Analyse.getOriginalInput()), Snackbar.LENGTH_SHORT)
									.show();
							break;
						}

						// Continues when the position is not delegated, when the serial/lot is
						// already on the position, or when setting 1046 is on. Otherwise the
						// mandatory-serial warning is shown.
						if (currentProduct != null &&
								(currentPosition.getIs_Delegated() == false ||
										currentPosition.serialOrLOTExists(gs1AnalyseResult.getSerialOrLot(currentProduct.id_product_type)) ||
										Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() == 1)) {//contains serial or ignore contained

							// Serial/lot handling needs both confirmations and does not apply to
							// type 1 products.
							if (!locationConfirmed || !productConfirmed || currentProduct.id_product_type == 1) {
								break;
							}

							// The quantity source is picked in this priority: auto-confirm (1017),
							// the GS1 count (1014), the pack amount (1015, only above 1), then one
							// unit (1016). If none applies, amount stays null.
							if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
								// Remaining quantity = allocated now − already on document −
								// already filled on the detail, e.g. 10 − 4 − 2 = 4.
								BigDecimal qty_Filled = currentPosition.getQty_Allocated_Now().subtract(currentPosition.getQty_Already_OnDoc());

								if (currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null) {
									qty_Filled = qty_Filled.subtract(currentPositionDetail.getQty_Filled());
								} else {
									qty_Filled = qty_Filled.subtract(BigDecimal.ZERO);
								}

								// A serial (type 3) is always picked one unit at a time.
								if (currentProduct.id_product_type == 3) {
									if (qty_Filled.compareTo(BigDecimal.ONE) > 0) {
										qty_Filled = BigDecimal.ONE; // za serijsko potrebujemo vedno eno podanost serijske
									}
								}

								// A zero or negative remainder clears the count, so nothing is
								// auto-filled.
								if (qty_Filled.compareTo(BigDecimal.ZERO) > 0) {
									gs1Analyse.setCount(qty_Filled.toPlainString());
								} else {
									gs1Analyse.setCount(null);
									qty_Filled = null;
								}

								amount = qty_Filled;
							} else if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 &&
									gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null &&
									CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null &&
									CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {

								if (plusMinus) { // Reverse
									// document
									amount =
											CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).negate();

								} else {
									amount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
								}
							} else if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 &&
									currentProduct.amount_in_pack_for_barcode != null &&
									currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {

								if (plusMinus) { // Reverse
									// document
									amount = currentProduct.amount_in_pack_for_barcode.negate();
								} else {
									amount = currentProduct.amount_in_pack_for_barcode;
								}
							} else if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) {
								if (plusMinus) { // Reverse
									// document
									amount = BigDecimal.ONE.negate();
								} else {
									amount = BigDecimal.ONE;
								}
							}


							// A null amount leaves any existing count unchanged.
							if (amount != null) {
								gs1AnalyseResult.setCount(amount.toPlainString());
							}

							if (currentProduct.id_product_type != 1) {
								// 2-šarža / 3-serijska
								String serialOrLot = currentProduct.id_product_type == 2 ? gs1Analyse.getLot() : gs1Analyse.getSerial();  // Get the code
								// The detail must be looked up before the check, because
								// checkScannedSerialIsAllowed reads currentPositionDetail.
								currentPositionDetail = currentPosition.getPickForSerial(serialOrLot);

								if (!checkScannedSerialIsAllowed(serialOrLot)) {
									break;
								}
							}


							if (currentProduct.id_product_type == 3 ||
									currentProduct.id_product_type == 4) {//  3 or 4 serial

								// Without a serial there is nothing to look up for serial
								// products.
								if (gs1AnalyseResult.getSerial() == null) break;

								currentPositionDetail = currentPosition.getPickForSerial(gs1Analyse.getSerial());

								Log.e("SERIJSKE A", "SER Analise: " + gs1Analyse.getSerial() + " SER detail: " +
										(currentPositionDetail != null ? currentPositionDetail.getSerial() : null)
										+ " DETAIL ID:" + (currentPositionDetail != null ? currentPositionDetail.getQty_Filled() : null));

								// Stock data is requested only once a location is known.
								if (currentLocation != null) {
									requestGetStockData(currentProduct.id, currentLocation.id, currentProduct.barcode, gs1Analyse.getSerial());
								}

							} else if (currentProduct.id_product_type == 2) {// product type je šarža

								if (gs1AnalyseResult.getLot() != null) {
									currentPositionDetail = currentPosition.getPickForSerial(gs1Analyse.getLot());

									if (currentPositionDetail != null && currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) == 0) {
										if (!checkScannedSerialIsAllowed(gs1Analyse.getLot())) {
											break;
										}
										analyseLot(gs1Analyse);
										return;
									} else {
										analyseLot(gs1Analyse);
									}
								}
							}

						} else {
							AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null, null, 0,
									EnumMessageBoxButtons.MessageBoxButtons.OK);
							if (!activity.isFinishing()) {
								adb.show();
							}
						}

						break;
				}//end of case switch

		} //endOf if stages.size>0


	}




	/**
	 * Allowed at once if the matching detail has a non-zero ordered quantity, or if the position
	 * is delegated and setting 1046 is on. The suggested-only restriction applies only when 1110
	 * is on and 1111 is not DATE_FIFO. FEFO exempts non-lot positions and reverse documents, and
	 * setting 2002 exempts everything.
	 */
	private boolean checkScannedSerialIsAllowed(String scannedBarcodeForComparison) {
		boolean isAllowed = true;


		if (currentPositionDetail != null && currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) != 0) {
			return true;
		}

		if (currentPosition.getIs_Delegated() == true &&
				Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() == 1) {
			return true;

		}



		int autoCompleteSerialSettings = Session.getDocumentSetting(1110, getApplicationContext()).getIntValue();
		int serialAutoSelectSettings = Session.getDocumentSetting(1111, getApplicationContext()).getIntValue();


		if (autoCompleteSerialSettings == 1 && serialAutoSelectSettings != IFC.StockSortStrategy.SortMode.DATE_FIFO.getValue()) {

			if(serialAutoSelectSettings == IFC.StockSortStrategy.SortMode.FEFO.getValue() &&
					currentPosition.getProduct_Type() != 2){
				return true;
			}

			if(serialAutoSelectSettings == IFC.StockSortStrategy.SortMode.FEFO.getValue() &&
					currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0){
				return true;
			}


			if(Session.getDocumentSetting(2002, getApplicationContext()).getIntValue() == 1){
				return true;
			}

			// only the suggested serials or lots are allowed
			isAllowed = false;
			// Picks without a serial are skipped, and the match ignores case. With no picks the
			// scan is refused.
			for (DocumentPositionViewLine.ProductPick pick : currentPosition.getPicks()) {
				if (pick.getSerial() == null) {
					continue;
				}

				if (pick.getSerial().equalsIgnoreCase(scannedBarcodeForComparison)) {
					isAllowed = true;
					break;
				}
			}
			if (!isAllowed) {
				AlertDialog adb = CommonFunctions.getAlertWithMessage(getString(R.string.scanned_serial_or_lot_is_not_allowed_suggested_serials_or_lots_are_mandatory),
						null, R.drawable.ic_warning_white_48dp, this, null);
				if (!activity.isFinishing()) {
					adb.show();
				}
			}

		}

		return isAllowed;
	}

	/**
	 * && binds tighter than ||, so receipt forwarding means (1034 and 1031) or 1128. Auto forward
	 * is refused only when that holds, 1113 is on, and the position was filled by auto confirm.
	 */
	private boolean isAutoForwardAllowed () {
		boolean isForwardByReceiptAllowed = Session.getDocumentSetting(1034, getApplicationContext()).getIntValue() == 1 &&
				Session.getDocumentSetting(1031, getApplicationContext()).getIntValue() == 1 ||
				Session.getDocumentSetting(1128, getApplicationContext()).getIntValue() == 1 ;

		boolean isForwardByReceiptConfirmAllowed = Session.getDocumentSetting(1113, getApplicationContext()).getIntValue() == 1;


		return !isForwardByReceiptAllowed || !isForwardByReceiptConfirmAllowed || !positionFilledByAutoConfirm;
	}

	private void analyseLot(GS1 gs1Analyse) {
		currentPositionDetail = currentPosition.getPickForSerial(gs1Analyse.getLot());
		if (currentLocation != null) {
			requestGetStockData(currentProduct.id, currentLocation.id, currentProduct.barcode, gs1Analyse.getLot());
		}
	}


	public void updateScreenWithCurrentLocation(ResponseLocation location) {
		// A null location leaves the screen unchanged.
		if (location != null) {

			tvLocationCode.setText(location.barcode);

			if (location.id_location_type == 2) {
				// ground location
				tvLocationTitle.setText(R.string.position_details_ground_location);

				// A ground location (type 2) barcode is stored for the source activity only after
				// the location is confirmed. Any other location type clears the stored barcode.
				if (locationConfirmed) {

					if (isIssuePickingSourceActivity())
						CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, location.barcode, activity);
					else if (isIssueBatchPickingSourceActivity())
						CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE, location.barcode, activity);

				}
			} else {
				// standard locaton
				tvLocationTitle.setText(R.string.position_details_common_location);

				if (isIssuePickingSourceActivity())
					CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, null, activity);
				else if (isIssueBatchPickingSourceActivity())
					CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_BATCH_PICKING_GROUND_LOCATION_BARCODE, null, activity);

			}

			setActionText();

			currentLocationId = location.id;
			// -1 means no product yet, so stock is fetched only once both ids are known.
			if (currentProductId != -1) {
				getStockAmount();
			}
		}
	}

	private void setActionText() {
		// Action text set
		if (currentProduct != null && currentLocation != null) {
			if (currentProduct.id_product_type == 2 ||
					currentProduct.id_product_type == 3 ||
					currentProduct.id_product_type == 4 ) {
				if (currentProduct.id_product_type == 3 || currentPosition.getProduct_Type() == 4) {
					tvAction.setText(R.string.action_scan_serial);
				} else {
					tvAction.setText(R.string.action_scan_lot);
				}

			} else if (currentProduct.id_product_type == 1) {
				tvAction.setText(R.string.action_scan_product);
			}
		} else if (currentProduct != null && currentProduct.id_bookkeeping_type == 2) {
			// service product
			tvAction.setText(R.string.action_service_amount);
		}
	}
    //endregion Method flags and variables


    //region Update screen functions

    public void updateScreenWithCurrentProduct(ResponseProduct product) {
        if (product != null) {
            productClickSearchCode = product.code;
            tvItemCode.setText(product.code);
            tvItemName.setText(product.name);
            tvMeasureUnit.setText(product.unit_of_measure);

            // Settings 1701-1703 equal to 1 override the title, code and name set above with
            // custom product fields.
            if (Session.getDocumentSetting(1701, getApplicationContext()).getIntValue() == 1)
                tvItemTitle.setText(CommonFunctions.getProductDisplayCustomField(product, 1701, getApplicationContext()));
            if (Session.getDocumentSetting(1702, getApplicationContext()).getIntValue() == 1)
                tvItemCode.setText(CommonFunctions.getProductDisplayCustomField(product, 1702, getApplicationContext()));
            if (Session.getDocumentSetting(1703, getApplicationContext()).getIntValue() == 1)
                tvItemName.setText(CommonFunctions.getProductDisplayCustomField(product, 1703, getApplicationContext()));

            // bookkeeping type 2 has no location
            if (product.id_bookkeeping_type == 2)
                llLocation.setVisibility(View.INVISIBLE);
            else llLocation.setVisibility(View.VISIBLE);

            currentProductId = product.id;

            // Stock is fetched only once a location is known, after currentProductId is set.
            if (currentLocationId != -1) {
                getStockAmount();
            }

            updateScreenWithDefaultProductZones(product);

        }
        // Assigned even when null, and the product panel still turns green.
        currentProduct = product;
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        updateScreenWithProductWarnings(product);
        setActionText();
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

                // Manual confirm needs both panels green. Whichever setter runs last enables it.
                if (manuallyConfirmPositionMenuItem != null && productConfirmed) {
                    manuallyConfirmPositionMenuItem.setEnabled(true);
                }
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
            default:
                break;
        }

        // Weighted RGB luma (0.299, 0.587, 0.114) on a 0..255 scale. Above 186 the text turns
        // black, otherwise white. Yellow (255,255,0) gives 225.9 and black text; red (255,0,0)
        // gives 76.2 and white text.
        double luminance = (0.299 * Color.red(((ColorDrawable) llLocation.getBackground()).getColor())
                + 0.587 * Color.green(((ColorDrawable) llLocation.getBackground()).getColor())
                + 0.114 * Color.blue(((ColorDrawable) llLocation.getBackground()).getColor()));

        if (luminance > 186) {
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
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                productConfirmed = false;
                break;
            case InputAccepted:
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                productConfirmed = true;

                // Rebuilds the options menu so it reflects the new product state.
                invalidateOptionsMenu();
                if (manuallyConfirmPositionMenuItem != null) {
                    // Bookkeeping type 2 needs no location, so product confirmation alone enables
                    // manual confirm.
                    if ((productConfirmed && locationConfirmed) || (productConfirmed && currentPosition.getId_Bookkeeping_Type() == 2)) {
                        manuallyConfirmPositionMenuItem.setEnabled(true);
                    }
                }

                break;
            case Default:
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_transparent));
                productConfirmed = false;
                break;
            case AwaitingConfirmation:
            case Focused:
                llItem.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                productConfirmed = false;
                // Clears the product so later decimal and overshoot checks treat it as not yet
                // scanned.
                currentProduct = null;
                break;
            default:
                break;
        }

        // Inverted luma on a 0..1 scale: below 0.5 means luma above 127.5 of 255, so text turns
        // black. Yellow gives 1 - 225.9/255 ≈ 0.11 (black text); red gives 1 - 76.2/255 ≈ 0.70
        // (white text).
        double luminance = (1 - (0.299 * Color.red(((ColorDrawable) llItem.getBackground()).getColor())
                + 0.587 * Color.green(((ColorDrawable) llItem.getBackground()).getColor())
                + 0.114 * Color.blue(((ColorDrawable) llItem.getBackground()).getColor())) / 255);

        if (luminance < 0.5) {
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

    private void callDocumentsActivity() {
        // Unboxing a null fromPickingSearch or refund throws, so both must be set before this
        // runs. The picking-search flag is checked first.
        if (fromPickingSearch) {
            Intent documentsActivityIntent = new Intent(this, PickingSearchActivity.class);
            documentsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            documentsActivityIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            documentsActivityIntent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(documentsActivityIntent, 11);
        } else if (refund) {
            Intent documentsActivityIntent = new Intent(this, RefundDocumentsActivity.class);
            documentsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            documentsActivityIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            documentsActivityIntent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(documentsActivityIntent, 11);
        } else {
            Intent documentsActivityIntent;
            if ("ISSUE_BATCH_PICKING_DOCUMENTS".equals(sourceActivity)) {
                documentsActivityIntent = new Intent(this, IssueBatchPickingDocumentsActivity.class);
            } else {
                documentsActivityIntent = new Intent(this, IssuePickingDocumentsActivity.class);
            }
            // This branch starts without a result request and does not pass the worker menu list.
            documentsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            documentsActivityIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            startActivity(documentsActivityIntent);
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
     * Whole amounts are enforced only when a product is set and allow_decimal is 0. Otherwise any
     * amount passes.
     */
    private boolean checkAllowDecimal(BigDecimal newAmount) {
        if (currentProduct != null) {
            if (currentProduct.allow_decimal == 0) {
                return CommonFunctions.isIntegerValue(newAmount);
            }
        }
        return true;
    }

    /**
     * Requires at least one pick and a non-zero quantity already on the document.
     */
    private boolean positionHasDetails() {
        return (currentPosition != null && !currentPosition.getPicks().isEmpty())
                && currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) != 0;
    }


    // calculates how much product is ordered on order detail, using new detail amount
    private BigDecimal getAmountOvershootForOrderPositionDetail(BigDecimal newAmount, boolean stockCapped) {
        // check if we should allow overshoot
        if (!(allowOnlyService || currentPosition.getId_Order_Position() != null)
                || (currentProduct != null && currentProduct.id_bookkeeping_type == 2))
            return BigDecimal.ZERO;

        //disallow overshoot if quantities differ in sign
        if (currentPosition != null && newAmount != null) {
            // Opposite signs return null rather than zero, so callers must tell null apart from
            // BigDecimal.ZERO. A zero new amount has signum 0 and passes this check.
            int currentQtySign = currentPosition.getQty_Ordered_Total_For_Position().signum();
            int newQtySign = newAmount.signum();
            if (currentQtySign > 0 && newQtySign < 0)
                return null;
            else if (currentQtySign < 0 && newQtySign > 0)
                return null;
        }

        boolean isIssuePickingProcessActivity = Session.getDocumentSetting(1110, getApplicationContext()).getIntValue() == 1;
        boolean documentSetting2002Active = Session.getDocumentSetting(2002, getApplicationContext()).getIntValue() == 1;
        // With setting 2002 active, overshoot is counted only for stock-capped amounts.
        if (documentSetting2002Active && !stockCapped) {
            return BigDecimal.ZERO;
        }


        // A zero ordered total never yields an overshoot. It also keeps the sign clamp below from
        // seeing a zero total.
        if (currentPosition.getQty_Ordered_Total_For_Position().compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // if there is no order position, do not calculate overshoot
        if (currentPosition != null && currentPosition.getId_Order_Position() == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal overshoot = BigDecimal.ZERO;
        if (newAmount != null) {
            if (isIssuePickingProcessActivity) {
                if (currentPosition == null) {
                    return BigDecimal.ZERO;
                }
                int strategy = Session.getDocumentSetting(1111, getApplicationContext()).getIntValue();

                if (currentPosition.getProduct_Type() == 1) {
                    // Product type 1 compares against the normalized ordered quantity, whatever
                    // the strategy.
                    overshoot = newAmount.subtract(currentPosition.getQty_Ordered_Normalized());
                }
                else if (strategy == IFC.StockSortStrategy.SortMode.DATE_FIFO.getValue()) {
                    BigDecimal docPosAmountLocations = currentPosition.getDocument_Position_Sum_All_Locations();
                    BigDecimal amount = currentPositionDetail.getQty_Filled();
                    // Replaces this pick's filled quantity with the new amount across all
                    // locations, then compares with the ordered total. Sum 10, filled 4, new 6,
                    // ordered 10 gives 10 - 4 + 6 - 10 = 2.
                    overshoot = docPosAmountLocations.subtract(amount).add(newAmount).subtract(currentPosition.getQty_Ordered_Total_For_Position());
                }
                else {
                    // Other strategies compare only against the quantity ordered on this pick.
                    overshoot = newAmount.subtract(currentPositionDetail.getQty_Ordered_On_Pick());
                }
            } else {
                if (currentPositionDetail.getIs_Delegated()) {
                    // Delegated picks compare against their own ordered quantity, not the position
                    // total.
                    overshoot = newAmount.subtract(currentPositionDetail.getQty_Ordered_On_Pick());

                } else {
                    BigDecimal docPosAmountLocations = currentPosition.getDocument_Position_Sum_All_Locations();
                    BigDecimal amount = currentPositionDetail.getQty_Filled();
                    overshoot = docPosAmountLocations.subtract(amount).add(newAmount).subtract(currentPosition.getQty_Ordered_Total_For_Position());
                }
            }


            if (documentSetting2002Active) {
                if (overshoot.compareTo(BigDecimal.ZERO) > 0) {
                    if (stockCapped) {
                        // Only the part above the allowed capped-stock overshoot counts. A
                        // negative result is clamped to zero below.
                        overshoot = overshoot.subtract(currentPosition.getCappedStockAllowedOvershoot());
                    } else {
                        overshoot = BigDecimal.ZERO;
                    }

                }
            }

            // Keeps overshoot only in the direction of the order. For ordered -5, an overshoot of
            // 2 becomes 0; for ordered 5, an overshoot of -1 becomes 0.
            if (currentPosition.getQty_Ordered_Total_For_Position().signum() < 0) {
                return overshoot.signum() > 0 ? BigDecimal.ZERO : overshoot;
            } else {
                return overshoot.signum() < 0 ? BigDecimal.ZERO : overshoot;
            }
        } else {
            return BigDecimal.ZERO;
        }
    }


    //endregion Update screen functions

    //region Top bar menu
    public void onCloseDocumentClick() {
        // Ignores taps within 1000 ms of the last one. elapsedRealtime is not affected by
        // wall-clock changes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (currentHead != null) {
            requestCheckIfExpectedAmountProcessed(currentHead);
        }
    }

    private void checkClosePermissions(ResponseDocumentPositionList response) {
        // Unless setting 1094 is 1, an empty document cannot be closed.
        if (1 != Session.getDocumentSetting(1094, activity).getIntValue()) {
            if (CommonFunctions.isDocumentEmpty(currentHead, activity)) {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.empty_document_close_error)
                        , null, R.drawable.ic_warning_white_48dp, activity, null);

                if (!activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
                return;
            }
        }

        // Closing needs fully realized components and passed expected-amount checks. Otherwise
        // only an alert is shown.
        if (CommonFunctions.allComponentsAreFullyRealized(response, refund, activity)) {
            if (isExpectedAmountProcessed(response)) {
                // Resets showAlert so the legacy close path asks for confirmation again.
                showAlert = true;
                closeDocument();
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

    private boolean isExpectedAmountProcessed(ResponseDocumentPositionList response) {
        if (response != null && response.documentPositionList != null) {
            int notSetExpectedAmount = 0;
            int differentExpectedAmount = 0;
            for (ResponseDocumentPosition position : response.documentPositionList) {
                // Counts only positions with a picking head, or bookkeeping type 1 ones without
                // one. compareTo treats 1.0 and 1.00 as equal.
                if (position.picking_head != null || (position.picking_head == null && position.product_bookkeeping_type_id == 1)) {
                    if (position.expected_amount != null) {
                        if (position.sum_amount == null) {
                            ++notSetExpectedAmount;
                        } else if (position.sum_amount.compareTo(position.expected_amount) != 0) {
                            ++differentExpectedAmount;
                        }
                    }
                }
            }
            // Setting 1035 replaces the expected-amount check with the server-side 100% check. The
            // counts above are then ignored.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1035, this), 1, false)) {
                Boolean successfulClosure = checkIfDocumentOneHundredPercentFilled(currentHead.id);
                return successfulClosure;
            } else if ((notSetExpectedAmount > 0 || differentExpectedAmount > 0) && CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(2014, this), 0, true)) {
                BlockingAlertDialogBuilder.with(this)
                        .setTitle(getString(R.string.expected_amount_mismatch_title))
                        .setMessage(String.format(getString(R.string.expected_amount_mismatch_message), notSetExpectedAmount, differentExpectedAmount))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            showAlert = false;
                            closeDocument();
                        })
                        .show();
                // Returns false because the dialog's Close button closes the document itself, with
                // showAlert off so no second confirmation appears.
                return false;
            }
        }
        return true;
    }

    public boolean checkIfDocumentOneHundredPercentFilled(int documentId) {
        // With no package date an empty string is sent. Formatting uses the default locale and
        // time zone.
        String packageDate = packageDatePosition != null ? new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition) : "";

        Log.e("Thread ", Thread.currentThread().getName());
        // get() below blocks the calling thread until the request finishes.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<Object> checkOneHundredPercent = executor.submit(() -> {
            Response response = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).checkIfDocumentOneHundredPercentFilled(documentId, packageDate).execute();
            // The task yields either the response body or Boolean false. The instanceof check
            // below turns both false and any non-ResponseBoolean body into a refusal to close.
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }
            return false;
        });
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(checkOneHundredPercent, activity);
            Object checkResult = checkOneHundredPercent.get();
            // failed request yields no ResponseBoolean
            if (!(checkResult instanceof ResponseBoolean)) {
                return false;
            }
            ResponseBoolean result = (ResponseBoolean) checkResult;
            if (!result.boolVal) {
                // This is only ever set to false here, never back to true.
                documentIsOneHundredPercentFilled = false;
                new AlertDialog.Builder(activity)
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

    //endregion Top bar menu

    //region Close document
    private void closeDocument() {
        if (currentHead != null) {
            // The new close method hands off to FinalEdit. The legacy path confirms, then fetches
            // the courier package number first.
            if (!Session.isLegacyCloseMethod(activity)) {
                WebService.runSilent = false;
                try {
                    if (PostalDeliveryFunctions.Companion.getPreloadStarted()) {
                        // Waits for the postal preload to finish before FinalEdit opens, blocking
                        // the calling thread. An interrupt is ignored and the flow continues.
                        PostalDeliveryFunctions.Companion.isFinishedLoading().await();
                    }
                } catch (InterruptedException ignored) {
                }

                Intent intent = new Intent(activity, FinalEdit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("DOCUMENT_HEAD", currentHead);
                intent.putExtra("FRAGILE", fragile);

                launcher.launch(intent);
            } else {
                // The close_document_when_processed preference skips the confirmation dialog.
                if (showAlert && !CommonFunctions.getBooleanPreference(activity, "close_document_when_processed")) {
                    BlockingAlertDialogBuilder.with(this)
                            .setMessage(getString(R.string.close_document_message))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.close, (dialog, which) -> checkIfDocumentHasCourierPackageNumber(currentHead.id))
                            .show();
                } else {
                    checkIfDocumentHasCourierPackageNumber(currentHead.id);
                }
            }
        }
    }

    public void checkIfDocumentHasCourierPackageNumber(int documentId) {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .getDocumentCourierPackageNumber(documentId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        boolean requestIsError = CommonFunctions.requestIsErrorJson(IssuePickingPositionDetailsActivityRefactored.this.activity, response);
                        // Closure continues only with a non-error, non-null body. Otherwise this
                        // callback stops the flow.
                        if (!requestIsError && response.body() != null) {
                            currentHead.courier_package_number = response.body();
                            startDocumentClosure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        CommonFunctions.requestShowFailure(IssuePickingPositionDetailsActivityRefactored.this.activity, t);
                    }
                });
    }

    private void startDocumentClosure() {
        // An existing courier package number closes the document at once, skipping all carrier
        // lookups.
        if (currentHead.courier_package_number != null && !currentHead.courier_package_number.isEmpty()) {
            requestCloseDocument(currentHead);
        } else {
            int showNumberOfPackagesDialogSetting = Session.getDocumentSetting(1006, getApplicationContext()).getIntValue();

            deliveryCarrierId = getDeliveryCarrierId(currentHead.id);
            cashOnDelivery = getCashOnDelivery(currentHead.id);
            // carriers that use package types
            if (deliveryCarrierId == 3
                    || deliveryCarrierId == 2
                    || deliveryCarrierId == 20
                    || deliveryCarrierId == 19) {
                getPackageTypes(currentHead.id);
            }

            // Carriers 3 and 20 also load default package types, delivery services and the UPN
            // setting.
            if (deliveryCarrierId == 3 || deliveryCarrierId == 20) {
                getDefaultPackageTypes(currentHead.id);
                getDeliveryServices(currentHead.id);
                getCheckedDeliveryServices(currentHead.id);
                getUpnDefaultSetting(currentHead.id);
            }

            if (deliveryCarrierId == 13) {
                getConsignmentPayerSetting(currentHead.id);
            }

            // Setting 1006 = 1 asks for the package count before closing. Otherwise the document
            // closes directly.
            if (showNumberOfPackagesDialogSetting == 1) {
                showNumberOfPackagesDialog();
            } else {
                requestCloseDocument(currentHead);
            }
        }
    }

    //endregion Close document


    //region TOKENS
    private static final String SERVER_ENDING = "AndroidCommonApi.svc/";
    //endregion
    //region LOW LEVEL FUNCTIONS
    //region SHOW DIALOGS

    private void showNumberOfPackagesDialog() {
        // Only one amount dialog at a time. A call while the dialog is open does nothing.
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()) {
            simpleAmountInput = new SimpleAmountInput(BigDecimal.ZERO,
                    //default number of packages is 1, else number of packages
                    (currentHead.number_of_packages != null && currentHead.number_of_packages > -1)
                            ? new BigDecimal(currentHead.number_of_packages)
                            : BigDecimal.ONE,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    getString(R.string.simple_amount_input_number_of_packages_header),
                    inputNumberOfPackages -> {
                        // An empty input counts as one package.
                        if (inputNumberOfPackages == null) {
                            inputNumberOfPackages = BigDecimal.ONE;
                        }

                        // Carrier id 14 with cash on delivery accepts only one package. A larger
                        // count only shows the alert: nothing is saved and the flow stops, so the
                        // user has to enter the count again.
                        if (deliveryCarrierId == 14 && cashOnDelivery && inputNumberOfPackages.intValue() > 1) {
                            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_one_package_if_cod_and_gls_austria), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(IssuePickingPositionDetailsActivityRefactored.this, R.color.default_blue), IssuePickingPositionDetailsActivityRefactored.this, null);
                            if (!isFinishing()) {
                                alert.show();
                            }
                        } else {
                            // The count is saved first in every accepted case, so it is stored
                            // even when no package type, payer or service step follows.
                            requestSetNumberOfPackages(currentHead.id, inputNumberOfPackages.intValue());
                            // A count of 0 skips package types. packageTypes is filled
                            // asynchronously by getPackageTypes, so if that answer has not arrived
                            // yet the list is still empty and the flow falls through to the
                            // consignment payer checks.
                            if (packageTypes != null && packageTypes.size() > 0 && inputNumberOfPackages.intValue() > 0)
                            {
                                simpleAmountInput.dismiss();
                                showPackageTypesDialog(inputNumberOfPackages.intValue());
                            }
                            else if (deliveryCarrierId == 13 && chooseConsignmentPayer == 1) {
                                showConsignmentPayerDialog();
                            } else if (deliveryCarrierId == 13 && chooseConsignmentPayer == 0) {
                                updateConsignmentPayer(currentHead.id, 0);
                            }

                        }
                    },
                    () -> {
                    }
            );
            // Package counts are whole numbers.
            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    private void showConsignmentPayerDialog() {
        // A payer of -1 means nothing was chosen, so nothing is sent and the document is not
        // closed.
        new DeliveryServicesChooseConsignmentPayer(this, payer -> {
            if (payer != -1) {
                updateConsignmentPayer(currentHead.id, payer);
            }
        }, () -> {
        }).show();
    }

    private void showPackageTypesDialog(int numberOfPackages) {
        // Reached only from the number-of-packages callback after it checked that packageTypes is
        // not empty, so get(0) has an element. If this dialog is already open, or the first type
        // has no Id, no choice is offered and closing the document is requested directly.
        if ((packageTypeInput != null && packageTypeInput.isShowing()) || packageTypes.get(0).Id == null) {
            requestCloseDocument(currentHead);
        } else if (packageTypes.size() > 0 && packageTypes.get(0).DeliveryMethodCode != null && DPDCodes.contains((String) packageTypes.get(0).DeliveryMethodCode)) {
            // For delivery methods in DPDCodes no dialog is shown. Every type whose
            // DeliveryMethodCode equals its DeliveryCarrierPackageTypesCode is sent, stored and
            // followed by a close request. Two matches send two types and request closing twice;
            // with no match nothing is sent and the document stays open.
            for (ResponsePackageTypes pt : packageTypes) {
                if (pt.DeliveryMethodCode.equals(pt.DeliveryCarrierPackageTypesCode)) {
                    sendPackageType(currentHead.id, Integer.parseInt(pt.Id));
                    packageTypeGlobal = Integer.parseInt(pt.Id);
                    requestCloseDocument(currentHead);
                }

            }
        } else {
            // For carrier ids 3 and 20, a single type is sent without asking. The delivery
            // services dialog follows only if services were loaded; otherwise the method returns
            // and no close is requested here.
            if (packageTypes.size() == 1 && (deliveryCarrierId == 3 || deliveryCarrierId == 20)) {
                //only one package type, so there is nothing to choose
                sendPackageType(currentHead.id, Integer.parseInt(packageTypes.get(0).Id));
                packageTypeGlobal = Integer.parseInt(packageTypes.get(0).Id);

                if (deliveryServices != null && deliveryServices.size() > 0) {
                    showDeliveryServices(numberOfPackages);
                }

                return;
            }
            else if (packageTypes.size() == 1 && deliveryCarrierId == 19) {
                sendPackageType(currentHead.id, Integer.parseInt(packageTypes.get(0).Id));
                requestCloseDocument(currentHead);
                return;
            }

            // This stays empty unless the matching default is non-null and positive.
            String defaultPackageType = "";

            // The preselected type depends on the count and the destination. A count of 1 uses the
            // Single defaults and a count above 1 uses the Multiple defaults. The country comes
            // from the delivery customer when delivery_customer_name is non-empty, otherwise from
            // the customer. The destination is domestic when the code is "SI" or the country is
            // "Slovenija/Slovenia" or "SI". Example: 3 packages, empty delivery name and
            // customer_country_code "SI" give DomesticMultiple.
            if (numberOfPackages == 1) {
                if (currentHead.delivery_customer_name != null && !currentHead.delivery_customer_name.isEmpty()) {
                    if ((currentHead.delivery_customer_country_code != null && currentHead.delivery_customer_country_code.equals("SI"))
                            || (currentHead.delivery_customer_country != null && (currentHead.delivery_customer_country.equals("Slovenija/Slovenia") || currentHead.delivery_customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticSingle != null && defaultPackageTypes.DomesticSingle > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticSingle.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalSingle != null && defaultPackageTypes.InternationalSingle > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalSingle.toString();
                        }
                    }
                } else {
                    if ((currentHead.customer_country_code != null && currentHead.customer_country_code.equals("SI"))
                            || (currentHead.customer_country != null && (currentHead.customer_country.equals("Slovenija/Slovenia") || currentHead.customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticSingle != null && defaultPackageTypes.DomesticSingle > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticSingle.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalSingle != null && defaultPackageTypes.InternationalSingle > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalSingle.toString();
                        }
                    }
                }

            } else if (numberOfPackages > 1) {
                if (currentHead.delivery_customer_name != null && !currentHead.delivery_customer_name.isEmpty()) {
                    if ((currentHead.delivery_customer_country_code != null && currentHead.delivery_customer_country_code.equals("SI"))
                            || (currentHead.delivery_customer_country != null && (currentHead.delivery_customer_country.equals("Slovenija/Slovenia") || currentHead.delivery_customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticMultiple != null && defaultPackageTypes.DomesticMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticMultiple.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalMultiple != null && defaultPackageTypes.InternationalMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalMultiple.toString();
                        }
                    }
                } else {
                    if ((currentHead.customer_country_code != null && currentHead.customer_country_code.equals("SI"))
                            || (currentHead.customer_country != null && (currentHead.customer_country.equals("Slovenija/Slovenia") || currentHead.customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticMultiple != null && defaultPackageTypes.DomesticMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticMultiple.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalMultiple != null && defaultPackageTypes.InternationalMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalMultiple.toString();
                        }
                    }
                }
            }

            packageTypeInput = new PackageTypesInput(packageTypes
                    , numberOfPackages
                    , defaultPackageType
                    , IssuePickingPositionDetailsActivityRefactored.this
                    , getString(R.string.package_types_input_package_type_header)
                    , inputPackageType -> {
                // The chosen type is sent and stored in packageTypeGlobal before branching,
                // because showDeliveryServices reads packageTypeGlobal to ask for supported
                // services.
                sendPackageType(currentHead.id, inputPackageType);
                packageTypeGlobal = inputPackageType;

                if (deliveryServices != null && deliveryServices.size() > 0) {
                    // The dialog is dismissed only when handing over to delivery services. When
                    // the document is closed instead, the dialog is left as it is.
                    packageTypeInput.dismiss();
                    showDeliveryServices(numberOfPackages);
                } else {
                    requestCloseDocument(currentHead);
                }
            }
                    , () -> {
            }
            );
            packageTypeInput.show();
        }
    }

    /**
     * Asynchronous. The list is replaced only by a non-error, non-null body; otherwise it keeps
     * its previous value, which starts out empty.
     */
    public void getPackageTypes(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<List<ResponsePackageTypes>> getPackageTypes =
                service.getPackageTypes(currentDocumentHeadId);

        getPackageTypes.enqueue(new Callback<List<ResponsePackageTypes>>() {
            @Override
            public void onResponse(Call<List<ResponsePackageTypes>> call, Response<List<ResponsePackageTypes>> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    packageTypes = response.body();
                }

            }

            @Override
            public void onFailure(Call<List<ResponsePackageTypes>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * Waits for the server's answer. Returns true only when the server explicitly answers true;
     * error responses and failed requests give false.
     */
    public boolean getCashOnDelivery(int currentDocumentHeadId) {
        Log.e("Thread ", Thread.currentThread().getName());

        // ThreadPool has only 1 thread
        ExecutorService exService = Executors.newFixedThreadPool(1);

        // submit method return Future object
        Future<Boolean> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<Boolean> request = service.getCashOnDelivery(currentDocumentHeadId);
            Response<Boolean> response = request.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }

            return false;
        });
        exService.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            Boolean result = future.get();    // wait
            if (result != null && result)
                return result;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }

        return false;
    }

    /**
     * Waits for the server's answer. An error response, an empty body or a failed request gives
     * -1, the same value deliveryCarrierId starts with.
     */
    public int getDeliveryCarrierId(int currentDocumentHeadId) {
        Log.e("Thread ", Thread.currentThread().getName());

        // ThreadPool has only 1 thread
        ExecutorService exService = Executors.newFixedThreadPool(1);

        // submit method return Future object
        Future<Integer> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<Integer> request = service.getDeliveryCarrierId(currentDocumentHeadId);
            Response<Integer> response = request.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }

            return -1;
        });
        exService.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            Integer result = future.get();    // wait
            if (result != null)
                return result;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }

        return -1;
    }

    /**
     * Waits for the server's answer. chooseConsignmentPayer is changed only by a non-null answer
     * and otherwise keeps its previous value.
     */
    public void getConsignmentPayerSetting(int currentDocumentHeadId) {
        // ThreadPool has only 1 thread
        ExecutorService exService = Executors.newFixedThreadPool(1);

        // submit method return Future object
        Future<Integer> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<Integer> request = service.getConsignmentPayerSetting(currentDocumentHeadId);
            Response<Integer> response = request.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }
            return null;
        });
        exService.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            Integer result = future.get();    // wait
            if (result != null)
                chooseConsignmentPayer = result;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }


    }

    /**
     * Closing the document is requested only when the server confirms the update with true.
     */
    public void updateConsignmentPayer(int currentDocumentHeadId, int payer) {
        RequestConsignmentPayer consignmentPayer =
                new RequestConsignmentPayer();
        consignmentPayer.DocumentHeadId = currentDocumentHeadId;
        consignmentPayer.Payer = payer;

        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<ResponseBoolean> sendConsignmentPayer =
                service.updateConsignmentPayer(consignmentPayer);

        sendConsignmentPayer.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) &&
                        response.body() != null &&
                        response.body().boolVal) {
                    requestCloseDocument(currentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Asynchronous. Until the answer arrives deliveryServices stays empty, and the package type
     * steps then skip the services dialog.
     */
    public void getDeliveryServices(int currentDocumentHeadId) {
        RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);

        Call<List<ResponseAdditionalServices>> getDeliveryServices =
                service.getDeliveryServices(currentDocumentHeadId);

        getDeliveryServices.enqueue(new Callback<List<ResponseAdditionalServices>>() {
            @Override
            public void onResponse(Call<List<ResponseAdditionalServices>> call, Response<List<ResponseAdditionalServices>> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    deliveryServices = response.body();
                }

            }

            @Override
            public void onFailure(Call<List<ResponseAdditionalServices>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * The request includes deliveryCarrierId, so the carrier id has to be loaded first; otherwise
     * the request is sent with -1.
     */
    public void getDefaultPackageTypes(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<ResponseDefaultPackageTypes> getDefaultPackageTypes =
                service.getDefaultPackageTypes(currentDocumentHeadId, deliveryCarrierId);

        getDefaultPackageTypes.enqueue(new Callback<ResponseDefaultPackageTypes>() {
            @Override
            public void onResponse(Call<ResponseDefaultPackageTypes> call, Response<ResponseDefaultPackageTypes> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    defaultPackageTypes = response.body();

                }

            }

            @Override
            public void onFailure(Call<ResponseDefaultPackageTypes> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }


    /**
     * As with the consignment payer, the document is closed only on a confirmed true answer.
     */
    public void sendDeliveryCarrierServices(int currentDocumentHeadId, List<ResponseAdditionalServices> deliveryServices) {
        RequestDocumentDeliveryServices deliveryCarrierServices = new RequestDocumentDeliveryServices();
        deliveryCarrierServices.DocumentHeadId = currentDocumentHeadId;
        deliveryCarrierServices.IdDeliveryCarrier = 3;

        deliveryCarrierServices.Services = deliveryServices;

        RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);

        Call<ResponseBoolean> sendDeliveryServices = service.updateDocumentDeliveryServices(deliveryCarrierServices);

        sendDeliveryServices.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) &&
                        response.body() != null &&
                        response.body().boolVal) {
                    requestCloseDocument(currentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Waits until the server answers before returning, so a following close request comes after
     * the type is stored. A false answer is only logged and does not stop the caller's flow.
     */
    public void sendPackageType(int currentDocumentHeadId, int packageType) {
        RequestDocumentDeliveryServices deliveryCarrierServices = new RequestDocumentDeliveryServices();
        deliveryCarrierServices.DocumentHeadId = currentDocumentHeadId;
        deliveryCarrierServices.PackageType = packageType;

        ExecutorService exService = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<ResponseBoolean> sendPackageType = service.setPackageType(deliveryCarrierServices);
            Response<ResponseBoolean> response = sendPackageType.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(this, response)) {
                return response.body();
            }
            return null;
        });
        exService.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseBoolean result = future.get();    // wait
            if (result != null) {
                if (!result.boolVal) {
                    Log.e("sendPackageType", getString(R.string.sendPackageType_error));
                }
            }
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(this, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(this, ex);
        }
    }

    //DELIVERY SERVICES DIALOG
    private void showDeliveryServices(int numberOfPackages) {
        if (deliveryServices != null) {

            if (deliveryServicesInput == null || !deliveryServicesInput.isShowing()) {
                // This blocks until the server answers. A null result means the request failed,
                // and the method returns without closing. An empty result closes the document in
                // the else branch below.
                List<String> supportedServices = getSupportedServices(packageTypeGlobal);
                if (supportedServices == null) {
                    return;
                }

                if (supportedServices.size() > 0) {
                    deliveryServicesInput = new DeliveryServicesInput(deliveryServices
                            , noteMessage
                            , checkedServices
                            , supportedServices
                            , numberOfPackages
                            , packageTypeGlobal
                            , upnDefaultSetting
                            , deliveryCarrierId
                            , activity
                            , inputDeliveryServices -> {
                        sendDeliveryCarrierServices(currentHead.id, inputDeliveryServices);
                    }, () -> {
                    });
                    deliveryServicesInput.show();

                    // The fragile flag is applied only when the position's quantity over all
                    // locations is above zero, and only after the dialog is shown.
                    if (fragile && currentPosition.getDocument_Position_Sum_All_Locations().compareTo(BigDecimal.ZERO) > 0) {
                        deliveryServicesInput.isFragile();
                    }

                } else {
                    //moze se desi da package type nema podrzanih servisa, tada moramo zakljuciti picking
                    requestCloseDocument(currentHead);
                }
            }
        }
    }

    /**
     * Returns the server list, which may be empty, or null on an error response or a failed
     * request. The call waits on the calling thread until the answer arrives.
     */
    public List<String> getSupportedServices(int packageType) {

        List<String> deliveryServices = new ArrayList<>();
        //region request send deliveryServices
        ExecutorService exService = Executors.newFixedThreadPool(1);
        Future<List<String>> future = exService.submit(() -> {
            Call<List<String>> getSupportedServices = WebService.createService(RestInterface.class, SERVER_ENDING, this).getSupportedServices(packageType, deliveryCarrierId);
            Response<List<String>> response = getSupportedServices.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }
            return null;
        });
        exService.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            List<String> result = future.get();    // wait
            if (result != null) {
                return result;
            }
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }
        //endregion
        return null;
    }

    /**
     * Asynchronous. The previously held checked services are replaced only by a non-error,
     * non-null body.
     */
    public void getCheckedDeliveryServices(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<RequestDocumentDeliveryServices> getCheckedDeliveryServices =
                service.getCheckedDeliveryServices(currentDocumentHeadId);

        getCheckedDeliveryServices.enqueue(new Callback<RequestDocumentDeliveryServices>() {
            @Override
            public void onResponse(Call<RequestDocumentDeliveryServices> call, Response<RequestDocumentDeliveryServices> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                    if (response.body() != null)
                        checkedServices = response.body().CheckedServices;
                }

            }

            @Override
            public void onFailure(Call<RequestDocumentDeliveryServices> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * Asynchronous. An error response leaves upnDefaultSetting at its previous value, which starts
     * at 0.
     */
    public void getUpnDefaultSetting(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<Integer> getUpnDefaultSetting =
                service.getUpnDefaultSetting(currentDocumentHeadId);

        getUpnDefaultSetting.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                    if (response.body() != null) upnDefaultSetting = response.body();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }
    //endregion
    //endregion


    private void showStockOverviewActivity() {
        Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
        // The confirmed location and product take precedence over the suggested ones. WAREHOUSE_ID
        // is omitted when neither location exists.
        intent.putExtra("LOCATION", currentLocation == null ? currentSuggestedLocation : currentLocation);
        if (currentLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentLocation.id_location_root);
        } else if (currentSuggestedLocation != null) {
            intent.putExtra("WAREHOUSE_ID", currentSuggestedLocation.id_location_root);
        }
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
        intent.putExtra("CUSTOMER_ID", currentHead.customer_id);
        startActivity(intent);
    }

    private void showPrintLabelActivity(boolean printSscc) {
        Intent intent = new Intent(getApplicationContext(), PrintLabelActivity.class);
        intent.putExtra("DOCUMENT_HEAD", currentHead);
        intent.putExtra("PRODUCT", currentProduct);
        intent.putExtra("PRINT_SSCC", printSscc);
        if (currentPosition != null) {
            // The raw cast requires getPicks to return an ArrayList; any other List type fails
            // here at runtime.
            intent.putParcelableArrayListExtra("POSITION_DETAIL_LIST", (ArrayList) currentPosition.getPicks());
        }
        startActivity(intent);
    }

    private void showStockTransferActivity() {
        Intent intent = new Intent(getApplicationContext(), StockTransferDetailsActivity.class);
        intent.putExtra("PRODUCT_DISPLAY_CUSTOM_FIELD_PARAMETERS", CommonFunctions.getProductDisplayCustomFieldParameters(getApplicationContext()));
        intent.putExtra("WAREHOUSE_ID", warehouseId);
        intent.putExtra("PRODUCT", currentProduct == null ? currentSuggestedProduct : currentProduct);
        startActivity(intent);
    }

    private void showHelpActivity() {
        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
        intent.putExtra("HELP_FOR_ACTIVITY", "ISSUE_PICKING_POSITION_DETAILS");
        startActivity(intent);
    }

    private void showProductInfo() {
        requestShowProductInfo(currentProduct);
    }

    public void processAfterProductFound(ResponseProduct _product) {
        // A weight-coded EAN-13 carries no lot. For product type 2 the GS1 assembler is launched
        // to complete the missing lot before processing continues.
        if (_product != null && _product.id_product_type == 2) {
            if (gs1AnalyseResult.getIsEAN13WeightCode()) {
                if (gs1AnalyseResult.getLot() == null) {
                    GS1AssemblerLauncher.launch(gs1AnalyseResult);
                }

            }
        }
        // Positions without an order position accept only services (bookkeeping type 2) when
        // allowOnlyService is set.
        if (currentPosition.getId_Order_Position() == null && allowOnlyService && _product.id_bookkeeping_type != 2) {
            AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_services_allowed_warning), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
            if (!isFinishing()) {
                _alert.show();
            }
        } else {
            // A scanned product is rejected when the position already has a fixed product (not
            // null, not -1) that differs from it, and the position is tied to an order position or
            // already has details. In every other case the scanned product is accepted.
            if (currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1 && (_product.id != currentPosition.getId_Product() && (currentPosition.getId_Order_Position() != null || positionHasDetails()))) {
                if (!activity.isFinishing()) {
                    AlertDialog _alert = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.dialog_product_mismatch), _product.code), null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) {
                        _alert.show();
                    }
                }
            } else {
                onProductFound(_product);
                // This runs after onProductFound so the remaining GS1 data applies to the product
                // just made current.
                processGS1(gs1AnalyseResult, gs1ProcessStages);
            }
        }
    }

    /**
     * Each check is enabled by its document setting having value 1. Note, description and
     * technical description share warningWasShown, so at most one of them opens a dialog. The
     * certificate popup has its own flag.
     */
    private void checkPantheonWarnings(ResponseProduct product) {
        if (Session.getDocumentSetting(1043, getApplicationContext()).getIntValue() == 1) {
            if (!warningWasShown && product.note != null && !product.note.equals("")) {
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1044, getApplicationContext()).getIntValue() == 1) {
            if (!warningWasShown && product.description != null && !product.description.equals("")) {
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1045, getApplicationContext()).getIntValue() == 1) {
            if (!warningWasShown && product.technical_description != null && !product.technical_description.equals("")) {
                showWarningDialog(product);
                warningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1042, getApplicationContext()).getIntValue() == 1) {
            if (!certificateWasShown && product.certificate_is_required) {
                showCertificatePopup();
                certificateWasShown = true;
            }
        }
    }

    private void checkOtherWarnings(ResponseProduct product) {
        if (Session.getDocumentSetting(1054, getApplicationContext()).getIntValue() == 1) {
            // compareTo ignores scale, so 0.00 counts as a missing weight just like null or 0.
            if (!weightWarningWasShown && (product.weight == null || product.weight.compareTo(BigDecimal.ZERO) == 0)) {
                showWeightPopup();
                weightWarningWasShown = true;
            }
        }

        if (Session.getDocumentSetting(1131, getApplicationContext()).getIntValue() == 1) {
            // Any one of length, width or height being null or zero triggers the popup.
            if (!dimensionWarningWasShown && (product.length == null || product.length.compareTo(BigDecimal.ZERO) == 0 || product.width == null || product.width.compareTo(BigDecimal.ZERO) == 0 || product.height == null || product.height.compareTo(BigDecimal.ZERO) == 0)) {
                showDimensionPopup();
                dimensionWarningWasShown = true;
            }
        }
    }

    private void showCertificatePopup() {
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_certificate), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
        if (!activity.isFinishing()) {
            _alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    private void showWarningDialog(ResponseProduct product) {
        AlertDialogMessageInterface adminter = (String message) -> {
            requestShowProductInfo(product);
        };

        AlertDialogMessageInterface adminterNo = (String message) -> {
        };

        // Confirming opens the product info; cancelling does nothing.
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_warning), null, R.drawable.ic_help_outline_white_48dp, activity, adminter, adminterNo, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
        if (!activity.isFinishing()) {
            _alert.show();
        }
    }

    private void showWeightPopup() {
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_weight), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
        if (!activity.isFinishing()) {
            _alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    private void showDimensionPopup() {
        AlertDialog _alert = CommonFunctions.getAlertWithMessage(getString(R.string.product_requires_dimensions), null, R.drawable.ic_info_outline_white_48dp, Integer.valueOf(ContextCompat.getColor(this, R.color.default_blue)), this, null);
        if (!activity.isFinishing()) {
            _alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(activity)) {
            CommonFunctions.playSoundAndVibrate(activity);
        }
    }

    /**
     * Returns a new empty pick rather than null when the list is null or nothing matches. A match
     * must have no SSCC and either a document position detail id or be a service pick.
     */
    public DocumentPositionViewLine.ProductPick findDocumentPositionDetailWithNullOrEmptySSCC(List<DocumentPositionViewLine.ProductPick> picks) {
        if (picks != null) {
            for (DocumentPositionViewLine.ProductPick productPick : picks) {
                if ((productPick.getSscc_Code() == null || productPick.getSscc_Code().isEmpty()) &&
                        (productPick.getId_Document_Position_Detail() != null || productPick.getIsServicePick())) {
                    return productPick;
                }
            }
        }
        return new DocumentPositionViewLine.ProductPick();
    }

    private void updateTypeNDetails(Integer id_Detail_Deleted) {
        if (id_Detail_Deleted != null) { //a detail was deleted, drop it from the list
            for (int i = 0; i < currentPosition.getPicks().size(); i++) {
                // Only the first pick with the deleted id is removed.
                if (Objects.equals(currentPosition.getPicks().get(i).getId_Picking_Position_Detail(), id_Detail_Deleted)) { //located the deleted detail
                    currentPosition.getPicks().remove(i);
                    break;
                }
            }
        }

        // Objects.equals on BigDecimal is scale-sensitive. Only a scale-0 zero matches, so a
        // quantity of 0.00 is kept. At most one pick is removed.
        for (int i = 0; i < currentPosition.getPicks().size(); i++) { // Remove the first detail with zero quantity
            if (Objects.equals(currentPosition.getPicks().get(i).getQty_Filled(), BigDecimal.ZERO)) {
                currentPosition.getPicks().remove(i);
                break;
            }
        }

        ObservableList<DocumentPositionItemSSCC> itemList = new ObservableArrayList<>();

        for (DocumentPositionViewLine.ProductPick detail : currentPosition.getPicks()) {
            DocumentPositionItemSSCC itemSSCC = new DocumentPositionItemSSCC();

            itemSSCC.setAmount(detail.getQty_Filled());
            itemSSCC.setSSCCCode(detail.getSscc_Code());

            if (detail.getSscc_Code() != null && !detail.getSscc_Code().isEmpty()) {
                itemSSCC.setViewType(ViewType.SSCC.getValue());
            } else {
                itemSSCC.setViewType(ViewType.NONE.getValue());
            }

            itemList.add(itemSSCC);
            // Rows are ordered by their ViewType value, which groups SSCC rows apart from rows
            // without an SSCC.
            Collections.sort(itemList, (object1, object2) -> Integer.compare(object1.getViewType(), object2.getViewType()));
            DocumentPositionsItemsRecyclerAdapter adapter = new DocumentPositionsItemsRecyclerAdapter(activity, itemList);
            adapter.setListeners(this::onItemSsccRowClicked, null);
            itemStub.rvPosSSCC.setAdapter(adapter);
        }
        if (currentPosition.getProduct_Type() == 1) { //simple product: the detail without SSCC becomes the selected document position detail
            this.currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getPicks());
        }
        // The list is hidden when it is empty or holds a single row without an SSCC. That row is
        // represented by currentPositionDetail rather than by the list.
        if (itemList.isEmpty() || (itemList.size() == 1 && itemList.get(0).getViewType() == ViewType.NONE.getValue())) {
            itemStub.rvPosSSCC.setVisibility(View.GONE);
        } else {
            itemStub.rvPosSSCC.setVisibility(View.VISIBLE);
        }
    }

    private RequestPickingPositionPlaceholder generateRequestDocumentPosition(DocumentPositionViewLine documentPosition) {
        RequestPickingPositionPlaceholder requestDocumentPosition = new RequestPickingPositionPlaceholder();
        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
        requestDocumentPosition.id_document_head = currentHead.id;
        requestDocumentPosition.expected_amount = documentPosition.getQty_Allocated_Now();
        requestDocumentPosition.sum_amount = documentPosition.getQty_Already_OnDoc();
        // When the position has no product (null or -1), the current product's id is sent, or -1
        // if none is scanned yet.
        requestDocumentPosition.id_product = documentPosition.getId_Product() == null || documentPosition.getId_Product() == -1 ? (currentProduct != null ? currentProduct.id : -1) : documentPosition.getId_Product();
        // -1 stands for a position not tied to an order position.
        requestDocumentPosition.id_picking_position = documentPosition.getId_Order_Position() != null ? documentPosition.getId_Order_Position() : -1;
        // Only the first pick's detail id is sent; with no picks it is null.
        requestDocumentPosition.id_picking_position_detail = !documentPosition.getPicks().isEmpty() ? documentPosition.getPicks().get(0).getId_Picking_Position_Detail() : null;
        requestDocumentPosition.id_document_position = documentPosition.getId_Document_Position();
        requestDocumentPosition.id_product_type = documentPosition.getProduct_Type();
        // Falls back to currentLocationId when the position has no navigated location.
        requestDocumentPosition.id_location_navigated = documentPosition.getSource_Id_Location_From() != null ? documentPosition.getSource_Id_Location_From() : currentLocationId;
        return requestDocumentPosition;
    }

    private void requestGetStockForProduct(int productId) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Map<String, String> optionalArguments = new HashMap<>();
            // The warehouse filter is sent only when the head has a source location or the
            // position has a warehouse. Otherwise only product_id is passed.
            if (currentHead != null && (currentHead.location_from_id != null || currentPosition.getId_Warehouse() != null))
                optionalArguments.put("warehouse_id", String.valueOf(warehouseId));
            optionalArguments.put("product_id", String.valueOf(productId));
            // get() blocks the calling thread until the request returns, so the lookup is
            // effectively synchronous. A failure inside the task arrives wrapped in an exception
            // and goes to requestShowFailure. The pool is shut down in finally so its single
            // thread does not outlive the call.
            ResponseStockForProductList stockList = pool.submit(() -> {
                Response<ResponseStockForProductList> submission = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProductStockScanHelper(optionalArguments).execute();
                if (CommonFunctions.requestIsErrorJson(activity, submission))
                    return null;
                if (submission.body() != null) {
                    return submission.body();
                } else {
                    return null;
                }
            }).get();

            if (stockList != null) {
                // A single stock row whose bookkeeping type is 2 skips the stock list and loads
                // the product directly. Any other result, including an empty list, shows the stock
                // results instead.
                if (stockList.stockList != null && stockList.stockList.size() == 1 && stockList.stockList.get(0).id_bookkeeping_type == 2) {
                    requestGetProduct(productId, null, "");
                } else
                    showStockResultsForProduct(stockList);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            pool.shutdown();
        }
    }

    private void updateProductSerialInformation(RequestDocumentPosition requestDocumentPosition, DocumentPositionViewLine.ProductPick documentPositionDetail) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            ResponseBoolean result = pool.submit(() -> {
                Response<ResponseBoolean> submission = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).updateProductSerialInformation(requestDocumentPosition).execute();
                if (CommonFunctions.requestIsErrorJson(activity, submission))
                    return null;
                if (submission.body() != null) {
                    return submission.body();
                } else {
                    return null;
                }
            }).get();

            // The lot row is refreshed only when the server answers true. A null body, an error
            // response or false leaves it unchanged.
            if (result != null && result.boolVal) {
                lotStub.listAdapter.updateItem(documentPositionDetail);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            pool.shutdown();
        }
    }


    public void requestGetLocation(String code, boolean scanned) {
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            ResponseLocation location = pool.submit(() -> {
                // The lookup is scoped to the position's navigated source location when one is
                // set, else to warehouseId.
                Response<ResponseLocation> submission = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(currentPosition.getSource_Id_Location_From() == null ? warehouseId : currentPosition.getSource_Id_Location_From(), code, null, IFC.getWiFi_RSSI(),null).execute();
                if (CommonFunctions.requestIsErrorJson(activity, submission, code))
                    return null;
                if (submission.body() != null) {
                    return submission.body();
                } else {
                    return null;
                }
            }).get();

            if (location != null && CommonFunctions.getIfLocationUsageTypeIsAllowed(location, activity, getApplicationContext())) {
                // The scanned location differs from the navigated one. A change is offered only
                // when nothing is on the document yet; otherwise it is refused.
                if (currentPosition != null && currentPosition.getSource_Id_Location_From() != null && location.id != currentPosition.getSource_Id_Location_From()) {
                    if (currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) == 0 && currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) == 0) {
                        new AlertDialog.Builder(activity).setTitle(R.string.dialog_change_navigated_location_title).setMessage(R.string.dialog_change_navigated_location_message).setPositiveButton(R.string.change, (vdialog, which) -> {
                                    showStockForLocation = true;
                                    isLocationConfirmedByUser = true;
                                    currentPosition.setSource_Id_Location_From(location.id);
                                    onLocationFound(location, scanned);
                                    // The location changes, so non-delegated serials picked
                                    // against the old location are cleared. Then the lot list
                                    // (type 2) or the serial list (types 3 and 4) is refreshed.
                                    // Simple products (type 1) have nothing to clear.
                                    if (currentPosition.getProduct_Type() != 1) {
                                        currentPosition.clearAllNonDelegatedSerials();
                                        if (currentPosition.getProduct_Type() == 2) {
                                            lotStub.rvPosLots.getAdapter().notifyDataSetChanged();
                                        } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                                            serialStub.rvPosSerials.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.cancel, (vdialog, which) -> showStockForLocation = true).show();
                        // The stock display is suppressed while the dialog is open. Every dialog
                        // button sets the flag back to true.
                        showStockForLocation = false;
                    } else {
                        new AlertDialog.Builder(activity).setTitle(R.string.dialog_change_navigated_location_title).setMessage(R.string.dialog_change_not_allowed).setNegativeButton(R.string.cancel, (vdialog, which) -> showStockForLocation = true).show();
                        showStockForLocation = false;
                    }
                } else {
                    isLocationConfirmedByUser = true;
                    onLocationFound(location, scanned);
                    // The last argument is the remaining quantity, and each side is truncated
                    // before subtracting. With 10.5 allocated and 3 on the document, that is 10 -
                    // 3 = 7. The third argument is 0 once the location is confirmed, else 1.
                    ScheduleExternalDeviceTrigger(location.id, location.code, locationConfirmed ? 0 : 1, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                }
            } else {
                // Stock display is suppressed when the location is not found or its usage type is
                // not allowed.
                showStockForLocation = false;
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            pool.shutdown();
        }
    }


    /**************************************************************************************************************************                        LOCATION functionality                        */

    public void requestGetLocationbyId(int idLocation) {
        Call<ResponseLocation> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(
                null,
                null,
                idLocation,
                // Adding WiFi signal strength
                IFC.getWiFi_RSSI(),
                null
        );
        call.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    if (CommonFunctions.getIfLocationUsageTypeIsAllowed(response.body(), activity, getApplicationContext())) {
                        onLocationFound(response.body(), isLocationPreconfirmed);
                        // tryHigh is 1 while the location is still unconfirmed. qtyToSearch is
                        // allocated-now minus already-on-document, each truncated by intValue()
                        // first, so 10.7 and 4.2 give 10 - 4 = 6, not 6.5.
                        ScheduleExternalDeviceTrigger(response.body().id, response.body().code, !locationConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestGetSuggestedLocation(String barcode) {
        // The position's source location is sent when set; otherwise warehouseId takes its place
        // in the same argument.
        Call<ResponseLocation> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(
                currentPosition.getSource_Id_Location_From() == null ? this.warehouseId : currentPosition.getSource_Id_Location_From().intValue(),
                barcode,
                null,
                // Adding WiFi signal strength
                IFC.getWiFi_RSSI(),
                null
        );
        call.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    if (CommonFunctions.getIfLocationUsageTypeIsAllowed(response.body(), activity, getApplicationContext())) {
                        tvLocationCode.setText(response.body().barcode);
                        onSuggestedLocationFound(response.body());
                        ScheduleExternalDeviceTrigger(response.body().id, response.body().code, !locationConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                    }
                }
            }
            private void onSuggestedLocationFound(ResponseLocation response) {
                updateScreenWithCurrentLocation(response);
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);

                // The ground location is accepted directly as currentLocation. Any other result is
                // only kept as a suggestion and waits for a scan to confirm it.
                if (response.barcode.equals(getGroundLocation())) {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                    currentLocation = response;
                }
                else {
                    currentSuggestedLocation = response;
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**************************************************************************************************************************                        EXTERNAL DEVICES functionality                        */

    @SuppressWarnings("SameParameterValue")
    private void ScheduleExternalDeviceTrigger(Integer idLocation, String location_barcode, Integer tryHigh, Integer qtyToSearch) {
        // Positions with bookkeeping type 2 never trigger external devices.
        if (this.currentPosition != null && this.currentPosition.getId_Bookkeeping_Type() == 2) return;
        // Triggers are sent only when at least one of the three document settings equals 1.
        if (Session.getDocumentSetting(1047, this.getApplicationContext()).getIntValue() != 1 &&
                Session.getDocumentSetting(1048, this.getApplicationContext()).getIntValue() != 1 &&
                Session.getDocumentSetting(1050, this.getApplicationContext()).getIntValue() != 1)
            return;
        // Every call in this file passes non-null tryHigh and qtyToSearch, so those triggers fire
        // after 1 ms and show no snackbar. Only a call with both null gets the 5 s cancellable
        // path.
        boolean showMessage = tryHigh != null || qtyToSearch != null;
        // Without any pricer values the trigger is delayed by 5 s and can be cancelled from a snackbar
        int delay = showMessage ? 1 : 5000;
        if (!showMessage) {
            String message = getResources().getString(R.string.external_devices_action_execution);

            Snackbar snackBar = Snackbar.make(activity.findViewById(android.R.id.content), message, 5000);
            String cancel = getResources().getString(R.string.cancel);
            snackBar.setAction(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing null removes every pending callback on externalDevicesHandler.
                    // Cancel also drops triggers scheduled by other lookups, not only this one.
                    externalDevicesHandler.removeCallbacksAndMessages(null);
                }
            });
            snackBar.show();
        }
        // The quantity is sent only when setting 1050 equals 1. Otherwise qtyToSearch is replaced
        // by null, even though the trigger still fires for 1047 or 1048.
        boolean needToProvideQty = !(Session.getDocumentSetting(1050, this.getApplicationContext()).getIntValue() != 1);
        // The lambda reads productConfirmed, currentProduct and currentPosition when it runs, not
        // when it is scheduled. A product confirmed during the delay is therefore sent. The
        // confirmed product wins; otherwise the position's product is used unless its id is -1;
        // otherwise null is sent.
        externalDevicesHandler.postDelayed(() -> {
            Integer idProduct = null;
            if (productConfirmed && currentProduct != null) {
                idProduct = currentProduct.id;
            }
            else if (currentPosition != null && currentPosition.getId_Product() != -1) {
                idProduct = currentPosition.getId_Product();
            }
            Call<Boolean> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).triggerExternalDevices(
                    idLocation,
                    Session.getMenu(getApplicationContext()).getId_worker_menu(),
                    location_barcode,
                    tryHigh,
                    idProduct,
                    needToProvideQty ? qtyToSearch : null
            );
            call.enqueue(new Callback<Boolean>() {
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
        }, delay);
    }

    public void requestGetSuggestedLocationByLocationId(int idLocation) {
        Call<ResponseLocation> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(
                null,
                null,
                idLocation,
                // Adding WiFi signal strength
                IFC.getWiFi_RSSI(),
                null
        );
        call.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    if (CommonFunctions.getIfLocationUsageTypeIsAllowed(response.body(), activity, getApplicationContext())) {
                        onSuggestedLocationFound(response.body());
                        ScheduleExternalDeviceTrigger(response.body().id, response.body().code, !locationConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                    }
                }
            }
            private void onSuggestedLocationFound(ResponseLocation response) {
                updateScreenWithCurrentLocation(response);
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
                if (response.barcode.equals(getGroundLocation()))
                {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                    currentLocation = response;
                }
                else if (currentPosition.getSource_Id_Location_From() != null && response.id == currentPosition.getSource_Id_Location_From().intValue() && response.blockade == 1)
                {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                    currentLocation = response;
                }
                else {
                    currentSuggestedLocation = response;
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**************************************************************************************************************************                        PRODUCTS functionality                        */

    private void requestGetProduct(Integer id, String barcode, @SuppressWarnings("SameParameterValue") String serialOrLot) {
        // The same request as the last one reuses the cached response
        if (Objects.equals(id, lastId) && Objects.equals(barcode, lastBarcode) && Objects.equals(serialOrLot, lastSerialOrLot))
            if (lastResponse != null) processResponse(lastResponse, id, barcode);
            else ;
        else {
            // call.execute() is synchronous, and Android does not allow network I/O on the main
            // thread, so the request runs on a one-thread executor. res.get() then makes the
            // caller wait for the result. The executor is created per call and shut down in
            // finally.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                Future<ResponseProductList> res = executor.submit(() -> {
                    Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(
                            id,
                            warehouseId,
                            barcode,
                            null,
                            0
                    );

                    Response<ResponseProductList> response = call.execute();
                    if (!CommonFunctions.requestIsErrorJson(activity, response, barcode) && response.body() != null) {
                        return response.body();
                    }
                    return null;
                });
                // A Future returns the same stored result on every get(), so the repeated calls do
                // not repeat the request.
                if (res.get() != null) {
                    lastId = id;
                    lastBarcode = barcode;
                    lastSerialOrLot = serialOrLot;
                    lastResponse = res.get();
                    processResponse(lastResponse, id, barcode);
                }
            } catch (Exception e) {
                // A failure inside execute() arrives here wrapped in an ExecutionException. A
                // request rejected by requestIsErrorJson returns null instead, so the cache is
                // left untouched.
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
        }
    }

    private void processResponse(ResponseProductList response, Integer id, String barcode) {
        // One match is applied at once. Several matches open a picker, unless the position's own
        // product is among them. An empty list does nothing.
        if (response.productList.size() == 1) {
            CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, response.productList.get(0), id, barcode, getApplicationContext());
            processAfterProductFound(response.productList.get(0));
            checkPantheonWarnings(response.productList.get(0));
            checkOtherWarnings(response.productList.get(0));
            // For product triggers, warehouseId is passed as the idLocation argument.
            ScheduleExternalDeviceTrigger(warehouseId, response.productList.get(0).code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
        } else if (response.productList.size() > 1) {
            AlertDialogProductListRowClicked rowClickInterface = responseProduct -> {
                CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, responseProduct, id, barcode, getApplicationContext());
                processAfterProductFound(responseProduct);
                checkPantheonWarnings(responseProduct);
                checkOtherWarnings(responseProduct);
                ScheduleExternalDeviceTrigger(warehouseId, responseProduct.code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
            };
            // The position's own product is chosen without asking, if it is among the results
            if (currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1) {
                ResponseProduct singleKnownProduct = CommonFunctions.getSingleKnownProduct(response, Collections.singleton(currentPosition.getId_Product()));
                if (singleKnownProduct != null) {
                    rowClickInterface.onAlertDialogStockListRowClicked(singleKnownProduct);
                    return;
                }
            }
            CommonFunctions.getProductListDialog(activity, response, rowClickInterface).show();
        }
    }

    /**
     * Returns the first product in the list, or null on an error response, an empty list or an
     * exception. With several matches, the rest are ignored without asking.
     */
    private ResponseProduct ProductRequest_Synchronous(String barcode) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> res = executor.submit(() -> {
            Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(
                    null,
                    warehouseId,
                    barcode,
                    null,
                    0
            );

            Response<ResponseProductList> response = call.execute();
            if (response.body() != null && response.body().productList.size() > 0 && !CommonFunctions.requestIsErrorJson(activity, response, barcode)) {
                return response.body();
            }
            return null;
        });
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(res, activity);
            ResponseProductList responseProductList = res.get();
            if (responseProductList != null ) {
                ResponseProduct responseProduct = responseProductList.productList.get(0);
                return responseProduct;
            }

        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return null;
    }

    private void requestGetSuggestedProduct(Integer id, String barcode) {
        // Here tryHigh is 1 once the location is confirmed. The external device trigger uses the
        // opposite rule and sends 1 while it is unconfirmed.
        int tryHigh = locationConfirmed ? 1 : 0;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> res = executor.submit(() -> {
            Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(
                    id,
                    warehouseId,
                    barcode,
                    null,
                    tryHigh
            );

            Response<ResponseProductList> response = call.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity,response)) {
                    return response.body();
                }
                return null;
        });
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(res, activity);
            // Each res.get() returns the same stored list, so these checks read one response. Zero
            // products leaves the screen unchanged.
            if (res != null &&  res.get() != null) {
                if (res.get().productList != null) {
                    if (res.get().productList.size() == 1) {
                        onSuggestedProductFound(res.get().productList.get(0));
                    }
                    else if (res.get().productList.size() > 1) {
                        AlertDialogProductListRowClicked rowClickInterface = IssuePickingPositionDetailsActivityRefactored.this::onSuggestedProductFound;
                        CommonFunctions.getProductListDialog(activity, res.get(), rowClickInterface).show();
                    }
                }
            }
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
         catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    /**
     * The product is only stored as currentSuggestedProduct with the awaiting-confirmation style.
     * currentProduct and productConfirmed are not changed here.
     */
    public void onSuggestedProductFound(ResponseProduct responseProduct) {
        updateScreenWithCurrentProduct(responseProduct);
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
        updateScreenWithProductDefaultLocation(responseProduct);
        changeViewStub(responseProduct.id_product_type);
        currentSuggestedProduct = responseProduct;
        checkPantheonWarnings(responseProduct);
        checkOtherWarnings(responseProduct);
        ScheduleExternalDeviceTrigger(warehouseId, responseProduct.code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
    }

    /**************************************************************************************************************************                        PRODUCT INFO requests                        */

    public void requestShowProductInfo(ResponseProduct product) {
        if (activity == null) {
            return;
        }
        // A product without a code is treated the same as no product: the warning is shown and no
        // info request is sent.
        if (product == null || product.code == null) {
            AlertDialog dialogInfo = CommonFunctions.getAlertWithMessage(activity.getString(R.string.info_screen_product_no_product_to_show), null, R.drawable.ic_warning_white_48dp, activity, null);
            // Showing a dialog on a finishing activity can fail because its window is going away,
            // so the dialog is shown only while the activity is alive.
            if(!activity.isFinishing()) {
                dialogInfo.show();
            }
            return;
        }

        InfoElementList infoElementList = new InfoElementList();
        // The document, user and version rows are added only when both menu and worker are in the
        // session. Otherwise the info screen gets only what the server returns.
        if (Session.getMenu(getApplicationContext()) != null && Session.getWorker(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_document_name)).setInfoValue(Session.getMenu(getApplicationContext()).getTitle()).setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_user_name)).setInfoValue(Session.getWorker(getApplicationContext()).getFull_name()).setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_version)).setInfoValue(Session.getVersion(getApplicationContext())));
        }

        // Unlike the other requests, this one builds the service with activity as the context.
        Call<ResponseProductInfo> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity).getProductInfo(product.id);
        call.enqueue(new Callback<ResponseProductInfo>() {
            @Override
            public void onResponse(Call<ResponseProductInfo> call, Response<ResponseProductInfo> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    CommonFunctions.showProductInformationScreen(activity, infoElementList, product, response.body(), currentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseProductInfo> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**************************************************************************************************************************                        CHECK PRODUCT OR LOCATION requests                        */

    private void requestCheckIfProductOrLocation(String contents, boolean hardwareScan) {
        RestMasterInterface api = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
        // Without a loaded head, the check is sent with a null document id.
        api.checkIfProductOrLocationForDocument(contents, this.currentHead != null ? this.currentHead.id : null, null).enqueue(new Callback<ResponseProductOrLocation>() {
            @Override
            public void onResponse(Call<ResponseProductOrLocation> call, Response<ResponseProductOrLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    onCheckIfProductOrLocation(response.body(), hardwareScan);

                }
            }

            @Override
            public void onFailure(Call<ResponseProductOrLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

  /**
   * Only picks that already have a server detail id are sent for deletion. Picks without one exist
   * only in the lists, so they are removed locally.
   */
  public void requestDeleteSerials(Set<DocumentPositionViewLine.ProductPick> productPickSet) {
    RequestDocumentPositionDetailIds requestDocumentPosition = new RequestDocumentPositionDetailIds();
    Set<Integer> listDocPosDetailId = new HashSet<>();
    for (DocumentPositionViewLine.ProductPick productPick : productPickSet) {
      if (productPick.getId_Document_Position_Detail() != null) {
        listDocPosDetailId.add(productPick.getId_Document_Position_Detail());
      }
    }
    // Cleared before the early return so that ids from an earlier delete are not left behind.
    currentDeleteDetailsIds.clear();
    if (listDocPosDetailId.isEmpty()) {
      if (lotStub != null && lotStub.listAdapter != null) {
        lotStub.listAdapter.removeSelected();
      }
      if (serialStub != null && serialStub.listAdapter != null) {
        serialStub.listAdapter.removeSelected();
        serialStub.listAdapter.ToggleCheckBoxVisibilityFromActivity(false);
      }
      this.currentMenu = this.defaultMenu;
      invalidateOptionsMenu();
      return;
    }
    // This is set before the SSCC prompt, so it keeps these ids even if the user cancels the
    // prompt.
    currentDeleteDetailsIds = listDocPosDetailId;
    // With partial-issue tracking, a return SSCC is required before deleting. Cancelling sends
    // nothing.
    if (partialIssueTrackingChecked) {
      promptForReturnSscc(
          sscc -> sendDeleteSerialsRequest(listDocPosDetailId, sscc),
          () -> {}
      );
      return;
    }
    sendDeleteSerialsRequest(listDocPosDetailId, null);
  }

  /**
   * returnSsccCode is null when partial-issue tracking is off.
   */
  private void sendDeleteSerialsRequest(java.util.Set<Integer> detailIds, String returnSsccCode) {
    RequestDocumentPositionDetailIds requestDocumentPosition = new RequestDocumentPositionDetailIds();
    requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
    requestDocumentPosition.documentPositionDetailIds.addAll(detailIds);
    requestDocumentPosition.sscc_code = returnSsccCode;
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);
    restInterface.deletePickingPositionDetails(requestDocumentPosition).enqueue(new Callback<ResponseDocumentPositionDetail>() {
      @Override
      public void onResponse(@NonNull Call<ResponseDocumentPositionDetail> call, @NonNull Response<ResponseDocumentPositionDetail> response) {
        // The helper handles error responses. An empty body is dropped without any message.
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        onDeletePositionDetailsResponse(response.body());
      }

      @Override
      public void onFailure(@NonNull Call<ResponseDocumentPositionDetail> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  /**
   * The package date is sent as yyyy-MM-dd in the device's default time zone. Without a package
   * date an empty string is sent.
   */
  public void requestCheckIfExpectedAmountProcessed(final ResponseDocumentHead responseDocumentHead) {
    String date = "";
    if (packageDatePosition != null) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      date = dateFormat.format(packageDatePosition);
    }
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);
    restInterface.getIssuePickingDocumentPositionList(responseDocumentHead.id, false, null, date).enqueue(new Callback<ResponseDocumentPositionList>() {
      @Override
      public void onResponse(@NonNull Call<ResponseDocumentPositionList> call, @NonNull Response<ResponseDocumentPositionList> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        checkClosePermissions(response.body());
      }

      @Override
      public void onFailure(@NonNull Call<ResponseDocumentPositionList> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  public void requestIsDocumentExactlyProcessed(ResponseDocumentHead responseDocumentHead) {
    if (responseDocumentHead == null)
      return;
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    restInterface.isDocumentExactlyProcessed(responseDocumentHead.id).enqueue(new Callback<ResponseBoolean>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        // Exactly processed: close permissions are checked against the cached position list, not a
        // freshly loaded one.
        if (response.body().boolVal) {
          showAlert = true;
          checkClosePermissions(mDocumentPositionList);
        } else {
          // Auto-forward needs both the preference and isAutoForwardAllowed().
          boolean goForward = CommonFunctions.getBooleanPreference(activity, "go_forward_when_position_processed");
          if (goForward) {
            if (isAutoForwardAllowed()) {
              callPositionNavigation(1);
            }
          }
        }
      }

      @Override
      public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  public void requestSetNumberOfPackages(int id_Document_Head, int numberOfPackages) {
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    restInterface.setNumberOfPackagesOnDocumentHead(id_Document_Head, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user()).enqueue(new Callback<ResponseBoolean>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        // && binds tighter than ||. The document closes when the server accepts and either there
        // are no delivery services, no package types and the carrier is not one of the listed ids,
        // or the package count is zero.
        if (response.body().boolVal &&
            deliveryServices != null && deliveryServices.size() == 0 && packageTypes.size() == 0 &&
            deliveryCarrierId != 13 && deliveryCarrierId != 2 && deliveryCarrierId != 3 &&
            deliveryCarrierId != 20 && deliveryCarrierId != 19 ||
            response.body().boolVal && numberOfPackages == 0) {
          requestCloseDocument(currentHead);
        }
      }

      @Override
      public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  public void requestCloseDocument(ResponseDocumentHead responseDocumentHead) {
    RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
    restInterface.closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), responseDocumentHead.id, 0).enqueue(new Callback<ResponseBoolean>() {
      @Override
      public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
        if (requestIsErrorJson(activity, response))
          return;

        if (response.body() == null)
          return;

        if (response.body().boolVal) {
          callDocumentsActivity();
        }
      }

      @Override
      public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
        requestShowFailure(activity, t);
      }
    });
  }

  /**
   * The scanned barcode also serves as the full barcode value.
   */
  public void requestCreateNewDocumentPosition(BigDecimal changedAmount, String barcode) {
    requestCreateNewDocumentPosition(changedAmount, barcode, null, null, null, barcode);
  }

  public void requestCreateNewDocumentPosition(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue) {
    requestCreateNewDocumentPosition(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, null);
  }

  /**
   * Returns silently without a head or product. Every rejection path resets diffAmount and the
   * item counter, except the intended-serial check.
   */
  public void requestCreateNewDocumentPosition(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    if (currentHead == null || currentProduct == null) return;
    boolean execute = true;

    // Due dates not after the minimum date are not checked.
    if (serialDueDate != null && isAfterPantheonMinDate(serialDueDate)) {
      // Setting 2006: 0 skips the expiry check, 2 asks for confirmation, and any other positive
      // value blocks the entry.
      int msgType = Session.getDocumentSetting(2006, getApplicationContext()).getIntValue();

      // Only the date part is compared, so a due date of today still passes.
      if (msgType > 0 && CommonFunctions.compareDatePart(serialDueDate, new Date()) < 0) {
        execute = false;
        if (msgType == 2) {
          BlockingAlertDialogBuilder.with(this)
              .setMessage(getString(R.string.serial_due_date_expired_warning))
              .setPositiveButton(R.string.yes, (dialog, which) -> checkOvershoot(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode))
              .setNegativeButton(R.string.no, (dialog, which) -> {
                diffAmount = BigDecimal.ZERO;
                if (itemStub != null) {
                  itemStub.clearAmountCounter();
                }
              })
              .show();

        } else {
          diffAmount = BigDecimal.ZERO;
          if (itemStub != null) {
            itemStub.clearAmountCounter();
          }
          AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.BLX_67), null, R.drawable.ic_lock_white_48dp, this, null);
          if (!isFinishing()) {
            alert.show();
          }
        }
        // The confirm path continues asynchronously in checkOvershoot.
        return;
      }
    }

     // On a delegated position, a serial that is not among the intended ones is rejected when
     // setting 1046 is 0.
     if (execute && serial != null && !serial.isEmpty()
          && currentPosition.getIs_Delegated() && !currentPosition.serialOrLOTExists(serial)
          && Session.getDocumentSetting(1046, this.getApplicationContext()).getIntValue() == 0
          ) {
        AlertDialog a = CommonFunctions.getAlertWithMessage(
            getString(R.string.intended_serial_is_mandatory_message),
            null,
            R.drawable.ic_warning_white_48dp, this, null);
        if (!isFinishing()) {
          a.show();
        }

    } else if (execute) {
      checkOvershoot(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
    }
  }

  /**
   * A null overshoot means the amount is invalid. Otherwise the overshoot is how far the amount
   * exceeds what may be picked.
   */
  private void checkOvershoot(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    BigDecimal overshoot = getAmountOvershootForOrderPositionDetail(changedAmount, currentPosition.getReservationStockCappedBlock());
    if (overshoot == null) {
      BlockingAlertDialogBuilder.with(this)
          .setMessage(getString(R.string.position_details_if_amount_not_valid_message))
          .setPositiveButton(R.string.ok, (dialog, which) -> {

          })
          .setOnDismissListener((dialog) -> {
            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) {
              itemStub.clearAmountCounter();
            }
          })
          .show();
      return;
    }
    // Excess follows the sign of the ordered quantity. For orders of zero or more a positive
    // overshoot counts, for negative (return) orders a negative one.
    boolean overOverShootDetection = (currentPosition.getQty_Ordered_Normalized().signum() >= 0) ? (overshoot.compareTo(BigDecimal.ZERO) > 0) : (overshoot.compareTo(BigDecimal.ZERO) < 0);

    // Setting 1036 = 1 also treats a negative overshoot as excess when the quantity on the
    // document afterwards would be negative.
    if (overOverShootDetection
        || (Session.getDocumentSetting(1036, getApplicationContext()).getIntValue() == 1 &&
        (currentPosition.getQty_OnDoc_After().signum() < 0 && overshoot.compareTo(BigDecimal.ZERO) < 0))
    ) {

      // Capped amounts are pushed without the overshoot. For example, changed 5 and overshoot 2
      // sends 3.
      if (currentPosition.getReservationStockCappedBlock()) {
        BlockingAlertDialogBuilder.with(this)
            .setMessage(getString(R.string.position_details_if_more_than_ordered_amount_message_because_of_reservations))
            .setPositiveButton(R.string.ok, (dialog, which) -> executePushMessage(changedAmount.subtract(overshoot), barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode))
            .setOnDismissListener((dialog) -> {
              // The dismiss listener fires after OK as well, so the counter is always reset once
              // the dialog closes.
              diffAmount = BigDecimal.ZERO;
              if (itemStub != null) {
                itemStub.clearAmountCounter();
              }
            })
            .show();
      } else if ((currentPosition.getQty_Ordered_Total_For_Position().compareTo(BigDecimal.ZERO) < 0 ? (currentPosition.getQty_Already_OnDoc().compareTo(currentPosition.getQty_Ordered_Total_For_Position()) <= 0) : (currentPosition.getQty_Already_OnDoc().compareTo(currentPosition.getQty_Ordered_Total_For_Position()) >= 0))) {
        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.picking_position_details_expected_amount_reached_message), null,
            R.drawable.ic_lock_white_48dp, this, null);
        if (!isFinishing()) {
          alert.show();
        }
        diffAmount = BigDecimal.ZERO;
        if (itemStub != null) {
          itemStub.clearAmountCounter();
        }
      } else {
        BlockingAlertDialogBuilder.with(this)
            .setMessage(getString(R.string.position_details_if_more_than_ordered_amount_message))
            .setPositiveButton(R.string.ok, (dialog, which) -> executePushMessage(changedAmount.subtract(overshoot), barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode))
            .setOnDismissListener((dialog) -> {
              diffAmount = BigDecimal.ZERO;
              if (itemStub != null) {
                itemStub.clearAmountCounter();
              }
            })
            .show();
      }
    } else {
      executePushMessage(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
    }
  }

  public void executePushMessage(BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    // The guard only logs a repeated identical amount. The push still goes ahead.
    if (guardValue.compareTo(changedAmount) == 0) {
      Log.e("COUNTERE", "ne sme biti enak: " + changedAmount);
    } else {
      guardValue = changedAmount;
    }
    // Product type 1 is debounced. Each change cancels the pending send and schedules a new one 1
    // s later. The task reads latestValue when it runs, so only the last value within the window
    // is sent. scheduleTaskExecutor must be set before this branch runs.
    if (currentProduct.id_product_type == 1) {
      if (scheduledFuture != null && !scheduledFuture.isDone()) {
        // cancel(false) does not interrupt a send that has already started.
        scheduledFuture.cancel(false);
      }
      latestValue = changedAmount; // Set the latest value
      IssuePickingPositionDetailsActivityRefactored thisActivity = this;
      // The Thread is only used as a Runnable and is never started itself. The executor runs it,
      // and it moves the push onto the UI thread.
      Thread thread = new Thread(() -> activity.runOnUiThread(() -> {
        thisActivity.pushPositionMessageToServer(latestValue, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
      }));
      scheduledFuture = scheduleTaskExecutor.schedule(thread, 1000, TimeUnit.MILLISECONDS);
    } else {
      // Other product types are sent at once without debouncing.
      pushPositionMessageToServer(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, issueFromSsccCode);
    }
  }

  /**
   * In partial-issue tracking, lowering an already filled amount needs a return SSCC. Otherwise an
   * issue SSCC is requested when the caller did not supply one.
   */
  private void pushPositionMessageToServer(final BigDecimal changedAmount, String barcode, final String serial, final Date serialDueDate, final String serialLot, final String barcodeFullValue, final String issueFromSsccCode) {
    // Determine whether we need an SSCC for the delivered quantity (partial-issue scenario)
    boolean zeroAmount = changedAmount.compareTo(BigDecimal.ZERO) == 0
        && currentProduct != null && currentProduct.id_product_type != 1;
    // Lowering is measured against the currently selected detail. Without a detail or a filled
    // quantity, nothing counts as lowering.
    boolean isLowering = currentPositionDetail != null
        && currentPositionDetail.getQty_Filled() != null
        && changedAmount.compareTo(currentPositionDetail.getQty_Filled()) < 0;

    // If flag is ON and the filled amount is lowered (not a zero amount), prompt return SSCC
    if (partialIssueTrackingChecked && !zeroAmount && isLowering) {
      promptForReturnSscc(returnSsccCode -> continuePushPositionMessageToServer(
          changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, returnSsccCode, issueFromSsccCode),
          () -> {
            // Cancel: reset UI to pre-edit state
            diffAmount = BigDecimal.ZERO;
            if (itemStub != null) itemStub.clearAmountCounter();
            // Resets the send state so the next amount change is not blocked or replayed from the
            // buffer.
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
      });
      return;
    }
    // Prompt for issue SSCC when setting is on and user didn't already
    // pick one (issueFromSsccCode == null).
    if (partialIssueTrackingChecked && issueFromSsccCode == null && !zeroAmount
        && askIssueSsccIfNeeded(changedAmount, pickedFromSscc
          -> continuePushPositionMessageToServer(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, null, pickedFromSscc))) {
      // askIssueSsccIfNeeded returned true, meaning it took over the flow. Its callback continues
      // the push, and the return SSCC stays null.
      return;
    }
    continuePushPositionMessageToServer(changedAmount, barcode, serial, serialDueDate, serialLot, barcodeFullValue, null, issueFromSsccCode);
  }

    private interface OnReturnSsccChosen {
        void onChosen(String code);
    }

    /**
     * When an amount is added and the current location holds more than one stock choice (several SSCCs, or an SSCC
     * and stock without SSCC), lets the user choose the SSCC to issue from.
     *
     * @return True if the choice dialog was shown; onChosen is then called with the chosen code.
     */
    private boolean askIssueSsccIfNeeded(BigDecimal newAmount, final OnReturnSsccChosen onChosen) {
        if (currentProduct != null && currentLocation != null && currentPosition != null && currentHead != null) {
            // Only product type 1, with a bookkeeping type other than 2 and a non-negative ordered
            // quantity, can be issued from a chosen SSCC.
            if (currentProduct.id_product_type == 1 && currentProduct.id_bookkeeping_type != 2 &&
                    currentPosition.getQty_Ordered_Normalized().signum() >= 0) {
                // Only the increase over what the detail already holds matters. For example, with
                // 3 already filled and a new amount of 5, delta is 2.
                BigDecimal delta = newAmount.subtract(currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null ? currentPositionDetail.getQty_Filled() : BigDecimal.ZERO);
                if (delta.signum() <= 0) // Nothing is added to the position.
                    return false;
                List<ResponseStockOverview> list = getStockRowsOnCurrentLocation();
                if (list == null) // null means the request failed.
                    return false;

                BigDecimal noSsccStock = BigDecimal.ZERO;
                int ssccStock = 0;
                for (ResponseStockOverview overview : list) {
                    // Rows with no amount or a non-positive amount are not offered as choices.
                    if (overview.amount == null || overview.amount.signum() <= 0)
                        continue;

                    if (CommonFunctions.isNullOrBlank(overview.ssccCode))
                        noSsccStock = noSsccStock.add(overview.amount);
                    else
                        ++ssccStock;
                }
                // Each SSCC row counts as one choice, and all stock without SSCC together counts
                // as one more. For example, one SSCC row plus 4 pieces without SSCC makes 2
                // choices and shows the dialog. A single SSCC row alone returns false.
                if (ssccStock == 0 || ssccStock + (noSsccStock.signum() > 0 ? 1 : 0) < 2) // No SSCC stock, or only one choice.
                    return false;

                InputDetailSearchDialog searchDialog = new InputDetailSearchDialog(warehouseId, currentLocation.barcode, currentProduct, currentHead.customer_id,
                        activity,
                        overview -> {
                            if (overview == null) {
                                resetPendingAmountChange();
                                return; // The user cancelled
                            }
                            BigDecimal maxLeft = overview.amount != null ? overview.amount : BigDecimal.ZERO;
                            String returnCode = null;
                            // The chosen stock row must cover the whole increase. With 2 left and
                            // a delta of 3, the change is refused and discarded.
                            if (maxLeft.compareTo(delta) < 0) {
                                BlockingAlertDialogBuilder.with(this).setTitle(getString(R.string.position_details_negative_stock_not_allowed_title))
                                        .setMessage(String.format(getString(R.string.position_details_negative_stock_not_allowed_message), CommonFunctions.getFormatedValue(maxLeft), CommonFunctions.getFormatedValue(delta)))
                                        .setNegativeButton(R.string.ok, null).show();
                                resetPendingAmountChange();
                                return; // Adding more than is left on the chosen stock
                            }
                            if (!CommonFunctions.isNullOrBlank(overview.ssccCode))
                                returnCode = overview.ssccCode;
                            onChosen.onChosen(returnCode); // Code may be null, if user selected the stock without SSCC.
                        },
                        null,
                        11,
                        currentHead.id);
                searchDialog.setOnCancelListener(this::resetPendingAmountChange);
                // Cleared again by resetPendingAmountChange when the dialog is cancelled or the
                // choice is refused.
                doneSendingAddAmountRequest = false; // Don't send any other requests until resolved.
                searchDialog.show();

                return true;
            }
        }
        return false;
    }

    /**
     * Drops the pending amount change and any buffered changes, and allows new requests to be
     * sent.
     */
    private void resetPendingAmountChange() {
        diffAmount = BigDecimal.ZERO;
        if (itemStub != null)
            itemStub.clearAmountCounter();

        doneSendingAddAmountRequest = true;
        itemStubOnChangeAmountBuffer.clear();
    }

    private List<ResponseStockOverview> getStockRowsOnCurrentLocation() {
        // The calling thread waits on get() while the wait message is shown. The pool is shut down
        // on every path.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Future<List<ResponseStockOverview>> future = pool.submit((Callable<List<ResponseStockOverview>>) () -> {
                Response<ResponseStockOverviewList> response = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                        .getStockOverview(0, 100, warehouseId, currentLocation.barcode, currentProduct.id, currentHead.customer_id,
                                11, null, null, currentHead.id).execute();
                // null marks a failed request, as distinct from an empty list meaning there are no
                // rows.
                if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response))
                    return null;

                // A missing list is returned as empty, so the caller can tell "no stock" apart
                // from a failure.
                return response.body().overviewList != null ? response.body().overviewList : new ArrayList<>();
            });
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            List<ResponseStockOverview> list = future.get();
            return list;
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
            return null;
        } finally {
            pool.shutdown();
        }
    }

    /**
     * Validates amountDiff against the serial, pack-size and decimal rules, then sends it as a new
     * amount for the current position detail. Every refusal clears the pending amount state before
     * returning.
     */
    private void continuePushPositionMessageToServer(final BigDecimal amountDiff, final String debug_barcode, final String serial,
                                                     final Date serialExpDate,
                                                     final String lot, String barcode_full, final String sscc_code, final String issuing_from_sscc_code) {
        doneSendingAddAmountRequest = false;

        // A serial that no pick carries, on a position where some pick is delegated, is refused
        // when setting 1046 is 0. All pending amount state is then discarded.
        if (serial != null && !serial.trim().isEmpty()
                && currentPosition != null
                && !currentPosition.getPicks().stream().anyMatch(x -> serial.equalsIgnoreCase(x.getSerial()))
                && currentPosition.getPicks().stream().anyMatch(x -> x.getIs_Delegated())) {
            if (Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() == 0) {
                runOnUiThread(() -> {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), null,
                            R.drawable.ic_lock_white_48dp, IssuePickingPositionDetailsActivityRefactored.this, null);
                    if (!isFinishing())
                        alertDialog.show();
                });
                if (itemStub != null)
                    itemStub.clearAmountCounter();
                diffAmount = BigDecimal.ZERO;
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
                return;
            }
        }
        // Setting 1026 set to 1 checks against the first pack size, and set to 2 against the
        // second. The check applies only when the pack size is above 1 and the product type is not
        // 3. With a pack of 6, a difference of 10 leaves a remainder of 4 and is refused, while 12
        // or -6 passes.
        if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 1 &&
                currentProduct.id_product_type != 3
                && currentProduct.amount_in_pack_for_product != null && currentProduct.amount_in_pack_for_product.compareTo(BigDecimal.ONE) > 0 &&
                amountDiff.remainder(currentProduct.amount_in_pack_for_product).compareTo(BigDecimal.ZERO) != 0) {

            runOnUiThread(new Runnable() {
                public void run() {
                    String message = String.format(getString(R.string.amount_multiplier_mandatory_error), currentProduct.amount_in_pack_for_product);
                    CommonFunctions.getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });
            if (itemStub != null)
                itemStub.clearAmountCounter();
            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        } else if (Session.getDocumentSetting(1026, getApplicationContext()).getIntValue() == 2 &&
                currentProduct.id_product_type != 3
                && currentProduct.amount_in_pack_for_product_2 != null && currentProduct.amount_in_pack_for_product_2.compareTo(BigDecimal.ONE) > 0 &&
                amountDiff.remainder(currentProduct.amount_in_pack_for_product_2).compareTo(BigDecimal.ZERO) != 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    String message = String.format(getString(R.string.amount_multiplier_mandatory_error_2), currentProduct.amount_in_pack_for_product_2);
                    CommonFunctions.getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, activity, null).show();
                }
            });
            if (itemStub != null)
                itemStub.clearAmountCounter();
            diffAmount = BigDecimal.ZERO;
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        } else if (!checkAllowDecimal(amountDiff)) {
            // Shown directly, without runOnUiThread, unlike the pack-size alerts above.
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.position_details_check_allow_decimal_message), null, R.drawable.ic_warning_white_48dp, this, null);
            if (!isFinishing())
                alertDialog.show();
            diffAmount = BigDecimal.ZERO;
            if (itemStub != null)
                itemStub.clearAmountCounter();
            doneSendingAddAmountRequest = true;
            itemStubOnChangeAmountBuffer.clear();
            return;
        }

        else if (amountDiff.compareTo(BigDecimal.ZERO) == 0 && currentProduct.id_product_type != 1) {
            if (currentPosition.getProduct_Type() == 2//lot
                    && lotStub != null && lotStub.listAdapter != null) {
                // The current detail joins the user's checked items, so it is deleted together
                // with them.
                lotStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                runOnUiThread(() -> requestDeleteSerials(lotStub.listAdapter.getCheckedItems()));
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
            } else if (currentPosition.getProduct_Type() == 3
                    || currentPosition.getProduct_Type() == 4)
            {
                if (serialStub != null && serialStub.listAdapter != null) {
                    serialStub.listAdapter.getCheckedItems().add(currentPositionDetail);
                    runOnUiThread(() -> requestDeleteSerials(serialStub.listAdapter.getCheckedItems()));
                    doneSendingAddAmountRequest = true;
                    itemStubOnChangeAmountBuffer.clear();
                }
            }
        } else {
            ExecutorService executor = Executors.newFixedThreadPool(1);

            try {
                // get() blocks the calling thread until the request finishes. The single-thread
                // pool only moves the network call off that thread.
                ResponseDocumentPositionDetail response = executor.submit(new Callable<ResponseDocumentPositionDetail>() {
                    @Override
                    public ResponseDocumentPositionDetail call() throws Exception {
                        RequestDocumentPosition requestDocumentPosition = new RequestDocumentPosition();
                        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                        requestDocumentPosition.partial_sscc_issue_enabled = partialIssueTrackingChecked;
                        if (partialIssueTrackingChecked)
                            requestDocumentPosition.issue_from_sscc_code = issuing_from_sscc_code;

                        // After a response has reported the detail as deleted, the request is sent
                        // without a position id.
                        if (!positionDetailDeleted)
                            requestDocumentPosition.id = currentPosition.getId_Document_Position();
                        // currentPositionDetail must be set before this point, because it is
                        // dereferenced here without a check.
                        requestDocumentPosition.document_position_detail_id = currentPositionDetail.getId_Document_Position_Detail();

                        // When setting 1036 is not 1, a negative difference is sent as zero and
                        // the user is warned.
                        if (amountDiff.compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1036, IssuePickingPositionDetailsActivityRefactored.this).getIntValue() != 1) {
                            requestDocumentPosition.new_amount = BigDecimal.ZERO;
                            activity.runOnUiThread(() -> {
                                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(activity.getString(R.string.allow_negative_amount_setting_is_turned_off), null,
                                        R.drawable.ic_warning_white_48dp, activity, null);
                                if (!activity.isFinishing())
                                    alertDialog.show();
                            });
                        } else
                            requestDocumentPosition.new_amount = amountDiff;

                        requestDocumentPosition.id_document_head = currentHead.id;
                        requestDocumentPosition.id_product = currentProduct.id;
                        if (currentProduct.id_bookkeeping_type != 2)
                            requestDocumentPosition.id_location_from = currentLocation.id;
                        requestDocumentPosition.id_location_to = null;

                        if (sscc_code != null)
                            requestDocumentPosition.sscc_code = sscc_code;

                        requestDocumentPosition.barcode = debug_barcode;
                        requestDocumentPosition.id_picking_position = currentPosition.getId_Order_Position();
                        requestDocumentPosition.id_picking_position_detail = currentPositionDetail.getId_Picking_Position_Detail();
                        requestDocumentPosition.barcode_full = barcode_full;
                        requestDocumentPosition.product_code = productCode;
                        // expected_amount may be assigned up to three times, and the last
                        // assignment wins. The order is: allocated quantity, then the ordered
                        // quantity of the pick with the same serial, then the ordered quantity of
                        // the current detail.
                        requestDocumentPosition.expected_amount = currentPosition.getQty_Allocated_Now();

                        if (serial != null) {
                            requestDocumentPosition.serial = serial;

                            DocumentPositionViewLine.ProductPick pick;
                            for (Iterator<DocumentPositionViewLine.ProductPick> detailsIter = currentPosition.getPicks().iterator(); detailsIter.hasNext(); ) {
                                pick = detailsIter.next();
                                if (serial.equalsIgnoreCase(pick.getSerial())) {
                                    requestDocumentPosition.expected_amount = pick.getQty_Ordered_On_Detail();
                                    break;
                                }
                            }
                        }

                        if (lot != null)
                            requestDocumentPosition.serial_lot = lot;

                        requestDocumentPosition.setSerialDueDate(serialExpDate);
                        if (currentPositionDetail != null) {
                            requestDocumentPosition.expected_amount = currentPositionDetail.getQty_Ordered_On_Detail();
                            requestDocumentPosition.product_serial_description = currentPositionDetail.getDescription();
                            requestDocumentPosition.product_serial_note = currentPositionDetail.getNote();
                            requestDocumentPosition.setManufactureDate(currentPositionDetail.getManufacture_Date());
                            requestDocumentPosition.product_serial_cleanliness = currentPositionDetail.getCleanliness();
                            requestDocumentPosition.product_serial_quarantine = currentPositionDetail.getQuarantine();
                            requestDocumentPosition.product_serial_variety = currentPositionDetail.getVariety();
                            requestDocumentPosition.product_serial_country_code = currentPositionDetail.getCountry_Code();
                            // Overrides the product id set above with currentProductId, which is
                            // -1 when it was never set.
                            requestDocumentPosition.id_product = currentProductId;
                        }

                        Call<ResponseDocumentPositionDetail> request;
                        request = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this).createNewDocumentPosition(requestDocumentPosition);

                        // Cleared before the call runs, so the pending difference is gone even if
                        // the request fails.
                        diffAmount = BigDecimal.ZERO;

                        Response<ResponseDocumentPositionDetail> response = request.execute();
                        // The error report names the serial, or the lot when the serial is null or
                        // empty.
                        if (!CommonFunctions.requestIsErrorJson(activity, response, debug_barcode, serial == null || serial.isEmpty() ? lot : serial, refund) && response.body() != null) {
                            return response.body();
                        }
                        return null;
                    }
                }).get();

                if (response != null) {

                    if (Session.getDocumentSetting(1037, activity).getIntValue() == 1) {
                        for (DocumentPositionViewLine.ProductPick pick : currentPosition.getPicks()) {
                            // Runs once for every delegated pick whose serial differs from the one
                            // sent, so the same detail id can be written more than once.
                            if (pick.getSerial() != null && !pick.getSerial().equals(serial) && pick.getIs_Delegated())
                                requestWriteLotNoteToPositionDetail_Synchronous(response.id);
                        }
                    }

                    // A non-null idDetailDeleted means the response removed the detail. The flag
                    // is read when the next request is built.
                    if (response.idDetailDeleted != null) {
                        positionDetailDeleted = true;
                        onDeletePositionDetailsResponse(response);
                    } else {
                        positionDetailDeleted = false;
                        onCreatedDocumentPositionResponse(response);
                    }

                    if (response != null && currentPosition.getProduct_Type() == 1)
                        updateTypeNDetails(response.idDetailDeleted);

                } else {
                    diffAmount = BigDecimal.ZERO;
                }

                // Both quantities are truncated to int before subtracting. For example, 5.7
                // allocated and 2.0 already on the document gives 5 - 2 = 3.
                ScheduleExternalDeviceTrigger(warehouseId, null, null, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());

                doneSendingAddAmountRequest = true;
                // The flag is set back to true first, so each replayed change can send its own
                // request instead of being buffered again.
                if (itemStubOnChangeAmountBuffer.size() > 0) {
                    for (Pair<BigDecimal, String> pair : itemStubOnChangeAmountBuffer) {
                        itemStubOnChangeAmount(pair.first, pair.second);
                    }
                }
                itemStubOnChangeAmountBuffer.clear();
            } catch (Exception ex) {
                CommonFunctions.requestShowFailure(activity, ex);
            } finally {
                // Whatever the outcome, the pending difference, the counter and the buffer are
                // reset and sending is reopened.
                diffAmount = BigDecimal.ZERO;
                doneSendingAddAmountRequest = true;
                itemStubOnChangeAmountBuffer.clear();
                if (itemStub != null)
                    itemStub.clearAmountCounter();
                executor.shutdown();
            }

        }
        // Reached only when none of the checks above returned early.
        barcodeFull = null;
    }

    /**
     * Same as the full overload, with no SSCC code.
     */
    private void requestGetStockData(final int id_product, final int id_location_from, final String barcode, final String lotOrSerial) {
        requestGetStockData(id_product, id_location_from, barcode, lotOrSerial, null);
    }

    private void requestGetStockData(final int id_product, final int id_location_from, final String barcode, final String lotOrSerial, final String issue_deliver_sscc_code) {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        try {
            ResponseStock responseStock = executor.submit(new Callable<ResponseStock>() {
                @Override
                public ResponseStock call() throws Exception {
                    Call<ResponseStock> request;
                    // A non-null SSCC code selects the getStockData variant that includes it.
                    if (issue_deliver_sscc_code != null) {
                        request = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this)
                                .getStockData(id_product, id_location_from, lotOrSerial, currentHead.id, issue_deliver_sscc_code);
                    } else {
                        request = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this).getStockData(id_product, id_location_from, lotOrSerial, currentHead.id);
                    }
                    Response<ResponseStock> response = request.execute();

                    if (!CommonFunctions.requestIsErrorJson(activity, response, barcode) && response.body() != null)
                        return response.body();
                    else
                        return null;
                }
            }).get();

            // Positive stock proceeds. Non-positive stock proceeds only when a lot or serial is
            // given and the response allows creating new stock. Otherwise the matching message is
            // shown.
            if (responseStock != null && responseStock.detail_amount.compareTo(BigDecimal.ZERO) > 0) {
                onStockDataResponse(responseStock, barcode, lotOrSerial, issue_deliver_sscc_code);
            } else if (responseStock != null && responseStock.detail_amount.compareTo(BigDecimal.ZERO) <= 0) {
                if (lotOrSerial == null) {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode("BLX_31", activity), null, R.drawable.ic_warning_white_48dp, activity, null,
                            null);
                    if (!activity.isFinishing())
                        alertDialog.show();
                } else if (responseStock.create_new_stock) {
                    onStockDataResponse(responseStock, barcode, lotOrSerial, issue_deliver_sscc_code);

                } else {
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(CommonFunctions.getMessageForCode("BLX_21", "", lotOrSerial, activity), null,
                            R.drawable.ic_warning_white_48dp, activity, null, null);
                    if (!activity.isFinishing())
                        alertDialog.show();
                }
            }
        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            executor.shutdown();
        }
    }


    /**
     * Only products with id_product_type 2 load serials. The caller blocks on future.get(); the
     * worker thread only keeps the network call off the main thread.
     */
    private void requestGetStockDataAllSerials(int idProduct, int locationId) {

        if (currentProduct == null || currentProduct.id_product_type != 2)
            return;

        final ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<List<ResponseStockAllSerials>> future = executor.submit(() -> {

            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<List<ResponseStockAllSerials>> call = service.getStockDataAllSerials(idProduct, locationId, currentHead.id);
            Response<List<ResponseStockAllSerials>> response = call.execute();

            // Both an error body and an empty body give null, so the adapter is left unchanged.
            if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null) {
                return null;
            } else {
                return response.body();
            }
        });

        try {
            List<ResponseStockAllSerials> responseGetStockAllSerials = future.get();
            if (responseGetStockAllSerials != null) {
                lotStub.listAdapter.addStocksToProducts(responseGetStockAllSerials);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    public void requestPositionNavigation(final int moveBy) {
        if (currentPosition == null ||
                (currentPosition.getSource_Id_Location_From() != null ||
                 ((currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1)) ||
                 currentPosition.getId_Order_Position() != null ||
                 currentPosition.getId_Document_Position() != null)
        ) {

            // Without a package date an empty string is sent, never null.
            String packageDateString = "";
            if (packageDatePosition != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                packageDateString = sdf.format(packageDatePosition);
            }

            RestInterface service = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);

            // A missing identifier is sent as -1. The location falls back to currentLocation, and
            // to -1 when neither is set.
            service.getNavigatedIssuePickingDocumentPositionRefactored(
                    currentHead.id,
                    currentPosition.getSource_Id_Location_From() == null ? currentLocation == null ? -1 : currentLocation.id : currentPosition.getSource_Id_Location_From(),
                    currentPosition.getId_Product() == null ? -1 : currentPosition.getId_Product() == -1 ? -1 : currentPosition.getId_Product(),
                    currentPosition.getId_Order_Position() == null ? -1 : currentPosition.getId_Order_Position(),
                    currentPosition.getId_Document_Position() == null ? -1 : currentPosition.getId_Document_Position(),
                    moveBy,
                    Session.getWorker(getApplicationContext()).getId_user(),
                    packageDateString
            ).enqueue(new Callback<DocumentPositionViewLine>() {
                @Override
                public void onResponse(@NonNull Call<DocumentPositionViewLine> call, @NonNull Response<DocumentPositionViewLine> response) {
                    // Any error response clears the navigation state instead of keeping the old
                    // position.
                    if (!CommonFunctions.requestIsErrorJson(activity, response))
                        onNavigatePositionResponse(response.body(), moveBy);
                    else
                        clearNavigatePosition();
                }

                @Override
                public void onFailure(@NonNull Call<DocumentPositionViewLine> call, @NonNull Throwable t) {
                    CommonFunctions.requestShowFailure(activity, t);
                    clearNavigatePosition();
                }
            });
        }
    }

    /**
     * This call is synchronous: a wait message is shown, and the caller blocks until the
     * placeholder position returns. A null result leaves the details unchanged.
     */
    public void requestNavigatedDetailsForPickingPosition() {

        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<DocumentPositionViewLine> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);

            Call<DocumentPositionViewLine> call = service.getPlaceholderDocumentPositionIdIssueRefactored(
                    generateRequestDocumentPosition(currentPosition)
            );

            Response<DocumentPositionViewLine> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response)) {
                return null;
            } else {
                return response.body();
            }
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);

            DocumentPositionViewLine responsePos = future.get();
            if (responsePos != null) {
                onShowDocumentPositionDetailListResponse(responsePos);
            }

        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Returns true only when the server answers boolVal true. A null body, an error response or an
     * exception all give false.
     */
    private boolean requestWriteLotNoteToPositionDetail_Synchronous(final Integer document_position_detail_id) {

        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<ResponseBoolean> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Call<ResponseBoolean> call = service.SetLotNoteOnPositionDetail(
                    currentHead.document_erp_setting_id,
                    document_position_detail_id
            );
            final Response<ResponseBoolean> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response))
                return null;
            else
                return response.body();
        });
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            final ResponseBoolean responseBoolean = future.get();
            return responseBoolean != null && responseBoolean.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    /**
     * Same contract as the lot note call: true only on boolVal true, otherwise false.
     */
    private boolean requestWriteLotDateNoteToPositionDetail_Synchronous(final Integer document_position_detail_id) {

        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<ResponseBoolean> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Call<ResponseBoolean> call = service.SetLotDateNoteOnPositionDetail(
                    currentHead.document_erp_setting_id,
                    document_position_detail_id
            );
            final Response<ResponseBoolean> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(activity, response))
                return null;
            else
                return response.body();
        });
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            final ResponseBoolean responseBoolean = future.get();
            return responseBoolean != null && responseBoolean.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    /**
     * Acceptable only when the SSCC holds at least one product and every product id equals
     * product_id. For product_id 5, [5, 5] gives true and [5, 7] gives false. An empty list, null
     * or an error also gives false.
     */
    private boolean requestCheckSSCCAcceptable(String noteCode, int product_id, int id_location_from) {
        final ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<List<Integer>> future = executor.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Response<List<Integer>> response = service.getSsccProductIdsOnLocation(noteCode, id_location_from).execute();
            if (CommonFunctions.requestIsErrorJson(activity, response))
                return null;
            else
                return response.body();
        });
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            List<Integer> productIdList = future.get();
            if (productIdList != null && productIdList.size() > 0) {
                for (Integer productId : productIdList) {
                    if (productId != product_id)
                        return false;
                }
                return true;
            }
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return false;
    }

    private void requestIssueSSCC(String sscc, int documentHeadId) {

        // Confirmed partial amounts belong to one SSCC issue, so they are dropped before a new one
        // starts.
        partialIssueConfirmedAmounts.clear();

        RequestIssueSscc req = new RequestIssueSscc();
        req.sscc = sscc;
        req.id_document_head = documentHeadId;
        req.id_picking_position = currentPosition.getId_Order_Position();
        req.id_doc_type = currentHead.id_document_type;

        // Both settings count as enabled only at value 1. Any other value turns the option off.
        int allowMoreTanOrdered = Session.getDocumentSetting(2002, activity).getIntValue();
        req.allow_more_than_ordered = allowMoreTanOrdered == 1;

        int allowAddPos = Session.getDocumentSetting(2001, activity).getIntValue();
        req.enable_add_position = allowAddPos == 1;

            req.allow_partial_issue = CommonFunctions.isSsccPartialIssueAllowed(activity);

        startIssueSsccJob(req);
    }

    /**
     * The overlay appears only if the job is still running after 1000 ms, so quick jobs never
     * flash it. Cancel unlocks once progress has not changed for more than 1000 ms, and status is
     * polled every 500 ms.
     */
    private static final long MIN_OVERLAY_SHOW_DELAY_MS = 1000L;
    private static final long PROGRESS_STALE_TIMEOUT_MS = 1000L;
    private static final long POLL_INTERVAL_MS = 500L;

    /**
     * Order matters here. issueStartInFlight must be true before the delayed show fires, or the
     * overlay would never appear. onProgressUpdateReceived starts the staleness clock at the
     * moment of submission.
     */
    private void startIssueSsccJob(@NonNull RequestIssueSscc req) {
        lastIssueSsccRequest = req;

        updateIssueProgress(0, "Starting...");
        issueStartInFlight = true;

        scheduleDelayedOverlayShow();
        onProgressUpdateReceived();

        issueStartCall = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).issueSsccJob(req);
        issueStartCall.enqueue(new Callback<ResponseIssueSsccJob>() {

            @Override
            public void onResponse(@NonNull Call<ResponseIssueSsccJob> call, @NonNull Response<ResponseIssueSsccJob> resp) {
                issueStartInFlight = false;
                issueStartCall = null;

                // Any failure to start cancels the pending overlay show, so nothing appears after
                // the error.
                if (!resp.isSuccessful() || resp.body() == null) {
                    cancelDelayedOverlayShow();
                    showIssueProgress(false);
                    showError("Failed to start SSCC issue job. HTTP=" + resp.code());
                    return;
                }

                ResponseIssueSsccJob body = resp.body();

                // boolval=false or no job id -> start failed immediately
                if (!body.getBoolval() || body.getJobId() == null || body.getJobId().trim().isEmpty()) {
                    cancelDelayedOverlayShow();
                    showIssueProgress(false);
                    showError("Failed to start SSCC issue job.");
                    return;
                }

                currentJobId = body.getJobId();
                // Resetting to -1 makes the first status always refresh the UI, because any
                // percent of 0 or more differs from it.
                lastProgressShown = -1;
                startJobPolling(currentJobId);
            }

            @Override
            public void onFailure(@NonNull Call<ResponseIssueSsccJob> call, @NonNull Throwable t) {
                issueStartInFlight = false;
                issueStartCall = null;

                cancelDelayedOverlayShow();
                showIssueProgress(false);
                showError("Start failed: " + (t != null ? t.getMessage() : "unknown"));
            }
        });
    }

    /**
     * Stopping first removes the previous poll runnable and watchdog. This keeps two poll loops
     * from running on the handler.
     */
    private void startJobPolling(final String jobId) {

        // If a previous job is still polling, stop it cleanly.
        stopJobPolling();
        startCancelEnableWatchdog();

        jobPollingActive = true;

        // The next poll is scheduled only after the current response or failure arrives. Each loop
        // therefore has at most one status request in flight, and polls are spaced at least 500 ms
        // apart.
        jobPollRunnable = new Runnable() {
            @Override
            public void run() {
                final Runnable self = this;
                if (!jobPollingActive) return;

                WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity)
                        .getIssueSsccJobStatus(jobId)
                        .enqueue(new Callback<ResponseIssueSsccJobStatus>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseIssueSsccJobStatus> call, @NonNull Response<ResponseIssueSsccJobStatus> resp) {
                                // removeCallbacks cannot recall a request already sent, so every
                                // callback checks the flag before acting.
                                if (!jobPollingActive || jobPollRunnable != self) return; // polling was stopped

                                // If HTTP not OK -> keep polling
                                if (!resp.isSuccessful() || resp.body() == null) {
                                    scheduleNextPoll();
                                    return;
                                }

                                ResponseIssueSsccJobStatus st = resp.body();

                                // If API responds boolval=false -> stop
                                if (!st.getBoolval()) {
                                    stopJobPolling();
                                    showIssueProgress(false);
                                    showError(nonEmpty(st.getError(), st.getErrorMessage(), "Status query failed."));
                                    return;
                                }

                                // Update UI (only if changed)
                                if (st.getProgressPercent() != lastProgressShown) {
                                    onProgressUpdateReceived();
                                    lastProgressShown = st.getProgressPercent();
                                    updateIssueProgress(
                                            st.getProgressPercent(),
                                            stateText(st.getStatusCode(), activity)
                                    );
                                }

                                // Terminal -> stop polling and finish
                                if (st.isTerminal()) {
                                    stopJobPolling();
                                    stopCancelEnableWatchdog();
                                    showIssueProgress(false);

                                    // Terminal codes: 2 completes with a result position, 3 fails
                                    // with an error, and 5 asks for partial issue confirmation.
                                    // Any other terminal code is reported as canceled.
                                    if (st.getStatusCode() == 2) {
                                        Integer posId = st.getResultDocumentPositionId();
                                        if (posId != null) {
                                            onIssueCompleted(posId);
                                        } else {
                                            showError("Completed but resultDocumentPositionId is missing.");
                                        }
                                    } else if (st.getStatusCode() == 3) {
                                        showError(
                                                nonEmpty(st.getErrorMessage(), st.getErrorCode(), "Job failed."),
                                                st.getError()
                                        );
                                    } else if(st.getStatusCode() == 5){
                                        showPartialIssueConfirmation(jobId, st);
                                    } else {
                                        showError("Job canceled.");
                                    }
                                    return;
                                }

                                // Not terminal -> continue
                                scheduleNextPoll();
                            }

                            @Override
                            public void onFailure(@NonNull Call<ResponseIssueSsccJobStatus> call, @NonNull Throwable t) {
                                // A transport failure is treated as transient, and polling
                                // continues with no retry limit.
                                if (!jobPollingActive || jobPollRunnable != self) return;
                                // Network hiccup: keep polling
                                scheduleNextPoll();
                            }

                            private void scheduleNextPoll() {
                                if (!jobPollingActive || jobPollRunnable != self) return;
                                jobHandler.postDelayed(self, POLL_INTERVAL_MS);
                            }
                        });
            }
        };

        jobHandler.post(jobPollRunnable);
    }

    /**
     * This also stops the watchdog, which leaves Cancel disabled.
     */
    private void stopJobPolling() {
        jobPollingActive = false;
        currentJobId = null;
        if (jobPollRunnable != null) {
            jobHandler.removeCallbacks(jobPollRunnable);
            jobPollRunnable = null;
        }
        stopCancelEnableWatchdog();
    }

    /**
     * This can only disable Cancel. Enabling it is left to the watchdog, and only while the
     * overlay is shown and isIssueJobActive() is true.
     */
    private void showIssueProgress(boolean show) {
        overlayShown = show;

        if (issueProgressOverlay != null) {
            issueProgressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // Disable Cancel while overlay hidden or no job is active
        if (!show || !isIssueJobActive()) {
            setCancelEnabled(false);
        }
    }

    /**
     * Hiding first also disables Cancel, so nothing from a previous job stays visible until the
     * delay runs out.
     */
    private void scheduleDelayedOverlayShow() {
        cancelDelayedOverlayShow();

        overlayShown = false;
        showIssueProgress(false);

        delayedOverlayShowRunnable = () -> {
            // The overlay is shown only if the job is still starting or polling when the delay
            // ends. A job that finished or failed earlier never shows it.
            if (issueStartInFlight || jobPollingActive) {
                if (!overlayShown) showIssueProgress(true);
            }
        };

        jobHandler.postDelayed(delayedOverlayShowRunnable, MIN_OVERLAY_SHOW_DELAY_MS);
    }

    private void cancelDelayedOverlayShow() {
        if (delayedOverlayShowRunnable != null) {
            jobHandler.removeCallbacks(delayedOverlayShowRunnable);
            delayedOverlayShowRunnable = null;
        }
    }

    /**
     * The watchdog re-checks every 200 ms. With the last change at t=0, the tick at t=1200 sees
     * 1200 > 1000 and enables Cancel. Any new progress disables it again and restarts the wait.
     */
    private void startCancelEnableWatchdog() {
        stopCancelEnableWatchdog();
        lastProgressUpdateAt = System.currentTimeMillis();
        setCancelEnabled(false);

        cancelEnableWatchdogRunnable = new Runnable() {
            @Override
            public void run() {
                // When no job is starting or polling, the watchdog disables Cancel and stops
                // rescheduling itself.
                if (!issueStartInFlight && !jobPollingActive) {
                    setCancelEnabled(false);
                    return;
                }

                boolean timeoutReached = (System.currentTimeMillis() - lastProgressUpdateAt) > PROGRESS_STALE_TIMEOUT_MS;
                setCancelEnabled(timeoutReached);

                jobHandler.postDelayed(this, 200L);
            }
        };

        jobHandler.post(cancelEnableWatchdogRunnable);
    }

    private void stopCancelEnableWatchdog() {
        if (cancelEnableWatchdogRunnable != null) {
            jobHandler.removeCallbacks(cancelEnableWatchdogRunnable);
            cancelEnableWatchdogRunnable = null;
        }
        setCancelEnabled(false);
    }

    private void onProgressUpdateReceived() {
        lastProgressUpdateAt = System.currentTimeMillis();
        setCancelEnabled(false);
    }

    /**
     * The bar is clamped to 0..100, but the label shows the raw value, so 120 gives a full bar
     * labelled "120%". A null text shows as empty.
     */
    private void updateIssueProgress(int percent, String text) {
        if (issueProgressBar != null) {
            issueProgressBar.setIndeterminate(false);
            issueProgressBar.setMax(100);
            issueProgressBar.setProgress(Math.max(0, Math.min(100, percent)));
        }

        if (issueProgressPercent != null) {
            issueProgressPercent.setText(percent + "%");
        }

        if (issueProgressText != null) {
            issueProgressText.setText(text == null ? "" : text);
        }
    }

    /**
     * Without a scanned product, the suggested one is adopted and marked accepted. The position
     * then takes the issued document position id, and its details are reloaded synchronously
     * before the confirmation is shown.
     */
    private void onIssueCompleted(int resultDocumentPositionId) {
        if (currentProduct == null) {
            currentProduct = currentSuggestedProduct;
            setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        }

        if (currentPosition == null)
            currentPosition = new DocumentPositionViewLine();

        currentPosition.setId_Document_Position(resultDocumentPositionId);
        if (currentProduct != null){
            currentPosition.setProduct_Type(currentProduct.id_product_type);
        }
        if (currentLocation != null){
            currentPosition.setSource_Id_Location_From(currentLocation.id);
        }
        requestNavigatedDetailsForPickingPosition();
        Snackbar.make(tvItemCode, R.string.sscc_code_successfully_added_to_document, Snackbar.LENGTH_SHORT).show();
    }

    /** Shows the amount popup for an SSCC issue job that waits for a partial-issue confirmation,
     * with the item the server asks about in the hint when it is known. */
    private void showPartialIssueConfirmation(final String jobId, ResponseIssueSsccJobStatus job) {
        // Resuming copies every field from this request, so without it there is nothing to resend
        // and the popup is not shown.
        if (lastIssueSsccRequest == null) {
            showError("Cannot confirm partial SSCC issue - original request is missing.");
            return;
        }
        // A job without a required amount gets zero here.
        BigDecimal requiredAmount = job.getRequiredAmount() != null ? job.getRequiredAmount() : BigDecimal.ZERO;
        final Integer requiredProductId = job.getRequiredProductId();
        String hintText = buildPartialIssuePopupHint(requiredProductId);

        // Only one popup at a time: while one is open, a further status for a waiting job is
        // ignored rather than stacking a second one.
        if (ssccPartialIssueAmountInput != null && ssccPartialIssueAmountInput.isShowing()) {
            return;
        }

        Snackbar.make(tvItemCode, R.string.sscc_partial_issue_popup_hint, Snackbar.LENGTH_LONG).show();
        ssccPartialIssueAmountInput = new SimpleAmountInput(
                BigDecimal.ZERO,
                requiredAmount,
                currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                this,
                hintText,
                enteredAmount -> resumePartialIssueSsccJob(jobId, requiredProductId, enteredAmount),
                () -> Snackbar.make(tvItemCode, R.string.sscc_partial_issue_cancelled, Snackbar.LENGTH_SHORT).show()
        );
        // Without a current product the popup keeps its own decimal and unit defaults, and both
        // pack sizes above are zero.
        if (currentProduct != null) {
            ssccPartialIssueAmountInput.isAllowDecimal(currentProduct.allow_decimal == 1);
            ssccPartialIssueAmountInput.setUnitOfMeasure(currentProduct.unit_of_measure);
        }
        ssccPartialIssueAmountInput.show();
    }

    /** Builds the hint for the partial-SSCC popup. When the required item can be found (as the
     * current product or among the loaded document positions) its code and name are put before
     * the generic hint; otherwise the generic hint is returned. */
    private String buildPartialIssuePopupHint(Integer requiredProductId) {
        String genericHint = getString(R.string.sscc_partial_issue_popup_hint);
        if (requiredProductId == null) {
            return genericHint;
        }
        if (currentProduct != null && currentProduct.id == requiredProductId) {
            return formatPartialIssuePopupItemLabel(currentProduct.code, currentProduct.name, genericHint);
        }
        if (mDocumentPositionList != null && mDocumentPositionList.documentPositionList != null) {
            for (ResponseDocumentPosition position : mDocumentPositionList.documentPositionList) {
                if (position.product_id == requiredProductId) {
                    return formatPartialIssuePopupItemLabel(position.product_code, position.product_name, genericHint);
                }
            }
        }
        return genericHint;
    }

    private String formatPartialIssuePopupItemLabel(String code, String name, String genericHint) {
        // Code "A1" and name null gives "A1"; code null and name "Box" gives "Box" after the trim;
        // both null gives "" and falls back to the generic hint.
        String itemText = ((code == null ? "" : code) + (name != null ? " " + name : "")).trim();
        if (itemText.isEmpty()) {
            return genericHint;
        }
        return getString(R.string.sscc_partial_issue_popup_item_label, itemText) + "\n" + genericHint;
    }

    /** Resumes the interrupted job, resending the original issue request with this item/amount
     * added to the cumulative confirmed-amounts list and resume_job_id set. */
    private void resumePartialIssueSsccJob(String jobId, Integer requiredProductId, BigDecimal confirmedAmount) {
        // Confirmed amounts are keyed by product, so an amount without a product id cannot be
        // recorded.
        if (requiredProductId == null) {
            showError("Cannot confirm partial SSCC issue - server did not specify which product this is for.");
            return;
        }
        // A missing amount is sent as zero for this product.
        if (confirmedAmount == null) {
            confirmedAmount = BigDecimal.ZERO;
        }

        // Walks backwards so removals do not shift the indices still to visit. Any earlier entry
        // for this product is dropped, so the list holds at most one amount per product, the
        // latest one. Amounts for other products stay and are sent again on every resume.
        for (int i = partialIssueConfirmedAmounts.size() - 1; i >= 0; i--) {
            if (partialIssueConfirmedAmounts.get(i).id_product == requiredProductId) {
                partialIssueConfirmedAmounts.remove(i);
            }
        }
        partialIssueConfirmedAmounts.add(new RequestSsccPartialIssueConfirmedAmount(requiredProductId, confirmedAmount));

        RequestIssueSscc ssccIssueRequest = new RequestIssueSscc();
        // All fields of the original request are carried over except resume_job_id and
        // confirmed_amounts, which are set below; a field added to RequestIssueSscc must also be
        // copied here or it is lost on resume.
        ssccIssueRequest.reverse_action = lastIssueSsccRequest.reverse_action;
        ssccIssueRequest.sscc = lastIssueSsccRequest.sscc;
        ssccIssueRequest.id_document_head = lastIssueSsccRequest.id_document_head;
        ssccIssueRequest.id_picking_position = lastIssueSsccRequest.id_picking_position;
        ssccIssueRequest.id_location_to = lastIssueSsccRequest.id_location_to;
        ssccIssueRequest.id_doc_type = lastIssueSsccRequest.id_doc_type;
        ssccIssueRequest.allow_more_than_ordered = lastIssueSsccRequest.allow_more_than_ordered;
        ssccIssueRequest.enable_add_position = lastIssueSsccRequest.enable_add_position;
        ssccIssueRequest.allow_partial_issue = lastIssueSsccRequest.allow_partial_issue;
        ssccIssueRequest.resume_job_id = jobId;
        // A copy, so later changes to the field list do not alter a request already handed over.
        ssccIssueRequest.confirmed_amounts = new ArrayList<>(partialIssueConfirmedAmounts);

        startIssueSsccJob(ssccIssueRequest);
    }

    /** Sets the partial issue tracking state: document setting 1133 turns it on; otherwise, with
     * setting 1132 on, the last stored choice is used; else it is off. */
    private void initPartialIssueTrackingCheckbox() {
        boolean trackSscc = Session.getDocumentSetting(1132, activity).getIntValue() == 1;
        boolean checkboxSwitchAllowed = Session.getDocumentSetting(1133, activity).getIntValue() == 1;

        if (checkboxSwitchAllowed) {
            partialIssueTrackingChecked = true;
        } else if (trackSscc) {
            partialIssueTrackingChecked = CommonFunctions.getBooleanPreference(this, "partial_issue_sscc_tracking_checked");
        } else {
            partialIssueTrackingChecked = false;
        }
    }

    /** Shows the "return SSCC" dialog: the SSCC can be scanned or typed in. The regular barcode
     * listener is suspended while the dialog is open and restored when it is dismissed. */
    private void promptForReturnSscc(OnReturnSsccChosen callback, Runnable onCancel) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_sscc_return_input, null);
        EditText etSscc = dialogView.findViewById(R.id.dialog_sscc_return_input_et_sscc);

        BarcodeScanFlow.suspendBarcodeListener();
        // Taken before setBarcodeListener below replaces the listener, so the dismiss listener can
        // put it back.
        BarcodeScanInterface suspendedBarcodeScanInterface = BarcodeScanFlow.Companion.getSuspendedBarcodeScanInterface();
        // Makes sure exactly one of callback or onCancel runs, whichever of scan, OK or dismiss
        // comes first.
        final AtomicBoolean resultSent = new AtomicBoolean(false);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                .setTitle(R.string.sscc_return_choose_target_title)
                .setMessage(R.string.sscc_return_popup_hint)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, w) -> {})
                .create();

        // Runs on every dismiss, including after a result was sent. The flag is already set then,
        // so onCancel is skipped.
        dialog.setOnDismissListener(d -> {
            BarcodeScanFlow.Companion.setSuspendedBarcodeScanInterface(suspendedBarcodeScanInterface);
            BarcodeScanFlow.restoreBarcodeListener();
            if (resultSent.compareAndSet(false, true) && onCancel != null) {
                onCancel.run();
            }
        });

        BarcodeScanFlow.setBarcodeListener(barcode -> {
            // The dialog is dismissed on the UI thread whichever thread delivers the scan.
            activity.runOnUiThread(() -> {
                if (resultSent.compareAndSet(false, true)) {
                    // The flag is set before dismiss() so the dismiss listener does not treat this
                    // as a cancel.
                    dialog.dismiss();
                    callback.onChosen(resolveSsccFromScanOrInput(barcode));
                }
            });
        }, activity);

        dialog.show();
        // getButton only returns the button once the dialog is shown, so this must follow show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            String manuallyTyped = etSscc.getText().toString().trim();
            if (manuallyTyped.isEmpty()) {
                etSscc.setError(getString(R.string.sscc_return_popup_empty_error));
                return;
            }
            if (resultSent.compareAndSet(false, true)) {
                dialog.dismiss();
                callback.onChosen(resolveSsccFromScanOrInput(manuallyTyped));
            }
        });
    }

    /** Resolves the scanned or typed code into an SSCC: the GS1-parsed SSCC if present, else the
     * 18 digits following a "00" prefix, else the trimmed input unchanged. */
    private String resolveSsccFromScanOrInput(String raw) {
        // Null is handled as an empty string.
        String value = raw == null ? "" : raw.trim();
        GS1 gs1 = gs1Parser.parse(value, getApplicationContext());
        if (gs1 != null && gs1.getSscc() != null && !gs1.getSscc().isEmpty()) {
            return gs1.getSscc();
        }
        // 18 digits after the GS1 AI "00".
        Matcher matcher = Pattern.compile("00(\\d{18})").matcher(value);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        stopJobPolling();
        cancelDelayedOverlayShow();
        super.onDestroy();
    }

    private void showError(String msg) {
        showError(msg, null);
    }

    /**
     * With details, they become the cause of the message exception. A null message is replaced by
     * "Unknown error" only when there are no details.
     */
    private void showError(String msg, String details) {
        if (details != null) {
            CommonFunctions.requestShowFailure(activity, new Exception(msg, new Exception(details)));
        } else {
            CommonFunctions.requestShowFailure(activity, new Exception(msg != null ? msg : "Unknown error"));
        }
    }

    /**
     * State 1 and any unknown state show as running.
     */
    private static String stateText(int state, Context ctx) {
        switch (state) {
            case 0: // Queued
                return ctx.getString(R.string.queued);
            case 2: // Completed
                return ctx.getString(R.string.completed);
            case 3: // Failed
                return ctx.getString(R.string.failed);
            case 4: // Canceled
                return ctx.getString(R.string.canceled);
            case 5: // Partial SSCC issue waiting for confirmation
                return ctx.getString(R.string.sscc_partial_issue_needs_confirmation);
            default:
                return ctx.getString(R.string.running);
        }
    }

    /**
     * Whitespace-only strings count as empty, but a value that passes is returned untrimmed. The
     * fallback may itself be null.
     */
    private static String nonEmpty(String primary, String alt, String fallback) {
        if (primary != null && !primary.trim().isEmpty()) return primary;
        if (alt != null && !alt.trim().isEmpty()) return alt;
        return fallback;
    }

    /**
     * get() blocks the caller until the request on the worker thread ends. Returns null on an
     * error response, a missing body, an empty list or an exception, so callers never get an empty
     * list. The one-thread executor is shut down on every path.
     */
    private List<ResponseSsccData> RequestSSCCDetails(String editSSCC) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            List<ResponseSsccData> res = executor.submit(() -> {
                RestInterface apiInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this);
                Call<List<ResponseSsccData>> call = apiInterface.requestSsccDetails(editSSCC);

                Response<List<ResponseSsccData>> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(activity, response)) return null;
                if (response.body() == null) return null;

                return response.body();
            }).get();

            if (res == null) {
                return null;
            }

            if (res.isEmpty()) {
                return null;
            }

            return res;

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }

        return null;
    }

    private void requestCreateSSCCOnIssue(RequestCreateSscc requestCreateSscc) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            ResponseBoolean responseBoolean = executor.submit(() -> {
                RestInterface apiInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", IssuePickingPositionDetailsActivityRefactored.this);
                Call<ResponseBoolean> call = apiInterface.createSsccOnIssue(requestCreateSscc);

                Response<ResponseBoolean> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(activity, response)) return null;
                if (response.body() == null) return null;

                return response.body();
            }).get();

            // Only a true result shows the message and reloads the position; false, null or an
            // error response leave the screen unchanged.
            if(responseBoolean != null && responseBoolean.boolVal){
                Snackbar.make(tvItemCode, String.format(getString(R.string.sscc_scan_was_successful), requestCreateSscc.sscc), Snackbar.LENGTH_SHORT).show();
                requestNavigatedDetailsForPickingPosition();
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            executor.shutdown();
        }
    }

    private void onLocationFound(ResponseLocation respLocation, boolean isScannedFromBarcodeScanner) {
        // A scanned location only replaces the current one while the position has no details yet;
        // otherwise the scan is ignored.
        if(currentLocation == null || !positionHasDetails()) {
            currentLocation = respLocation;

            // A location with block_manual_select is only accepted from the scanner. On the first
            // opening with setting 1031 on, a suggested location is requested instead of the
            // warning.
            if(currentLocation.block_manual_select && !isScannedFromBarcodeScanner) {
                currentLocation = null;

                if(firstOpenCheckForAutomaticLocationConfirmation && Session.getDocumentSetting(1031, getApplicationContext()).getIntValue() == 1) {
                    requestGetSuggestedLocationByLocationId(respLocation.id);
                } else {
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection), null, R.drawable.ic_warning_white_48dp, activity, null, null);
                    if (!activity.isFinishing()) {
                        alert.show();
                    }
                }

                return;
            }

            // Cleared only once a location is accepted, so a rejected manual pick still leaves the
            // first-open path available.
            firstOpenCheckForAutomaticLocationConfirmation = false;
            updateScreenWithCurrentLocation(currentLocation);
            ResponseWorkerGroupPermission permCheckIfProductOrLocationScanEnabled = Session.getWorkerGroupPermission(30, activity);
            // With permission 30 and a manual pick the field stays focused; otherwise it is marked
            // as accepted.
            if(permCheckIfProductOrLocationScanEnabled != null && permCheckIfProductOrLocationScanEnabled.bit_value && !isScannedFromBarcodeScanner) {
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Focused);
            } else {
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
            }

            // Location type 2 also stores its barcode and the warehouse as the ground location.
            if(currentLocation.id_location_type == 2) {
                setGroundLocation(currentLocation.barcode);
                setGroundLocationWarehouseId(warehouseId);
            }

            checkIfOnlyOneLotOrSerialOnLocation();
        }
    }

    private void onProductFound(ResponseProduct currentProduct_scannedProduct) {
        //add all alternate barcodes found in scanned product
        if(currentProduct_scannedProduct != null && currentProduct_scannedProduct.alternateBarcodeList != null){
            if(currentPosition.getAlternateBarcodeList() == null) currentPosition.setAlternateBarcodeList(new ArrayList<>());

            // Appended on each scan of a product that has alternate barcodes.
            currentPosition.getAlternateBarcodeList().addAll(currentProduct_scannedProduct.alternateBarcodeList);
        }

        // Another product code while the position already has details is refused; pending GS1
        // stages are cleared so the rest of the scan is not processed.
        if(currentProduct != null && !currentProduct.code.equals(currentProduct_scannedProduct.code) && positionHasDetails()) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.action_adding_amount_with_scan_add_amount_error), null, R.drawable.ic_warning_white_48dp, this, null);

            if(!activity.isFinishing()) {
                alert.show();
            }

            gs1ProcessStages.clear();

            return;
        }

        currentProduct = currentProduct_scannedProduct;

        // Only ever set to true here; a non-fragile product does not clear it.
        if(currentProduct.fragile){
            fragile = true;
        }

        updateScreenWithCurrentProduct(currentProduct);
        updateScreenWithProductDefaultLocation(currentProduct);
        updateAmountInPackView(currentProduct);
        changeViewStub(currentProduct.id_product_type);

        // Type 1 uses the item stub, type 2 the lot stub, types 3 and 4 the serial stub; other
        // types get no amount refresh.
        if (currentProduct.id_product_type == 1) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
        } else if (currentProduct.id_product_type == 2) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
        } else if(currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
        }

        // Bookkeeping type 2 skips both the stock lookup and the automatic amount add.
        if(currentProduct.id_bookkeeping_type != 2) {
            // With the scan helper on and no confirmed location, stock for the product is shown.
            // Otherwise user input on a type 1 product adds the scanned amount.
            if (!locationConfirmed && CommonFunctions.isScanHelperOn(activity)) {
                requestGetStockForProduct(currentProduct.id);
                showStockForLocation = true;
            }
            else if (userInput) {
                if (currentProduct.id_product_type == 1)
                    itemStub.onScanAddAmount();
            }
        }

        checkIfOnlyOneLotOrSerialOnLocation();
    }

    private void checkIfOnlyOneLotOrSerialOnLocation() {
        // Runs only with setting 1113 on, both product and location confirmed, nothing yet on the
        // document for this position, no lot from the GS1 scan, and a product of type 2, 3 or 4.
        if(Session.getDocumentSetting(1113, getApplicationContext()).getIntValue() == 1 && productConfirmed && locationConfirmed){
            if(currentPosition == null || currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) != 0){
                return;
            }
            if(gs1AnalyseResult == null || (gs1AnalyseResult.getLot() != null && !gs1AnalyseResult.getLot().isEmpty())){
                return;
            }
            if(currentProduct.id_product_type != 3 && currentProduct.id_product_type != 4 && currentProduct.id_product_type != 2){
                return;
            }

            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                ResponseSerial responseSerial = executor.submit(() -> {
                    RestInterface apiInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                    // Uses the currentLocationId and currentProductId fields, not
                    // currentProduct.id.
                    Call<ResponseSerial> call = apiInterface.checkIfOnlyOneLotOrSerialOnLocation(currentLocationId, currentProductId);

                    Response<ResponseSerial> response = call.execute();
                    if(CommonFunctions.requestIsErrorJson(activity, response)) return null;

                    if(response.body() == null) return null;

                    return response.body();
                }).get();

                if(responseSerial != null && responseSerial.serial != null){
                    //Run the code again as if it was a serial scan
                    ResponseProductOrLocation responseProductOrLocation = new ResponseProductOrLocation();
                    // The returned serial is fed back as a scan with scanned_object 0.
                    // autoConfirmingLot is true only for the length of that call and is reset in
                    // finally even if it throws.
                    responseProductOrLocation.scanned_object = 0;
                    responseProductOrLocation.scanned_content = responseSerial.serial;
                    autoConfirmingLot = true;
                    try { onCheckIfProductOrLocation(responseProductOrLocation, false);
                    } finally { autoConfirmingLot = false; }
                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
        }
    }





    private void onCheckIfProductOrLocation(ResponseProductOrLocation productOrLocation, boolean scanned) {
        if (!isFinishing()) {
            if (productOrLocation.scanned_object == 2) {
                // A blockade value of 1 rejects every scanned location for this document, so the
                // location is never requested.
                if (currentHead.location_from_blockade == 1) {
                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                            this.getString(R.string.use_of_locations_is_blocked), null,
                            R.drawable.ic_warning_white_48dp, IssuePickingPositionDetailsActivityRefactored.this, null);
                    if (!isFinishing()) {
                        dialog.show();
                    }
                } else
                    requestGetLocation(productOrLocation.scanned_content, scanned);
            } else {
                if (productOrLocation.scanned_object == 1) {
                    productCode = productOrLocation.scanned_content;
                    requestGetProduct(null, productOrLocation.scanned_content, "");
                } else {
                    // A code that is neither a location nor a product is read as a serial or lot,
                    // but only once both location and product are confirmed and the product is not
                    // type 1; otherwise it is reported as unrecognised.
                    if (locationConfirmed && productConfirmed && currentProduct.id_product_type != 1) {
                        this.currentPositionDetail = this.currentPosition.getPickForSerial(productOrLocation.scanned_content);
                        // A zero quantity ordered on the detail means the serial was not assigned
                        // to this position, so it must pass checkScannedSerialIsAllowed first;
                        // serials already on the position go straight to input.
                        if (this.currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) == 0) {
                            if (this.checkScannedSerialIsAllowed(productOrLocation.scanned_content)) {
                                inputSerialOrLot(productOrLocation);
                            }
                        } else
                            inputSerialOrLot(productOrLocation);
                    } else {
                        AlertDialog dialog =
                                CommonFunctions.getAlertWithMessage(String.format(this.getString(R.string.code_is_not_product_or_location), productOrLocation.scanned_content), null,
                                        R.drawable.ic_warning_white_48dp, IssuePickingPositionDetailsActivityRefactored.this, null);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    private void updateScreenWithProductDefaultLocation(ResponseProduct currentProduct) {
        if (currentProduct != null) {
            if (currentProduct.default_location_barcode != null) {
                tvDefaultLocation.setVisibility(View.VISIBLE);
                // When the barcode and name are the same, it is shown once; otherwise as "barcode
                // - name", e.g. "B01 - Aisle 1".
                if (currentProduct.default_location_barcode.equals(currentProduct.default_location_name)) {
                    tvDefaultLocation.setText(currentProduct.default_location_name);
                } else {
                    tvDefaultLocation.setText(String.format("%s - %s", currentProduct.default_location_barcode,
                            currentProduct.default_location_name));
                }
            } else {
                tvDefaultLocation.setVisibility(View.GONE);
                tvDefaultLocation.setText("");
            }
        }
    }

    private void updateAmountInPackView(ResponseProduct currentProduct) {
        if (currentProduct != null) {
            if (currentProduct.amount_in_pack_for_barcode != null) {
                // Only packs larger than one are shown; INVISIBLE keeps the row's space in the
                // layout. A null value leaves the view unchanged.
                if (currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                    rlAmountInPack.setVisibility(View.VISIBLE);
                    tvAmountInPack.setText(currentProduct.amount_in_pack_for_barcode.stripTrailingZeros().toPlainString());
                } else {
                    rlAmountInPack.setVisibility(View.INVISIBLE);
                }
            }
            if (currentProduct.amount_in_pack_for_product != null) {
                // Shows the picked quantity in base units, e.g. 3 packs of 12 give 36; hidden when
                // the factor is 1 or nothing is picked yet.
                if (currentProduct.amount_in_pack_for_product.compareTo(BigDecimal.ONE) != 0 &&
                        currentPosition.getQty_Already_OnDoc().compareTo(BigDecimal.ZERO) > 0) {
                    rlAmountInPackForProduct.setVisibility(View.VISIBLE);
                    tvAmountInPackForProduct.setText(CommonFunctions.getFormatedValue(currentPosition.getQty_Already_OnDoc().
                            multiply(currentProduct.amount_in_pack_for_product)));
                } else {
                    rlAmountInPackForProduct.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void inputSerialOrLot(final ResponseProductOrLocation productOrLocation) {
        if (currentProduct.id_product_type == 2) {
            if (currentLocation != null) {
                // Without a confirmed location no stock can be looked up, so the scan is ignored.
                requestGetStockData(currentProduct.id, currentLocation.id, currentProduct.barcode,
                        productOrLocation.scanned_content, productOrLocation.issue_from_sscc_code);
            }

        } else if (currentProduct.id_product_type == 3) {
            currentPositionDetail = currentPosition.getPickForSerial(productOrLocation.scanned_content);
            // A serial always counts as one piece, negated when the ordered quantity is negative
            // so the pick follows the order's sign.
            requestCreateNewDocumentPosition(currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 ?
                    BigDecimal.ONE.negate() : BigDecimal.ONE, productOrLocation.scanned_content,
                    productOrLocation.scanned_content, null, null, productOrLocation.scanned_content);
        } else if (currentProduct.id_product_type == 4) {
            currentPositionDetail = currentPosition.getPickForSerial(productOrLocation.scanned_content);

            String preLoadLot = null;
            Date preLoadDate = null;
            if (currentPositionDetail != null) preLoadLot = currentPositionDetail.getSerial_Lot();
            if (currentPositionDetail != null) preLoadDate = currentPositionDetail.getSerial_Due_Date();

            // With no lot known for this serial, the user is asked for one; otherwise the known
            // lot is used without a dialog.
            if (preLoadLot == null || preLoadLot.isEmpty()) {

                final Date defaultDate = preLoadDate;
                InputDetailDialog.DialogListener onFinish = s -> {
                    if (s != null && !s.isEmpty()) {
                        // a GS1 code without a due date gives no date, so the detail's date is used
                        Date gs1Date = (gs1AnalyseResult.isGS1() && gs1AnalyseResult.getSerialDueDate() == null) ?
                                null : gs1AnalyseResult.getSerialDueDate();
                        Date selectedDate = gs1Date != null ? gs1Date : defaultDate;
                        showSerialLotDateInput(productOrLocation.scanned_content, selectedDate, s);
                    }
                };
                InputDetailDialog inputDialog = new InputDetailDialog(IssuePickingPositionDetailsActivityRefactored.this,
                        currentProduct, onFinish);
                inputDialog.setPredefinedValue(preLoadLot);
                inputDialog.show();
            } else {
                //add serial with automatically detected lot
                Date gs1Date = null;
                // A GS1 code without a due date yields no date here, so the detail's preloaded
                // date is used instead.
                if (!gs1AnalyseResult.isGS1() || gs1AnalyseResult.getSerialDueDate() != null) {
                    gs1Date = gs1AnalyseResult.getSerialDueDate();
                }
                Date defaultDate = gs1Date == null ? preLoadDate : gs1Date;

                // Always one piece; the lot comes from the existing pick for this serial.
                requestCreateNewDocumentPosition(BigDecimal.ONE, productOrLocation.scanned_content,
                        productOrLocation.scanned_content, defaultDate, preLoadLot, productOrLocation.scanned_content);
            }
        }
    }

    private void onNavigatePositionResponse(DocumentPositionViewLine response, int moveBy) {

        // A response without an order position id means there is no position to move to, so the
        // screen closes.
        if (response.getId_Order_Position() != null) {
            relaunchWithNavigatedPosition(response, moveBy);
        } else {
            finish();
            clearNavigatePosition();
        }
    }

    private void relaunchWithNavigatedPosition(DocumentPositionViewLine response, int moveBy) {

        // The current intent is reused, so any other extras it was launched with carry over to the
        // new screen.
        Intent intent = getIntent();
        finish();

        intent.putExtra("DOCUMENT_HEAD", currentHead);
        // The relaunched screen receives the position with an empty pick list.
        response.setPicks(new ArrayList<>());
        intent.putExtra("DOCUMENT_POSITION", response);
        intent.putExtra("DOCUMENT_POSITION_IS_NAVIGATED", true);
        intent.putExtra("SCANNED_PRODUCT_CODE", "");

        // moveBy 0 reloads the same position, so the product and location stay confirmed.
        if (moveBy == 0) {
            intent.putExtra("PRODUCT_PRECONFIRMED", true);
            intent.putExtra("LOCATION_PRECONFIRMED", true);
        } else {
            // Flags from the previous launch are removed so they cannot carry over to a different
            // position.
            intent.removeExtra("PRODUCT_PRECONFIRMED");
            intent.removeExtra("LOCATION_PRECONFIRMED");

            // Confirmation carries over only when the setting allows it, both were confirmed here,
            // and the next position has the same non-null location and product.
            if (preconfirmSameLocationAndProductOnNavigate && locationConfirmed && productConfirmed
                    && currentPosition.getSource_Id_Location_From() != null && response.getSource_Id_Location_From() != null
                    && currentPosition.getSource_Id_Location_From().equals(response.getSource_Id_Location_From())
                    && currentPosition.getId_Product() != null && response.getId_Product() != null
                    && currentPosition.getId_Product().equals(response.getId_Product())) {
                intent.putExtra("PRODUCT_PRECONFIRMED", true);
                intent.putExtra("LOCATION_PRECONFIRMED", true);
            }
        }

        startActivity(intent);
        // The sign of navigatePositionLocation picks the forward or backward animation; a reload
        // shows none.
        if (moveBy == 0) this.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
        else if (navigatePositionLocation > 0)
            this.overridePendingTransition(R.anim.navigate_forward_enter, R.anim.navigate_forward_exit);
        else
            this.overridePendingTransition(R.anim.navigate_backward_enter, R.anim.navigate_backward_exit);
        // Reset after the animation choice, which still needs the old value.
        clearNavigatePosition();

    }

    private void clearNavigatePosition() {
        tvNavigationCounter.setText("");
        navigatePositionLocation = 0;
    }

    private void onCreatedDocumentPositionResponse(ResponseDocumentPositionDetail response) {
        if (currentPositionDetail == null) currentPositionDetail = new DocumentPositionViewLine.ProductPick();

        BigDecimal oldValue = currentPosition.getQty_Already_OnDoc();
        IFC.DetailAction detailAction = currentPosition.updateOrInsertDetail(response, currentProduct);
        BigDecimal qtyAlreadyOnDocumentPosition = currentPosition.getQty_Already_OnDoc();

        // The quantity this response added, e.g. 12 on the position after it and 10 before gives
        // 2; it is later taken off the lot's available stock.
        BigDecimal rowAmount = qtyAlreadyOnDocumentPosition.subtract(oldValue);
        if (response.complete_position_sum_amount != null) {
            currentPosition.setDocument_Position_Sum_All_Locations(response.complete_position_sum_amount);
        }

        if (currentPosition.getProduct_Type() == 3) {
            currentPositionDetail = currentPosition.getPickForSerial(response.serial);
        } else {
            if (currentPosition.getProduct_Type() == 2 || currentPosition.getProduct_Type() == 4) {
                for (DocumentPositionViewLine.ProductPick item : currentPosition.getPicks()) {
                    // Lots and lot-serials match on serial and SSCC together; Objects.equals lets
                    // a null SSCC match a null SSCC.
                    if (response.serial != null && response.serial.equals(item.getSerial()) &&
                            Objects.equals(response.sscc, item.getSscc_Code())) {
                        currentPositionDetail = item;
                        break;
                    }
                }
            } else {
                currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getPicks());
            }
        }

        // When document setting 1038 is 1, a detail whose due date is not acceptable gets a lot
        // date note written before the screen updates.
        int manualCheckingLotDate = Session.getDocumentSetting(1038, this).getIntValue();
        if (manualCheckingLotDate == 1) {
            if (currentPositionDetail.getDue_Date_Acceptable() == false) {
                requestWriteLotDateNoteToPositionDetail_Synchronous(currentPositionDetail.getId_Document_Position_Detail());
            }
        }

        // Captured now because the UI block below may run later, after autoConfirmingLot has
        // changed.
        final boolean FILL_STATE_BEFORE_UPDATE = autoConfirmingLot;
        runOnUiThread(() -> {
            // compareTo ignores scale, so 5.0 and 5.00 count as filled; an over-pick, such as 6 of
            // 5, does not.
            boolean filledState = currentPosition.getQty_Already_OnDoc().
                    compareTo(currentPosition.getQty_Ordered_Normalized()) == 0;

            if (FILL_STATE_BEFORE_UPDATE && filledState) positionFilledByAutoConfirm = true;

            boolean closeDocumentNow = false;
            boolean closeWhenProcessed = CommonFunctions.getBooleanPreference(activity, "close_document_when_processed");

            boolean goForwardNow = false;

            // Closing the document takes precedence; going forward is only considered when the
            // document is not being closed.
            closeDocumentNow = filledState && closeWhenProcessed;
            goForwardNow = !closeDocumentNow && filledState && CommonFunctions.getBooleanPreference(activity, "go_forward_when_position_processed") && isAutoForwardAllowed();

            // Details are reloaded only when the screen stays on this position and an existing row
            // was changed rather than inserted.
            if (!closeDocumentNow && !goForwardNow && currentPosition.getId_Order_Position() != null && detailAction.getRowAction() != IFC.RowAction.INSERTED) {
                requestNavigatedDetailsForPickingPosition();
            }
            // An updated row already sits in the list and is moved to the top; an inserted row
            // needs the whole adapter refreshed.
            if (detailAction.getRowAction() != IFC.RowAction.INSERTED) {
                for (DocumentPositionViewLine.ProductPick item : currentPosition.getPicks()) {
                    if (Objects.equals(item.getId_Document_Position_Detail(), currentPositionDetail.getId_Document_Position_Detail())) {
                        if (currentPosition.getProduct_Type() == 2)
                            lotStub.listAdapter.moveItemToTop(currentPosition.getPicks().indexOf(item));
                        else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                            serialStub.listAdapter.moveItemToTop(currentPosition.getPicks().indexOf(item));
                        }
                        break;
                    }
                }
            } else {
                if (currentPosition.getProduct_Type() == 2 && lotStub != null && lotStub.listAdapter != null)
                    lotStub.listAdapter.notifyDataSetChanged();
                else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                    if (serialStub != null && serialStub.listAdapter != null)
                        serialStub.listAdapter.notifyDataSetChanged();
                }

            }

            if (currentPosition.getProduct_Type() == 2) {
                lotStub.rvPosLots.getLayoutManager().scrollToPosition(0);
                // The delay lets the scroll to position 0 lay out before the first visible row is
                // highlighted.
                new Handler().postDelayed(
                        () -> CommonFunctions.animateView(lotStub.rvPosLots.getContext(),
                                lotStub.rvPosLots.getChildAt(0),
                                R.color.default_yellow), 250);
                completePositionSumAmount = response.complete_position_sum_amount;
                UpdateAvailableStockForLOT(currentPositionDetail, rowAmount);
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()),
                        CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));

            } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
                serialStub.rvPosSerials.getLayoutManager().scrollToPosition(0);
                new Handler().postDelayed(
                        () -> CommonFunctions.animateView(serialStub.rvPosSerials.getContext(),
                                serialStub.rvPosSerials.getChildAt(0),
                                R.color.default_yellow), 250);

                // A "/" in the stock text means the combined display is already shown, so it is
                // not fetched again.
                if (!stockAmount.getText().toString().contains("/")) {
                    getStockAmount();
                    changeStockAmountDisplay = false;
                }
                completePositionSumAmount = response.complete_position_sum_amount;
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()),
                        CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            } else if (currentPosition.getProduct_Type() == 1) {
                if (!stockAmount.getText().toString().contains("/")) {
                    getStockAmount();
                }
                completePositionSumAmount = response.complete_position_sum_amount;

                // The pending difference is cleared once the response has been applied.
                diffAmount = BigDecimal.ZERO;
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct == null ? currentSuggestedProduct : currentProduct,
                        itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()),
                        CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            }
            updateAmountInPackView(currentProduct);
            if (closeDocumentNow) {
                requestIsDocumentExactlyProcessed(currentHead);
            } else if (goForwardNow) {
                callPositionNavigation(1);
            }
        });
    }

    private void UpdateAvailableStockForLOT(DocumentPositionViewLine.ProductPick
                                                    currentPositionDetail, BigDecimal qtyAddedOnDocPosition) {
        // Only the first stock row with the same serial is reduced; a null serial matches a null
        // serial.
        for (int i = 0; i < lotStub.listAdapter.getResponseStockList().size(); i++) {
            if (Objects.equals(lotStub.listAdapter.getResponseStockList().get(i).serial, currentPositionDetail.getSerial())) {
                lotStub.listAdapter.getResponseStockList().get(i).amount = lotStub.listAdapter.getResponseStockList().get(i).amount.subtract(qtyAddedOnDocPosition);
                // The stock display is refreshed only when it currently holds a plain number.
                if (CommonFunctions.newBigDecimal(stockAmount.getText().toString()) != null) {
                    getStockAmount();
                }
                break;
            }
        }
    }

    private void onStockDataResponse(ResponseStock result, String barcode, String lotOrSerial, String issueFromSsccCode) {
        if (currentProduct != null) {
            // When this document setting is on and the stock row has a recall date, the scan is
            // refused with a dialog and no amount is booked.
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, IssuePickingPositionDetailsActivityRefactored.this), 1, false) && result.recall_date != null) {
                BlockingAlertDialogBuilder
                        .with(IssuePickingPositionDetailsActivityRefactored.this)
                        .setMessage(getString(R.string.lot_recalled_message,
                                new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(result.recall_date)))
                        .setNegativeButton(R.string.ok, null)
                        .show();
                return;
            }
            // A missing stock amount counts as zero, so the comparisons below can run.
            if (result.detail_amount == null) result.detail_amount = BigDecimal.ZERO;
            // A negative ordered quantity marks a reverse position. Fixed amounts below are
            // negated so they carry the same sign.
            boolean _reverse = currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0;
            BigDecimal totalAmount = BigDecimal.ZERO;

            // The settings are checked in this order and the first enabled one sets the amount. If
            // none is enabled the amount stays zero. Setting 1017 takes the remainder, for example
            // ordered 10 with 4 already on the document gives 6.
            if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1)
                totalAmount = currentPosition.getQty_Ordered_Normalized().subtract(currentPosition.getQty_Already_OnDoc());
            else if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 &&
                    gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null &&
                    CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null &&
                    CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).signum() != 0) {
                //upostevam realno kolicino iz GS1
                totalAmount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).abs();
                //gs1 je vedno pozitiven, zato, ce gre za minus test, bom obrnil predznak
                if(_reverse)
                    totalAmount = totalAmount.negate();
            }
            else if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 &&
                    currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                //upostevam kolicino v pakiranju, ki je bila vnesena v lastnostih blaga
                if(_reverse)
                    totalAmount = currentProduct.amount_in_pack_for_barcode.negate();
                else
                    totalAmount = currentProduct.amount_in_pack_for_barcode;
            } else if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) {
                //upostevam 1
                if(_reverse)
                    totalAmount = BigDecimal.ONE.negate();
                else totalAmount = BigDecimal.ONE;
            } else if (Session.getDocumentSetting(1107, getApplicationContext()).getIntValue() == 1) {
                //upostevam stock kolicino iz detailov blaga
                totalAmount = null;
            }

            // A null amount, from setting 1107, means the amount is not fixed here and the amount
            // input is opened instead.
            if (currentProduct.id_product_type == 1) {
                if (totalAmount == null) {
                    itemStubOnAmountClick();
                } else {
                    // If stock is below the wanted amount the user confirms, and OK books the
                    // available stock. For example, stock 3 against a wanted 5 books 3.
                    if (result.detail_amount.compareTo(totalAmount) == -1) {
                        BlockingAlertDialogBuilder.with(IssuePickingPositionDetailsActivityRefactored.this)
                                .setTitle(getString(R.string.position_details_negative_stock_not_allowed_title))
                                .setMessage(
                                        String.format(getString(R.string.position_details_negative_stock_not_allowed_message),
                                                CommonFunctions.getFormatedValue(result.detail_amount),
                                                CommonFunctions.getFormatedValue(totalAmount)))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, (di, i) -> itemStubOnChangeAmount(result.detail_amount, barcode))
                                .show();
                    } else itemStubOnChangeAmount(totalAmount, barcode);
                }
            } else if (currentProduct.id_product_type == 2) {
                if (totalAmount == null) {
                    showLotInputs(lotOrSerial, result, true, issueFromSsccCode);
                } else {
                    // On OK the stock row keeps its own amount. Otherwise it is overwritten with
                    // the computed amount before the lot inputs open.
                    if (result.detail_amount.compareTo(totalAmount) == -1) {
                        BlockingAlertDialogBuilder.with(IssuePickingPositionDetailsActivityRefactored.this)
                                .setTitle(getString(R.string.position_details_negative_stock_not_allowed_title))
                                .setMessage(
                                        String.format(getString(R.string.position_details_negative_stock_not_allowed_message),
                                                CommonFunctions.getFormatedValue(result.detail_amount),
                                                CommonFunctions.getFormatedValue(totalAmount)))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, (di, i) -> showLotInputs(lotOrSerial, result, false, issueFromSsccCode))
                                .show();
                    } else {
                        result.detail_amount = totalAmount;
                        showLotInputs(lotOrSerial, result, false, issueFromSsccCode);
                    }
                }
            } else if (currentProduct.id_product_type == 3) {
                // Types 3 and 4 always book exactly one unit, signed like the ordered quantity.
                // The stock amount and the computed amount are ignored. Type 4 also passes the due
                // date and lot from the stock row.
                requestCreateNewDocumentPosition(currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE, currentProduct.barcode, lotOrSerial, null, null, barcodeFull);
            } else if (currentProduct.id_product_type == 4) {
                requestCreateNewDocumentPosition(currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE, currentProduct.barcode, lotOrSerial, CommonFunctions.getDateFromString(result.serial_due_date), result.serial_lot, barcodeFull);
            }
        }
    }

    // ###################################################
    // SUCCESS JSON ZADEV
    // ###################################################

    private void onShowDocumentPositionDetailListResponse(DocumentPositionViewLine result1) {
        if (result1 == null) {
            return;
        }
        // A reply with neither an order nor a document position id counts as empty while the
        // current position has an order id, so the position already shown is kept.
        if (result1.getId_Order_Position() == null && result1.getId_Document_Position() == null && currentPosition != null && currentPosition.getId_Order_Position() != null) {
            Log.w("onShowPosDetailListResp", "prazen odgovor stre\u017enika, obdr\u017eim obstoje\u010do pozicijo (Id_Order_Position: " + currentPosition.getId_Order_Position() + ")");
            return;
        }
        CommonFunctionsKotlin.copyInto(currentPosition, result1);
        // Types 3 and 4 list picks newest first. The other types merge picks that share an SSCC
        // code.
        if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
            DocumentUtility.Companion.sortPicksNewestFirst(currentPosition.getPicks());
        } else DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getPicks());

        if (currentPosition.getProduct_Type() == 1) {
            itemStub.tvSSCC.setText(getString(R.string.on_sscc, CommonFunctions.buildSsccCsv(currentPosition)));
        }
        // The hard reservation row is shown only for a positive value.
        if (currentPosition.getHard_Reservation().compareTo(BigDecimal.ZERO) > 0) {
            tvHardReservation.setText(currentPosition.getHard_Reservation().toString());
            llHardReservation.setVisibility(View.VISIBLE);
        } else llHardReservation.setVisibility(View.GONE);

        if (currentPosition.getProduct_Type() == 2) {
            lotStub.rvPosLots.getAdapter().notifyDataSetChanged();
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
            tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            //document_position_sum_all_locations
            completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
        } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {

            serialStub.rvPosSerials.getAdapter().notifyDataSetChanged();
            BigDecimal position_sum_amount = BigDecimal.ZERO;
            if (currentPosition.getPicks() != null) {
                for (DocumentPositionViewLine.ProductPick docdetail : currentPosition.getPicks()) {
                    position_sum_amount = position_sum_amount.add(docdetail.getQty_Ordered_On_Detail());
                }
            }
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
            tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            //document_position_sum_all_locations
            completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
        } else if (currentPosition.getProduct_Type() == 1) {
            CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
            tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
            //document_position_sum_all_locations
            completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
            // For type 1, the pick with an empty or null SSCC becomes the current detail.
            if (currentPosition.getPicks() != null && !currentPosition.getPicks().isEmpty()) {
                currentPositionDetail = findDocumentPositionDetailWithNullOrEmptySSCC(currentPosition.getPicks());
                updateTypeNDetails(null);
            }
        }
        //change amount
        getStockAmount();

        //end go forward if needed
        if (!firstOpenCheckForActionWhenProcessed &&
                currentPosition.getQty_Already_OnDoc().compareTo(currentPosition.getQty_Ordered_Normalized()) == 0) {
            // Closing the document takes precedence over moving forward. The position counts as
            // complete only when the amount on the document equals the ordered amount exactly, and
            // compareTo ignores scale, so 5.0 equals 5.00.
            if(CommonFunctions.getBooleanPreference(activity, "close_document_when_processed")) {
                requestIsDocumentExactlyProcessed(currentHead);
            }
            else if(CommonFunctions.getBooleanPreference(activity, "go_forward_when_position_processed") && isAutoForwardAllowed()){
                // Moves one position forward through the same path as the buttons.
                callPositionNavigation(1);
            }
        }
        if (firstOpenCheckForActionWhenProcessed) {
            firstOpenCheckForActionWhenProcessed = false;
        }
    }


    private void onDeletePositionDetailsResponse(final ResponseDocumentPositionDetail response) {
        // Both lines here must run before the amount already on the document is overwritten
        // further down. For example, with 8 on the document and a new server sum of 5, diff is -3.
        BigDecimal diff = response.positionSumAmount.subtract(currentPosition.getQty_Already_OnDoc());
        //document_position_sum_all_locations
        currentPosition.setDocument_Position_Sum_All_Locations(completePositionSumAmount.subtract(currentPosition.getQty_Already_OnDoc().subtract(response.positionSumAmount)));

        BigDecimal tempPositionSumAmount = response.positionSumAmount != null ? response.positionSumAmount : BigDecimal.ZERO;
        BigDecimal tempPositionExpectedAmount = response.position_expected_amount != null ? response.position_expected_amount : BigDecimal.ZERO;

        if (currentPosition.getProduct_Type() == 2) {
            if (lotStub != null && lotStub.listAdapter != null) {
                // Stock for each checked lot is given back before removeSelected runs, while the
                // checked picks are still listed.
                for (DocumentPositionViewLine.ProductPick p : lotStub.listAdapter.getCheckedItems()) {
                    UpdateAvailableStockForLOT(p, p.getQty_Filled().negate());
                }
                lotStub.listAdapter.removeSelected();
                lotStub.listAdapter.ToggleCheckBoxVisibilityFromActivity(false);
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                //document_position_sum_all_locations
                completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
                // This call uses the server's totals and comes after the refresh above, so its
                // values are the ones left on screen.
                CommonFunctions.refreshDetailSumAmountView(tempPositionSumAmount, tempPositionExpectedAmount, currentProduct == null ? currentSuggestedProduct : currentProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(tempPositionSumAmount), CommonFunctions.getFormatedValue(tempPositionExpectedAmount)));
            }
        } else if (currentPosition.getProduct_Type() == 3 || currentPosition.getProduct_Type() == 4) {
            if (serialStub != null && serialStub.listAdapter != null) {
                getStockAmount();
                serialStub.listAdapter.removeSelected();
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                //document_position_sum_all_locations
                completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
                CommonFunctions.refreshDetailSumAmountView(tempPositionSumAmount, tempPositionExpectedAmount, currentProduct == null ? currentSuggestedProduct : currentProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(tempPositionSumAmount), CommonFunctions.getFormatedValue(tempPositionExpectedAmount)));
            }
        } else if (currentPosition.getProduct_Type() == 1) {
            if (itemStub != null) {
                // Type 1 has no per-pick list here, so the local amount is moved by the server
                // difference.
                currentPosition.setQty_Already_OnDoc(currentPosition.getQty_Already_OnDoc().add(diff));
                getStockAmount();
                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                //document_position_sum_all_locations
                completePositionSumAmount = currentPosition.getDocument_Position_Sum_All_Locations();
                CommonFunctions.refreshDetailSumAmountView(tempPositionSumAmount, tempPositionExpectedAmount, currentProduct == null ? currentSuggestedProduct : currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(tempPositionSumAmount), CommonFunctions.getFormatedValue(tempPositionExpectedAmount)));
            }
        }

        if (currentPosition.getPicks() != null) {
            // Every pick's filled quantity is set to the position sum returned by the server.
            currentPosition.setQty_Already_OnDoc(response.positionSumAmount);
            for (DocumentPositionViewLine.ProductPick pick : currentPosition.getPicks()) {
                if(currentDeleteDetailsIds != null && currentDeleteDetailsIds.contains(pick.getId_Document_Position_Detail()))
                    pick.setId_Document_Position_Detail(null);
                pick.setQty_Filled(response.positionSumAmount);
            }
        }
        currentPosition.setQty_Already_OnDoc(response.positionSumAmount);
        updateAmountInPackView(currentProduct);
        tvSumAmountOnOrder.setText(String.format("%s/%s", CommonFunctions.getFormatedValue(currentPosition.getDocument_Position_Sum_All_Locations()), CommonFunctions.getFormatedValue(currentPosition.getQty_Ordered_Total_For_Position())));
        // Switching back to the default menu only takes effect once the options menu is
        // invalidated and rebuilt.
        currentMenu = defaultMenu;
        invalidateOptionsMenu();
        // Details are requested again so the screen matches the server after the delete.
        requestNavigatedDetailsForPickingPosition();
    }

    @OnClick({R.id.content_issue_picking_position_details_common_ib_navigate_backward, R.id.content_issue_picking_position_details_common_ib_navigate_forward})
    public void navigatePositions(View v) {
        // The view tag must match one of these string resources. Any other tag leaves the offset
        // unchanged but still refreshes the counter and reschedules navigation.
        if (v.getTag().equals(getString(R.string.tag_position_navigation_button_forward)))
            navigatePositionLocation++;
        else if (v.getTag().equals(getString(R.string.tag_position_navigation_button_backward)))
            navigatePositionLocation--;

        // A positive offset draws '>' after the number and a negative one draws '<' before it. The
        // absolute value is shown in both cases.
        if (navigatePositionLocation > 0)
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation), CommonFunctions.repeatChar(' ', navigatePositionLocation, 5), String.valueOf(navigatePositionLocation), CommonFunctions.repeatChar('>', navigatePositionLocation, 5)));
        else
            tvNavigationCounter.setText(String.format(getString(R.string.position_navigation), CommonFunctions.repeatChar('<', navigatePositionLocation, 5), String.valueOf(Math.abs(navigatePositionLocation)), CommonFunctions.repeatChar(' ', navigatePositionLocation, 5)));

        // debounce: navigate only after clicks have stopped for a second
        if(navigationScheduledFuture != null)
            navigationScheduledFuture.cancel(false);
        // Only one navigation runs, using the combined offset, for example three quick forward
        // taps move by 3. The task runs on the executor and is posted to the UI thread. It reads
        // the offset when it fires, not when it is scheduled.
        navigationScheduledFuture = scheduleTaskExecutor.schedule(() -> {
            runOnUiThread(() -> callPositionNavigation(navigatePositionLocation));
        }, 1000, TimeUnit.MILLISECONDS);
    }

    public void callPositionNavigation(int navigatePositionLocation) {
        // A zero offset does nothing, so taps that cancel each other out send no request. A
        // non-zero sort mode uses sorted navigation instead of the plain request.
        if (navigatePositionLocation != 0) {
            if(PositionSortHelper.getSortMode(this) != 0)
                navigateSorted(navigatePositionLocation);
            else
                requestPositionNavigation(navigatePositionLocation);
        }
    }

    private void navigateSorted(int moveBy) {
        // Formats the date as four-digit year, month and day separated by dashes, in the device's
        // default time zone. An empty string is sent when there is no package date.
        String packageDate = packageDatePosition != null
                ? new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition)
                : "";

        RestInterface restInterface = WebService.createService(RestInterface.class,
                "AndroidIssuePickingApi.svc/", this);

        Call<List<DocumentPositionViewLine>> responseCall =
                restInterface.getPickingIssueDocumentPositionListRefactored(
                        currentHead.id,
                        null,
                        packageDate
                );

        responseCall.enqueue(new Callback<List<DocumentPositionViewLine>>() {
            @Override
            public void onResponse(Call<List<DocumentPositionViewLine>> call,
                                   Response<List<DocumentPositionViewLine>> response) {
                // On an error or an empty body the pending navigation is cleared and the screen
                // stays on the current position.
                if (CommonFunctions.requestIsErrorJson(activity, response) || response.body() == null) {
                    clearNavigatePosition();
                    return;
                }
                onSortedListForNavigation(response.body(), moveBy);
            }

            @Override
            public void onFailure(Call<List<DocumentPositionViewLine>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
                clearNavigatePosition();
            }
        });
    }
    private void onSortedListForNavigation(List<DocumentPositionViewLine> rawList, int moveBy) {
        List<DocumentPositionViewLine> queue = new ArrayList<>();
        for (DocumentPositionViewLine line : rawList) {
            if (!isNavigableForSort(line)) continue;

            boolean fulfilled = isFulfilledForSort(line);
            // Fulfilled lines are dropped, but the current one is kept even when fulfilled so its
            // index can still be found and used as the starting point for the step.
            if (fulfilled && !isSameSortIdentity(line, currentPosition)) continue;

            queue.add(line);
        }

        PositionSortHelper.sortViewLines(queue, PositionSortHelper.getSortMode(this));

        // The index is taken after sorting, so it reflects the order the user sees. A negative
        // index means the current position was filtered out or is null, and navigation falls back
        // to requestPositionNavigation.
        int index = indexBySortIdentity(queue, currentPosition);
        if (index < 0) {
            requestPositionNavigation(moveBy);
            return;
        }

        final int size = queue.size();
        // With a single entry the wrap would land on the current position itself, so the fallback
        // is used instead.
        if (size <= 1) {
            // list is not long enough to navigate
            requestPositionNavigation(moveBy);
            return;
        }

        int target = index + moveBy;
        // Java's % keeps the sign of the dividend, so a plain modulo would give -1 when stepping
        // back from the first entry. Adding size before the second modulo wraps both ways: with
        // size 5, index 0 and moveBy -1, (-1 % 5 + 5) % 5 = 4, the last entry; with index 4 and
        // moveBy 1, 5 % 5 = 0, the first entry.
        target = ((target % size) + size) % size; // wrap positive
        DocumentPositionViewLine next = queue.get(target);

        relaunchWithNavigatedPosition(next, moveBy);
    }
    private boolean isNavigableForSort(DocumentPositionViewLine line) {
        if (line == null) return false;
        if (line.getProduct_Header_View_For_Components()) return false;
        if (line.getSource_Id_Location_From() == null) return false;
        return true;
    }
    private boolean isFulfilledForSort(DocumentPositionViewLine line) {
        java.math.BigDecimal qtyOrdered = line.getQty_Ordered_Total_For_Position();
        java.math.BigDecimal qtyCompleted = line.getDocument_Position_Sum_All_Locations();

        if (qtyOrdered == null) {
            qtyOrdered = java.math.BigDecimal.ZERO;
        }

        if (qtyCompleted == null) {
            qtyCompleted = java.math.BigDecimal.ZERO;
        }

        int orderSign = qtyOrdered.signum();
        int completedVsOrdered = qtyCompleted.compareTo(qtyOrdered);

        // A negative ordered quantity counts as fulfilled once completed reaches it or goes below
        // it: ordered -5 is fulfilled by -5 or -6 but not by -3. A positive quantity needs
        // completed >= ordered. Null is treated as zero, so a line with both quantities missing
        // counts as fulfilled. compareTo ignores scale, so 5.00 matches 5.
        if (orderSign < 0) {
            return completedVsOrdered <= 0;
        }

        return completedVsOrdered >= 0;
    }
    /**
     * Null maps to -1, so a real id of -1 would be treated as equal to a missing id.
     */
    private int normSortId(java.lang.Integer value) {
        return value == null ? -1 : value.intValue();
    }
    /**
     * Lines are matched by ids rather than by reference because the list is fetched anew from the
     * server. Two null ids match each other. A null line never matches anything, so a null current
     * position yields index -1.
     */
    private boolean isSameSortIdentity(DocumentPositionViewLine a, DocumentPositionViewLine b) {
        if (a == null || b == null) return false;

        return normSortId(a.getId_Order_Position()) == normSortId(b.getId_Order_Position())
                && normSortId(a.getId_Document_Position()) == normSortId(b.getId_Document_Position())
                && normSortId(a.getId_Product()) == normSortId(b.getId_Product())
                && normSortId(a.getSource_Id_Location_From()) == normSortId(b.getSource_Id_Location_From());
    }
    private int indexBySortIdentity(List<DocumentPositionViewLine> list, DocumentPositionViewLine target) {
        for (int i = 0; i < list.size(); i++) {
            if (isSameSortIdentity(list.get(i), target)) {
                return i;
            }
        }
        return -1;
    }
    @OnClick(R.id.content_issue_picking_position_details_common_tv_location)
    public void onLocationClick() {

        // Permission 30 blocks manual location choice whether or not the position has details. A
        // missing permission does not block it.
        ResponseWorkerGroupPermission blockLocationValue = Session.getWorkerGroupPermission(30, activity);
        if ((blockLocationValue != null) && blockLocationValue.bit_value) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection),
                    null,
                    R.drawable.ic_warning_white_48dp, activity, null, null);

            if (!activity.isFinishing()) alertDialog.show();
            return;
        }

        boolean hasPositionDetails = positionHasDetails();

        if (!hasPositionDetails) {
            // Without position details any location may be entered. With details, only the
            // suggested location can be confirmed.
            final InputLocationDialog.DialogListener listener = (barcode, id) -> requestGetLocation(barcode, false);
            final InputLocationDialog dialog = new InputLocationDialog(warehouseId, currentHead.id, this, listener);
            dialog.show();
        } else {
            if ((currentSuggestedLocation != null) && currentSuggestedLocation.block_manual_select) {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.block_manual_location_selection),
                        null,
                        R.drawable.ic_warning_white_48dp, activity, null, null);

                if (!activity.isFinishing()) alertDialog.show();
                return;
            }
            AlertDialogMessageInterface admi = result -> {

                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                currentLocation = currentSuggestedLocation;

            };

            // The confirm dialog appears only while no location is chosen and a suggestion exists;
            // otherwise the click does nothing.
            if ((currentLocation == null) && (currentSuggestedLocation != null)) {

                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.document_confirm_location_message),
                        String.format("%1$s" + "\n" + "%2$s", currentSuggestedLocation.name, currentSuggestedLocation.code), R.drawable.ic_info_outline_white_48dp, activity, admi, null,
                        0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

                if (!activity.isFinishing()) alertDialog.show();
            }

        }
    }
    @OnClick(R.id.content_issue_picking_position_details_common_tv_item)
    public void onItemClick() {

        boolean hasPositionDetails = positionHasDetails();

        if (!hasPositionDetails) {
            final InputProductDialog.DialogListener listener = id -> requestGetProduct(id, null, "");
            InputProductDialog dialog;
            dialog = new InputProductDialog(this, currentLocation != null ? currentLocation.barcode : null, warehouseId, listener);
            dialog.setCustomerId(currentHead != null ? currentHead.customer_id : null);
            ResponseWorkerGroupPermission itemCodeValue = Session.getWorkerGroupPermission(28, activity);
            // A missing permission 28 is treated like a set one, so the search text is prefilled.
            if ((itemCodeValue == null) || itemCodeValue.bit_value) {
                dialog.setSearchText(productClickSearchCode);
            }
            // The service-only filter applies only to positions without an order position id.
            // currentPosition must be non-null here.
            dialog.setShowServiceItemsOnly(allowOnlyService && (currentPosition.getId_Order_Position() == null));
            dialog.show();
        } else {
            if (currentSuggestedProduct != null) {

                AlertDialogMessageInterface admi = result -> {
                    currentProduct = currentSuggestedProduct;
                    updateScreenWithCurrentProduct(currentProduct);
                    changeFabMenuVisibility();

                    // Product type 1 refreshes the item views, type 2 the lot views, and types 3
                    // and 4 the serial views. Any other type leaves the amounts unchanged.
                    if (currentProduct.id_product_type == 1) {
                        CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct != null ? currentProduct : currentSuggestedProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);
                    } else if (currentProduct.id_product_type == 2) {
                        CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct != null ? currentProduct : currentSuggestedProduct, lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);
                    } else if ((currentProduct.id_product_type == 3) || (currentProduct.id_product_type == 4)) {
                        CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(), currentPosition.getQty_Ordered_Normalized(), currentProduct != null ? currentProduct : currentSuggestedProduct, serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
                    }

                };

                if ((currentProduct == null) && (currentSuggestedProduct != null)) {

                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.document_confirm_product_message),
                            String.format("%1$s" + "\n" + "%2$s", currentSuggestedProduct.name, currentSuggestedProduct.code), R.drawable.ic_info_outline_white_48dp, activity, admi, null,
                            0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

                    if (!activity.isFinishing()) alertDialog.show();
                }

            }
        }
    }

    private void showAvailableDetailList() {
        // Delegated positions may pick details only when document setting 1046 is exactly 1;
        // otherwise the mandatory-serial message is shown. showManualDetailInput applies the same
        // check.
        if (currentPosition.getIs_Delegated() && (Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() != 1)) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null, null,
                    0, EnumMessageBoxButtons.MessageBoxButtons.OK);
            if (!activity.isFinishing()) alertDialog.show();
        } else {
            // Nothing happens until both location and product are confirmed. currentLocation and
            // currentProduct are dereferenced below.
            if (!locationConfirmed || !productConfirmed)
                return;

            fabMenu.close(true);

            InputDetailSearchDialog.DialogListener listener = overview -> {
                if (overview != null) {
                    ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
                    productOrLocation.scanned_object = 0;
                    productOrLocation.scanned_content = overview.serial;
                    // The SSCC code is passed on only with partial issue tracking checked and a
                    // non-empty code.
                    if (partialIssueTrackingChecked && (overview.ssccCode != null) && !overview.ssccCode.isEmpty()) {
                        productOrLocation.issue_from_sscc_code = overview.ssccCode;
                    }
                    onCheckIfProductOrLocation(productOrLocation, false);
                }
            };
            InputDetailSearchDialog.ManualInputListener manualInputListener = this::showManualDetailInput;

            InputDetailSearchDialog dialog = new InputDetailSearchDialog(warehouseId,
                    currentLocation.barcode,
                    currentProduct,
                    currentHead.customer_id,
                    activity,
                    listener,
                    manualInputListener, 11, currentHead.id);
            dialog.show();
        }
    }

    private void showManualDetailInput() {
        showManualDetailInput("");
    }

    private void showManualDetailInput(String productOrLot) {

        if (currentPosition.getIs_Delegated() && (Session.getDocumentSetting(1046, getApplicationContext()).getIntValue() != 1)) {
            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null, null,
                    0, EnumMessageBoxButtons.MessageBoxButtons.OK);
            if (!activity.isFinishing()) alertDialog.show();
        } else {
            InputDetailDialog.DialogListener listener;
            // Earlier scan state is cleared so a previous GS1 parse or barcode does not carry over
            // into the manual entry.
            gs1AnalyseResult = new GS1();
            this.barcodeFull = null;
            this.productCode = null;

            listener = scanned_content -> {
                if ((scanned_content != null) && !scanned_content.isEmpty()) {
                    ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
                    productOrLocation.scanned_object = 0;
                    productOrLocation.scanned_content = scanned_content;
                    CommonFunctions commonFunctionsLocal = new CommonFunctions();
                    // A scanned value that matches the position's alternate barcode is refused as
                    // a detail. With no current product, the comparison code is an empty string.
                    if (commonFunctionsLocal.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition, currentProduct != null ? currentProduct.comparison_code : "", scanned_content)) {

                        Snackbar.make(tvItemCode,
                                String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), scanned_content),
                                Snackbar.LENGTH_SHORT).show();
                    } else {
                        onCheckIfProductOrLocation(productOrLocation, false);
                    }
                }
            };

            InputDetailDialog dialog;
            // Type 4 gets a dialog with the serial hint. Other types get the variant prefilled
            // with productOrLot. currentProduct must be non-null.
            if (currentProduct.id_product_type == 4) {
                dialog = new InputDetailDialog(this, currentProduct, listener, getString(R.string.dialog_input_detail_hint_serial));
            } else {
                dialog = new InputDetailDialog(this, currentProduct, listener, "", false, productOrLot);
            }
            dialog.show();
        }
    }
    /**
     * Blocks the calling thread until the request finishes, with the wait message shown meanwhile.
     * Returns null on an error response, on interruption or on execution failure. The request uses
     * the currentProductId field, not a parameter, so that field must be set first.
     */
    private ResponseProductSerial getProductSerial(String serialCode) {
        ExecutorService responseService = Executors.newFixedThreadPool(1);

        Future<ResponseProductSerial> responseProductSerialFutureTask = responseService.submit(() -> {
            Call<ResponseProductSerial> response = WebService
                    .createService(RestInterface.class,
                            "AndroidCommonApi.svc/", this)
                    .getProductSerial(currentProductId, serialCode);

            Response<ResponseProductSerial> r = response.execute();

            if (!CommonFunctions.requestIsErrorJson(activity, r)) {
                return (r.body());
            } else
                return null;
        });
        responseService.shutdown();

        ResponseProductSerial responseProductSerial = null;
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(responseProductSerialFutureTask, activity);
            responseProductSerial = responseProductSerialFutureTask.get();
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }

        return responseProductSerial;
    }

    private void getStockAmount() {
        WMSApi api = WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(this, "AndroidCommonApi.svc/"), this);
        new WMSRepository(api).getStockAmount(currentProductId, currentLocationId,
                Coroutines.INSTANCE.getContinuation((result, exception) -> activity.runOnUiThread(() -> {
                            // When the flag is false, exactly one result is skipped and the flag
                            // is set back to true, so only the next update is suppressed. A null
                            // result shows "/". stripTrailingZeros with toPlainString prints
                            // 12.500 as "12.5" and 100.00 as "100" rather than "1E+2".
                            if (changeStockAmountDisplay) {
                                stockAmount.setText(result != null ? result.stripTrailingZeros().toPlainString() : "/");
                            } else {
                                changeStockAmountDisplay = true;
                            }
                        }
                )));

        // The serial stock request starts right away and does not wait for the stock amount result
        // above.
        requestGetStockDataAllSerials(currentProductId, currentLocationId);
    }

    /**
     * Waits for the result on the calling thread. On any exception or a null body,
     * actionStockTransferMenuOptionVisible keeps its previous value. The executor is shut down in
     * every case.
     */
    public void checkIfWorkerHasDocumentErpSetting() {

        ExecutorService responseService = Executors.newFixedThreadPool(1);
        ResponseBoolean responseServiceBoolean = null;
        try {
            Future<ResponseBoolean> responseServiceBooleanStart = responseService.submit(() -> {

                Call<ResponseBoolean> responseServiceBooleanResponse = WebService
                        .createService(RestInterface.class,
                                "AndroidCommonApi.svc/", this)
                        .checkIfWorkerHasDocumentErpSetting(Session.getWorker(getApplicationContext()).getId_user(), 5);
                Response<ResponseBoolean> r = responseServiceBooleanResponse.execute();


                if (!CommonFunctions.requestIsErrorJson(activity, r))
                    return (r.body());
                else return null;
            });
            responseServiceBoolean = responseServiceBooleanStart.get();

            if (responseServiceBoolean != null) {
                actionStockTransferMenuOptionVisible = responseServiceBoolean.boolVal;
            }

        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            responseService.shutdown();
        }
    }
    private void updateScreenWithProductWarnings(ResponseProduct product) {
        if (product == null) return;

        // The ADR warning is visible when at least one of UN number or packing group is set.
        if (CommonFunctions.isNullOrBlank(product.adr_un_number)
                && CommonFunctions.isNullOrBlank(product.adr_packing_group)) {
            tvWarningAdr.setVisibility(View.GONE);
        } else
            tvWarningAdr.setVisibility(View.VISIBLE);

        // This is reset first so the checks below can only turn it on; any single one of them
        // makes it visible.
        tvWarning.setVisibility(View.GONE);


        // The general warning is shown when only one of UN number and packing group is present, or
        // when either is present and the weight is null or zero.
        if ((!CommonFunctions.isNullOrBlank(product.adr_un_number)
                && (CommonFunctions.isNullOrBlank(product.adr_packing_group) || ((product.weight == null) || product.weight.equals(BigDecimal.ZERO))))
                || (!CommonFunctions.isNullOrBlank(product.adr_packing_group)
                && (CommonFunctions.isNullOrBlank(product.adr_un_number) || ((product.weight == null) || product.weight.equals(BigDecimal.ZERO))))
        ) {
            tvWarning.setVisibility(View.VISIBLE);
        }

        // These hidden settings add weight and net weight checks only when their value is exactly
        // 1.
        if (Session.getGeneralSettingHidden("SHOW_MISSING_PRODUCT_WEIGHT_WARNING", activity).getIntValue() == 1) {
            if ((product.weight == null) || product.weight.equals(BigDecimal.ZERO)) {

                tvWarning.setVisibility(View.VISIBLE);
            }
        }

        if (Session.getGeneralSettingHidden("SHOW_MISSING_PRODUCT_WEIGHT_NET_WARNING", activity).getIntValue() == 1) {
            if ((product.weight_net == null) || product.weight_net.equals(BigDecimal.ZERO)) {
                tvWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateScreenWithDefaultProductZones(ResponseProduct product) {
        if (Session.getDocumentSetting(1109, getApplicationContext()).getIntValue() == 1) {
            // The early returns leave the zone views exactly as they were.
            if ((currentPosition == null) || (currentPosition.getId_Warehouse() == null)) return;
            if ((product == null) || (product.productDefaultZoneList == null) || product.productDefaultZoneList.isEmpty()) {
                return;
            }
            tvProductZone1.setVisibility(View.GONE);
            tvProductZone2.setVisibility(View.GONE);
            for (ResponseProductDefaultZone pzItem : product.productDefaultZoneList) {
                // Only entries whose root location equals the position's warehouse are used. Each
                // matching entry overwrites the zone text and colour, and a missing zone on a
                // later entry leaves the earlier one shown.
                if (pzItem.getId_location_root() == currentPosition.getId_Warehouse().intValue()) {

                    if (pzItem.getLocation_zone_1() != null) {
                        tvProductZone1.setVisibility(View.VISIBLE);
                        tvProductZone1.setText(pzItem.getLocation_zone_1().getName());
                        int newColor;
                        // A null zone colour falls back to default_whitish. The text colour is
                        // chosen to contrast with whatever background ends up set.
                        if(pzItem.getLocation_zone_1().getColor()!=null)
                            newColor = pzItem.getLocation_zone_1().getColor();
                        else newColor= getResources().getColor(R.color.default_whitish);
                        tvProductZone1.setBackgroundColor(newColor);
                        tvProductZone1.setTextColor(CommonFunctions.bestContrastColor(newColor));
                    }

                    if (pzItem.getLocation_zone_2() != null) {
                        tvProductZone2.setVisibility(View.VISIBLE);
                        tvProductZone2.setText(pzItem.getLocation_zone_2().getName());
                        int newColor;
                        if(pzItem.getLocation_zone_2().getColor()!=null)
                            newColor = pzItem.getLocation_zone_2().getColor();
                        else newColor= getResources().getColor(R.color.default_whitish);
                        tvProductZone2.setBackgroundColor(newColor);
                        tvProductZone2.setTextColor(CommonFunctions.bestContrastColor(newColor));
                    }
                }
            }
        }
    }





    public class ItemStub {
        @BindView(R.id.content_issue_picking_position_details_by_item_tv_amount)
        TextView tvAmount;
        @BindView(R.id.content_issue_picking_position_details_by_item_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;
        @BindView(R.id.content_issue_picking_position_details_by_item_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;
        @BindView(R.id.content_issue_picking_position_details_by_item_tv_sscc)
        TextView tvSSCC;
        @BindView(R.id.content_issue_picking_position_details_by_item_rv_sscc_details)
        RecyclerView rvPosSSCC;
        @BindView(R.id.content_issue_picking_position_details_by_item_tv_amount_counter)
        TextView tvCounter;
        @BindView(R.id.content_issue_picking_position_details_by_item_ll_amount)
        LinearLayout llAmount;
        @BindView(R.id.content_issue_picking_position_details_by_item_ib_remove)
        ImageButton ibRemove;
        @BindView(R.id.content_issue_picking_position_details_by_item_ib_add)
        ImageButton ibAdd;
        public DocumentPositionsItemsRecyclerAdapter listAdapter;

        public ItemStub(View view) {
            ButterKnife.bind(this, view);
            llAmount.setOnClickListener(view1 -> {
                ClickUtils.preventTwoClick(view1);
                itemStubOnAmountClick();
            });
            ibRemove.setOnClickListener(view1 -> {
                // The third argument is true for removal and false for addition. The step size is
                // limited by the product's packages.
                BigDecimal change = CommonFunctions.LimitAmountOnPositionByPackages(currentProduct, getApplicationContext(), true);
                itemStubOnChangeAmount(change, null);
            });
            ibAdd.setOnClickListener(view1 -> {
                BigDecimal change = CommonFunctions.LimitAmountOnPositionByPackages(currentProduct, getApplicationContext(), false);
                itemStubOnChangeAmount(change, null);
            });

            rvPosSSCC.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));
            // The SSCC list starts empty; rows are added to this adapter's list later.
            this.listAdapter = new DocumentPositionsItemsRecyclerAdapter(view.getContext(), new ObservableArrayList<>());
            this.listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // Header decorations are recalculated after items move. The invalidation is
                    // posted so that it runs after the current adapter notification has finished.
                    Handler handler = new Handler();
                    handler.post(() -> rvPosSSCC.invalidateItemDecorations());
                }
            });
            rvPosSSCC.addItemDecoration(new PositionDetailsSSCCHeaderDecoration(activity));
            rvPosSSCC.setAdapter(this.listAdapter);
        }

        void clearAmountCounter(){
            tvCounter.setText("");
        }


        //region Scan

        // Amount added on scan depends on document settings 1017, 1014, 1015, 1016 and 1107
        void onScanAddAmount(){
            BigDecimal increaseOnScan = BigDecimal.ZERO;
            if(Session.getDocumentSetting(1017,
                    getApplicationContext()).getIntValue() == 1){
                // Fills the position up to the ordered quantity in one scan. For example, 10
                // ordered with 4 already on the document gives 6; if both are equal the result is
                // 0 and nothing changes.
                increaseOnScan = currentPosition.getQty_Ordered_Normalized().subtract(currentPosition.getQty_Already_OnDoc());
            }
            else if(Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
                increaseOnScan = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
            }
            else if(Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 && currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0){
                increaseOnScan = currentProduct.amount_in_pack_for_barcode;
            }
            else if(Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1){
                increaseOnScan = BigDecimal.ONE;
            }
            else if(Session.getDocumentSetting(1107, getApplicationContext()).getIntValue() == 1)
                itemStubOnAmountClick();
            // The increase is negated only when the ordered quantity is negative and setting 1017
            // is not on. Under 1017 the remaining difference already carries the sign. For
            // example, a pack of 5 on an order of -20 becomes -5.
            if(increaseOnScan != null && currentPosition.getQty_Ordered_Normalized().compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() != 1){
                increaseOnScan = increaseOnScan.negate();
            }
            // A zero increase skips the update entirely. This happens when no setting matched,
            // when 1107 opened manual entry, or when nothing remains to fill.
            if(increaseOnScan.compareTo(BigDecimal.ZERO) != 0) {
                itemStubOnChangeAmount(increaseOnScan, gs1AnalyseResult.getOriginalInput());
            }
        }
        //endregion Scan
    }




    public class LotStub {

        /**
         * This launcher is registered while LotStub is constructed, so LotStub must be created
         * before the activity reaches STARTED; androidx rejects later registration.
         */
        private final ActivityResultLauncher<Intent> ssccLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The position details are reloaded only after an OK result that carries data.
                    // A cancelled or empty result leaves the list unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        requestNavigatedDetailsForPickingPosition();
                    }
                }
        );
        @BindView(R.id.content_position_details_by_lot_tv_lot_counter)
        TextView tvLotCount;
        @BindView(R.id.content_issue_picking_position_details_by_lot_tv_amount)
        TextView tvAmount;
        @BindView(R.id.content_issue_picking_position_details_by_lot_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;
        @BindView(R.id.content_issue_picking_position_details_by_lot_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;
        @BindView(R.id.content_issue_picking_position_details_by_lot_rv_position_details)
        RecyclerView rvPosLots;
        public PickingDocumentPositionsLotsRecyclerAdapterRefactored listAdapter;

        public LotStub(View view) {
            ButterKnife.bind(this, view);

            rvPosLots.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));
            // LotStub and SerialStub read currentPosition and activity while they are built, so
            // both must be set before either stub is constructed.
            this.listAdapter = new PickingDocumentPositionsLotsRecyclerAdapterRefactored(view.getContext(), currentPosition.getPicks());
            this.listAdapter.setDateExpirationLengthWarningForProduct(currentPosition.getDue_Date_Expiration_Length_Issue());
            this.listAdapter.setProductType(currentPosition.getProduct_Type());
            this.listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    Handler handler = new Handler();
                    handler.post(() -> rvPosLots.invalidateItemDecorations());
                }
            });
            rvPosLots.addItemDecoration(new PickingPositionDetailsLOTHeaderDecoration(activity));
            rvPosLots.setAdapter(this.listAdapter);

            PickingDocumentPositionsLotsRecyclerAdapterRefactored.OnPositionDetailSelectionChangedListener onSelectionChangedListener = resultLot -> {
                if (currentLocation != null) {
                    // lot selection mode depends on document setting 1105
                    int multiplePickingMode = Session.getDocumentSetting(1105, activity).getIntValue();

                    // Entering selection mode happens only when setting 1105 is 1 and checkboxes
                    // are not yet shown. Once they are shown, later selections only refresh the
                    // menu.
                    if (multiplePickingMode == 1 && !listAdapter.getCheckBoxVisibility()) {

                        // An existing detail, one that has an id, without an SSCC must be updated
                        // or deleted before it can be selected. New details and SSCC rows are
                        // selected straight away.
                        boolean itemSelectionWhileUpdateRequired = resultLot.getId_Document_Position_Detail() != null && resultLot.getId_Sscc() == null;
                        Runnable actionAfterSelect = () -> {
                            if (itemSelectionWhileUpdateRequired)
                                listAdapter.ToggleCheckBoxVisibilityFromActivity(true);

                            if (resultLot != null) {
                                resultLot.setSelected(true);
                                listAdapter.getCheckedItems().add(resultLot);
                                listAdapter.updateItem(resultLot);
                            }

                            updateMenu();
                        };


                        // An existing detail without SSCC asks whether to update or delete, otherwise it is selected directly
                        if (itemSelectionWhileUpdateRequired) {
                            if (productConfirmed && currentProduct != null) {
                                new AlertDialog.Builder(activity)
                                        .setMessage(R.string.update_or_delete_question)
                                        .setPositiveButton(R.string.update, (d, v) -> showLotInformation(resultLot.getSerial_Lot() != null ? resultLot.getSerial_Lot() : resultLot.getSerial(), resultLot))
                                        .setNegativeButton(R.string.delete, (d, v) -> {
                                            // Choosing delete shows the checkboxes and marks this
                                            // detail as checked, so the delete menu can act on it.
                                            actionAfterSelect.run();
                                        })
                                        .setNeutralButton(R.string.cancel, null)
                                        .show();
                            } else {
                                // Update and delete are refused until the product is confirmed,
                                // and nothing is selected in that case.
                                AlertDialog productConfirmationDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null,
                                        R.drawable.ic_warning_white_48dp, activity, null);
                                if (!activity.isFinishing()) productConfirmationDialog.show();
                            }
                        } else {
                            actionAfterSelect.run();
                        }
                    } else {
                        updateMenu();
                    }
                } else {
                    AlertDialog askForLocationResultDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first),
                            null, R.drawable.ic_warning_white_48dp, activity, null);

                    if (!activity.isFinishing()) askForLocationResultDialog.show();

                    // Without a location no selection may remain, so every item is unchecked again
                    // after the warning.
                    listAdapter.deselectAllItems();
                }
            };

            PickingDocumentPositionsLotsRecyclerAdapterRefactored.OnPositionDetailClickListener detailClickListener = clickedRow -> {
                if (clickedRow.getViewType() == ViewType.SSCC.getValue()) {
                    // A true result means the row was already handled, so SSCC details are not
                    // opened.
                    if (handleSsccRowClick(clickedRow)) {
                        return;
                    }
                    Intent ssccDetailsActivity = new Intent(getApplicationContext(), SsccDetailsActivity.class);
                    ssccDetailsActivity.putExtra("ssccCode", clickedRow.getSscc_Code());
                    ssccLauncher.launch(ssccDetailsActivity);
                } else {
                    lotStubOnLotClicked(clickedRow.getSerial());
                }
            };

            PickingDocumentPositionsLotsRecyclerAdapterRefactored.OnLotCountChangedListener onLotCountChangedListener = lotCount ->
                    tvLotCount.setText(String.format("%s %s", getString(R.string.item_count_with_dots), lotCount));

            this.listAdapter.setListeners(detailClickListener, onSelectionChangedListener, onLotCountChangedListener);
            this.listAdapter.setOnSsccRowLongClickListener(clickedRow -> confirmReturnSsccRow(clickedRow));
        }

        private void updateMenu() {
            changeToolBarText();

            // This local variable shadows the activity field newMenu, so that field is not changed
            // here.
            int newMenu;
            if (listAdapter.getCheckBoxVisibility()) {
                newMenu = R.menu.menu_position_details_delete;
            } else {
                newMenu = defaultMenu;
            }

            // The menu is rebuilt only when its resource actually changes, which avoids redundant
            // invalidation on every selection change.
            if (newMenu != currentMenu) {
                currentMenu = newMenu;
                invalidateOptionsMenu();
            }
        }
    }

    public class SerialStub {
        @BindView(R.id.content_issue_picking_position_details_by_serial_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;
        @BindView(R.id.content_issue_picking_position_details_by_serial_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;
        @BindView(R.id.content_issue_picking_position_details_by_serial_tv_amount)
        TextView tvAmount;
        @BindView(R.id.content_issue_picking_position_details_by_serial_rv_position_serials)
        RecyclerView rvPosSerials;
        public PickingDocumentPositionsSerialsRecyclerAdapterRefactored listAdapter;


        public SerialStub(View view) {
            ButterKnife.bind(this, view);

            rvPosSerials.setLayoutManager(new WrapContentLinearLayoutManager(view.getContext()));
            this.listAdapter = new PickingDocumentPositionsSerialsRecyclerAdapterRefactored(activity, currentPosition.getPicks());
            rvPosSerials.setAdapter(this.listAdapter);

            PickingDocumentPositionsSerialsRecyclerAdapterRefactored.OnPositionDetailSelectionChangedListener onSelectionChangedListener = (resultPick, isCheck) -> {
                if (currentLocation != null) {
                    changeToolBarText();

                    if (listAdapter.getCheckBoxVisibility())
                        newMenu = R.menu.menu_position_details_delete;
                    else
                        newMenu = defaultMenu;

                    if (newMenu != currentMenu) {
                        currentMenu = newMenu;
                        invalidateOptionsMenu();
                    }
                } else {
                    if (!activity.isFinishing()) {
                        AlertDialog askForLocationSelectedDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first),
                                null, R.drawable.ic_warning_white_48dp, activity, null);
                        if (!activity.isFinishing()) askForLocationSelectedDialog.show();
                    }

                    listAdapter.deselectAllItems();
                }
            };

            PickingDocumentPositionsSerialsRecyclerAdapterRefactored.OnPositionDetailClickListener detailClickListener = clickedRow -> {
                // SSCC rows are handled before the location and product checks, so they react even
                // without a location.
                if (handleSsccRowClick(clickedRow)) {
                    return;
                }
                if (currentLocation != null) {
                    if (!productConfirmed || currentProduct == null) {
                        AlertDialog confirmProductDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product), null,
                                R.drawable.ic_warning_white_48dp, activity, null);
                        if (!activity.isFinishing()) confirmProductDialog.show();
                    } else if (currentProduct.id_product_type == 3 && BigDecimal.ZERO.equals(clickedRow.getQty_Filled())) {
                        serialStubOnRowClicked(clickedRow.getSerial());
                    }
                } else {
                    AlertDialog askForLocationResultDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first),
                            null, R.drawable.ic_warning_white_48dp, activity, null);
                    if (!activity.isFinishing()) askForLocationResultDialog.show();
                }
            };

            this.listAdapter.setListeners(detailClickListener, onSelectionChangedListener);
            this.listAdapter.setOnSsccRowLongClickListener(clickedRow -> confirmReturnSsccRow(clickedRow));
        }
    }

    private void serialStubOnSerialClicked() {
    }

    @Override
    public void onGestureStarted(GestureOverlayView gestureOverlayView, MotionEvent event) {

    }

    @Override
    public void onGesture(GestureOverlayView gestureOverlayView, MotionEvent event) {

    }

    @Override
    public void onGestureCancelled(GestureOverlayView gestureOverlayView, MotionEvent event) {

    }
}
