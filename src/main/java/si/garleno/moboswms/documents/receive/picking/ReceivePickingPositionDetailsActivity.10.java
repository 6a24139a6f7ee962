package si.garleno.moboswms.documents.receive.picking;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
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
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.DocumentPositionDetail;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentPositionDetailIds;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductInfo;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseProductOrLocation;

public class ReceivePickingPositionDetailsActivity extends AppCompatActivity {

    Activity activity;
    public DocumentPosition currentPosition;

    public ResponseDocumentHead currentHead;
    public ResponseDocumentPositionList mDocumentPositionList;

    public ResponseProduct currentProduct;

    public Set<Integer> currentDeleteDetailsIds = new HashSet<>();
    private GS1 gs1AnalyseResult = new GS1();


    int defaultMenu = R.menu.menu_position_details_receive_picking;
    int currentMenu = R.menu.menu_position_details_receive_picking;

    LotStub lotStub;

    SerialStub serialStub;

    Handler externalDevicesHandler = new Handler();

    /**
     * Schedules one external device call for the location, carrying the pricer tag, flash flag
     * and, when enabled, the remaining amount. Nothing is sent when the position has bookkeeping
     * type 2 or when none of settings 1047, 1048 and 1050 equals 1.
     */
    private void ScheduleExternalDeviceTrigger(final Integer locationId, final String pricer_search_tag, final Integer pricer_flash, final Integer amount) {
        final Integer amountValue = new Integer(amount);
        // bookkeeping type 2 never triggers external devices
        if (currentPosition == null || currentPosition.getIdBookkeepingType() != 2) {

            if(Session.getDocumentSetting(1047, getApplicationContext()).getIntValue() == 1 ||
                    Session.getDocumentSetting(1048, getApplicationContext()).getIntValue() == 1 ||
                    Session.getDocumentSetting(1050, getApplicationContext()).getIntValue() == 1) {

                // only setting 1050 also sends the remaining amount
                boolean send_amount = Session.getDocumentSetting(1050, getApplicationContext()).getIntValue() == 1;

                // The call goes through externalDevicesHandler so cancelExternalDeviceTrigger can
                // drop it if it has not run yet. productConfirmed, currentProduct and
                // currentPosition are read when the runnable runs, not when it is scheduled.
                final Handler h = externalDevicesHandler;
                h.postDelayed(() -> {
                    RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                    Integer worker_menu_id = Session.getMenu(getApplicationContext()).getId_worker_menu();

                    Integer product_id = null;

                    // Once confirmed, only currentProduct is used. If it is null, product_id stays
                    // null and does not fall back to the position's product.
                    if (productConfirmed) {
                        if (currentProduct != null)
                            product_id = currentProduct.id;
                    }
                    else if(currentPosition != null && currentPosition.getProductId() != null){
                            product_id = currentPosition.getProductId();
                    }

                    restMasterInterface.triggerExternalDevices(locationId, worker_menu_id, pricer_search_tag, pricer_flash, product_id, (send_amount ? amountValue : null)).enqueue(new Callback<Boolean>() {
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

                }, 1);


            }
        }
    }
    /**
     * Removes every pending callback and message on externalDevicesHandler, so any trigger still
     * waiting is dropped. The view argument is not used.
     */
    private void cancelExternalDeviceTrigger(View view) {
        externalDevicesHandler.removeCallbacksAndMessages(null);
    }



    boolean productConfirmed = false;

    private boolean showAlert = true;
    List<String> scanList = new ArrayList<>();

    /**
     * Key and result of the last successful product lookup, used by requestGetProduct to skip a
     * repeated server call.
     */
    private Integer lastId = null;
    private String lastBarcode = null;
    private String lastSerialOrLot;
    private String lastScannedBarcodeFull = null;
    private ResponseProductList lastResponse = null;

    /**
     * Repeats the cached response when id, barcode, serial/lot and full scan all equal the last
     * successful lookup. scannedContentBool is not part of that key. A failed or empty lookup
     * leaves the cache unchanged, so the same scan is requested again.
     */
    private void requestGetProduct(Integer id, String barcode, String serialOrLot, String scannedBarcodeFull, boolean scannedContentBool) {
        if (!(Objects.equals(id, lastId) && Objects.equals(barcode, lastBarcode) && Objects.equals(serialOrLot, lastSerialOrLot) && Objects.equals(scannedBarcodeFull, lastScannedBarcodeFull))) {
            // The call runs on a worker thread because Android rejects network access on the main
            // thread. future.get() still blocks the caller until the call finishes.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                Callable<ResponseProductList> request = () -> {
                    RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                    // This lookup passes 0 as the last argument, while the other product lookups
                    // in this class pass null.
                    Response<ResponseProductList> response = restMasterInterface.getProducts(id, currentHead.location_to_id, barcode, currentHead.id, 0).execute();
                    if (CommonFunctions.requestIsErrorJson(activity, response, barcode)) {
                        return null;
                    } else if (response.body() == null) {
                        return null;
                    }
                    return response.body();
                };

                Future<ResponseProductList> future = executor.submit(request);
                ResponseProductList res = future.get();
                if (res != null) {
                    lastId = id;
                    lastBarcode = barcode;
                    lastSerialOrLot = serialOrLot;
                    lastScannedBarcodeFull = scannedBarcodeFull;
                    lastResponse = res;
                    processResponse(res, id, barcode, scannedBarcodeFull, scannedContentBool);
                }
            } catch (Exception e) {
                CommonFunctions.requestShowFailure(activity, e);
            } finally {
                // Each call builds its own single-thread executor, so it is shut down here whether
                // the request succeeded or not.
                executor.shutdown();
            }
        } else if (lastResponse != null) { // if product already requested and fetched from server, just repeat response
            processResponse(lastResponse, id, barcode, scannedBarcodeFull, scannedContentBool);
        }
    }

