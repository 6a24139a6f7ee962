package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import retrofit2.Response;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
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
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.response.ResponseAutomaticallyConfirmDocumentRefactored;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Screen for one issue-picking position. It tracks whether the location and the product have been
 * confirmed, offers a multi-select delete mode for lot and serial lists, and moves between
 * positions with a horizontal swipe.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {
    @BindView(R.id.fab_issue_picking_position_details_add_position) FloatingActionButton fabAddPosition;
    @BindView(R.id.fab_menu_issue_picking_position_details) FloatingActionMenu fabMenu;
    @BindView(R.id.content_issue_picking_position_details_common_tv_location_code) TextView tvLocationCode;
    @BindView(R.id.activity_issue_picking_position_details_toolbar_title) TextView toolbarTitle;

    private MenuItem manuallyConfirmPositionMenuItem;

    /**
     * Set outside the code shown, but used as the context for settings, dialogs and UI-thread
     * posts throughout the class.
     */
    Activity activity;
    public int warehouseId = 0;
    private boolean partialIssueTrackingChecked = false;
    int defaultMenu = R.menu.menu_position_details_issue_picking;
    int currentMenu = R.menu.menu_position_details_issue_picking;

    public ResponseLocation currentLocation;
    public DocumentPositionViewLine currentPosition;
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    public ResponseProduct currentProduct, currentSuggestedProduct;
    public ResponseDocumentHead currentHead;
    private boolean noteShown = false;
    private boolean getProductOnDefaultLocationChanged = false;
    private ActivityResultLauncher<Intent> ProductEditActivityResultLauncher;

    LotStub lotStub;
    SerialStub serialStub;

    Handler externalDevicesHandler  = new Handler();
    private boolean actionStockTransferMenuOptionVisible = false;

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
            Future<ResponseAutomaticallyConfirmDocumentRefactored> responseFuture = Executors.newFixedThreadPool(1).submit(() -> {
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

    private boolean allowDispatchTouchEvent;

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

    public int navigatePositionLocation;
    @BindView(R.id.gestureOverlay) GestureOverlayView gestureOverlay;

}
