package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import retrofit2.Call;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Coroutines;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.SupportClasses.InputProductDialog;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapters.PickingDocumentPositionsSerialsRecyclerAdapter;
import si.garleno.moboswms.adapters.SSCCContentAdapter;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.domain.response.ResponseSsccData;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.model.remote.api.WMSApi;
import si.garleno.moboswms.model.repository.WMSRepository;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {
    @BindView(R.id.activity_receive_picking_document_positions_details_cl_container) CoordinatorLayout clContainer;
    @BindView(R.id.fab_menu_receive_picking_position_details) FloatingActionMenu fabMenu;
    @BindView(R.id.content_receive_picking_position_details_common_stock_amount_value)
    TextView stockAmount;

    Activity activity;
    public DocumentPosition currentPosition;
    public ResponseLocation currentLocation;
    public ResponseDocumentHead currentHead;
    public ResponseProduct currentProduct;
    public ResponseLocation currentSuggestedLocation;
    public ResponseProduct currentSuggestedProduct;
    private boolean allowOnlyService;

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;
    private GS1 gs1AnalyseResult = new GS1();

    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = defaultMenu;
    int newMenu = defaultMenu;

    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    int positionAction = 12;
    private String productClickSearchCode = "";

    int currentProductId = -1;
    int currentLocationId = -1;
    private boolean actionStockTransferMenuOptionVisible = false;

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
}