    /**
     * One product is applied directly. Several products open a selection dialog unless they
     * resolve to the position's product. An empty list does nothing.
     */
    private void processResponse(ResponseProductList res, Integer id, String barcode, String scannedBarcodeFull, boolean scannedContentBool) {
        if (res.productList.size() == 1) {
            // The GS1 package multiplier is applied for the chosen product before that product is
            // processed.
            CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, res.productList.get(0), id, barcode, getApplicationContext());
            processAfterProductFound(res.productList.get(0), scannedBarcodeFull, scannedContentBool);
            checkPantheonWarnings(res.productList.get(0));
            checkOtherWarnings(res.productList.get(0));

            if(currentHead != null && currentHead.location_to_id != null) {
                // The amount is the integer part of expected minus the integer part of received.
                // For example, 10.5 expected and 3.2 received gives 10 - 3 = 7. Over-receiving
                // gives a negative value. The flash flag is 1 while the product is not confirmed
                // and reads productConfirmed after processAfterProductFound has run.
                ScheduleExternalDeviceTrigger(currentHead.location_to_id, res.productList.get(0).code, productConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
            }
        } else if (res.productList.size() > 1) {
            AlertDialogProductListRowClicked listener = selected -> {
                CommonFunctions.applyGs1PackageMultiplier(gs1AnalyseResult, selected, id, barcode, getApplicationContext());
                processAfterProductFound(selected, scannedBarcodeFull, scannedContentBool);
                checkPantheonWarnings(selected);
                checkOtherWarnings(selected);

                if(currentHead != null && currentHead.location_to_id != null){

                    ScheduleExternalDeviceTrigger(currentHead.location_to_id, selected.code, productConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());

                }
            };

            // When getSingleKnownProduct returns a product for the position's product id, it is
            // handled as if it had been picked in the dialog, and the dialog is not shown.
            if(currentPosition.getProductId() != null){
                ResponseProduct singleKnownProduct = CommonFunctions.getSingleKnownProduct(res, Collections.singleton(currentPosition.getProductId()));
                if (singleKnownProduct != null) {
                    listener.onAlertDialogStockListRowClicked(singleKnownProduct);
                    return;
                }
            }

            CommonFunctions.getProductListDialog(activity, res, listener).show();
        }
    }

    /**
     * Blocks until the lookup finishes and returns the first product found. It returns null on an
     * empty list, an error response or a failed call.
     */
    private ResponseProduct ProductRequest_Synchronous(String barcode) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> future;
        try {
            future = executor.submit(() -> {
                RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                Response<ResponseProductList> response = restMasterInterface.getProducts(null, currentHead.location_to_id, barcode, currentHead.id, null).execute();
                // A null or empty body returns null before requestIsErrorJson is called, so no
                // error message is shown for that case.
                if (response.body() == null || response.body().productList.size() <= 0) return null;
                if (CommonFunctions.requestIsErrorJson(activity, response, barcode)) {
                    return null;
                } else {
                    return response.body();
                }
            });

            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseProductList result = future.get();
            if (result != null) {
                return result.productList.get(0);
            }
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
        return null;
    }

    /**
     * Takes the first product of the returned list as the suggestion, regardless of how many
     * products come back.
     */
    private void requestGetSuggestedProduct(Integer id, String barcode) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<ResponseProductList> future;
        try {
            future = executor.submit(() -> {

                RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
                Response<ResponseProductList> response = restMasterInterface.getProducts(id, currentHead.location_to_id, barcode, currentHead.id, null).execute();
                if (response.body() == null)
                    return null;
                if (CommonFunctions.requestIsErrorJson(activity, response)) {
                    return null;
                } else {
                    return response.body();
                }
            });

            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);


