/*
 * Shows and manages the positions of one issue document: rows come from the issue service, are
 * sorted, rendered and given their SSCC codes, and a tapped or sole filtered row opens the detail
 * screen. Scans arrive through dispatchKeyEvent's key buffer or the BarcodeScanFlow listener, and
 * barcodeScannerFired routes them to quick-scan handling, a whole-SSCC issue or a product search.
 * Searches pass through startSearch, requestProductsFilterQuery and requestGetDocumentPositionList
 * into refreshDocumentPositionList, with mFilterQuery, jumpToPosition and idPositionClicked
 * carrying state across returns from the detail screen. Closing goes through FinalEdit and the
 * result launcher, or in legacy mode through a confirm dialog.
 */
package si.garleno.moboswms.documents.issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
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
import si.garleno.moboswms.DocumentNoteActivity;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.FinalEdit;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.QuickModeSettings;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.PackagingDialog;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.SupportClasses.QuickStockPanel;
import si.garleno.moboswms.SupportClasses.SSCCReturnDialog;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.DocumentPositionsRecyclerAdapter;
import si.garleno.moboswms.adapters.ScaleDevicesRecyclerAdapter;
import si.garleno.moboswms.adapters.SsccListAdapter;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.SwipeController;
import si.garleno.moboswms.domain.SwipeControllerActions;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestDocumentPosition;
import si.garleno.moboswms.domain.request.RequestIssueSscc;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseHeadNote;
import si.garleno.moboswms.domain.response.ResponseIssueSscc;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseQuickScan;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;
import si.garleno.moboswms.ui.component.toolbar.DocumentToolbarComposableKt;
import si.garleno.moboswms.ui.component.toolbar.DocumentToolbarState;
import si.garleno.moboswms.ui.component.toolbar.IssueToSsccToolbar;

/**
 * Screen state lives in plain fields, not in saved instance state. mDocumentHead comes from the
 * DOCUMENT_HEAD extra, and the preload in onCreate and most menu actions read its fields directly,
 * so that extra is a precondition for starting this activity.
 */
public class IssueDocumentPositionsActivity extends AppCompatActivity
{
    @BindView(R.id.content_issue_document_positions_rv_position)
    RecyclerView rvDocumentPositions;
    @BindView(R.id.activity_issue_document_positions_cl_container)
    CoordinatorLayout clContainer;
    @BindView(R.id.fab_issue_document_positions)
    FloatingActionMenu fab;
    @BindView(R.id.content_document_positions_tv_number_of_positions)
    TextView tvCount;
    @BindView(R.id.content_issue_document_positions_empty_listview_note)
    TextView tvEmptyListNotification;

    @BindView(R.id.content_issue_document_positions_rl_quick_mode_sscc)
    RelativeLayout rlQuickModeSscc;
    @BindView(R.id.content_issue_document_positions_tv_title)
    TextView tvTitle;
    @BindView(R.id.content_issue_document_positions_tv_quick_mode_sscc_code)
    TextView tvQuickModeSscc;
    @BindView(R.id.activity_issue_document_positions_container)
    LinearLayout llDocumentToolbarContainer;
    @BindView(R.id.activity_issue_document_positions_document_toolbar)
    ComposeView documentToolbarView;
    /**
     * Holds the buttons shown by the Compose document toolbar. createEvents fills it only when
     * document setting 1137 equals 1, and the toolbar reports taps back to
     * onDocumentToolbarAction.
     */
    private final DocumentToolbarState documentToolbarState = new DocumentToolbarState();
    @BindView(R.id.content_issue_document_positions_ll_quick_mode_source_location)
    LinearLayout llQuickModeLocation;
    @BindView(R.id.content_issue_document_positions_tv_quick_mode_source_location_code)
    TextView tvQuickModeLocation;
    @BindView(R.id.content_issue_document_positions_iv_quick_mode_sscc_clear)
    ImageView ivQuickModeSsccClear;
    @BindView(R.id.content_issue_document_positions_rl_quick_mode_gs1_pending)
    RelativeLayout rlQuickModeGs1Pending;
    @BindView(R.id.content_issue_document_positions_tv_quick_mode_gs1_pending_title)
    TextView tvQuickModeGs1PendingTitle;
    @BindView(R.id.content_issue_document_positions_tv_quick_mode_gs1_pending_text)
    TextView tvQuickModeGs1PendingText;
    @BindView(R.id.content_issue_document_positions_iv_quick_mode_gs1_pending_book)
    ImageView ivQuickModeGs1PendingBook;
    @BindView(R.id.content_issue_document_positions_iv_quick_mode_gs1_pending_cancel)
    ImageView ivQuickModeGs1PendingCancel;
    @BindView(R.id.content_issue_document_positions_ll_quick_mode_stock)
    LinearLayout llQuickModeStock;
    @BindView(R.id.content_issue_document_positions_tv_quick_mode_stock_title)
    TextView tvQuickModeStockTitle;
    @BindView(R.id.content_issue_document_positions_quick_mode_stock_panel)
    View quickModeStockPanel;

    /**
     * Same object as this, set in onCreate, and used as the context for dialogs and error
     * reporting inside anonymous callbacks, where this refers to the callback instead.
     */
    Activity mActivity;
    ResponseDocumentHead mDocumentHead;
    /**
     * Last list received from the server. requestGetDocumentPositionList replaces it wholesale,
     * the weighing flow appends single rows to it, and requestGetSsccList writes SSCC codes into
     * its rows in place.
     */
    ResponseDocumentPositionList mDocumentPositionList;
    MenuItem mSearchMenuItem;
    /**
     * Current search text, seeded from the SPECIFIC_PRODUCT extra and re-applied by onResume.
     * callPositionDetailActivity clears it, so returning from a detail screen shows the whole list
     * again.
     */
    String mFilterQuery;
    SearchView mSearchView;
    SwipeController swipeController;
    /**
     * Kept so showNumberOfPackagesDialog can refuse to open a second package-count dialog while
     * one is already showing.
     */
    SimpleAmountInput simpleAmountInput;
    private DocumentPositionsRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * elapsedRealtime of the last accepted close tap, used for the one-second debounce in
     * onCloseDocumentClick.
     */
    private long mLastClickTime;
    /**
     * True when the last loaded list had a row flagged fragile with a positive summed amount; it
     * is passed to FinalEdit as the FRAGILE extra.
     */
    private boolean fragile;
    /**
     * Created in onCreate only when a document head is present, so uses outside that block check
     * it for null first.
     */
    private QuickScanIssueFlow quickScanFlow;

    /**
     * Runs before onCreate, so the locale must be applied here for resources to resolve in the
     * chosen language. A missing preference or the stored value "default" both resolve to the
     * device language; any other stored language code wraps the context in that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String languageValue = sharedPreferences.getString(
                "pref_header_language",
                Locale.getDefault().getLanguage());

        if (languageValue != null && !languageValue.isEmpty() && languageValue.equals("default")) languageValue = Locale.getDefault().getLanguage();

        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(languageValue)));
    }

    /**
     * Collects the characters of key-down events until an Enter key-up hands them over as one
     * barcode.
     */
    String scanBuffer = "";
    /**
     * Only active when IFC.scanDispatchHookEnabled is set. Printable key-down characters are
     * appended to scanBuffer and still passed on to super, while Enter with a non-empty buffer is
     * consumed on both down and up so no view reacts to it. On the Enter key-up the buffer goes to
     * barcodeScannerFired and is reset. Example: keys 4, 2, Enter leave scanBuffer as "42" and
     * make one call barcodeScannerFired("42"). Enter with an empty buffer passes through normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IFC.scanDispatchHookEnabled)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    if (!scanBuffer.isEmpty()) return true;
                }
                else if(event.getUnicodeChar(event.getMetaState()) != 0)
                {
                    // getUnicodeChar with the meta state applies Shift and similar modifiers, so
                    // letters are stored as typed; keys without a character return 0 and are
                    // skipped.
                    scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP)
            {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){

                    if (!scanBuffer.isEmpty()){
                        // Focus moves to the title before the scan is handled, the same order the
                        // BarcodeScanFlow listener in onResume uses.
                        setFocusToTvTitle();
                        barcodeScannerFired(scanBuffer);
                        scanBuffer = "";
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Makes the title focusable in touch mode so requestFocus can take focus from whichever view
     * held it; does nothing while views are not bound.
     */
    private void setFocusToTvTitle(){
        if (tvTitle != null) {
            tvTitle.setFocusableInTouchMode(true);
            tvTitle.requestFocus();
        }
    }

