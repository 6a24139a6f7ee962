package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.DefaultLocationAssignment;
import si.garleno.moboswms.DocumentNoteActivity;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.LotInformationDialogFragment;
import si.garleno.moboswms.QuickModeSettings;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.StockOverviewActivityV2;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.InputLinkPickingDocumentDialog;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.SupportClasses.QuickScanGs1Assembler;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.PickingDocumentPositionsRecyclerAdapter;
import si.garleno.moboswms.adapters.PickingDocumentRecyclerAdapter;
import si.garleno.moboswms.adapters.SsccListAdapter;
import si.garleno.moboswms.documents.pickingsearch.PickingSearchActivity;
import si.garleno.moboswms.documents.refund.RefundDocumentsActivity;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.ProductLotInformation;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.SwipeController;
import si.garleno.moboswms.domain.SwipeControllerActions;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.request.RequestSsccResult;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetailList;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.ResponseDocumentStatistic;
import si.garleno.moboswms.domain.response.ResponseHeadNote;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseNote;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingDocumentList;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseQuickScan;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.ui.component.ActionItem;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;
import si.garleno.moboswms.ui.component.MenuItemsComposableKt;

/**
 * Retrofit callbacks enqueued here are delivered on the Android main thread, so they update fields
 * and views directly. The executor-based helpers work differently: they run a synchronous call on
 * a one-thread pool and block the calling thread on Future.get until it returns.
 */
public class ReceivePickingDocumentPositionsActivity extends AppCompatActivity {

    /**
     * Distinct picking_head values of the last normal position list, rebuilt by
     * requestGetDocumentPositionList. More than one entry makes rows show their picking head
     * number, and an order-number scan only requests a link for an ERP head not already in this
     * list.
     */
    private List<String> linkedErpNumberList = new ArrayList<>();

    /**
     * Anchor view for every Snackbar shown by this activity.
     */
    @BindView(R.id.activity_receive_picking_document_positions_cl_container) CoordinatorLayout clContainer;

    @BindView(R.id.fab_receive_picking_document_positions) FloatingActionMenu fab;

    /**
     * Legacy count label, refreshed by CommonFunctions.refreshPositionSumAmountView next to the
     * Compose counters.
     */
    @BindView(R.id.content_document_positions_tv_number_of_positions) TextView tvCount;

    /**
     * Shows visible versus total linked positions; refreshDocumentStatistics makes it visible only
     * in history-only mode.
     */
    @BindView(R.id.content_receive_picking_document_positions_statistic) TextView tvStatistic;
    @BindView(R.id.content_receive_picking_document_positions_tv_empty_list) TextView tvEmptyListNotification;
    /**
     * Recycler that receives the swipe helper, the swipe-drawing decoration and the scroll target
     * computed in refreshDocumentPositionList.
     */
    @BindView(R.id.content_receive_picking_document_positions_rv_position) RecyclerView rvDocumentPositions;
    /**
     * Focus target: every scan moves focus here before it is handled, see setFocusToTvTitle.
     */
    @BindView(R.id.content_receive_picking_document_positions_tv_title) TextView tvTitle;

    /**
     * Non-null only while the supplier palette code dialog opened by AnalyseBarcode is showing.
     * While it is set, onResume, onPause and the GS1 assembler callback leave the barcode listener
     * alone; the dialog's own listener sets the field back to null. The serial and lot dialogs use
     * locals and do not touch this field.
     */
    public InputDetailDialog inputDetailDialog;

    /**
     * Opens the GS1 assembler screen with an optional partly parsed GS1; its result is handled by
     * the callback registered in onCreate.
     */
    ActivityResultLauncher<GS1> GS1AssemblerLauncher;
    String sourceActivity;
    String mFilterQuery;
    /**
     * Characters typed by a keyboard-wedge scanner since the last ENTER; filled and emptied only
     * in dispatchKeyEvent.
     */
    String scanBuffer = "";
    /**
     * Supplier palette code entered for an unlisted SSCC. It is attached to the next SSCC request,
     * in createOrUpdateSscc or buildAndSendQuickScan, and reset to an empty string there, so it
     * does not carry over to a second pallet.
     */
    String supplierPaletteCode = "";
    Boolean isGS1AssemlerSuccesful = false;
    /**
     * Same object as this, set in onCreate and used as the context inside callbacks and lambdas.
     */
    Activity mActivity;
    WorkerMenu workerMenu;
    ResponseDocumentHead mDocumentHead;
    /**
     * Last position list from the server. Each list request replaces it wholesale, while SSCC
     * codes and deviation flags are written onto its entries in place. Swipe indexes and the saved
     * jump position refer to this list's order after sorting.
     */
    ResponseDocumentPositionList mDocumentPositionList;
    MenuItem mSearchMenuItem;
    SearchView mSearchView;
    private PickingDocumentPositionsRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private PickingDocumentPositionsRecyclerAdapter.OnExpandDetailInformationListener mOnExpandDetailInformationListener;
    SwipeController swipeController;
    Boolean fromPickingSearch;
    List<WorkerMenu> mWorkerMenuList;
    /**
     * Read from the REFUND extra (false when absent) and possibly turned true by checkIfRefund. It
     * picks the list activity to return to after closing, is passed to detail screens and feeds
     * the component check before closing.
     */
    Boolean refund;
    /**
     * Paging state for requestGetPickingDocumentList: the offset restarts at 0 for a new query and
     * grows by mQueryLimit each time more is requested.
     */
    private String mQueryContent;
    private int mQueryOffset = 0;
    private int mQueryLimit = 20;

    /**
     * ERP head number of the picking document found by the last order-number scan;
     * refreshDocumentPositionList auto-opens the first filtered position whose picking_head equals
     * it.
     */
    private String currentErpNumber = "";
    /**
     * Raw text of the current scan. It is sent as the quick scan's full barcode, used as the
     * duplicate key in scanList and replayed after the palette code dialog. Cleared once a quick
     * scan is answered, rejected as a duplicate or fails.
     */
    private String barcodeFull = null;
    /**
     * Product code of the current scan: the GTIN for GS1 codes, otherwise the raw barcode or the
     * search query. It travels to detail screens as SCANNED_PRODUCT_CODE and is cleared in
     * onResume and after quick scans.
     */
    private String productCode = null;
    /**
     * When false, the legacy close path skips its confirmation dialog. It is set false only after
     * the user has already confirmed closing despite amount mismatches, and set true again on the
     * normal close path.
     */
    private boolean showAlert = true;
    /**
     * Scroll restore state: jumpToPosition holds a tapped row index and idPositionClicked the
     * id_picking_position of an auto-opened row. refreshDocumentPositionList consumes both and
     * resets them to 0.
     */
    private int jumpToPosition = 0;
    private int idPositionClicked = 0;
    /**
     * Set by the first updateComposeContent call, which swaps the content view to the Compose
     * view; later calls only push new data into it.
     */
    private boolean isComposeViewInitialized = false;

    /**
     * Set once the document is closed and navigation back has started, so onResume stops
     * requesting note popups.
     */
    private boolean documentIsClosed = false;


    /**
     * Keep each note popup to one showing per activity instance, although onResume requests both
     * notes on every resume.
     */
    public boolean noteShown = false;
    public boolean internalNoteShown = false;
    /**
     * Barcodes treated as already scanned. fillScanList rebuilds it from the server's per-position
     * scan records, each quick scan adds its barcode before posting, and the follow-up dialogs
     * remove that barcode again so the same scan can be resubmitted with the extra data.
     */
    List<String> scanList = new ArrayList<>();
    /**
     * Last GS1 parse from barcodeScannerFired; showDueDateInput uses its best-before date as the
     * picker default.
     */
    private GS1 gs1AnalyseResult = new GS1();

