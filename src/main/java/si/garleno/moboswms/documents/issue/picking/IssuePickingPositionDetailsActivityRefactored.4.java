package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import retrofit2.Call;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SsccDetailsActivity;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.MultiAmountInput;
import si.garleno.moboswms.SupportClasses.SSCCReturnDialog;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.domain.DocumentPositionItemSSCC;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {
    Activity activity;

    MultiAmountInput keyboard;

    @BindView(R.id.stub_issue_picking_position_details_by_item)
    ViewStub vsItem;
    @BindView(R.id.stub_issue_picking_position_details_by_lot)
    ViewStub vsLot;
    @BindView(R.id.stub_issue_picking_position_details_by_serial)
    ViewStub vsSerial;

    ItemStub itemStub;
    LotStub lotStub;
    SerialStub serialStub;

    private boolean showCustomerOnPositionDetails;

    public DocumentPositionViewLine currentPosition;

    public ResponseDocumentHead currentHead;
    public ResponseProduct currentProduct;
    public ResponseLocation currentLocation;

    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();

    private DocumentPositionViewLine.ProductPick currentPositionDetail;

    private boolean partialIssueTrackingChecked = false;

    BigDecimal diffAmount = BigDecimal.ZERO;
    boolean productConfirmed = false;
    Boolean doneSendingAddAmountRequest = true;
    List<Pair<BigDecimal, String>> itemStubOnChangeAmountBuffer = new ArrayList<>();

    /**
     * Handles a click on a picked row that lies on an SSCC code. For a serial row of a non-lot product
     * the single detail is offered for return; otherwise the user chooses one of the serial details
     * on that SSCC (lots are then asked for an amount).
     *
     * @param ssccRow clicked row of the picking table
     * @return <b>true</b> if the click was handled as an SSCC return
     */
    private boolean handleSsccRowClick(final DocumentPositionViewLine.ProductPick ssccRow) {
        // Returning false leaves the click to the caller. A detail id is required because a return
        // deletes or rewrites the detail by that id.
        if (!partialIssueTrackingChecked || ssccRow == null || currentPosition == null ||
            ssccRow.getId_Document_Position_Detail() == null || ssccRow.getSscc_Code() == null || ssccRow.getSscc_Code().isEmpty()) {
            return false;
        }

        String ssccCode = ssccRow.getSscc_Code();
        // Product type 2 is the type changeViewStub shows with the lot stub. For it, choices show
        // the filled amount and lead to an amount prompt. For other types, a choice returns the
        // whole detail.
        final boolean isSerialPicking = (currentPosition.getProduct_Type() == 2); // lot
        // For other types, a row that carries its own serial is returned at once, without listing
        // the SSCC contents.
        if (!isSerialPicking && ssccRow.getSerial() != null && !ssccRow.getSerial().isEmpty()) {
            confirmReturnSsccDetail(ssccCode, ssccRow);
            return true;
        }
        // Only picks with a non-empty serial are listed. If there are none, the click is not
        // consumed.
        final List<DocumentPositionViewLine.ProductPick> detailsInSscc = getPicksOnSscc(ssccCode, true);
        if (detailsInSscc.isEmpty()) return false;

        final CharSequence[] items = new CharSequence[detailsInSscc.size()];
        for (int i = 0; i < detailsInSscc.size(); i++) {
            DocumentPositionViewLine.ProductPick pickIteration = detailsInSscc.get(i);
            // stripTrailingZeros with toPlainString prints 5.000 as "5" and 10.00 as "10" rather
            // than "1E+1".
            items[i] = (isSerialPicking && pickIteration.getQty_Filled() != null) ?
                    pickIteration.getSerial() + "  (" + pickIteration.getQty_Filled().stripTrailingZeros().toPlainString() + ")" :
                    pickIteration.getSerial();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                .setTitle(String.format(getString(R.string.sscc_return_detail_choose_title), ssccCode))
                .setItems(items, (dialog, which) -> {
                    if (isSerialPicking) {
                        // which indexes items, and items were built in the same order as
                        // detailsInSscc.
                        askAmountToReturnToSscc(ssccCode, detailsInSscc.get(which));
                    } else {
                        confirmReturnSsccDetail(ssccCode, detailsInSscc.get(which));
                    }
                })
                .setNeutralButton(R.string.action_sscc_details, (dialog, which) -> {
                    Intent showSsccDetailsIntent = new Intent(getApplicationContext(), SsccDetailsActivity.class);
                    showSsccDetailsIntent.putExtra("ssccCode", ssccCode);
                    // The lot stub's ssccLauncher is used once that stub has been inflated.
                    // Otherwise the details screen is started without it.
                    if(lotStub != null) {
                        lotStub.ssccLauncher.launch(showSsccDetailsIntent);
                    }
                    else {
                        startActivity(showSsccDetailsIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The click still counts as handled when the activity is finishing and no dialog is shown.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
        return true;
    }

    /**
     * Loads the current position from the server and returns its picks that lie on the given SSCC code.
     *
     * @param ssccCode SSCC code to match
     * @param onlyWithLots only picks with a non-empty serial are returned
     * @return picks on the SSCC code that have a position detail id
     */
    private List<DocumentPositionViewLine.ProductPick> getPicksOnSscc(String ssccCode, boolean onlyWithLots) {
        List<DocumentPositionViewLine.ProductPick> availablePicks = new ArrayList<>();
        // The blocking execute() runs on a single worker thread while the calling thread waits in
        // get().
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {
            Future<DocumentPositionViewLine> positionFuture = executorService.submit(() -> {
                Call<DocumentPositionViewLine> callCurrentDocumentPosition = WebService
                        .createService(RestInterface.class, "AndroidIssuePickingApi.svc/", this)
                        .getPlaceholderDocumentPositionIdIssueRefactored(generateRequestDocumentPosition(currentPosition));

                Response<DocumentPositionViewLine> responseCurrentDocumentPosition = callCurrentDocumentPosition.execute();
                // A missing body or an error response yields null, which leads to an empty list.
                if (responseCurrentDocumentPosition.body() != null && !CommonFunctions.requestIsErrorJson(activity, responseCurrentDocumentPosition)) {
                    return responseCurrentDocumentPosition.body();
                }
                return null;
            });
            CommonFunctions.ShowFutureExecutionWaitMessage(positionFuture, activity);
            DocumentPositionViewLine linePosition = positionFuture.get();
            if (linePosition != null && linePosition.getPicks() != null) {
                for (DocumentPositionViewLine.ProductPick pickIteration : linePosition.getPicks()) {
                    // equals is called on the argument, so a pick without an SSCC code just fails
                    // the match.
                    if (ssccCode.equals(pickIteration.getSscc_Code()) && pickIteration.getId_Document_Position_Detail() != null &&
                            (!onlyWithLots || (pickIteration.getSerial() != null && !pickIteration.getSerial().isEmpty()))) {
                        availablePicks.add(pickIteration);
                    }
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } finally {
            // The executor is shut down on every path so its thread does not outlive the call.
            executorService.shutdown();
        }
        return availablePicks;
    }

    /**
     * Starts the return of an amount to the clicked SSCC code of the item view.
     *
     * @param itemSscc clicked SSCC row
     */
    private void onItemSsccRowClicked(DocumentPositionItemSSCC itemSscc) {
        if (!partialIssueTrackingChecked || itemSscc == null || currentPosition == null || currentProduct == null || itemSscc.getSSCCCode() == null || itemSscc.getSSCCCode().isEmpty()) {
            return;
        }

        // A return to the SSCC needs a location first. The user is warned and nothing is loaded.
        if (currentLocation == null) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_location_first),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity, null);

            if (! activity.isFinishing()) {
                alert.show();
            }
            return;
        }

        String ssccCode = itemSscc.getSSCCCode();
        // All picks on the SSCC are listed here, with or without a serial.
        final List<DocumentPositionViewLine.ProductPick> detailsInSscc = getPicksOnSscc(ssccCode, false);
        if (detailsInSscc.isEmpty())
            return;

        // A single detail skips the chooser.
        if (detailsInSscc.size() == 1) {
            askAmountToReturnToSscc(ssccCode, detailsInSscc.get(0));
            return;
        }

        final CharSequence[] items = new CharSequence[detailsInSscc.size()];

        for (int i = 0; i < detailsInSscc.size(); i++) {
            BigDecimal fillAmount = detailsInSscc.get(i).getQty_Filled();
            // Choices are labelled by amount only, and a null amount gives an empty label.
            items[i] = fillAmount != null ? fillAmount.stripTrailingZeros().toPlainString() : "";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                .setTitle(String.format(getString(R.string.sscc_return_detail_choose_title), ssccCode))
                .setItems(items, (dialog, which) -> askAmountToReturnToSscc(ssccCode, detailsInSscc.get(which)))
                .setNegativeButton(R.string.cancel, null)
                .create();

        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Asks for the amount of the detail that is to be returned to the SSCC code.
     *
     * @param ssccCode SSCC code the amount is returned to
     * @param matchingDetail detail whose filled amount is reduced
     */
    private void askAmountToReturnToSscc(final String ssccCode, final DocumentPositionViewLine.ProductPick matchingDetail) {
        BigDecimal fillAmount = matchingDetail.getQty_Filled() != null ? matchingDetail.getQty_Filled() : BigDecimal.ZERO;
        // A null or zero filled amount leaves nothing to return, so no dialog opens.
        if (fillAmount.signum() <= 0) return;

        String dialogHeaderSsccUnpack = String.format(getString(R.string.sscc_return_amount_title), ssccCode, CommonFunctions.getFormatedValue(fillAmount));
        // For product type 2 the serial is put in front of the title, since several lots can sit
        // on one SSCC.
        if (currentPosition.getProduct_Type() == 2 && matchingDetail.getSerial() != null) {
            dialogHeaderSsccUnpack = matchingDetail.getSerial() + " - " + dialogHeaderSsccUnpack;
        }

        SimpleAmountInput amountInput = new SimpleAmountInput(BigDecimal.ZERO, fillAmount,
                this.currentProduct.amount_in_pack_for_product,
                this.currentProduct.amount_in_pack_for_barcode,
                this, dialogHeaderSsccUnpack,
                returnAmount -> returnAmountToSscc(ssccCode, matchingDetail, returnAmount), () -> {
        });

        amountInput.isAllowDecimal(this.currentProduct.allow_decimal == 1);
        amountInput.setUnitOfMeasure(this.currentProduct.unit_of_measure);
        amountInput.show();
    }

    /**
     * Returns the entered amount to the SSCC code: the whole detail is deleted, a part reduces the detail.
     *
     * @param ssccCode SSCC code the amount is returned to
     * @param matchingDetail detail whose filled amount is reduced
     * @param returnAmount amount to return
     */
    private void returnAmountToSscc(String ssccCode, DocumentPositionViewLine.ProductPick matchingDetail, BigDecimal returnAmount) {
        // A null, zero or negative amount does nothing.
        if (returnAmount != null && returnAmount.signum() > 0) {
            BigDecimal fillAmount = matchingDetail.getQty_Filled();
            // compareTo is used rather than equals, so 5 and 5.00 count as the whole detail.
            // askAmountToReturnToSscc opens its dialog only for a positive filled amount.
            int compare = returnAmount.compareTo(fillAmount);
            // An amount above the filled amount is refused with a warning, and nothing is sent.
            if (compare > 0) {
                AlertDialog alert = CommonFunctions.getAlertWithMessage(
                        String.format(getString(R.string.sscc_return_amount_too_high), CommonFunctions.getFormatedValue(fillAmount)),
                        null,
                        R.drawable.ic_warning_white_48dp,
                        activity, null);

                if (!activity.isFinishing()) {
                    alert.show();
                }
                return;
            }

            if (compare == 0) { // vrni cel detail
                Set<Integer> detailIds = new HashSet<>();
                detailIds.add(matchingDetail.getId_Document_Position_Detail());
                // The delete set is replaced, not extended, so only this detail is deleted.
                currentDeleteDetailsIds = detailIds;
                sendDeleteSerialsRequest(detailIds, ssccCode);
            } else { // del vrni
                currentPositionDetail = matchingDetail;
                // The remaining amount is pushed, not the returned one. For example, filled 10
                // with 3 returned pushes 7.
                BigDecimal puhAmount = fillAmount.subtract(returnAmount);
                if (currentPosition.getProduct_Type() == 2) {
                    // For product type 2 the detail's serial, due date and lot go along with the
                    // remaining amount. Other types send only the amount and the SSCC code.
                    continuePushPositionMessageToServer(puhAmount, matchingDetail.getSerial(),
                            matchingDetail.getSerial(), matchingDetail.getSerial_Due_Date(), matchingDetail.getSerial_Lot(),
                            null, ssccCode, null);
                } else {
                    continuePushPositionMessageToServer(puhAmount, null, null, null, null,
                            null, ssccCode, null);
                }
                // The position is reloaded right after the push.
                requestNavigatedDetailsForPickingPosition(); // refresh pozicije
            }
        }
    }

    private void confirmReturnSsccDetail(String ssccCode, DocumentPositionViewLine.ProductPick detail) {
        final Set<Integer> singleDetail = new HashSet<>();
        singleDetail.add(detail.getId_Document_Position_Detail());

        final AlertDialogMessageInterface alertDialogMessageInterface = result -> {
            // The ids are assigned only on confirmation, so cancelling leaves the earlier delete
            // set untouched.
            currentDeleteDetailsIds = singleDetail;
            sendDeleteSerialsRequest(singleDetail, ssccCode);
        };

        AlertDialog alert = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.sscc_return_detail_confirm), detail.getSerial(), ssccCode),
                "",
                R.drawable.ic_help_outline_white_48dp,
                activity,
                alertDialogMessageInterface,
                null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

        if (! activity.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Asks whether the whole issued SSCC code of the row is to be returned and refreshes the position on success.
     *
     * @param ssccRow clicked row of the picking table
     * @return <b>true</b> if the click was handled as an SSCC return
     */
    private boolean confirmReturnSsccRow(DocumentPositionViewLine.ProductPick ssccRow) {
        if (!partialIssueTrackingChecked || ssccRow == null || ssccRow.getSscc_Code() == null || ssccRow.getSscc_Code().isEmpty())
            return false;

        String ssccCode = ssccRow.getSscc_Code();

        // The whole issued SSCC is returned for the current head, and the position is reloaded
        // only when sending succeeds.
        final AlertDialogMessageInterface alertDialogMessageInterface = result -> SSCCReturnDialog.returnIssuedSscc(activity, currentHead.id, ssccCode, (sendingSuccessful -> {
            if(sendingSuccessful) {
                requestNavigatedDetailsForPickingPosition();
            }
        }));

        AlertDialog alert = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.sscc_return_issued_confirm), ssccCode),
                "",
                R.drawable.ic_help_outline_white_48dp,
                activity,
                alertDialogMessageInterface,
                null, 0, EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

        if (! activity.isFinishing()) {
            alert.show();
        }
        return true;
    }

    private void serialStubOnRowClicked(final String serial) {
        // on confirmation the serial is processed as if it had been entered by hand
        final AlertDialogMessageInterface alertDialogMessageInterface = result -> {
            ResponseProductOrLocation productOrLocation = new ResponseProductOrLocation();
            productOrLocation.scanned_object = 0;
            productOrLocation.scanned_content = serial;
            onCheckIfProductOrLocation(productOrLocation, false);
        };

        AlertDialog alert = CommonFunctions.getAlertWithMessage(
                String.format(getString(R.string.manual_serial_number_automatic_input), serial),
                "",
                R.drawable.ic_help_outline_white_48dp,
                activity,
                alertDialogMessageInterface,
                null,
                0,
                EnumMessageBoxButtons.MessageBoxButtons.CancelYes);

        if(!activity.isFinishing()) {
            alert.show();
        }
    }


    private void changeViewStub(Integer productType) {

        // The FAB menu is updated even when the product type is null.
        changeFabMenuVisibility();

        if(productType == null) {
            return;
        }

        // Types other than 1 to 4 change no layout, so the previously shown stub stays visible.
        switch (productType)
        {
            // by item
            case 1:
                // A ViewStub can be inflated only once, so the holder is created on first use.
                // After inflation, setVisibility on the stub applies to the inflated layout.
                if(itemStub == null) {
                    View view = vsItem.inflate();
                    itemStub = new ItemStub(view);
                    vsItem.setVisibility(View.GONE);
                }

                // Showing goes through showItemStub so the other two layouts are hidden.
                if(vsItem.getVisibility() == View.GONE) {
                    showItemStub();
                }

                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct, itemStub.tvAmount, itemStub.tvAmountPack1, itemStub.tvAmountPack2, true, activity);

                String ssccCodesCsv = CommonFunctions.buildSsccCsv(currentPosition);
                // The SSCC line is hidden when the position has no SSCC codes.
                itemStub.tvSSCC.setVisibility(ssccCodesCsv.isEmpty() ? View.GONE : View.VISIBLE);
                itemStub.tvSSCC.setText(getString(R.string.on_sscc, ssccCodesCsv));
                break;
            // by lots
            case 2:

                if(lotStub == null) {
                    View view = vsLot.inflate();
                    lotStub = new LotStub(view);
                    vsLot.setVisibility(View.GONE);
                }

                if(vsLot.getVisibility() == View.GONE) {
                    showLotStub();
                }

                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct,
                        lotStub.tvAmount, lotStub.tvAmountPack1, lotStub.tvAmountPack2, true, activity);


                break;

            // by serials
            case 3:
            // Types 3 and 4 share the serial layout.
            case 4:

                if(serialStub == null) {
                    View view = vsSerial.inflate();
                    serialStub = new SerialStub(view);
                    vsSerial.setVisibility(View.GONE);
                }

                if(vsSerial.getVisibility() == View.GONE) {
                    showSerialStub();
                }

                CommonFunctions.refreshDetailSumAmountView(currentPosition.getQty_Already_OnDoc(),
                        currentPosition.getQty_Ordered_Normalized(),
                        currentProduct,
                        serialStub.tvAmount, serialStub.tvAmountPack1, serialStub.tvAmountPack2, true, activity);
        }

    }

    private void showItemStub() {
        // Setting GONE on a stub not yet inflated does not inflate it, so hiding layouts that do
        // not exist yet is harmless.
        vsLot.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsItem.setVisibility(View.VISIBLE);

    }

    private void itemStubOnAmountClick() {
        // Without a location, only bookkeeping type 2 may change amounts. Other cases return
        // silently.
        if(currentLocation == null && (currentProduct == null || currentProduct.id_bookkeeping_type != 2) ) {
            return;
        }

        if(!productConfirmed) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity, null);

            if (! activity.isFinishing()) {
                alert.show();
            }
            return;
        }

        // A second keyboard is not opened while one is showing.
        if(keyboard != null) {
            if(keyboard.isShowing()) {
                return;
            }
        }

        BigDecimal maximalAmount = currentPosition != null ? currentPosition.getQty_Ordered_Normalized() : BigDecimal.ZERO;
        keyboard = new MultiAmountInput(currentPosition.getQty_Already_OnDoc(), maximalAmount,
                currentProduct != null ? currentProduct.amount_in_pack_for_product : BigDecimal.ZERO,
                currentProduct != null ? currentProduct.amount_in_pack_for_barcode : BigDecimal.ZERO,
                this,
                obtainedAmount -> {
                    if (obtainedAmount == null) {
                        obtainedAmount = BigDecimal.ZERO;
                    }
                    //Desired behaviour is if document position is created than diff amount is current amount
                    diffAmount = currentPosition != null && currentPosition.getQty_Already_OnDoc() != null
                            ? obtainedAmount.subtract(currentPosition.getQty_Already_OnDoc())
                            : obtainedAmount;
                    // Zero is passed so the diff just computed is applied unchanged.
                    itemStubOnChangeAmount(BigDecimal.ZERO,null);
                },
                obtainedAmountDetails -> {

                    if (obtainedAmountDetails == null) {
                        obtainedAmountDetails = BigDecimal.ZERO;
                    }

                    //Desired behaviour is if document position detail is created than diff amount is current amount
                    diffAmount = currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null
                            ? obtainedAmountDetails.subtract(currentPositionDetail.getQty_Filled())
                            : obtainedAmountDetails;
                    itemStubOnChangeAmount(BigDecimal.ZERO,null);
                },

                () -> {
                },  currentProduct != null ? currentProduct.amount_in_pack_for_product_2 : BigDecimal.ZERO);

        keyboard.isAllowDecimal(currentProduct.allow_decimal == 1);
        keyboard.setUnitOfMeasure(currentProduct.unit_of_measure, currentProduct.unit_of_measure_2, currentProduct.unit_of_measure_3);

        keyboard.show();

        // The customer name is set after show().
        if(this.showCustomerOnPositionDetails && currentPosition != null) {
            keyboard.setCustomerName(currentPosition.getPicking_Head_Customer_Name());
        }

    }

    private void itemStubOnChangeAmount(BigDecimal addedAmount, String objectCode) {

        // while a request is still being sent, changes are buffered
        if(!doneSendingAddAmountRequest) {
            // Buffered pairs keep their arrival order. Nothing below runs for them now, so no
            // check or request is made at this point.
            itemStubOnChangeAmountBuffer.add(new Pair<>(addedAmount, objectCode));
            return;
        }

        // This is checked after buffering, so buffered changes skip it until they are processed.
        if(currentLocation == null && (currentProduct == null || currentProduct.id_bookkeeping_type != 2) ) {
            return;
        }

        if(addedAmount == null) {
            return;
        }

        if(!productConfirmed) {
            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.dialog_input_confirm_product),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity, null);

            if (! activity.isFinishing()) {
                alert.show();
            }
            return;
        }

        // diffAmount carries over between calls, so each added amount builds on the diff already
        // set by the keyboard callbacks or by earlier calls.
        diffAmount = diffAmount.add(addedAmount);
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);

        BigDecimal oldDetailAmount = BigDecimal.ZERO;
        if(currentPositionDetail != null && currentPositionDetail.getQty_Filled() != null) {
            oldDetailAmount = currentPositionDetail.getQty_Filled();
        }
        BigDecimal newDetailAmount = oldDetailAmount.add(diffAmount);

        // A negative result is kept only when document setting 1036 is 1. Otherwise it is clamped.
        // For example, filled 5 with diff -7 would give -2, so it becomes 0 and the diff becomes
        // -5.
        if(newDetailAmount.compareTo(BigDecimal.ZERO) < 0) {
            boolean allowNegativeAmount = Session.getDocumentSetting(1036, this).getIntValue() == 1;

            if (!allowNegativeAmount) {
                newDetailAmount = BigDecimal.ZERO;
                diffAmount = oldDetailAmount.negate();
            }
        }

        // When the detail's ordered amount is negative, a positive result is reset to zero and the
        // diff to the negated old amount. For example, ordered -3, filled 0 and diff +2 give a new
        // amount of 0 and a diff of 0.
        if (currentPositionDetail.getQty_Ordered_On_Detail().compareTo(BigDecimal.ZERO) < 0 &&
            newDetailAmount.compareTo(BigDecimal.ZERO) > 0) {
            newDetailAmount = BigDecimal.ZERO;
            diffAmount = oldDetailAmount.negate();
        }

        if(diffAmount.compareTo(BigDecimal.ZERO)<0){
            itemStub.tvCounter.setText(diffAmount.stripTrailingZeros().toPlainString());
        }
        else{
            itemStub.tvCounter.setText("+".concat(diffAmount.stripTrailingZeros().toPlainString()));
        }

        // compareTo ignores scale, so 5 and 5.00 count as no change. In that case no request is
        // sent and the counter is only cleared.
        if(oldDetailAmount.compareTo(newDetailAmount) != 0) {
            this.requestCreateNewDocumentPosition(newDetailAmount, objectCode);
        }
        else {
            if(itemStub != null) {
                itemStub.clearAmountCounter();
            }
        }

    }

    private void showLotStub() {
        vsItem.setVisibility(View.GONE);
        vsSerial.setVisibility(View.GONE);
        vsLot.setVisibility(View.VISIBLE);

    }


}
