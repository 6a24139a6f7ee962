package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductInfo;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Screen for one picking position. Location and product lookups either give suggestions awaiting
 * confirmation or accept input directly. Each accepted lookup may schedule an external device
 * trigger.
 */
public class IssuePickingPositionDetailsActivityRefactored extends AppCompatActivity implements GestureOverlayView.OnGestureListener {

    /**************************************************************************************************************************                        CLASS Extras                        */
    public DocumentPositionViewLine currentPosition;
    private boolean isLocationPreconfirmed;
    public ResponseProduct currentSuggestedProduct;
    public ResponseLocation currentSuggestedLocation;
    public ResponseDocumentHead currentHead;
    public ResponseLocation currentLocation;
    public ResponseProduct currentProduct;

    public int warehouseId = 0;

    private GS1 gs1AnalyseResult = new GS1();

    /**
     * These flags decide the tryHigh values sent with product lookups and device triggers.
     */
    boolean locationConfirmed = false;
    boolean productConfirmed = false;

    /**
     * A Handler made with the no-argument constructor is tied to the looper of the thread that
     * builds the activity. Delayed triggers therefore run on that thread.
     */
    Handler externalDevicesHandler = new Handler();

    /**
     * Key and result of the last successful product lookup, reused by requestGetProduct for an
     * identical request.
     */
    private Integer lastId = null;
    private String lastBarcode = null;
    private String lastSerialOrLot = null;
    private ResponseProductList lastResponse = null;

    /*  CLASS Extras    //////////////////////////////////////////////////////////////////////                                       CLASS Views                        */

    Activity activity;

    @BindView(R.id.content_issue_picking_position_details_common_tv_location_code)
    TextView tvLocationCode;


    /**************************************************************************************************************************                        LOCATION functionality                        */

