/*
 * Shows the positions of one picking document in a list and lets the worker filter them, scan
 * barcodes into them and confirm the document. Scans come in through raw key events or the
 * BarcodeScanFlow listener and are passed to barcodeScannerFired, which parses them as GS1. A scan
 * then either filters the list (startSearch, then product lookup, then position reload, then
 * refreshResponsePickingDocumentList) or, when quick mode is on and the document type is not 33,
 * becomes a RequestQuickScan. That request may first pass through the GS1 assembler and the amount
 * dialog before it is posted to the server. Server replies can ask for a location change, a
 * serial, a due date or a lot; the dialogs for these fill in the same request and send it again.
 * The methods share barcodeFull, productCode, mFilterQuery, mPickingPositionList and scanList,
 * plus the quick mode shared preferences.
 */
package si.garleno.moboswms.documents.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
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
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.QuickModeSettings;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.CustomDatePicker;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.SupportClasses.PositionSortHelper;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.SupportClasses.QuickScanGs1Assembler;
import si.garleno.moboswms.SupportClasses.QuickStockPanel;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.OrderPositionsRecyclerAdapter;
import si.garleno.moboswms.adapters.SsccListAdapter;
import si.garleno.moboswms.documents.issue.QuickScanIssueFlow;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.PickingPosition;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.SwipeController;
import si.garleno.moboswms.domain.SwipeControllerActions;
import si.garleno.moboswms.domain.request.RequestQuickScan;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseHeadNote;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.domain.response.ResponsePickingPosition;
import si.garleno.moboswms.domain.response.ResponsePickingPositionList;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseQuickScan;

public class OrderDocumentPositionsActivity extends AppCompatActivity {
    @BindView(R.id.activity_order_document_positions_cl_container)
    CoordinatorLayout clContainer;
    @BindView(R.id.fab_order_document_positions)
    FloatingActionMenu fab;
    @BindView(R.id.content_order_document_positions_statistic)
    TextView tvStatistic;
    @BindView(R.id.content_order_document_positions_rl_quick_mode_gs1_pending)
    RelativeLayout rlQuickModeGs1Pending;
    @BindView(R.id.content_order_document_positions_tv_quick_mode_gs1_pending_title)
    TextView tvQuickModeGs1PendingTitle;
    @BindView(R.id.content_order_document_positions_tv_quick_mode_gs1_pending_text)
    TextView tvQuickModeGs1PendingText;
    @BindView(R.id.content_order_document_positions_iv_quick_mode_gs1_pending_book)
    ImageView ivQuickModeGs1PendingBook;
    @BindView(R.id.content_order_document_positions_iv_quick_mode_gs1_pending_cancel)
    ImageView ivQuickModeGs1PendingCancel;
    @BindView(R.id.content_order_document_positions_ll_quick_mode_stock)
    LinearLayout llQuickModeStock;
    @BindView(R.id.content_order_document_positions_tv_quick_mode_stock_title)
    TextView tvQuickModeStockTitle;
    @BindView(R.id.content_order_document_positions_quick_mode_stock_panel)
    View quickModeStockPanel;
    @BindView(R.id.content_order_document_positions_ll_quick_mode_destination_location)
    LinearLayout llQuickModeLocation;

    @BindView(R.id.content_order_document_positions_tv_quick_mode_destination_location_code)
    TextView tvQuickModeLocation;
    /**
     * Current list filter. startSearch sets it, onResume re-runs it, and opening a detail screen
     * clears it so that the full list loads on return.
     */
    String mFilterQuery;
    /**
     * Read from the "PICKING_DOCUMENT" extra and must be present: onCreate, onResume, menu
     * creation and quick scans read its fields without a null check.
     */
    ResponsePickingDocument mPickingDocument;
    /**
     * Last position list from the server, replaced whole by each reload. It stays null until the
     * first response, and quick scan requests are ignored while it is null.
     */
    ResponsePickingPositionList mPickingPositionList;
    Activity mActivity;
    /**
     * Collects the characters typed by a keyboard-style scanner between Enter presses when the
     * dispatch hook is on.
     */
    String scanBuffer = "";
    /**
     * Raw text of the latest scan, sent as the full barcode of a quick scan. It is cleared once a
     * quick scan response or failure is handled.
     */
    private String barcodeFull = null;
    /**
     * GTIN or raw scanned text passed on as "SCANNED_PRODUCT_CODE". It is cleared on every resume
     * and after each quick scan reply.
     */
    private String productCode = null;
    @BindView(R.id.content_document_positions_tv_number_of_positions)
    TextView tvCount;
    MultiAmountInput keyboard;
    SimpleAmountInput simpleAmountInput;
    String supplierPaletteCode = "";
    /**
     * List index to scroll to on the next refresh. A row tap sets it, and it is reset to 0 after
     * every refresh.
     */
    private int jumpToPosition = 0;
    /**
     * Id of a position opened automatically because a product filter left exactly one row. The
     * next refresh uses it to find that row when jumpToPosition is 0.
     */
    private int idPositionClicked = 0;
    /**
     * Time of the last accepted close-document tap, used for the one-second debounce.
     */
    private long mLastClickTime;
    /**
     * Warehouse location for document types 31 and 32. warehouseIdFrom and warehouseIdTo are
     * filled only for type 33.
     */
    private int warehouseId = 0;
    private int warehouseIdFrom = 0;
    private int warehouseIdTo = 0;
    int locationID;
    /**
     * True when the warehouse location reports has_descendants == 1. onResume uses it to decide
     * whether to show the quick mode location strip.
     */
    private boolean locationHasDescendants = false;
    private boolean fragile;
    @BindView(R.id.content_order_document_positions_empty_listview_note)
    TextView tvEmptyListNotification;
    @BindView(R.id.content_order_document_positions_rv_position)
    RecyclerView rvDocumentPositions;

    @BindView(R.id.content_order_document_positions_tv_title)
    TextView tvTitle;
    private OrderPositionsRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * While this is non-null, onResume, onPause and the GS1 assembler result neither register nor
     * clear the scanner listener.
     */
    public InputDetailDialog inputDetailDialog;
    /**
     * Full barcodes already scanned on this document. fillScanList rebuilds it from the server,
     * requestQuickScan appends to it, and the follow-up dialogs remove entries once they are
     * answered or dismissed.
     */
    List<String> scanList;
    SearchView mSearchView;
    MenuItem mSearchMenuItem;

    /**
     * Quick mode location id saved when the stock panel was last filled. It lets the panel be
     * hidden once that preference points somewhere else.
     */
    private Integer quickModeStockLocationId;

    SwipeController swipeController;
    /**
     * Collects partial GS1 scans into one code when "automatically_combine_gs1_codes" is on, and
     * reports through the listener set in onCreate.
     */
    private QuickScanGs1Assembler gs1Assembler;

