package si.garleno.moboswms.documents.issue.picking;

import android.app.Activity;
import android.gesture.GestureOverlayView;
import android.util.Log;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.DeliveryServicesChooseConsignmentPayer;
import si.garleno.moboswms.SupportClasses.DeliveryServicesInput;
import si.garleno.moboswms.SupportClasses.PackageTypesInput;
import si.garleno.moboswms.SupportClasses.SimpleAmountInput;
import si.garleno.moboswms.domain.request.RequestConsignmentPayer;
import si.garleno.moboswms.domain.request.RequestDocumentDeliveryServices;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseDefaultPackageTypes;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Activity for the details of a picking issue position.
 * Holds the dialogs for number of packages, package types, consignment payer and
 * delivery services, plus the web service calls that fetch and send their data.
 */
public class IssuePickingPositionDetailsActivityRefactored
        extends AppCompatActivity
        implements GestureOverlayView.OnGestureListener {

    //region TOKENS
    private static final String SERVER_ENDING = "AndroidCommonApi.svc/";
    //endregion

    //region FIELDS
    public ResponseDocumentHead currentHead;
    public DocumentPositionViewLine currentPosition;
    Activity activity;

    //number of packages dialog
    SimpleAmountInput simpleAmountInput;
    //package types dialog
    PackageTypesInput packageTypeInput;
    /**
     * These start with empty values so the dialog code can read them before the server answers.
     */
    ResponseDefaultPackageTypes defaultPackageTypes = new ResponseDefaultPackageTypes();

    //delivery services
    DeliveryServicesInput deliveryServicesInput;
    List<ResponseAdditionalServices> deliveryServices = new ArrayList<ResponseAdditionalServices>();
    int upnDefaultSetting = 0;

    public String noteMessage = "";
    List<String> checkedServices = new ArrayList<String>();

    //package type dialog
    public int packageTypeGlobal;
    List<ResponsePackageTypes> packageTypes = new ArrayList<ResponsePackageTypes>();
    /**
     * Delivery method codes for which the package type is picked automatically instead of by
     * dialog.
     */
    List<String> DPDCodes = Arrays.asList("D", "D-COD", "D-DOCRET", "D-B2C", "D-COD-B2C", "D-SWAP", "D-TYRE", "D-TYRE-B2C", "D-B2C-PSD", "PAL", "D-COD-B2C-RP");

    /**
     * Stays -1 until the carrier id is loaded. No carrier-specific branch matches -1.
     */
    public int deliveryCarrierId = -1;
    public boolean cashOnDelivery = false;
    /**
     * 1 asks the user for the payer, 0 sends payer 0 without asking.
     */
    public int chooseConsignmentPayer = 0;

    boolean fragile = false;
    //endregion
    //region LOW LEVEL FUNCTIONS
    //region SHOW DIALOGS

    private void showNumberOfPackagesDialog() {
        // Only one amount dialog at a time. A call while the dialog is open does nothing.
        if (simpleAmountInput == null || !simpleAmountInput.isShowing()) {
            simpleAmountInput = new SimpleAmountInput(BigDecimal.ZERO,
                    //default number of packages is 1, else number of packages
                    (currentHead.number_of_packages != null && currentHead.number_of_packages > -1)
                            ? new BigDecimal(currentHead.number_of_packages)
                            : BigDecimal.ONE,
                    BigDecimal.ZERO,
                    BigDecimal.ZERO,
                    this,
                    getString(R.string.simple_amount_input_number_of_packages_header),
                    inputNumberOfPackages -> {
                        // An empty input counts as one package.
                        if (inputNumberOfPackages == null) {
                            inputNumberOfPackages = BigDecimal.ONE;
                        }

                        // Carrier id 14 with cash on delivery accepts only one package. A larger
                        // count only shows the alert: nothing is saved and the flow stops, so the
                        // user has to enter the count again.
                        if (deliveryCarrierId == 14 && cashOnDelivery && inputNumberOfPackages.intValue() > 1) {
                            AlertDialog alert = CommonFunctions.getAlertWithMessage(getString(R.string.alert_only_one_package_if_cod_and_gls_austria), null, R.drawable.ic_info_outline_white_48dp, ContextCompat.getColor(IssuePickingPositionDetailsActivityRefactored.this, R.color.default_blue), IssuePickingPositionDetailsActivityRefactored.this, null);
                            if (!isFinishing()) {
                                alert.show();
                            }
                        } else {
                            // The count is saved first in every accepted case, so it is stored
                            // even when no package type, payer or service step follows.
                            requestSetNumberOfPackages(currentHead.id, inputNumberOfPackages.intValue());
                            // A count of 0 skips package types. packageTypes is filled
                            // asynchronously by getPackageTypes, so if that answer has not arrived
                            // yet the list is still empty and the flow falls through to the
                            // consignment payer checks.
                            if (packageTypes != null && packageTypes.size() > 0 && inputNumberOfPackages.intValue() > 0)
                            {
                                simpleAmountInput.dismiss();
                                showPackageTypesDialog(inputNumberOfPackages.intValue());
                            }
                            else if (deliveryCarrierId == 13 && chooseConsignmentPayer == 1) {
                                showConsignmentPayerDialog();
                            } else if (deliveryCarrierId == 13 && chooseConsignmentPayer == 0) {
                                updateConsignmentPayer(currentHead.id, 0);
                            }

                        }
                    },
                    () -> {
                    }
            );
            // Package counts are whole numbers.
            simpleAmountInput.isAllowDecimal(false);
            simpleAmountInput.show();
        }
    }

    private void showConsignmentPayerDialog() {
        // A payer of -1 means nothing was chosen, so nothing is sent and the document is not
        // closed.
        new DeliveryServicesChooseConsignmentPayer(this, payer -> {
            if (payer != -1) {
                updateConsignmentPayer(currentHead.id, payer);
            }
        }, () -> {
        }).show();
    }

    private void showPackageTypesDialog(int numberOfPackages) {
        // Reached only from the number-of-packages callback after it checked that packageTypes is
        // not empty, so get(0) has an element. If this dialog is already open, or the first type
        // has no Id, no choice is offered and closing the document is requested directly.
        if ((packageTypeInput != null && packageTypeInput.isShowing()) || packageTypes.get(0).Id == null) {
            requestCloseDocument(currentHead);
        } else if (packageTypes.size() > 0 && packageTypes.get(0).DeliveryMethodCode != null && DPDCodes.contains((String) packageTypes.get(0).DeliveryMethodCode)) {
            // For delivery methods in DPDCodes no dialog is shown. Every type whose
            // DeliveryMethodCode equals its DeliveryCarrierPackageTypesCode is sent, stored and
            // followed by a close request. Two matches send two types and request closing twice;
            // with no match nothing is sent and the document stays open.
            for (ResponsePackageTypes pt : packageTypes) {
                if (pt.DeliveryMethodCode.equals(pt.DeliveryCarrierPackageTypesCode)) {
                    sendPackageType(currentHead.id, Integer.parseInt(pt.Id));
                    packageTypeGlobal = Integer.parseInt(pt.Id);
                    requestCloseDocument(currentHead);
                }

            }
        } else {
            // For carrier ids 3 and 20, a single type is sent without asking. The delivery
            // services dialog follows only if services were loaded; otherwise the method returns
            // and no close is requested here.
            if (packageTypes.size() == 1 && (deliveryCarrierId == 3 || deliveryCarrierId == 20)) {
                //only one package type, so there is nothing to choose
                sendPackageType(currentHead.id, Integer.parseInt(packageTypes.get(0).Id));
                packageTypeGlobal = Integer.parseInt(packageTypes.get(0).Id);

                if (deliveryServices != null && deliveryServices.size() > 0) {
                    showDeliveryServices(numberOfPackages);
                }

                return;
            }
            else if (packageTypes.size() == 1 && deliveryCarrierId == 19) {
                sendPackageType(currentHead.id, Integer.parseInt(packageTypes.get(0).Id));
                requestCloseDocument(currentHead);
                return;
            }

            // This stays empty unless the matching default is non-null and positive.
            String defaultPackageType = "";

            // The preselected type depends on the count and the destination. A count of 1 uses the
            // Single defaults and a count above 1 uses the Multiple defaults. The country comes
            // from the delivery customer when delivery_customer_name is non-empty, otherwise from
            // the customer. The destination is domestic when the code is "SI" or the country is
            // "Slovenija/Slovenia" or "SI". Example: 3 packages, empty delivery name and
            // customer_country_code "SI" give DomesticMultiple.
            if (numberOfPackages == 1) {
                if (currentHead.delivery_customer_name != null && !currentHead.delivery_customer_name.isEmpty()) {
                    if ((currentHead.delivery_customer_country_code != null && currentHead.delivery_customer_country_code.equals("SI"))
                            || (currentHead.delivery_customer_country != null && (currentHead.delivery_customer_country.equals("Slovenija/Slovenia") || currentHead.delivery_customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticSingle != null && defaultPackageTypes.DomesticSingle > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticSingle.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalSingle != null && defaultPackageTypes.InternationalSingle > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalSingle.toString();
                        }
                    }
                } else {
                    if ((currentHead.customer_country_code != null && currentHead.customer_country_code.equals("SI"))
                            || (currentHead.customer_country != null && (currentHead.customer_country.equals("Slovenija/Slovenia") || currentHead.customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticSingle != null && defaultPackageTypes.DomesticSingle > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticSingle.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalSingle != null && defaultPackageTypes.InternationalSingle > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalSingle.toString();
                        }
                    }
                }

            } else if (numberOfPackages > 1) {
                if (currentHead.delivery_customer_name != null && !currentHead.delivery_customer_name.isEmpty()) {
                    if ((currentHead.delivery_customer_country_code != null && currentHead.delivery_customer_country_code.equals("SI"))
                            || (currentHead.delivery_customer_country != null && (currentHead.delivery_customer_country.equals("Slovenija/Slovenia") || currentHead.delivery_customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticMultiple != null && defaultPackageTypes.DomesticMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticMultiple.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalMultiple != null && defaultPackageTypes.InternationalMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalMultiple.toString();
                        }
                    }
                } else {
                    if ((currentHead.customer_country_code != null && currentHead.customer_country_code.equals("SI"))
                            || (currentHead.customer_country != null && (currentHead.customer_country.equals("Slovenija/Slovenia") || currentHead.customer_country.equals("SI")))) {
                        //domestic delivery
                        if (defaultPackageTypes.DomesticMultiple != null && defaultPackageTypes.DomesticMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.DomesticMultiple.toString();
                        }

                    } else {
                        //international delivery
                        if (defaultPackageTypes.InternationalMultiple != null && defaultPackageTypes.InternationalMultiple > 0) {
                            defaultPackageType = defaultPackageTypes.InternationalMultiple.toString();
                        }
                    }
                }
            }

            packageTypeInput = new PackageTypesInput(packageTypes
                    , numberOfPackages
                    , defaultPackageType
                    , IssuePickingPositionDetailsActivityRefactored.this
                    , getString(R.string.package_types_input_package_type_header)
                    , inputPackageType -> {
                // The chosen type is sent and stored in packageTypeGlobal before branching,
                // because showDeliveryServices reads packageTypeGlobal to ask for supported
                // services.
                sendPackageType(currentHead.id, inputPackageType);
                packageTypeGlobal = inputPackageType;

                if (deliveryServices != null && deliveryServices.size() > 0) {
                    // The dialog is dismissed only when handing over to delivery services. When
                    // the document is closed instead, the dialog is left as it is.
                    packageTypeInput.dismiss();
                    showDeliveryServices(numberOfPackages);
                } else {
                    requestCloseDocument(currentHead);
                }
            }
                    , () -> {
            }
            );
            packageTypeInput.show();
        }
    }

    /**
     * Asynchronous. The list is replaced only by a non-error, non-null body; otherwise it keeps
     * its previous value, which starts out empty.
     */
    public void getPackageTypes(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<List<ResponsePackageTypes>> getPackageTypes =
                service.getPackageTypes(currentDocumentHeadId);

        getPackageTypes.enqueue(new Callback<List<ResponsePackageTypes>>() {
            @Override
            public void onResponse(Call<List<ResponsePackageTypes>> call, Response<List<ResponsePackageTypes>> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    packageTypes = response.body();
                }

            }

            @Override
            public void onFailure(Call<List<ResponsePackageTypes>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * Waits for the server's answer. Returns true only when the server explicitly answers true;
     * error responses and failed requests give false.
     */
    public boolean getCashOnDelivery(int currentDocumentHeadId) {
        Log.e("Thread ", Thread.currentThread().getName());

        // ThreadPool has only 1 thread
        ExecutorService exService = Executors.newFixedThreadPool(1);

        // submit method return Future object
        Future<Boolean> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<Boolean> request = service.getCashOnDelivery(currentDocumentHeadId);
            Response<Boolean> response = request.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }

            return false;
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            boolean result = future.get();    // wait
            if (result)
                return result;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }

        return false;
    }

    /**
     * Waits for the server's answer. An error response, an empty body or a failed request gives
     * -1, the same value deliveryCarrierId starts with.
     */
    public int getDeliveryCarrierId(int currentDocumentHeadId) {
        Log.e("Thread ", Thread.currentThread().getName());

        // ThreadPool has only 1 thread
        ExecutorService exService = Executors.newFixedThreadPool(1);

        // submit method return Future object
        Future<Integer> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<Integer> request = service.getDeliveryCarrierId(currentDocumentHeadId);
            Response<Integer> response = request.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }

            return -1;
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            Integer result = future.get();    // wait
            if (result != null)
                return result;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }

        return -1;
    }

    /**
     * Waits for the server's answer. chooseConsignmentPayer is changed only by a non-null answer
     * and otherwise keeps its previous value.
     */
    public void getConsignmentPayerSetting(int currentDocumentHeadId) {
        // ThreadPool has only 1 thread
        ExecutorService exService = Executors.newFixedThreadPool(1);

        // submit method return Future object
        Future<Integer> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<Integer> request = service.getConsignmentPayerSetting(currentDocumentHeadId);
            Response<Integer> response = request.execute();
            if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }
            return null;
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            Integer result = future.get();    // wait
            if (result != null)
                chooseConsignmentPayer = result;
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }


    }

    /**
     * Closing the document is requested only when the server confirms the update with true.
     */
    public void updateConsignmentPayer(int currentDocumentHeadId, int payer) {
        RequestConsignmentPayer consignmentPayer =
                new RequestConsignmentPayer();
        consignmentPayer.DocumentHeadId = currentDocumentHeadId;
        consignmentPayer.Payer = payer;

        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<ResponseBoolean> sendConsignmentPayer =
                service.updateConsignmentPayer(consignmentPayer);

        sendConsignmentPayer.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) &&
                        response.body() != null &&
                        response.body().boolVal) {
                    requestCloseDocument(currentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Asynchronous. Until the answer arrives deliveryServices stays empty, and the package type
     * steps then skip the services dialog.
     */
    public void getDeliveryServices(int currentDocumentHeadId) {
        RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);

        Call<List<ResponseAdditionalServices>> getDeliveryServices =
                service.getDeliveryServices(currentDocumentHeadId);

        getDeliveryServices.enqueue(new Callback<List<ResponseAdditionalServices>>() {
            @Override
            public void onResponse(Call<List<ResponseAdditionalServices>> call, Response<List<ResponseAdditionalServices>> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    deliveryServices = response.body();
                }

            }

            @Override
            public void onFailure(Call<List<ResponseAdditionalServices>> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * The request includes deliveryCarrierId, so the carrier id has to be loaded first; otherwise
     * the request is sent with -1.
     */
    public void getDefaultPackageTypes(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<ResponseDefaultPackageTypes> getDefaultPackageTypes =
                service.getDefaultPackageTypes(currentDocumentHeadId, deliveryCarrierId);

        getDefaultPackageTypes.enqueue(new Callback<ResponseDefaultPackageTypes>() {
            @Override
            public void onResponse(Call<ResponseDefaultPackageTypes> call, Response<ResponseDefaultPackageTypes> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) && response.body() != null) {
                    defaultPackageTypes = response.body();

                }

            }

            @Override
            public void onFailure(Call<ResponseDefaultPackageTypes> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }


    /**
     * As with the consignment payer, the document is closed only on a confirmed true answer.
     */
    public void sendDeliveryCarrierServices(int currentDocumentHeadId, List<ResponseAdditionalServices> deliveryServices) {
        RequestDocumentDeliveryServices deliveryCarrierServices = new RequestDocumentDeliveryServices();
        deliveryCarrierServices.DocumentHeadId = currentDocumentHeadId;
        deliveryCarrierServices.IdDeliveryCarrier = 3;

        deliveryCarrierServices.Services = deliveryServices;

        RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);

        Call<ResponseBoolean> sendDeliveryServices = service.updateDocumentDeliveryServices(deliveryCarrierServices);

        sendDeliveryServices.enqueue(new Callback<ResponseBoolean>() {
            @Override
            public void onResponse(Call<ResponseBoolean> call, Response<ResponseBoolean> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response) &&
                        response.body() != null &&
                        response.body().boolVal) {
                    requestCloseDocument(currentHead);
                }
            }

            @Override
            public void onFailure(Call<ResponseBoolean> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });
    }

    /**
     * Waits until the server answers before returning, so a following close request comes after
     * the type is stored. A false answer is only logged and does not stop the caller's flow.
     */
    public void sendPackageType(int currentDocumentHeadId, int packageType) {
        RequestDocumentDeliveryServices deliveryCarrierServices = new RequestDocumentDeliveryServices();
        deliveryCarrierServices.DocumentHeadId = currentDocumentHeadId;
        deliveryCarrierServices.PackageType = packageType;

        ExecutorService exService = Executors.newFixedThreadPool(1);
        Future<ResponseBoolean> future = exService.submit(() -> {
            RestInterface service = WebService.createService(RestInterface.class, SERVER_ENDING, this);
            Call<ResponseBoolean> sendPackageType = service.setPackageType(deliveryCarrierServices);
            Response<ResponseBoolean> response = sendPackageType.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(this, response)) {
                return response.body();
            }
            return null;
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            ResponseBoolean result = future.get();    // wait
            if (result != null) {
                if (!result.boolVal) {
                    Log.e("sendPackageType", getString(R.string.sendPackageType_error));
                }
            }
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(this, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(this, ex);
        }
    }

    //DELIVERY SERVICES DIALOG
    private void showDeliveryServices(int numberOfPackages) {
        if (deliveryServices != null) {

            if (deliveryServicesInput == null || !deliveryServicesInput.isShowing()) {
                // This blocks until the server answers. A null result means the request failed,
                // and the method returns without closing. An empty result closes the document in
                // the else branch below.
                List<String> supportedServices = getSupportedServices(packageTypeGlobal);
                if (supportedServices == null) {
                    return;
                }

                if (supportedServices.size() > 0) {
                    deliveryServicesInput = new DeliveryServicesInput(deliveryServices
                            , noteMessage
                            , checkedServices
                            , supportedServices
                            , numberOfPackages
                            , packageTypeGlobal
                            , upnDefaultSetting
                            , deliveryCarrierId
                            , activity
                            , inputDeliveryServices -> {
                        sendDeliveryCarrierServices(currentHead.id, inputDeliveryServices);
                    }, () -> {
                    });
                    deliveryServicesInput.show();

                    // The fragile flag is applied only when the position's quantity over all
                    // locations is above zero, and only after the dialog is shown.
                    if (fragile && currentPosition.getDocument_Position_Sum_All_Locations().compareTo(BigDecimal.ZERO) > 0) {
                        deliveryServicesInput.isFragile();
                    }

                } else {
                    //moze se desi da package type nema podrzanih servisa, tada moramo zakljuciti picking
                    requestCloseDocument(currentHead);
                }
            }
        }
    }

    /**
     * Returns the server list, which may be empty, or null on an error response or a failed
     * request. The call waits on the calling thread until the answer arrives.
     */
    public List<String> getSupportedServices(int packageType) {

        List<String> deliveryServices = new ArrayList<>();
        //region request send deliveryServices
        ExecutorService exService = Executors.newFixedThreadPool(1);
        Future<List<String>> future = exService.submit(() -> {
            Call<List<String>> getSupportedServices = WebService.createService(RestInterface.class, SERVER_ENDING, this).getSupportedServices(packageType, deliveryCarrierId);
            Response<List<String>> response = getSupportedServices.execute();

            if (response.body() != null && !CommonFunctions.requestIsErrorJson(activity, response)) {
                return response.body();
            }
            return null;
        });
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, activity);
            List<String> result = future.get();    // wait
            if (result != null) {
                return result;
            }
        } catch (InterruptedException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        } catch (ExecutionException ex) {
            CommonFunctions.requestShowFailure(activity, ex);
        }
        //endregion
        return null;
    }

    /**
     * Asynchronous. The previously held checked services are replaced only by a non-error,
     * non-null body.
     */
    public void getCheckedDeliveryServices(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<RequestDocumentDeliveryServices> getCheckedDeliveryServices =
                service.getCheckedDeliveryServices(currentDocumentHeadId);

        getCheckedDeliveryServices.enqueue(new Callback<RequestDocumentDeliveryServices>() {
            @Override
            public void onResponse(Call<RequestDocumentDeliveryServices> call, Response<RequestDocumentDeliveryServices> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                    if (response.body() != null)
                        checkedServices = response.body().CheckedServices;
                }

            }

            @Override
            public void onFailure(Call<RequestDocumentDeliveryServices> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }

    /**
     * Asynchronous. An error response leaves upnDefaultSetting at its previous value, which starts
     * at 0.
     */
    public void getUpnDefaultSetting(int currentDocumentHeadId) {
        RestInterface service = WebService
                .createService(RestInterface.class, SERVER_ENDING, this);

        Call<Integer> getUpnDefaultSetting =
                service.getUpnDefaultSetting(currentDocumentHeadId);

        getUpnDefaultSetting.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!CommonFunctions.requestIsErrorJson(activity, response)) {
                    upnDefaultSetting = response.body();
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                CommonFunctions.requestShowFailure(activity, t);
            }
        });

    }
    //endregion
    //endregion
}
