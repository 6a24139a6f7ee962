package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.AlertDialogStockListRowClicked;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.DocumentUtility;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputDetailDialog;
import si.garleno.moboswms.components.BlockingAlertDialogBuilder;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestCreateSscc;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.request.RequestSsccResult;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductDefaultZone;
import si.garleno.moboswms.domain.response.ResponseProductSerial;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity
{
    Activity activity;

    public DocumentPositionDetail currentPositionDetail;
    public DocumentPosition currentPosition;
    public ResponseDocumentHead currentHead;

    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;

    private GS1 gs1AnalyseResult = new GS1();
    private String productCode = null;
    boolean locationConfirmed = false;
    boolean productConfirmed = false;
    int locationFilter = -1;

    List<IFC.GS1ProcessStage> gs1ProcessStages = new ArrayList<>();

    @BindView(R.id.activity_receive_picking_document_positions_details_cl_container)
    CoordinatorLayout clContainer;
    @BindView(R.id.content_receive_picking_position_details_common_ll_location)
    LinearLayout llLocation;
    @BindView(R.id.content_receive_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;
    @BindView(R.id.content_receive_picking_position_details_common_tv_location_title)
    TextView tvLocationTitle;
    @BindView(R.id.content_receive_picking_position_details_common_tv_item_code)
    TextView tvItemCode;
    @BindView(R.id.content_receive_picking_position_details_common_tv_item_name)
    TextView tvItemName;
    @BindView(R.id.content_receive_picking_position_details_common_tv_measure_unit)
    TextView tvMeasureUnit;
    @BindView(R.id.content_receive_picking_position_details_common_tv_action)
    TextView tvAction;
    @BindView(R.id.content_receive_picking_position_details_common_tv_product_zone_1_title)
    TextView tvProductZone1;
    @BindView(R.id.content_receive_picking_position_details_common_tv_product_zone_2_title)
    TextView tvProductZone2;

    private String productClickSearchCode = "";

    int currentProductId = -1;
    int currentLocationId = -1;

    @BindView(R.id.content_receive_picking_position_details_by_serial_tv_item_title)
    TextView tvItemTitle;

    List<String> scanList = new ArrayList<String>();


    private boolean showStockForLocation = true;

    /**
     * Runs the SSCC create/update call on a one-thread pool and blocks on get() until it returns,
     * so the caller waits for the network round trip. Every outcome, including an error, a null
     * body and an exception, ends in the finally block that shuts the pool down.
     */
    private void requestCreateOrUpdateSSCC(String barcode, RequestCreateSscc requestCreateSscc) {
        RequestSsccResult requestSsccResult;
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {
            requestSsccResult = executorService.submit(() -> {
                Response<RequestSsccResult> response = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this).createSsccFromReceive(requestCreateSscc).execute();
                // An error response is reported inside requestIsErrorJson and turned into null, so
                // nothing below changes the head or the details.
                if (CommonFunctions.requestIsErrorJson(activity, response)) return null;
                return response.body();
            }).get();

            // A null or empty SSCC list is dropped without any message.
            if (requestSsccResult != null && requestSsccResult.ssccList != null && !requestSsccResult.ssccList.isEmpty()) {
                if (currentHead.sscc_list == null)
                    currentHead.sscc_list = new ArrayList<>();
                // Only the first returned entry's Id_status and Editable flag decide whether the
                // whole list is merged or a warning is shown.
                if (requestSsccResult.ssccList.get(0).Id_status == 1301 && requestSsccResult.ssccList.get(0).Editable) {
                    // Ids already held on the head let each returned entry either update its
                    // amount in place or be appended, so an SSCC is never listed twice.
                    HashSet<Object> SSCCIds = new HashSet<>();
                    for (RequestSsccData res : currentHead.sscc_list) {
                        SSCCIds.add(res.Id);
                    }

                    for (RequestSsccData requested : requestSsccResult.ssccList) {
                        if (SSCCIds.contains(requested.Id)) {
                            // A failed amount update shows a warning but does not stop the loop;
                            // later entries are still merged.
                            if (!DocumentUtility.updateSsccAmountIfFound(currentHead.sscc_list, requested.Id, requested.Amount)) {
                                AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_amount_not_updated), null, R.drawable.ic_warning_white_48dp, activity, null);
                                // The dialog is shown only while the activity is not finishing.
                                if (!activity.isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        } else {
                            currentHead.sscc_list.add(requested);
                        }
                    }
                    Snackbar.make(clContainer, String.format(getString(R.string.sscc_scan_was_successful), barcode), Snackbar.LENGTH_SHORT).show();
                    if (currentPosition.getDocumentPositionDetailsList() != null && !currentPosition.getDocumentPositionDetailsList().isEmpty()) {
                        for (DocumentPositionDetail positionDetail : currentPosition.getDocumentPositionDetailsList()) {
                            // Only details with a positive amount and no SSCC yet get this
                            // barcode. Existing SSCC codes are never overwritten, and zero or
                            // negative amounts are skipped.
                            if ((positionDetail.getDetailAmount().compareTo(BigDecimal.ZERO) > 0) && (positionDetail.getSSCCCode() == null || positionDetail.getSSCCCode().isEmpty())) {
                                positionDetail.setSSCCCode(barcode);
                            }
                        }
                        // Collapsing runs after the codes are assigned, so details that now share
                        // a barcode can merge.
                        DocumentUtility.Companion.collapseDetailsBySSCCCode(currentPosition.getDocumentPositionDetailsList());
                        if (currentPosition.getIdProductType() == 1)
                            updateTypeNDetails(null);
                    }
                } else {
                    CommonFunctions.getSsccWarning(requestSsccResult.ssccList.get(0).Id_status, requestSsccResult.ssccList.get(0).Editable, requestSsccResult.ssccList.get(0).Breakdown, barcode, activity);
                }
            }
        } catch (Exception ex) {
            // Also catches failures thrown inside the background task, which get() wraps in an
            // exception.
            CommonFunctions.requestShowFailure(activity, ex);
        } finally {
            executorService.shutdown();
        }
    }

    private void showStockResultsForProduct(ResponseStockForProductList stockForProductList) {
        // The stock dialog appears only when location stock is enabled, no location filter is set
        // (-1) and at least one stock row exists.
        if (showStockForLocation
                && locationFilter==-1
                && stockForProductList != null
                && stockForProductList.stockList != null
                && stockForProductList.stockList.size() > 0) {
            // events
            AlertDialogStockListRowClicked alertDialogStockListRowClicked = product -> {
                // A row click always loads its location. The product is loaded only when none is
                // set, so a chosen product is kept.
                requestGetLocation(product.location_code, false);

                if (currentProduct == null) {
                    requestGetProduct(null, product.product_code, "", null,false);
                }
            };

            AlertDialog alertStockForProduct = CommonFunctions.getStockListDialog(activity, stockForProductList, alertDialogStockListRowClicked);

            alertStockForProduct.show();
        }
    }

    /**
     * Each call handles one stage. It takes the first stage from the caller's list and removes it,
     * so a later call moves on to the next stage. An empty list does nothing.
     */
    private synchronized void processGS1(GS1 input , List<IFC.GS1ProcessStage> gs1ProcessStages, boolean manualScan) {
        if(!gs1ProcessStages.isEmpty()) {
            boolean isNegativeDocument = false;
            IFC.GS1ProcessStage gs1ProcessStage = gs1ProcessStages.get(0);
            gs1ProcessStages.remove(0);

            switch (gs1ProcessStage) {
                case PROCESS_GTIN:{
                    //Input is GTIN => send request to get the product info
                    if((input.getSerial()!= null) && !input.getSerial().isEmpty()) {
                        requestGetProduct(null, input.getGtin(), input.getSerial(), input.getOriginalInput(), manualScan);
                    }
                    else {
                        requestGetProduct(null, input.getGtin(), "", input.getOriginalInput(), manualScan);
                    }
                    break;
                }
                case PROCESS_SERIAL: {
                    // A barcode counts as already scanned when the position already holds it. With
                    // setting 1082 on, barcodes accepted earlier on this screen also count.
                    boolean serialExists = (new CommonFunctions().checkIfBarcodeHasAlreadyBeenScanned(currentPosition, null, productCode, input.getOriginalInput(), this.getApplicationContext()));
                    boolean alternativeBarcodeExist = CommonFunctions.CheckIfScannedBarcodeIsAlternateBarcode(currentPosition, currentProduct!= null ? currentProduct.comparison_code:"", input.getOriginalInput());

                    if(Session.getDocumentSetting(1082, this.getApplicationContext()).getIntValue() == 1 && scanList.contains(input.getOriginalInput())) {
                        serialExists = true;
                    }
                    // The alternate-barcode check is done first, so an alternate barcode gets its
                    // own message even when it was also scanned before.
                    if(alternativeBarcodeExist) {
                        Snackbar.make(clContainer, String.format(getString(R.string.cannot_use_alternative_barcode_as_serial_message), input.getOriginalInput()), Snackbar.LENGTH_SHORT).show();
                    }
                    else if(serialExists) {
                        Snackbar.make(clContainer, String.format(getString(R.string.barcode_already_scanned_message), input.getOriginalInput()), Snackbar.LENGTH_SHORT).show();
                    }
                    else {
                        //Input is a new serial number
                        scanList.add(input.getOriginalInput());
                        // scanList already holds the barcode at this point, so it stays recorded
                        // even when this check rejects it. When every detail is delegated, the
                        // scanned serial or LOT must be one already on the position.
                        if(this.currentPosition.allDetailsDelegated() &&
                                !this.currentPosition.serialOrLOTExists(gs1AnalyseResult.getSerialOrLot(this.currentProduct.id_product_type))) {
                            AlertDialog alertDialog = CommonFunctions.getAlertWithMessage(getString(R.string.intended_serial_is_mandatory_message), "", R.drawable.ic_warning_white_48dp, activity, null,null,0, EnumMessageBoxButtons.MessageBoxButtons.OK);
                            if(!activity.isFinishing()) {
                                alertDialog.show();
                            }
                        }
                        else {
                            // Without a confirmed location and product, the scan is recorded but
                            // gets no count and no detail.
                            if (locationConfirmed && productConfirmed) {
                                //set count
                                if (currentProduct.id_product_type != 1) {
                                    //Product is not COMMON
                                    BigDecimal count = null;

                                    // Setting 1017 takes priority over 1014, 1015 and 1016.
                                    // Remaining = expected - sum - current detail. For example, 10
                                    // - 6 - 1 = 3; on a negative document, -10 - (-6) - (-1) = -3.
                                    if (Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() == 1) {
                                        //amount still missing after all details and the current detail
                                        BigDecimal remainingAmount = currentPosition.getExpectedAmount().subtract(currentPosition.getSumAmount()).subtract(currentPositionDetail.getDetailAmount());
                                        isNegativeDocument = (currentPosition.getExpectedAmount().signum() < 0);

                                        // A serial item is one piece, so any remainder beyond ±1
                                        // is cut down to ±1. For example, a remainder of 3 becomes
                                        // 1.
                                        if (this.currentProduct.id_product_type == 3) {
                                            if ((isNegativeDocument && remainingAmount.compareTo(BigDecimal.ONE.negate()) < 0)
                                            || (!isNegativeDocument && remainingAmount.compareTo(BigDecimal.ONE) > 0)){
                                                //set remaining amount to 1 for serial
                                                remainingAmount = isNegativeDocument ? BigDecimal.ONE.negate() : BigDecimal.ONE;
                                            }
                                        }

                                        // The remainder is used only when its sign matches the
                                        // document direction. A zero or opposite-signed remainder
                                        // clears the count.
                                        if (isNegativeDocument ? remainingAmount.signum() < 0 : remainingAmount.signum() > 0) {
                                            input.setCount(remainingAmount.toPlainString());
                                            count = remainingAmount;
                                        } else {
                                            //nothing remains => no amount should be entered
                                            input.setCount(null);
                                        }
                                    }
                                    else if (Session.getDocumentSetting(1014, getApplicationContext()).getIntValue() == 1 && gs1AnalyseResult.isGS1() && gs1AnalyseResult.getCount() != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()) != null && CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount()).compareTo(BigDecimal.ZERO) > 0) {
                                        // The GS1 count is used only when it parses and is greater
                                        // than zero.
                                        count = CommonFunctions.newBigDecimal(gs1AnalyseResult.getCount());
                                    }
                                    else if (Session.getDocumentSetting(1015, getApplicationContext()).getIntValue() == 1 && currentProduct.amount_in_pack_for_barcode != null && currentProduct.amount_in_pack_for_barcode.compareTo(BigDecimal.ONE) > 0) {
                                        // The pack amount is used only when it is greater than 1.
                                        count = currentProduct.amount_in_pack_for_barcode;
                                    } else if (Session.getDocumentSetting(1016, getApplicationContext()).getIntValue() == 1) {
                                        count = BigDecimal.ONE;
                                    }
                                    // Counts from 1014, 1015 and 1016 are unsigned, so a negative
                                    // document flips them. For example, a pack of 12 on expected
                                    // -24 gives -12. The 1017 remainder already has the right sign
                                    // and is left alone.
                                    if (count != null && currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 && Session.getDocumentSetting(1017, getApplicationContext()).getIntValue() != 1) {
                                        count = count.negate();
                                    }
                                    if (count != null) {
                                        // The count is written to gs1AnalyseResult. When no rule
                                        // gives a count, the previous count is left as it was.
                                        gs1AnalyseResult.setCount(count.toPlainString());
                                    }
                                }

                                // The branch conditions test gs1AnalyseResult, but the values
                                // passed come from input. A type 4 product with both a serial and
                                // a LOT passes both. With a serial only, it passes an empty LOT,
                                // which makes the type 4 path fall back to the detail's LOT.
                                if (currentProduct.id_product_type == 4 && gs1AnalyseResult.getSerial() != null && gs1AnalyseResult.getLot() != null) {
                                    processSerialOrLOTInput(input.getSerial(), input.getLot(), input.getSerialDueDate(), input.getOriginalInput(), input.getProdDate());
                                } else if ((currentProduct.id_product_type == 3 || currentProduct.id_product_type == 4) && gs1AnalyseResult.getSerial() != null) {
                                    processSerialOrLOTInput(input.getSerial(), "", input.getSerialDueDate(), input.getOriginalInput(), input.getProdDate());
                                } else if (currentProduct.id_product_type == 2 && (gs1AnalyseResult.getLot() != null || (currentProduct.is_lot_equal_to_due_date && gs1AnalyseResult.getBestBeforeDate() != null))) {
                                    // A LOT product passes its LOT in both arguments. A
                                    // best-before date alone is enough when the product's LOT
                                    // equals its due date.
                                    processSerialOrLOTInput(input.getLot(), input.getLot(), input.getSerialDueDate(), input.getOriginalInput(), input.getProdDate());
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on the product type. Type 2 asks for the LOT due date. Type 3 creates a ±1 detail
     * straight away. Type 4 first asks for a LOT and possibly a date.
     */
    private void processSerialOrLOTInput(String serialOrLOTInput, String lotInput, final Date serialDueDate, String scannedBarcodeFull, String prodDate) {
        ResponseProductSerial productSerial;
        if (currentProduct.id_product_type == 2) {  //LOT input
            requestGetSerialDueDate(currentProduct.id, serialOrLOTInput, false, null, scannedBarcodeFull, prodDate);
        } else if(currentProduct.id_product_type == 3) { //SERIAL input
            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(serialOrLOTInput);

            // With setting 1115 on, a serial that has a recall date blocks the new detail and
            // shows the recall date instead.
            if(CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, this), 1, false)) {
                productSerial = getProductSerial(serialOrLOTInput);
                if (productSerial != null && productSerial.recall_date != null) {
                    // Locale.US keeps the date digits in ASCII whatever the device locale is.
                    BlockingAlertDialogBuilder.with(this).setMessage(getString(R.string.lot_recalled_message, new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(productSerial.recall_date))).setNegativeButton(R.string.ok, null).show();
                    return;
                }
            }

            requestCreateNewDocumentPosition(currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE,  //if current position expects negative amount (negative document) we need to use -1 for position detail amount
                serialOrLOTInput, serialOrLOTInput, null, null, scannedBarcodeFull, prodDate, null, null);
        } else if(currentProduct.id_product_type == 4) { //LOT & serial

            currentPositionDetail = currentPosition.getDocumentPositionDetailForSerial(serialOrLOTInput);

            if(CommonFunctions.checkDocumentSetting(Session.getDocumentSetting(1115, this), 1, false)) {
                productSerial = getProductSerial(serialOrLOTInput);
                if (productSerial != null && productSerial.recall_date != null) {
                    BlockingAlertDialogBuilder.with(this).setMessage(getString(R.string.lot_recalled_message,
                            new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(productSerial.recall_date))).setNegativeButton(R.string.ok, null).show();
                    return;
                }
            }

            String defaultSerialLot = null;
            // An empty LOT from the serial-only path falls back to the LOT of the matching
            // position detail.
            if (lotInput.equals("")) {
                defaultSerialLot = this.currentPositionDetail.getSerialLot();
            }
            else {
                //lotInput is not empty => use it as the default
                defaultSerialLot = lotInput;
            }
            Date defaultSerialDueDate = this.currentPositionDetail.getSerialDueDate();

            // A null or empty LOT from the dialog creates nothing. Without a scanned due date, the
            // date is asked for next. Otherwise the detail is created with the scanned date.
            InputDetailDialog.DialogListener inputDateListener = serialLot -> {
                if(serialLot != null && !serialLot.isEmpty()) {
                    if(serialDueDate == null) {
                        showSerialLotDateInput(serialOrLOTInput, defaultSerialDueDate, serialLot, scannedBarcodeFull, prodDate);
                    }
                    else {
                        requestCreateNewDocumentPosition(currentPosition.getExpectedAmount().compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE,  //if current position expects negative amount (negative document) we need to use -1 for position detail amount
                                serialOrLOTInput, serialOrLOTInput, serialDueDate, serialLot, scannedBarcodeFull, prodDate, null, null);
                    }
                }
            };
            //show input dialog for date and LOT
            InputDetailDialog inputDetailDialog = new InputDetailDialog(this, currentProduct, inputDateListener);
            inputDetailDialog.show();
            inputDetailDialog.setPredefinedValue(defaultSerialLot);
        }
    }

    /**
     * A null location leaves the screen unchanged. A ground location (type 2) is remembered only
     * once it is confirmed. Any other location type clears the remembered ground barcode.
     */
    public void updateScreenWithCurrentLocation(ResponseLocation currentLocation) {
        if (currentLocation != null) {
            tvLocationCode.setText(currentLocation.barcode);

            if (currentLocation.id_location_type == 2) {
                tvLocationTitle.setText(R.string.position_details_ground_location);
                if(locationConfirmed) {
                    CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE, currentLocation.barcode, activity);
                }
            } else {
                tvLocationTitle.setText(R.string.position_details_common_location);
                CommonFunctions.setGroundLocationBarcode(IFC.GroundLocationSharedPreferences.RECEIVE_PICKING_GROUND_LOCATION_BARCODE, null, activity);
            }
            setActionText();

            currentLocationId = currentLocation.id;
            // Stock is loaded once both ids are known; -1 means not loaded yet. Whichever of the
            // location or the product arrives second triggers the load.
            if (currentProductId != -1) {
                getStockAmount();
                requestGetStockDataAllSerials(currentProductId, currentLocationId);
            }
        }
    }

    public void updateScreenWithCurrentProduct(ResponseProduct product) {
        if (product != null) {
            // Keeps the real product code for searches even when setting 1702 replaces the
            // displayed code below.
            productClickSearchCode = product.code;
            tvItemCode.setText(product.code);
            tvItemName.setText(product.name);
            tvMeasureUnit.setText(product.unit_of_measure);

            if(Session.getDocumentSetting(1701, getApplicationContext()).getIntValue() == 1) {
                tvItemTitle.setText(CommonFunctions.getProductDisplayCustomField(product, 1701, getApplicationContext()));
            }
            if(Session.getDocumentSetting(1702, getApplicationContext()).getIntValue() == 1) {
                tvItemCode.setText(CommonFunctions.getProductDisplayCustomField(product, 1702, getApplicationContext()));
            }
            if(Session.getDocumentSetting(1703, getApplicationContext()).getIntValue() == 1) {
                tvItemName.setText(CommonFunctions.getProductDisplayCustomField(product, 1703, getApplicationContext()));
            }

            // bookkeeping type 2 is a service product
            if(product.id_bookkeeping_type == 2) {
                // INVISIBLE keeps the location row's space in the layout, unlike GONE.
                llLocation.setVisibility(View.INVISIBLE);
            }
            else {
                llLocation.setVisibility(View.VISIBLE);
            }

            currentProductId = product.id;
            if (currentLocationId != -1) {
                getStockAmount();
                requestGetStockDataAllSerials(currentProductId, currentLocationId);
            }

            updateScreenWithDefaultProductZones(product);
        }
        // Runs even for a null product, so the style, warnings and action text are still
        // refreshed.
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        updateScreenWithProductWarnings(product);

        setActionText();
    }

    private void updateScreenWithDefaultProductZones(ResponseProduct product) {
        // Both zone labels are hidden first. Only zones whose root matches the head's target
        // location are shown again. If several match, the last one's values remain.
        if (Session.getDocumentSetting(1109, getApplicationContext()).getIntValue() == 1 && (currentHead != null && product != null && product.productDefaultZoneList != null && !product.productDefaultZoneList.isEmpty())) {
            tvProductZone1.setVisibility(View.GONE);
            tvProductZone2.setVisibility(View.GONE);
            for (ResponseProductDefaultZone defaultZone : product.productDefaultZoneList) {
                if (defaultZone.getId_location_root() == currentHead.location_to_id.intValue()) {
                    if (defaultZone.getLocation_zone_1() != null) {
                        tvProductZone1.setVisibility(View.VISIBLE);
                        tvProductZone1.setText(defaultZone.getLocation_zone_1().getName());
                        int color, fontColor;
                        if (defaultZone.getLocation_zone_1().getColor() != null) {
                            color = defaultZone.getLocation_zone_1().getColor();
                        } else {
                            // Zones without a colour use the default background. The text colour
                            // is then chosen to contrast with whichever background is used.
                            color = getResources().getColor(R.color.default_whitish);
                        }
                        tvProductZone1.setBackgroundColor(color);
                        fontColor = CommonFunctions.bestContrastColor(color);
                        tvProductZone1.setTextColor(fontColor);
                    }
                    if (defaultZone.getLocation_zone_2() != null) {
                        tvProductZone2.setVisibility(View.VISIBLE);
                        tvProductZone2.setText(defaultZone.getLocation_zone_2().getName());
                        int color, fontColor;
                        if (defaultZone.getLocation_zone_2().getColor() != null) {
                            color = defaultZone.getLocation_zone_2().getColor();
                        } else {
                            color = getResources().getColor(R.color.default_whitish);
                        }
                        tvProductZone2.setBackgroundColor(color);
                        fontColor = CommonFunctions.bestContrastColor(color);
                        tvProductZone2.setTextColor(fontColor);
                    }
                }
            }
        }


    }

    private void setActionText() {
        if(currentLocation != null && currentProduct != null) {
            //SERIAL, LOT or LOT & serial
            if (currentProduct.id_product_type == 3 || currentProduct.id_product_type == 2 || currentProduct.id_product_type == 4) {
                // The serial prompt is shown for a type 3 product or a type 4 position. Otherwise
                // a type 2 or type 4 product gets the LOT prompt.
                if (currentProduct.id_product_type == 3 || currentPosition.getIdProductType() == 4) {
                    tvAction.setText(R.string.action_scan_serial);
                } else {
                    tvAction.setText(R.string.action_scan_lot);
                }
            } else if (currentProduct.id_product_type == 1) {
                //COMMON
                tvAction.setText(R.string.action_scan_product);
            }
        }
        else if(currentProduct!= null && currentProduct.id_bookkeeping_type == 2) {
            tvAction.setText(R.string.action_service_amount);
        }
    }
}
