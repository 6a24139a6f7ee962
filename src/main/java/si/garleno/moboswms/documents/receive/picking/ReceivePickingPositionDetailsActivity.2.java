package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.DefaultLocationAssignment;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.ProductAddBarcodeActivity;
import si.garleno.moboswms.ProductEditActivity;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.WorkerMenu;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {
    public ResponseProduct suggestedProduct;
    Activity activity;

    @BindView(R.id.fab_menu_receive_picking_position_details)
    FloatingActionMenu fabMenu;

    @BindView(R.id.fab_receive_picking_position_details_add_position)
    FloatingActionButton fabAddPosition;

    @BindView(R.id.fab_receive_picking_position_details_add_serial)
    FloatingActionButton fabAddSerial;

    @BindView(R.id.activity_receive_picking_position_details_toolbar_title)
    TextView toolbarTitle;

    @BindView(R.id.stub_receive_picking_position_details_by_lot)
    ViewStub vsLot;
    LotStub lotStub;

    @BindView(R.id.stub_receive_picking_position_details_by_serial)
    ViewStub vsSerial;
    SerialStub serialStub;

    @BindView(R.id.stub_receive_picking_position_details_by_item)
    ViewStub vsItem;
    ItemStub itemStub;

    public InputDetailDialog inputDetailDialog;

    @BindView(R.id.content_receive_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;

    @BindView(R.id.content_receive_picking_position_details_common_tv_warning)
    TextView tvWarning;

    @BindView(R.id.content_receive_picking_position_details_common_tv_warning_adr)
    TextView tvWarningADR;

    public ResponseLocation currentLocation;

    String sourceActivity;

    public ResponseProduct currentProduct;

    public DocumentPosition currentPosition;
    public ResponseDocumentHead currentHead;

    private boolean isProductScanned;

    private WorkerMenu workerMenu;

    private boolean partialReceiveSsccTrackingChecked = false;

    private GS1 gs1AnalyseResult = new GS1();

    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = R.menu.menu_position_details_receive_picking;

    boolean productConfirmed = false;
    private boolean noteShown = false;

    //if true, we can add another position
    private boolean addPositions = false;

    /** When true, the product is requested again in onResume after the default location assignment was opened */
    private boolean getProductOnDefaultLocationChanged = false;

    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;

    ActivityResultLauncher<GS1> GS1AssemblerLauncher;

    private ScheduledExecutorService scheduleTaskExecutor;

    Handler externalDevicesHandler = new Handler();

    private boolean actionStockTransferMenuOptionVisible = false;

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


}
