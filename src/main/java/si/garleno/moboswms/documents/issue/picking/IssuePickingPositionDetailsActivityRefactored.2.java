package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import retrofit2.Call;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.ProductEditActivity;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseIssueSsccJob;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.WorkerMenu;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    @BindView(R.id.gestureOverlay) GestureOverlayView gestureOverlay;

    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;
    @BindView(R.id.stub_issue_picking_position_details_by_item) ViewStub vsItem;
    @BindView(R.id.stub_issue_picking_position_details_by_lot) ViewStub vsLot;
    @BindView(R.id.stub_issue_picking_position_details_by_serial) ViewStub vsSerial;

    @BindView(R.id.fab_menu_issue_picking_position_details) FloatingActionMenu fabMenu;
    @BindView(R.id.fab_issue_picking_position_details_add_position) FloatingActionButton fabAddPosition;
    @BindView(R.id.fab_issue_picking_position_details_add_serial) FloatingActionButton fabAddSerial;


    @BindView(R.id.content_issue_picking_position_details_common_tv_warning) TextView tvWarning;

    @BindView(R.id.content_issue_picking_position_details_common_tv_oldest_fifo) TextView tvOldestFifo;

    @BindView(R.id.content_issue_picking_position_details_common_tv_customer) TextView tvCustomer;
    @BindView(R.id.content_issue_picking_position_details_common_ll_customer) LinearLayout llCustomer;

    @BindView(R.id.issue_progress_overlay) View issueProgressOverlay;
    @BindView(R.id.issue_progress_cancel) Button issueProgressCancel;

    Activity activity;

    Boolean fromPickingSearch;
    Boolean refund;

    public ResponseDocumentHead currentHead;
    private Date packageDatePosition;

    public DocumentPositionViewLine currentPosition;
    private DocumentPositionViewLine.ProductPick currentPositionDetail;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;

    public ResponseProduct currentSuggestedProduct;

    private boolean allowOnlyService;

    private boolean isProductScanned;
    private boolean isLocationPreconfirmed;

    private String productCode = null;
    public String noteMessage = "";
    public int warehouseId = 0;

    private boolean showCustomerOnPositionDetails;
    private boolean preconfirmSameLocationAndProductOnNavigate;

    List<WorkerMenu> mWorkerMenuList;
    String sourceActivity;
    ResponseDocumentPositionList mDocumentPositionList;

    private ScheduledExecutorService scheduleTaskExecutor;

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

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;

    private GS1 gs1AnalyseResult = new GS1();

    boolean fragile = false;
    boolean isPositionNavigated = false;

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

}