    @Override
    protected void attachBaseContext(Context newBase) {

        // Reads the language preference; when the preference is missing, it defaults to the device
        // language.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang = prefs.getString("pref_header_language", Locale.getDefault().getLanguage());

        // The stored value "default" also maps to the device language. For example, "default" on a
        // device set to German becomes "de" before wrapping.
        if (lang != null && !lang.isEmpty() && lang.equals("default"))
            lang = Locale.getDefault().getLanguage();

        // The context is wrapped before super is called, so every resource this activity loads
        // uses the chosen locale.
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(lang)));
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The hook lets a scanner that types like a keyboard be read here. When the hook is off,
        // all keys go to the normal handling.
        if (IFC.scanDispatchHookEnabled) {
            int keyCode = event.getKeyCode();
            int keyAction = event.getAction();

            if (keyAction == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // An Enter press with buffered text is consumed on key down so it does not
                    // reach the focused view; the scan is fired on key up.
                    if (!scanBuffer.isEmpty()) {
                        return true;
                    }
                } else {
                    // Keys with no printable character, such as modifiers, return 0 and are not
                    // appended. For example, keys 4, 0, 1 and then Enter give a buffer of "401".
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        scanBuffer = scanBuffer + String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                }
            } else if (keyAction == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && !scanBuffer.isEmpty()) {
                    // The title is focused before the scan is handled, and the buffer is cleared
                    // afterwards so the next scan starts empty.
                    setFocusToTvTitle();
                    barcodeScannerFired(scanBuffer);
                    scanBuffer = "";
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A TextView in touch mode only accepts requestFocus once it is focusable in touch mode, which
     * is why that flag is set first.
     */
    private void setFocusToTvTitle() {
        if (tvTitle != null) {
            tvTitle.setFocusableInTouchMode(true);
            tvTitle.requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_document_positions);

        // Binding must run before any bound view is used, including the click listeners attached
        // further down in onCreate.
        ButterKnife.bind(this);
        mActivity = this;

        // Loads the stored sort mode that refreshResponsePickingDocumentList and the sort menu
        // read later.
        PositionSortHelper.fetchSortSetting(this);
        scanList = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPickingDocument = extras.getParcelable("PICKING_DOCUMENT");
            mFilterQuery = extras.getString("SPECIFIC_PRODUCT");
        }

        // The pending callback shows or hides the banner for a partly collected GS1 code. The
        // assembled callback sends the combined code, and conflicts appear as a snackbar.
        gs1Assembler = new QuickScanGs1Assembler(this, new QuickScanGs1Assembler.Listener() {
            @Override
            public void onPendingChanged(String pendingSummary, int secondsLeft) {
                if (pendingSummary == null) {
                    rlQuickModeGs1Pending.setVisibility(View.GONE);
                    return;
                }
                // The banner title shows the seconds left before the pending parts are handled.
                tvQuickModeGs1PendingTitle.setText(String.format(
                        getString(R.string.quick_issue_gs1_pending_title), secondsLeft));
                tvQuickModeGs1PendingText.setText(pendingSummary);
                rlQuickModeGs1Pending.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAssembled(si.garleno.moboswms.domain.GS1 gs1, String assembledBarcode) {
                sendAssembledQuickScan(gs1, assembledBarcode);
            }

            @Override
            public void onConflict(String message) {
                Snackbar.make(clContainer, message, Snackbar.LENGTH_SHORT).show();
            }
        });
        gs1Assembler.enableSerialTypeLookup();
        // Book sends the pending parts right away, while cancel discards them.
        ivQuickModeGs1PendingBook.setOnClickListener(v -> gs1Assembler.flush());
        ivQuickModeGs1PendingCancel.setOnClickListener(v -> gs1Assembler.cancel());

        Toolbar toolbar = findViewById(R.id.activity_order_document_positions_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The document type decides which location counts as the warehouse. Type 31 uses
        // location_from and type 32 uses location_to, while type 33 keeps both in separate fields;
        // a missing location gives 0.
        if (mPickingDocument != null) {
            if (mPickingDocument.document_type_id == 31) {
                warehouseId = mPickingDocument.location_from != null ? mPickingDocument.location_from.id : 0;
                locationHasDescendants = mPickingDocument.location_from != null && mPickingDocument.location_from.has_descendants == 1;
            } else if (mPickingDocument.document_type_id == 32) {
                warehouseId = mPickingDocument.location_to != null ? mPickingDocument.location_to.id : 0;
                locationHasDescendants = mPickingDocument.location_to != null && mPickingDocument.location_to.has_descendants == 1;

            } else if (mPickingDocument.document_type_id == 33) {
                warehouseIdFrom = mPickingDocument.location_from != null ? mPickingDocument.location_from.id : 0;
                warehouseIdTo = mPickingDocument.location_to != null ? mPickingDocument.location_to.id : 0;
            }
        }

        // Sets the layout manager, the FAB handler and the row listener, all of which later
        // refreshes depend on.
        createEvents();

        // The ground location barcode is reset only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null)
            CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_GROUND_LOCATION_BARCODE, null, mActivity);

        // A right-swipe button opens the note dialog for the row's position id. The index matches
        // mPickingPositionList because the adapter is built from that same list in its current
        // order.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                AlertDialog dialog = CommonFunctions.getDocumentPositionNoteDialog(mActivity, mPickingPositionList.pickingPositionList.get(position).id);
                if (dialog != null)
                    dialog.show();

                super.onRightClicked(position);
            }
        }, this);
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(rvDocumentPositions);


        // The swipe controller draws its buttons through this decoration on every list redraw.
        rvDocumentPositions.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });


        PostalDeliveryFunctions postalDeliveryFunctions = new PostalDeliveryFunctions();
        // Preloads shared data for this document id; this is one of the places that need
        // mPickingDocument to be present.
        postalDeliveryFunctions.preloadCommonDataForDocument(mPickingDocument.id, this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_document_positions_order, menu);

        // The sort action is shown only when PositionSortHelper allows it for this context.
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        if (sortItem != null)
            sortItem.setVisible(PositionSortHelper.isSortButtonVisible(this));

        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null) {
            mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            if (mSearchView != null) {
                // Submitting text starts a product lookup for it. Returning false leaves the
                // SearchView's default submit handling in place.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        requestProductsFilterQuery(query, false, null);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (newText != null && newText.isEmpty())
                            ;
                        return false;
                    }
                });

                // The close button clears the filter through startSearch(null), which collapses
                // the search view and reloads the unfiltered list.
                ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);

                if (closeButton != null) {
                    closeButton.setOnClickListener(view -> {
                        ClickUtils.preventTwoClick(view);
                        startSearch(null);
                    });
                }
            }
        }

        // Both print actions are always hidden on this screen.
        if (menu.findItem(R.id.action_print_label) != null)
            menu.findItem(R.id.action_print_label).setVisible(false);
        if (menu.findItem(R.id.action_print_sscc_label) != null)
            menu.findItem(R.id.action_print_sscc_label).setVisible(false);

        // Quick mode settings are hidden for type 33 documents, which matches AnalyseBarcode never
        // using quick mode for that type.
        if (menu.findItem(R.id.action_quick_operation_mode) != null && mPickingDocument.document_type_id == 33)
            menu.findItem(R.id.action_quick_operation_mode).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // After a new sort mode is chosen, the current filter is loaded again so the fresh list is
        // sorted with that mode.
        if (id == R.id.action_sort) {
            PositionSortHelper.showSortDialog(this, PositionSortHelper.getSortMode(this), sortModeId -> {
                startSearch(mFilterQuery);
            });
            // Only the sort action returns true directly; the other handled actions still fall
            // through to super.
            return true;
        } else if (id == R.id.action_close_document)
            onCloseDocumentClick();
        else if (id == R.id.action_show_note) {
            goToDocumentNoteActivity();
        } else if (id == R.id.action_info) {
            // Collects menu, document, customer, location, worker and version rows for the
            // information screen. Each optional part is added only when its source is not null.
            InfoElementList infoElementList = new InfoElementList();

            if (Session.getMenu(getApplicationContext()) != null)
                infoElementList.infoElementRows.add(new InfoElement()
                        .setInfoTitle(getString(R.string.info_screen_document_name))
                        .setInfoValue(Session.getMenu(getApplicationContext()).getTitle())
                        .setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));

            if (mPickingDocument != null) {
                infoElementList.infoElementRows.add(new InfoElement()
                        .setInfoTitle(getString(R.string.info_screen_wms_head))
                        .setInfoValue(mPickingDocument.wms_head_number)
                        .setInfoNote(String.valueOf(mPickingDocument.id)));
                infoElementList.infoElementRows.add(new InfoElement()
                        .setInfoTitle(getString(R.string.info_screen_erp_head))
                        .setInfoValue(mPickingDocument.erp_head));
                infoElementList.infoElementRows.add(new InfoElement()
                        .setInfoTitle(getString(R.string.info_screen_customer_name))
                        .setInfoValue(mPickingDocument.customer_name)
                        .setInfoNote(Integer.toString(mPickingDocument.customer_id)));
                infoElementList.infoElementRows.add(new InfoElement()
                        .setInfoTitle(getString(R.string.info_screen_customer_city))
                        .setInfoValue(mPickingDocument.customer_postal_code_city));
                infoElementList.infoElementRows.add(new InfoElement()
                        .setInfoTitle(getString(R.string.info_screen_customer_postal_code))
                        .setInfoValue(mPickingDocument.customer_postal_code));

                if (mPickingDocument.location_from != null)
                    infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_source_warehouse_name))
                            .setInfoValue(String.valueOf(mPickingDocument.location_from.name))
                            .setInfoNote(String.valueOf(mPickingDocument.location_from.id)));
                if (mPickingDocument.location_to != null)
                    infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_destination_warehouse_name))
                            .setInfoValue(String.valueOf(mPickingDocument.location_to.name))
                            .setInfoNote(String.valueOf(mPickingDocument.location_to.id)));
            }

            if (Session.getWorker(getApplicationContext()) != null)
                infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_user_name))
                        .setInfoValue(Session.getWorker(getApplicationContext()).getFull_name())
                        .setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));

            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(getString(R.string.info_screen_version))
                    .setInfoValue(String.valueOf(Session.getVersion(getApplicationContext()))));

            CommonFunctions.showInformationScreen(mActivity, infoElementList);
        } else if (id == R.id.action_default_location_assignment) {
            Intent data = new Intent(getApplicationContext(), DefaultLocationAssignment.class);
            // Falls back from warehouseId to warehouseIdFrom and then to warehouseIdTo. For
            // example, a type 33 document with from 0 and to 7 sends 7.
            int warehouseId = this.warehouseId > 0 ? this.warehouseId : warehouseIdFrom > 0 ? warehouseIdFrom : warehouseIdTo;
            data.putExtra("WAREHOUSE_ID", warehouseId);
            startActivity(data);
        } else if (id == R.id.action_quick_operation_mode) {
            Intent data = new Intent(getApplicationContext(), QuickModeSettings.class);
            int warehouseId = this.warehouseId > 0 ? this.warehouseId : warehouseIdFrom > 0 ? warehouseIdFrom : warehouseIdTo;
            data.putExtra("WAREHOUSE_ID", warehouseId);
            data.putExtra("DOCUMENT_HEAD", mPickingDocument);
            startActivity(data);
        } else if (id == R.id.action_gs1_assembler)
            GS1AssemblerLauncher.launch(null);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the stock panel if the quick mode location was changed while this screen was away,
        // for example in the settings screen.
        hideQuickModeStockIfLocationChanged();

        // Clears any code from an earlier scan so it is not passed to the next detail screen.
        productCode = null;

        if (inputDetailDialog == null)
            setBarcodeListener();

        // Shows the location strip when quick mode is on, the document type is not 33 and the
        // quick mode warehouse is this warehouse. In addition, the location either has descendants
        // or the stored quick mode location differs from the warehouse itself. For example,
        // warehouse 5 without descendants and quickmode_location_id 5 keeps the strip hidden. The
        // strip is not hidden again here once it is shown.
        if (mPickingDocument.document_type_id != 33 &&
                CommonFunctions.getBooleanPreference(mActivity, "quickmode_enabled") &&
                warehouseId == CommonFunctions.getIntPreference(mActivity, "quickmode_warehouse_id") &&
                (!locationHasDescendants && warehouseId != CommonFunctions.getIntPreference(mActivity, "quickmode_location_id") || locationHasDescendants)) {
            llQuickModeLocation.setVisibility(View.VISIBLE);
            tvQuickModeLocation.setText(CommonFunctions.getStringPreference(mActivity, "quickmode_location_barcode"));
        }

        // Reloads the positions on every resume, so amounts changed on a detail screen show up
        // when the user returns.
        startSearch(mFilterQuery);

        // Starts an empty scan list; fillScanList refills it from the reload's response.
        scanList = new ArrayList<>();
    }

    private void setBarcodeListener() {
        // Scans from the scan service follow the same path as scans read in dispatchKeyEvent.
        BarcodeScanFlow.setBarcodeListener(scanData -> {
            setFocusToTvTitle();
            barcodeScannerFired(scanData);
        }, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is left in place while an input detail dialog exists.
        if (inputDetailDialog == null)
            BarcodeScanFlow.clearBarcodeListener();

        // Any partly collected GS1 code is handed on before the screen leaves the foreground.
        if (gs1Assembler != null)
            gs1Assembler.flush();
    }

    /**
     * Registered as a field initializer, because AndroidX requires result launchers to be
     * registered before the activity is started. RESULT_OK returns to the document list, and code
     * 16 sets the legacy close flag and asks to close the document. Code 15 shows the
     * "ERROR_MESSAGE" extra, or an empty message when no data came back.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    callDocumentsActivity();
                } else if (result.getResultCode() == 16) {
                    Session.setLegacyCloseMethod(true, getApplicationContext());
                    closeDocument();
                } else if (result.getResultCode() == 15) {
                    String errorMessage = "";

                    if (result.getData() != null)
                        errorMessage = result.getData().getStringExtra("ERROR_MESSAGE");

                    AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.error_message_title), errorMessage, R.drawable.ic_warning_white_48dp, mActivity, null, null);

                    if (!mActivity.isFinishing())
                        alertDialog.show();
                }
            });

    private void createEvents() {

        // A wrap-content layout manager is used for the positions list.
        rvDocumentPositions.setLayoutManager(new WrapContentLinearLayoutManager(this));

        // The FAB ignores a quick second tap and opens an empty new position.
        fab.setOnMenuButtonClickListener(v -> {
            ClickUtils.preventTwoClick(v);
            onFabClicked();
        });

        mOnItemClickListener = new OrderPositionsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onPositionClicked(ResponsePickingPosition responseDocumentPosition, int position) {
                // Remembers the tapped index so the list scrolls back to it after the detail
                // screen returns and the list reloads.
                jumpToPosition = position;
                // Closes any open swipe buttons before the detail screen opens.
                swipeController.Reset();

                PickingPosition pickingPosition = new PickingPosition();
                pickingPosition.fillData(responseDocumentPosition);

                goToPositionDetailActivity(mPickingDocument, pickingPosition);
            }

            @Override
            public void onProductInactive(ResponsePickingPosition documentPosition) {
                // Tapping a position whose product is inactive shows a warning with the product
                // code instead of opening it.
                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.BLX_43), documentPosition.product_code, R.drawable.ic_warning_white_48dp, mActivity, null);

                if (!mActivity.isFinishing())
                    alertDialog.show();
            }
        };
    }

    private void onFabClicked() {
        goToPositionAddDetailActivity(mPickingDocument, null);
    }

    private synchronized void barcodeScannerFired(String scannedText) {
        // The raw text is kept before parsing because quick scans send it as the full barcode even
        // when a GTIN is extracted.
        barcodeFull = scannedText;
        GS1 calculatedBarcode = new GS1Parser().parse(scannedText, this.getApplicationContext());

        AnalyseBarcode(scannedText, calculatedBarcode);
    }

    /**
     * The method is synchronized together with barcodeScannerFired, so scans from the key path and
     * the listener path are handled one at a time.
     */
    private synchronized void AnalyseBarcode(String scannedText, GS1 calculatedBarcode) {
        // For a GS1 code with a GTIN, the GTIN replaces the raw text both as the search text and
        // as productCode.
        if (calculatedBarcode != null && calculatedBarcode.isGS1() && calculatedBarcode.getGtin() != null) {
            scannedText = calculatedBarcode.getGtin();
            productCode = scannedText;
        }

        boolean quickModeEnabled = CommonFunctions.getBooleanPreference(this, "quickmode_enabled");
        Integer locationId = CommonFunctions.getIntPreference(this, "quickmode_location_id");

        // Quick mode turns the scan into a server booking. Without quick mode, or for type 33, the
        // scan only filters the list.
        if (quickModeEnabled && mPickingDocument.document_type_id != 33) {
            // For scans that are not GS1, or have no GTIN, productCode becomes the raw scanned
            // text.
            if (calculatedBarcode == null || !calculatedBarcode.isGS1() || calculatedBarcode.getGtin() == null)
                productCode = scannedText;

            requestQuickScan(calculatedBarcode);
        } else {
            startSearch(scannedText);
        }
    }

    /**
     * Before the menu exists there is no SearchView, and the lookup runs directly.
     */
    private void startSearch(String query) {
        mFilterQuery = query;

        if (mSearchView != null) {
            // With text, the query is submitted through the SearchView so that onQueryTextSubmit
            // performs the lookup; a direct request here would send it a second time.
            if (query != null && !query.isEmpty()) {
                if (mSearchMenuItem != null)
                    mSearchMenuItem.expandActionView();
                mSearchView.setQuery(query, true);
            } else {
                // With null or empty text, the search field is cleared and collapsed, and the
                // lookup runs with that empty query to reload the unfiltered list.
                mSearchView.setQuery(null, false);
                if (mSearchMenuItem != null)
                    mSearchMenuItem.collapseActionView();
                requestProductsFilterQuery(query, false, null);
            }
        } else
            requestProductsFilterQuery(query, false, null);
    }

    /**
     * Broadcasts each passed code to the action "si.garleno.action.RECVR" 50 times, 250 ms apart.
     * For example, two codes give 100 broadcasts over about 25 seconds.
     */
    private class CallBarcodeScanFired extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... passedData) {
            for (int i = 0; i < 50; i++) {
                for (String code : passedData) {
                    Intent sendIntent = new Intent("si.garleno.action.RECVR");
                    sendIntent.putExtra("data", code);
                    sendBroadcast(sendIntent);

                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace, and the loop goes on with the
                        // next broadcast.
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... values) {

        }

        protected void onPostExecute(Long result) {

        }
    }

    private void onCloseDocumentClick() {
        // Taps within 1000 ms of the last accepted tap are ignored. For example, taps at 5000 ms
        // and 5600 ms open only one confirmation.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();

        if (mPickingDocument != null)
            closeDocument();
    }

    private void showNoteSnackBar() {
        if (mPickingDocument != null) {
            Snackbar snackbar = Snackbar.make(clContainer, R.string.document_contains_note_message, Snackbar.LENGTH_LONG);
            // The snackbar action opens the same note screen as the menu item.
            snackbar.setAction(R.string.show, view -> goToDocumentNoteActivity());
            snackbar.show();
        }
    }

    private void goToDocumentNoteActivity() {
        Intent intent = new Intent(this, DocumentNoteActivity.class);
        // The note screen gets the whole document head.
        intent.putExtra("DOCUMENT_HEAD", mPickingDocument);
        startActivity(intent);
    }

    private void refreshResponsePickingDocumentList(final Integer selectedProductId) {

        // A missing list is replaced by an empty one so the adapter, counters and loops below
        // always have a list.
        if (mPickingPositionList == null) {
            mPickingPositionList = new ResponsePickingPositionList();
            mPickingPositionList.pickingPositionList = new ArrayList<>();
        }

        // Every refresh sorts the list with the stored sort mode before the adapter is built.
        PositionSortHelper.sortPickingPositions(mPickingPositionList.pickingPositionList, PositionSortHelper.getSortMode(this));

        // A new adapter is created on each refresh, and the empty-list hint is shown only when no
        // positions came back.
        OrderPositionsRecyclerAdapter adapter = new OrderPositionsRecyclerAdapter(this, mPickingPositionList);
        adapter.setListeners(mOnItemClickListener);

        rvDocumentPositions.setAdapter(adapter);
        tvEmptyListNotification.setVisibility(mPickingPositionList.pickingPositionList.isEmpty() ? View.VISIBLE : View.GONE);
        tvEmptyListNotification.setText(getString(R.string.document_no_positions_hint));

        // Keeps the saved index within the list. For example, index 5 on a three-row list becomes
        // 2.
        if (jumpToPosition > mPickingPositionList.pickingPositionList.size() - 1)
            jumpToPosition = mPickingPositionList.pickingPositionList.size() - 1;

        // When no row index was saved, the row whose id matches idPositionClicked is searched for
        // and scrolled to instead.
        if (jumpToPosition == 0 && idPositionClicked != 0)
            for (int i = 0; i < mPickingPositionList.pickingPositionList.size(); i++)
                if (mPickingPositionList.pickingPositionList.get(i) != null && mPickingPositionList.pickingPositionList.get(i).id == idPositionClicked) {
                    jumpToPosition = i;
                    break;
                }

        rvDocumentPositions.scrollToPosition(jumpToPosition);
        // Both scroll markers are used once. idPositionClicked may be set again below for the next
        // refresh.
        jumpToPosition = 0;
        idPositionClicked = 0;


        // Applies only when the list was filtered by a product. No rows switches to the filter
        // hint, and exactly one row opens its detail screen directly and remembers its id.
        if (selectedProductId != null)
            if (mPickingPositionList.pickingPositionList.size() == 0)
                tvEmptyListNotification.setText(getString(R.string.document_filter_query_no_positions_hint));
            else if (mPickingPositionList.pickingPositionList.size() == 1) {
                PickingPosition pickingPosition = new PickingPosition();
                pickingPosition.fillData(mPickingPositionList.pickingPositionList.get(0));
                idPositionClicked = pickingPosition.getId();
                goToPositionDetailActivity(mPickingDocument, pickingPosition);
            }

        // Adds up picked and expected amounts, skipping null values. For example, picked amounts
        // 2, null and 3 give 5.
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal expectedAmount = BigDecimal.ZERO;
        for (ResponsePickingPosition position : mPickingPositionList.pickingPositionList) {
            if (position.sum_amount != null)
                sumAmount = sumAmount.add(position.sum_amount);

            if (position.expected_amount != null)
                expectedAmount = expectedAmount.add(position.expected_amount);
        }

        if (sumAmount != null && expectedAmount != null)
            CommonFunctions.refreshPositionSumAmountView(sumAmount, expectedAmount, adapter, null, tvCount, mActivity);
    }

    /**
     * Used by the FAB for a new position, usually with a null position. It uses startActivity, so
     * result codes do not reach the launcher.
     */
    private void goToPositionAddDetailActivity(ResponsePickingDocument responsePickingDocument, PickingPosition pickingPosition) {
        // Clearing the filter makes onResume reload the full list after returning.
        mFilterQuery = null;
        Intent data = new Intent(getApplicationContext(), OrderPositionDetailsActivity.class);
        data.putExtra("PICKING_DOCUMENT", responsePickingDocument);
        data.putExtra("PICKING_POSITION", pickingPosition);
        data.putExtra("SCANNED_PRODUCT_CODE", productCode);

        if (mPickingPositionList != null && mPickingPositionList.pickingPositionList != null)
            data.putParcelableArrayListExtra("PICKING_POSITION_LIST", new ArrayList<>(mPickingPositionList.pickingPositionList));

        // When document setting 1096 is 1, the whole position list is also passed as Gson JSON.
        if (Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1) {
            data.putExtra("DOCUMENT_POSITION_LIST", new Gson().toJson(mPickingPositionList));
        }

        startActivity(data);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void callDocumentsActivity() {
        Intent data = new Intent(this, OrderDocumentsActivity.class);
        // CLEAR_TOP brings back an open document list further down the stack and finishes the
        // activities above it, this one included.
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        data.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));
        startActivity(data);
    }

    /**
     * Opens an existing position through the result launcher, so the result codes handled there
     * apply to this path.
     */
    private void goToPositionDetailActivity(ResponsePickingDocument
                                                    responsePickingDocument, PickingPosition pickingPosition) {
        mFilterQuery = null;
        Intent data = new Intent(getApplicationContext(), OrderPositionDetailsActivity.class);
        data.putExtra("PICKING_DOCUMENT", responsePickingDocument);
        data.putExtra("PICKING_POSITION", pickingPosition);
        data.putExtra("SOURCE_ACTIVITY", "ORDER_DOCUMENTS");
        // Sends the expected amount without trailing zeros. For example, 5.000 becomes "5", and
        // 100 becomes "100" because toPlainString writes out the 1E+2 that stripTrailingZeros
        // produces.
        data.putExtra("DOCUMENTS_AMOUNT_SUM_FOR_PRODUCT", (pickingPosition.getExpectedAmount().stripTrailingZeros()).toPlainString());
        // locationID is sent as the "LOCATION" extra.
        data.putExtra("LOCATION", locationID);
        data.putExtra("SCANNED_PRODUCT_CODE", productCode);

        if (mPickingPositionList != null && mPickingPositionList.pickingPositionList != null)
            data.putParcelableArrayListExtra("PICKING_POSITION_LIST", new ArrayList<>(mPickingPositionList.pickingPositionList));

        if (Session.getDocumentSetting(1096, getApplicationContext()).getIntValue() == 1) {
            data.putExtra("DOCUMENT_POSITION_LIST", new Gson().toJson(mPickingPositionList));
        }

        launcher.launch(data);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void closeDocument() {
        if (mPickingDocument != null) {
            // Nothing is sent until the worker confirms, and cancelling leaves the document open.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.confirm_order_message))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (dialogInterface, i) -> requestConfirmOrder(mPickingDocument)).show();
        }
    }

    /**
     * Looks up products matching the text. With showAmountInput false, the match selects the
     * product whose positions are loaded. With true, it feeds the quick scan amount flow, and
     * quickScanRequest must then be non-null.
     */
    public void requestProductsFilterQuery(String filterQuery, boolean showAmountInput, RequestQuickScan quickScanRequest) {

        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseProductList> responseCallProductList = restInterface.getProductsByFilterQuery(filterQuery);

        //asynchronous call
        responseCallProductList.enqueue(new Callback<ResponseProductList>() {

            @Override
            public void onResponse(@NonNull Call<ResponseProductList> call, @NonNull Response<ResponseProductList> response) {
                // Error responses are handled by requestIsErrorJson, and nothing further happens
                // here.
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    ResponseProductList responseProductList = response.body();

                    if (responseProductList.productList != null && !responseProductList.productList.isEmpty()) {
                        // productCode takes the filter text only when at least one product
                        // matched.
                        productCode = filterQuery;

                        // Several matches open a picker. The chosen product always reloads the
                        // positions, even in amount mode.
                        if (responseProductList.productList.size() > 1) {
                            AlertDialogProductListRowClicked alertDialogProductListRowClicked = product -> requestGetresponsePickingDocumentList(mPickingDocument, product.id);

                            AlertDialog listDialog = CommonFunctions.getProductListDialog(mActivity, responseProductList, alertDialogProductListRowClicked);
                            listDialog.show();
                        } else {
                            // A single match opens the amount dialog in amount mode, or otherwise
                            // loads that product's positions.
                            if (showAmountInput)
                                itemStubOnAmountClick(quickScanRequest, responseProductList.productList.get(0));
                            else
                                requestGetresponsePickingDocumentList(mPickingDocument, responseProductList.productList.get(0).id);
                        }
                    } else {
                        // With no match, amount mode sends the quick scan without an amount
                        // dialog; otherwise the positions reload with a null product id.
                        if (showAmountInput) {
                            requestQuickScan(quickScanRequest);
                        } else
                            requestGetresponsePickingDocumentList(mPickingDocument, null);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseProductList> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Stores the package count for the document head. Only a true answer goes on to confirm the
     * order.
     */
    public void requestSetNumberOfPackages(int pickingHeadId, int numberOfPackages) {
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseBoolean> responseCallHeadNote = restInterface.setNumberOfPackagesOnDocumentHead(pickingHeadId, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user());

        //asynchronous call
        responseCallHeadNote.enqueue(new Callback<ResponseBoolean>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null && response.body().boolVal) {
                    requestConfirmOrder(mPickingDocument);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name, so the id sent is the one passed in. Only
     * a true result moves to the document list.
     */
    public void requestConfirmOrder(ResponsePickingDocument mPickingDocument) {
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseBoolean> responseCallConfirmPickingHead = restInterface.confirmPickingHead(Session.getWorker(getApplicationContext()).getId_user(), mPickingDocument.id);

        //asynchronous call
        responseCallConfirmPickingHead.enqueue(new Callback<ResponseBoolean>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBoolean> call, @NonNull Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null && response.body().boolVal) {
                    callDocumentsActivity();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBoolean> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Loads positions for the document, restricted to one product when an id is given. Callers
     * pass null to reload without a product filter.
     */
    public void requestGetresponsePickingDocumentList(ResponsePickingDocument
                                                              mPickingDocument, final Integer selectedProductId) {
        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
        Call<ResponsePickingPositionList> responseCallClickedDocumentData = restInterface.getOrderPositionListByProductId(mPickingDocument.id, selectedProductId);

        //asynchronous call
        responseCallClickedDocumentData.enqueue(new Callback<ResponsePickingPositionList>() {

            @Override
            public void onResponse(@NonNull Call<ResponsePickingPositionList> call, @NonNull Response<ResponsePickingPositionList> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    // The whole list is replaced, and every list-dependent step below runs on the
                    // new data.
                    mPickingPositionList = response.body();

                    // Rebuilds scanList from the scans stored on the server, replacing the local
                    // entries.
                    fillScanList();


                    // fragile becomes true when any fragile row has a picked amount above zero.
                    // With an empty list the loop never runs and fragile keeps its previous value.
                    for (ResponsePickingPosition position : mPickingPositionList.pickingPositionList) {
                        if (position.fragile && position.sum_amount != null && position.sum_amount.compareTo(BigDecimal.ZERO) > 0) {
                            fragile = true;
                            break;
                        }
                        fragile = false;
                    }

                    // When this preference is on, the list is ordered by scan history before the
                    // refresh sorts it with the stored sort mode.
                    if (CommonFunctions.getBooleanPreference(mActivity, "quickmode_scan_sort_by_scan_history")) {
                        sortList();
                    }

                    // The product id is passed on so that a single filtered result opens its
                    // detail screen.
                    refreshResponsePickingDocumentList(selectedProductId);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponsePickingPositionList> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    /**
     * Sorts by picking_position_detail_idt, highest first, with null values last. For example, 5,
     * null and 9 become 9, 5, null.
     */
    public void sortList() {
        Collections.sort(mPickingPositionList.pickingPositionList,
                new Comparator<ResponsePickingPosition>() {
                    @Override
                    public int compare(ResponsePickingPosition left, ResponsePickingPosition right) {
                        if (left.picking_position_detail_idt == null && right.picking_position_detail_idt == null) {
                            return 0;
                        }
                        if (left.picking_position_detail_idt == null) {
                            return 1;
                        }
                        if (right.picking_position_detail_idt == null) {
                            return -1;
                        }
                        return -Integer.compare(left.picking_position_detail_idt, right.picking_position_detail_idt);
                    }
                });
    }

    public void requestGetDocumentNote() {
        // Returns without a request when there is no document or when document setting 1027 is 1.
        if (mPickingDocument == null)
            return;

        if (Session.getDocumentSetting(1027, getApplicationContext()).getIntValue() == 1) {
            return;
        }

        RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseHeadNote> responseCallHeadNote = restInterface.getDocumentNote(mPickingDocument.id, Session.getWorker(getApplicationContext()).getId_user());

        //asynchronous call
        responseCallHeadNote.enqueue(new Callback<ResponseHeadNote>() {

            @Override
            public void onResponse(@NonNull Call<ResponseHeadNote> call, @NonNull Response<ResponseHeadNote> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response) && response.body() != null) {
                    ResponseHeadNote headNote = response.body();

                    // The snackbar appears only when there is a worker note or at least one other
                    // note.
                    if (headNote != null && (headNote.workerNote != null || (headNote.otherNoteList != null && headNote.otherNoteList.size() > 0)))
                        showNoteSnackBar();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseHeadNote> call, @NonNull Throwable t) {
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }

    public void requestQuickScan(GS1 gs1) {
        // With combining on, the assembler may keep the code, and it is then sent later through
        // onAssembled. With combining off, any pending parts are flushed first so they do not mix
        // with this scan.
        if (CommonFunctions.getBooleanPreference(this, "automatically_combine_gs1_codes")) {
            if (gs1Assembler.offer(gs1, barcodeFull))
                return;
        } else {
            gs1Assembler.flush();
        }
        buildAndSendQuickScan(gs1);
    }

    /**
     * Points barcodeFull and productCode at the assembled code only while the request is built,
     * then restores the previous values. A scan that is still in progress keeps its own values.
     */
    private void sendAssembledQuickScan(GS1 gs1, String assembledBarcode) {
        String previousBarcodeFull = barcodeFull;
        String previousProductCode = productCode;
        barcodeFull = assembledBarcode;
        productCode = gs1.getGtin();
        buildAndSendQuickScan(gs1);
        barcodeFull = previousBarcodeFull;
        productCode = previousProductCode;
    }

    private void buildAndSendQuickScan(GS1 gs1) {
        int warehouseQuickMode = CommonFunctions.getIntPreference(this, "quickmode_warehouse_id");

        if (mPickingDocument != null) {
            // When the stored quick mode warehouse is not this document's warehouse (type 32 by
            // location_to, type 31 by location_from), the stored location is reset. A location
            // from another warehouse is then not used, because -1 is not above 0.
            if (mPickingDocument.document_type_id == 32 && mPickingDocument.location_to != null && mPickingDocument.location_to.id != warehouseQuickMode ||
                    mPickingDocument.document_type_id == 31 && mPickingDocument.location_from != null && mPickingDocument.location_from.id != warehouseQuickMode) {
                CommonFunctions.setIntPreference(this, "quickmode_warehouse_id", -1);
                CommonFunctions.setStringPreference(this, "quickmode_location_barcode", "");
                CommonFunctions.setIntPreference(this, "quickmode_location_id", -1);
            }
        }

        boolean addAmountInPack = CommonFunctions.getBooleanPreference(this, "quickmode_use_amount_in_package");
        boolean quickModeUseAmountFromGs1 = CommonFunctions.getBooleanPreference(this, "quickmode_use_amount_from_gs1");
        boolean showAmountInput = CommonFunctions.getBooleanPreference(this, "show_amount_input");
        int quickModeLocationId = CommonFunctions.getIntPreference(this, "quickmode_location_id");

        RequestQuickScan quickScanRequest = new RequestQuickScan();
        quickScanRequest.setPickingHeadId(mPickingDocument.id);


        // A quick mode location is sent as the source for type 31 or as the destination for type
        // 32, and only when its id is above 0.
        if (mPickingDocument.document_type_id == 31 && quickModeLocationId > 0)
            quickScanRequest.setLocationFromId(quickModeLocationId);
        else if (mPickingDocument.document_type_id == 32 && quickModeLocationId > 0)
            quickScanRequest.setLocationToId(quickModeLocationId);

        // GTIN, serial, due date and lot are filled only for GS1 scans; other scans send just the
        // raw content.
        quickScanRequest.setContent(gs1.getOriginalInput());
        quickScanRequest.setGs1(gs1.isGS1());
        quickScanRequest.setGtin(gs1.isGS1() ? gs1.getGtin() : null);
        quickScanRequest.setSerial(gs1.isGS1() ? gs1.getSerialOrLot() : null);
        quickScanRequest.setSerialDueDate(gs1.isGS1() ? gs1.getSerialDueDate() : null);
        quickScanRequest.setSerialLot(gs1.isGS1() ? gs1.getLot() : null);

        // The GS1 count becomes the amount only when quickmode_use_amount_from_gs1 is on and the
        // code carries a count. The count flag is set only when such an amount exists.
        quickScanRequest.setGs1Amount(quickModeUseAmountFromGs1 && gs1.isGS1() && gs1.getCount() != null ? CommonFunctions.newBigDecimal(gs1.getCount()) : null);
        quickScanRequest.setGs1AmountIsCount(quickScanRequest.getGs1Amount() != null && CommonFunctions.isGs1CountMultipliable(gs1));

        quickScanRequest.setBarcodeFull(barcodeFull);
        quickScanRequest.setProductCode(productCode);
        quickScanRequest.setQuickModeLocationIsSet(quickModeLocationId > 0);

        // The package amount option is used only when no amount came from the GS1 code.
        if (quickScanRequest.getGs1Amount() == null && addAmountInPack)
            quickScanRequest.setAddAmountInPack(true);

        // With the amount dialog on, a copy of the request goes to the product lookup. The lookup
        // uses the GTIN when present and the raw content otherwise; for example, a plain "ABC123"
        // looks up "ABC123".
        if (showAmountInput) {
            RequestQuickScan quickScanRequestCopy = new RequestQuickScan(quickScanRequest);
            requestProductsFilterQuery((quickScanRequest.getGtin() == null || (quickScanRequest.getGtin() != null && quickScanRequest.getGtin().isEmpty())) ? quickScanRequest.getContent() : quickScanRequest.getGtin(), true, quickScanRequestCopy);
        } else {
            requestQuickScan(quickScanRequest);
        }
    }

    // Opens the amount input for a scanned product; the amount is prefilled only when exactly one
    // position with that product exists on the quick mode location.
    private void itemStubOnAmountClick(RequestQuickScan quickScanRequest, ResponseProduct
            responseProduct) {
        long countOfSameProductPositions = 0;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal setAmount = BigDecimal.ONE;
        Integer quickModeLocationId = null;
        int documentTypeId = mPickingDocument.document_type_id;


        // The quick mode location comes from the request side that buildAndSendQuickScan filled
        // for this document type.
        if (documentTypeId == 31)
            quickModeLocationId = quickScanRequest.getLocationFromId();
        else if (documentTypeId == 32)
            quickModeLocationId = quickScanRequest.getLocationToId();

        // Counts positions whose product code matches the scanned content, the GTIN or the product
        // code, ignoring case. The position must also be on the quick mode location;
        // Objects.equals treats two nulls as equal. Two or more matches reset the prefill to zero.
        for (ResponsePickingPosition responsePickingPosition : mPickingPositionList.pickingPositionList) {
            if (responsePickingPosition.product_code.toUpperCase().equals(quickScanRequest.getContent().toUpperCase())
                    || (quickScanRequest.getGtin() != null && responsePickingPosition.product_code.toUpperCase().equals(quickScanRequest.getGtin().toUpperCase()))
                    || responsePickingPosition.product_code.toUpperCase().equals(responseProduct.code.toUpperCase())) {
                if ((documentTypeId == 31 && Objects.equals(responsePickingPosition.source_location_id, quickModeLocationId))
                        || (documentTypeId == 32 && Objects.equals(responsePickingPosition.destination_location_id, quickModeLocationId))) {
                    countOfSameProductPositions += 1;
                    amount = responsePickingPosition.sum_amount;

                    if (countOfSameProductPositions > 1) {
                        amount = BigDecimal.ZERO;
                        break;
                    }
                }
            }
        }

        // GS1 scans start the set-amount field at the GS1 amount, or 1 when there is none.
        if (quickScanRequest.isGs1())
            setAmount = quickScanRequest.getGs1Amount() != null ? quickScanRequest.getGs1Amount() : BigDecimal.ONE;

        // Only one amount dialog is open at a time; a scan that arrives while it is showing does
        // not open another.
        if (keyboard == null || !keyboard.isShowing()) {
            // The first callback adds the typed amount and the second sets it as the total. Both
            // overwrite any GS1 amount and clear the count flag, so the typed value is sent. A
            // zero entry sends nothing.
            keyboard = new MultiAmountInput(amount, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, this, inputAmount -> {
                if (inputAmount == null)
                    inputAmount = BigDecimal.ZERO;

                quickScanRequest.setAmount(inputAmount);

                if (quickScanRequest.isGs1()) {
                    quickScanRequest.setGs1Amount(inputAmount);
                    quickScanRequest.setGs1AmountIsCount(false);
                }

                if (BigDecimal.ZERO.compareTo(inputAmount) != 0)
                    requestQuickScan(quickScanRequest);
            }, inputAmount -> {
                if (inputAmount == null)
                    inputAmount = BigDecimal.ZERO;

                quickScanRequest.setAmount(inputAmount);

                if (quickScanRequest.isGs1()) {
                    quickScanRequest.setGs1Amount(inputAmount);
                    quickScanRequest.setGs1AmountIsCount(false);
                }

                quickScanRequest.setSetAmount(true);

                if (BigDecimal.ZERO.compareTo(inputAmount) != 0)
                    requestQuickScan(quickScanRequest);
            }, () -> {
            }, BigDecimal.ZERO, setAmount, responseProduct);
            keyboard.setUnitOfMeasure(null, null, null);
            keyboard.show();
            // A serial is passed to the stock lookup only for product types other than 1.
            loadStockIntoAmountDialog(keyboard, responseProduct, quickModeLocationId,
                    responseProduct.id_product_type != 1 ? quickScanRequest.getSerial() : null);
        }
    }

    // Fetches quick scan stock for the product on the document's stock location and shows it in the
    // amount dialog.
    private void loadStockIntoAmountDialog(final MultiAmountInput dialog, final
    ResponseProduct product, Integer quickModeLocationId, final String serial) {
        if (dialog == null || product == null || mPickingDocument == null)
            return;

        // Type 32 reads stock on location_to and every other type on location_from. The lookup is
        // skipped when that location is missing.
        int stockLocationId = mPickingDocument.document_type_id == 32
                ? (mPickingDocument.location_to != null ? mPickingDocument.location_to.id : 0)
                : (mPickingDocument.location_from != null ? mPickingDocument.location_from.id : 0);

        if (stockLocationId <= 0)
            return;

        try {
            RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
            Call<ResponseQuickScan> callStock = restInterface.getQuickScanStock(product.id,
                    stockLocationId,
                    quickModeLocationId != null && quickModeLocationId > 0 ? quickModeLocationId : 0,
                    serial != null && !serial.isEmpty() ? serial : null);

            callStock.enqueue(new Callback<ResponseQuickScan>() {
                @Override
                public void onResponse(@NonNull Call<ResponseQuickScan> call, @NonNull Response<ResponseQuickScan> response) {
                    // The stock is shown only if this dialog is still the current one and the
                    // activity is alive, because a later scan may already have replaced the
                    // dialog.
                    if (response.isSuccessful() && response.body() != null && keyboard == dialog && !isFinishing())
                        dialog.setStockPanel(QuickStockPanel.from(response.body(), serial, product.unit_of_measure));
                }

                @Override
                public void onFailure(@NonNull Call<ResponseQuickScan> call, @NonNull Throwable t) {
                    // Stock lookup failures are ignored.
                }
            });
        } catch (Exception ignored) {
            // Stock lookup failures are ignored.
        }
    }

    private void showQuickModeStock(ResponseQuickScan response, String serial) {
        // The first entry of the built stock info becomes the panel title when it is not null.
        String[] stockInfo = QuickScanIssueFlow.buildStockInfo(this, response, serial);
        QuickStockPanel.bindRow(llQuickModeStock, tvQuickModeStockTitle, quickModeStockPanel,
                stockInfo != null ? stockInfo[0] : null, QuickStockPanel.from(response, serial));

        // Saves the location the stock belongs to, for hideQuickModeStockIfLocationChanged.
        quickModeStockLocationId = CommonFunctions.getIntPreference(this, "quickmode_location_id");
    }

    private void hideQuickModeStockIfLocationChanged() {
        // Objects.equals also covers the null saved id that exists before any stock has been
        // shown.
        if (llQuickModeStock != null && llQuickModeStock.getVisibility() == View.VISIBLE &&
                !Objects.equals(quickModeStockLocationId, CommonFunctions.getIntPreference(this, "quickmode_location_id")))
            llQuickModeStock.setVisibility(View.GONE);
    }

    public void requestQuickScan(RequestQuickScan quickScanRequest) {
        new CommonFunctions();

        // Quick scans are ignored until a position list has loaded.
        if (mPickingPositionList != null && mPickingPositionList.pickingPositionList != null) {
            scanList.add(quickScanRequest.getBarcodeFull());

            // The request runs on a one-thread executor while future.get waits. The response is
            // then handled on the caller's thread, and the executor is shut down in finally.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            Callable<ResponseQuickScan> callable = (() -> {
                RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
                Call<ResponseQuickScan> callQuickScan = restInterface.processOrderQuickScan(quickScanRequest);
                Response<ResponseQuickScan> response = callQuickScan.execute();

                // Error responses become an empty ResponseQuickScan instead of null, so the
                // handling below still runs.
                if (!CommonFunctions.requestIsErrorJson(mActivity, response, quickScanRequest.getBarcodeFull())) {
                    return response.body();
                }

                return new ResponseQuickScan();
            });

            Future<ResponseQuickScan> future = executor.submit(callable);

            try {
                ResponseQuickScan response = future.get();

                if (response != null) {
                    barcodeFull = null;
                    productCode = null;

                    // A reply that names a location asks whether to switch to it. A completed
                    // booking shows the stock and reloads the list. Otherwise, the missing data is
                    // asked for after an optional sound and vibration.
                    if (response.getLocation() != null) {
                        setQuickModeLocation(response.getLocation(), quickScanRequest.getContent());
                    } else if (!response.isRequestAdditionalData()) {
                        showQuickModeStock(response, quickScanRequest.getSerial());
                        startSearch(mFilterQuery);
                    } else {
                        if (CommonFunctions.getSoundNotificationsPreference(mActivity)) {
                            CommonFunctions.playSoundAndVibrate(mActivity);
                        }

                        processQuickScanRequiredResponse(response);
                    }
                }
            } catch (Exception ex) {
                // On failure the scan state is cleared, the error is shown and the list is
                // reloaded so it reflects the server.
                barcodeFull = null;
                productCode = null;

                if (CommonFunctions.getSoundNotificationsPreference(mActivity))
                    CommonFunctions.playSoundAndVibrate(mActivity);

                CommonFunctions.requestShowFailure(mActivity, ex);
                startSearch(mFilterQuery);
            } finally {
                executor.shutdown();
            }
        }
    }

    private void setQuickModeLocation(ResponseLocation location, String barcode) {
        new AlertDialog.Builder(this)
                .setMessage(String.format(getString(R.string.quick_mode_scaned_location_change_location_question), barcode))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    // Confirming saves this warehouse, the location barcode and its id as the
                    // quick mode target and updates the strip. The stock panel is hidden because
                    // the location it belongs to no longer matches.
                    CommonFunctions.setIntPreference(this, "quickmode_warehouse_id", warehouseId);
                    CommonFunctions.setStringPreference(this, "quickmode_location_barcode", location.barcode);
                    CommonFunctions.setIntPreference(this, "quickmode_location_id", location.id);
                    tvQuickModeLocation.setText(CommonFunctions.getStringPreference(mActivity, "quickmode_location_barcode"));
                    hideQuickModeStockIfLocationChanged();
                }).setNegativeButton(R.string.no, null).show();
    }

    private void processQuickScanRequiredResponse(ResponseQuickScan quickScanResponse) {
        // A missing product is replaced by an empty one so the type check below can read it.
        if (quickScanResponse.getProduct() == null) //just in case
            quickScanResponse.setProduct(new ResponseProduct());

        // For product type 2, an EAN-13 weight code without a lot opens the GS1 assembler instead
        // of the input dialogs.
        if (quickScanResponse.getProduct().id_product_type == 2) {
            GS1 gs1 = new GS1Parser().parse(quickScanResponse.getQuickScanRequest().getBarcodeFull(), mActivity);

            if (gs1.getIsEAN13WeightCode() && gs1.getLot() == null) {
                GS1AssemblerLauncher.launch(gs1);
                return;
            }
        }

        // Only the first flag that is set, in this order, opens a dialog for this response. A
        // serial request uses the date picker when the product's lot equals its due date.
        if (quickScanResponse.isRequireSerial()) {
            if (CommonFunctions.isLotEqualToDueDate(quickScanResponse.getProduct()))
                showDueDateInput(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
            else
                showSerialInput(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
        } else if (quickScanResponse.isRequireSerialDueDate()) {
            showDueDateInput(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
        } else if (quickScanResponse.isRequireSerialDueDateExpiredConfirmation()) {
            showDueDateExpiredConfirmation(quickScanResponse.getQuickScanRequest());
        } else if (quickScanResponse.isRequireSerialLot()) {
            showSerialLotInput(quickScanResponse.getQuickScanRequest(), quickScanResponse.getProduct());
        }
    }

    private void showSerialInput(RequestQuickScan request, ResponseProduct
            responseProduct) {
        // Empty input does nothing. A value replaces both the serial and the full barcode, and the
        // request is sent again.
        InputDetailDialog.DialogListener listener = s -> {
            if (s != null && !s.isEmpty()) {
                scanList.remove(request.getBarcodeFull());

                request.setSerial(s);
                request.setBarcodeFull(s);

                requestQuickScan(request);
            }
        };

        InputDetailDialog dialogSerial = new InputDetailDialog(this, responseProduct, listener);
        // Dismissing the dialog removes the request's current full barcode from scanList.
        dialogSerial.setOnDismissListener(dialogInterface -> scanList.remove(request.getBarcodeFull()));

        dialogSerial.show();
    }

    private void showDueDateInput(RequestQuickScan request, ResponseProduct responseProduct) {
        // The chosen date becomes the due date, and also the GS1-formatted serial when the lot
        // equals the due date. Cancelling only removes the barcode from scanList.
        CustomDatePicker customDatePicker = new CustomDatePicker(new DatePicker(this), mActivity,
                moveToDate -> {
                    Date dueDate = CustomDatePicker.getDateFromDatePicker(moveToDate);
                    request.setSerialDueDate(dueDate);

                    if (CommonFunctions.isLotEqualToDueDate(responseProduct))
                        request.setSerial(CommonFunctions.getGs1StringFormat(dueDate));

                    scanList.remove(request.getBarcodeFull());
                    requestQuickScan(request);
                },
                () -> scanList.remove(request.getBarcodeFull()),
                null
        );

        customDatePicker.setTitle(String.format(getString(R.string.alert_box_date_picker_title), getString(R.string.alert_box_date_picker_title_appendix)));
        customDatePicker.setShowGs1Format(true);
        customDatePicker.show();
    }

    private void showDueDateExpiredConfirmation(RequestQuickScan request) {
        // Yes sends the request again with the expired due date accepted, and No drops it; both
        // remove the barcode from scanList.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.serial_due_date_expired_warning))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    request.setIgnoreDueDateExpired(true);

                    scanList.remove(request.getBarcodeFull());
                    requestQuickScan(request);
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> {
                    scanList.remove(request.getBarcodeFull());
                })
                .show();
    }

    private void showSerialLotInput(RequestQuickScan request, ResponseProduct
            responseProduct) {
        // Works like showSerialInput but fills the lot; the typed lot also becomes the full
        // barcode.
        InputDetailDialog.DialogListener listener = s -> {
            if (s != null && !s.isEmpty()) {
                scanList.remove(request.getBarcodeFull());
                request.setSerialLot(s);
                request.setBarcodeFull(s);

                requestQuickScan(request);
            }
        };

        InputDetailDialog dialogSerial = new InputDetailDialog(this, responseProduct, listener);
        dialogSerial.setOnDismissListener(dialogInterface -> scanList.remove(request.getBarcodeFull()));

        dialogSerial.show();
    }

    /**
     * Sends the status update for the given SSCC id with this document's id and type, waiting on a
     * one-thread executor. A true result shows a confirmation and reloads the unfiltered list.
     */
    private void requestSetSsccStatusBrokenDown(int id) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Callable<ResponseBoolean> task = (() -> {
            RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", mActivity);
            Call<ResponseBoolean> callUpdateSsccStatus = restInterface.updateSsccStatus(id, 1309, false, true, mPickingDocument.id, mPickingDocument.document_type_id);
            Response<ResponseBoolean> response = callUpdateSsccStatus.execute();

            if (!CommonFunctions.requestIsErrorJson(mActivity, response))
                return response.body();

            return new ResponseBoolean();
        });

        Future<ResponseBoolean> future = executor.submit(task);

        try {
            ResponseBoolean response = future.get();

            if (response != null && response.boolVal) {
                Snackbar.make(clContainer, R.string.sscc_breakdown_sscc_succesfull, Snackbar.LENGTH_SHORT).show();
                requestGetresponsePickingDocumentList(mPickingDocument, null);
            }

        } catch (Exception ex) {
            CommonFunctions.requestShowFailure(mActivity, ex);
        } finally {
            executor.shutdown();
        }
    }

    public void showAlertDialogSsccPicker(List<RequestSsccData> requestSsccDataList) {
        // Returns without a dialog when SSCC breakdown is blocked, and shows a warning when the
        // document has no active SSCCs.
        if (CommonFunctions.isSsccBreakdownBlocked(mActivity))
            return;

        final List<RequestSsccData> uniqueList = CommonFunctions.getActiveSsccList(requestSsccDataList);

        if (uniqueList.size() == 0) {
            AlertDialog alertDialogMessage = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.sscc_breakdown_sscc_no_sscc_on_document), null, R.drawable.ic_warning_white_48dp, ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray), mActivity, null);

            if (!mActivity.isFinishing())
                alertDialogMessage.show();
            return;
        }

        SsccListAdapter ssccListAdapter = new SsccListAdapter(mActivity, uniqueList);

        AlertDialogMessageInterface alertDialogMessageInterface = new AlertDialogMessageInterface() {
            @Override
            public void onAlertDialogMessageClick(String data) {
                if (data != null && !data.isEmpty()) {
                    GS1 gs1 = new GS1Parser().parse(data, mActivity);

                    if (gs1.isGS1() && gs1.getSscc() != null) {
                        for (RequestSsccData ssccData : uniqueList) {
                            if (ssccData.Code.equals(gs1.getSscc())) {
                                requestSetSsccStatusBrokenDown(ssccData.Id);
                                return;
                            }
                        }
                    }

                    AlertDialog alertDialogMessage = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.sscc_breakdown_sscc_not_found), null, R.drawable.ic_warning_white_48dp, ContextCompat.getColor(mActivity.getBaseContext(), R.color.default_gray), mActivity, null);

                    if (!mActivity.isFinishing())
                        alertDialogMessage.show();

                    System.out.println();
                }
            }
        };


        AlertDialog alertDialogMessage = null;

        alertDialogMessage = CommonFunctions.getAlertWithMessage(mActivity.getString(R.string.sscc_breakdown_title), null, R.drawable.ic_info_outline_white_48dp, mActivity, alertDialogMessageInterface, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, ssccListAdapter);

        // The lambda below needs an effectively final copy of the dialog to dismiss it.
        AlertDialog finalAlertDialogMessage = alertDialogMessage;

        // Tapping a row breaks down that SSCC and closes the picker.
        ssccListAdapter.setClickListener((view, position) -> {
            RequestSsccData requestSsccData = uniqueList.get(position);
            requestSetSsccStatusBrokenDown(requestSsccData.Id);
            finalAlertDialogMessage.dismiss();
        });

        if (!mActivity.isFinishing())
            alertDialogMessage.show();
    }

    public void fillScanList() {
        // A HashSet drops duplicate barcodes, so the rebuilt list has no fixed order.
        Set<String> set = new HashSet();
        for (ResponsePickingPosition position : mPickingPositionList.pickingPositionList) {
            if (position.scanList != null) {
                for (ResponsePositionDetailScan scan : position.scanList) {
                    set.add(scan.scanned_barcode_full);
                }
            }
        }

        this.scanList = new ArrayList(set);
    }

    /**
     * Registered at construction like launcher. A null result means nothing came back and is
     * ignored.
     */
    ActivityResultLauncher<GS1> GS1AssemblerLauncher = registerForActivityResult(new GS1AssemblerContract(), new ActivityResultCallback<GS1>() {
        @Override
        public void onActivityResult(GS1 result) {
            if (result == null)
                return;

            if (inputDetailDialog == null)
                setBarcodeListener();

            // The assembled code goes through the normal scan analysis with empty raw text, so a
            // GS1 code with a GTIN uses the GTIN. barcodeFull is not updated here.
            AnalyseBarcode("", result);
        }
    });
}