            // Repeated future.get() calls return the same completed result and do not repeat the
            // request.
            if (future != null && future.get() != null && future.get().productList != null && !future.get().productList.isEmpty())
                onSuggestedProductFound(future.get().productList.get(0));

        } catch (ExecutionException e) {
            CommonFunctions.requestShowFailure(activity, e);
        } catch (InterruptedException e) {
            CommonFunctions.requestShowFailure(activity, e);
        }
    }

    public ResponseProduct currentSuggestedProduct;

    public ResponseProduct suggestedProduct;

    /**
     * Shows the product as a suggestion awaiting confirmation. currentProduct is not set here, so
     * an external trigger uses the position's product id unless productConfirmed is already true.
     */
    private void onSuggestedProductFound(ResponseProduct product) {

        suggestedProduct = product;
        updateScreenWithCurrentProduct(product);
        setProductStyle(EnumStyles.PositionDetailsCommonStyle.AwaitingConfirmation);
        updateScreenWithProductDefaultLocation(product);
        changeViewStub(product.id_product_type);
        currentSuggestedProduct = product;
        checkPantheonWarnings(product);
        checkOtherWarnings(product);
        if(currentHead != null && currentHead.location_to_id != null) {
            ScheduleExternalDeviceTrigger(currentHead.location_to_id, product.code, productConfirmed ? 0 : 1, currentPosition.getExpectedAmount().intValue() - currentPosition.getSumAmount().intValue());
        }
    }


    /**
     * A missing product or a product without a code shows a warning instead of requesting info.
     * Session rows are added only when both menu and worker are available.
     */
    public void requestShowProductInfo(ResponseProduct pr) {
        if (activity == null)
            return;

        if (pr == null || pr.code == null) {
            AlertDialog dlg = CommonFunctions.getAlertWithMessage(activity.getString(R.string.info_screen_product_no_product_to_show), null, R.drawable.ic_warning_white_48dp, activity, null);
            if (!activity.isFinishing()) dlg.show();
            return;
        }

        final InfoElementList infoElementList = new InfoElementList();

        if (Session.getMenu(getApplicationContext()) != null && Session.getWorker(getApplicationContext()) != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_document_name)).setInfoValue(Session.getMenu(getApplicationContext()).getTitle()).setInfoNote(String.valueOf(Session.getMenu(getApplicationContext()).getId_document_type())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_user_name)).setInfoValue(Session.getWorker(getApplicationContext()).getFull_name()).setInfoNote(String.valueOf(Session.getWorker(getApplicationContext()).getId_user())));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_version)).setInfoValue(Session.getVersion(getApplicationContext())));
        }

        RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", activity);
        restMasterInterface.getProductInfo(pr.id).enqueue(new Callback<ResponseProductInfo>() {
            @Override
            public void onResponse(Call<ResponseProductInfo> call, Response<ResponseProductInfo> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    CommonFunctions.showProductInformationScreen(activity, infoElementList, pr, response.body(), currentHead);
            }

            @Override
            public void onFailure(Call<ResponseProductInfo> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    private void requestCheckIfProductOrLocation(String contents) {
        RestMasterInterface restMasterInterface = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
        // With no current head, the check is sent without a document id.
        restMasterInterface.checkIfProductOrLocationForDocument(contents, currentHead != null ? currentHead.id : null, null).enqueue(new Callback<ResponseProductOrLocation>() {
            @Override
            public void onResponse(Call<ResponseProductOrLocation> call, Response<ResponseProductOrLocation> response) {

                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    onCheckIfProductOrLocation(response.body(), true);
            }

            @Override
            public void onFailure(Call<ResponseProductOrLocation> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * Deletes the checked details on the server. Details without an id are ignored, and the set
     * removes duplicate ids.
     */
    public void requestDeleteSerials(final Set<DocumentPositionDetail> checkedItems) {
        RequestDocumentPositionDetailIds requestDocumentPositionDetailIds = new RequestDocumentPositionDetailIds();

        Set<Integer> uniqueCheckedItems = new HashSet<>();
        boolean removeBreakDowns = true;
        for (DocumentPositionDetail item : checkedItems) {
            if (item.getId() != null) {
                uniqueCheckedItems.add(item.getId());
            }
        }

        // details with an unfinished SSCC break down that still holds amount cannot be removed
        loop:
        for(RequestSsccData s : currentHead.sscc_list){

            for(int itemId : uniqueCheckedItems){
                // The loop stops at the first matching unfinished break down that has a positive
                // amount, and it shows a single warning.
                if(s.Id_document_position_detail == itemId && s.Id_status < 1309){
                    if(s.Amount.compareTo(BigDecimal.ZERO) > 0) {
                        AlertDialog dlg = CommonFunctions.getAlertWithMessage(getString(R.string.sscc_break_down_to_remove_amount), "", R.drawable.ic_warning_white_48dp, activity, null, null);
                        if (!activity.isFinishing()) dlg.show();

                        removeBreakDowns = false;
                        break loop;
                    }
                }
            }

        }

        // Cleared before either branch, so a blocked or purely local removal leaves no ids from an
        // earlier request.
        currentDeleteDetailsIds.clear();
        // With no saved ids, only the selected rows are removed from the local lists and the menu
        // is reset. No server request is made.
        if (uniqueCheckedItems.isEmpty()) {
            if (lotStub != null) {
                if (lotStub.listAdapter != null) {
                    lotStub.listAdapter.removeSelected();
                }
            }
            if (serialStub != null) {
                if (serialStub.listAdapter != null) {
                    serialStub.listAdapter.removeSelected();
                }
            }
            currentMenu = defaultMenu;
            invalidateOptionsMenu();
            return;
        } else if (!removeBreakDowns)
            return;

        // Holds the ids of this delete request.
        currentDeleteDetailsIds = uniqueCheckedItems;
        requestDocumentPositionDetailIds.id_worker = Session.getWorker(getApplicationContext()).getId_user();

        requestDocumentPositionDetailIds.documentPositionDetailIds.addAll(uniqueCheckedItems);

        if(currentPosition.getScanList() != null) {
            requestDocumentPositionDetailIds.scanList.addAll(currentPosition.getScanList());
        }

        // The scan list is reset when the request is sent, before its outcome is known.
        scanList = new ArrayList<>();

        RestInterface restListService = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);
        restListService.deletePickingPositionDetails(requestDocumentPositionDetailIds).enqueue(new Callback<ResponseDocumentPositionDetail>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionDetail> call, Response<ResponseDocumentPositionDetail> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;
                if (response.body() != null)
                    onDeletePositionDetailsResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionDetail> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    public void requestCheckIfExpectedAmountProcessed(ResponseDocumentHead h) {
        RestInterface restList = WebService.createService(RestInterface.class, "AndroidReceivePickingApi.svc/", this);

        int head_id = h.id;

        // The freshly loaded position list is what checkClosePermissions receives here.
        restList.getReceivePickingDocumentPositionList(head_id, false, false, null).enqueue(new Callback<ResponseDocumentPositionList>() {
            @Override
            public void onResponse(Call<ResponseDocumentPositionList> call, Response<ResponseDocumentPositionList> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null)
                    checkClosePermissions(response.body());
            }

            @Override
            public void onFailure(Call<ResponseDocumentPositionList> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestIsDocumentExactlyProcessed(ResponseDocumentHead h) {
        if (h == null)
            return;

        RestInterface restList = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);

        restList.isDocumentExactlyProcessed(h.id).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null) {
                    // When the document is exactly processed, close permissions are checked
                    // against the cached mDocumentPositionList, not a fresh list.
                    if (response.body().boolVal) {
                        showAlert = true;
                        checkClosePermissions(mDocumentPositionList);

                    } else {
                        // Otherwise, and only if the preference is set, returns to the positions
                        // screen. CLEAR_TOP together with finish() leaves this screen off the back
                        // stack.
                        if (CommonFunctions.getBooleanPreference(activity, "go_back_to_positions_when_position_processed")) {
                            Intent documentPositionIntent = new Intent(activity, ReceivePickingDocumentPositionsActivity.class);
                            documentPositionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            documentPositionIntent.putExtra("WORKER_MENU", Session.getMenu(getApplicationContext()));

                            documentPositionIntent.putExtra("DOCUMENT_HEAD", currentHead);
                            startActivity(documentPositionIntent);
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestSetNumberOfPackages(int id_document, int numberOfPackages) {
        final RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);

        // The document is closed only after the server answers true. The close uses currentHead,
        // not id_document.
        restInterface.setNumberOfPackagesOnDocumentHead(id_document, numberOfPackages, Session.getWorker(getApplicationContext()).getId_user()).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null) {
                    if (response.body().boolVal) {
                        requestCloseDocument(currentHead);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {

                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    public void requestCloseDocument(final ResponseDocumentHead doc) {

        final RestInterface restInterface = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        // Navigates to the documents screen only when the server confirms the close with true.
        restInterface.closeDocumentHead(Session.getWorker(getApplicationContext()).getId_user(), doc.id, 0).enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (CommonFunctions.requestIsErrorJson(activity, response))
                    return;

                if (response.body() != null) {
                    if (response.body().boolVal) {
                        callDocumentsActivity();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }
}
