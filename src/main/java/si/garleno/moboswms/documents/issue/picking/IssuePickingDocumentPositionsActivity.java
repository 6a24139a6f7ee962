/*
 * Drives the positions screen of an issue picking document: a Compose list fed by
 * PickingIssuePositionsViewModel shows the lines, and this activity turns scans, menu taps and
 * dialog results into server calls and navigation. A scan is parsed as GS1 and routed to a polled
 * SSCC issue job, to linking an order, to the quick-scan issue flow, or to a product search that
 * reloads the list. Closing refetches and checks the positions, then opens FinalEdit or walks
 * carrier-dependent package, service and payer dialogs before closing on the server. Afterwards it
 * opens the next order or returns to its source list.
 */
package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Coroutines;
import si.garleno.moboswms.DefaultLocationAssignment;
import si.garleno.moboswms.DocumentAddInfoActivity;
import si.garleno.moboswms.DocumentNoteActivity;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.QuickModeSettings;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.DeliveryServicesChooseConsignmentPayer;
import si.garleno.moboswms.SupportClasses.DeliveryServicesInput;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputLinkPickingDocumentDialog;
import si.garleno.moboswms.SupportClasses.PackageTypesInput;
import si.garleno.moboswms.SupportClasses.PackagingDialog;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.SupportClasses.QuickStockPanel;
import si.garleno.moboswms.SupportClasses.SSCCReturnDialog;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.OrderMismatchAdapter;
import si.garleno.moboswms.adapters.PickingDocumentPositionsRecyclerAdapter;
import si.garleno.moboswms.adapters.PickingDocumentRecyclerAdapter;
import si.garleno.moboswms.adapters.ScaleDevicesRecyclerAdapter;
import si.garleno.moboswms.adapters.SsccListAdapter;
import si.garleno.moboswms.documents.issue.QuickScanIssueFlow;
import si.garleno.moboswms.documents.issue.batchpicking.IssueBatchPickingDocumentsActivity;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.SwipeController;
import si.garleno.moboswms.domain.SwipeControllerActions;
import si.garleno.moboswms.domain.request.RequestConsignmentPayer;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestDocumentDeliveryServices;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.request.RequestIssueSscc;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.request.RequestSsccPartialIssueConfirmedAmount;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseAutomaticallyConfirmDocumentRefactored;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDefaultPackageTypes;
import si.garleno.moboswms.domain.response.ResponseDocumentAddInfo;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.ResponseHeadNote;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJob;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJobStatus;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseNote;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseQuickScan;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;
import si.garleno.moboswms.ui.component.DocumentPositionsPickingIssueComposableKt;
import si.garleno.moboswms.viewmodel.PickingIssuePositionsViewModel;

/**
 * Keeps per-document UI and closing state in plain fields. The job-polling runnable is posted to a
 * main-looper Handler, and the Callable bodies run on short-lived executor threads. onCreate
 * dereferences mDocumentHead without a check, reading its id and document_erp_setting_id, so the
 * launching intent must supply DOCUMENT_HEAD.
 */
public class IssuePickingDocumentPositionsActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context and Activity in callbacks. The LiveData
     * observer registered earlier in onCreate delivers only once the activity is started, and by
     * then mActivity is assigned.
     */
    Activity mActivity;

    @BindView(R.id.content_document_positions_tv_number_of_positions)
    TextView tvCount;

    /**
     * Elapsed-realtime stamp of the last accepted close or next-order tap. onCloseDocumentClick
     * ignores taps that come within 1000 ms of it.
     */
    private long mLastClickTime;
    /**
     * Same 1000 ms debounce, applied to the Compose pallet button only.
     */
    private long mLastPalletClickTime = 0L;
    /**
     * Raised when the packaging dialog opens and lowered in its callback. While it is up,
     * startAddIntoSsccWithPackaging returns early, whichever control started the flow.
     */
    private boolean palletFlowInProgress = false;
    /**
     * Search text re-applied on every onResume. It starts as the SPECIFIC_PRODUCT extra and is
     * reset to an empty string whenever a position detail opens, so returning re-runs the search
     * with empty text rather than the old filter.
     */
    String mFilterQuery;
    /**
     * Checkable menu item mirroring the go_forward_when_position_processed preference. onResume
     * re-syncs it because the Compose menu (case 9) can also toggle that preference.
     */
    MenuItem goForwardMenuItem;
    /**
     * Current worker menu from Session. Its document type 100 triggers a settings fetch, and its
     * menu id is sent when requesting add-info for the next order.
     */
    WorkerMenu workerMenu;
    /**
     * Forwarded as WORKER_MENU_LIST to the screens this activity opens.
     */
    List<WorkerMenu> mWorkerMenuList;

    @BindView(R.id.activity_issue_picking_document_positions_cl_container)
    CoordinatorLayout clContainer;
    MenuItem mSearchMenuItem;
    SearchView mSearchView;
    /**
     * Document being worked on, read from the DOCUMENT_HEAD extra. Its id, settings id and
     * locations feed nearly every request, and the closing and SSCC steps write
     * courier_package_number and sscc_list back onto it.
     */
    ResponseDocumentHead mDocumentHead;
    /**
     * Position list from the issue-picking endpoint. getDocumentPositionList refreshes it before
     * the close checks, and the weighing flow appends the positions it creates.
     */
    ResponseDocumentPositionList mDocumentPositionList;

    @BindView(R.id.content_issue_picking_document_positions_rv_position)
    RecyclerView rvDocumentPositions;
    private PickingDocumentPositionsRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private DocumentPositionInterfaces.DocumentPositionOnItemClickListener mOnItemClickListenerCompose;
    private DocumentPositionInterfaces.ViewLineOnItemClickListener mOnViewLineItemClickListener;
    /**
     * Holds the visible lines, which are observed for the count text, and the SSCC job progress,
     * error and watchdog state shown by the Compose screen.
     */
    private PickingIssuePositionsViewModel pickingIssuePositionsViewModel;

    @BindView(R.id.content_issue_picking_document_positions_compose_view)
    ComposeView composeView;
    /**
     * Repository on the AndroidIssuePickingApi.svc endpoint, handed to the view model in onCreate.
     */
    private WMSRepository wmsRepository;
    private DocumentPositionInterfaces.PalletClickListener mPalletClickListenerCompose;
    private DocumentPositionInterfaces.NextOrderListener mNextOrderClickListenerCompose;
    private DocumentPositionInterfaces.FabClickListener mFabClickListenerCompose;
    private DocumentPositionInterfaces.MenuItemClickListener mMenuItemClickListenerCompose;

    /**
     * Characters typed by a keyboard-wedge scanner since the last Enter. It is emptied after each
     * dispatch.
     */
    String scanBuffer = "";
    /**
     * Created lazily by getQuickScanFlow once a head exists. onPause flushes any pending GS1 parts
     * it holds.
     */
    private QuickScanIssueFlow quickScanFlow;
    /** Quick-mode location the displayed stock belongs to; null when no stock is displayed. */
    private Integer quickModeStockLocationId = null;
    Boolean isGS1AssemlerSuccesful = false;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED. A null result from the assembler is ignored.
     * A returned GS1 is analysed with an empty raw string, so a fallback search uses its GTIN when
     * one is present and empty text otherwise.
     */
    ActivityResultLauncher<GS1> GS1AssemblerLauncher = registerForActivityResult(new GS1AssemblerContract(), new ActivityResultCallback<GS1>() {
        @Override
        public void onActivityResult(GS1 result) {
            if (result == null) {
                return;
            }
            isGS1AssemlerSuccesful = true;
            result.toGS1String();
            AnalyseBarcode("", result);
        }
    });
    /**
     * Starts as an empty object so showPackageTypesDialog can read its fields before
     * getDefaultPackageTypes replaces it. Null fields leave the package suggestion empty.
     */
    ResponseDefaultPackageTypes defaultPackageTypes = new ResponseDefaultPackageTypes();
    PackageTypesInput packageTypeInput;
    DeliveryServicesInput deliveryServicesInput;
    SwipeController swipeController;
    /**
     * Package type last sent to the server. showDeliveryServices uses it to ask which services
     * that type supports.
     */
    public int packageTypeGlobal;
    /**
     * Number-of-packages dialog, kept so that a second one is not opened while it is showing.
     */
    SimpleAmountInput simpleAmountInput;

    /**
     * Name of the launching screen. It is passed on to the detail and note screens. When it equals
     * ISSUE_BATCH_PICKING_DOCUMENTS, closing returns to the batch picking list.
     */
    String sourceActivity;
    private boolean showOnlyHistoryActions;
    /**
     * False only when document setting 2001 equals 1; it is forwarded to the detail screen as
     * ALLOW_ADD_ONLY_SERVICES. The same setting value also enables scale weighing and sets
     * enable_add_position in SSCC issue requests.
     */
    private boolean allowOnlyServices;
    boolean fragile = false;
    /**
     * Raw text of the last hardware scan before GS1 parsing. It is given to the quick-scan flow
     * and to the weighed position request.
     */
    private String barcodeFull = null;
    /**
     * Code that identified the product: either the GTIN of a GS1 scan or the query that returned
     * products. onResume clears it, and the detail screen receives it as SCANNED_PRODUCT_CODE.
     */
    private String productCode = null;
    /**
     * Read from the PICKING_SEARCH extra. When true, closing returns to PickingSearchActivity
     * unless the next order is opened first.
     */
    Boolean fromPickingSearch;
    /**
     * Set when a detail screen started for result (request code 7) returns. The following onResume
     * then skips its reload while callDocumentsActivity navigates away.
     */
    private boolean preventOnResume;
    /**
     * Receives the FinalEdit result; its handler in onCreate interprets the result codes.
     */
    ActivityResultLauncher<Intent> launcher;
    /**
     * Carrier resolved from the server by closeDocument. It stays -1 until then, or when the
     * lookup fails. The package, service and payer steps branch on its value.
     */
    public int deliveryCarrierId = -1;
    /**
     * Fetched for carrier 13. A value of 1 asks the user to choose a payer, while 0 sends payer 0
     * directly.
     */
    public int chooseConsignmentPayer = 0;
    /**
     * Fetched while closing. With carrier 14 it limits the document to one package.
     */
    public boolean cashOnDelivery = false;
    /**
     * Each popup shows at most once per activity instance, although onResume requests the notes on
     * every resume.
     */
    public boolean noteShown = false;
    public boolean internalNoteShown = false;
    /**
     * Text of the last document note popup shown. It is passed to the detail screen and to the
     * delivery services dialog.
     */
    public String noteMessage = "";
    /**
     * Filled by the asynchronous getters started in startDocumentClosure and read later by the
     * package and service dialogs. Each getter replaces its list only when the response body is
     * not null.
     */
    List<String> checkedServices = new ArrayList<>();
    List<ResponseAdditionalServices> deliveryServices = new ArrayList<>();
    List<ResponsePackageTypes> packageTypes = new ArrayList<>();
    /**
     * Delivery method codes for which the package type is picked without a dialog. The first type
     * whose DeliveryMethodCode equals its DeliveryCarrierPackageTypesCode is sent.
     */
    List<String> DPDCodes = Arrays.asList("D", "D-COD", "D-DOCRET", "D-B2C", "D-COD-B2C", "D-SWAP", "D-TYRE", "D-TYRE-B2C", "D-B2C-PSD", "PAL", "D-COD-B2C-RP");
    /**
     * Read from the REFUND extra. checkIfRefund can switch it to true but never back to false. It
     * selects the refund list after closing and is passed to the realisation check and to the
     * detail screen.
     */
    Boolean refund;
    /**
     * Fetched for carriers 3 and 20 and passed as-is to the delivery services dialog.
     */
    int upnDefaultSetting = 0;
    /**
     * Optional packing date from the PACKAGE_DATE_POSITION extra, in epoch milliseconds. Requests
     * send it formatted as yyyy-MM-dd. It is passed on as milliseconds, or as 0 when absent.
     */
    private Date packageDatePosition;

    /**
     * Paging for the order search. A call with incrementOffset advances by mQueryLimit (0, 20, 40,
     * ...), and any other call restarts at 0.
     */
    private int mQueryOffset = 0;
    private int mQueryLimit = 20;
    /**
     * Last query sent to the order search.
     */
    private String mQueryContent;

    /**
     * ERP numbers already linked. A found order whose erp_head is in this list is not linked
     * again.
     */
    private List<String> linkedErpNumberList = new ArrayList<>();
    private String currentErpNumber = "";

    /**
     * Partial-issue amount popup. A new one is built only when none is showing, so a second
     * confirmation request does not stack dialogs.
     */
    private SimpleAmountInput ssccPartialIssueAmountInput;
    /**
     * When false, the legacy close path skips its confirmation dialog. It is set true before a
     * normal close and false when the user has already confirmed the expected-amount mismatch.
     */
    private boolean showAlert = true;

    /**
     * List index of the last tapped row.
     */
    private int jumpToPosition = 0;
    private int idPositionClicked = 0;
    private boolean isComposeViewInitialized = false;
    /**
     * Set once the document is closed and navigation has started. After that, onResume stops
     * requesting note popups.
     */
    private boolean documentIsClosed = false;
    /**
     * Lets the automatic confirmation for setting 1098 value 3 run once per instance.
     */
    private boolean firstLoad = true;
    /** When true, button in document positions screen shows closing screen (FinalEdit) instead of closing immediately */
    private boolean nextOrderButtonShowsClosingScreen = false;
    /**
     * True for the menu close action and false for the next-order button. closeDocument uses it to
     * choose between the regular close flow and the silent next-order flow.
     */
    private boolean actionCloseDocumentClicked = false;
    /**
     * Set by the next-order button. It is forwarded to FinalEdit and makes callDocumentsActivity
     * open the next order instead of a list.
     */
    private boolean continueToNextOrder = false;

    /**
     * Applies the language saved under pref_header_language before any resource is loaded, which
     * is why it happens here and not in onCreate. A stored value of default, or a missing
     * preference, resolves to the device language. For example, a stored de wraps the context with
     * Locale(de), so getString returns those strings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang = sp.getString("pref_header_language", Locale.getDefault().getLanguage());
        if (lang != null && !lang.isEmpty() && lang.equals("default")) {
            lang = Locale.getDefault().getLanguage();
        }

        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(lang)));
    }

    // Zajem skeniranja
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reads a keyboard-wedge scanner as key events while IFC.scanDispatchHookEnabled is set.
        // Printable characters are appended on key down. Enter on key down is swallowed while a
        // scan is buffered, and Enter on key up hands the buffer to barcodeScannerFired. For
        // example, keys 1, 2, 3 then Enter dispatch 123 once and empty the buffer.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // getUnicodeChar returns 0 for keys without a character, such as Shift, so
                    // those keys are not added to the buffer.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                } else if (!scanBuffer.isEmpty()) return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !scanBuffer.isEmpty()) {
                    barcodeScannerFired(scanBuffer);
                    scanBuffer = "";
                    return true;
                }
            }
        }
        // Enter and numpad Enter are consumed in every case, so no focused view acts on them.
        // Every other key goes to the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
            return true;
        else return super.dispatchKeyEvent(event);
    }

    /**
     * Setup order matters. The view model and its observer exist before the Compose content.
     * createEvents builds the listener objects before they are passed to setViewLinesListContent;
     * otherwise null would be passed. mDocumentHead is read from the intent before any request
     * uses it. The first position load normally comes from onResume through startSearch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Compose quick-mode stock panel state is held outside this activity, so a panel left
        // by an earlier screen is cleared at start.
        DocumentPositionComposableKt.updateQuickModeStock(null, null);
        quickModeStockLocationId = null;
        setContentView(R.layout.activity_issue_picking_document_positions);
        ButterKnife.bind(this);

        if (Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1) {
            allowOnlyServices = false;
        } else {
            allowOnlyServices = true;
        }

        // Initialize and hide old RecyclerView so nothing interferes
        rvDocumentPositions.setVisibility(View.GONE);
        composeView.setVisibility(View.VISIBLE);

        // This repository talks to the issue-picking service, while most other requests here go to
        // AndroidCommonApi.svc through WebService.
        String endpoint = CommonFunctions.getServiceEndpoint(this, "AndroidIssuePickingApi.svc/");
        WMSApi api = WMSApi.Companion.invoke(endpoint, this);
        wmsRepository = new WMSRepository(api);

        // AndroidViewModelFactory gives the view model the Application. The instance is scoped to
        // this activity and survives configuration changes, but init is called again on every
        // onCreate.
        pickingIssuePositionsViewModel = new ViewModelProvider(
                this,
                new ViewModelProvider.AndroidViewModelFactory(getApplication())
        ).get(PickingIssuePositionsViewModel.class);
        pickingIssuePositionsViewModel.init(wmsRepository);

        // Each new list of lines recomputes the summary text in the count view.
        pickingIssuePositionsViewModel.getLines().observe(this, lines -> {
            String s = CommonFunctions.refreshPositionSumAmountViewComposePicking(lines, mActivity);
            tvCount.setText(s);
        });
        // Shows the floating action button, which opens an empty detail screen for adding a
        // position.
        DocumentPositionComposableKt.showFloatingActionBar(true);

        mActivity = this;
        // Loads the position sort setting that PositionSortHelper and the sort menu (case 27)
        // read.
        PositionSortHelper.fetchSortSetting(this);

        // Result codes from FinalEdit. RESULT_OK means the document closed and triggers
        // callDocumentsActivity. 16 switches the session to the legacy close method and reruns
        // closeDocument. 15 shows the ERROR_MESSAGE extra, or an empty message when no data came
        // back.
        if (launcher == null) {
            launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    callDocumentsActivity();
                } else if (result.getResultCode() == 16) {
                    Session.setLegacyCloseMethod(true, getApplicationContext());
                    closeDocument();
                } else if(result.getResultCode() == 15){
                    String errorMessage = "";
                    if(result.getData() != null){
                        errorMessage = result.getData().getStringExtra("ERROR_MESSAGE");
                    }
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.error_message_title), errorMessage, R.drawable.ic_warning_white_48dp, this, null, null );
                    if(!isFinishing()){
                        alert.show();
                    }
                }
            });
        }


        if (getIntent().getExtras() != null) {
            mDocumentHead = getIntent().getExtras().getParcelable("DOCUMENT_HEAD");
            mFilterQuery = getIntent().getExtras().getString("SPECIFIC_PRODUCT");
            sourceActivity = getIntent().getExtras().getString("SOURCE_ACTIVITY");
            fromPickingSearch = getIntent().getExtras().getBoolean("PICKING_SEARCH");
            refund = getIntent().getExtras().getBoolean("REFUND");
            // getLong yields 0 when the extra is missing, and only positive values become a
            // packing date.
            long isoDate = getIntent().getExtras().getLong("PACKAGE_DATE_POSITION");
            if (isoDate > 0){
                packageDatePosition = new Date(isoDate);
            }
            if (getIntent().getExtras().getSerializable("WORKER_MENU_LIST") != null) {
                mWorkerMenuList = (List<WorkerMenu>) getIntent().getExtras().getSerializable("WORKER_MENU_LIST");
            }
        }

        // When setting 1098 is 3, automatic confirmation runs once without messages; its callback
        // reloads the positions on success.
        if (firstLoad && Session.getDocumentSetting(1098, this).getIntValue() == 3) {
            automaticallyConfirmDocumentHead(false);
            firstLoad = false;
        }

        workerMenu = Session.getMenu(getApplicationContext());
        createEvents();
        // The Compose content starts with an empty list and is filled by the view model. The
        // document colour is derived from erp_color through a static colour generator and passed
        // as a Long, or as null when the head has no colour.
        DocumentPositionsPickingIssueComposableKt.setViewLinesListContent(
                composeView,
                pickingIssuePositionsViewModel,
                new ArrayList<DocumentPositionViewLine>(),
                mOnViewLineItemClickListener,
                mMenuItemClickListenerCompose,
                mFabClickListenerCompose,
                this.getOnBackPressedDispatcher(),
                mNextOrderClickListenerCompose,
                11,
                mDocumentHead != null && mDocumentHead.erp_color != null ? new Long(PickingDocumentRecyclerAdapter.hexStringToInt(CommonFunctions.generateStaticColorFromInt(mDocumentHead.erp_color, mActivity))) : null,
                getApplicationContext(),
                mPalletClickListenerCompose
        );
        // Only document type 100 loads document settings from the server. The response is stored
        // asynchronously, after this onCreate has already read settings such as 2001 and 1098.
        if (workerMenu != null && workerMenu.getId_document_type() == 100) {
            requestGetDocumentSettings(mDocumentHead.document_erp_setting_id);
        }
        // History-only mode is a preference stored per document setting; for
        // document_erp_setting_id 42 the key is show_position_history_only_42.
        showOnlyHistoryActions = CommonFunctions.getBooleanPreference(this, String.format("%s_%s", "show_position_history_only", mDocumentHead.document_erp_setting_id));
        DocumentPositionComposableKt.updateShowHistoryOnlyState(showOnlyHistoryActions);
        DocumentPositionComposableKt.setDocumentHead(mDocumentHead);
        // Only a fresh start, not a recreated activity, clears the stored ground location: the
        // barcode becomes null and the warehouse -1.
        if (savedInstanceState == null) {
            CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_BARCODE, null, mActivity);
            CommonFunctions.setGroundLocationWarehouseId(IFC.GroundLocationSharedPreferences.ISSUE_PICKING_GROUND_LOCATION_WAREHOUSE_ID, -1, mActivity);
        }

        // Swipe handling is attached to the hidden RecyclerView. The decoration lets the
        // controller draw its swipe buttons on each frame, and row taps call
        // swipeController.Reset().
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {

            }
        }, this);
        new ItemTouchHelper(swipeController).attachToRecyclerView(rvDocumentPositions);
        rvDocumentPositions.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        // Starts preloading postal delivery data for this document. handleModernCloseMethod waits
        // for that preload before opening FinalEdit.
        PostalDeliveryFunctions pdf = new PostalDeliveryFunctions();
        pdf.preloadCommonDataForDocument(mDocumentHead.id, this, true);
        // When the intent did not mark a refund, the server is asked, and the main thread waits
        // for the answer.
        if(!refund){
            checkIfRefund(mDocumentHead.id);
        }
    }
    /**
     * Runs the Retrofit call synchronously on a one-thread executor, shows a wait message tied to
     * the future, then blocks on get. Calling shutdown right after submit still lets the submitted
     * task finish. The flag is only ever raised: a false or error answer leaves refund unchanged.
     * Interruption and execution failures are shown to the user.
     */
    private void checkIfRefund(int id_document_head){
        Callable<ResponseBoolean> runRequest = () -> {
            Response<ResponseBoolean> response = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                    .checkIfRefund(id_document_head).execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                return response.body();
            } else {
                return null;
            }
        };

        Future<ResponseBoolean> future;
        ExecutorService executor = Executors.newFixedThreadPool(1);

        future = executor.submit(runRequest);
        executor.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            ResponseBoolean isRefund = future.get();
            if (isRefund != null){
                if(isRefund.boolVal){
                    this.refund = isRefund.boolVal;
                }
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document_positions_issue_picking, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            if (mSearchView != null) {
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        requestProductsFilterQuery(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (newText == null || newText.isEmpty()) {
                        } else {
                        }
                        return false;
                    }
                });
                ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    // preventTwoClick guards the clear button against a double tap before the
                    // search is reset.
                    closeButton.setOnClickListener(view -> {ClickUtils.preventTwoClick(view);startSearch(null);});
                }
            }
        }
        goForwardMenuItem = menu.findItem(R.id.action_go_forward_when_position_processed);
        if (goForwardMenuItem != null) {
            goForwardMenuItem.setChecked(CommonFunctions.getBooleanPreference(this, "go_forward_when_position_processed"));
        }

        MenuItem actionShowLink = menu.findItem(R.id.action_show_link);
        // The link action is hidden when either the document type or its picking document type is
        // 18.
        if (mDocumentHead.id_document_type == 18 || mDocumentHead.pickingDocumentType == 18) {
            actionShowLink.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (quickModeStockLocationId != null) {
            Integer currentQuickLoc = CommonFunctions.getIntPreference(this, "quickmode_location_id");
            if (!Objects.equals(quickModeStockLocationId, currentQuickLoc)) {
                quickModeStockLocationId = null;
                DocumentPositionComposableKt.updateQuickModeStock(null, null);
            }
        }
        // A scanned product code from before the pause does not carry over to the next detail
        // screen.
        productCode = null;
        BarcodeScanFlow.setBarcodeListener(this::barcodeScannerFired, this);

        if (pickingIssuePositionsViewModel != null) {
            pickingIssuePositionsViewModel.refreshUiFlags();
        }

        if (!preventOnResume) {
            if (!documentIsClosed) {
                requestGetDocumentNotePopup();
                requestGetDocumentInternalNotePopup();
            }

            startSearch(mFilterQuery);

            if (goForwardMenuItem != null) {
                goForwardMenuItem.setChecked(CommonFunctions.getBooleanPreference(mActivity, "go_forward_when_position_processed"));
            }

        }
    }

    @Override
    protected void onPause() {
        // Removes the scanner listener while another screen is in front, then flushes the pending
        // GS1 parts held by the quick-scan flow.
        super.onPause();
        BarcodeScanFlow.clearBarcodeListener();
        if (quickScanFlow != null) {
            quickScanFlow.flushPendingGs1();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            callDocumentsActivity();
            preventOnResume = true;
        }
    }

    // Kreiranje eventov
    private void createEvents() {
        // Builds the listener objects passed to the Compose screen, so it must run before
        // setViewLinesListContent.
        rvDocumentPositions.setLayoutManager(new WrapContentLinearLayoutManager(this));

        mOnViewLineItemClickListener = new DocumentPositionInterfaces.ViewLineOnItemClickListener() {
            @Override
            public void onRowClicked(DocumentPositionViewLine viewLine, int position) {
                jumpToPosition = position;
                swipeController.Reset();
                callPositionDetailActivityRefactored(mDocumentHead, viewLine, false, false);
            }

            @Override
            public void onNoStock(DocumentPositionViewLine viewLine) {
                // Opens the stock overview for a line without stock, with the document's source
                // warehouse and customer. A missing product id is sent as 0.
                Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
                ResponseProduct product = new ResponseProduct();
                product.id = viewLine.getId_Product() != null ? viewLine.getId_Product() : 0;
                product.code = viewLine.getProduct_Code();
                product.name = viewLine.getProduct_Name();
                intent.putExtra("PRODUCT", product);
                intent.putExtra("WAREHOUSE_ID", mDocumentHead.location_from_id);
                intent.putExtra("CUSTOMER_ID", mDocumentHead.customer_id);
                startActivity(intent);
            }
        };

        mFabClickListenerCompose = () -> onFabClicked();
        mPalletClickListenerCompose = () -> onPalletClicked();
        // The next-order button runs the close path with the next-order flags. closeDocument may
        // then use the silent flow, and callDocumentsActivity opens the next order.
        mNextOrderClickListenerCompose = () -> {
            actionCloseDocumentClicked = false;
            continueToNextOrder = true;
            onCloseDocumentClick();
        };
        mMenuItemClickListenerCompose = menuItem -> {
            // Menu ids come from the Compose menu items; ids without a case are ignored.
            switch (menuItem.getId()) {
                case 1:
                    requestProductsFilterQuery(menuItem.getSearchText().getValue());
                    break;
                case 27:
                    // Once a new sort mode is chosen, the current filter is searched again so the
                    // list reloads.
                    PositionSortHelper.showSortDialog(this, PositionSortHelper.getSortMode(this), mode -> requestProductsFilterQuery(mFilterQuery));
                    break;
                case 2:
                    actionCloseDocumentClicked = true;
                    onCloseDocumentClick();
                    break;
                case 15:
                    goToDocumentNoteActivity();
                    break;
                case 4:
                    showPickingDocumentLinkInput();
                    break;
                case 12:
                    prepareAndShowDocumentInfo();
                    break;
                case 5:
                    Intent intent = new Intent(getApplicationContext(), DefaultLocationAssignment.class);
                    // Default location assignment uses the source warehouse, or the target
                    // warehouse when the head has no source.
                    intent.putExtra("WAREHOUSE_ID", (mDocumentHead.location_from_id != null) ? mDocumentHead.location_from_id : mDocumentHead.location_to_id);
                    startActivity(intent);
                    break;
                case 7:
                    Intent quickModeSettings = new Intent(getApplicationContext(), QuickModeSettings.class);
                    // QuickModeSettings receives -1 as the warehouse when the head has no source
                    // warehouse.
                    quickModeSettings.putExtra("WAREHOUSE_ID", (mDocumentHead.location_from_id != null) ? mDocumentHead.location_from_id : -1);
                    quickModeSettings.putExtra("DOCUMENT_HEAD", mDocumentHead);
                    startActivity(quickModeSettings);
                    break;
                case 9:
                    // Toggles the go-forward preference and updates the Compose checkbox state to
                    // match.
                    boolean goForward = CommonFunctions.getBooleanPreference(mActivity, "go_forward_when_position_processed");
                    CommonFunctions.setBooleanPreference(mActivity, "go_forward_when_position_processed", !goForward);
                    menuItem.isChecked().setValue(!goForward);
                    break;
                case 10:
                    // Weighing on a scale is offered only when setting 2001 equals 1.
                    if (Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1) {
                        GetScaleDevices();
                    }
                    break;
                case 3:
                    // After an SSCC return, the positions reload only when the dialog reports a
                    // refresh.
                    SSCCReturnDialog dialog = new SSCCReturnDialog(mActivity, mDocumentHead.id, mDocumentHead.id_document_type, null, mDocumentHead.location_from_id, mDocumentHead.location_to_id, refreshed -> {
                        if (refreshed) {
                            requestGetDocumentPositionList(mDocumentHead, null);
                        }
                    });
                    dialog.show();
                    break;
                case 11:
                    // requestGetSsccList waits for the server and stores the list on
                    // mDocumentHead, so the picker that follows sees the fresh list. Cases 11 and
                    // 19 behave the same.
                    requestGetSsccList(mDocumentHead.id);
                    showAlertDialogSsccPicker(mDocumentHead.sscc_list);
                    break;
                case 17:
                    // Manual automatic confirmation is allowed for setting 1098 values 2 and 3,
                    // and it shows the server messages.
                    if (Session.getDocumentSetting(1098, mActivity).getIntValue() == 2 || Session.getDocumentSetting(1098, mActivity).getIntValue() == 3) {
                        automaticallyConfirmDocumentHead(true);
                    }
                    break;
                case 18:
                    // Unlike the pallet button, this menu entry has no 1000 ms debounce;
                    // palletFlowInProgress still prevents two packaging dialogs.
                    startAddIntoSsccWithPackaging();
                    break;
                case 19:
                    requestGetSsccList(mDocumentHead.id);
                    showAlertDialogSsccPicker(mDocumentHead.sscc_list);
                    break;
                case 20:
                    startActivity(new Intent(getApplicationContext(), SsccDetailsActivity.class));
                    break;
                default:
                    break;
            }
        };
    }

    private void onFabClicked() {
        // Opens the detail screen without a line, for adding a new position.
        callPositionDetailActivityRefactored(mDocumentHead, null, false, false);
    }

    /**
     * Asks for an SSCC, parses it as GS1 and creates it on this issue document. An SSCC that is
     * not 18 characters long is refused unless parser 27 is enabled. Input without an SSCC shows
     * the invalid-code message with the entered text.
     */
    private void openAddIntoSsccDialog() {
        CommonFunctions.getInputDialog(mActivity, getString(R.string.generate_sscc_input_sscc), 20, true, mDocumentHead.id, null, inputString -> {
            GS1Parser parser = new GS1Parser();
            GS1 gs1 = parser.parse(inputString, getApplicationContext());
            if (gs1.getSscc() != null) {
                String ssccCode = gs1.getSscc();
                if (ssccCode.length() != 18 && !GS1Parser.isParserEnabled(27, mActivity)) {
                    AlertDialog warningDialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.minimum_characters_required), 18), null, R.drawable.ic_warning_white_48dp, mActivity, null, null);
                    warningDialog.show();
                } else {
                    RequestCreateSscc requestCreateSscc = new RequestCreateSscc();
                    requestCreateSscc.sscc = ssccCode;
                    requestCreateSscc.id_document_head = mDocumentHead.id;
                    requestCreateSSCCOnIssue(requestCreateSscc);
                }
            } else {
                AlertDialog warningDialog = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.invalid_sscc_code), inputString), null, R.drawable.ic_warning_white_48dp, mActivity, null, null);
                warningDialog.show();
            }
        }).show();
    }

    private void onPalletClicked() {
        // Taps within 1000 ms of the last accepted one are dropped.
        if (SystemClock.elapsedRealtime() - mLastPalletClickTime < 1000) return;
        mLastPalletClickTime = SystemClock.elapsedRealtime();
        startAddIntoSsccWithPackaging();
    }

    private void startAddIntoSsccWithPackaging() {
        // Returns when there is no document or a packaging dialog is already open.
        if (mDocumentHead == null || palletFlowInProgress) return;
        int packagingSetting = Session.getDocumentSetting(1138, getApplicationContext()).getIntValue();
        // When setting 1138 equals 1, the packaging dialog comes first. Its callback clears the
        // in-progress flag, reloads the positions when packages were created, and continues to the
        // SSCC input when asked. Any other value goes straight to the SSCC input.
        if (packagingSetting == 1) {
            palletFlowInProgress = true;
            PackagingDialog packagingDialog = new PackagingDialog(mActivity, mDocumentHead, (packagesCreated, addIntoSscc) -> {
                palletFlowInProgress = false;
                if (packagesCreated > 0) {
                    requestGetDocumentPositionList(mDocumentHead, null);
                }
                if (addIntoSscc) {
                    openAddIntoSsccDialog();
                }
            });
            packagingDialog.show();
        } else {
            openAddIntoSsccDialog();
        }
    }

    // Get Document settings from API if DocType == 100
    public void requestGetDocumentSettings(int documentSettingId) {
        // Returns without a request when no worker menu is loaded. A null body is ignored, and a
        // valid body replaces the settings in Session.
        if (workerMenu == null) return;
        RestInterface apiClientCommon = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDocumentSettingList> requestGetDocumentSettings = apiClientCommon.getDocumentSettings(documentSettingId);
        requestGetDocumentSettings.enqueue(new Callback<ResponseDocumentSettingList>() {
            @Override
            public void onResponse(Call<ResponseDocumentSettingList> call, Response<ResponseDocumentSettingList> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    Session.setDocumentSettings(response.body(), getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<ResponseDocumentSettingList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    // Listener skenirane kode
    private void barcodeScannerFired(String barcode) {
        // The raw text is kept for later requests before GS1 parsing.
        barcodeFull = barcode;
        GS1Parser gs1Parser = new GS1Parser();
        GS1 gs1 = gs1Parser.parse(barcode, getApplicationContext());
        AnalyseBarcode(barcode, gs1);
    }

    /**
     * Routes one scan through checks in a fixed order; the first match wins. An SSCC goes to the
     * quick-scan flow when SSCC tracking is on; otherwise pending GS1 parts are flushed and a
     * server issue job starts. An order number searches for that order to link. In quick mode the
     * quick-scan flow takes the scan. Anything else becomes a product search. synchronized keeps
     * scanner and assembler results from interleaving.
     */
    private synchronized void AnalyseBarcode(String barcodeStr, GS1 barcode) {
        if (mDocumentHead != null && barcode.getSscc() != null && !barcode.getSscc().isEmpty()) {
            if (QuickScanIssueFlow.isSsccTrackingEnabled(this, mDocumentHead)) {
                QuickScanIssueFlow quickFlow = getQuickScanFlow();
                if (quickFlow != null) {
                    quickFlow.handleScan(barcode, barcodeFull);
                    return;
                }
            }
            if (quickScanFlow != null) {
                quickScanFlow.flushPendingGs1();
            }
            requestIssueSSCC(barcode.getSscc(), mDocumentHead.id);
            return;
        }
        // For a GS1 code, the GTIN replaces the raw text as the search term and is remembered as
        // productCode. For example, a GS1 scan with GTIN 123 and no SSCC or order searches for
        // 123.
        if (barcode.isGS1() && barcode.getGtin() != null) {
            barcodeStr = barcode.getGtin();
            productCode = barcode.getGtin();
        }
        if (barcode.getOrderNumber() != null) {
            requestGetPickingDocumentList(barcode.getOrderNumber(), false, false);
            return;
        }
        if (QuickScanIssueFlow.isQuickModeEnabled(this, mDocumentHead)) {
            QuickScanIssueFlow quickFlow = getQuickScanFlow();
            if (quickFlow != null) {
                quickFlow.handleScan(barcode, barcodeFull);
                return;
            }
        }
        startSearch(barcodeStr);
    }

    /**
     * Builds the flow once per activity, when a head exists, and returns null otherwise;
     * AnalyseBarcode then falls back to an SSCC job or a search. The listener mirrors flow events
     * into snackbars and the Compose quick-mode panel.
     */
    private QuickScanIssueFlow getQuickScanFlow() {
        if (quickScanFlow == null && mDocumentHead != null) {
            quickScanFlow = new QuickScanIssueFlow(this, mDocumentHead, new QuickScanIssueFlow.Listener() {
                @Override
                public void onIssued(ResponseQuickScan response, RequestQuickScan request) {
                    // The issued message is built from the amount and the serial, each empty when
                    // missing. Any pending position note is appended on a new line.
                    String amount = response.getIssuedAmount() != null ? CommonFunctions.getFormatedValue(response.getIssuedAmount()) : "";
                    String location = response.getIssuedSerial() != null ? response.getIssuedSerial() : "";
                    String issuedMessage = String.format(getString(R.string.quick_issue_issued_message), amount, location).trim();
                    String pendingNote = response.getPickingPositionNote();
                    if (pendingNote != null && !pendingNote.isEmpty()) {
                        issuedMessage = issuedMessage + "\n" + pendingNote;
                    }
                    Snackbar.make(clContainer, issuedMessage, Snackbar.LENGTH_SHORT).show();
                    
                    String[] stockInfo = QuickScanIssueFlow.buildStockInfo(IssuePickingDocumentPositionsActivity.this, response, response.getIssuedSerial());
                    String location_from_name = stockInfo != null ? stockInfo[0] : null;
                    QuickStockPanel stockResponse = QuickStockPanel.from(response, response.getIssuedSerial());
                    DocumentPositionComposableKt.updateQuickModeStock(location_from_name, stockResponse);
                    // Remembering which quick-mode location the panel belongs to lets onResume
                    // clear it after the location changes elsewhere.
                    quickModeStockLocationId = CommonFunctions.getIntPreference(IssuePickingDocumentPositionsActivity.this, "quickmode_location_id");
                    
                    // Positions reload after each quick issue, so the shown amounts include it.
                    requestGetDocumentPositionList(mDocumentHead, null);
                }

                @Override
                public void onQuickModeLocationChanged(ResponseLocation location_from) {
                    if (pickingIssuePositionsViewModel != null) {
                        pickingIssuePositionsViewModel.refreshUiFlags();
                    }
                    // A location change makes the shown stock stale, so the panel is emptied.
                    DocumentPositionComposableKt.updateQuickModeStock(null, null);
                    Snackbar.make(clContainer, String.format(getString(R.string.quick_issue_location_changed_message), location_from.barcode), Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onInfoMessage(String message) {
                    Snackbar.make(clContainer, message, Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onStockInfo(String location_from_name, QuickStockPanel infoStockResponse) {
                    DocumentPositionComposableKt.updateQuickModeStock(location_from_name, infoStockResponse);
                    quickModeStockLocationId = CommonFunctions.getIntPreference(IssuePickingDocumentPositionsActivity.this, "quickmode_location_id");
                }

                @Override
                public void onQuickModeSsccChanged(String ssccCode) {
                    if (ssccCode != null) {
                        Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), ssccCode), Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onGs1PendingChanged(String message, int secondsLeft) {
                    DocumentPositionComposableKt.updateQuickModeGs1Pending(message, secondsLeft);
                }
            });
            // The Compose pending-GS1 bar calls flush or cancel on this flow instance.
            DocumentPositionComposableKt.setQuickModeGs1PendingActions(() -> quickScanFlow.flushPendingGs1(), () -> quickScanFlow.cancelPendingGs1());
            DocumentPositionComposableKt.updateQuickModeStock(null, null);
        }
        return quickScanFlow;
    }

    // SSCC Issue - job-based flow with asynchronous backend processing.
    private final List<RequestSsccPartialIssueConfirmedAmount> partialIssueConfirmedAmounts = new ArrayList<>();

    /**
     * Starts a new SSCC issue. Confirmed partial amounts from an earlier job are cleared; the
     * amounts list is kept across resumes of one job and is cleared only here. The over-ordered,
     * add-position and partial-issue flags come from settings 2002 and 2001 and from the
     * partial-issue permission.
     */
    private void requestIssueSSCC(String sscc, int headId) {
        partialIssueConfirmedAmounts.clear();
        RequestIssueSscc req = new RequestIssueSscc();
        req.sscc = sscc;
        req.id_document_head = headId;
        req.id_doc_type = mDocumentHead.id_document_type;
        req.allow_more_than_ordered = Session.getDocumentSetting(2002, mActivity).getIntValue() == 1;
        req.enable_add_position = Session.getDocumentSetting(2001, mActivity).getIntValue() == 1;
        req.allow_partial_issue = CommonFunctions.isSsccPartialIssueAllowed(mActivity);
        startIssueSsccJob(req);
    }
    /**
     * Last request sent, needed to rebuild the request when a partial issue is confirmed.
     */
    private RequestIssueSscc lastIssueSsccRequest = null;
    /**
     * Starts or resumes a job on the server. A failed HTTP code, a missing body, a false boolval
     * or a blank job id ends with an error. Otherwise progress tracking is reset and status
     * polling begins.
     */
    private void startIssueSsccJob(RequestIssueSscc req) {
        lastIssueSsccRequest = req;
        showIssueProgress(true);
        updateIssueProgress(0, "Starting...");
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .issueSsccJob(req)
                .enqueue(new Callback<ResponseIssueSsccJob>() {
                    @Override
                    public void onResponse(Call<ResponseIssueSsccJob> call, Response<ResponseIssueSsccJob> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            showIssueProgress(false);
                            showError("Failed to start SSCC issue job. HTTP=" + response.code());
                            return;
                        }
                        ResponseIssueSsccJob body = response.body();
                        if (!body.getBoolval() || body.getJobId() == null || body.getJobId().trim().isEmpty()) {
                            showIssueProgress(false);
                            showError("Failed to start SSCC issue job.");
                            return;
                        }
                        currentJobId = body.getJobId();
                        lastProgressShown = -1;
                        startJobPolling(currentJobId);
                    }

                    @Override
                    public void onFailure(Call<ResponseIssueSsccJob> call, Throwable t) {
                        showIssueProgress(false);
                        showError("Start failed: " + (t != null ? t.getMessage() : "unknown"));
                    }
                });
    }

    /**
     * Polls the job status every JOB_POLL_INTERVAL_MS on the main-looper handler until a terminal
     * state or an error. stopJobPolling first cancels any earlier poll, so two jobs are not polled
     * together.
     */
    private void startJobPolling(String jobId) {
        stopJobPolling();
        jobPollingActive = true;

        jobPollRunnable = new Runnable() {
            @Override
            public void run() {
                // A response is acted on only while its runnable is still the current
                // jobPollRunnable. A restart replaces that runnable and stopJobPolling clears it,
                // so answers from an old poll are dropped.
                final Runnable self = this;
                if (!jobPollingActive) return;

                WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                        .getIssueSsccJobStatus(jobId)
                        .enqueue(new Callback<ResponseIssueSsccJobStatus>() {
                            @Override
                            public void onResponse(Call<ResponseIssueSsccJobStatus> call, Response<ResponseIssueSsccJobStatus> response) {
                                if (!jobPollingActive || jobPollRunnable != self) return;
                                // HTTP errors, missing bodies and network failures retry after the
                                // interval with no limit, as long as polling stays active.
                                if (!response.isSuccessful() || response.body() == null) {
                                    scheduleNextPoll();
                                    return;
                                }
                                ResponseIssueSsccJobStatus st = response.body();
                                // A false boolval means the status query itself failed. Polling
                                // stops and the first non-blank error text is shown.
                                if (!st.getBoolval()) {
                                    stopJobPolling();
                                    showIssueProgress(false);
                                    showError(nonEmpty(st.getError(), st.getErrorMessage(), "Status query failed."));
                                    return;
                                }
                                // Progress text updates only when the percentage changes.
                                // lastProgressShown starts at -1, so the first status is always
                                // shown.
                                if (st.getProgressPercent() != lastProgressShown) {
                                    lastProgressShown = st.getProgressPercent();
                                    updateIssueProgress(st.getProgressPercent(), stateText(st.getStatusCode(), mActivity));
                                }
                                if (st.isTerminal()) {
                                    stopJobPolling();
                                    showIssueProgress(false);
                                    // Terminal states: 2 means completed and needs a result
                                    // position id; 3 means failed and shows a message with the
                                    // error as cause; 5 needs a partial-issue confirmation; any
                                    // other terminal state shows as cancelled.
                                    if (st.getStatusCode() == 2) {
                                        Integer resultId = st.getResultDocumentPositionId();
                                        if (resultId != null) {
                                            onIssueCompleted(resultId);
                                        } else {
                                            showError("Completed but resultDocumentPositionId is missing.");
                                        }
                                    } else if (st.getStatusCode() == 3) {
                                        showError(nonEmpty(st.getErrorMessage(), st.getErrorCode(), "Job failed."), st.getError());
                                    } else if (st.getStatusCode() == 5) {
                                        showPartialIssueConfirmation(jobId, st);
                                    } else {
                                        showError("Job canceled.");
                                    }
                                    return;
                                }
                                scheduleNextPoll();
                            }

                            @Override
                            public void onFailure(Call<ResponseIssueSsccJobStatus> call, Throwable t) {
                                if (!jobPollingActive || jobPollRunnable != self) return;
                                scheduleNextPoll();
                            }

                            private void scheduleNextPoll() {
                                if (!jobPollingActive || jobPollRunnable != self) return;
                                jobHandler.postDelayed(self, JOB_POLL_INTERVAL_MS);
                            }
                        });
            }
        };

        jobHandler.post(jobPollRunnable);
    }

    /**
     * Shows or hides the progress overlay; the inactivity watchdog is started in both cases.
     */
    private void showIssueProgress(boolean show) {
        pickingIssuePositionsViewModel.showIssueProgress(show);
        pickingIssuePositionsViewModel.startInactivityWatchdog();
    }

    private void updateIssueProgress(int percent, String text) {
        pickingIssuePositionsViewModel.updateIssueProgress(percent, text);
    }

    /**
     * Tells the view model the job finished and reloads the positions.
     */
    private void onIssueCompleted(int resultDocumentPositionId) {
        pickingIssuePositionsViewModel.onIssueCompleted();
        requestGetDocumentPositionList(mDocumentHead, null);
    }

    /**
     * A job paused in state 5 waits for the user to confirm how much of the required product to
     * take. The server's required amount, or zero when absent, goes into the amount input with
     * decimals allowed. Confirming resumes the same job; cancelling only shows a snackbar.
     */
    private void showPartialIssueConfirmation(String jobId, ResponseIssueSsccJobStatus st) {
        if (lastIssueSsccRequest == null) {
            showError("Cannot confirm partial SSCC issue - original request is missing.");
            return;
        }

        BigDecimal requiredAmount = st.getRequiredAmount() != null ? st.getRequiredAmount() : BigDecimal.ZERO;
        Integer requiredProductId = st.getRequiredProductId();
        String message = buildPartialIssuePopupHint(requiredProductId);
        if (ssccPartialIssueAmountInput == null || !ssccPartialIssueAmountInput.isShowing()) {
            Snackbar.make(clContainer, R.string.sscc_partial_issue_popup_hint, Snackbar.LENGTH_LONG).show();
            ssccPartialIssueAmountInput = new SimpleAmountInput(
                    BigDecimal.ZERO,
                    requiredAmount,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    message,
                    confirmedAmount -> resumePartialIssueSsccJob(jobId, requiredProductId, confirmedAmount),
                    () -> Snackbar.make(clContainer, R.string.sscc_partial_issue_cancelled, Snackbar.LENGTH_SHORT).show());
            ssccPartialIssueAmountInput.isAllowDecimal(true);
            ssccPartialIssueAmountInput.show();
        }
    }
    /**
     * Prefixes the hint with the product code of the first loaded line for the required product.
     * For example, product 7 with code AB-1 gives the item label for AB-1, a line break, then the
     * hint. No product id, no lines, no match or a blank code give the plain hint.
     */
    private String buildPartialIssuePopupHint(Integer requiredProductId) {
        String hint = getString(R.string.sscc_partial_issue_popup_hint);
        if (requiredProductId == null || pickingIssuePositionsViewModel == null) {
            return hint;
        }
        List<DocumentPositionViewLine> lines = pickingIssuePositionsViewModel.getLines().getValue();
        if (lines == null) {
            return hint;
        }
        for (DocumentPositionViewLine line : lines) {
            if (Objects.equals(line.getId_Product(), requiredProductId)) {
                String productCode = line.getProduct_Code() != null ? line.getProduct_Code() : "";
                if (!productCode.trim().isEmpty()) {
                    return getString(R.string.sscc_partial_issue_popup_item_label, productCode.trim()) + "\n" + hint;
                }
                return hint;
            }
        }
        return hint;
    }

    /**
     * Resumes a paused job with the user's amount. One entry per product is kept: an earlier
     * amount for the same product is removed before the new one is added. For example, [7:3, 9:2]
     * plus 7:4 becomes [9:2, 7:4]. A null amount counts as zero, and without a product id nothing
     * is sent.
     */
    private void resumePartialIssueSsccJob(String jobId, Integer requiredProductId, BigDecimal confirmedAmount) {
        if (requiredProductId == null) {
            showError("Cannot confirm partial SSCC issue - server did not specify which product this is for.");
            return;
        }
        if (confirmedAmount == null) {
            confirmedAmount = BigDecimal.ZERO;
        }

        // Iterating backwards lets entries be removed without skipping the next one.
        for (int i = partialIssueConfirmedAmounts.size() - 1; i >= 0; i--) {
            if (partialIssueConfirmedAmounts.get(i).id_product == requiredProductId.intValue()) {
                partialIssueConfirmedAmounts.remove(i);
            }
        }
        partialIssueConfirmedAmounts.add(new RequestSsccPartialIssueConfirmedAmount(requiredProductId, confirmedAmount));

        // The resume request copies every field of the last request and adds the job id and a copy
        // of the confirmed amounts. Later edits to the list therefore do not change a request
        // already built.
        RequestIssueSscc req = new RequestIssueSscc();
        req.reverse_action = lastIssueSsccRequest.reverse_action;
        req.sscc = lastIssueSsccRequest.sscc;
        req.id_document_head = lastIssueSsccRequest.id_document_head;
        req.id_picking_position = lastIssueSsccRequest.id_picking_position;
        req.id_location_to = lastIssueSsccRequest.id_location_to;
        req.id_doc_type = lastIssueSsccRequest.id_doc_type;
        req.allow_more_than_ordered = lastIssueSsccRequest.allow_more_than_ordered;
        req.enable_add_position = lastIssueSsccRequest.enable_add_position;
        req.allow_partial_issue = lastIssueSsccRequest.allow_partial_issue;
        req.resume_job_id = jobId;
        req.confirmed_amounts = new ArrayList<>(partialIssueConfirmedAmounts);

        startIssueSsccJob(req);
    }

    private void showError(String msg) { showError(msg, null); }

    /**
     * Shows the message in the view model and as a failure dialog. An error code is attached as
     * the cause of the reported exception.
     */
    private void showError(String msg, String errorCode) {
        pickingIssuePositionsViewModel.showError(msg);
        if (errorCode != null) {
            CommonFunctions.requestShowFailure(mActivity, new Exception(msg, new Exception(errorCode)));
        } else {
            CommonFunctions.requestShowFailure(mActivity, new Exception(msg));
        }
    }

    /**
     * Maps job status codes to progress text; any code without its own case reads as running.
     */
    private static String stateText(int statusCode, Context context) {
        switch (statusCode) {
            case 0: return context.getString(R.string.queued);
            case 2: return context.getString(R.string.completed);
            case 3: return context.getString(R.string.failed);
            case 4: return context.getString(R.string.canceled);
            case 5:
                return context.getString(R.string.sscc_partial_issue_needs_confirmation);
            default: return context.getString(R.string.running);
        }
    }

    /**
     * Returns the first argument that is neither null nor blank, else the fallback. For example,
     * ("  ", "E12", "x") gives E12.
     */
    private static String nonEmpty(String first, String second, String fallback) {
        if (first != null && !first.trim().isEmpty()) return first;
        if (second != null && !second.trim().isEmpty()) return second;
        return fallback;
    }

    // Shared handler stuff
    private static final long JOB_POLL_INTERVAL_MS = 500;

    /**
     * Polls are posted to the main thread through this handler.
     */
    private final Handler jobHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a change is seen by any thread reading it. It is checked at the start of
     * each poll and in every callback.
     */
    private volatile boolean jobPollingActive = false;
    private Runnable jobPollRunnable;
    /**
     * Id of the job being polled; cleared when polling stops.
     */
    private String currentJobId = null;
    private int lastProgressShown = -1;

    /**
     * Stops polling. The active flag drops, so in-flight callbacks return early, and the queued
     * poll is removed from the handler.
     */
    private void stopJobPolling() {
        jobPollingActive = false;
        currentJobId = null;
        if (jobPollRunnable != null) {
            jobHandler.removeCallbacks(jobPollRunnable);
            jobPollRunnable = null;
        }
    }

    /**
     * Polling stops before destruction, so no poll or callback acts on a finished activity.
     */
    @Override
    protected void onDestroy() {
        stopJobPolling();
        super.onDestroy();
    }

    /**
     * Asks the server to confirm the document automatically while an overlay covers the list.
     * showMessages is passed to the server, and either outcome shows the returned messages.
     * Success reloads the positions. A false result runs an empty product search, whose handler
     * reloads the positions when no products match.
     */
    private void automaticallyConfirmDocumentHead(boolean showMessages) {
        DocumentPositionComposableKt.toggleOverlay(true);
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .automaticallyConfirmDocumentHeadRefactored(mDocumentHead.id, mDocumentHead.document_erp_setting_id, mDocumentHead.id_status, showMessages)
                .enqueue(new Callback<ResponseAutomaticallyConfirmDocumentRefactored>() {
                    @Override
                    public void onResponse(Call<ResponseAutomaticallyConfirmDocumentRefactored> call, Response<ResponseAutomaticallyConfirmDocumentRefactored> response) {
                        DocumentPositionComposableKt.toggleOverlay(false);
                        if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                            if (response.body() != null) {
                                if (response.body().boolval) {
                                    showAutomaticallyConfirmDocumentHeadMessage(response.body());
                                    requestGetDocumentPositionList(mDocumentHead, null);
                                } else {
                                    showAutomaticallyConfirmDocumentHeadMessage(response.body());
                                    requestProductsFilterQuery("");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseAutomaticallyConfirmDocumentRefactored> call, Throwable t) {
                        DocumentPositionComposableKt.toggleOverlay(false);
                        CommonFunctions.requestShowFailure(mActivity, t);
                    }
                });
    }

    /**
     * Applies the confirmation result to the next-order button. Stock still on an SSCC turns the
     * button orange with an error and makes it open the closing screen, with an alert unless
     * setting 1100 is 1. Carriers 3, 20, 2 and 19 also make the button open the closing screen.
     */
    private void showAutomaticallyConfirmDocumentHeadMessage(ResponseAutomaticallyConfirmDocumentRefactored messages) {
        boolean silentMode = Session.getDocumentSetting(1100, mActivity)
                .getIntValue() == 1;
        if (messages == null) {
            return;
        }
        if (messages.stockIsOnSSCC) {
            DocumentPositionComposableKt.displayNextOrderButtonError(mActivity.getString(R.string.automatically_confirm_document_stock_in_on_sscc));
            DocumentPositionComposableKt.changeNextOrderButtonColor(R.color.default_orange);
            nextOrderButtonShowsClosingScreen = true;
            if(!silentMode) {
                mActivity.runOnUiThread(() -> {
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.automatically_confirm_document_stock_in_on_sscc), null, R.drawable.ic_warning_white_48dp, mActivity, null);
                    if (!mActivity.isFinishing()) {
                        alert.show();
                    }
                });
            }
        }
        if (messages.deliveryCarrierId != null) {
            if (messages.deliveryCarrierId == 3 || messages.deliveryCarrierId == 20 || messages.deliveryCarrierId == 2
                    || messages.deliveryCarrierId == 19) {
                nextOrderButtonShowsClosingScreen = true;
            }
        }
    }

    // Poišče dokument za prevzem po query stringu; najdenega poveže z dokumentom ali odpre naslednje naročilo
    private void requestGetPickingDocumentList(String query, boolean incrementOffset, boolean nextOrder) {
        // The offset resets to 0 unless incrementOffset is set.
        mQueryContent = query;
        if (incrementOffset)
            mQueryOffset += mQueryLimit;
        else
            mQueryOffset = 0;

        Map<String, String> params = new HashMap<>();

        if (query != null) {
            params.put("content", query);
        } else {
            params.put("content", "");
        }

        // The head id is sent as -1, together with the settings id and the next-order flag.
        params.put("id_document_head", "-1");
        params.put("id_document_erp_setting", String.valueOf(mDocumentHead.document_erp_setting_id));
        params.put("next_order_button_pressed", String.valueOf(nextOrder));

        // For the next order with setting 1134 equal to 1, the worker's saved delivery method
        // filter is added when it is positive.
        if (nextOrder && Session.getDocumentSetting(1134, mActivity).getIntValue() == 1) {
            Integer selectedDeliveryMethodId = CommonFunctions.getSelectedOrderDeliveryMethodFilter(Session.getWorker(mActivity).getId_user(), mDocumentHead.document_erp_setting_id, mActivity);
            if (selectedDeliveryMethodId != null && selectedDeliveryMethodId > 0) {
                params.put("delivery_method_id", String.valueOf(selectedDeliveryMethodId));
            }
        }

        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
        Call<ResponsePickingDocumentList> requestGetPickingDocuments = apiClient.getPickingDocumentList(mQueryOffset, mQueryLimit, params);

        requestGetPickingDocuments.enqueue(new Callback<ResponsePickingDocumentList>() {
            @Override
            public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    // Only the first document of the page is used.
                    if (response.body() != null && response.body().responsePickingDocumentList.size() > 0) {
                        ResponsePickingDocument pickingDocument = response.body().responsePickingDocumentList.get(0);
                        currentErpNumber = pickingDocument.erp_head;
                        // For the next order, add-info is fetched and opened for the found
                        // document. Otherwise the found document is linked to this one, unless its
                        // ERP number is already in linkedErpNumberList.
                        if (nextOrder){
                            requestDocumentAddInfo(response.body().responsePickingDocumentList.get(0));
                        }
                        else if (linkedErpNumberList.contains(pickingDocument.erp_head)) {
                        } else {
                            requestUpdatePickingDocumentLink(mDocumentHead.id, pickingDocument.id, true);
                        }
                    } else {
                        // When no document is found, the next-order case leaves the screen, and a
                        // scanned order number gets a warning that linking failed.
                        if (nextOrder){
                            onBackPressed();
                        } else{
                            AlertDialog.Builder warningDialog = new AlertDialog.Builder(mActivity);
                            warningDialog.setCancelable(true);
                            warningDialog.setTitle(R.string.warning);
                            warningDialog.setMessage(R.string.document_linking_failed);
                            warningDialog.setPositiveButton(android.R.string.ok, null);
                            warningDialog.create().show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                // A failed request resets the search, so the list reloads.
                startSearch(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Links or unlinks a picking document. A refused link shows a warning. Every other outcome,
     * including failures, runs the product search with a null query, which reloads the positions
     * when it matches no products.
     */
    private void requestUpdatePickingDocumentLink(int issueDocumentHead, int pickingDocumentHead, boolean addLink) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
        Call<ResponseBoolean> requestUpdateDocumentHeadLink = apiClient.updateDocumentHeadLink(issueDocumentHead, pickingDocumentHead,
                addLink);
        requestUpdateDocumentHeadLink.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        if (!response.body().boolVal) {
                            AlertDialog alert = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.picking_document_link_not_allowed_warning), null, R.drawable.ic_warning_white_48dp, mActivity, null);
                            if (!mActivity.isFinishing()) {
                                alert.show();
                            }
                        } else {
                            requestProductsFilterQuery(null);
                        }
                    } else {
                        requestProductsFilterQuery(null);
                    }
                } else {
                    requestProductsFilterQuery(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                requestProductsFilterQuery(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Puts the query into the Compose search field and runs it.
     */
    private void startSearch(String query) {
        DocumentPositionComposableKt.expandAndFillSearchView(query);
        startSearchCompose(query);
    }

    private void startSearchCompose(String query) {
        requestProductsFilterQuery(query);
    }

    /**
     * Finds the worker's scales on ExternalApi.svc. No scale shows a warning, one scale is used
     * directly, and several open a picker; a tap there dismisses it and weighs on the chosen
     * scale. Errors are only logged, and UI work is posted with runOnUiThread.
     */
    private void GetScaleDevices() {
        String endpoint = CommonFunctions.getServiceEndpoint(this, "ExternalApi.svc/");
        WMSApi api = WMSApi.Companion.invoke(endpoint, this);
        WMSRepository repository = new WMSRepository(api);

        repository.getScaleDevices(Session.getWorker(getApplicationContext()).getId_user(), Coroutines.INSTANCE.getContinuation((devices, err) -> {
            if (err != null) {
                Log.e("Napaka", err.getLocalizedMessage());
            } else if (devices != null) {
                if (devices.size() == 0) {
                    runOnUiThread(() -> {
                        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.scale_not_defined_for_user_warning), "", R.drawable.ic_warning_white_48dp, this, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK);
                        alert.show();
                    });
                } else if (devices.size() == 1) {
                    runOnUiThread(() -> GetProductForWeight(devices.get(0).getId()));
                } else {
                    runOnUiThread(() -> {
                        ScaleDevicesRecyclerAdapter adapter = new ScaleDevicesRecyclerAdapter(this, devices);
                        AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.select_scale_device_message), null, R.drawable.ic_info_outline_white_24dp, this, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, adapter);
                        adapter.setItemClickListener(device -> {
                            alert.dismiss();
                            GetProductForWeight(device.getId());
                        });
                        alert.show();
                    });
                }
            }
        }));
    }

    /**
     * Reads a weight from the scale, gets a suggested product and amount for the source warehouse,
     * and asks for confirmation; Yes creates a new position. Scale data comes from ExternalApi.svc
     * while the new position is read back through AndroidCommonApi.svc, so two repositories are
     * built. A weight marked with an error shows nothing.
     */
    private void GetProductForWeight(int id_scale_device) {
        String endpointExtApi = CommonFunctions.getServiceEndpoint(this, "ExternalApi.svc/");
        String endpointComApi = CommonFunctions.getServiceEndpoint(this, "AndroidCommonApi.svc/");
        WMSApi apiExt = WMSApi.Companion.invoke(endpointExtApi, this);
        WMSApi apiCom = WMSApi.Companion.invoke(endpointComApi, this);
        WMSRepository repositoryExt = new WMSRepository(apiExt);
        WMSRepository repositoryCom = new WMSRepository(apiCom);

        repositoryExt.getProductForWeight(id_scale_device, mDocumentHead.location_from_id, Coroutines.INSTANCE.getContinuation((response, err) -> {
            if (err != null) {
                Log.e("Napaka", err.getLocalizedMessage());
            } else if (response != null && !response.getWeight().getError()) {
                runOnUiThread(() -> {
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(String.format(getString(R.string.scale_wighting_add_product_message), response.getWeight().getWeight().toPlainString(), response.getWeight().getUnitOfWeight(), response.getProduct().code, response.getProduct().name, response.getAmount()), "", R.drawable.ic_add_circle_outline_white_48dp, this, str -> {
                        RequestDocumentPosition requestDocumentPosition = new RequestDocumentPosition();
                        requestDocumentPosition.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                        requestDocumentPosition.id = null;
                        requestDocumentPosition.document_position_detail_id = null;
                        requestDocumentPosition.new_amount = response.getAmount();
                        requestDocumentPosition.id_document_head = mDocumentHead.id;
                        requestDocumentPosition.id_product = response.getProduct().id;
                        requestDocumentPosition.barcode_full = barcodeFull;
                        requestDocumentPosition.product_code = productCode;
                        // The source location is set unless the product's bookkeeping type is 2;
                        // the target location stays empty.
                        if (response.getProduct().id_bookkeeping_type != 2) {
                            requestDocumentPosition.id_location_from = mDocumentHead.location_from_id;
                        }
                        requestDocumentPosition.id_location_to = null;

                        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
                        Call<ResponseDocumentPositionDetail> createDocumentPosition = apiClient.createNewDocumentPosition(requestDocumentPosition);
                        createDocumentPosition.enqueue(new Callback<ResponseDocumentPositionDetail>() {
                            @Override
                            public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response) {

                                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {

                                    if (response.body() != null) {

                                        // The created position is fetched and appended to
                                        // mDocumentPositionList, and the list reloads through the
                                        // view model.
                                        repositoryCom.getDocumentPosition(response.body().id_document_position, Coroutines.INSTANCE.getContinuation((positionToInit, err2) -> {
                                            if (mDocumentPositionList != null && positionToInit != null) {
                                                mDocumentPositionList.documentPositionList.add(positionToInit);
                                            }
                                            if (rvDocumentPositions.getAdapter() != null) {
                                                runOnUiThread(() -> rvDocumentPositions.getAdapter().notifyDataSetChanged());
                                            }
                                            runOnUiThread(() -> requestGetDocumentPositionList(mDocumentHead, null));
                                        }));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t) {
                                CommonFunctions.requestShowFailure(mActivity, t);
                            }
                        });
                    }, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);
                    alert.show();
                });
            }
        }));

        barcodeFull = null;
        productCode = null;
    }

    /**
     * Debounces closing to one tap per second, then fetches the current positions;
     * checkClosePermissions runs in that response.
     */
    private void onCloseDocumentClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (mDocumentHead != null) getDocumentPositionList(mDocumentHead);
    }

    private void onAutoCompleteDocument() {
        if (mDocumentHead != null) {
            requestDocumentAutoComplete(mDocumentHead);
        }
    }

    /**
     * Close gate. Unless setting 1094 is 1, an empty document cannot be closed. Then all
     * components must be fully realised, taking refund into account, and the expected amounts must
     * pass before closeDocument runs with the confirmation enabled.
     */
    private void checkClosePermissions(ResponseDocumentPositionList positionList) {
        if (1 != Session.getDocumentSetting(1094, mActivity).getIntValue()) {
            if (CommonFunctions.isDocumentEmpty(positionList)) {
                AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.empty_document_close_error), null, R.drawable.ic_warning_white_48dp, mActivity, null);
                if (!mActivity.isFinishing() && alert != null) {
                    alert.show();
                }
                return;
            }
        }
        if (CommonFunctions.allComponentsAreFullyRealized(positionList, refund, mActivity)) {
            if (isExpectedAmountProcessed(positionList)) {
                showAlert = true;
                closeDocument();
            }
        } else {
            new AlertDialog.Builder(IssuePickingDocumentPositionsActivity.this)
                    .setTitle(getString(R.string.components_are_not_fully_realized_title))
                    .setMessage(String.format(getString(R.string.components_are_not_fully_realized_message)))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                    })
                    .show();
        }
    }

    /**
     * Compares processed and expected amounts. A position counts only if it has an expected amount
     * and either a picking head or, without one, bookkeeping type 1. A missing sum counts as empty
     * and a differing sum as mismatched; with expected 5, a null sum is empty, 4 is mismatched and
     * 5.00 matches. With setting 1035, the server's 100% check decides instead. Otherwise
     * mismatches, when setting 2014 allows it, show a dialog and return false.
     */
    private boolean isExpectedAmountProcessed(ResponseDocumentPositionList positionList) {
        ResponseDocumentPositionList positionsWithMisMatches = new ResponseDocumentPositionList();
        int countEmpty = 0;
        int countMismatched = 0;
        boolean result = true;
        // A null list or a null position list skips every check and passes.
        if (positionList != null && positionList.documentPositionList != null) {
            for (ResponseDocumentPosition dp : positionList.documentPositionList) {
                if (dp.picking_head != null || (dp.picking_head == null && dp.product_bookkeeping_type_id == 1)) {
                    if (dp.expected_amount != null) {
                        if (dp.sum_amount == null) {
                            countEmpty++;
                            positionsWithMisMatches.documentPositionList.add(dp);
                        } else if (dp.sum_amount.compareTo(dp.expected_amount) != 0) {
                            // BigDecimal compareTo - a = b 0, a < b -1, a > b 1
                            countMismatched++;
                            positionsWithMisMatches.documentPositionList.add(dp);
                        }
                    }
                }
            }
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1035, this), 1, false)) {
                return checkIfDocumentOneHundredPercentFilled(mDocumentHead.id);
            } else {
                if ((countEmpty > 0 || countMismatched > 0) && CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(2014, this), 0, true)) {
                    new AlertDialog.Builder(IssuePickingDocumentPositionsActivity.this)
                            .setTitle(getString(R.string.expected_amount_mismatch_title))
                            .setMessage(String.format(getString(R.string.expected_amount_mismatch_message), countEmpty, countMismatched))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.close, (dialog, which) -> {
                                // Close from the mismatch dialog clears showAlert, so the legacy
                                // path does not ask a second time.
                                showAlert = false;
                                closeDocument();
                            })
                            .setNeutralButton(R.string.view, (dialog, which) -> {
                                // View lists the mismatched positions in a dialog without closing.
                                OrderMismatchAdapter adapter = new OrderMismatchAdapter(mActivity, positionsWithMisMatches);
                                AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.expected_amount_mismatch_message_view_message), null, R.drawable.ic_warning_white_48dp, mActivity, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK, adapter);
                                if (!mActivity.isFinishing()) {
                                    alert.show();
                                }
                            })
                            .show();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Asks the server whether the document, for the optional packing date, is fully filled,
     * waiting for the answer on the calling thread. A false answer shows a warning. Errors and a
     * null answer return false.
     */
    public boolean checkIfDocumentOneHundredPercentFilled(int id_document_head) {

        String packingDate = "";
        if (packageDatePosition != null){
            packingDate =  new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition);
        }

        String finalPackingDate = packingDate;
        Log.e("Thread ", Thread.currentThread().getName());
        Callable<ResponseBoolean> runRequest = () -> {
            Response<ResponseBoolean> response = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                    .checkIfDocumentOneHundredPercentFilled(id_document_head, finalPackingDate).execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                return response.body();
            } else {
                return null;
            }
        };
        Future<ResponseBoolean> future;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        future = executor.submit(runRequest);
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            ResponseBoolean result = future.get();
            if (result == null) {
                return false;
            }
            if (!result.boolVal) {
                AlertDialog alert = new AlertDialog.Builder(mActivity)
                        .setMessage(getString(R.string.close_document_warning_document_not_100_completed))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                        })
                        .show();
            }
            return result.boolVal;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
        return false;
    }

    private void closeDocument() {
        if (mDocumentHead == null) return;
        // The carrier is resolved synchronously first, since every branch below depends on it.
        deliveryCarrierId = getDeliveryCarrierId(mDocumentHead.id);

        // Close document action or autocomplete silent mode off: regular closing flow
        if (actionCloseDocumentClicked || Session.getDocumentSetting(1100, mActivity).getIntValue() != 1) {
            // The session's close method chooses between the confirmation dialog with courier
            // steps and the FinalEdit screen.
            if (Session.isLegacyCloseMethod(mActivity)) {
                handleLegacyCloseMethod();
            } else {
                handleModernCloseMethod();
            }
            return;
        }

        // Autocomplete silent mode: Next order button opens final closing screen (same as close document flow)
        if (nextOrderButtonShowsClosingScreen || deliveryCarrierId == 3 || deliveryCarrierId == 20 || deliveryCarrierId == 2
             || deliveryCarrierId == 19) {
            // Silent next order. Carriers 3, 20, 2 and 19, or the flag set by automatic
            // confirmation, still go through the courier steps or the closing screen. Any other
            // carrier, including -1, closes at once with 1 package; for example carrier 14 without
            // the flag.
            if (Session.isLegacyCloseMethod(mActivity)) {
                checkIfDocumentHasCourierPackageNumber(mDocumentHead.id);
            } else {
                handleModernCloseMethod();
            }
        } else {
            requestCloseDocument(mDocumentHead, 1);
        }
    }

    /**
     * Waits for the postal preload started in onCreate, if it started, before opening FinalEdit;
     * an interrupted wait opens it anyway. REORDER_TO_FRONT brings an existing FinalEdit instance
     * forward, and its result arrives in launcher.
     */
    private void handleModernCloseMethod() {
        WebService.runSilent = false;
        try {
            if (PostalDeliveryFunctions.Companion.getPreloadStarted()) {
                PostalDeliveryFunctions.Companion.isFinishedLoading().await();
            }
        } catch(InterruptedException e) {

        }
        Intent closeDocumentIntent = new Intent(mActivity, FinalEdit.class);
        closeDocumentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        closeDocumentIntent.putExtra("DOCUMENT_HEAD", mDocumentHead);
        closeDocumentIntent.putExtra("FRAGILE", fragile);
        closeDocumentIntent.putExtra("CONTINUE_TO_NEXT_ORDER", continueToNextOrder);
        launcher.launch(closeDocumentIntent);
    }

    /**
     * Legacy close. It asks for confirmation unless the mismatch dialog cleared showAlert, then
     * fetches the courier package number.
     */
    private void handleLegacyCloseMethod() {
        if (showAlert) {
            new AlertDialog.Builder(IssuePickingDocumentPositionsActivity.this)
                    .setMessage(getString(R.string.close_document_message))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.close, (dialog, which) -> {
                        checkIfDocumentHasCourierPackageNumber(mDocumentHead.id);
                    })
                    .show();
        } else {
            checkIfDocumentHasCourierPackageNumber(mDocumentHead.id);
        }
    }

    /**
     * Stores the courier package number on the head and continues closing. A null body or error
     * response stops the flow without a message.
     */
    public void checkIfDocumentHasCourierPackageNumber(int id_document_head) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<String> callRequest = apiClient.getDocumentCourierPackageNumber(id_document_head);
        callRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        mDocumentHead.courier_package_number = response.body();
                        startDocumentClosure();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * A document that already has a courier package number closes with 0 packages. Otherwise data
     * is gathered per carrier: package types for 3, 2, 20 and 19; default types, services, checked
     * services and the UPN setting for 3 and 20; the payer setting for 13. Cash on delivery and
     * the payer setting are read synchronously; the rest arrive asynchronously for later dialogs.
     * When setting 1006 is not 1, the document closes with 0 packages at once.
     */
    private void startDocumentClosure() {
        if (mDocumentHead.courier_package_number != null && !mDocumentHead.courier_package_number.isEmpty()) {
            requestCloseDocument(mDocumentHead, 0);
        } else {
            int numberOfPackagesSetting = Session.getDocumentSetting(1006, getApplicationContext()).getIntValue();
            cashOnDelivery = getCashOnDelivery(mDocumentHead.id);
            if (deliveryCarrierId == 3 || deliveryCarrierId == 2 || deliveryCarrierId == 20 || deliveryCarrierId == 19) {
                getPackageTypes(mDocumentHead.id);
            }
            if (deliveryCarrierId == 3 || deliveryCarrierId == 20) {
                getDefaultPackageTypes(mDocumentHead.id);
                getDeliveryServices(mDocumentHead.id);
                getCheckedDeliveryServices(mDocumentHead.id);
                getUpnDefaultSetting(mDocumentHead.id);
            }
            if (deliveryCarrierId == 13) {
                getConsignmentPayerSetting(mDocumentHead.id);
            }
            if (numberOfPackagesSetting == 1) {
                showNumberOfPackagesDialog();
            } else {
                requestCloseDocument(mDocumentHead, 0);
            }
        }
    }

    private void showNumberOfPackagesDialog() {
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()) {
            // The count starts at the head's number_of_packages when that is 0 or more, else at 1.
            // An empty entry counts as 1.
            simpleAmountInput = new SimpleAmountInput(BigDecimal.ZERO, (mDocumentHead.number_of_packages != null && mDocumentHead.number_of_packages > -1) ? new BigDecimal(mDocumentHead.number_of_packages) : BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, this, getString(R.string.simple_amount_input_number_of_packages_header), inputNumber -> {
                if (inputNumber == null) {
                    inputNumber = BigDecimal.ONE;
                }
                // Carrier 14 with cash on delivery accepts only one package. More shows an info
                // alert and leaves the dialog open.
                if ((deliveryCarrierId == 14 && cashOnDelivery && inputNumber.intValue() > 1)) {
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_one_package_if_cod_and_gls_austria), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(this, R.color.default_blue), this, null);
                    if(!isFinishing()){
                        alert.show();
                    }
                } else {
                    // The count is saved first, and requestSetNumberOfPackages closes the document
                    // itself when no later step applies. Then, for a positive count with known
                    // types, the package type step follows; otherwise carrier 13 goes to the payer
                    // step.
                    requestSetNumberOfPackages(mDocumentHead.id, inputNumber.intValue());
                    if (packageTypes != null && packageTypes.size() > 0 && inputNumber.intValue() > 0) {
                        simpleAmountInput.dismiss();
                        showPackageTypesDialog(inputNumber.intValue());
                    } else if (deliveryCarrierId == 13 && chooseConsignmentPayer == 1) {
                        showConsignmentPayerDialog();
                    } else if (deliveryCarrierId == 13 && chooseConsignmentPayer == 0) {
                        updateConsignmentPayer(mDocumentHead.id, 0);
                    }
                }
            }, () -> {
            });
            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    /**
     * A payer of -1 means no choice was made, and nothing is sent.
     */
    private void showConsignmentPayerDialog() {
        DeliveryServicesChooseConsignmentPayer dialog = new DeliveryServicesChooseConsignmentPayer(this, payer -> {
            if (payer != -1) {
                updateConsignmentPayer(mDocumentHead.id, payer);
            }
        }, () -> {
        });
        dialog.show();
    }

    /**
     * Chooses the package type for the given number of packages. If the dialog is already showing,
     * the document closes instead, and a first type without an Id also closes it. Codes in
     * DPDCodes pick a type automatically. A single type for carriers 3 or 20, or for 19, is sent
     * without asking. Otherwise the dialog opens with a suggested type.
     */
    private void showPackageTypesDialog(int inputNumber) {
        if (packageTypeInput == null || !packageTypeInput.isShowing()) {
            if (packageTypes.get(0).Id == null) {
                requestCloseDocument(mDocumentHead, 0);
            } else {
                if (packageTypes.size() > 0) {
                    // The automatic pick sends the first type whose DeliveryMethodCode equals its
                    // DeliveryCarrierPackageTypesCode, remembers it and closes with 0 packages.
                    if (packageTypes.get(0).DeliveryMethodCode != null && (DPDCodes.contains(packageTypes.get(0).DeliveryMethodCode))) {
                        for (ResponsePackageTypes x : packageTypes) {
                            if (x.DeliveryMethodCode.equals(x.DeliveryCarrierPackageTypesCode)) {
                                sendPackageType(mDocumentHead.id, Integer.parseInt(x.Id));
                                packageTypeGlobal = Integer.parseInt(x.Id);
                                requestCloseDocument(mDocumentHead, 0);
                                break;
                            }
                        }
                    } else {
                        // A single type for carriers 3 or 20 is sent directly, and the services
                        // dialog follows when services exist.
                        if (packageTypes.size() == 1 && (deliveryCarrierId == 3 || deliveryCarrierId == 20)) {
                            sendPackageType(mDocumentHead.id, Integer.parseInt(packageTypes.get(0).Id));
                            packageTypeGlobal = Integer.parseInt(packageTypes.get(0).Id);
                            if (deliveryServices != null && deliveryServices.size() > 0) {
                                showDeliveryServices(inputNumber);
                            }
                        } else if (packageTypes.size() == 1 && deliveryCarrierId == 19) {
                            // A single type for carrier 19 is sent and the document closes with 0
                            // packages.
                            sendPackageType(mDocumentHead.id, Integer.parseInt(packageTypes.get(0).Id));
                            requestCloseDocument(mDocumentHead, 0);
                        } else {
                            // The default types give the suggestion, domestic or international and
                            // single or multiple. The delivery customer's country is used when a
                            // delivery name is set, otherwise the customer's, and SI in either
                            // field counts as domestic. For example, 3 packages, no delivery name,
                            // customer code SI and DomesticMultiple 12 suggest 12. A null or
                            // non-positive default leaves it empty.
                            String packageSuggestion = "";
                            if (inputNumber == 1) {
                                if ((mDocumentHead.delivery_customer_name != null) && !mDocumentHead.delivery_customer_name.isEmpty()) {
                                    if ((mDocumentHead.delivery_customer_country_code != null && mDocumentHead.delivery_customer_country_code.equals("SI")) || (mDocumentHead.delivery_customer_country != null && (mDocumentHead.delivery_customer_country.equals("Slovenija/Slovenia") || mDocumentHead.delivery_customer_country.equals("SI")))) {
                                        if (defaultPackageTypes.DomesticSingle != null && defaultPackageTypes.DomesticSingle > 0)
                                            packageSuggestion = defaultPackageTypes.DomesticSingle.toString();
                                    } else {
                                        if (defaultPackageTypes.InternationalSingle != null && defaultPackageTypes.InternationalSingle > 0)
                                            packageSuggestion = defaultPackageTypes.InternationalSingle.toString();
                                    }
                                } else {
                                    if ((mDocumentHead.customer_country_code != null && mDocumentHead.customer_country_code.equals("SI")) || (mDocumentHead.customer_country != null && (mDocumentHead.customer_country.equals("Slovenija/Slovenia") || mDocumentHead.customer_country.equals("SI")))) {
                                        if (defaultPackageTypes.DomesticSingle != null && defaultPackageTypes.DomesticSingle > 0)
                                            packageSuggestion = defaultPackageTypes.DomesticSingle.toString();
                                    } else {
                                        if (defaultPackageTypes.InternationalSingle != null && defaultPackageTypes.InternationalSingle > 0)
                                            packageSuggestion = defaultPackageTypes.InternationalSingle.toString();
                                    }
                                }
                            } else if (inputNumber > 1) {
                                if ((mDocumentHead.delivery_customer_name != null) && !mDocumentHead.delivery_customer_name.isEmpty()) {
                                    if ((mDocumentHead.delivery_customer_country_code != null && mDocumentHead.delivery_customer_country_code.equals("SI")) || (mDocumentHead.delivery_customer_country != null && (mDocumentHead.delivery_customer_country.equals("Slovenija/Slovenia") || mDocumentHead.delivery_customer_country.equals("SI")))) {
                                        if (defaultPackageTypes.DomesticMultiple != null && defaultPackageTypes.DomesticMultiple > 0)
                                            packageSuggestion = defaultPackageTypes.DomesticMultiple.toString();
                                    } else {
                                        if (defaultPackageTypes.InternationalMultiple != null && defaultPackageTypes.InternationalMultiple > 0)
                                            packageSuggestion = defaultPackageTypes.InternationalMultiple.toString();
                                    }
                                } else {
                                    if ((mDocumentHead.customer_country_code != null && mDocumentHead.customer_country_code.equals("SI")) || (mDocumentHead.customer_country != null && (mDocumentHead.customer_country.equals("Slovenija/Slovenia") || mDocumentHead.customer_country.equals("SI")))) {
                                        if (defaultPackageTypes.DomesticMultiple != null && defaultPackageTypes.DomesticMultiple > 0)
                                            packageSuggestion = defaultPackageTypes.DomesticMultiple.toString();
                                    } else {
                                        if (defaultPackageTypes.InternationalMultiple != null && defaultPackageTypes.InternationalMultiple > 0)
                                            packageSuggestion = defaultPackageTypes.InternationalMultiple.toString();
                                    }
                                }
                            }

                            // A chosen type is sent and remembered. If services exist, the
                            // services dialog follows; otherwise the document closes with 0
                            // packages.
                            packageTypeInput = new PackageTypesInput(packageTypes, inputNumber, packageSuggestion, this, getString(R.string.package_types_input_package_type_header), x -> {
                                sendPackageType(mDocumentHead.id, x);
                                packageTypeGlobal = x;
                                if (deliveryServices != null && deliveryServices.size() > 0) {
                                    packageTypeInput.dismiss();
                                    showDeliveryServices(inputNumber);
                                } else {
                                    requestCloseDocument(mDocumentHead, 0);
                                }
                            }, () -> {
                            });
                            packageTypeInput.show();
                        }
                    }
                }
            }
        } else {
            requestCloseDocument(mDocumentHead, 0);
        }

    }

    /**
     * Replaces packageTypes only when the body is not null; an error response keeps the previous
     * list.
     */
    public void getPackageTypes(int id_document_head) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<List<ResponsePackageTypes>> callRequest = apiClient.getPackageTypes(id_document_head);
        callRequest.enqueue(new Callback<List<ResponsePackageTypes>>() {
            @Override
            public void onResponse(Call<List<ResponsePackageTypes>> call, Response<List<ResponsePackageTypes>> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        packageTypes = response.body();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ResponsePackageTypes>> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });

    }

    /**
     * Loads the carrier services offered for this document into deliveryServices, which decides
     * whether a services dialog follows the package type.
     */
    public void getDeliveryServices(int id_document_head) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<List<ResponseAdditionalServices>> callRequest = apiClient.getDeliveryServices(id_document_head);
        callRequest.enqueue(new Callback<List<ResponseAdditionalServices>>() {
            @Override
            public void onResponse(Call<List<ResponseAdditionalServices>> call, Response<List<ResponseAdditionalServices>> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        deliveryServices = response.body();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ResponseAdditionalServices>> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Uses the carrier id that closeDocument resolved before this call.
     */
    public void getDefaultPackageTypes(int id_document_head) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDefaultPackageTypes> callRequest = apiClient.getDefaultPackageTypes(id_document_head, deliveryCarrierId);
        callRequest.enqueue(new Callback<ResponseDefaultPackageTypes>() {
            @Override
            public void onResponse(Call<ResponseDefaultPackageTypes> call, Response<ResponseDefaultPackageTypes> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        defaultPackageTypes = response.body();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseDefaultPackageTypes> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Asks, with a blocking call, which services the chosen package type supports. If none are
     * supported, the document closes; a null answer stops here. Otherwise the dialog opens with
     * the note, the preselected services and the UPN setting, and its result is sent to the
     * server.
     */
    private void showDeliveryServices(int numberOfPackages) {
        if (deliveryServices != null) {
            if (deliveryServicesInput == null || !deliveryServicesInput.isShowing()) {
                List<String> supportedServices = getSupportedServices(packageTypeGlobal);
                if (supportedServices == null) return;
                if (supportedServices.size() > 0) {
                    deliveryServicesInput = new DeliveryServicesInput(deliveryServices, noteMessage, checkedServices, supportedServices, numberOfPackages, packageTypeGlobal, upnDefaultSetting, deliveryCarrierId, this, inputMessage -> sendDeliveryCarrierServices(mDocumentHead.id, inputMessage), () -> {
                    });
                    deliveryServicesInput.show();
                    if (fragile) {
                        deliveryServicesInput.isFragile();
                    }
                } else {
                    requestCloseDocument(mDocumentHead, 0);
                }
            }
        }
    }

    /**
     * Waits for the services supported by a package type and carrier. A null body, an error
     * response or an exception returns null, and callers treat null differently from an empty
     * list.
     */
    public List<String> getSupportedServices(int packageTypeId) {
        Callable<List<String>> callable
                = () -> {
            Response<List<String>> requestSupportedServices = WebService.
                    createService(RestInterface.class, "AndroidCommonApi.svc/", this).getSupportedServices(packageTypeId, deliveryCarrierId).execute();

            if (requestSupportedServices.body() == null || CommonFunctions.requestIsErrorJson(mActivity, requestSupportedServices)) {
                return null;
            }

            return requestSupportedServices.body();
        };
        Future<List<String>> future;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        future = executor.submit(callable);
        executor.shutdown();
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            List<String> result = future.get();
            if (result != null)
                return result;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
        return null;
    }

    /**
     * Waits for the document's delivery carrier. An error response, a null body or an exception
     * gives -1.
     */
    public int getDeliveryCarrierId(int id_document_head) {
        Log.e("Thread ", Thread.currentThread().getName());
        Callable<Integer> runRequest = () -> {
            Response<Integer> response = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                    .getDeliveryCarrierId(id_document_head).execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                return response.body();
            } else {
                return -1;
            }
        };

        Future<Integer> future = null;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        future = executor.submit(runRequest);
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            Integer result = future.get();
            if (result != null)
                return result;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
        return -1;
    }

    /**
     * Waits for the cash-on-delivery flag; only a true answer returns true.
     */
    public boolean getCashOnDelivery(int id_document_head) {
        Log.e("Thread ", Thread.currentThread().getName());
        Callable<Boolean> runRequest = () -> {
            Response<Boolean> response = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                    .getCashOnDelivery(id_document_head).execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                return response.body();
            } else {
                return false;
            }
        };

        Future<Boolean> future = null;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        future = executor.submit(runRequest);
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            Boolean result = future.get();
            if (result != null && result)
                return result;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
        return false;
    }

    /**
     * Waits for the consignment payer setting and stores it; a null answer keeps the previous
     * value.
     */
    public void getConsignmentPayerSetting(int id_document_head) {
        Callable<Integer> runRequest = () -> {
            Response<Integer> response = WebService
                    .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                    .getConsignmentPayerSetting(id_document_head).execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                return response.body();
            } else {
                return null;
            }
        };

        Future<Integer> future;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        future = executor.submit(runRequest);
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            Integer result = future.get();
            if (result != null)
                chooseConsignmentPayer = result;
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
    }

    /**
     * Saves the payer; a true answer closes the document with 0 packages.
     */
    public void updateConsignmentPayer(int IdDocumentHead, int Payer) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        RequestConsignmentPayer requestConsignmentPayer = new RequestConsignmentPayer();
        requestConsignmentPayer.DocumentHeadId = IdDocumentHead;
        requestConsignmentPayer.Payer = Payer;
        Call<ResponseBoolean> callRequest = apiClient.updateConsignmentPayer(requestConsignmentPayer);
        callRequest.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        if (response.body().boolVal) {
                            requestCloseDocument(mDocumentHead, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Loads the services already checked on the document, used as the preselection in the services
     * dialog.
     */
    public void getCheckedDeliveryServices(int id_document_head) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<RequestDocumentDeliveryServices> callRequest = apiClient.getCheckedDeliveryServices(id_document_head);
        callRequest.enqueue(new Callback<RequestDocumentDeliveryServices>() {
            @Override
            public void onResponse(Call<RequestDocumentDeliveryServices> call, Response<RequestDocumentDeliveryServices> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        checkedServices = response.body().CheckedServices;
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestDocumentDeliveryServices> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Loads the UPN default for the services dialog; a null body keeps the previous value.
     */
    public void getUpnDefaultSetting(int id_document_head) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<Integer> callRequest = apiClient.getUpnDefaultSetting(id_document_head);
        callRequest.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) upnDefaultSetting = response.body();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Offers a snackbar with a shortcut to the note screen.
     */
    private void showNoteSnackBar() {
        if (mDocumentHead != null) {
            Snackbar.make(clContainer, R.string.document_contains_note_message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.show, view -> {
                                goToDocumentNoteActivity();
                            }
                    )
                    .show();
        }
    }

    /**
     * Shows a note in a blue dialog, and plays sound and vibration when that preference is on.
     */
    private void showNotePopup(ResponseNote responseNote) {
        AlertDialog alert = CommonFunctions.getAlertWithMessage(responseNote.message, null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(this, R.color.default_blue), this, null);
        if (!mActivity.isFinishing()) {
            alert.show();
        }
        if (CommonFunctions.getSoundNotificationsPreference(mActivity)) CommonFunctions.playSoundAndVibrate(mActivity);
    }

    /**
     * Opens the note screen for this document, passing the source screen name.
     */
    private void goToDocumentNoteActivity() {
        Intent intent = new Intent(this, DocumentNoteActivity.class);
        intent.putExtra("DOCUMENT_HEAD", mDocumentHead);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }

    /**
     * Runs after a successful close. It marks the document closed, then opens the next order if
     * requested, otherwise returns to picking search, the refund list, or the batch or normal
     * issue picking list, in that order of priority. CLEAR_TOP closes the screens above the target
     * when the target is already in the task.
     */
    private void callDocumentsActivity() {
        documentIsClosed = true;
        if (continueToNextOrder) {
            openNextOrder();
        } else if (fromPickingSearch) {
            Intent intent = new Intent(this, PickingSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else if (refund) {
            Intent intent = new Intent(this, RefundDocumentsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else {
            Intent intent = "ISSUE_BATCH_PICKING_DOCUMENTS".equals(sourceActivity)
                    ? new Intent(this, IssueBatchPickingDocumentsActivity.class)
                    : new Intent(this, IssuePickingDocumentsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            startActivity(intent);
        }
    }

    /**
     * The next order is the first result of an empty order search with the next-order flag set.
     */
    private void openNextOrder() {
        requestGetPickingDocumentList("", false, true);
    }

    /**
     * Needs a logged-in worker and workerMenu. Fetches the add-info defaults for the worker and
     * menu, then opens the add-info screen for the found order.
     */
    public void requestDocumentAddInfo(ResponsePickingDocument responsePickingDocument) {
        if (getApplicationContext() == null || Session.getWorker(getApplicationContext()) == null) return;
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDocumentAddInfo> requestGetDocumentAddInfo = apiClient.getDocumentAddInfo(Session.getWorker(getApplicationContext()).getId_user(), workerMenu.getId_worker_menu());
        requestGetDocumentAddInfo.enqueue(new Callback<ResponseDocumentAddInfo>() {
            @Override
            public void onResponse(Call<ResponseDocumentAddInfo> call, Response<ResponseDocumentAddInfo> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    callDocumentAddInfoActivity(response.body(), responsePickingDocument);
                }
            }

            @Override
            public void onFailure(Call<ResponseDocumentAddInfo> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Copies customer and payer data from the order onto the add-info and opens the add-info
     * screen with SOURCE_ACTIVITY ISSUE_PICKING_DOCUMENTS. It forwards the worker menus and
     * packing date, then finishes this activity.
     */
    private void callDocumentAddInfoActivity(ResponseDocumentAddInfo responseDocumentAddInfo, ResponsePickingDocument responsePickingDocument) {
        Intent intent = new Intent(this, DocumentAddInfoActivity.class);

        responseDocumentAddInfo.customer_id = responsePickingDocument.customer_id;
        responseDocumentAddInfo.customer_code = responsePickingDocument.customer_code;
        responseDocumentAddInfo.customer_name = responsePickingDocument.customer_name;
        responseDocumentAddInfo.customer_address = responsePickingDocument.customer_address;
        responseDocumentAddInfo.customer_postal_code = responsePickingDocument.customer_postal_code;
        responseDocumentAddInfo.customer_postal_code_city = responsePickingDocument.customer_postal_code_city;

        responseDocumentAddInfo.customer_payer_id = responsePickingDocument.customer_payer_id;
        responseDocumentAddInfo.customer_payer_code = responsePickingDocument.customer_payer_code;
        responseDocumentAddInfo.customer_payer_name = responsePickingDocument.customer_payer_name;
        responseDocumentAddInfo.customer_payer_address = responsePickingDocument.customer_payer_address;
        responseDocumentAddInfo.customer_payer_postal_code = responsePickingDocument.customer_payer_postal_code;
        responseDocumentAddInfo.customer_payer_postal_code_city = responsePickingDocument.customer_payer_postal_code_city;

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DOCUMENT_ADD_INFO", responseDocumentAddInfo);
        intent.putExtra("PICKING_DOCUMENT", responsePickingDocument);
        intent.putExtra("SOURCE_ACTIVITY", "ISSUE_PICKING_DOCUMENTS");
        intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
        intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
        intent.putExtra("PACKAGE_DATE_POSITION", packageDatePosition != null ? packageDatePosition.getTime() : 0);
        startActivityForResult(intent, 11);
        finish();
    }

    /**
     * Opens the position detail, optionally for result with request code 7. For a tapped line, it
     * looks for the FIFO pick of that product across all loaded lines: the oldest insert date
     * first, picks still to fill preferred, then the candidate whose location best matches the
     * tapped line's first pick. That pick's date and location are sent as OLDEST_FIFO_INSERT_DT
     * and OLDEST_FIFO_LOCATION_CODE.
     */
    private void callPositionDetailActivityRefactored(ResponseDocumentHead documentHead, DocumentPositionViewLine documentPositionViewLine,
                                                      boolean startForResult, boolean productScanned) {
        // Cleared so the next onResume searches with empty text instead of the previous filter.
        mFilterQuery = "";
        Intent intent = new Intent(getApplicationContext(), IssuePickingPositionDetailsActivityRefactored.class);
        intent.putExtra("DOCUMENT_HEAD", documentHead);

        if (documentPositionViewLine != null) {
            List<DocumentPositionViewLine> viewLines = pickingIssuePositionsViewModel.getLines().getValue();
            if (viewLines != null && documentPositionViewLine.getId_Product() != null) {
                Integer productId = documentPositionViewLine.getId_Product();
                Date oldestInsertDt = null;
                // Finds the earliest insert date among all picks of the same product in any line.
                for (DocumentPositionViewLine vl : viewLines) {
                    if (!Objects.equals(vl.getId_Product(), productId)) continue;
                    for (DocumentPositionViewLine.ProductPick pick : vl.getPicks()) {
                        Date dt = pick.getInsert_Dt();
                        if (dt != null && (oldestInsertDt == null || dt.before(oldestInsertDt))) {
                            oldestInsertDt = dt;
                        }
                    }
                }
                if (oldestInsertDt != null) {
                    List<DocumentPositionViewLine.ProductPick> candidates = new ArrayList<>();
                    for (DocumentPositionViewLine vl : viewLines) {
                        if (!Objects.equals(vl.getId_Product(), productId)) continue;
                        for (DocumentPositionViewLine.ProductPick pick : vl.getPicks()) {
                            // Candidates are picks at that date with a positive quantity still to
                            // fill.
                            if (oldestInsertDt.equals(pick.getInsert_Dt()) && pick.getQty_Still_To_Fill().compareTo(BigDecimal.ZERO) > 0) {
                                candidates.add(pick);
                            }
                        }
                    }
                    // If none remain to fill, every pick at that date becomes a candidate.
                    if (candidates.isEmpty()) {
                        for (DocumentPositionViewLine vl : viewLines) {
                            if (!Objects.equals(vl.getId_Product(), productId)) continue;
                            for (DocumentPositionViewLine.ProductPick pick : vl.getPicks()) {
                                if (oldestInsertDt.equals(pick.getInsert_Dt())) {
                                    candidates.add(pick);
                                }
                            }
                        }
                    }
                    DocumentPositionViewLine.ProductPick oldestPick = null;
                    // The user's location is the first pick of the tapped line. Without picks
                    // there, the first candidate is used.
                    String userLocationCode = documentPositionViewLine.getPicks().isEmpty() ? null : documentPositionViewLine.getPicks().get(0).getLocation_Code();
                    if (candidates.size() == 1 || userLocationCode == null) {
                        if (!candidates.isEmpty()) oldestPick = candidates.get(0);
                    } else {
                        // The highest prefix score wins, and ties keep the earlier candidate. For
                        // example, user location A-01-03 against A-01-07 (score 5) and B-02-01
                        // (score 0) picks A-01-07.
                        int bestScore = -1;
                        for (DocumentPositionViewLine.ProductPick pick : candidates) {
                            String lc = pick.getLocation_Code() != null ? pick.getLocation_Code() : "";
                            int score = fifoLocationProximityScore(userLocationCode, lc);
                            if (score > bestScore) {
                                bestScore = score;
                                oldestPick = pick;
                            }
                        }
                    }
                    if (oldestPick != null) {
                        intent.putExtra("OLDEST_FIFO_INSERT_DT", oldestInsertDt.getTime());
                        if (oldestPick.getLocation_Code() != null) {
                            intent.putExtra("OLDEST_FIFO_LOCATION_CODE", oldestPick.getLocation_Code());
                        }
                    }
                }
            }
            // The tapped line is sent without its picks; only the FIFO extras carry that data.
            documentPositionViewLine.setPicks(new ArrayList<>());
        }

        intent.putExtra("DOCUMENT_POSITION", documentPositionViewLine);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        intent.putExtra("PRODUCT_PRECONFIRMED", productScanned);
        intent.putExtra("NOTE_MESSAGE", noteMessage);
        intent.putExtra("ALLOW_ADD_ONLY_SERVICES", allowOnlyServices);
        intent.putExtra("FRAGILE", fragile);
        intent.putExtra("SCANNED_PRODUCT_CODE", productCode);
        intent.putExtra("PICKING_SEARCH", fromPickingSearch);
        intent.putExtra("REFUND", refund);
        intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
        intent.putExtra("PACKAGE_DATE_POSITION", packageDatePosition != null ? packageDatePosition.getTime() : 0);
        // Starting for result makes onActivityResult navigate away when the detail returns.
        if (startForResult) {
            startActivityForResult(intent, 7);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Counts matching leading characters, ignoring case, and stops at the first difference or at
     * the end of the shorter string. For example, a-12 and A-13 score 3.
     */
    private int fifoLocationProximityScore(String userLocation, String oldestLocation) {
        int score = 0;
        int minLen = Math.min(userLocation.length(), oldestLocation.length());
        for (int i = 0; i < minLen; i++) {
            if (Character.toLowerCase(userLocation.charAt(i)) == Character.toLowerCase(oldestLocation.charAt(i))) {
                score++;
            } else {
                break;
            }
        }
        return score;
    }

    /**
     * Opens the link dialog; when it reports back, the current filter is searched again.
     */
    private void showPickingDocumentLinkInput() {
        InputLinkPickingDocumentDialog.DialogListener listener = () -> {
            startSearch(mFilterQuery);
        };
        InputLinkPickingDocumentDialog inputLinkPickingDocumentDialog = new InputLinkPickingDocumentDialog(this, mDocumentHead.id, null, mDocumentHead.document_erp_setting_id, mDocumentHead.id_document_type, mDocumentHead.location_from_id, null, listener, null);
        inputLinkPickingDocumentDialog.show();
    }

    /**
     * Document info first loads the linked picking documents, then shows them.
     */
    private void prepareAndShowDocumentInfo() {
        requestGetPickingDocumentList();
    }

    /**
     * Builds the info rows in this order: menu, head, customer and warehouses, worker, then per
     * linked document its ERP number, delivery method and notes, with the app version last. A null
     * list leaves out the linked rows.
     */
    private void showDocumentInfo(List<ResponsePickingDocument> responsePickingDocumentList) {
        InfoElementList infoElementList = new InfoElementList();

        if (Session.getMenu(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_document_name))
                    .setInfoValue(Session.getMenu(getApplicationContext()).getTitle())
                    .setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
        }

        if (mDocumentHead != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_wms_head))
                    .setInfoValue(mDocumentHead.document_wms_head)
                    .setInfoNote(String.valueOf(mDocumentHead.id)));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_erp_head))
                    .setInfoValue(mDocumentHead.erp_head_number));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_customer_name))
                    .setInfoValue(mDocumentHead.customer_name)
                    .setInfoNote(mDocumentHead.customer_id.toString()));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_customer_city))
                    .setInfoValue(mDocumentHead.customer_city));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_customer_postal_code))
                    .setInfoValue(mDocumentHead.customer_postal_code));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_source_warehouse_name))
                    .setInfoValue(String.valueOf(mDocumentHead.location_from_name))
                    .setInfoNote(String.valueOf(mDocumentHead.location_from_id)));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_destination_warehouse_name))
                    .setInfoValue(String.valueOf(mDocumentHead.location_to_name))
                    .setInfoNote(String.valueOf(mDocumentHead.location_to_id)));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.payment_method_message_title))
                    .setInfoValue(String.valueOf(mDocumentHead.payment_method_name)));
        }

        if (Session.getWorker(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_user_name))
                    .setInfoValue(Session.getWorker(getApplicationContext()).getFull_name())
                    .setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
        }

        if (responsePickingDocumentList != null) {
            for (ResponsePickingDocument document : responsePickingDocumentList) {
                if (document != null) {
                    String erpHead = document.erp_head;
                    // A predetermined ERP head is appended with an arrow; for example, O-1 and O-9
                    // show as O-1 -> O-9.
                    if (document.predetermined_document_erp_head != null && !document.predetermined_document_erp_head.isEmpty() && erpHead != null) {
                        erpHead = erpHead.concat(" -> ").concat(document.predetermined_document_erp_head);
                    }

                    infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_picking_erp_head))
                            .setInfoValue(erpHead));
                    infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_document_delivery_method_name))
                            .setInfoValue(document.delivery_method_code)
                            .setInfoNote(document.erp_head));
                    infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_document_note))
                            .setInfoValue(document.note)
                            .setInfoNote(document.erp_head));
                    infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_document_internal_note))
                            .setInfoValue(document.internal_note)
                            .setInfoNote(document.erp_head));
                }
            }
        }

        infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_version))
                .setInfoValue(String.valueOf(Session.getVersion(getApplicationContext()))));

        CommonFunctions.showInformationScreen(mActivity, infoElementList);
    }

    /**
     * Lets the user break down one active SSCC of the document, by tapping it or by typing or
     * scanning its code. Nothing opens when breakdown is blocked, and a document without an active
     * SSCC shows a warning.
     */
    public void showAlertDialogSsccPicker(List<RequestSsccData> ssccList) {
        if (CommonFunctions.isSsccBreakdownBlocked(mActivity)) {
            return;
        }
        final List<RequestSsccData> activeSsccList = CommonFunctions.getActiveSsccList(ssccList);
        if (activeSsccList.isEmpty()) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.sscc_breakdown_sscc_no_sscc_on_document), null, R.drawable.ic_warning_white_48dp, ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray), mActivity, null);
            if (!mActivity.isFinishing()) {
                alert.show();
            }
            return;
        }
        final SsccListAdapter ssccListAdapter = new SsccListAdapter(mActivity, activeSsccList);
        AlertDialogMessageInterface alertDialogMessageInterface = new AlertDialogMessageInterface() {
            @Override
            public void onAlertDialogMessageClick(String message) {
                // Entered text must parse as GS1 with an SSCC equal to an active code; otherwise a
                // not-found alert is shown.
                if (message != null && !message.isEmpty()) {
                    GS1Parser parser = new GS1Parser();
                    GS1 gs1 = parser.parse(message, mActivity);
                    if (gs1.isGS1()) {
                        if (gs1.getSscc() != null) {
                            String code = gs1.getSscc();
                            for (RequestSsccData requestSsccData : activeSsccList) {
                                if (requestSsccData.Code.equals(code)) {
                                    requestSetSsccStatusBrokenDown(requestSsccData.Id);
                                    return;
                                }
                            }
                        }
                    }
                    AlertDialog alert = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.sscc_breakdown_sscc_not_found), null, R.drawable.ic_warning_white_48dp, ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray), mActivity, null);
                    if (!mActivity.isFinishing()) {
                        alert.show();
                    }
                    System.out.println();
                }
            }
        };
        AlertDialog alert = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.sscc_breakdown_title), null
                , R.drawable.ic_info_outline_white_48dp, mActivity, alertDialogMessageInterface, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, ssccListAdapter);

        // Tapping a row breaks down that SSCC and closes the picker.
        ssccListAdapter.setClickListener((view, position) -> {
            requestSetSsccStatusBrokenDown(activeSsccList.get(position).Id);
            alert.dismiss();
        });
        if (!mActivity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Runs a product search and narrows the positions. No match reloads without a product filter,
     * and one match reloads for that product. Several matches first look for exactly one product
     * present on the document, otherwise a product picker is shown. A chosen product may open its
     * detail directly through requestGetDocumentPositionList.
     */
    public void requestProductsFilterQuery(String query) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseProductList> requestGetProductsByFilterQuery = apiClient.getProductsByFilterQuery(query);
        requestGetProductsByFilterQuery.enqueue(new Callback<ResponseProductList>() {
            @Override
            public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    ResponseProductList responseProductList = response.body();
                    if (responseProductList.productList == null || responseProductList.productList.isEmpty()) {
                        requestGetDocumentPositionList(mDocumentHead, null);
                    } else {
                        // The query that found products is remembered as the scanned product code.
                        productCode = query;

                        if (responseProductList.productList.size() > 1) {
                            AlertDialogProductListRowClicked listener = responseProductListRow -> requestGetDocumentPositionList(mDocumentHead, responseProductListRow.id);

                            if (pickingIssuePositionsViewModel == null) {
                                AlertDialog productListDialog = CommonFunctions.getProductListDialog(mActivity, responseProductList, listener);
                                productListDialog.show();
                                return;
                            }

                            // Among several matches, a single product that is also on the document
                            // is taken without asking.
                            pickingIssuePositionsViewModel.loadDocumentProductIds(
                                    mDocumentHead.id,
                                    documentProductIds -> {
                                        ResponseProduct singleKnownProduct = CommonFunctions.getSingleKnownProduct(
                                                responseProductList,
                                                documentProductIds
                                        );

                                        if (singleKnownProduct != null) {
                                            listener.onAlertDialogStockListRowClicked(singleKnownProduct);
                                            return;
                                        }

                                        if (!mActivity.isFinishing()) {
                                            AlertDialog productListDialog = CommonFunctions.getProductListDialog(
                                                    mActivity,
                                                    responseProductList,
                                                    listener
                                            );
                                            productListDialog.show();
                                        }
                                    }
                            );
                        } else {
                            requestGetDocumentPositionList(mDocumentHead, responseProductList.productList.get(0).id);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseProductList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Fetches the positions for closing, stores them in mDocumentPositionList and runs the close
     * checks in the response.
     */
    public void getDocumentPositionList(ResponseDocumentHead responseDocumentHead) {

        String packingDate = "";
        if (packageDatePosition != null){
            packingDate =  new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition);
        }

        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);
        Call<ResponseDocumentPositionList> callRequest = apiClient.getIssuePickingDocumentPositionList(responseDocumentHead.id, false, null, packingDate);
        callRequest.enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    mDocumentPositionList = response.body();
                    checkClosePermissions(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Sends the stored position list for completion on the server and reports the result as a
     * toast.
     */
    public void requestDocumentAutoComplete(ResponseDocumentHead responseDocumentHead) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this);
        Call<Boolean> callRequest = apiClient.autoCompleteIssuePickingDocument(mDocumentPositionList, responseDocumentHead.id);
        callRequest.enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    if (response.body()) {
                        Toast.makeText(getApplicationContext(), "OK!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "NI OK", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Saves the package count. The document closes here when the save succeeds and either the
     * count is 0 or nothing else is needed: no services, no package types, and a carrier other
     * than 13, 2, 3, 20 and 19. For example, carrier 5 with no types closes here, while carrier 13
     * waits for the payer step.
     */
    public void requestSetNumberOfPackages(int id_document_head, int number_of_pakages) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseBoolean> callRerequestSetProductionSerialNuquestGetProductionSerialNumber = apiClient.setNumberOfPackagesOnDocumentHead(id_document_head, number_of_pakages, Session.getWorker(getApplicationContext()).getId_user());
        callRerequestSetProductionSerialNuquestGetProductionSerialNumber.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        if (response.body() != null) {
                            if (response.body().boolVal && deliveryServices != null && deliveryServices.size() == 0 && packageTypes.size() == 0 && deliveryCarrierId != 13 && deliveryCarrierId != 2 && deliveryCarrierId != 3 && deliveryCarrierId != 20 && deliveryCarrierId != 19 || (response.body().boolVal && number_of_pakages == 0)) {
                                requestCloseDocument(mDocumentHead, 0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Sends the chosen services; a true answer closes the document with 0 packages.
     */
    public void sendDeliveryCarrierServices(int id_document_head, List<ResponseAdditionalServices> services) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        RequestDocumentDeliveryServices requestDeliveryServices = new RequestDocumentDeliveryServices();
        requestDeliveryServices.DocumentHeadId = id_document_head;
        requestDeliveryServices.IdDeliveryCarrier = 3;
        requestDeliveryServices.Services = services;
        Call<ResponseBoolean> callRequest = apiClient.updateDocumentDeliveryServices(requestDeliveryServices);
        callRequest.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() != null) {
                        if (response.body().boolVal) {
                            requestCloseDocument(mDocumentHead, 0);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Saves a package type and waits for the result; a false answer is only logged.
     */
    public void sendPackageType(int id_document_head, int package_type) {
        RequestDocumentDeliveryServices requestDeliveryServices = new RequestDocumentDeliveryServices();
        requestDeliveryServices.DocumentHeadId = id_document_head;
        requestDeliveryServices.PackageType = package_type;

        Callable<ResponseBoolean> callable
                = () -> {
            Response<ResponseBoolean> requestPackageType = WebService.
                    createService(RestInterface.class, "AndroidCommonApi.svc/", this).setPackageType(requestDeliveryServices).execute();

            if (requestPackageType.body() == null || CommonFunctions.requestIsErrorJson(this, requestPackageType)) {
                return null;
            }

            return requestPackageType.body();
        };

        Future<ResponseBoolean> future;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        future = executor.submit(callable);
        executor.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            ResponseBoolean responseBoolean = future.get();
            if (responseBoolean != null) {
                if (!responseBoolean.boolVal) {
                    Log.e("sendPackageType", String.valueOf(R.string.sendPackageType_error));
                }
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(this, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(this, e);
        }
    }

    /**
     * Closes the document on the server with the number of packages as given: 0 from the courier
     * flows, 1 from the silent next order. Only a true answer leads to callDocumentsActivity.
     */
    public void requestCloseDocument(ResponseDocumentHead responseDocumentHead, Integer numberOfPackages) {
        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseBoolean> callRequest = apiClient.closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), responseDocumentHead.id, numberOfPackages);
        callRequest.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    if (response.body().boolVal) {
                        callDocumentsActivity();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Reloads the positions through the view model with an optional product filter and packing
     * date. When filtered by a product with exactly one visible line, that line's detail opens
     * with PRODUCT_PRECONFIRMED; for example, a scanned GTIN matching one line goes straight to
     * its detail.
     */
    public void requestGetDocumentPositionList(ResponseDocumentHead responseDocumentHead, Integer productId) {
        String packingDate = "";
        if (packageDatePosition != null){
            packingDate =  new SimpleDateFormat("yyyy-MM-dd").format(packageDatePosition);
        }

        if (pickingIssuePositionsViewModel != null) {
            Integer finalProductId = productId;
            pickingIssuePositionsViewModel.load(
                    responseDocumentHead.id,
                    productId,
                    packingDate.isEmpty() ? null : packingDate,
                    visibleLines -> {
                        if (finalProductId != null && visibleLines.size() == 1) {
                            DocumentPositionViewLine viewLine = visibleLines.get(0);
                            callPositionDetailActivityRefactored(
                                    mDocumentHead,
                                    viewLine,
                                    false,
                                    true
                            );
                        }
                    }
            );
        }
    }

    /**
     * Shows the note snackbar when the document has a worker note or other notes.
     */
    public void requestGetDocumentNote() {
        if (mDocumentHead == null) {
            return;
        }

        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseHeadNote> requestGetDocumentNote = apiClient.getDocumentNote(mDocumentHead.id, Session.getWorker(getApplicationContext()).getId_user());
        requestGetDocumentNote.enqueue(new Callback<ResponseHeadNote>() {
            @Override
            public void onResponse(Call<ResponseHeadNote> call, Response<ResponseHeadNote> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    ResponseHeadNote documentNote = response.body();
                    if (documentNote != null && (documentNote.workerNote != null || documentNote.otherNoteList != null && documentNote.otherNoteList.size() > 0)) {
                        showNoteSnackBar();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseHeadNote> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Skipped when setting 1027 is 1. The first non-empty note is shown once and kept in
     * noteMessage.
     */
    public void requestGetDocumentNotePopup() {
        if (mDocumentHead == null) {
            return;
        }

        if (Session.getDocumentSetting(1027, getApplicationContext()).getIntValue() == 1) {
            return;
        }

        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseNote> requestGetDocumentNotePopup = apiClient.GetDocumentNotePopup(String.valueOf(mDocumentHead.id));
        requestGetDocumentNotePopup.enqueue(new Callback<ResponseNote>() {
            @Override
            public void onResponse(Call<ResponseNote> call, Response<ResponseNote> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    ResponseNote responseNote = response.body();
                    if (!noteShown && responseNote != null && responseNote.message != null && !responseNote.message.isEmpty()) {
                        noteShown = true;
                        noteMessage = responseNote.message;
                        showNotePopup(responseNote);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseNote> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Works like the note popup but for internal notes; it is skipped when setting 1028 is 1 and
     * shown once.
     */
    public void requestGetDocumentInternalNotePopup() {
        if (mDocumentHead == null) {
            return;
        }

        if (Session.getDocumentSetting(1028, getApplicationContext()).getIntValue() == 1) {
            return;
        }

        RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseNote> requestGetDocumentNotePopup = apiClient.GetDocumentInternalNotePopup(String.valueOf(mDocumentHead.id));
        requestGetDocumentNotePopup.enqueue(new Callback<ResponseNote>() {
            @Override
            public void onResponse(Call<ResponseNote> call, Response<ResponseNote> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return;
                    ResponseNote responseNote = response.body();
                    if (!internalNoteShown && responseNote != null && responseNote.message != null && !responseNote.message.isEmpty()) {
                        internalNoteShown = true;
                        showNotePopup(responseNote);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseNote> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Loads the picking documents linked to this head for the info screen. A head id of -1 loads
     * nothing, and failures show the screen without them.
     */
    private void requestGetPickingDocumentList() {
        if (mDocumentHead != null && mDocumentHead.id != -1) {
            RestInterface apiClient = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
            Call<ResponsePickingDocumentList> requestGetPickingDocumentList = apiClient.getPickingDocumentListInformation(mDocumentHead.id);
            requestGetPickingDocumentList.enqueue(new Callback<ResponsePickingDocumentList>() {
                @Override
                public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                    if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                        showDocumentInfo(response.body().responsePickingDocumentList);
                    } else {
                        showDocumentInfo(null);
                    }
                }

                @Override
                public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                    showDocumentInfo(null);
                    CommonFunctions.requestShowFailure(mActivity, t);
                }
            });
        }
    }

    /**
     * Waits for the document's SSCC list and stores it on mDocumentHead. An error response stores
     * null, while an exception keeps the old list and is shown.
     */
    public void requestGetSsccList(int headId) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<List<RequestSsccData>> future;
        try {
            future = executor.submit(() -> {
                Response<List<RequestSsccData>> responseGetSsccList = WebService
                        .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                        .getSsccList(headId, null, null, false).execute();

                if (!CommonFunctions.requestIsErrorJson(mActivity, responseGetSsccList)) {
                    if (responseGetSsccList.body() == null) return null;
                    return responseGetSsccList.body();
                } else return null;
            });
            mDocumentHead.sscc_list = future.get();
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Creates the SSCC on the issue document and waits for the answer; success shows a snackbar
     * and reloads the positions.
     */
    private void requestCreateSSCCOnIssue(RequestCreateSscc requestCreateSscc) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future;
        try {
            future = executor.submit(() -> {
                Response<ResponseBoolean> response = WebService
                        .createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                        .createSsccOnIssue(requestCreateSscc).execute();

                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return null;
                    return response.body();
                } else return null;
            });
            ResponseBoolean responseBoolean = future.get();
            if (responseBoolean != null && responseBoolean.boolVal) {
                Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), requestCreateSscc.sscc), Snackbar.LENGTH_SHORT).show();
                requestGetDocumentPositionList(mDocumentHead, null);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Sends status 1309 for the SSCC to mark it broken down, and waits for the answer; success
     * reloads the positions and confirms with a snackbar.
     */
    private void requestSetSsccStatusBrokenDown(int idSscc) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future;
        try {
            future = executor.submit(() -> {
                Response<ResponseBoolean> response = WebService
                        .createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                        .updateSsccStatus(idSscc, 1309, false, true, mDocumentHead.id, mDocumentHead.id_document_type).execute();

                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    if (response.body() == null) return null;
                    return response.body();
                } else
                    return new ResponseBoolean();
            });

            ResponseBoolean responseBoolean = future.get();
            if (responseBoolean != null && responseBoolean.boolVal) {
                requestGetDocumentPositionList(mDocumentHead, null);
                Snackbar.make(clContainer, R.string.sscc_breakdown_sscc_succesfull, Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            executor.shutdown();
        }
    }


}
