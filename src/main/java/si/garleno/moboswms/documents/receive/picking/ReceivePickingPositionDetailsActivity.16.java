package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import java.math.BigDecimal;
import java.util.List;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.ViewType;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.WrapContentLinearLayoutManager;
import si.garleno.moboswms.adapterheaders.PickingPositionDetailsLOTHeaderDecoration;
import si.garleno.moboswms.adapterheaders.PositionDetailsSSCCHeaderDecoration;
import si.garleno.moboswms.adapters.DocumentPositionsItemsRecyclerAdapter;
import si.garleno.moboswms.adapters.PickingDocumentPositionsLotsRecyclerAdapter;
import si.garleno.moboswms.adapters.SSCCContentAdapter;
import si.garleno.moboswms.components.ImageButtonWithColorCheck;
import si.garleno.moboswms.domain.ClickUtils;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseSsccData;

/**
 * The stubs read currentPosition, currentProduct and currentLocation directly, so these must be
 * assigned before any stub is created or used.
 */
public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    public DocumentPosition currentPosition;
    public ResponseProduct currentProduct;
    public ResponseLocation currentLocation;
    private GS1 gs1AnalyseResult = new GS1();

    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = R.menu.menu_position_details_receive_picking;
    Activity activity;

    public class LotStub {
        @BindView(R.id.content_receive_picking_position_details_by_lot_rv_position_details)
        RecyclerView rvPosLots;

        @BindView(R.id.content_receive_picking_position_details_by_lot_tv_amount)
        TextView tvAmount;

        @BindView(R.id.content_receive_picking_position_details_by_lot_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;

        @BindView(R.id.content_receive_picking_position_details_by_lot_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;

        @BindView(R.id.content_position_details_by_lot_tv_lot_counter)
        TextView tvLotCount;

        public PickingDocumentPositionsLotsRecyclerAdapter listAdapter;

        /**
         * The options menu is only invalidated when the menu resource actually changes. The delete
         * menu is shown while row checkboxes are visible.
         */
        private void updateMenu() {
            changeToolBarText();
            int newMenuRes = listAdapter.getCheckBoxVisibility() ? R.menu.menu_position_details_delete : defaultMenu;
            if (newMenuRes != currentMenu) {
                currentMenu = newMenuRes;
                invalidateOptionsMenu();
            }
        }

        /**
         * Needs currentPosition and activity to be set before construction, because both are used
         * here.
         */
        public LotStub(View view) {
            ButterKnife.bind(this, view);

            RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(view.getContext());
            rvPosLots.setLayoutManager(manager);

            // The adapter is built on the position's own list, so a missing list is replaced
            // first. Otherwise the adapter would hold a list that the position does not share.
            if (currentPosition.getDocumentPositionDetailsList() == null)
                currentPosition.setDocumentPositionDetailsList(new ObservableArrayList<>());

            listAdapter = new PickingDocumentPositionsLotsRecyclerAdapter(view.getContext(), currentPosition.getDocumentPositionDetailsList());
            listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // The header decorations are recomputed on a later main-loop message, after
                    // the move has been applied rather than while it is being dispatched.
                    new Handler().post(() -> rvPosLots.invalidateItemDecorations());
                }
            });

            rvPosLots.addItemDecoration(new PickingPositionDetailsLOTHeaderDecoration(activity));
            rvPosLots.setAdapter(listAdapter);

            PickingDocumentPositionsLotsRecyclerAdapter.OnPositionDetailSelectionChangedListener detailSelectionChangedListener = detail -> {
                // Selecting a detail requires a location. Without one, a warning is shown and
                // every selection is cleared.
                if (currentLocation != null) {
                    if (Session.getDocumentSetting(1105, activity).getIntValue() == 1 && !listAdapter.getCheckBoxVisibility()) {
                        // Details that have an id get a choice between update and delete. Details
                        // without an id go straight to delete selection.
                        boolean mode = detail.getId() != null;
                        // Marks the detail as checked and switches to the delete menu. Checkboxes
                        // are turned on only for details that have an id.
                        Runnable actionToDeleteDetail = () -> {
                            if (mode) listAdapter.ToggleCheckBoxVisibilityFromActivity(true);

                            if (detail != null) {
                                detail.setSelected(true);
                                listAdapter.getCheckedItems().add(detail);
                                listAdapter.updateItem(detail);
                            }
                            updateMenu();
                        };

                        if (mode) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(R.string.update_or_delete_question)
                                    .setPositiveButton(R.string.update, (dialog, id) ->
                                            showLotInformation(detail.getSerialLot() != null ? detail.getSerialLot() : detail.getSerial(), detail, false, false, null, null, null, null))
                                    .setNegativeButton(R.string.delete, (dialog, id) -> actionToDeleteDetail.run())
                                    .setNeutralButton(R.string.cancel, null)
                                    .show();
                        } else {
                            actionToDeleteDetail.run();
                        }
                    } else {
                        updateMenu();
                    }
                } else {
                    AlertDialog alertDialog;
                    alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first), null, R.drawable.ic_warning_white_48dp, activity, null);
                    // The dialog is skipped while the activity is finishing, because its window is
                    // going away.
                    if (!activity.isFinishing())
                        alertDialog.show();
                    listAdapter.deselectAllItems();
                }
            };

            PickingDocumentPositionsLotsRecyclerAdapter.OnPositionDetailClickListener detailClickListener = detail -> {
                if (detail.viewType == ViewType.SSCC.getValue()) {
                    // A true result means the row click was fully handled, so no SSCC content is
                    // requested.
                    if (handleSsccRowClick(detail)) {
                        return;
                    }
                    List<ResponseSsccData> responseSsccDataList = RequestSSCCDetails(detail.getSSCCCode());

                    // A null result shows no dialog.
                    if (responseSsccDataList != null) {
                        SSCCContentAdapter sscccontentAdapter = new SSCCContentAdapter(responseSsccDataList);
                        AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(String.format(activity.getString(R.string.sscc_content_title), detail.getSSCCCode()), null, R.drawable.ic_info_outline_white_24dp, activity, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK, sscccontentAdapter);
                        if (!activity.isFinishing())
                            alertDialog.show();
                    }
                } else {
                    // Rows that are not SSCC are handled by their serial.
                    lotStubOnLotClicked(detail.getSerial());
                }
            };

            PickingDocumentPositionsLotsRecyclerAdapter.OnLotCountChangedListener lotCountChangedListener = integer -> tvLotCount.setText(String.format("%s %s", getString(R.string.item_count_with_dots), integer));

            listAdapter.setListeners(detailClickListener, detailSelectionChangedListener, lotCountChangedListener);
            // A long press on an SSCC row asks for confirmation before the row is removed.
            listAdapter.setOnSsccRowLongClickListener(detail -> confirmDeleteSsccRow(detail));
        }

    }

    public class ItemStub {
        @BindView(R.id.content_receive_picking_position_details_by_item_rv_sscc_details)
        RecyclerView rvPosSSCC;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount)
        TextView tvAmount;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount1)
        ImageButtonWithColorCheck tvAmountPack1;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount2)
        ImageButtonWithColorCheck tvAmountPack2;

        @BindView(R.id.content_receive_picking_position_details_by_item_tv_amount_counter)
        TextView tvCounter;

        @BindView(R.id.content_receive_picking_position_details_by_item_ib_remove)
        ImageButton ibRemove;

        @BindView(R.id.content_receive_picking_position_details_by_item_ll_amount)
        LinearLayout llAmount;

        @BindView(R.id.content_receive_picking_position_details_by_item_ib_add)
        ImageButton ibAdd;

        public DocumentPositionsItemsRecyclerAdapter listAdapter;

        public void clearAmountCounter() {
            tvCounter.setText("");
        }

        /**
         * Adds to the position the amount that one scan stands for. Settings are checked in
         * priority order 1017, 1014, 1015, 1016, and only the first one that applies is used. If
         * none applies, the amount stays zero and the scan changes nothing.
         */
        public void onScanAddAmount(String scannedBarcodeFull) {
            BigDecimal addAmount = BigDecimal.ZERO;

            if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
                // Fills the position up to its expected amount. For example, expected 10 with 4
                // already entered adds 6.
                addAmount = currentPosition.getExpectedAmount().subtract(currentPosition.getSumAmount());
            } else
                if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) { // Podpora GS1
                    // Uses the count from the GS1 barcode, but only when it parses to a number
                    // greater than zero.
                    addAmount = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());

                } else
                    if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 && currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) { // "amount_in_pack_for_barcode"
                        // Only packs larger than one are used here. A pack amount of 1 falls
                        // through to the per-scan increment.
                        addAmount = currentProduct.amount_in_pack_for_barcode;
                    } else
                        if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) { // "Within one scan increment by 1"
                            addAmount = BigDecimal.ONE;
                        }

            // For positions with a negative expected amount, the increment is negated so that
            // scans move toward the target. Under 1017 the difference already carries the sign:
            // expected -10 with -4 entered gives -6, which must not be flipped again.
            if (addAmount != null && currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0) {
                // negative amount
                if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() != 1) {
                    addAmount = addAmount.negate();
                }
            }

            // Zero means no rule produced an amount, so no change is recorded.
            if (addAmount.compareTo(BigDecimal.ZERO) != 0) {
                itemStubOnChangeAmount(addAmount, null, scannedBarcodeFull);
            }
        }

        public ItemStub(View view) {
            ButterKnife.bind(this, view);

            llAmount.setOnClickListener(v -> {
                // Guards against a double tap opening the amount input twice.
                ClickUtils.preventTwoClick(v);
                itemStubOnAmountClick();
            });

            ibRemove.setOnClickListener(v -> {
                BigDecimal removeValue;
                // The true/false flag selects removal or addition. The amount itself comes from
                // the product's package limits.
                removeValue = CommonFunctions.LimitAmountOnPositionByPackages(currentProduct, getApplicationContext(), true);
                itemStubOnChangeAmount(removeValue, null, null);
            });

            ibAdd.setOnClickListener(v -> {
                BigDecimal addValue;
                addValue = CommonFunctions.LimitAmountOnPositionByPackages(currentProduct, getApplicationContext(), false);
                itemStubOnChangeAmount(addValue, null, null);
            });

            RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(view.getContext());
            rvPosSSCC.setLayoutManager(manager);


            listAdapter = new DocumentPositionsItemsRecyclerAdapter(view.getContext(), new ObservableArrayList<>());

            listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    // Same deferral as for the lot list, so the SSCC headers follow moved rows.
                    new Handler().post(() -> rvPosSSCC.invalidateItemDecorations());
                }
            });

            rvPosSSCC.addItemDecoration(new PositionDetailsSSCCHeaderDecoration(activity));
            rvPosSSCC.setAdapter(listAdapter);

        }
    }

}
