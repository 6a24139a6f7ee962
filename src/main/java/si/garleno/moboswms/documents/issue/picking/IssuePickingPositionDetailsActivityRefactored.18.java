package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import java.math.BigDecimal;
import java.util.Date;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapterheaders.PickingPositionDetailsLOTHeaderDecoration;
import si.garleno.moboswms.adapterheaders.PositionDetailsSSCCHeaderDecoration;
import si.garleno.moboswms.adapters.DocumentPositionsItemsRecyclerAdapter;
import si.garleno.moboswms.adapters.PickingDocumentPositionsLotsRecyclerAdapterRefactored;
import si.garleno.moboswms.adapters.PickingDocumentPositionsSerialsRecyclerAdapterRefactored;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity
        implements
        GestureOverlayView.OnGestureListener {

    Activity activity;
    int defaultMenu = R.menu.menu_position_details_issue_picking;
    /**
     * This holds the menu resource currently inflated. It is compared before calling
     * invalidateOptionsMenu so the menu is rebuilt only when it really changes.
     */
    int currentMenu = defaultMenu;
    int newMenu = defaultMenu;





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

    private interface OnReturnSsccChosen {
        void onChosen(String ssccCode);
    }

    public ResponseProduct currentProduct;
    public DocumentPositionViewLine currentPosition;
    public ResponseLocation currentLocation;
    /**
     * This starts as a new GS1 so that scan handling can read it before any barcode has been
     * analysed.
     */
    private GS1 gs1AnalyseResult = new GS1();
    /**
     * Lot updates and serial row clicks are refused until this is true.
     */
    boolean productConfirmed = false;

    // Forwards to the lambda body and rethrows checked exceptions unchecked
    public static ResponseDocumentPositionDetail $r8$lambda$OcGJhzP67oyPt0USt5R3DCaMqwY(IssuePickingPositionDetailsActivityRefactored instance, String str, BigDecimal bigDecimal, String str2, String str3, String str4, String str5, String startBestBefore, Date date) {
        try {
            return instance._lambda$continuePushPositionMessageToServer$92(str, bigDecimal, str2, str3, str4, str5, startBestBefore, date);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The unchecked cast to T is erased at run time, so the original throwable is rethrown
     * unchanged and unwrapped. The RuntimeException return type only lets callers write "throw
     * rethrow$(...)"; this method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable throwable) throws T {
        throw (T) throwable;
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