    public void requestGetLocationbyId(int idLocation) {
        Call<ResponseLocation> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(
                null,
                null,
                idLocation,
                // Adding WiFi signal strength
                IFC.getWiFi_RSSI(),
                null
        );
        call.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    if (CommonFunctions.getIfLocationUsageTypeIsAllowed(response.body(), activity, getApplicationContext())) {
                        onLocationFound(response.body(), isLocationPreconfirmed);
                        // tryHigh is 1 while the location is still unconfirmed. qtyToSearch is
                        // allocated-now minus already-on-document, each truncated by intValue()
                        // first, so 10.7 and 4.2 give 10 - 4 = 6, not 6.5.
                        ScheduleExternalDeviceTrigger(response.body().id, response.body().code, !locationConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestGetSuggestedLocation(String barcode) {
        // The position's source location is sent when set; otherwise warehouseId takes its place
        // in the same argument.
        Call<ResponseLocation> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(
                currentPosition.getSource_Id_Location_From() == null ? this.warehouseId : currentPosition.getSource_Id_Location_From().intValue(),
                barcode,
                null,
                // Adding WiFi signal strength
                IFC.getWiFi_RSSI(),
                null
        );
        call.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    if (CommonFunctions.getIfLocationUsageTypeIsAllowed(response.body(), activity, getApplicationContext())) {
                        tvLocationCode.setText(response.body().barcode);
                        onSuggestedLocationFound(response.body());
                        ScheduleExternalDeviceTrigger(response.body().id, response.body().code, !locationConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                    }
                }
            }
            private void onSuggestedLocationFound(ResponseLocation response) {
                updateScreenWithCurrentLocation(response);
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);

                // The ground location is accepted directly as currentLocation. Any other result is
                // only kept as a suggestion and waits for a scan to confirm it.
                if (response.barcode.equals(getGroundLocation())) {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                    currentLocation = response;
                }
                else {
                    currentSuggestedLocation = response;
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**************************************************************************************************************************                        EXTERNAL DEVICES functionality                        */

    @SuppressWarnings("SameParameterValue")
    private void ScheduleExternalDeviceTrigger(Integer idLocation, String location_barcode, Integer tryHigh, Integer qtyToSearch) {
        // Positions with bookkeeping type 2 never trigger external devices.
        if (this.currentPosition != null && this.currentPosition.getId_Bookkeeping_Type() == 2) return;
        // Triggers are sent only when at least one of the three document settings equals 1.
        if (Session.getDocumentSetting(1047, this.getApplicationContext()).getIntValue() != 1 &&
                Session.getDocumentSetting(1048, this.getApplicationContext()).getIntValue() != 1 &&
                Session.getDocumentSetting(1050, this.getApplicationContext()).getIntValue() != 1)
            return;
        // Every call in this file passes non-null tryHigh and qtyToSearch, so those triggers fire
        // after 1 ms and show no snackbar. Only a call with both null gets the 5 s cancellable
        // path.
        boolean showMessage = tryHigh != null || qtyToSearch != null;
        // Without any pricer values the trigger is delayed by 5 s and can be cancelled from a snackbar
        int delay = showMessage ? 1 : 5000;
        if (!showMessage) {
            String message = getResources().getString(R.string.external_devices_action_execution);

            Snackbar snackBar = Snackbar.make(activity.findViewById(android.R.id.content), message, 5000);
            String cancel = getResources().getString(R.string.cancel);
            snackBar.setAction(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing null removes every pending callback on externalDevicesHandler.
                    // Cancel also drops triggers scheduled by other lookups, not only this one.
                    externalDevicesHandler.removeCallbacksAndMessages(null);
                }
            });
            snackBar.show();
        }
        // The quantity is sent only when setting 1050 equals 1. Otherwise qtyToSearch is replaced
        // by null, even though the trigger still fires for 1047 or 1048.
        boolean needToProvideQty = !(Session.getDocumentSetting(1050, this.getApplicationContext()).getIntValue() != 1);
        // The lambda reads productConfirmed, currentProduct and currentPosition when it runs, not
        // when it is scheduled. A product confirmed during the delay is therefore sent. The
        // confirmed product wins; otherwise the position's product is used unless its id is -1;
        // otherwise null is sent.
        externalDevicesHandler.postDelayed(() -> {
            Integer idProduct = null;
            if (productConfirmed && currentProduct != null) {
                idProduct = currentProduct.id;
            }
            else if (currentPosition != null && currentPosition.getId_Product() != -1) {
                idProduct = currentPosition.getId_Product();
            }
            Call<Boolean> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).triggerExternalDevices(
                    idLocation,
                    Session.getMenu(getApplicationContext()).getId_worker_menu(),
                    location_barcode,
                    tryHigh,
                    idProduct,
                    needToProvideQty ? qtyToSearch : null
            );
            call.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                        response.body();
                    }
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    CommonFunctions.requestShowFailure(activity, t);
                }
            });
        }, delay);
    }

    public void requestGetSuggestedLocationByLocationId(int idLocation) {
        Call<ResponseLocation> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getLocation(
                null,
                null,
                idLocation,
                // Adding WiFi signal strength
                IFC.getWiFi_RSSI(),
                null
        );
        call.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    if (CommonFunctions.getIfLocationUsageTypeIsAllowed(response.body(), activity, getApplicationContext())) {
                        onSuggestedLocationFound(response.body());
                        ScheduleExternalDeviceTrigger(response.body().id, response.body().code, !locationConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
                    }
                }
            }
            private void onSuggestedLocationFound(ResponseLocation response) {
                updateScreenWithCurrentLocation(response);
                setLocationStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
                if (response.barcode.equals(getGroundLocation()))
                {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                    currentLocation = response;
                }
                else if (currentPosition.getSource_Id_Location_From() != null && response.id == currentPosition.getSource_Id_Location_From().intValue() && response.blockade == 1)
                {
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
                    currentLocation = response;
                }
                else {
                    currentSuggestedLocation = response;
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**************************************************************************************************************************                        PRODUCTS functionality                        */

    private void requestGetProduct(Integer id, String barcode, @SuppressWarnings("SameParameterValue") String serialOrLot) {
        // The same request as the last one reuses the cached response
        if (Objects.equals(id, lastId) && Objects.equals(barcode, lastBarcode) && Objects.equals(serialOrLot, lastSerialOrLot))
            if (lastResponse != null) processResponse(lastResponse, id, barcode);
            else ;
        else {
            // call.execute() is synchronous, and Android does not allow network I/O on the main
            // thread, so the request runs on a one-thread executor. res.get() then makes the
            // caller wait for the result. The executor is created per call and shut down in
            // finally.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                Future<ResponseProductList> res = executor.submit(() -> {
                    Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(
                            id,
                            warehouseId,
                            barcode,
                            null,
                            0
                    );

                    Response<ResponseProductList> response = call.execute();
                    if (!CommonFunctions.requestIsErrorJson(activity, response, barcode) && response.body() != null) {
                        return response.body();
                    }
                    return null;
                });
                // A Future returns the same stored result on every get(), so the repeated calls do
                // not repeat the request.
                if (res.get() != null) {
                    lastId = id;
                    lastBarcode = barcode;
                    lastSerialOrLot = serialOrLot;
                    lastResponse = res.get();
                    processResponse(lastResponse, id, barcode);
                }
            } catch (Exception e) {
                // A failure inside execute() arrives here wrapped in an ExecutionException. A
                // request rejected by requestIsErrorJson returns null instead, so the cache is
                // left untouched.
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                executor.shutdown();
            }
        }
    }

    private void processResponse(ResponseProductList response, Integer id, String barcode) {
        // One match is applied at once. Several matches open a picker, unless the position's own
        // product is among them. An empty list does nothing.
        if (response.productList.size() == 1) {
            CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, response.productList.get(0), id, barcode, getApplicationContext());
            processAfterProductFound(response.productList.get(0));
            checkPantheonWarnings(response.productList.get(0));
            checkOtherWarnings(response.productList.get(0));
            // For product triggers, warehouseId is passed as the idLocation argument.
            ScheduleExternalDeviceTrigger(warehouseId, response.productList.get(0).code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
        } else if (response.productList.size() > 1) {
            AlertDialogProductListRowClicked rowClickInterface = responseProduct -> {
                CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, responseProduct, id, barcode, getApplicationContext());
                processAfterProductFound(responseProduct);
                checkPantheonWarnings(responseProduct);
                checkOtherWarnings(responseProduct);
                ScheduleExternalDeviceTrigger(warehouseId, responseProduct.code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
            };
            // The position's own product is chosen without asking, if it is among the results
            if (currentPosition.getId_Product() != null && currentPosition.getId_Product() != -1) {
                ResponseProduct singleKnownProduct = CommonFunctions.getSingleKnownProduct(response, Collections.singleton(currentPosition.getId_Product()));
                if (singleKnownProduct != null) {
                    rowClickInterface.onAlertDialogStockListRowClicked(singleKnownProduct);
                    return;
                }
            }
            CommonFunctions.getProductListDialog(activity, response, rowClickInterface).show();
        }
    }

    /**
     * Returns the first product in the list, or null on an error response, an empty list or an
     * exception. With several matches, the rest are ignored without asking.
     */
    private ResponseProduct ProductRequest_Synchronous(String barcode) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> res = executor.submit(() -> {
            Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(
                    null,
                    warehouseId,
                    barcode,
                    null,
                    0
            );

            Response<ResponseProductList> response = call.execute();
            if (response.body() != null && response.body().productList.size() > 0 && !CommonFunctions.requestIsErrorJson(activity, response, barcode)) {
                return response.body();
            }
            return null;
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(res, activity);
            ResponseProductList responseProductList = res.get();
            if (responseProductList != null ) {
                ResponseProduct responseProduct = responseProductList.productList.get(0);
                return responseProduct;
            }

        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return null;
    }

    private void requestGetSuggestedProduct(Integer id, String barcode) {
        // Here tryHigh is 1 once the location is confirmed. The external device trigger uses the
        // opposite rule and sends 1 while it is unconfirmed.
        int tryHigh = locationConfirmed ? 1 : 0;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> res = executor.submit(() -> {
            Call<ResponseProductList> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this).getProducts(
                    id,
                    warehouseId,
                    barcode,
                    null,
                    tryHigh
            );

            Response<ResponseProductList> response = call.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity,response)) {
                    return response.body();
                }
                return null;
        });

        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(res, activity);
            // Each res.get() returns the same stored list, so these checks read one response. Zero
            // products leaves the screen unchanged.
            if (res != null &&  res.get() != null) {
                if (res.get().productList != null) {
                    if (res.get().productList.size() == 1) {
                        onSuggestedProductFound(res.get().productList.get(0));
                    }
                    else if (res.get().productList.size() > 1) {
                        AlertDialogProductListRowClicked rowClickInterface = IssuePickingPositionDetailsActivityRefactored.this::onSuggestedProductFound;
                        CommonFunctions.getProductListDialog(activity, res.get(), rowClickInterface).show();
                    }
                }
            }
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
         catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    /**
     * The product is only stored as currentSuggestedProduct with the awaiting-confirmation style.
     * currentProduct and productConfirmed are not changed here.
     */
    public void onSuggestedProductFound(ResponseProduct responseProduct) {
        updateScreenWithCurrentProduct(responseProduct);
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
        updateScreenWithProductDefaultLocation(responseProduct);
        changeViewStub(responseProduct.id_product_type);
        currentSuggestedProduct = responseProduct;
        checkPantheonWarnings(responseProduct);
        checkOtherWarnings(responseProduct);
        ScheduleExternalDeviceTrigger(warehouseId, responseProduct.code, !productConfirmed ? 1 : 0, currentPosition.getQty_Allocated_Now().intValue() - currentPosition.getQty_Already_OnDoc().intValue());
    }

    /**************************************************************************************************************************                        PRODUCT INFO requests                        */

    public void requestShowProductInfo(ResponseProduct product) {
        if (activity == null) {
            return;
        }
        // A product without a code is treated the same as no product: the warning is shown and no
        // info request is sent.
        if (product == null || product.code == null) {
            AlertDialog dialogInfo = CommonFunctions.getAlertWithMessage(activity.getString(R.string.info_screen_product_no_product_to_show), null, R.drawable.ic_warning_white_48dp, activity, null);
            // Showing a dialog on a finishing activity can fail because its window is going away,
            // so the dialog is shown only while the activity is alive.
            if(!activity.isFinishing()) {
                dialogInfo.show();
            }
            return;
        }

        InfoElementList infoElementList = new InfoElementList();
        // The document, user and version rows are added only when both menu and worker are in the
        // session. Otherwise the info screen gets only what the server returns.
        if (Session.getMenu(getApplicationContext()) != null && Session.getWorker(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_document_name)).setInfoValue(Session.getMenu(getApplicationContext()).getTitle()).setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_user_name)).setInfoValue(Session.getWorker(getApplicationContext()).getFull_name()).setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_version)).setInfoValue(Session.getVersion(getApplicationContext())));
        }

        // Unlike the other requests, this one builds the service with activity as the context.
        Call<ResponseProductInfo> call = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity).getProductInfo(product.id);
        call.enqueue(new Callback<ResponseProductInfo>() {
            @Override
            public void onResponse(Call<ResponseProductInfo> call, Response<ResponseProductInfo> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    CommonFunctions.showProductInformationScreen(activity, infoElementList, product, response.body(), currentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseProductInfo> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**************************************************************************************************************************                        CHECK PRODUCT OR LOCATION requests                        */

    private void requestCheckIfProductOrLocation(String contents, boolean hardwareScan) {
        RestMasterInterface api = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
        // Without a loaded head, the check is sent with a null document id.
        api.checkIfProductOrLocationForDocument(contents, this.currentHead != null ? this.currentHead.id : null, null).enqueue(new Callback<ResponseProductOrLocation>() {
            @Override
            public void onResponse(Call<ResponseProductOrLocation> call, Response<ResponseProductOrLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    onCheckIfProductOrLocation(response.body(), hardwareScan);

                }
            }

            @Override
            public void onFailure(Call<ResponseProductOrLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }
}