    @Override
    protected void attachBaseContext(Context newBase) {
        // A missing preference falls back to the device language, and the stored value "default"
        // is mapped to it as well. The wrapped base context makes every resource of this activity
        // load in the chosen locale.
        String language = PreferenceManager.getDefaultSharedPreferences(newBase)
                .getString("pref_header_language", Locale.getDefault().getLanguage());
        if (language != null && !language.isEmpty() && language.equals("default")) {
            language = Locale.getDefault().getLanguage();
        }
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keyboard-wedge handling while the global hook is on: printable key-down characters are
        // buffered, the ENTER key-down is swallowed when text is buffered, and the ENTER key-up
        // hands the buffer over as one scan. Example: a scanner typing 1, 2, 3 and ENTER yields
        // barcodeScannerFired("123"); the digit keys still go on to super, only ENTER is consumed.
        // Keys without a Unicode character, such as shift, are not buffered, and ENTER with an
        // empty buffer passes through normally.
        if (IFC.scanDispatchHookEnabled) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        if (event.getUnicodeChar(event.getMetaState()) != 0) {
                            scanBuffer += (char) event.getUnicodeChar(event.getMetaState());
                        }
                    } else if (!scanBuffer.isEmpty()) {
                        return true;
                    }
                    break;
                }
                case KeyEvent.ACTION_UP: {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (!scanBuffer.isEmpty()) {
                            // Focus moves off whatever view held it before the scan is handled.
                            setFocusToTvTitle();
                            barcodeScannerFired(scanBuffer);
                            // The buffer is emptied after the hand-over so the next scan starts
                            // clean.
                            scanBuffer = "";
                            return true;
                        }
                    }
                    break;
                }

            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Focusable-in-touch-mode must be set first, because a view that is not focusable in touch
     * mode cannot take focus while the device is in touch mode. The null check covers a title view
     * that is not bound.
     */
    private void setFocusToTvTitle() {
        if (tvTitle != null) {
            tvTitle.setFocusableInTouchMode(true);
            tvTitle.requestFocus();
        }
    }


    /**
     * Setup order matters: views are bound and extras read before createEvents and the later steps
     * that use mDocumentHead. The GS1 launcher is registered here because activity-result
     * registration has to happen before the activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_picking_document_positions);
        ButterKnife.bind(this);
        composeView = new ComposeView(this);
        composeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The counter label text is handed to the Compose state before any list is shown.
        DocumentPositionComposableKt.createDocumentCountersState(getString(R.string.content_document_positions_tv_number_of_positions));
        mActivity = this;

        // Fetch sort setting early
        PositionSortHelper.fetchSortSetting(this);

        // Fresh duplicate list; it is refilled by fillScanList when positions load.
        scanList = new ArrayList<>();

        // DOCUMENT_HEAD must be present, as onCreate and later methods use mDocumentHead directly.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            mDocumentHead = extra.getParcelable("DOCUMENT_HEAD");
            mFilterQuery = extra.getString("SPECIFIC_PRODUCT");
            sourceActivity = extra.getString("SOURCE_ACTIVITY");
            workerMenu = extra.getParcelable("WORKER_MENU");
            // Bundle.getBoolean returns false for a missing key, so both flags default to false.
            fromPickingSearch = extra.getBoolean("PICKING_SEARCH");
            refund = extra.getBoolean("REFUND");
            if (extra.getSerializable("WORKER_MENU_LIST") != null) {
                mWorkerMenuList = (List<WorkerMenu>) extra.getSerializable("WORKER_MENU_LIST");
            }
        }


        setSupportActionBar((Toolbar) findViewById(R.id.activity_receive_picking_document_positions_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        createEvents();
        // Runs only on a fresh start, passing null for the receive-picking ground location key; a
        // recreation with saved state skips it.
        if (savedInstanceState == null) {
            CommonFunctions.setGroundLocationBarcode(
                IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE,
                    null, mActivity);
        }

        // Settings are fetched asynchronously only for worker menu document type 100; the reply is
        // stored in Session, where Session.getDocumentSetting later reads it.
        if(workerMenu != null && workerMenu.getId_document_type() == 100){
            requestGetDocumentSettings(mDocumentHead.document_erp_setting_id);
        }

        // The preference key includes the ERP setting id, e.g. show_position_history_only_42 for
        // setting 42, so each document kind keeps its own history-only switch. The flag decides in
        // requestProductsFilterQuery whether an unfiltered load uses the history list.
        showOnlyHistoryActions = CommonFunctions.getBooleanPreference(this, String.format("%s_%s", "show_position_history_only", mDocumentHead.document_erp_setting_id));
        DocumentPositionComposableKt.updateShowHistoryOnlyState(showOnlyHistoryActions);

        // Pending GS1 state starts cleared. The assembler collects partial GS1 scans when
        // automatic combining is on: pending changes feed the Compose banner, a finished
        // combination goes out as one quick scan through sendAssembledQuickScan, and a conflict
        // only shows a snackbar.
        DocumentPositionComposableKt.updateQuickModeGs1Pending(null, 0);
        gs1Assembler = new QuickScanGs1Assembler(this, new QuickScanGs1Assembler.Listener() {
            @Override
            public void onPendingChanged(String title, int seconds) {
                DocumentPositionComposableKt.updateQuickModeGs1Pending(title, seconds);
            }

            @Override
            public void onAssembled(GS1 gs1, String barcodeFull) {
                sendAssembledQuickScan(gs1, barcodeFull);
            }

            @Override
            public void onConflict(String message) {
                Snackbar.make(clContainer, message, Snackbar.LENGTH_SHORT).show();
            }
        });
        gs1Assembler.enableSerialTypeLookup();
        // The Compose banner's two buttons either send the collected parts now or drop them.
        DocumentPositionComposableKt.setQuickModeGs1PendingActions(
            () -> gs1Assembler.flush(),
            () -> gs1Assembler.cancel()
        );

        if(CommonFunctions.getBooleanPreference(this, "quickmode_enabled")){
            Snackbar.make(clContainer, R.string.quick_mode_enabled_pop_up_message, Snackbar.LENGTH_LONG).show();
        }

        // Swipe right opens the note dialog of the position at that adapter index, looked up in
        // mDocumentPositionList, so the list order must match what is displayed.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                AlertDialog dialog = CommonFunctions.getDocumentPositionNoteDialog(
                        mActivity, mDocumentPositionList.documentPositionList.get(position).id);
                if (dialog != null) {
                    dialog.show();
                }
                super.onRightClicked(position);
            }
        }, this);

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(rvDocumentPositions);

        // The decoration redraws the swipe buttons on each drawing pass of the recycler.
        rvDocumentPositions.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        // Postal delivery data is preloaded for this document; closeDocument waits for this
        // preload to finish before opening FinalEdit.
        PostalDeliveryFunctions postalDeliveryFunctions = new PostalDeliveryFunctions();
        postalDeliveryFunctions.preloadCommonDataForDocument(
            mDocumentHead.id,
            this,
            true
        );
        GS1AssemblerLauncher = registerForActivityResult(
                new GS1AssemblerContract(),
                new ActivityResultCallback<GS1>() {
                    @Override
                    public void onActivityResult(GS1 result) {
                        // A cancelled assembler returns null and only resets the started flag.
                        if(result == null){
                            GS1AssemblerLauncherStarted = false;
                            return;
                        }
                        isGS1AssemlerSuccesful = true;

                        // Re-attach the scan listener unless the palette code dialog currently
                        // owns scanning.
                        if(inputDetailDialog == null) {
                            setBarcodeListener();
                        }
                        // An empty raw barcode is passed, so AnalyseBarcode works from the
                        // assembled GS1 alone; a GTIN in it replaces the empty barcode.
                        AnalyseBarcode("", result);
                    }
                }
        );

        // The first call, with no data, switches the screen to the Compose view and builds its
        // menu before any list has loaded.
        updateComposeContent(null, false);
        // Only a document not already flagged as a refund is checked with the server.
        if(!refund){
            checkIfRefund(mDocumentHead.id);
        }
    }

    /**
     * Synchronous lookup run on a one-thread executor while the caller waits behind a wait
     * message. It can only turn refund from false to true: a false answer, an error reply or an
     * exception leaves the flag as it was.
     */
    private void checkIfRefund(int id){
        ExecutorService service = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = service.submit(
               () -> {
                   Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                           .checkIfRefund(id);
                   Response<ResponseBoolean> response = call.execute();
                   if (CommonFunctions.requestIsErrorJson(mActivity, response)) {
                       return null;
                   }
                   return response.body();
               });
        // shutdown lets the submitted call finish; it only stops the pool from accepting new
        // tasks.
        service.shutdown();
        try{
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            ResponseBoolean serviceResult = future.get();

            if(serviceResult != null){
                if (serviceResult.boolVal) {
                    refund = serviceResult.boolVal;
                }
            }
        }
        catch (InterruptedException | ExecutionException ex) {
            CommonFunctions.requestShowFailure(mActivity, ex);
        }
    }


    /**
     * Options menu of the classic toolbar. Search submit runs the product query directly, and the
     * close button clears the Compose search field and reloads the unfiltered list through
     * startSearch(null).
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document_positions_receive_picking, menu);

        // Search View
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
                        if (newText != null && newText.isEmpty()) {

                        }
                        return false;
                    }
                });

                ImageView closeBtn = mSearchView.findViewById(R.id.search_close_btn);
                if (closeBtn != null) {
                    closeBtn.setOnClickListener(v -> {
                        ClickUtils.preventTwoClick(v);
                        startSearch(null);
                    });
                }
            }
        }

        // Make Add Item Without Order Link Item visible
        MenuItem addItemWithoutOrderLinkMenuItem = menu.findItem(R.id.action_add_item_without_order_link);
        if (addItemWithoutOrderLinkMenuItem != null) {
            addItemWithoutOrderLinkMenuItem.setVisible(true);
        }

        // Set 'Go back to positions when processed position' item status
        MenuItem goBackToPositionsWhenProcesedItem = menu.findItem(R.id.action_go_back_to_positions_when_position_processed);
        if (goBackToPositionsWhenProcesedItem != null) {
            goBackToPositionsWhenProcesedItem.setChecked(
                    CommonFunctions.getBooleanPreference(this, "go_back_to_positions_when_position_processed"));
        }

        MenuItem showLinkMenuItem = menu.findItem(R.id.action_show_link);
        // && binds tighter than ||, so the link item is hidden when id_document_type is 18 or
        // pickingDocumentType is 18; setMenuItems applies the same rule to the Compose menu.
        if(mDocumentHead.id_document_type != null && mDocumentHead.id_document_type == 18 || mDocumentHead.pickingDocumentType == 18) {
            showLinkMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * Nothing is handled here; document actions come through the Compose menu listener built in
     * createEvents.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs on start and after each return from a detail screen: it clears the scanned product
     * code, reattaches the scanner, asks for note popups while the document is open, reloads the
     * list with the current filter and refreshes the SSCC list and the quick-mode SSCC label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        productCode = null;

        if(inputDetailDialog == null) {
            setBarcodeListener();
        }

        if(!documentIsClosed)
        {
            requestGetDocumentNotePopup();
            requestGetDocumentInternalNotePopup();
        }

        startSearch(mFilterQuery);

        // scanList is emptied here and refilled by fillScanList when the reload started above
        // returns.
        scanList = new ArrayList<>();

        getSsccList();
        DocumentPositionComposableKt.updateQuickModeSsccCode(this);
    }

    /**
     * Scans from the scanner service follow the same path as keyboard-wedge scans.
     */
    private void setBarcodeListener() {
        BarcodeScanFlow.setBarcodeListener(barcode -> {
            setFocusToTvTitle();
            barcodeScannerFired(barcode);
        },  this);
    }


    /**
     * Fetches the document's SSCC list on a one-thread executor and blocks the calling thread
     * until it arrives. A non-null reply replaces mDocumentHead.sscc_list wholesale; an error
     * reply or null body keeps the previous list, and exceptions are shown as a failure.
     */
    public void getSsccList(){
        ExecutorService service = Executors.newFixedThreadPool(1);
        try {
            Future<List<RequestSsccData>> result = service.submit(() -> {
                Call<List<RequestSsccData>> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                        .getSsccList(mDocumentHead.id, null, null, false);
                Response<List<RequestSsccData>> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    return null;
                }
                return response.body();
            });

            List<RequestSsccData> dto = result.get();
            if(dto != null) {
                if (mDocumentHead.sscc_list == null) {
                    mDocumentHead.sscc_list = new ArrayList<>();
                }

                mDocumentHead.sscc_list = dto;
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }
    }

    /**
     * Leaving the screen sends any partly assembled GS1 code instead of holding it, and the
     * scanner listener is released unless the palette code dialog is still open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(inputDetailDialog == null) {
            BarcodeScanFlow.clearBarcodeListener();
        }
        if (gs1Assembler != null) {
            gs1Assembler.flush();
        }
    }

    /**
     * Builds the click and menu listeners used by the Compose view and the legacy recycler
     * adapter, and fixes two per-document switches: the FAB is hidden for document type 21, and
     * allowOnlyServices becomes the inverse of document setting 2001 (value 1 gives false, any
     * other value true).
     */
    private void createEvents() {
        rvDocumentPositions.setLayoutManager(new WrapContentLinearLayoutManager(this));
        if (mDocumentHead.id_document_type != null && mDocumentHead.id_document_type == 21) {
            fab.setVisibility(View.GONE);
        }

        if(Session.getDocumentSetting(2001, getApplicationContext()).getIntValue() == 1) {
            allowOnlyServices = false;
        }
        else {
            allowOnlyServices = true;
        }


        // Row tap: the index is kept for scrolling back later. The expanded location view opens
        // only when the destination location has descendants, its blockade is not 1, the position
        // already has a detail with a non-zero amount and its bookkeeping type is not 2; otherwise
        // the single detail screen opens for a result. The detail check makes a blocking server
        // call and, by short-circuiting, runs only after the first two tests pass.
        mOnItemClickListenerCompose = new DocumentPositionInterfaces.DocumentPositionOnItemClickListener() {
            @Override
            public void onPositionClicked(ResponseDocumentPosition responseDocumentPosition, int position) {
                jumpToPosition = position;
                //reset swipe view
                swipeController.Reset();

                DocumentPosition documentPosition = new DocumentPosition();
                documentPosition.fillData(responseDocumentPosition);
                if (mDocumentHead.location_to_has_descendants && (mDocumentHead.location_to_blockade != 1) && !isPositionDetailListEmpty(responseDocumentPosition) && documentPosition.getIdBookkeepingType() != 2)
                    callPositionExpandedViewActivity(mDocumentHead, documentPosition, false);
                else {
                    callNewPositionDetailActivity(mDocumentHead, documentPosition, true, false);
                }
            }

            @Override
            public void onProductInactive(ResponseDocumentPosition responseDocumentPosition) {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                        getString(R.string.BLX_43),
                        responseDocumentPosition.product_code,
                        R.drawable.ic_warning_white_48dp,
                        mActivity,
                        null);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onProductNoStock(ResponseDocumentPosition responseDocumentPosition) {
                Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
                intent.putExtra("PRODUCT", responseDocumentPosition.product_id);
                intent.putExtra("WAREHOUSE_ID", mDocumentHead.location_from_id);
                startActivity(intent);
            }
        };

        // Compose menu actions keyed by ActionItem id; unknown ids are ignored.
        mMenuItemClickListenerCompose = new DocumentPositionInterfaces.MenuItemClickListener() {
            @Override
            public void onMenuItemClickListener(ActionItem actionItem) {
                switch (actionItem.getId()) {
                    case 1: // search
                        requestProductsFilterQuery((String) actionItem.getSearchText().getValue());
                        break;
                    // After a sort mode is chosen the list is reloaded with the current filter,
                    // and refreshDocumentPositionList applies the new order.
                    case 27: // sort
                        PositionSortHelper.showSortDialog(mActivity,
                            PositionSortHelper.getSortMode(mActivity),
                            sortMode -> startSearch(mFilterQuery));
                        break;
                    case 2: // close document
                        onCloseDocumentClick();
                        break;
                    case 15: // document notes
                        goToDocumentNoteActivity();
                        break;
                    case 4: // link picking document
                        showPickingDocumentLinkInput();
                        break;
                    case 12: // document information
                        prepareAndShowDocumentInfo();
                        break;
                    // Uses the source warehouse and falls back to the destination when the
                    // document has no source.
                    case 5: // default locations
                        Intent intent = new Intent(getApplicationContext(), DefaultLocationAssignment.class);
                        intent.putExtra("WAREHOUSE_ID", (mDocumentHead.location_from_id != null) ? mDocumentHead.location_from_id : mDocumentHead.location_to_id);
                        startActivity(intent);
                        break;
                    case 6: // add empty position
                        callNewPositionDetailActivity(mDocumentHead, null, false, false);
                        break;
                    case 7: // quick mode settings
                        Intent quickModeSettings = new Intent(getApplicationContext(), QuickModeSettings.class);
                        quickModeSettings.putExtra("WAREHOUSE_ID", mDocumentHead.location_to_id);
                        quickModeSettings.putExtra("DOCUMENT_HEAD", mDocumentHead);
                        startActivity(quickModeSettings);
                        break;

                    // Toggles the stored preference and mirrors the new value into the item's
                    // checked state so the menu updates at once.
                    case 8: // go back to positions when processed
                        boolean goBackToPositionsIsChecked = CommonFunctions.getBooleanPreference(mActivity, "go_back_to_positions_when_position_processed");
                        CommonFunctions.setBooleanPreference(mActivity, "go_back_to_positions_when_position_processed", !goBackToPositionsIsChecked);
                        actionItem.isChecked().setValue(!goBackToPositionsIsChecked);
                        break;

                    case 11: // sscc breakdown
                        showAlertDialogSsccPicker(mDocumentHead.sscc_list);
                        break;

                    // Launches the assembler with no prefilled data.
                    case 13: // gs1 assembler
                        GS1AssemblerLauncher.launch(null);
                        break;

                    case 20: // sscc details
                        Intent i = new Intent(getApplicationContext(), SsccDetailsActivity.class);
                        startActivity(i);
                        break;

                    default:
                        break;
                }
            }
        };

        // Listener for the legacy recycler adapter with the same rules as the Compose listener,
        // except that the blocking detail check runs before the blockade test, so its server call
        // is made for a blocked location too.
        mOnItemClickListener = new PickingDocumentPositionsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onPositionClicked(ResponseDocumentPosition responseDocumentPosition, int position) {
                jumpToPosition = position;
                //reset swipe view
                swipeController.Reset();

                DocumentPosition documentPosition = new DocumentPosition();
                documentPosition.fillData(responseDocumentPosition);
                if (mDocumentHead.location_to_has_descendants && !isPositionDetailListEmpty(responseDocumentPosition) && mDocumentHead.location_to_blockade != 1 && documentPosition.getIdBookkeepingType() != 2)
                    callPositionExpandedViewActivity(mDocumentHead, documentPosition, false);
                else {
                    callNewPositionDetailActivity(mDocumentHead, documentPosition, true, false);
                }
            }

            @Override
            public void onProductInactive(ResponseDocumentPosition responseDocumentPosition) {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                        getString(R.string.BLX_43),
                        responseDocumentPosition.product_code,
                        R.drawable.ic_warning_white_48dp,
                        mActivity,
                        null);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onProductNoStock(ResponseDocumentPosition responseDocumentPosition) {
                Intent intent = new Intent(getApplicationContext(), StockOverviewActivityV2.class);
                intent.putExtra("PRODUCT", responseDocumentPosition.product_id);
                intent.putExtra("WAREHOUSE_ID", mDocumentHead.location_from_id);
                startActivity(intent);
            }
        };

        mOnExpandDetailInformationListener = position ->
                Toast.makeText(mActivity, "Naredi prikaz detajlov", Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the position's details synchronously, passing location -1, and returns false at the
     * first detail whose amount is not zero. A position without an id, a failed lookup or a list
     * of zero amounts all count as empty. Example: amounts 0 and 5 give false; a single 0 gives
     * true.
     */
    private boolean isPositionDetailListEmpty(ResponseDocumentPosition documentPosition) {

        if(documentPosition.id != null) {
            ResponseDocumentPositionDetailList responseDocumentPositionDetailList = requestGetPositionDetails(documentPosition.id);

            List<ResponseDocumentPositionDetail> documentPositionDetailList = responseDocumentPositionDetailList != null ? responseDocumentPositionDetailList.documentPositionDetailList : new ArrayList<>();

            for (ResponseDocumentPositionDetail responseDocumentPositionDetail : documentPositionDetailList
            ) {
                if (!responseDocumentPositionDetail.getDetailAmount().equals(BigDecimal.ZERO)) {
                    return false;
                }

            }
            return true;
        }

        return true;
    }

    private void onFabClicked() {
        callNewPositionDetailActivity(mDocumentHead, null, false, false);
    }

    /**
     * Fetches document settings asynchronously and stores them in Session; nothing is requested
     * without a worker menu.
     */
    public void requestGetDocumentSettings(int idDocumentErpSetting) {
        if (workerMenu == null) return;
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDocumentSettingList> call = restService.getDocumentSettings(idDocumentErpSetting);
        call.enqueue(new Callback<ResponseDocumentSettingList>() {
            @Override
            public void onResponse(Call<ResponseDocumentSettingList> call, Response<ResponseDocumentSettingList> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response))
                    return;

                if(response.body() == null)
                    return;

                ResponseDocumentSettingList responseDocumentSettingList = response.body();
                Session.setDocumentSettings(responseDocumentSettingList, ReceivePickingDocumentPositionsActivity.this.getApplicationContext());
            }

            @Override
            public void onFailure(Call<ResponseDocumentSettingList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /*region Scan and analyze barcode*/
    private void barcodeScannerFired(String barcode) {
        // Entry point for every scan: the raw text is kept for the quick scan request, the
        // duplicate check and a later replay, and the GS1 parse is kept for due-date defaults.
        barcodeFull = barcode;
        gs1AnalyseResult = new GS1Parser().parse(barcode, getApplicationContext());
        AnalyseBarcode(barcode, gs1AnalyseResult);
    }


    /**
     * Routes one scan. synchronized keeps two calls from interleaving on the shared scan fields of
     * this activity. SSCC handling runs first, then the scan is processed as an order link, a
     * quick scan or a list search, and finally a listed SSCC is registered on the server.
     */
    private synchronized void AnalyseBarcode(String barcode, GS1 GS1Result) {
        // Check if barcode is gs1-parsed
        if (GS1Result != null) {
            // For a GS1 code with a GTIN, the GTIN becomes both the product code and the search
            // text, so the search matches the product rather than the whole GS1 string.
            if (GS1Result.isGS1() && GS1Result.getGtin() != null) {
                productCode = GS1Result.getGtin();
                barcode = GS1Result.getGtin();
            }
        }

        // A new SSCC flushes any GS1 parts still waiting in the assembler before pallet handling
        // starts.
        if (gs1Assembler != null && GS1Result != null
                && GS1Result.getSscc() != null && !GS1Result.getSscc().isEmpty()) {
            gs1Assembler.flush();
        }

        boolean quickModeActive = CommonFunctions.getBooleanPreference(this, "quickmode_enabled");
        Integer quickModeLocationId = CommonFunctions.getIntPreference(this, "quickmode_location_id");
        boolean quickModeSsccEnabled = quickModeActive && CommonFunctions.isQuickModeSsccTrackingEnabled(this);
        // With quick-mode SSCC tracking the scanned SSCC becomes the document's active pallet. A
        // scan holding only the SSCC (one parsed AI or fewer) ends here; one that also carries,
        // say, a GTIN and a count goes on to be processed as a product scan on that pallet.
        if (GS1Result != null && GS1Result.getSscc() != null && !GS1Result.getSscc().isEmpty()
                && quickModeSsccEnabled) {
            if (GS1Result != null) {
                activateQuickModeSscc(GS1Result.getSscc());
                if (GS1Result.getParsedAICount() <= 1) {
                    return;
                }
            }
        }

        // True whenever tracking is on and an active SSCC exists, including one stored just above;
        // the listed-SSCC check below is then skipped and ssccListed stays false.
        boolean quickModeSsccConflict = quickModeSsccEnabled && isQuickModeSsccSet();
        boolean ssccListed = false;
        if (!quickModeSsccConflict &&
                GS1Result != null && GS1Result.getSscc() != null && !GS1Result.getSscc().isEmpty()) {
            // Outside quick mode the check position gets location -1.
            Integer resolvedLocationId = quickModeActive
                    ? CommonFunctions.getIntPreference(this, "quickmode_location_id")
                    : -1;
            ssccListed = CommonFunctions.createOrUpdateSsccCheckPosition(
                    mDocumentHead,
                    mDocumentPositionList,
                    resolvedLocationId,
                    GS1Result,
                    this
            );
        }

        if(GS1Result != null && GS1Result.getSscc() != null) {
            if(ssccListed) {
                // Only when document setting 1090 is 1 and no palette code has been entered yet:
                // an SSCC not yet in the document's SSCC list makes the user enter the supplier
                // palette code, after which the whole scan is replayed from barcodeFull with the
                // code set, so this prompt is skipped the second time. An empty entry abandons the
                // scan.
                if(supplierPaletteCode.isEmpty() && Session.getDocumentSetting(1090, mActivity).getIntValue() == 1){
                    Boolean isListedSscc = false;
                    for (RequestSsccData ssccData : mDocumentHead.sscc_list) {
                        if(ssccData.Code.equals(GS1Result.getSscc())){
                            isListedSscc = true;
                            break;
                        }
                    }

                    if (!isListedSscc) {
                        // Sscc is not on the document yet. Ask for supplier palette code
                        InputDetailDialog.DialogListener listener = paletteCodeResult -> {
                            inputDetailDialog = null;
                            if(paletteCodeResult == null || paletteCodeResult.isEmpty()) {
                                return;
                            }
                            supplierPaletteCode = paletteCodeResult;
                            barcodeScannerFired(barcodeFull);
                        };
                        inputDetailDialog = new InputDetailDialog(mActivity, null, listener, getString(R.string.scan_supplier_palette_code), true, null, true);
                        inputDetailDialog.show();
                        return;
                    }
                }
            }
        }

        // A scanned sscc is processed further only if it carries additional data and is listed or tracked in quick mode
        boolean processScan = GS1Result == null || GS1Result.getSscc() == null
                || (GS1Result.getParsedAICount() > 1 && (ssccListed || quickModeSsccConflict));
        // Cases: a scan without SSCC is processed; an SSCC with further AIs is processed only when
        // it was listed or tracked; an SSCC alone is not processed as a product and is only
        // registered below.
        if (processScan) {
            // An order-number AI links the matching picking document instead of searching
            // positions.
            if (GS1Result != null && GS1Result.getOrderNumber() != null) {
                requestGetPickingDocumentList(GS1Result.getOrderNumber(), false);
            }
            else {
                if (quickModeActive) {
                    // Sscc has to be scanned first when quick mode sscc tracking is enabled
                    if (quickModeSsccEnabled && !isQuickModeSsccSet()) {
                        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                                getString(R.string.sscc_partial_receive_scan_sscc_first),
                                null,
                                R.drawable.ic_warning_white_48dp,
                                mActivity,
                                null);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                        return;
                    }

                    // Non-GS1 scans use the raw barcode as the product code.
                    if (productCode == null) {
                        productCode = barcode;
                    }

                    requestQuickScan(GS1Result);
                } else {
                    // Outside quick mode the scan only filters the position list.
                    startSearch(barcode);
                }
            }
        }

        // A listed SSCC is registered only when it came with one or two AIs, e.g. the SSCC alone
        // or SSCC plus GTIN; with three or more AIs only the product part above is handled.
        if(GS1Result != null) {
            if(ssccListed && (GS1Result.getParsedAICount() == 1 || GS1Result.getParsedAICount() == 2)){
                createOrUpdateSscc(GS1Result.getSscc());
            }
        }
    }

    /**
     * Registers an SSCC with the document's loaded positions. The request carries the id of every
     * loaded position (null ids skipped) and the pending palette code, which is cleared right
     * after. When document setting 1092 or 1093 is 1, unassigned detail amounts are first checked
     * against the products' pack amounts; a mismatch asks the user, whose confirming button sends
     * the request anyway, and an empty aggregate skips the check.
     */
    public void createOrUpdateSscc(String sscc){

        RequestCreateSscc requestCreateSscc = new RequestCreateSscc();

        requestCreateSscc.sscc = sscc;
        requestCreateSscc.id_document_head = mDocumentHead.id;
        requestCreateSscc.id_document_position_list = new ArrayList<Integer>();
        if(mDocumentPositionList != null && mDocumentPositionList.documentPositionList != null){
            for (ResponseDocumentPosition position : mDocumentPositionList.documentPositionList) {
                if(position != null){
                    if(position.id != null)
                        requestCreateSscc.id_document_position_list.add(position.id);
                }
            }
        }
        requestCreateSscc.supplier_palette_code = supplierPaletteCode;
        supplierPaletteCode = "";

        String allPositionMessages = "";
        boolean amountInPack1Check = Session.getDocumentSetting(1092, mActivity).getIntValue() == 1;
        boolean amountInPack2Check = Session.getDocumentSetting(1093, mActivity).getIntValue() == 1;

        if(amountInPack1Check || amountInPack2Check){
            // Sscc amount does not match AmountInPack1 or AmountInPack2 confirmation
            List<ResponseDocumentPositionDetail> ssccUnassignedDetails = requestGetSSCCUnassignedDetails(mDocumentHead.id);
            // Blocking fetch of details without SSCC; null stands for an error or an empty list.
            // The amounts are then aggregated per product against the head's SSCC list.
            Map<Integer, BigDecimal> aggregatedMap = DocumentUtility.getNumberOfDetailsWithoutSSCCAssignedForProduct(ssccUnassignedDetails, mDocumentHead.sscc_list);
            // Skip amountInPack check if there are no links for palette in list
            if(!aggregatedMap.isEmpty()) {
                List<ResponseProduct> documentPositionsProducts =
                        DocumentUtility.copyDocumentPositionsToProducts(mDocumentPositionList.documentPositionList, mDocumentHead.sscc_list);

                AlertDialogMessageInterface listener = message -> {
                    requestCreateOrUpdateSSCC(sscc, requestCreateSscc);
                };

                // Amount in pack checks
                DocumentUtility.CompareDetails amountInPack1Detail = new DocumentUtility.CompareDetails(true, new ArrayList<>());
                DocumentUtility.CompareDetails amountInPack2Detail = new DocumentUtility.CompareDetails(true, new ArrayList<>());
                if (amountInPack1Check) {
                    amountInPack1Detail = DocumentUtility.checkAmountInPack1(
                            documentPositionsProducts,
                            aggregatedMap);
                }

                if (amountInPack2Check) {
                    amountInPack2Detail = DocumentUtility.checkAmountInPack2(
                            documentPositionsProducts,
                            aggregatedMap);
                }

                if (!amountInPack1Detail.getSuccess() || !amountInPack2Detail.getSuccess()) {
                    // Amount in pack failed

                    String amountInPack1Message = DocumentUtility.formatProductDetails(amountInPack1Detail, true);
                    String amountInPack2Message = DocumentUtility.formatProductDetails(amountInPack2Detail, true);

                    // Create alert with both messages
                    String pack1AlertMessage = "";
                    if (!amountInPack1Detail.getSuccess() && !amountInPack1Message.isEmpty()) {
                        pack1AlertMessage = String.format(getString(R.string.sscc_mismatch_amount_in_pack_1), amountInPack1Message);
                    }

                    // The final text is the pack-1 part followed by the pack-2 part; either may be
                    // empty, e.g. a pack-2 failure alone gives just the pack-2 text.
                    String pack2AlertMessage = pack1AlertMessage;
                    if (!amountInPack2Detail.getSuccess() && !amountInPack2Message.isEmpty()) {
                        pack2AlertMessage += String.format(getString(R.string.sscc_mismatch_amount_in_pack_2), amountInPack2Message);
                    }

                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                            String.format(getString(R.string.sscc_amount_does_not_match_with_amount_in_pack), pack2AlertMessage),
                            "",
                            R.drawable.ic_warning_white_48dp,
                            mActivity,
                            listener,
                            null,
                            0,
                            EnumMessageBoxButtons.MessageBoxButtons.CancelYes,
                            false);
                    if (!mActivity.isFinishing()) {
                        dialog.show();
                    }
                } else {
                    requestCreateOrUpdateSSCC(sscc, requestCreateSscc);
                }

            } else {
                requestCreateOrUpdateSSCC(sscc, requestCreateSscc);
            }
        }
        else {
            // Create sscc without amount in pack check
            requestCreateOrUpdateSSCC(sscc, requestCreateSscc);
        }
    }

    /*endregion*/

    public void sortList() {
        // Orders positions by document_position_detail_idt descending with nulls last, e.g. 5,
        // null, 9 becomes 9, 5, null. refreshDocumentPositionList later sorts the same list again
        // with PositionSortHelper.
        Collections.sort(mDocumentPositionList.documentPositionList, new Comparator<ResponseDocumentPosition>() {

            public int compare(ResponseDocumentPosition o1, ResponseDocumentPosition o2) {
                if (o1.document_position_detail_idt == null && o2.document_position_detail_idt == null) {
                    return 0;
                }
                if (o1.document_position_detail_idt == null) {
                    return 1;
                }
                if (o2.document_position_detail_idt == null) {
                    return -1;
                }
                return -Integer.compare(o1.document_position_detail_idt, o2.document_position_detail_idt);
            }
        });
    }

    /*region Requests*/
    private void requestGetPickingDocumentList(String content, final boolean loadMore) {
        // Finds a picking document by order number and links it. A null content is sent as an
        // empty string. Only the first match is used: its ERP head becomes currentErpNumber, and a
        // link is requested unless that head is already linked. No match or an error reply shows
        // the linking-failed warning; a transport failure resets the search and shows the error.
        mQueryContent = content;

        // Example with the limit of 20: a new query uses offset 0, and two following load-more
        // calls use 20 and then 40.
        if (loadMore) {
            mQueryOffset += mQueryLimit;
        } else {
            mQueryOffset = 0;
        }

        Map<String, String> options = new HashMap<>();
        if (content != null) {
            options.put("content", content);
        } else {
            options.put("content", "");
        }
        options.put("id_document_head", String.valueOf(mDocumentHead.id));
        options.put("id_document_erp_setting", String.valueOf(mDocumentHead.document_erp_setting_id));

        Call<ResponsePickingDocumentList> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                .getPickingDocumentList(mQueryOffset, mQueryLimit, options);



        call.enqueue(new Callback<ResponsePickingDocumentList>() {
            @Override
            public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                if(CommonFunctions.requestIsErrorJson(mActivity, response)
                        || response.body() == null || response.body().responsePickingDocumentList.size() <= 0){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(R.string.warning);
                    alertDialog.setMessage(R.string.document_linking_failed);

                    alertDialog.setPositiveButton(android.R.string.ok, null);

                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    return;
                }
                ResponsePickingDocument pickingDocument = response.body().responsePickingDocumentList.get(0);

                currentErpNumber = pickingDocument.erp_head;
                if(!linkedErpNumberList.contains(pickingDocument.erp_head)){
                    requestUpdatePickingDocumentLink(mDocumentHead.id, pickingDocument.id, true);
                }
            }

            @Override
            public void onFailure(Call<ResponsePickingDocumentList> call, Throwable t) {
                startSearch(null);
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Asks the server to link or unlink a picking document. A false answer shows the not-allowed
     * warning and reloads nothing; a true answer, an error reply or a failure reloads the
     * unfiltered list.
     */
    private void requestUpdatePickingDocumentLink(int idDocumentHead, int idPickingDocumentHead, final boolean link) {
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
        Call<ResponseBoolean> call = restService.updateDocumentHeadLink(idDocumentHead, idPickingDocumentHead, link);
        call.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    requestProductsFilterQuery(null);
                    return;
                }

                ResponseBoolean boolLinkResponse = response.body();

                if(!boolLinkResponse.boolVal){
                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(
                            mActivity.getString(R.string.picking_document_link_not_allowed_warning),
                            null,
                            R.drawable.ic_warning_white_48dp,
                            mActivity,
                            null);
                    if (!mActivity.isFinishing()) {
                        alertDialog.show();
                    }
                }
                else {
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
     * Main list loader. The query is first resolved to products. One product loads only its
     * positions; for several, CommonFunctions.getSingleKnownProduct is given the document's
     * product ids, and the product it returns is loaded, otherwise a pick dialog lists every
     * candidate. With no products the whole document is loaded, from the history list when
     * history-only mode is on; a matched product uses the normal list even in that mode.
     */
    public void requestProductsFilterQuery(String filterQuery) {
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        final Call<ResponseProductList> call = restService.getProductsByFilterQuery(filterQuery);

        call.enqueue(new Callback<ResponseProductList>() {
            @Override
            public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response))
                    return;

                if (response.body() == null)
                    return;

                final ResponseProductList productList = response.body();

                if (productList.productList != null && !productList.productList.isEmpty()) {
                    // The query itself becomes the product code later sent to detail screens.
                    productCode = filterQuery;
                    if (productList.productList.size() > 1) {
                        final AlertDialogProductListRowClicked listener = new AlertDialogProductListRowClicked() {
                            @Override
                            public void onAlertDialogStockListRowClicked(ResponseProduct product) {
                                requestGetDocumentPositionList(mDocumentHead, product.id);
                            }
                        };

                        // The product ids are gathered asynchronously, so the single-product
                        // decision happens in this callback.
                        requestDocumentProductIds(mDocumentHead, productIds -> {
                            ResponseProduct singleDocumentProduct = CommonFunctions.getSingleKnownProduct(productList, productIds);
                            if (singleDocumentProduct != null) {
                                listener.onAlertDialogStockListRowClicked(singleDocumentProduct);
                            } else if (!mActivity.isFinishing()) {
                                CommonFunctions.getProductListDialog(mActivity, productList, listener).show();
                            }
                        });
                    } else {
                        requestGetDocumentPositionList(mDocumentHead, productList.productList.get(0).id);
                    }
                } else {
                    if (showOnlyHistoryActions) {
                        requestGetDocumentPositionActivityHistoryList(mDocumentHead, null);
                    } else {
                        requestGetDocumentPositionList(mDocumentHead, null);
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
     * Collects every positive product_id and original_product_id from the document's unfiltered
     * positions. A missing body or a failure yields an empty set, so the caller always gets an
     * answer.
     */
    private void requestDocumentProductIds(ResponseDocumentHead document, Consumer<Set<Integer>> onResult) {
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPositionList> call = restInterface.getReceivePickingDocumentPositionList(document.id, true, false, null);
        call.enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                Set<Integer> productIds = new HashSet<>();
                if (response.body() != null && response.body().documentPositionList != null) {
                    for (ResponseDocumentPosition position : response.body().documentPositionList) {
                        if (position.product_id > 0) {
                            productIds.add(position.product_id);
                        }
                        if (position.original_product_id > 0) {
                            productIds.add(position.original_product_id);
                        }
                    }
                }
                onResult.accept(productIds);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                onResult.accept(new HashSet<>());
            }
        });
    }



    /**
     * Passes the query to the Compose search field first, then loads the list for it.
     */
    private void startSearch(String query) {
        DocumentPositionComposableKt.expandAndFillSearchView(query);
        startSearchCompose(query);
    }

    private void startSearchCompose(String query){
        requestProductsFilterQuery(query);
    }

    private void onCloseDocumentClick() {
        // mis-click prevention, using threshold of 1 second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The full list is reloaded synchronously and scanList rebuilt before the checks, so they
        // see the server's current amounts; a failed reload leaves the old list in place.
        if (mDocumentHead != null) {
            //Document Close Validation

            getDocumentPositionList(mDocumentHead);
            fillScanList();

            checkClosePermissions(mDocumentPositionList);
        }
    }

    /**
     * Three gates in order, each stopping the close with a dialog: an empty document (unless
     * document setting 1094 is 1), components not fully realized, and the expected-amount check.
     * Only when all pass does closing start, with the confirmation dialog enabled.
     */
    private void checkClosePermissions(ResponseDocumentPositionList responseDocumentPositionList){
        if (1 != Session.getDocumentSetting(1094, mActivity).getIntValue() && CommonFunctions.isDocumentEmpty(responseDocumentPositionList)) {

            AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.empty_document_close_error),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    mActivity,
                    null);
            if (!mActivity.isFinishing() && dialog != null) {
                dialog.show();
            }
        } else if (!CommonFunctions.allComponentsAreFullyRealized(
                responseDocumentPositionList,
                refund,
                mActivity)) {

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.components_are_not_fully_realized_title))
                    .setMessage(String.format(getString(R.string.components_are_not_fully_realized_message)))
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                    })
                    .show();
        } else if (isExpectedAmountProcessed(responseDocumentPositionList)) {
            showAlert = true;
            closeDocument();
        }
    }

    /**
     * Returns true when closing may go on now. A position counts when it has a picking head or
     * bookkeeping type 1 and an expected amount; a missing sum_amount is counted as null, a
     * different one as a mismatch. compareTo ignores scale, so 10 and 10.00 match. Example:
     * expected 10 with sums null, 8 and 10.0 gives one null and one mismatch. A null list returns
     * true.
     */
    private boolean isExpectedAmountProcessed(ResponseDocumentPositionList documentPositionList) {
        if (documentPositionList != null && documentPositionList.documentPositionList != null) {
            int positionsWithNullSum = 0;
            int positionsMismatch = 0;

            for (ResponseDocumentPosition dp : documentPositionList.documentPositionList) {
                //if expected amount is set and the position has a picking head or bookkeeping type 1
                if ((dp.picking_head != null ||
                        (dp.picking_head == null && dp.product_bookkeeping_type_id == 1)) &&
                        dp.expected_amount != null) {
                    if (dp.sum_amount == null) {
                        ++positionsWithNullSum;
                    } else if (dp.sum_amount.compareTo(dp.expected_amount) != 0) {
                        ++positionsMismatch;
                    }
                }
            }

            //check for one hundred percent filled
            if (CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1035, this), 1, false)) {
                // When setting 1035 demands it, the server's completeness check decides alone and
                // the counts above are not used.
                if (!checkIfDocumentOneHundredPercentFilled(mDocumentHead.id)) {
                    return false;
                }
            } else if ((positionsWithNullSum > 0 || positionsMismatch > 0)
                    && CommonFunctions.checkDocumentSetting(
                    Session.getDocumentSetting(2014, this),
                    0,
                    true
            )) {

                // The mismatch dialog returns false at once; its Close button later closes without
                // a second confirmation, while Cancel leaves the document open.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.expected_amount_mismatch_title))
                        .setMessage(String.format(
                                getString(R.string.expected_amount_mismatch_message),
                                positionsWithNullSum,
                                positionsMismatch
                        ))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            showAlert = false;
                            closeDocument();
                        })
                        .show();
                return false;
            }
        }
        return true;
    }


    /**
     * Asks the server synchronously whether the document is fully filled, waiting on the calling
     * thread. A null reply or an exception returns false; a false answer also shows a warning
     * before returning.
     */
    public boolean checkIfDocumentOneHundredPercentFilled(int documentId) {
        Log.e("Thread ", Thread.currentThread().getName());
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = executorService.submit(() -> {

            RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Call<ResponseBoolean> call = restService.checkIfDocumentOneHundredPercentFilled(documentId, null);

            Response<ResponseBoolean> response = call.execute();

            if (CommonFunctions.requestIsErrorJson(mActivity, response))
                return null;

            return response.body();
        });
        executorService.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);

            ResponseBoolean serviceResult = future.get();
            if (serviceResult == null) {
                return false;
            }

            if (!serviceResult.boolVal) {
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(getString(R.string.close_document_warning_document_not_100_completed))
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                        })
                        .show();
            }

            return serviceResult.boolVal;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(mActivity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(mActivity, ex);
        }

        return false;
    }

    private void closeDocument() {
        // Document setting 1096 requires all amounts to sit on SSCCs: the SSCC list is refreshed
        // synchronously first, and a failed check stops the close with a warning.
        if (Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1) {

            getSsccList();
            Boolean allAmountOnSscc = CommonFunctions.checkIfAllAmountOnSSCCForPosition(mDocumentHead, mDocumentPositionList, mActivity);

            if (!allAmountOnSscc) {
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(
                        mActivity.getString(R.string.cant_close_unless_all_amount_on_sscc),
                        "",
                        R.drawable.ic_warning_white_48dp,
                        mActivity,
                        null,
                        null);

                if (!mActivity.isFinishing()) {
                    alertDialog.show();
                }
                return;
            }
        }

        if (mDocumentHead != null) {
            // The default path opens FinalEdit for the rest of the close after the postal preload
            // from onCreate has finished; the legacy path closes from here, with or without a
            // confirmation depending on showAlert.
            if (!Session.isLegacyCloseMethod(mActivity)) {
                WebService.runSilent = false;

                try {
                    if (PostalDeliveryFunctions.Companion.getPreloadStarted()) {
                        // Waits on the preload's completion signal; an interrupt skips the wait.
                        PostalDeliveryFunctions.Companion.isFinishedLoading().await();
                    }

                } catch (InterruptedException ignored) {
                }

                Intent i = new Intent(mActivity, FinalEdit.class);
                //Required paramms
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("DOCUMENT_HEAD", mDocumentHead);

                // fragile is the flag recomputed on each normal list load.
                i.putExtra("FRAGILE", fragile);

                launcher.launch(i);
            } else {
                if (showAlert) {
                    new AlertDialog.Builder(this)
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
    }

    /**
     * With document setting 1006 the number of packages is asked first, and the close request
     * follows only after the server stores it; otherwise the close request goes out at once.
     */
    private void startDocumentClosure() {
        if (Session.getDocumentSetting(1006, getApplicationContext()).getIntValue() == 1) {
            showNumberOfPackagesDialog();
        } else {
            requestCloseDocument(mDocumentHead);
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts. RESULT_OK means
     * FinalEdit finished the close and the screen returns to its document list; 16 switches
     * Session to the legacy close method and retries; 15 shows the error text FinalEdit returned,
     * or an empty one without data. Other codes do nothing.
     */
    ActivityResultLauncher<Intent> launcher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    callDocumentsActivity();
                } else if (result.getResultCode() == 16) {//Provide close document method
                    Session.setLegacyCloseMethod(true, getApplicationContext());
                    closeDocument();
                } else if (result.getResultCode() == 15) {
                    String msg = "";
                    if (result.getData() != null)
                        msg = result.getData().getStringExtra("ERROR_MESSAGE");

                    AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                            getString(R.string.error_message_title),
                            msg,
                            R.drawable.ic_warning_white_48dp,
                            mActivity,
                            null,
                            null);
                    if (!mActivity.isFinishing()) {
                        dialog.show();
                    }

                }
            });

    /**
     * Kept so a second tap does not open another package dialog while one is showing.
     */
    SimpleAmountInput simpleAmountInput;

    private void showNumberOfPackagesDialog() {
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()) {

            SimpleAmountInput simpleAmountInput;
            // The default is the head's number_of_packages when it is 0 or more, else 1: null or
            // -1 gives 1, 3 gives 3. A null entry is sent as 1, decimals are turned off, and
            // cancelling leaves the document open.
            simpleAmountInput = new SimpleAmountInput(
                    BigDecimal.ZERO,
                    (mDocumentHead.number_of_packages != null && mDocumentHead.number_of_packages > -1) ?
                            new BigDecimal(mDocumentHead.number_of_packages) :
                            BigDecimal.ONE,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    getString(R.string.simple_amount_input_number_of_packages_header),
                    (amount) -> {
                        BigDecimal amountValue = amount;
                        if (amountValue == null) {
                            amountValue = BigDecimal.ONE;
                        }
                        requestSetNumberOfPackages(mDocumentHead.id, amountValue.intValue());
                    },
                    () -> {
                    });
            this.simpleAmountInput = simpleAmountInput;
            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    /**
     * Offers a shortcut to the note screen; nothing is shown without a document head.
     */
    private void showNoteSnackBar() {
        if (mDocumentHead != null) {
            Snackbar.make(clContainer, R.string.document_contains_note_message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.show, view -> goToDocumentNoteActivity())
                    .show();
        }
    }

    /**
     * The note screen gets the head and the source activity name.
     */
    private void goToDocumentNoteActivity() {
        Intent intent = new Intent(this, DocumentNoteActivity.class);
        intent.putExtra("DOCUMENT_HEAD", mDocumentHead);
        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        startActivity(intent);
    }

    /**
     * Renders mDocumentPositionList after every load. It sorts the list by the chosen mode, flags
     * positions inside the allowed deviation, pushes the list to Compose, restores the scroll
     * position, may auto-open a position when the load was filtered by product, recomputes the
     * totals and then refreshes SSCC codes synchronously.
     */
    private void refreshDocumentPositionList(final Integer productId) {

        // A missing list object is replaced by one with an empty list.
        if (mDocumentPositionList == null) {
            mDocumentPositionList = new ResponseDocumentPositionList();
            mDocumentPositionList.documentPositionList = new ArrayList<>();
        }

        PositionSortHelper.sortDocumentPositions(
            mDocumentPositionList.documentPositionList,
            PositionSortHelper.getSortMode(this));

        boolean showPickingHeadNumber = linkedErpNumberList.size() > 1;

        PickingDocumentPositionsRecyclerAdapter adapter = new PickingDocumentPositionsRecyclerAdapter(this, mDocumentPositionList, showPickingHeadNumber, IFC.AllowedLocationUsageType.Undefined);

        adapter.setListeners(mOnItemClickListener, null);

        // With document setting 1108, positions inside their allowed quantity deviation are
        // flagged; this method only sets the flag to true and does not clear it.
        if(Session.getDocumentSetting(1108, getApplicationContext()).getIntValue() == 1
                && mDocumentPositionList.documentPositionList != null ){
            for (ResponseDocumentPosition responseDocumentPosition:
            mDocumentPositionList.documentPositionList){
                boolean isInRange = CommonFunctions.isQuantityWithinAllowedDeviation(
                        responseDocumentPosition.expected_amount,
                        responseDocumentPosition.sum_amount,
                        responseDocumentPosition.product_allowed_quantity_deviation
                );
                if(isInRange){
                    responseDocumentPosition.product_is_within_allowed_quantity_deviation = true;
                }
            }
        }
        updateComposeContent(mDocumentPositionList, showPickingHeadNumber);

        tvEmptyListNotification.setVisibility(mDocumentPositionList.documentPositionList.isEmpty() ? View.VISIBLE : View.GONE);
        tvEmptyListNotification.setText(getString(R.string.document_no_positions_hint));

        // Clamp to the last index, e.g. 7 on a three-row list becomes 2.
        if(jumpToPosition > mDocumentPositionList.documentPositionList.size() - 1){
            jumpToPosition = mDocumentPositionList.documentPositionList.size() - 1;
        }

        // Without a tapped index, the auto-opened position is found again by its
        // id_picking_position.
        if(jumpToPosition == 0 && idPositionClicked != 0){
            for(int i = 0; i < mDocumentPositionList.documentPositionList.size(); i++){
                if(mDocumentPositionList.documentPositionList.get(i).id_picking_position != null && mDocumentPositionList.documentPositionList.get(i).id_picking_position == idPositionClicked){
                    jumpToPosition = i;
                    break;
                }
            }
        }

        rvDocumentPositions.scrollToPosition(jumpToPosition);
        jumpToPosition = 0;
        idPositionClicked = 0;
        // Auto-open after a product-filtered load: no rows shows the filter hint; one row, or two
        // rows where one is an original product with components, opens the first row; more rows
        // open the first whose picking_head equals currentErpNumber, if any. Opened rows are
        // passed as already confirmed.
        if (productId != null) {
            if (mDocumentPositionList.documentPositionList.size() == 0) {
                tvEmptyListNotification.setText(getString(R.string.document_filter_query_no_positions_hint));
            } else if (mDocumentPositionList.documentPositionList.size() == 1 || (mDocumentPositionList.documentPositionList.size() == 2 &&
                    (mDocumentPositionList.documentPositionList.get(0).is_original_product_with_components ||
                            mDocumentPositionList.documentPositionList.get(1).is_original_product_with_components))) {
                DocumentPosition pd = new DocumentPosition();
                ResponseDocumentPosition responseDocumentPosition = mDocumentPositionList.documentPositionList.get(0);
                pd.fillData(responseDocumentPosition);

                if (mDocumentHead.location_to_has_descendants && !isPositionDetailListEmpty(responseDocumentPosition) && mDocumentHead.location_to_blockade != 1)
                {
                    // Remembered for scrolling back on return; -1 when the position has no picking
                    // position id.
                    idPositionClicked = pd.getPickingPositionId() != null ? pd.getPickingPositionId() : -1;

                    callPositionExpandedViewActivity(mDocumentHead, pd, true);
                }
                else {
                    idPositionClicked = pd.getPickingPositionId() != null ? pd.getPickingPositionId() : -1;
                    callNewPositionDetailActivity(mDocumentHead, pd, true, true);
                }

            } else if (mDocumentPositionList.documentPositionList.size() > 1) {
                for (ResponseDocumentPosition responseDocumentPosition : mDocumentPositionList.documentPositionList) {
                    if (currentErpNumber.equals(responseDocumentPosition.picking_head)) {
                        DocumentPosition pd = new DocumentPosition();
                        pd.fillData(responseDocumentPosition);

                        if (mDocumentHead.location_to_has_descendants && !isPositionDetailListEmpty(responseDocumentPosition) && mDocumentHead.location_to_blockade != 1) {
                            callPositionExpandedViewActivity(mDocumentHead, pd, true);
                        } else {
                            callNewPositionDetailActivity(mDocumentHead, pd, true, true);
                        }
                        break;
                    }
                }
            }
        }


        // Totals skip original products with components. Example: rows 3 of 5 and 2 of 4 plus a
        // component parent 5 of 5 give 5 processed of 9 expected.
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal expectedAmount = BigDecimal.ZERO;

        for (ResponseDocumentPosition dp : mDocumentPositionList.documentPositionList) {
            if (dp.sum_amount != null && !dp.is_original_product_with_components) {
                sumAmount = sumAmount.add(dp.sum_amount);
            }
            if (dp.expected_amount != null && !dp.is_original_product_with_components) {
                expectedAmount = expectedAmount.add(dp.expected_amount);
            }
        }

        if (sumAmount != null && expectedAmount != null) {

            CommonFunctions.refreshPositionSumAmountView(
                sumAmount,
                expectedAmount,
                null,
                null,
                adapter,
                tvCount,
                mActivity
            );

            CommonFunctions.refreshPositionSumAmountViewCompose(
                    sumAmount,
                    expectedAmount,
                    null,
                    null,
                    adapter,
                    mActivity
            );

            // Blocking SSCC refresh that writes codes onto these rows and re-renders them when any
            // code was found.
            requestGetSsccList(mDocumentHead.id);
        }


    }

    /**
     * Pushes a list, or an empty one for null, to the Compose screen. The first call also hides
     * the floating action bar, hands over the document head, replaces the whole content view with
     * the Compose view and sets its menu. The row colour is derived from the head's erp_color, and
     * is null when that is null.
     */
    public void updateComposeContent(ResponseDocumentPositionList values, final boolean showHeadNumberOnPostion) {
        if(composeView != null){
            ResponseDocumentPositionList responseDocumentPositionList;
            if (values == null) {
                responseDocumentPositionList = new ResponseDocumentPositionList();
                responseDocumentPositionList.documentPositionList = new ArrayList<>();
            } else {
                responseDocumentPositionList = values;
            }

            DocumentPositionComposableKt.setContentToMyScreen(composeView,
                    !isComposeViewInitialized,
                    responseDocumentPositionList,
                    mOnItemClickListenerCompose,
                    mMenuItemClickListenerCompose,
                    null,
                    null,
                    IFC.AllowedLocationUsageType.Undefined,
                    showHeadNumberOnPostion,
                    getOnBackPressedDispatcher(),
                    12,
                    mDocumentHead.erp_color == null ? null : new Long(PickingDocumentRecyclerAdapter.hexStringToInt(CommonFunctions.generateStaticColorFromInt(mDocumentHead.erp_color, mActivity)).intValue()), getApplicationContext());


            if (!isComposeViewInitialized) {
                DocumentPositionComposableKt.showFloatingActionBar(false);
                DocumentPositionComposableKt.setDocumentHead(mDocumentHead);
                setContentView(composeView);
                setMenuItems();
                isComposeViewInitialized = true;
            }
        }
    }

    public void setMenuItems(){
        // 6: add empty position
        MenuItemsComposableKt.changeMenuItemVisibility(true, 6);

        // 8: go back to positions when processed
        MenuItemsComposableKt.changeMenuItemChecked(CommonFunctions.getBooleanPreference(this, "go_back_to_positions_when_position_processed"), 8);
        if(mDocumentHead.id_document_type != null && mDocumentHead.id_document_type == 18 || mDocumentHead.pickingDocumentType == 18) {
            // 4: link picking document
            MenuItemsComposableKt.changeMenuItemVisibility(false, 4);
        }
    }

    /**
     * Marks the document closed and returns to the list it came from: the picking search, the
     * refund list or the receive-picking document list. When an instance of the target already
     * runs in the task, CLEAR_TOP finishes the activities above it.
     */
    private void callDocumentsActivity() {

        documentIsClosed = true;
        if (fromPickingSearch) {
            Intent intent = new Intent(this, PickingSearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else if (refund) {
            Intent intent = new Intent(this, RefundDocumentsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
            startActivityForResult(intent, 11);
        } else {
            Intent intent = new Intent(this, ReceivePickingDocumentsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
            startActivity(intent);
        }
    }

    /**
     * Opens the position detail screen for a result (request code 7); a null position means a new
     * empty one. mFilterQuery is cleared so the next onResume reloads the whole list.
     */
    private void callNewPositionDetailActivity(ResponseDocumentHead documentHead, DocumentPosition documentPosition, boolean startActivityForResult, boolean productConfirmed) {
        mFilterQuery = "";
        Intent intent = new Intent(getApplicationContext(), ReceivePickingPositionDetailsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", documentHead);
        intent.putExtra("DOCUMENT_POSITION", documentPosition);
        // The expected amount is sent as plain text without trailing zeros, e.g. 12.500 becomes
        // "12.5" and 100.00 becomes "100"; no amount sends "0".
        if (documentPosition != null && documentPosition.getExpectedAmount() != null) {
            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", documentPosition.getExpectedAmount().stripTrailingZeros().toPlainString());
        } else {
            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", "0");
        }

        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);
        intent.putExtra("ALLOW_ADD_ONLY_SERVICES", allowOnlyServices);

        // The destination location is preset only when it has no descendants or its blockade is 1.
        if (!mDocumentHead.location_to_has_descendants || mDocumentHead.location_to_blockade == 1)
            intent.putExtra("LOCATION", documentHead.location_to_id);
        intent.putExtra("WORKER_MENU", workerMenu);
        intent.putExtra("PRODUCT_PRECONFIRMED", productConfirmed);
        intent.putExtra("SCANNED_PRODUCT_CODE", productCode);
        intent.putExtra("PICKING_SEARCH", fromPickingSearch);
        intent.putExtra("REFUND", refund);
        intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);

        // With document setting 1096 the whole position list is sent along as JSON.
        if(Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1){
            intent.putExtra("DOCUMENT_POSITION_LIST", new Gson().toJson(mDocumentPositionList));
        }

        startActivityForResult(intent, 7);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Opens the linked-orders screen for one product without waiting for a result, sending the
     * summed expected amount of its orders.
     */
    private void callDocumentPositionOrderSelection(ResponseDocumentHead documentHead, ResponseDocumentPosition responseDocumentPosition, boolean productConfirmed) {
        mFilterQuery = "";
        Intent intent = new Intent(getApplicationContext(), ReceivePickingDocumentPositionLinkedOrders.class);
        intent.putExtra("DOCUMENT_HEAD", documentHead);
        intent.putExtra("SPECIFIC_PRODUCT_ID", responseDocumentPosition.product_id);
        intent.putExtra("PRODUCT_NAME", responseDocumentPosition.product_name);
        intent.putExtra("DOCUMENT_POSITION", responseDocumentPosition);
        if (responseDocumentPosition != null && responseDocumentPosition.orders_product_sum_expected_amount != null) {
            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", responseDocumentPosition.orders_product_sum_expected_amount.stripTrailingZeros().toPlainString());
        } else {
            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", "0");
        }

        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);

        intent.putExtra("WORKER_MENU", workerMenu);
        intent.putExtra("PRODUCT_PRECONFIRMED", productConfirmed);
        intent.putExtra("SCANNED_PRODUCT_CODE", productCode);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Opens the per-location view of a position for a result (request code 9), with the detail
     * screen's extras except the preset location and the services flag.
     */
    private void callPositionExpandedViewActivity(ResponseDocumentHead documentHead, DocumentPosition documentPosition, boolean productConfirmed) {
        mFilterQuery = "";
        Intent intent = new Intent(getApplicationContext(), ReceivePickingPositionExpandedViewActivity.class);
        intent.putExtra("DOCUMENT_HEAD", documentHead);
        intent.putExtra("DOCUMENT_POSITION", documentPosition);
        if (documentPosition != null && documentPosition.getExpectedAmount() != null) {
            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", documentPosition.getExpectedAmount().stripTrailingZeros().toPlainString());
        } else {
            intent.putExtra("PICKING_DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", "0");
        }

        intent.putExtra("SOURCE_ACTIVITY", sourceActivity);

        intent.putExtra("PRODUCT_PRECONFIRMED", productConfirmed);

        intent.putExtra("WORKER_MENU", workerMenu);
        intent.putExtra("SCANNED_PRODUCT_CODE", productCode);
        intent.putExtra("PICKING_SEARCH", fromPickingSearch);
        intent.putExtra("REFUND", refund);
        intent.putExtra("WORKER_MENU_LIST", (Serializable) mWorkerMenuList);
        if(Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1) {
            intent.putExtra("DOCUMENT_POSITION_LIST", new Gson().toJson(mDocumentPositionList));
        }
        startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * After the link dialog completes, the list is reloaded with the current filter so newly
     * linked positions appear.
     */
    private void showPickingDocumentLinkInput() {
        InputLinkPickingDocumentDialog.DialogListener listener = () -> startSearch(mFilterQuery);
        InputLinkPickingDocumentDialog inputLinkPickingDocumentDialog = new InputLinkPickingDocumentDialog(
                this,
                mDocumentHead.id,
                null,
                mDocumentHead.document_erp_setting_id,
                mDocumentHead.id_document_type,
                null,
                mDocumentHead.location_to_id, listener, null);
        inputLinkPickingDocumentDialog.show();
    }

    /**
     * Document information needs the linked picking documents, so they are loaded first; the
     * screen opens even when that load fails.
     */
    private void prepareAndShowDocumentInfo() {
        requestGetPickingDocumentList();

    }

    /**
     * Builds the information rows: menu, document, worker, the picking document matching the
     * head's pickingErpHead and the app version. A picking document with a predetermined document
     * is labelled with both heads, e.g. P1 -> R7.
     */
    private void showDocumentInfo(List<ResponsePickingDocument> pickingList) {

        InfoElementList infoElementList = new InfoElementList();


        if (Session.getMenu(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_document_name))
                    .setInfoValue(Session.getMenu(getApplicationContext()).getTitle())
                    .setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
        }
        if (mDocumentHead != null) {
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_wms_head))
                    .setInfoValue(mDocumentHead.document_wms_head)
                    .setInfoNote(String.valueOf(mDocumentHead.id)));
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_erp_head))
                    .setInfoValue(mDocumentHead.erp_head_number));
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_customer_name))
                    .setInfoValue(mDocumentHead.customer_name)
                    .setInfoNote(mDocumentHead.customer_id.toString()));
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_customer_city))
                    .setInfoValue(mDocumentHead.customer_city));
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_customer_postal_code))
                    .setInfoValue(mDocumentHead.customer_postal_code));
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_source_warehouse_name))
                    .setInfoValue(String.valueOf(mDocumentHead.location_from_name))
                    .setInfoNote(String.valueOf(mDocumentHead.location_from_id)));
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_destination_warehouse_name))
                    .setInfoValue(String.valueOf(mDocumentHead.location_to_name))
                    .setInfoNote(String.valueOf(mDocumentHead.location_to_id)));

        }
        if (Session.getWorker(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement()
                    .setInfoTitle(getString(R.string.info_screen_user_name))
                    .setInfoValue(Session.getWorker(getApplicationContext()).getFull_name())
                    .setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
        }

        if (pickingList != null) {
            for (ResponsePickingDocument pickingDocument : pickingList) {
                if (pickingDocument != null) {
                    if (pickingDocument.erp_head.equals(mDocumentHead.pickingErpHead)) {
                        String pickingLabel = pickingDocument.erp_head;

                        if (pickingDocument.predetermined_document_erp_head != null && !pickingDocument.predetermined_document_erp_head.isEmpty()) {
                            if(pickingLabel != null)
                                pickingLabel = pickingLabel.concat(" -> ").concat(pickingDocument.predetermined_document_erp_head);
                        }

                        infoElementList.infoElementRows.add(new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_picking_erp_head))
                                .setInfoValue(pickingLabel));
                        infoElementList.infoElementRows.add(new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_document_note))
                                .setInfoValue(pickingDocument.note)
                                .setInfoNote(pickingDocument.erp_head));
                        infoElementList.infoElementRows.add(new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_document_internal_note))
                                .setInfoValue(pickingDocument.internal_note)
                                .setInfoNote(pickingDocument.erp_head));
                    }
                }
            }
        }
        infoElementList.infoElementRows.add(new InfoElement()
                .setInfoTitle(getString(R.string.info_screen_version))
                .setInfoValue(String.valueOf(Session.getVersion(getApplicationContext()))));

        CommonFunctions.showInformationScreen(mActivity, infoElementList);
    }

    /**
     * With automatic GS1 combining on, the assembler may keep the scan to merge with following
     * parts and send it later through onAssembled; a scan it declines goes out at once. Without
     * combining, anything pending is flushed first so older parts go out before this scan.
     */
    public void requestQuickScan(GS1 gS1Result) {

        if(CommonFunctions.getBooleanPreference(this, "automatically_combine_gs1_codes")){
            if (!gs1Assembler.offer(gS1Result, barcodeFull)) {
                buildAndSendQuickScan(gS1Result);
            }
            return;
        }
        gs1Assembler.flush();
        buildAndSendQuickScan(gS1Result);
    }

    /**
     * buildAndSendQuickScan reads barcodeFull and productCode from fields, so they are swapped to
     * the combined values for the send and put back afterwards, even though the send may have
     * cleared them.
     */
    private void sendAssembledQuickScan(GS1 combinedGs1, String barcodeFull) {
        String originalBarcodeFull = this.barcodeFull;
        String originalProductCode = productCode;
        this.barcodeFull = barcodeFull;
        productCode = combinedGs1.getGtin();
        buildAndSendQuickScan(combinedGs1);
        this.barcodeFull = originalBarcodeFull;
        productCode = originalProductCode;
    }

    private void buildAndSendQuickScan(GS1 gS1Result) {
        // A quick-mode location belongs to one warehouse: when the stored warehouse differs from
        // this document's destination, e.g. 4 against 7, warehouse, barcode and location are
        // reset, so the request goes out with location -1 and marked as not set.
        int quickModeWarehouseId = CommonFunctions.getIntPreference(this, "quickmode_warehouse_id");
        if(mDocumentHead != null && mDocumentHead.location_to_id != quickModeWarehouseId){
            CommonFunctions.setIntPreference(this, "quickmode_warehouse_id", -1);
            CommonFunctions.setStringPreference(this, "quickmode_location_barcode", "");
            CommonFunctions.setIntPreference(this, "quickmode_location_id", -1);
        }

        boolean quickModeUseAmountInPack = CommonFunctions.getBooleanPreference(this, "quickmode_use_amount_in_package");
        boolean useAmountFromGs1 = CommonFunctions.getBooleanPreference(this, "quickmode_use_amount_from_gs1");
        boolean automaticallyFillExpectedAmount = CommonFunctions.getBooleanPreference(this, "automatically_fill_expected_amount");
        int quickmodeLocationId = CommonFunctions.getIntPreference(this, "quickmode_location_id");
        // GS1 fields are filled only for GS1 scans; a plain barcode sends the raw content, the
        // full barcode and the product code.
        RequestQuickScan requestQuickScan = new RequestQuickScan();
        requestQuickScan.setDocumentHeadId(mDocumentHead.id);
        requestQuickScan.setLocationToId(quickmodeLocationId);
        requestQuickScan.setContent(gS1Result.getOriginalInput());
        requestQuickScan.setGs1(gS1Result.isGS1());
        requestQuickScan.setGtin(gS1Result.isGS1() ? gS1Result.getGtin() : null);
        requestQuickScan.setSerial(gS1Result.isGS1() ? gS1Result.getSerialOrLot() : null);
        requestQuickScan.setSerialDueDate(gS1Result.isGS1() ? gS1Result.getSerialDueDate() : null);
        requestQuickScan.setSerialLot(gS1Result.isGS1() ? gS1Result.getLot() : null);
        // The GS1 count becomes the amount only when its preference allows it and the code has a
        // count.
        requestQuickScan.setGs1Amount(
                useAmountFromGs1 && gS1Result.isGS1() && gS1Result.getCount() != null
                    ? CommonFunctions.newBigDecimal(gS1Result.getCount())
                    : null);
        requestQuickScan.setGs1AmountIsCount(
                requestQuickScan.getGs1Amount() != null &&
                        CommonFunctions.isGs1CountMultipliable(gS1Result));
        requestQuickScan.setBarcodeFull(barcodeFull);
        requestQuickScan.setProductCode(productCode);

        boolean quickModeLocationIsSet = quickmodeLocationId > 0;
        requestQuickScan.setQuickModeLocationIsSet(quickModeLocationIsSet);
        requestQuickScan.setProductSelectionSupported(true);
        requestQuickScan.setFillExpectedAmount(automaticallyFillExpectedAmount);
        requestQuickScan.setManufactureDate(
                gS1Result.isGS1() ? gS1Result.getProdDate() : null);

        boolean quickModeSsccEnabled = CommonFunctions.isQuickModeSsccTrackingEnabled(this);
        // When tracking is on and a pallet is active, its stored code goes with every scan.
        if (quickModeSsccEnabled && isQuickModeSsccSet()) {
            requestQuickScan.setSsccCode(CommonFunctions.getStringPreference(this, getQuickModeSsccPreferenceKey()));
        }

        // Without a GS1 amount, the pack amount is requested instead when that preference is on.
        if (requestQuickScan.getGs1Amount() == null && quickModeUseAmountInPack) {
            requestQuickScan.setAddAmountInPack(true);
        }

        // Add sscc if sscc is not tracked from quickModeSsccEnabled
        boolean quickModeSsccActivated = quickModeSsccEnabled && isQuickModeSsccSet();
        if (!quickModeSsccActivated) {
            if (gS1Result.getSscc() != null && !gS1Result.getSscc().isEmpty()) {
                // An SSCC carried by the scan itself is registered in the same request, with every
                // loaded position id and the pending palette code.
                RequestCreateSscc requestCreateOrUpdateSSCC = new RequestCreateSscc();
                requestCreateOrUpdateSSCC.sscc = gS1Result.getSscc();
                requestCreateOrUpdateSSCC.id_document_head = mDocumentHead.id;
                requestCreateOrUpdateSSCC.id_document_position_list = new ArrayList<Integer>();
                if(mDocumentPositionList != null && mDocumentPositionList.documentPositionList != null){
                    for (ResponseDocumentPosition position : mDocumentPositionList.documentPositionList) {
                        if(position != null){
                            if(position.id != null)
                                requestCreateOrUpdateSSCC.id_document_position_list.add(position.id);
                        }
                    }
                }
                requestCreateOrUpdateSSCC.supplier_palette_code = supplierPaletteCode;
                requestQuickScan.setRequestReceiveCreateSscc(requestCreateOrUpdateSSCC);

                // Empty the supplier code for future scans.
                supplierPaletteCode = "";
            }
        }

        requestQuickScan(requestQuickScan);
    }

    /**
     * Posts one quick scan, waiting on the calling thread, and acts on the reply. Nothing is sent
     * before a position list has loaded. A barcode found in scanList (when document setting 1082
     * is 1) or reported by checkIfBarcodeHasAlreadyBeenScanned is rejected with a snackbar;
     * otherwise it is added to scanList before posting.
     */
    public void requestQuickScan(RequestQuickScan requestQuickScan) {
        CommonFunctions commonFunctions = new CommonFunctions();
        if(mDocumentPositionList != null && mDocumentPositionList.documentPositionList != null){
            boolean isScanFoundInList = commonFunctions.checkIfBarcodeHasAlreadyBeenScanned(null, mDocumentPositionList.documentPositionList, productCode, requestQuickScan.getBarcodeFull(), getApplicationContext());
            if((Session.getDocumentSetting(1082, getApplicationContext()).getIntValue() == 1 && scanList.contains(requestQuickScan.getBarcodeFull())) || isScanFoundInList)
            {
                Snackbar.make(clContainer, String.format(getString(R.string.barcode_already_scanned_message), requestQuickScan.getBarcodeFull()), Snackbar.LENGTH_SHORT).show();
                barcodeFull = null;
                productCode = null;

            }
            else {
                scanList.add(requestQuickScan.getBarcodeFull());
                ExecutorService service = Executors.newFixedThreadPool(1);
                try {
                    Future<ResponseQuickScan> result = service.submit(() -> {
                        Call<ResponseQuickScan> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                                .processQuickScan(requestQuickScan);
                        Response<ResponseQuickScan> response = call.execute();
                        // An error reply becomes an empty response, so the handling below still
                        // clears the scan state.
                        if (CommonFunctions.requestIsErrorJson(mActivity, response, requestQuickScan.getBarcodeFull())) {
                            return new ResponseQuickScan();
                        }
                        return response.body();
                    });

                    ResponseQuickScan quickScanResponse = result.get();
                    if (quickScanResponse != null) {
                        barcodeFull = null;
                        productCode = null;
                        if(requestQuickScan.getRequestReceiveCreateSscc() != null && !requestQuickScan.getRequestReceiveCreateSscc().sscc.isEmpty()
                                && quickScanResponse.getSsccList() != null && quickScanResponse.getSsccList().size() > 0) {

                            // Only a first returned SSCC with status 1301 that is editable counts
                            // as success: its new entries are merged into the head's list by Id
                            // and codes are refreshed; any other status shows the matching
                            // warning.
                            if (quickScanResponse.getSsccList().get(0).Id_status == 1301 && quickScanResponse.getSsccList().get(0).Editable) {
                                HashSet<Integer> oldSsccIncludes = new HashSet<>();
                                for (RequestSsccData ssccData : mDocumentHead.sscc_list) {
                                    oldSsccIncludes.add(ssccData.Id);
                                }
                                for (RequestSsccData ssccData : quickScanResponse.getSsccList()) {
                                    if(!oldSsccIncludes.contains(ssccData.Id)) {
                                        mDocumentHead.sscc_list.add(ssccData);
                                    }
                                }

                                Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), requestQuickScan.getRequestReceiveCreateSscc().sscc), Snackbar.LENGTH_SHORT).show();
                                requestGetSsccList(mDocumentHead.id);
                            }
                            else {
                                CommonFunctions.getSsccWarning(
                                        quickScanResponse.getSsccList().get(0).Id_status,
                                        quickScanResponse.getSsccList().get(0).Editable,
                                        quickScanResponse.getSsccList().get(0).Breakdown,
                                        requestQuickScan.getRequestReceiveCreateSscc().sscc,
                                        mActivity
                                );
                            }

                        }

                        // Reply branches in order: no quick-mode location set, the scan was a
                        // location barcode, the scan is complete and the list reloads, or the
                        // server wants more data and the follow-up prompts start.
                        if (quickScanResponse.isQuickModeLocationNotSet()) {
                            new AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.quick_mode_location_not_set))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else if (quickScanResponse.getLocation() != null) {
                            setQuickModeLocation(quickScanResponse.getLocation(), requestQuickScan.getContent());
                        } else if (!quickScanResponse.isRequestAdditionalData()) {
                            startSearch(mFilterQuery);
                        } else {
                            if (CommonFunctions.getSoundNotificationsPreference(mActivity)) {
                                CommonFunctions.playSoundAndVibrate(mActivity);
                            }
                            processQuickScanRequiredResponse(quickScanResponse);
                        }
                    }
                } catch (Exception e) {
                    // On any exception the scan state is cleared and the list reloaded so the
                    // screen matches the server.
                    barcodeFull = null;
                    productCode = null;
                    if (CommonFunctions.getSoundNotificationsPreference(mActivity)) {
                        CommonFunctions.playSoundAndVibrate(mActivity);
                    }
                    CommonFunctions.requestShowFailure(mActivity, e);
                    startSearch(mFilterQuery);
                } finally {
                    service.shutdown();
                }
            }
        }
    }

    /**
     * Asynchronous form of the close check: loads the list, quick-mode filtered unless all rows
     * are shown, rebuilds scanList and runs checkClosePermissions.
     */
    public void requestCheckIfExpectedAmountProcessed(ResponseDocumentHead documentHead) {
        boolean quickModeIsActive = CommonFunctions.getBooleanPreference(this, "quickmode_enabled");
        boolean showAllRows = CommonFunctions.getBooleanPreference(this, "quickmode_show_all_rows");

        if (showAllRows) {
            quickModeIsActive = false;
        }

        RestInterface restService = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPositionList> call = restService.getReceivePickingDocumentPositionList(documentHead.id, true, quickModeIsActive, null);
        call.enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response)) return;

                if (response.body() == null)
                    return;

                mDocumentPositionList = response.body();
                fillScanList();
                checkClosePermissions(mDocumentPositionList);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Set in createEvents from document setting 2001 and passed to the detail screen.
     */
    private boolean allowOnlyServices;
    /**
     * True when some fragile position already has a positive amount; recomputed on each normal
     * list load and passed to FinalEdit.
     */
    private boolean fragile;
    /**
     * Synchronous full reload (no quick-mode filter, no product filter) used before closing; a
     * null reply keeps the previous list.
     */
    public void getDocumentPositionList(ResponseDocumentHead documentHead) {

        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<ResponseDocumentPositionList> future = executorService.submit(() -> {

            RestInterface restService = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
            Call<ResponseDocumentPositionList> call = restService.getReceivePickingDocumentPositionList(documentHead.id, true, false, null);
            Response<ResponseDocumentPositionList> response = call.execute();
            if (response.body() == null || CommonFunctions.requestIsErrorJson(this, response))
                return null;
            return response.body();
        });
        executorService.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);

            ResponseDocumentPositionList response = future.get();

            if (response != null) {
                mDocumentPositionList = response;
            }
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(this, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(this, ex);
        }
    }

    /**
     * Stores the package count and sends the close request only when the server answers true.
     */
    public void requestSetNumberOfPackages(int idDocumentHead, int numberOfPackages) {
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseBoolean> call = restService.setNumberOfPackagesOnDocumentHead(idDocumentHead, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user());
        call.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response)) return;

                if (response.body() == null)
                    return;

                if (response.body().boolVal) {
                    requestCloseDocument(mDocumentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Closes the document on the server and leaves for the document list on a true answer; false
     * or error replies keep the screen as it is.
     */
    public void requestCloseDocument(ResponseDocumentHead documentHead) {
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseBoolean> call = restService.closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), documentHead.id, 0);
        call.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response)) return;

                if (response.body() == null)
                    return;

                if (response.body().boolVal) {
                    callDocumentsActivity();
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Loads positions, optionally for one product, quick-mode filtered unless show-all-rows is
     * set. The reply replaces mDocumentPositionList; scanList, fragile and linkedErpNumberList are
     * rebuilt before refreshDocumentPositionList renders it.
     */
    public void requestGetDocumentPositionList(ResponseDocumentHead documentHead, final Integer productId) {
        boolean quickModeIsActive = CommonFunctions.getBooleanPreference(this, "quickmode_enabled");
        boolean showAllRows = CommonFunctions.getBooleanPreference(this, "quickmode_show_all_rows");
        if (showAllRows) {
            quickModeIsActive = false;
        }

        RestInterface restService = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        Call<ResponseDocumentPositionList> call = restService.getReceivePickingDocumentPositionList(documentHead.id, true, quickModeIsActive, productId);

        call.enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response)) return;

                if (response.body() == null)
                    return;

                mDocumentPositionList = response.body();

                fillScanList();

                // The loop stops at the first fragile position with a positive sum and sets
                // fragile true; otherwise it ends false. An empty list leaves fragile as it was.
                for (ResponseDocumentPosition documentPosition :
                     mDocumentPositionList.documentPositionList) {
                    if (documentPosition.fragile && documentPosition.sum_amount != null && documentPosition.sum_amount.compareTo(BigDecimal.ZERO) > 0) {
                        fragile = true;
                        break;
                    }
                    fragile = false;
                }

                linkedErpNumberList = new ArrayList<>();

                // Distinct picking heads in first-seen order, e.g. A, B, A gives A, B.
                for(ResponseDocumentPosition dp : mDocumentPositionList.documentPositionList){
                    if(dp.picking_head != null && !linkedErpNumberList.contains(dp.picking_head)){
                        linkedErpNumberList.add(dp.picking_head);
                    }
                }

                // Scan-history order is applied only when its preference is on.
                if (CommonFunctions.getBooleanPreference(mActivity, "quickmode_scan_sort_by_scan_history")) {
                    sortList();
                }

                refreshDocumentPositionList(productId);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Read from the per-setting preference in onCreate; selects the history list for unfiltered
     * loads and shows the statistic label.
     */
    private boolean showOnlyHistoryActions;
    /**
     * History-only loader: fetches the activity history list, renders it and then fetches
     * statistics for the visible-of-total counter. It does not rebuild fragile or
     * linkedErpNumberList.
     */
    public void requestGetDocumentPositionActivityHistoryList(ResponseDocumentHead documentHead, final Integer productId) {
        RestInterface restService = WebService.createService(
                RestInterface.class,
                "AndroidReceivePickingApi.svc/",
                this
        );

        Call<ResponseDocumentPositionList> call = restService.getPickingDocumentPositionActivityHistoryList(
                documentHead.id,
                true,
                productId
        );

        call.enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response)) return;

                if (response.body() == null)
                    return;

                mDocumentPositionList = response.body();

                fillScanList();
                refreshDocumentPositionList(productId);
                requestGetDocumentStatistics(documentHead.id);
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Shows the note snackbar when the worker has a note or other notes exist.
     */
    public void requestGetDocumentNote() {
        if (mDocumentHead == null)
            return;

        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseHeadNote> call = restService.getDocumentNote(mDocumentHead.id, Session.getWorker(getApplicationContext()).getId_user());

        call.enqueue(new Callback<ResponseHeadNote>() {
            @Override
            public void onResponse(Call<ResponseHeadNote> call, Response<ResponseHeadNote> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response))
                    return;

                if (response.body() == null)
                    return;

                ResponseHeadNote headNote = response.body();
                if (headNote != null) {
                    if (headNote.workerNote != null || (headNote.otherNoteList != null && headNote.otherNoteList.size() > 0)) {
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
     * Skipped when document setting 1027 is 1. noteShown is set before the popup, so a later
     * resume does not show it again.
     */
    public void requestGetDocumentNotePopup() {
        if (mDocumentHead == null)
            return;

        if (Session.getDocumentSetting(1027, getApplicationContext()).getIntValue() == 1) {
            return;
        }


        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseNote> call = restService.GetDocumentNotePopup(String.valueOf(mDocumentHead.id));

        call.enqueue(new Callback<ResponseNote>() {
            @Override
            public void onResponse(Call<ResponseNote> call, Response<ResponseNote> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response))
                    return;

                if (response.body() == null)
                    return;

                ResponseNote note = response.body();

                if (!noteShown) {
                    if (note != null) {
                        if (note.message != null && !note.message.isEmpty()) {
                            noteShown = true;

                            showNotePopup(note);
                        }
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
     * Same as the note popup for the internal note, gated by document setting 1028 and
     * internalNoteShown.
     */
    public void requestGetDocumentInternalNotePopup() {
        if (mDocumentHead == null)
            return;
        if (Session.getDocumentSetting(1028, getApplicationContext()).getIntValue() == 1) {
            return;
        }

        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseNote> call = restService.GetDocumentInternalNotePopup(String.valueOf(mDocumentHead.id));

        call.enqueue(new Callback<ResponseNote>() {
            @Override
            public void onResponse(Call<ResponseNote> call, Response<ResponseNote> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response))
                    return;

                if (response.body() == null)
                    return;

                ResponseNote note = response.body();

                if (!internalNoteShown) {
                    if (note != null) {
                        if (note.message != null && !note.message.isEmpty()) {
                            internalNoteShown = true;
                            showNotePopup(note);
                        }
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
     * Info-styled dialog, with sound and vibration when the user's preference allows them.
     */
    private void showNotePopup(ResponseNote note) {
        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                note.message,
                null,
                R.drawable.ic_info_outline_white_48dp,
                ContextCompat.getColor(this, R.color.default_blue),
                this,
                null);
        if (!mActivity.isFinishing()) {
            dialog.show();
        }

        if (CommonFunctions.getSoundNotificationsPreference(mActivity)) {
            CommonFunctions.playSoundAndVibrate(mActivity);
        }
    }

    /**
     * No request is made for a missing head or id -1, so no info screen opens then; error replies
     * and failures still open it without picking rows.
     */
    private void requestGetPickingDocumentList() {
        if (mDocumentHead != null && mDocumentHead.id != -1) {
            RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
            Call<ResponsePickingDocumentList> call = restService.getPickingDocumentListInformation(mDocumentHead.id);
            call.enqueue(new Callback<ResponsePickingDocumentList>() {
                @Override
                public void onResponse(Call<ResponsePickingDocumentList> call, Response<ResponsePickingDocumentList> response) {
                    if(CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null){
                        showDocumentInfo(null);
                        return;
                    }
                    showDocumentInfo(response.body().responsePickingDocumentList);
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
     * Statistics feed the visible-of-total counter; failures only show an error.
     */
    private void requestGetDocumentStatistics(int idDocumentHead) {
        RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseDocumentStatistic> call = restService.getDocumentStatistic(idDocumentHead);

        call.enqueue(new Callback<ResponseDocumentStatistic>() {
            @Override
            public void onResponse(Call<ResponseDocumentStatistic> call, Response<ResponseDocumentStatistic> response) {
                if (CommonFunctions.requestIsErrorJson(mActivity, response))
                    return;
                if (response.body() == null)
                    return;

                refreshDocumentStatistics(response.body());

            }

            @Override
            public void onFailure(Call<ResponseDocumentStatistic> call, Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);

            }
        });
    }

    /**
     * Synchronous SSCC refresh that writes codes onto positions. Entries are grouped by
     * Id_document_position, then every position's code list is emptied and refilled without
     * duplicates, e.g. entries (5, A), (5, B), (8, A) give position 5 [A, B], position 8 [A] and
     * the others []. The Compose list is re-rendered only when some position received a code.
     */
    public void requestGetSsccList(int idDocumentHead){
        ExecutorService service = Executors.newFixedThreadPool(1);
        try {
            Future<List<RequestSsccData>> result = service.submit(() -> {
                Call<List<RequestSsccData>> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                        .getSsccList(idDocumentHead, null, null, false);
                Response<List<RequestSsccData>> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    return null;
                }
                return response.body();
            });

            List<RequestSsccData> dto = result.get();
            if (dto != null) {
                Map<Integer, List<RequestSsccData>> positionSsccMap = new HashMap<>();

                for (RequestSsccData sscc : dto) {
                    if (positionSsccMap.containsKey(sscc.Id_document_position)) {
                        List<RequestSsccData> list = positionSsccMap.get(sscc.Id_document_position);
                        list.add(sscc);
                    } else {
                        List<RequestSsccData> list = new ArrayList<>();
                        list.add(sscc);
                        positionSsccMap.put(sscc.Id_document_position, list);
                    }

                }

                boolean changed = false;
                for (ResponseDocumentPosition dp : mDocumentPositionList.documentPositionList) {
                    List<RequestSsccData> list = positionSsccMap.get(dp.id);
                    if (dp.sscc != null) {
                        dp.sscc.clear();
                    } else {
                        dp.sscc = new ArrayList<>();
                    }

                    if (list != null) {
                        for (RequestSsccData ssccData : list) {
                            if(!dp.sscc.contains(ssccData.Code)){
                                dp.sscc.add(ssccData.Code);
                            }
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    boolean multiplePickingHeads = linkedErpNumberList.size() > 1;
                    updateComposeContent(mDocumentPositionList, multiplePickingHeads);
                }
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }
    }

    /**
     * Sends the SSCC create or update and waits for it. A first result with status 1301 that is
     * editable is merged into the head's SSCC list: new Ids are added and known Ids take the new
     * Amount. Codes are then refreshed, and positions reloaded when the server removed any. Other
     * statuses show the matching warning.
     */
    private void requestCreateOrUpdateSSCC(String sscc, RequestCreateSscc requestCreateOrUpdateSSCC){
        ExecutorService service = Executors.newFixedThreadPool(1);
        try{
            Future<RequestSsccResult> future = service.submit(() -> {
                Call<RequestSsccResult> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                        .createSsccFromReceive(requestCreateOrUpdateSSCC);

                Response<RequestSsccResult> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    return null;
                }
                return response.body();
            });
            RequestSsccResult ssccResult = future.get();
            if(ssccResult != null && ssccResult.ssccList != null && !ssccResult.ssccList.isEmpty()) {
                if(mDocumentHead.sscc_list == null){
                    mDocumentHead.sscc_list = new ArrayList<>();
                }


                if(ssccResult.ssccList != null && !ssccResult.ssccList.isEmpty() &&
                        ssccResult.ssccList.get(0).Id_status == 1301 && ssccResult.ssccList.get(0).Editable){
                    HashSet<Integer> oldSsccIncludes = new HashSet<>();

                    for (RequestSsccData ssccData : mDocumentHead.sscc_list) {
                        oldSsccIncludes.add(ssccData.Id);
                    }

                    for (RequestSsccData ssccData : ssccResult.ssccList) {
                        if(!oldSsccIncludes.contains(ssccData.Id)) {
                            mDocumentHead.sscc_list.add(ssccData);
                        }
                        else{
                            for (RequestSsccData ssccDataExisting : mDocumentHead.sscc_list) {
                                if(ssccDataExisting.Id == ssccData.Id){
                                    ssccDataExisting.Amount = ssccData.Amount;
                                    break;
                                }
                            }
                        }
                    }

                    Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), sscc), Snackbar.LENGTH_SHORT).show();
                    requestGetSsccList(mDocumentHead.id);
                    if(ssccResult.removedPositions != null && !ssccResult.removedPositions.isEmpty()){
                        requestGetDocumentPositionList(mDocumentHead, null);
                    }
                }else{
                    CommonFunctions.getSsccWarning(
                            ssccResult.ssccList.get(0).Id_status,
                            ssccResult.ssccList.get(0).Editable,
                            ssccResult.ssccList.get(0).Breakdown,
                            sscc,
                            mActivity
                    );
                }
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }
    }

    /**
     * Blocking fetch of details not yet on any SSCC. Error replies, an empty list and exceptions
     * all return null.
     */
    private List<ResponseDocumentPositionDetail> requestGetSSCCUnassignedDetails(final int idDocumentHead){
        ExecutorService service = Executors.newFixedThreadPool(1);
        try{
            Future<List<ResponseDocumentPositionDetail>> future = service.submit(() -> {
                Call<List<ResponseDocumentPositionDetail>> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                        .getSSCCUnassignedDetails(idDocumentHead);

                Response<List<ResponseDocumentPositionDetail>> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    return null;
                }
                return response.body();
            });
            List<ResponseDocumentPositionDetail> response = future.get();
            if(response == null)
                return null;
            if(response.isEmpty())
                return null;
            return response;

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }

        return null;
    }
    /*endregion*/

    private void setQuickModeLocation(ResponseLocation location, String barcode) {

        // A scanned location barcode becomes the quick-mode location only after the user confirms;
        // it is stored for this document's destination warehouse and the Compose label is updated.
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.quick_mode_scaned_location_change_location_question), barcode))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    CommonFunctions.setQuickModeLocation(this, mDocumentHead.location_to_id, location.id, location.barcode, location.name);

                    DocumentPositionComposableKt.updateQuickModeLocationBarcode(mActivity);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * One active SSCC per document, e.g. head 42 uses partial_receive_active_sscc_code_42.
     */
    private String getQuickModeSsccPreferenceKey() {
        return "partial_receive_active_sscc_code_" + mDocumentHead.id;
    }

    /**
     * A missing or empty stored value means no pallet is active.
     */
    private boolean isQuickModeSsccSet() {
        String quickModeSscc = CommonFunctions.getStringPreference(this, getQuickModeSsccPreferenceKey());
        return quickModeSscc != null && !quickModeSscc.isEmpty();
    }

    private void activateQuickModeSscc(String quickModeSscc) {
        CommonFunctions.setStringPreference(this, getQuickModeSsccPreferenceKey(), quickModeSscc);
        DocumentPositionComposableKt.updateQuickModeSsccCode(mActivity);
    }

    /*region Quick Scan helper methods*/


    public void requestGetSerialDueDate(final RequestQuickScan quickScanRequest, final ResponseProduct product) {
        // Looks up the stored due date for the scan's serial, or its lot when there is no serial,
        // and opens the date dialog with it. A null reply opens nothing, and the barcode then
        // stays in scanList.
        ExecutorService service = Executors.newFixedThreadPool(1);



        try{
            Future<ResponseProductSerial> future = service.submit(() -> {
                Call<ResponseProductSerial> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this)
                        .getProductSerialDueDate(product.id, quickScanRequest.getSerial() != null ? quickScanRequest.getSerial() : quickScanRequest.getSerialLot());

                Response<ResponseProductSerial> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    return null;
                }
                return response.body();
            });
            ResponseProductSerial productSerial = future.get();
            if(productSerial != null)
            {
                showDueDateInput(quickScanRequest, product, productSerial);
            }

        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }
    }

    /*endregion*/


    private void refreshDocumentStatistics(ResponseDocumentStatistic responseDocumentStatistic) {

        // Example: 5 rows shown of 40 linked positions sets the counters to 40 and 5; the text
        // label is visible only in history-only mode.
        DocumentPositionComposableKt.updateAllRecordsState((responseDocumentStatistic).linked_document_positions_count);
        DocumentPositionComposableKt.updateVisibleRecordsState((mDocumentPositionList.documentPositionList.size()));


        tvStatistic.setText(String.format(
                getString(R.string.visible_last_edited_positions_of_on_document),
                String.valueOf(mDocumentPositionList.documentPositionList.size()),
                (responseDocumentStatistic).linked_document_positions_count.toString()
        ));

        tvStatistic.setVisibility(showOnlyHistoryActions ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the user pick among products the server found for the scan; the chosen id is set on the
     * returned request, which is resubmitted.
     */
    private void showQuickScanProductSelection(final ResponseQuickScan quickScanResponse) {
        ResponseProductList productList = new ResponseProductList();
        if (quickScanResponse.getProductList() != null) {
            productList.productList.addAll(quickScanResponse.getProductList());
        }

        final RequestQuickScan quickScanRequest = quickScanResponse.getQuickScanRequest();
        if ((quickScanRequest == null) || mActivity.isFinishing()) {
            return;
        }
        final AlertDialogProductListRowClicked listener = new AlertDialogProductListRowClicked() {
            @Override
            public void onAlertDialogStockListRowClicked(ResponseProduct product) {
                quickScanRequest.setProductId(product.id);
                requestQuickScan(quickScanRequest);
            }
        };

        CommonFunctions.getProductListDialog(mActivity, productList, listener).show();
    }

    /**
     * Decides the next prompt for a quick scan the server could not complete. Product selection
     * comes first. A type-2 product scanned as an EAN-13 weight code without lot goes to the GS1
     * assembler. Otherwise one requirement is handled per reply, in this order: serial, due date,
     * expired-date confirmation, lot, country or variety; with none, the request is resent
     * unchanged.
     */
    private void processQuickScanRequiredResponse(final ResponseQuickScan quickScanResponse) {
        if (quickScanResponse.isRequireProductSelection()) {
            showQuickScanProductSelection(quickScanResponse);
            return;
        } else if (quickScanResponse.getProduct() == null) {
            // A missing product becomes an empty one so the checks below can read it.
            quickScanResponse.setProduct(new ResponseProduct());
        } else {
            if (quickScanResponse.getProduct().id_product_type == 2) {
                GS1 gS1Result = new GS1Parser().parse(quickScanResponse.getQuickScanRequest().getBarcodeFull(), mActivity);
                if (gS1Result.getIsEAN13WeightCode() && gS1Result.getLot() == null) {
                    GS1AssemblerLauncher.launch(gS1Result);
                    return;
                }
            }
        }

        if (quickScanResponse.isRequireSerial()) {

            // For products whose lot equals the due date, the due date is looked up instead of
            // asking for a serial.
            if(CommonFunctions.isLotEqualToDueDate(quickScanResponse.getProduct())){
                requestGetSerialDueDate(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
            }
            else {
                showSerialInput(
                        quickScanResponse.getQuickScanRequest(),
                        quickScanResponse.getProduct());
            }
        } else if (quickScanResponse.isRequireSerialDueDate()) {
            RequestQuickScan quickScanRequest = quickScanResponse.getQuickScanRequest();
            // A product that may skip the lot and has no serial yet is asked for the serial first;
            // an empty entry there falls back to the due-date lookup.
            if(CommonFunctions.allowSkipLot(quickScanResponse.getProduct()) && (quickScanRequest.getSerial() == null || quickScanRequest.getSerial().isEmpty())){
                showSerialInput(
                        quickScanRequest,
                        quickScanResponse.getProduct());
            }
            else {
                requestGetSerialDueDate(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
            }

        } else if (quickScanResponse.isRequireSerialDueDateExpiredConfirmation()) {
            showDueDateExpiredConfirmation(
                    quickScanResponse.getQuickScanRequest());
        } else if (quickScanResponse.isRequireSerialLot()) {
            showSerialLotInput(
                    quickScanResponse.getQuickScanRequest(),
                    quickScanResponse.getProduct());
        } else if (quickScanResponse.isRequireCountryOfOriginOrVariety()) {
            getLotInformation(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
        } else {
            requestQuickScan(quickScanResponse.getQuickScanRequest());
        }
    }

    /**
     * Loads the lot's stored details synchronously. A lot missing a mandatory variety or country
     * code opens the lot dialog; a complete one resends the scan at once. A null reply stops the
     * flow.
     */
    private void getLotInformation(RequestQuickScan quickScanRequest, ResponseProduct product) {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<ResponseProductSerial> future = executorService.submit(() -> {
            RestInterface restService = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            final Call<ResponseProductSerial> call = restService.getProductSerial(
                    product.id,
                    quickScanRequest.getSerial());


            Response<ResponseProductSerial> response = call.execute();

            if (CommonFunctions.requestIsErrorJson(mActivity, response))
                return null;

            return response.body();
        });
        executorService.shutdown();

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);

            ResponseProductSerial serialInformation = future.get();
            if (serialInformation != null) {

                DocumentPositionDetail documentPositionDetailSerial = DocumentPositionDetail.convertToDocumentPositionDetail(serialInformation);

                if((product.mandatory_variety == 1 && (documentPositionDetailSerial.getVariety() == null || documentPositionDetailSerial.getVariety().isEmpty()))
                || (product.mandatory_country_code == 1 && (documentPositionDetailSerial.getCountryCode() == null || documentPositionDetailSerial.getCountryCode().isEmpty()))) {
                    showLotInformation(documentPositionDetailSerial, quickScanRequest, product);
                }
                else {
                    requestQuickScan(quickScanRequest);
                }
            }
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(mActivity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(mActivity, ex);
        }
    }

    /**
     * Any earlier lot dialog is removed first so only one is attached under the tag. Saving builds
     * a serial update from the entered data, with the due date replaced by IFC.minDate for
     * products that ignore due dates, copies variety and country onto the quick scan and sends
     * both.
     */
    private void showLotInformation(DocumentPositionDetail documentPositionDetailSerial, final RequestQuickScan quickScanRequest, ResponseProduct product) {
        ResponseWorkerGroupPermission permission = Session.getWorkerGroupPermission(29, mActivity);

        FragmentManager fm = getSupportFragmentManager();
        Fragment previousFragment = fm.findFragmentByTag("lotInfoDialog");
        if (previousFragment != null) {
            fm.beginTransaction().remove(previousFragment).commit();
        }
        LotInformationDialogFragment dialogFragment  = LotInformationDialogFragment.Companion.newInstance(
                quickScanRequest.getSerial(),
                permission.bit_value,
                documentPositionDetailSerial,
                product.varietyList,
                product);

        dialogFragment.setListener(new LotInformationDialogFragment.LotInfoListener() {
            @Override
            public void onLotInfoSaved(ProductLotInformation productLotInformation) {
                String lotDescription = productLotInformation.getDescription();
                Date dateOfManufacture = productLotInformation.getDateOfManufacture();
                Date dueDate = productLotInformation.getDateOfExpiry();
                if (product.ignore_due_date) {
                    dueDate = IFC.minDate;
                }
                BigDecimal cleanliness = productLotInformation.getCleanliness();
                boolean quarantine = productLotInformation.isQuarantine();
                String lotNote = productLotInformation.getNote();
                String variety = productLotInformation.getVariety();
                String countryCode = productLotInformation.getCountryCode();

                // A new variety is added to the product's list so later dialogs offer it.
                if(variety != null && !variety.isEmpty() && product.varietyList != null && !product.varietyList.contains(variety)){
                    product.varietyList.add(variety);
                }

                RequestDocumentPosition requestServiceObject = new RequestDocumentPosition();

                requestServiceObject.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                requestServiceObject.id_product_serial = documentPositionDetailSerial.getIdProductSerial();
                requestServiceObject.serial = documentPositionDetailSerial.getSerial();
                requestServiceObject.setSerialDueDate(dueDate);
                requestServiceObject.product_serial_description = lotDescription;
                requestServiceObject.product_serial_note = lotNote;
                requestServiceObject.setManufactureDate(dateOfManufacture);
                requestServiceObject.product_serial_cleanliness = cleanliness;
                requestServiceObject.product_serial_quarantine = quarantine;
                requestServiceObject.product_serial_variety = variety;
                requestServiceObject.product_serial_country_code = countryCode;
                requestServiceObject.id_product = product.id;

                quickScanRequest.setVariety(variety);
                quickScanRequest.setCountryCode(countryCode);
                updateProductSerialInformation(requestServiceObject, quickScanRequest);
            }
        });
        dialogFragment.show(fm, "lotInfoDialog");
    }

    /**
     * The serial update is sent and waited for; the quick scan is resent whatever its answer, and
     * only an exception stops it.
     */
    private void updateProductSerialInformation(final RequestDocumentPosition requestServiceObject, final RequestQuickScan quickScanRequest) {
        ExecutorService service = Executors.newFixedThreadPool(1);
        try {
            Future<ResponseBoolean> result = service.submit(() -> {
                Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).updateProductSerialInformation(requestServiceObject);

                Response<ResponseBoolean> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response) || response.body() == null) {
                    return null;
                }
                return response.body();
            });

            ResponseBoolean boolResponse = result.get();
            if (boolResponse != null) {
                if (boolResponse.boolVal) {

                }
            }

            requestQuickScan(quickScanRequest);
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }
    }

    /**
     * Asks for a serial. A non-empty entry frees the old barcode in scanList, becomes both serial
     * and full barcode so the duplicate check keys on it, gets IFC.minDate when no due date is
     * set, and is resent. An empty entry falls back to the due-date lookup when the product may
     * skip the lot.
     */
    private void showSerialInput(
            final RequestQuickScan quickScanRequest,
            final ResponseProduct product) {
        boolean allowSkipLot = CommonFunctions.allowSkipLot(product);
        final InputDetailDialog.DialogListener dialogListener = inputDetailResult -> {
            if (inputDetailResult != null && !inputDetailResult.isEmpty()) {
                scanList.remove(quickScanRequest.getBarcodeFull());

                quickScanRequest.setSerial(inputDetailResult);
                quickScanRequest.setBarcodeFull(inputDetailResult);

                if(quickScanRequest.getSerialDueDate() == null || quickScanRequest.getSerialDueDate().equals("")){
                    quickScanRequest.setSerialDueDate(IFC.minDate);
                }

                requestQuickScan(quickScanRequest);
            }
            else if(allowSkipLot) {
                requestGetSerialDueDate(quickScanRequest, product);
            }
        };

        final InputDetailDialog inputDetailDialog = new InputDetailDialog(
                this,
                product,
                dialogListener,
                null,
                !allowSkipLot,
                "");

        // Dismissing the dialog frees the barcode held by the request at that moment.
        inputDetailDialog.setOnDismissListener(
                dialog -> scanList.remove(quickScanRequest.getBarcodeFull()));

        inputDetailDialog.show();
    }

    /**
     * Date dialog default: the stored serial's due date, else the scan's GS1 best-before date,
     * else the picker's own default of today.
     */
    private void showDueDateInput(final RequestQuickScan quickScanRequest, final ResponseProduct product, ResponseProductSerial productSerial) {
        DatePicker datePicker = new DatePicker(this);

        if (productSerial != null && productSerial.getSerialDueDate() != null) {
            Date date = productSerial.getSerialDueDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        else if(gs1AnalyseResult.getBestBeforeDate() != null){
            Date date = CommonFunctions.getGs1DateFormat(gs1AnalyseResult.getBestBeforeDate());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        CustomDatePicker dateInputDialog = new CustomDatePicker(
                datePicker,
                mActivity,
                selectedPicker -> {
                    Date date = CustomDatePicker.getDateFromDatePicker(selectedPicker);
                    quickScanRequest.setSerialDueDate(date);
                    // For products whose lot equals the due date, or a lot-skipping product
                    // without a serial, the chosen date formatted by getGs1StringFormat also
                    // becomes the serial.
                    if(CommonFunctions.isLotEqualToDueDate(product) || ((quickScanRequest.getSerial() == null || quickScanRequest.getSerial().isEmpty()) && CommonFunctions.allowSkipLot(product))){
                        quickScanRequest.setSerial(CommonFunctions.getGs1StringFormat(date));
                    }
                    scanList.remove(quickScanRequest.getBarcodeFull());
                    requestQuickScan(quickScanRequest);
                },
                () -> scanList.remove(quickScanRequest.getBarcodeFull()),
                null);

        dateInputDialog.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
        dateInputDialog.setShowGs1Format(true);
        dateInputDialog.show();
    }

    /**
     * Confirming tells the server to accept the expired date and resends; either answer frees the
     * barcode in scanList.
     */
    private void showDueDateExpiredConfirmation(final RequestQuickScan quickScanRequest) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.serial_due_date_expired_warning))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    quickScanRequest.setIgnoreDueDateExpired(true);

                    scanList.remove(quickScanRequest.getBarcodeFull());
                    requestQuickScan(quickScanRequest);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> scanList.remove(quickScanRequest.getBarcodeFull()))
                .show();
    }

    /**
     * Asks for the lot; a non-empty entry becomes lot and full barcode and is resent, while an
     * empty entry sends nothing.
     */
    private void showSerialLotInput(final RequestQuickScan quickScanRequest, final ResponseProduct product) {
        final InputDetailDialog.DialogListener dialogListener = inputDetailResult -> {
            if (inputDetailResult != null && !inputDetailResult.isEmpty()) {
                scanList.remove(quickScanRequest.getBarcodeFull());

                quickScanRequest.setSerialLot(inputDetailResult);
                quickScanRequest.setBarcodeFull(inputDetailResult);

                requestQuickScan(quickScanRequest);
            }
        };

        final InputDetailDialog inputDetailDialog = new InputDetailDialog(this, product, dialogListener);

        inputDetailDialog.setOnDismissListener(dialog -> scanList.remove(quickScanRequest.getBarcodeFull()));

        inputDetailDialog.show();
    }

    /**
     * Sets the SSCC to status 1309 and waits for the answer; on success the SSCC list and
     * positions are reloaded. An error reply yields an empty ResponseBoolean.
     */
    private void requestSetSsccStatusBrokenDown(int idSscc) {

        ExecutorService service = Executors.newFixedThreadPool(1);
        try{
            Future<ResponseBoolean> future = service.submit(() -> {
                Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                        .updateSsccStatus(
                                idSscc,
                                1309,
                                false,
                                true,
                                mDocumentHead.id,
                                mDocumentHead.id_document_type);

                Response<ResponseBoolean> response = call.execute();
                if (CommonFunctions.requestIsErrorJson(mActivity, response)) {
                    return new ResponseBoolean();
                }
                return response.body();
            });

            ResponseBoolean response = future.get();
            if(response != null && response.boolVal){
                getSsccList();
                Snackbar.make(clContainer, R.string.sscc_breakdown_sscc_succesfull, Snackbar.LENGTH_SHORT).show();
                requestGetDocumentPositionList(mDocumentHead, null);
            }
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        } finally {
            service.shutdown();
        }
    }

    // Show SSCC picker for breakdown of an sscc
    public void showAlertDialogSsccPicker(List<RequestSsccData> ssccList){
        // Breakdown picker over the SSCCs returned by getActiveSsccList: the user taps one, or
        // enters or scans a code that must parse as GS1 with an SSCC matching a listed code; a
        // non-matching code shows the not-found warning.
        if(CommonFunctions.isSsccBreakdownBlocked(mActivity))
            //SSCC is blocked. Will not open dialog
            return;

        List<RequestSsccData> uniqueList = CommonFunctions.getActiveSsccList(ssccList);

        if(uniqueList.size() == 0){
            AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                    mActivity.getString(R.string.sscc_breakdown_sscc_no_sscc_on_document),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray),
                    mActivity,
                    null);
            if (!mActivity.isFinishing()) {
                dialog.show();
            }
            return;
        }

        SsccListAdapter adapter = new SsccListAdapter(mActivity, uniqueList);

        AlertDialogMessageInterface listener = new AlertDialogMessageInterface() {
            @Override
            public void onAlertDialogMessageClick(String code) {
                if(code == null || code.isEmpty())
                    return;

                GS1 gs1 = new GS1Parser().parse(code, mActivity);
                if(gs1.isGS1() && gs1.getSscc() != null){
                    for (RequestSsccData ssccData : uniqueList) {
                        if(ssccData.Code.equals(gs1.getSscc()))
                        {
                            requestSetSsccStatusBrokenDown(ssccData.Id);
                            return;
                        }
                    }

                }

                AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                        mActivity.getString(R.string.sscc_breakdown_sscc_not_found),
                        null,
                        R.drawable.ic_warning_white_48dp,
                        ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray),
                        mActivity,
                        null);
                if (!mActivity.isFinishing()) {
                    dialog.show();
                }

                System.out.println();

            }
        };

        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                mActivity.getString(R.string.sscc_breakdown_title),
                null,
                R.drawable.ic_info_outline_white_48dp,
                mActivity,
                listener,
                null,
                0,
                EnumMessageBoxButtons.MessageBoxButtons.Cancel,
                adapter);

        // A tapped row breaks down that SSCC and closes the dialog.
        adapter.setClickListener((view, position) -> {
            requestSetSsccStatusBrokenDown(uniqueList.get(position).Id);
            dialog.dismiss();
        });

        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Rebuilds scanList from every scanned_barcode_full recorded on the loaded positions; the set
     * drops duplicates, e.g. two rows both holding X give one entry, and the resulting order is
     * not defined.
     */
    public void fillScanList(){
        Set<String> scanSet = new HashSet<>();
        for (ResponseDocumentPosition position : mDocumentPositionList.documentPositionList) {
            if(position.scanList != null){
                for (ResponsePositionDetailScan detailScan : position.scanList) {
                    scanSet.add(detailScan.scanned_barcode_full);
                }
            }
        }
        scanList = new ArrayList<>(scanSet);
    }

    /**
     * Synchronous detail fetch for one position from the receive service; error replies and
     * exceptions return null.
     */
    public ResponseDocumentPositionDetailList requestGetPositionDetails(Integer idDocumentPosition, Integer quickModeLocation) {
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<ResponseDocumentPositionDetailList> future = executorService.submit(() -> {
            RestInterface restService = WebService.createService(RestInterface.class, "AndroidReceiveApi.svc/", this);
            final Call<ResponseDocumentPositionDetailList> call = restService.getDocumentPositionDetailListWithLocation(idDocumentPosition, quickModeLocation);

            Response<ResponseDocumentPositionDetailList> response = call.execute();

            if (CommonFunctions.requestIsErrorJson(mActivity, response))
                return null;

            return response.body();
        });

        try{
            return future.get();
        } catch (Exception e) {
            CommonFunctions.requestShowFailure(mActivity, e);
            return null;
        } finally {
            executorService.shutdown();
        }
    }

    /**
     * Convenience form that passes location -1.
     */
    public ResponseDocumentPositionDetailList requestGetPositionDetails(Integer idDocumentPosition) {
        return requestGetPositionDetails(idDocumentPosition, -1);
    }

    /**
     * Created in onCreate and shown as the whole content once updateComposeContent first runs.
     */
    private ComposeView composeView;

    /**
     * Uptime of the last accepted close tap, for the one-second guard.
     */
    private long mLastClickTime;

    private DocumentPositionInterfaces.MenuItemClickListener mMenuItemClickListenerCompose;

    private DocumentPositionInterfaces.DocumentPositionOnItemClickListener mOnItemClickListenerCompose;

    /**
     * Created in onCreate; flushed on pause, on each SSCC scan and before each uncombined quick
     * scan.
     */
    private QuickScanGs1Assembler gs1Assembler;

    /**
     * Reset to false when the assembler screen returns no result.
     */
    private boolean GS1AssemblerLauncherStarted = false;

}