    /**
     * Order matters here: views are bound before createEvents touches them, createEvents sets
     * mOnItemClickListener before any list refresh builds an adapter, and quickScanFlow exists
     * before onResume registers the scanner listener that can route scans to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_document_positions);
        ButterKnife.bind(this);
        mActivity = this;
        // Loads the stored sort mode before any list arrives, since refreshDocumentPositionList
        // sorts with it.
        PositionSortHelper.fetchSortSetting(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // DOCUMENT_HEAD selects the document; SPECIFIC_PRODUCT, when present, becomes the
            // first search that onResume runs.
            mDocumentHead = extras.getParcelable("DOCUMENT_HEAD");
            mFilterQuery = extras.getString("SPECIFIC_PRODUCT");
        }

        Toolbar toolbar = findViewById(R.id.activity_issue_document_positions_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        createEvents();

        // Quick operating mode
        if (mDocumentHead != null)
        {
            // The listener turns quick-scan events into UI updates: snackbars, the location and
            // SSCC banners, the pending GS1 banner and the stock row.
            quickScanFlow = new QuickScanIssueFlow(this, mDocumentHead, new QuickScanIssueFlow.Listener() {
                @Override
                public void onIssued(ResponseQuickScan response, RequestQuickScan request) {
                    // A missing amount or serial becomes an empty string and trim removes the
                    // leftover spaces, so a reply with only an amount still gives a tidy message;
                    // a non-empty picking note is appended on its own line.
                    String formattedScannedAmount = response.getIssuedAmount() != null ? CommonFunctions.getFormatedValue(response.getIssuedAmount()) : "";
                    String issuedSerialNumber = response.getIssuedSerial() != null ? response.getIssuedSerial() : "";
                    String message = String.format(getString(R.string.quick_issue_issued_message), formattedScannedAmount, issuedSerialNumber).trim();
                    String pickingPositionNote = response.getPickingPositionNote();
                    if (pickingPositionNote != null && !pickingPositionNote.isEmpty())
                        message = message + "\n" + pickingPositionNote;
                    Snackbar.make(clContainer, message, Snackbar.LENGTH_SHORT).show();
                    showQuickModeStock(response);
                    // Reloads the list without a product filter so the issued quantity appears on
                    // its row.
                    requestGetDocumentPositionList(mDocumentHead, null);
                }

                @Override
                public void onQuickModeLocationChanged(ResponseLocation location) {
                    refreshQuickModeBar();
                    // Rebinds the stock row with no scan response after the location change, then
                    // announces the new location's barcode.
                    showQuickModeStock(null);
                    Snackbar.make(clContainer, String.format(getString(R.string.quick_issue_location_changed_message), location.barcode), Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onInfoMessage(String message) {
                    Snackbar.make(clContainer, message, Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onStockInfo(String productLine, QuickStockPanel panel) {
                    QuickStockPanel.bindRow(llQuickModeStock, tvQuickModeStockTitle, quickModeStockPanel, productLine, panel);
                    // Remembers which quick-mode location the row was built for, so
                    // hideQuickModeStockIfLocationChanged can hide it once the location preference
                    // changes.
                    quickModeStockLocationId = CommonFunctions.getIntPreference(IssueDocumentPositionsActivity.this, "quickmode_location_id");
                }

                @Override
                public void onQuickModeSsccChanged(String sscc) {
                    refreshQuickModeBar();
                }

                @Override
                public void onGs1PendingChanged(String pendingQuantityText, int secondsLeft) {
                    // A null text means nothing is pending and the banner is hidden; otherwise the
                    // title shows the remaining seconds formatted into
                    // quick_issue_gs1_pending_title.
                    if (pendingQuantityText == null) {
                        rlQuickModeGs1Pending.setVisibility(View.GONE);
                        return;
                    }
                    tvQuickModeGs1PendingTitle.setText(String.format(getString(R.string.quick_issue_gs1_pending_title), secondsLeft));
                    tvQuickModeGs1PendingText.setText(pendingQuantityText);
                    rlQuickModeGs1Pending.setVisibility(View.VISIBLE);
                }
            });
            // The clear, book and cancel buttons of the quick-mode banners each guard against a
            // double tap before calling into quickScanFlow.
            ivQuickModeSsccClear.setOnClickListener(v -> {
                si.garleno.moboswms.domain.ClickUtils.preventTwoClick(v);
                quickScanFlow.clearSscc();
            });
            ivQuickModeGs1PendingBook.setOnClickListener(v -> {
                si.garleno.moboswms.domain.ClickUtils.preventTwoClick(v);
                quickScanFlow.flushPendingGs1();
            });
            ivQuickModeGs1PendingCancel.setOnClickListener(v -> {
                si.garleno.moboswms.domain.ClickUtils.preventTwoClick(v);
                quickScanFlow.cancelPendingGs1();
            });
            // The long snackbar only announces on opening that quick mode is on for this document.
            if (QuickScanIssueFlow.isQuickModeEnabled(this, mDocumentHead))
                Snackbar.make(clContainer, R.string.quick_issue_enabled_pop_up_message, Snackbar.LENGTH_LONG).show();
        }

        // The stored issue ground location barcode is reset to null only on a fresh start, not
        // when the activity is recreated, for example after rotation.
        if (savedInstanceState == null) CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.ISSUE_GROUND_LOCATION_BARCODE, null, mActivity);

        // A right swipe opens the note dialog of the position at that adapter index in
        // mDocumentPositionList, when CommonFunctions returns a dialog for it.
        swipeController = new SwipeController(new SwipeControllerActions(){
            @Override
            public void onRightClicked(int position) {

                AlertDialog dialog = CommonFunctions.getDocumentPositionNoteDialog(mActivity, mDocumentPositionList.documentPositionList.get(position).id);

                if (dialog != null){
                    dialog.show();
                }

                super.onRightClicked(position);
            }
        }, this);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(rvDocumentPositions);
        // Hands every list draw to swipeController.onDraw so the swipe visuals are painted;
        // ItemTouchHelper alone only moves the row.
        rvDocumentPositions.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        //preigraemo common podatke
        PostalDeliveryFunctions pdf = new PostalDeliveryFunctions();
        // Reads mDocumentHead.id directly, which is why DOCUMENT_HEAD is required; closeDocument
        // later waits for this preload to finish before opening FinalEdit.
        pdf.preloadCommonDataForDocument(mDocumentHead.id, this, true);
    }

    /**
     * Wires the search view: a submitted query runs a product search, and the close button resets
     * to the unfiltered list through startSearch(null). The sort item appears only when
     * PositionSortHelper allows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_document_positions_issue, menu);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        if (sortItem != null) sortItem.setVisible(PositionSortHelper.isSortButtonVisible(this));

        mSearchMenuItem = menu.findItem(R.id.action_search);

        if (mSearchMenuItem != null)
        {
            mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);

            if (mSearchView != null) {
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        requestProductsFilterQuery(query);
                        // Returning false lets SearchView also carry out its own default submit
                        // handling.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (newText != null && newText.isEmpty()){
                        }

                        return false;
                    }
                });

                ImageView searchCloseButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

                if (searchCloseButton != null){
                    searchCloseButton.setOnClickListener(v -> {

                        ClickUtils.preventTwoClick(v);

                        // startSearch(null) clears mFilterQuery, collapses the search view and
                        // reloads without a product filter.
                        startSearch(null);
                    });
                }
            }
        }

        return true;
    }

    /**
     * After acting, most branches fall through to super.onOptionsItemSelected; only the sort item
     * returns true at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            // Once a new sort mode is chosen, the current filter is re-run so
            // refreshDocumentPositionList applies the new order.
            PositionSortHelper.showSortDialog(
                    this,
                    PositionSortHelper.getSortMode(this),
                    newSortMode -> startSearch(mFilterQuery));
            return true;
        }

        if (id == R.id.action_close_document)
            onCloseDocumentClick();
        else if (id == R.id.action_show_note)
            goToDocumentNoteActivity();
        else if (id == R.id.action_info)
        {
            // Builds label, value and note rows from the session menu, the document head, the
            // worker and the app version; a group whose source is null is left out, while the
            // version row is always added.
            InfoElementList infoElementList = new InfoElementList();

            if (Session.getMenu(getApplicationContext()) != null){
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_document_name))
                                .setInfoValue(Session.getMenu(getApplicationContext()).getTitle())
                                .setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
            }

            if (mDocumentHead != null){
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_wms_head))
                                .setInfoValue(mDocumentHead.document_wms_head)
                                .setInfoNote(String.valueOf(mDocumentHead.id)));
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_erp_head))
                                .setInfoValue(mDocumentHead.erp_head_number));
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_customer_name))
                                .setInfoValue(mDocumentHead.customer_name)
                                .setInfoNote(mDocumentHead.customer_id.toString()));
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_customer_city))
                                .setInfoValue(mDocumentHead.customer_city));
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_customer_postal_code))
                                .setInfoValue(mDocumentHead.customer_postal_code));
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_source_warehouse_name))
                                .setInfoValue(String.valueOf(mDocumentHead.location_from_name))
                                .setInfoNote(String.valueOf(mDocumentHead.location_from_id)));
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_destination_warehouse_name))
                                .setInfoValue(String.valueOf(mDocumentHead.location_to_name))
                                .setInfoNote(String.valueOf(mDocumentHead.location_to_id)));
            }

            if (Session.getWorker(getApplicationContext()) != null){
                infoElementList.infoElementRows.add(
                        new InfoElement()
                                .setInfoTitle(getString(R.string.info_screen_user_name))
                                .setInfoValue(Session.getWorker(getApplicationContext()).getFull_name())
                                .setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
            }

            infoElementList.infoElementRows.add(
                    new InfoElement()
                            .setInfoTitle(getString(R.string.info_screen_version))
                            .setInfoValue(String.valueOf(Session.getVersion(getApplicationContext()))));

            CommonFunctions.showInformationScreen(mActivity, infoElementList);
        }
        else if (id == R.id.action_default_location_assignment)
        {
            Intent i = new Intent(getApplicationContext(), DefaultLocationAssignment.class);
            // Uses the source warehouse and falls back to the destination warehouse when the head
            // has no source.
            i.putExtra("WAREHOUSE_ID", mDocumentHead.location_from_id != null ? mDocumentHead.location_from_id : mDocumentHead.location_to_id);
            startActivity(i);
        }
        else if (id == R.id.action_quick_operation_mode)
        {
            Intent i = new Intent(getApplicationContext(), QuickModeSettings.class);
            // Unlike the default-location action, the fallback here is -1 rather than the
            // destination warehouse.
            i.putExtra("WAREHOUSE_ID", mDocumentHead.location_from_id != null ? mDocumentHead.location_from_id : -1);
            i.putExtra("DOCUMENT_HEAD", mDocumentHead);
            startActivity(i);
        }
        else if (id == R.id.action_add_weight_product)
        {
            GetScaleDevices();
        }
        else if (id == R.id.action_remove_sscc_items)
        {
            // After the return dialog closes, the list is reloaded only when its callback reports
            // true.
            new SSCCReturnDialog(this, mDocumentHead.id, mDocumentHead.id_document_type, null,
                                                mDocumentHead.location_from_id, mDocumentHead.location_to_id,
                                                refreshDocument -> {
                        if (refreshDocument) {
                            requestGetDocumentPositionList(mDocumentHead, null);
                        }
                    }).show();
        }
        else if (id == R.id.action_split_sscc)
        {
            // requestGetSsccList waits for its reply before returning, so mDocumentHead.sscc_list
            // is current when the picker reads it on the next line.
            requestGetSsccList(mDocumentHead.id);
            showAlertDialogSsccPicker(mDocumentHead.sscc_list);
        }
        else if (id == R.id.action_generate_output_sscc_items)
        {
            startAddIntoSsccWithPackaging();
        }
        else if (id == R.id.action_sscc_details)
        {
            Intent i = new Intent(getApplicationContext(), SsccDetailsActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for an SSCC, parses the input as GS1, and sends a create request to
     * requestCreateSSCCOnIssue for the current document when the code qualifies.
     */
    private void openAddIntoSsccDialog() {
        AlertDialog alertDialog = CommonFunctions.getInputDialog(
                this,
                getString(R.string.generate_sscc_input_sscc),
                20,
                true,
                mDocumentHead.id,
                null,
                input -> {
                    GS1 gs1Data = new GS1Parser().parse(input, getApplicationContext());

                    if (gs1Data.getSscc() != null) {
                        String sscodeInput = gs1Data.getSscc();
                        // The SSCC is accepted when it is exactly 18 characters long or GS1 parser
                        // option 27 is enabled; for example a 17-character SSCC is rejected with
                        // the 18-character minimum message unless that option is on.
                        if (sscodeInput.length() == 18 || GS1Parser.isParserEnabled(27, this)) {
                            RequestCreateSscc requestCreateSscc = new RequestCreateSscc();
                            requestCreateSscc.sscc = sscodeInput;
                            requestCreateSscc.id_document_head = mDocumentHead.id;
                            requestCreateSSCCOnIssue(requestCreateSscc);
                        } else {
                            String message = String.format(getString(R.string.minimum_characters_required), 18);
                            CommonFunctions.getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, this, null, null).show();
                        }
                    } else {
                        // Input without any SSCC shows the invalid-code warning quoting the raw
                        // text that was entered.
                        String message = String.format(getString(R.string.invalid_sscc_code), input);
                        AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                                message,
                                null,
                                R.drawable.ic_warning_white_48dp,
                                mActivity,
                                null,
                                null);
                        dialog.show();
                    }
                });
        alertDialog.show();
    }

    /**
     * Set while the packaging dialog is open so a second tap on the menu item or toolbar action
     * doesn't open another; the dialog's callback clears it.
     */
    private boolean palletFlowInProgress = false;

    /**
     * Entry point for both the menu action and toolbar action 1. With document setting 1138 equal
     * to 1 the packaging dialog runs first: any created packages trigger a list reload, and its
     * generateSscc flag decides whether the SSCC input follows. Otherwise the SSCC input opens
     * directly.
     */
    private void startAddIntoSsccWithPackaging() {
        if (mDocumentHead == null || palletFlowInProgress) return;

        // document setting 1138 shows the packaging dialog before the SSCC input
        if (Session.getDocumentSetting(1138, getApplicationContext()).getIntValue() == 1) {
            palletFlowInProgress = true;
            PackagingDialog packagingDialog = new PackagingDialog(this, mDocumentHead, (createdPackages, generateSscc) -> {
                palletFlowInProgress = false;
                if (createdPackages > 0)
                    requestGetDocumentPositionList(mDocumentHead, null);
                if (generateSscc) openAddIntoSsccDialog();
            });
            packagingDialog.show();
        }
        else
            openAddIntoSsccDialog();
    }

    /**
     * Fetches the worker's scale devices from the ExternalApi service. The continuation may run
     * off the main thread, so every UI step is posted with runOnUiThread. No devices gives a
     * warning, exactly one device goes straight to GetProductForWeight, and several open a picker
     * whose tap dismisses the dialog and weighs with the chosen device. Errors are only logged
     * under the tag "Napaka".
     */
    private void GetScaleDevices(){
        WMSApi wmsApi = WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(this, "ExternalApi.svc/"), this);
        WMSRepository wmsRepository = new WMSRepository(wmsApi);

        wmsRepository.getScaleDevices(
                Session.getWorker(getApplicationContext()).getId_user(),
                Coroutines.INSTANCE.getContinuation( (list, error) ->
                {
                    if (error != null){
                        Log.e("Napaka", error.getLocalizedMessage());
                    } else if (list != null){

                        if (list.size() == 0) {
                            // no scale devices found
                            runOnUiThread(() -> {
                                AlertDialog messageDialog = CommonFunctions.getAlertWithMessage(
                                                        getString(R.string.scale_not_defined_for_user_warning),
                                        "",
                                        R.drawable.ic_warning_white_48dp,
                                                        this,
                                                        null,
                                                        null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK);
                                messageDialog.show();
                            });
                        } else if (list.size() == 1){
                            runOnUiThread(() -> GetProductForWeight(list.get(0).getId()));
                        } else {
                            runOnUiThread(() -> {

                                ScaleDevicesRecyclerAdapter adapter = new ScaleDevicesRecyclerAdapter(this, list);

                                AlertDialog messageDialog = CommonFunctions.getAlertWithMessage(
                                        getString(R.string.select_scale_device_message),
                                        null,
                                        R.drawable.ic_info_outline_white_24dp,
                                        this,
                                        null,
                                        null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, adapter);

                                adapter.setItemClickListener(item -> {
                                    messageDialog.dismiss();
                                    GetProductForWeight(item.getId());
                                });

                                messageDialog.show();
                            });
                        }
                    }
                }));
    }

    /**
     * Asks the chosen scale for the current weight and its product in the source warehouse. After
     * the worker confirms, a new document position is created and appended to the shown list
     * without reloading the other rows. Two repositories are built because the weighing call and
     * the position lookup use different service endpoints.
     */
    private void GetProductForWeight(int scaleDeviceId){
        WMSApi wmsApi = WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(this, "ExternalApi.svc/"), this);
        WMSApi wmsApiCommonData = WMSApi.Companion.invoke(CommonFunctions.getServiceEndpoint(this, "AndroidCommonApi.svc/"), this);
        WMSRepository wmsRepository = new WMSRepository(wmsApi);
        WMSRepository wmsRepositoryCommonData = new WMSRepository(wmsApiCommonData);

        wmsRepository.getProductForWeight(
                scaleDeviceId,
                mDocumentHead.location_from_id,
                Coroutines.INSTANCE.getContinuation( (response, error) -> {
                    if (error != null){
                        Log.e("Napaka", error.getLocalizedMessage());
                    } else if (response != null && !response.getWeight().getError()){

                        // Nothing is shown when the weight in the reply reports an error.
                        runOnUiThread(() -> {
                            AlertDialog messageDialog = CommonFunctions.getAlertWithMessage(
                                    String.format(getString(R.string.scale_wighting_add_product_message), response.getWeight().getWeight().toPlainString(), response.getWeight().getUnitOfWeight(), response.getProduct().code, response.getProduct().name, response.getAmount()),
                                    "",
                                    R.drawable.ic_add_circle_outline_white_48dp,

                                    this,
                                    // confirm event
                                    message -> {

                                        // id and document_position_detail_id are null so the
                                        // server creates a new position; the amount is taken from
                                        // the scale reply.
                                        RequestDocumentPosition request = new RequestDocumentPosition();
                                        request.id_worker = Session.getWorker(getApplicationContext()).getId_user();
                                        request.id = null;
                                        request.document_position_detail_id = null;
                                        request.new_amount = response.getAmount();
                                        request.id_document_head = mDocumentHead.id;
                                        request.id_product = response.getProduct().id;
                                        // The source location is sent for every bookkeeping type
                                        // except 2.
                                        if (response.getProduct().id_bookkeeping_type != 2) request.id_location_from = mDocumentHead.location_from_id;
                                        request.id_location_to = null;

                                        WebService.
                                             createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                                             .createNewDocumentPosition(request)
                                             .enqueue(new Callback<ResponseDocumentPositionDetail>()
                                             {
                                                 @Override
                                                 public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response)
                                                 {
                                                     // Inside this callback the parameter response is the
                                                     // Retrofit reply, which shadows the scale reply of
                                                     // the enclosing lambda.
                                                     if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {

                                                         // The created position is fetched by its id so the
                                                         // appended row carries the same fields as rows from
                                                         // a full load.
                                                         wmsRepositoryCommonData.getDocumentPosition(
                                                                 response.body().id_document_position,
                                                                 Coroutines.INSTANCE.getContinuation( (loadedResponse, loadedError) -> {

                                                                     if (loadedError != null || loadedResponse == null) return;

                                                                     runOnUiThread(() -> {
                                                                         // Appending to the existing list skips sorting,
                                                                         // totals and SSCC attachment; the next full reload
                                                                         // applies them.
                                                                         mDocumentPositionList.documentPositionList.add(loadedResponse);

                                                                         if (rvDocumentPositions.getAdapter() != null)
                                                                             rvDocumentPositions.getAdapter().notifyDataSetChanged();
                                                                     });

                                                                 }));
                                                     }

                                                 }

                                                 @Override
                                                 public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t)
                                                 {
                                                     CommonFunctions.requestShowFailure(mActivity, t);
                                                 }
                                             });

                                    }, null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

                            messageDialog.show();
                        });
                    }
                }));
    }

    /**
     * Up behaves exactly like Back.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Registers the scanner listener while the screen is visible, refreshes the quick-mode
     * banners, and re-runs the current search, so each return from the detail or settings screens
     * reloads the list.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        BarcodeScanFlow.setBarcodeListener(newBarcode -> {
            setFocusToTvTitle();
            barcodeScannerFired(newBarcode);
        }, this);

        refreshQuickModeBar();
        startSearch(mFilterQuery);
    }

    /**
     * With quick mode on, shows the location banner and, when SSCC tracking is on, the SSCC
     * banner: green with the active code and a clear button, or orange with the not-set text. With
     * quick mode off, every quick-mode row is hidden. The null check covers a call before views
     * are bound.
     */
    private void refreshQuickModeBar() {
        if (llQuickModeLocation == null) return;

        hideQuickModeStockIfLocationChanged();
        if (QuickScanIssueFlow.isQuickModeEnabled(this, mDocumentHead)) {
            tvQuickModeLocation.setText(QuickScanIssueFlow.getQuickModeLocationBannerText(this));
            llQuickModeLocation.setVisibility(View.VISIBLE);

            if (QuickScanIssueFlow.isSsccTrackingEnabled(this, mDocumentHead)) {
                String sscc = QuickScanIssueFlow.getActiveSscc(this, mDocumentHead);
                rlQuickModeSscc.setBackgroundColor(ContextCompat.getColor(this, sscc != null ? R.color.default_green : R.color.default_orange));
                tvQuickModeSscc.setText(sscc != null ? sscc : getString(R.string.quick_issue_sscc_not_set));
                ivQuickModeSsccClear.setVisibility(sscc != null ? View.VISIBLE : View.GONE);
                rlQuickModeSscc.setVisibility(View.VISIBLE);
            }
            else
                rlQuickModeSscc.setVisibility(View.GONE);
        }
        else {
            llQuickModeLocation.setVisibility(View.GONE);
            rlQuickModeSscc.setVisibility(View.GONE);
            rlQuickModeGs1Pending.setVisibility(View.GONE);
            llQuickModeStock.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the stock line and panel from a quick-scan reply and its issued serial; a null reply
     * passes null to both builders. The current quick-mode location id is stored alongside the
     * row.
     */
    private void showQuickModeStock(ResponseQuickScan response) {
        String[] stockInfo = QuickScanIssueFlow.buildStockInfo(this, response, response != null ? response.getIssuedSerial() : null);
        QuickStockPanel.bindRow(llQuickModeStock, tvQuickModeStockTitle, quickModeStockPanel, stockInfo != null ? stockInfo[0] : null,
                QuickStockPanel.from(response, response != null ? response.getIssuedSerial() : null));
        quickModeStockLocationId = CommonFunctions.getIntPreference(this, "quickmode_location_id");
    }

    /**
     * Quick-mode location id the stock row was built for; null until a row has been bound.
     */
    private Integer quickModeStockLocationId;

    /**
     * Objects.equals treats two nulls as equal, so a visible row stays only while both ids match;
     * for example a row built for location 5 is hidden once the preference reads 7.
     */
    private void hideQuickModeStockIfLocationChanged() {
        if (llQuickModeStock != null
                && llQuickModeStock.getVisibility() == View.VISIBLE
                && !Objects.equals(quickModeStockLocationId, CommonFunctions.getIntPreference(this, "quickmode_location_id"))) {
            llQuickModeStock.setVisibility(View.GONE);
        }
    }

    /**
     * Stops scans reaching this screen while it is in the background and calls flushPendingGs1,
     * the same call as the book button, so a pending GS1 quantity isn't left waiting after the
     * screen is left.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        BarcodeScanFlow.clearBarcodeListener();
        if (quickScanFlow != null) quickScanFlow.flushPendingGs1();
    }

    /**
     * Sets the list's layout manager, the floating menu click and the row click handlers; it must
     * run before the first list refresh, which hands mOnItemClickListener to each new adapter.
     */
    private void createEvents()
    {
        rvDocumentPositions.setLayoutManager(new WrapContentLinearLayoutManager(this));

        fab.setOnMenuButtonClickListener(view -> {
            ClickUtils.preventTwoClick(view);
            onFabClicked();
        });

        // With document setting 1137 equal to 1, the floating menu is replaced by the Compose
        // document toolbar, whose buttons come from IssueToSsccToolbar and whose placement follows
        // the current orientation.
        if (Session.getDocumentSetting(1137, getApplicationContext()).getIntValue() == 1){
            fab.setVisibility(View.GONE);
            DocumentToolbarComposableKt.setDocumentToolbarContent(documentToolbarView, documentToolbarState, this::onDocumentToolbarAction);
            documentToolbarState.update(IssueToSsccToolbar.buttons(this, true));
            applyDocumentToolbarPlacement(getResources().getConfiguration().orientation);
        }

        mOnItemClickListener = new DocumentPositionsRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onPositionClicked(ResponseDocumentPosition item, int jumpToPosition)
            {
                // Stored so refreshDocumentPositionList scrolls back to this row when onResume
                // reloads the list after the detail screen.
                IssueDocumentPositionsActivity.this.jumpToPosition = jumpToPosition;

                // we are reseting swipe animation
                swipeController.Reset();

                // The tapped row is copied into a DocumentPosition, the type the detail screen
                // receives as DOCUMENT_POSITION.
                DocumentPosition documentPosition = new DocumentPosition();
                documentPosition.fillData(item);
                callPositionDetailActivity(mDocumentHead, documentPosition);
            }

            @Override
            public void onProductInactive(ResponseDocumentPosition item)
            {
                AlertDialog dialog = CommonFunctions.getAlertWithMessage(getString(R.string.BLX_43), item.product_code, R.drawable.ic_warning_white_48dp, mActivity, null);
                // The warning is skipped when the activity is finishing, so no dialog is shown on
                // a closing window.
                if (!mActivity.isFinishing()) dialog.show();
            }
        };
    }

    private void onFabClicked() {
        callPositionDetailActivity(mDocumentHead, null);
    }

    /**
     * Maps toolbar button ids: 1 starts the packaging and SSCC flow, 2 opens a new position like
     * the floating button; other ids do nothing.
     */
    private void onDocumentToolbarAction(int actionId) {
        if (actionId == 1)
            startAddIntoSsccWithPackaging();
        else if (actionId == 2)
            onFabClicked();
    }

    /**
     * Needs at least two children in the container, index 0 being the list area. Landscape lays
     * them side by side, with the list area taking the remaining width and the toolbar its own
     * width at full height; portrait stacks them, with the list area taking the remaining height
     * and the toolbar at full width.
     */
    private void applyDocumentToolbarPlacement(int orientation) {
        if (llDocumentToolbarContainer.getChildCount() < 2) return;

        boolean horizontal = orientation == Configuration.ORIENTATION_LANDSCAPE;
        View sidebar = llDocumentToolbarContainer.getChildAt(0);
        llDocumentToolbarContainer.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        sidebar.setLayoutParams(horizontal
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        documentToolbarView.setLayoutParams(horizontal
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Routes a scan in priority order: an SSCC on an open document goes to quickScanFlow when SSCC
     * tracking is on, otherwise to requestIssueSSCC after any pending GS1 quantity is flushed; any
     * other scan in quick mode goes to quickScanFlow; everything else becomes a product search,
     * using the GTIN of a GS1 code or else the raw text. Example: a plain 13-digit code outside
     * quick mode searches for those 13 digits.
     */
    private void barcodeScannerFired(String scanResult){
        GS1 gs1Data = new GS1Parser().parse(scanResult, getApplicationContext());

        if (mDocumentHead != null && gs1Data.getSscc() != null && !gs1Data.getSscc().isEmpty()) {
            if (quickScanFlow != null
                && QuickScanIssueFlow.isSsccTrackingEnabled(this, mDocumentHead))
                quickScanFlow.handleScan(gs1Data, scanResult);
            else {
                if (quickScanFlow != null) quickScanFlow.flushPendingGs1();
                requestIssueSSCC(gs1Data.getSscc(), mDocumentHead.id);
            }
        }
        else if (quickScanFlow != null && QuickScanIssueFlow.isQuickModeEnabled(this, mDocumentHead)) {
            quickScanFlow.handleScan(gs1Data, scanResult);
        }
        else {
            String filterQuery = scanResult;

            if (gs1Data != null && gs1Data.isGS1() && gs1Data.getGtin() != null)
                filterQuery = gs1Data.getGtin();

            startSearch(filterQuery);
        }
    }

    /**
     * Runs the issue call on a one-thread executor while ShowFutureExecutionWaitMessage shows a
     * wait message for the future, then waits on future.get. An error reply becomes
     * ResponseIssueSscc(false, -1), so only a true boolval reloads the list. Exceptions go to
     * requestShowFailure, and the executor is shut down in every case.
     */
    private void requestIssueSSCC(String sscc, int idDocumentHead) {
        RequestIssueSscc issueSscc = new RequestIssueSscc();
        issueSscc.sscc = sscc;
        issueSscc.id_document_head = idDocumentHead;
        issueSscc.id_doc_type = mDocumentHead.id_document_type;

        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<ResponseIssueSscc> future = executorService.submit(() -> {
            Call<ResponseIssueSscc> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).issueSscc(issueSscc);
            Response<ResponseIssueSscc> response = call.execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response))
                return response.body();

            return new ResponseIssueSscc(false, -1);
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity);
            ResponseIssueSscc body = future.get();

            if (body != null && body.boolval)
                requestGetDocumentPositionList(mDocumentHead, null);

        }
        catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(mActivity, e);
        }
        finally {
            executorService.shutdown();
        }
    }

    /**
     * A non-empty query is written into the search view with submit set to true, which fires
     * onQueryTextSubmit and so requestProductsFilterQuery. A null or empty query clears and
     * collapses the view and requests directly. Before the menu exists there is no search view, so
     * the request is made directly as well.
     */
    private void startSearch(String filterQuery){
        mFilterQuery = filterQuery;
        if (mSearchView != null)
        {
            if (filterQuery != null && !filterQuery.isEmpty()) {

                if (mSearchMenuItem != null) {
                    mSearchMenuItem.expandActionView();
                }

                mSearchView.setQuery(filterQuery, true);
            }
            else
            {
                mSearchView.setQuery(null, false);
                if (mSearchMenuItem != null) {
                    mSearchMenuItem.collapseActionView();
                }
                requestProductsFilterQuery(filterQuery);
            }
        } else {
            requestProductsFilterQuery(filterQuery);
        }
    }

    /**
     * Ignores a tap within 1000 ms of the last accepted one; for example taps at 5.0 s and 5.6 s
     * close once, and a tap at 6.2 s is accepted again because it is measured from 5.0 s.
     */
    private void onCloseDocumentClick(){
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        if (mDocumentHead != null)
            closeDocument();
    }

    /**
     * Offers a Show action on the snackbar that opens the document note screen.
     */
    private void showNoteSnackBar() {
        if (mDocumentHead != null)
            Snackbar.make(clContainer, R.string.document_contains_note_message, Snackbar.LENGTH_LONG).setAction(R.string.show, view -> goToDocumentNoteActivity()).show();
    }

    /**
     * Adapter index to scroll to after the next list refresh; set when a row is tapped and reset
     * to 0 after each refresh.
     */
    private int jumpToPosition = 0;
    /**
     * Id of a position opened automatically from a one-row filter; the next refresh scrolls to
     * that row in the full list when jumpToPosition is 0.
     */
    private int idPositionClicked = 0;

    private void goToDocumentNoteActivity() {
        Intent i = new Intent(this, DocumentNoteActivity.class);
        i.putExtra("DOCUMENT_HEAD", mDocumentHead);
        startActivity(i);
    }

    /**
     * Re-renders mDocumentPositionList: sorts it, builds a fresh adapter, scrolls, opens a sole
     * filtered row, updates the totals and finally re-fetches SSCC codes. It doesn't fetch the
     * positions itself, so callers replace the list first when fresh data is needed.
     */
    private void refreshDocumentPositionList(final Integer idProductFilter)
    {
        if (mDocumentPositionList == null){
            mDocumentPositionList = new ResponseDocumentPositionList();
            mDocumentPositionList.documentPositionList = new ArrayList<>();
        }

        PositionSortHelper.sortDocumentPositions(
                mDocumentPositionList.documentPositionList,
                PositionSortHelper.getSortMode(this));

        // Scan-history order is applied after the normal sort, so in quick mode with that
        // preference it decides the final order.
        if (QuickScanIssueFlow.isQuickModeEnabled(this, mDocumentHead)
                && CommonFunctions.getBooleanPreference(this, "quickmode_scan_sort_by_scan_history"))
            QuickScanIssueFlow.sortByScanHistory(mDocumentPositionList.documentPositionList);

        DocumentPositionsRecyclerAdapter rvDocumentPositionsAdapter = new DocumentPositionsRecyclerAdapter(this, mDocumentPositionList);
        rvDocumentPositionsAdapter.setListeners(mOnItemClickListener);
        rvDocumentPositions.setAdapter(rvDocumentPositionsAdapter);

        tvEmptyListNotification.setVisibility(mDocumentPositionList.documentPositionList.isEmpty() ? View.VISIBLE : View.GONE);
        tvEmptyListNotification.setText(getString(R.string.document_no_positions_hint));

        // Clamps the index to the last row; for example 12 with 10 rows becomes 9.
        if (jumpToPosition > mDocumentPositionList.documentPositionList.size()-1) jumpToPosition = mDocumentPositionList.documentPositionList.size()-1;
        // Trace: a filter yields one row with id 55, the code below sets idPositionClicked to 55
        // and opens its details; on return onResume loads the full list, jumpToPosition is 0, and
        // this loop finds the index of id 55 to scroll to.
        if (jumpToPosition == 0 && idPositionClicked != 0){
            for (int i = 0; i<mDocumentPositionList.documentPositionList.size(); i++){
                if (mDocumentPositionList.documentPositionList.get(i).id != null && mDocumentPositionList.documentPositionList.get(i).id == idPositionClicked){
                    jumpToPosition = i;
                    break;
                }
            }
        }

        rvDocumentPositions.scrollToPosition(jumpToPosition);

        // Both are reset after use so a scroll target isn't reused on a later refresh;
        // idPositionClicked may be set again just below.
        jumpToPosition = 0;
        idPositionClicked = 0;

        if (idProductFilter != null){

            if (mDocumentPositionList.documentPositionList.size() == 0){
                tvEmptyListNotification.setText(getString(R.string.document_filter_query_no_positions_hint));
            }
            else if (mDocumentPositionList.documentPositionList.size() == 1){

                DocumentPosition documentPosition = new DocumentPosition();
                documentPosition.fillData(mDocumentPositionList.documentPositionList.get(0));

                idPositionClicked = documentPosition.getId();

                // A filter matching exactly one row opens it at once; zero matching rows only
                // change the empty-list hint.
                callPositionDetailActivity(mDocumentHead, documentPosition);
            }


        }

        // Null amounts are skipped, so such a row adds nothing; for example rows with amounts 2
        // and null and expected amounts 5 and 3 give totals of 2 and 8.
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumExpectedAmount = BigDecimal.ZERO;

        for (ResponseDocumentPosition listItem : mDocumentPositionList.documentPositionList)
        {
            if (listItem.sum_amount != null) sumAmount = sumAmount.add(listItem.sum_amount);
            if (listItem.expected_amount != null) sumExpectedAmount = sumExpectedAmount.add(listItem.expected_amount);
        }

        if (sumAmount != null && sumExpectedAmount != null) CommonFunctions.refreshPositionSumAmountView(sumAmount, sumExpectedAmount, rvDocumentPositionsAdapter, null, null, tvCount, mActivity);

        // SSCC codes are re-fetched on every refresh and written into each row's sscc list.
        requestGetSsccList(mDocumentHead.id);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing documents list in the task and removes the
     * screens above it, this one included; the worker menu is passed again.
     */
    private void callDocumentsActivity()
    {
        Intent intent = new Intent(this, IssueDocumentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
        startActivity(intent);
    }

    /**
     * A null position opens the detail screen for a new position, which is how the floating button
     * and toolbar action 2 use it.
     */
    private void callPositionDetailActivity(ResponseDocumentHead selectedDocument, DocumentPosition selectedDocumentPosition)
    {
        mFilterQuery = null;
        Intent i = new Intent(getApplicationContext(), IssuePositionDetailsActivity.class);
        i.putExtra("DOCUMENT_HEAD", selectedDocument);
        i.putExtra("DOCUMENT_POSITION", selectedDocumentPosition);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. RESULT_OK from FinalEdit returns to the documents list; code 16
     * switches the session to the legacy close method and calls closeDocument again, which then
     * takes the confirm-dialog path; code 15 shows the ERROR_MESSAGE extra, or an empty text when
     * no data came back.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
        if (result.getResultCode() == Activity.RESULT_OK)
            callDocumentsActivity();
        else if (result.getResultCode() == 16) {
            Session.setLegacyCloseMethod(true, getApplicationContext());
            closeDocument();
        }
        else if (result.getResultCode() == 15) {

            String errorMessage = result.getData() != null ? result.getData().getStringExtra("ERROR_MESSAGE") : "";
            AlertDialog errorDialog = CommonFunctions.getAlertWithMessage(getString(R.string.error_message_title), errorMessage, R.drawable.ic_warning_white_48dp, mActivity, null, null);
            if (!mActivity.isFinishing()) errorDialog.show();
        }
    });

    //region Background API calls
    private void closeDocument()
    {
        // Without the legacy close flag, FinalEdit is opened through the result launcher with the
        // head and the fragile flag; with it, a confirm dialog leads to the close request,
        // possibly after the package count.
        if (mDocumentHead != null){
            if (!Session.isLegacyCloseMethod(mActivity))
            {
                WebService.runSilent = false;

                 try {
                     // Waits for the common-data preload started in onCreate, when one was
                     // started, before opening FinalEdit; an interruption ends the wait and the
                     // screen opens anyway.
                     if (PostalDeliveryFunctions.Companion.getPreloadStarted()) PostalDeliveryFunctions.Companion.isFinishedLoading().await();
                 } catch (InterruptedException e) {
                 }

                Intent i = new Intent(mActivity, FinalEdit.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("DOCUMENT_HEAD", mDocumentHead);
                // FRAGILE carries the flag computed by the last list load.
                i.putExtra("FRAGILE", fragile);

                launcher.launch(i);
            }
            else {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.close_document_message))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.close, (dialog, which) -> {
                            // if setting is enabled we need to show dialog for entry of number of packages, otherwise we proceed with close
                            if (Session.getDocumentSetting(1006, getApplicationContext()).getIntValue() == 1)
                                showNumberOfPackagesDialog();
                            else
                                requestCloseDocument(mDocumentHead);
                        }).show();
            }

        }
    }

    private void showNumberOfPackagesDialog()
    {
        // Only one package-count dialog at a time. The initial value is the head's
        // number_of_packages when it is 0 or more, else 1; for example null gives 1 and 3 gives 3.
        // Decimals are disabled, and intValue drops any fraction before
        // requestSetNumberOfPackages, which continues to the close on success.
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()){

            simpleAmountInput = new SimpleAmountInput(
                    BigDecimal.ZERO,
                    (mDocumentHead.number_of_packages != null && mDocumentHead.number_of_packages > -1) ? new BigDecimal(mDocumentHead.number_of_packages) : BigDecimal.ONE,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    getString(R.string.simple_amount_input_number_of_packages_header),
                    amount -> {
                        if (amount == null) amount = BigDecimal.ONE; // no amount entered: send 1
                        requestSetNumberOfPackages(mDocumentHead.id, amount.intValue());
                    }, () -> {});

            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    /**
     * Lets the worker pick an active SSCC of the document to break down, by tapping a row or
     * scanning its code into the dialog. Nothing happens when CommonFunctions reports breakdown as
     * blocked, and with no active SSCC a warning is shown instead of the list.
     */
    public void showAlertDialogSsccPicker(List<RequestSsccData> lstSscc){

        if (CommonFunctions.isSsccBreakdownBlocked(mActivity)) return;

        List<RequestSsccData> ssccList = CommonFunctions.getActiveSsccList(lstSscc);

        if (ssccList.isEmpty()){

            AlertDialog dialog = CommonFunctions.getAlertWithMessage(
                    mActivity.getString(R.string.sscc_breakdown_sscc_no_sscc_on_document),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray),
                    mActivity,
                    null);

            if (!mActivity.isFinishing()) dialog.show();

        } else {

            SsccListAdapter ssccAdapter = new SsccListAdapter(mActivity, ssccList);

            AlertDialogMessageInterface messageScanned = new AlertDialogMessageInterface() {
                @Override
                public void onAlertDialogMessageClick(String message) {
                    if (message != null && !message.isEmpty()){

                        // A scan matches only when it parses as GS1 with an SSCC equal to a listed
                        // Code; any other scanned text gives the not-found warning.
                        GS1 parser = new GS1Parser().parse(message, mActivity);
                        if (parser.isGS1() && parser.getSscc() != null){
                            for (RequestSsccData item : ssccList){
                                if (item.Code.equals(parser.getSscc())){
                                    requestSetSsccStatusBrokenDown(item.Id);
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

                        if (!mActivity.isFinishing()) dialog.show();

                        System.out.println();
                    }
                }
            };

            AlertDialog messageDialog = CommonFunctions.getAlertWithMessage(
                                                mActivity.getString(R.string.sscc_breakdown_title),
                                                null,
                                                R.drawable.ic_info_outline_white_48dp,
                                                mActivity,
                                                messageScanned,
                                                null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, ssccAdapter);

            // A tap breaks down the tapped SSCC and closes the dialog, whereas a matched scan
            // breaks down without dismissing it.
            ssccAdapter.setClickListener((view, position) -> {
                requestSetSsccStatusBrokenDown(ssccList.get(position).Id);
                messageDialog.dismiss();
            });

            if (!mActivity.isFinishing()) messageDialog.show();
        }
    }
    //endregion

    //region Retrofit
    public void requestProductsFilterQuery(String filterQuery)
    {
        // Resolves a search text to products on the server: no products loads the whole list,
        // several open a picker whose choice filters the list, and exactly one filters the list
        // directly by its id.
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getProductsByFilterQuery(filterQuery).enqueue(new Callback<ResponseProductList>()
        {
            @Override
            public void onResponse(Call<ResponseProductList> call, Response<ResponseProductList> response)
            {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    ResponseProductList productsFound = response.body();

                    if (productsFound.productList == null || productsFound.productList.isEmpty())
                        requestGetDocumentPositionList(mDocumentHead, null);
                    else {
                        if (productsFound != null && productsFound.productList.size() > 1){
                            AlertDialogProductListRowClicked listener = productListRowClickedListener -> requestGetDocumentPositionList(mDocumentHead, productListRowClickedListener.id);

                            AlertDialog dlg = CommonFunctions.getProductListDialog(mActivity, productsFound, listener);
                            dlg.show();
                        }
                        else
                            requestGetDocumentPositionList(mDocumentHead, productsFound.productList.get(0).id);
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseProductList> call, Throwable t)
            {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Stores the package count on the head for the current worker; a true reply continues with
     * requestCloseDocument, while a false one stops the close without a message.
     */
    public void requestSetNumberOfPackages(int idDocumentHead, int numberOfPackages)
    {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).setNumberOfPackagesOnDocumentHead(idDocumentHead, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user()).enqueue(new Callback<ResponseBoolean>()
        {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response)
            {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    if (response.body().boolVal)
                        requestCloseDocument(mDocumentHead);
                }
            }
            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t)
            {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Closes the head for the current worker; a true reply returns to the documents list, while a
     * false one leaves the screen as it is.
     */
    public void requestCloseDocument(ResponseDocumentHead documentForClose)
    {
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), documentForClose.id, 0).enqueue(new Callback<ResponseBoolean>()
        {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response)
            {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    if (response.body().boolVal)
                        callDocumentsActivity();
                }
            }
            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t)
            {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * In quick mode the list comes from the activity-history endpoint unless the
     * quickmode_show_all_rows preference is set; otherwise the plain position endpoint is used.
     * idProductFilter is passed through as given, null included.
     */
    public void requestGetDocumentPositionList(ResponseDocumentHead selectedDocument, final Integer idProductFilter)
    {
        final boolean useActivityHistoryFilter =
                QuickScanIssueFlow.isQuickModeEnabled(this, selectedDocument)
                && !CommonFunctions.getBooleanPreference(this, "quickmode_show_all_rows");

        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidIssueApi.svc/", this);
        Call<ResponseDocumentPositionList> call = useActivityHistoryFilter
                ? restInterface.getDocumentPositionListActivityHistoryByProductId(selectedDocument.id, idProductFilter)
                : restInterface.getDocumentPositionListByProductId(selectedDocument.id, idProductFilter);
        call.enqueue(new Callback<ResponseDocumentPositionList>()
        {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response)
            {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    // The reply replaces the list before the refresh so sorting, totals and SSCC
                    // attachment work on the fresh data.
                    mDocumentPositionList = response.body();
                    refreshDocumentPositionList(idProductFilter);

                    // fragile becomes true at the first fragile row with a positive summed amount
                    // and false otherwise; a fragile row with amount 0 doesn't count. With an
                    // empty list the loop doesn't run and the previous value stays.
                    for (ResponseDocumentPosition iterator : mDocumentPositionList.documentPositionList) {
                        if (iterator.fragile && iterator.sum_amount != null && iterator.sum_amount.compareTo(BigDecimal.ZERO) > 0) {
                            fragile = true;
                            break;
                        }
                        else
                            fragile = false;
                    }
                }
                else
                    return;
            }
            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t)
            {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Does nothing without a head or when document setting 1027 equals 1; otherwise shows the note
     * snackbar when a worker note or at least one other note exists.
     */
    public void requestGetDocumentNote()
    {
        if (mDocumentHead == null) return;

        if (Session.getDocumentSetting(1027, getApplicationContext()).getIntValue() == 1) return;

        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getDocumentNote(mDocumentHead.id, Session.getWorker(getApplicationContext()).getId_user()).enqueue(new Callback<ResponseHeadNote>()
        {
            @Override
            public void onResponse(Call<ResponseHeadNote> call, Response<ResponseHeadNote> response)
            {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    ResponseHeadNote data = response.body();

                    if (data != null && (data.workerNote != null || (data.otherNoteList != null && data.otherNoteList.size() > 0)))
                        showNoteSnackBar();
                }
            }
            @Override
            public void onFailure(Call<ResponseHeadNote> call, Throwable t)
            {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Waits on the executor's future, so the caller continues only once the reply has arrived. The
     * codes are then grouped by Id_document_position and copied into each row's sscc list, which
     * is cleared first; for example SSCCs A and B on position 7 and C on position 9 give row 7 [A,
     * B] and row 9 [C], while rows without SSCCs end up empty.
     */
    public void requestGetSsccList(int idDocumentHead)
    {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try{
            List<RequestSsccData> result = executor.submit(() -> {

                Call<List<RequestSsccData>> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).getSsccList(idDocumentHead, null, null, false);

                Response<List<RequestSsccData>> response = call.execute();

                if (!CommonFunctions.requestIsErrorJson(mActivity, response))
                    if (response.body() != null) return response.body();

                return null;

            }).get();

            // The head's sscc_list is overwritten even when the call produced null.
            mDocumentHead.sscc_list = result;

            if (result != null){
                Map<Integer, List<RequestSsccData>> posSscc = new HashMap<>();
                for (RequestSsccData sscc : result){
                    if (posSscc.containsKey(sscc.Id_document_position)){
                        List<RequestSsccData> tmp = posSscc.get(sscc.Id_document_position);
                        tmp.add(sscc);
                    } else {
                        List<RequestSsccData> tmp = new ArrayList<>();
                        tmp.add(sscc);
                        posSscc.put(sscc.Id_document_position, tmp);
                    }
                }

                boolean updated = false;
                for (ResponseDocumentPosition ddp : mDocumentPositionList.documentPositionList){
                    List<RequestSsccData> tempSscc = posSscc.get(ddp.id);

                    if (ddp.sscc != null) ddp.sscc.clear();
                    else ddp.sscc = new ArrayList<>();

                    if (tempSscc != null){
                        for (RequestSsccData sscc : tempSscc){
                            // contains keeps a code from being listed twice on one row when the
                            // reply repeats it.
                            if (!ddp.sscc.contains(sscc.Code)) ddp.sscc.add(sscc.Code);
                            updated = true;
                        }
                    }
                }

                // The adapter is notified only when at least one code was attached to some row.
                if (updated) rvDocumentPositions.getAdapter().notifyDataSetChanged();
            }
        }
        catch (Exception ignore){
            // Any failure, including an interrupted wait, goes to requestShowFailure; the executor
            // is shut down in finally either way.
            CommonFunctions.requestShowFailure(mActivity, ignore);
        }
        finally {
            executor.shutdown();
        }
    }

    /**
     * Sends the create request on a one-thread executor and waits for its result without a wait
     * message; an error reply or empty body yields null and nothing further happens. A true reply
     * shows the SSCC in a success snackbar and reloads the list.
     */
    private void requestCreateSSCCOnIssue(RequestCreateSscc rcs){
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = executorService.submit(() -> {
            Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).createSsccOnIssue(rcs);
            Response<ResponseBoolean> response = call.execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response))
                if (response.body() != null) return response.body();

            return null;
        });

        try {

            ResponseBoolean body = future.get();

            if (body != null){
                if (body.boolVal){
                    String msg = String.format(getString(R.string.sscc_scan_was_successful), rcs.sscc);
                    Snackbar.make(clContainer, msg, Snackbar.LENGTH_SHORT).show();

                    requestGetDocumentPositionList(mDocumentHead, null);
                }
            }
        }
        catch (Exception ignore){
            CommonFunctions.requestShowFailure(mActivity, ignore);
        }
        finally {
            executorService.shutdown();
        }
    }

    /**
     * Passes the SSCC id, status 1309, the flags false and true, the document id and its type to
     * updateSsccStatus, waiting for the reply. A true reply re-renders the current list, which
     * also re-fetches SSCC codes, and confirms with a snackbar; an error reply turns into an empty
     * ResponseBoolean.
     */
    private void requestSetSsccStatusBrokenDown(int idSscc){

        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            ResponseBoolean result = executor.submit(() -> {

                Call<ResponseBoolean> call = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity)
                        .updateSsccStatus(idSscc, 1309,
                                false,
                                true,
                                mDocumentHead.id, mDocumentHead.id_document_type);

                Response<ResponseBoolean> response = call.execute();

                if (!CommonFunctions.requestIsErrorJson(mActivity, response)) return response.body();

                return new ResponseBoolean();

            }).get();

            if (result != null && result.boolVal){
                refreshDocumentPositionList(null);

                Snackbar.make(clContainer, R.string.sscc_breakdown_sscc_succesfull, Snackbar.LENGTH_SHORT).show();
            }

        } catch (Exception ignore) {
            CommonFunctions.requestShowFailure(mActivity, ignore);
        } finally {
            executor.shutdown();
        }
    }
    //endregion

}
