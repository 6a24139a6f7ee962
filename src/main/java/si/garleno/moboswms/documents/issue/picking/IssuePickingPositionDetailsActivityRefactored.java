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

/**
 * Screen showing the details of one issue-picking position. It reads barcode scans from key
 * events, returns from other activities through result launchers, and runs UI-thread polling
 * through jobHandler.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;
    Activity activity;
    /**
     * Intervals in milliseconds.
     */
    private static final long PROGRESS_OVERLAY_DELAY_MS = 1000L;
    private static final long CANCEL_ENABLE_AFTER_NO_UPDATE_MS = 1000L;
    private static final long JOB_POLL_INTERVAL_MS = 500L;

    public int navigatePositionLocation;
    public ResponseProduct currentProduct;
    public ResponseLocation currentLocation;
    public ResponseProduct currentSuggestedProduct;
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

    DeliveryServicesInput deliveryServicesInput;
    PackageTypesInput packageTypeInput;
    MultiAmountInput keyboard;
    SimpleAmountInput simpleAmountInput;
    private SimpleAmountInput ssccPartialIssueAmountInput;

    private DocumentPositionViewLine.ProductPick currentPositionDetail;

    public ResponseDocumentHead currentHead;
    public DocumentPositionViewLine currentPosition;
    public int packageTypeGlobal;
    private Date packageDatePosition;
    private boolean preconfirmSameLocationAndProductOnNavigate;

    private boolean showCustomerOnPositionDetails;

    private ScheduledExecutorService scheduleTaskExecutor;

    ScheduledFuture<?> scheduledFuture;
    String sourceActivity;
    ResponseDocumentPositionList mDocumentPositionList;
    List<WorkerMenu> mWorkerMenuList;
    private GestureDetector gestureDetector;
    @BindView(R.id.gestureOverlay)
    GestureOverlayView gestureOverlay;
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
    ItemStub itemStub;
    SerialStub serialStub;
    LotStub lotStub;
    /**
     * A set, so adding the same id twice keeps one entry.
     */
    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
    GS1Parser gs1Parser = new GS1Parser();
    private String lastProcessedContents = null;
    private String barcodeFull = null;
    private String productCode = null;
    public boolean showAlert = true;
    public boolean firstOpenCheckForActionWhenProcessed = true;
    public boolean positionDetailDeleted = false;
    public boolean showStockForLocation = true;
    private long mLastClickTime;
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
    public int deliveryCarrierId = -1;
    public boolean cashOnDelivery = false;
    public int chooseConsignmentPayer = 0;
    // Menu
    private MenuItem manuallyConfirmPositionMenuItem;
    private boolean actionStockTransferMenuOptionVisible = false;
    private boolean changeStockAmountDisplay = true;
    BigDecimal diffAmount = BigDecimal.ZERO;
    int defaultMenu = R.menu.menu_position_details_issue_picking;
    int currentMenu = R.menu.menu_position_details_issue_picking;
    int newMenu = R.menu.menu_position_details_issue_picking;

    boolean isLocationConfirmedByUser = false;
    private GS1 gs1AnalyseResult = new GS1();
    private boolean allowShowSerialLotDateInput = true;
    // Indikator user input-a
    private boolean userInput = false;
    boolean fragile = false;
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    private boolean autoConfirmingLot = false;
    private boolean positionFilledByAutoConfirm = false;
    boolean isPositionNavigated = false;
    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();
    private boolean noteShown = false;
    public BigDecimal completePositionSumAmount = BigDecimal.ZERO;
    private boolean getProductOnDefaultLocationChanged = false;
    boolean documentIsOneHundredPercentFilled = true;
    Boolean doneSendingAddAmountRequest = true;
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();
    boolean weightWarningWasShown = false;
    boolean dimensionWarningWasShown = false;
    boolean warningWasShown = false;
    boolean certificateWasShown = false;

    /**
     * Created during construction with no looper argument, so it uses the looper of the
     * constructing thread.
     */
    Handler externalDevicesHandler = new Handler();
    private String productClickSearchCode = "";

    int currentProductId = -1;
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
    private boolean jobPollingActive = false;
    private boolean issueStartInFlight = false;
    private Call<ResponseIssueSsccJob> issueStartCall = null;
    private String currentJobId = null;
    private RequestIssueSscc lastIssueSsccRequest = null;
    /**
     * Final, so the list instance is never replaced, though its contents can still change.
     */
    private final List<RequestSsccPartialIssueConfirmedAmount> partialIssueConfirmedAmounts = new ArrayList<>();
    private boolean partialIssueTrackingChecked = false;
    private int lastProgressShown = -1;
    private boolean overlayShown = false;
    private long lastProgressUpdateAt = 0;
    private Runnable delayedOverlayShowRunnable = null;
    private Runnable cancelEnableWatchdogRunnable = null;
    private Integer lastId = null;
    private String lastBarcode = null;
    private String lastSerialOrLot = null;
    private ResponseProductList lastResponse = null;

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
}
