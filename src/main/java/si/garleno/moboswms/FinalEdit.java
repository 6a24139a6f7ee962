package si.garleno.moboswms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.DeliveryServicesInput;
import si.garleno.moboswms.SupportClasses.PostalDeliveryFunctions;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestConsignmentPayer;
import si.garleno.moboswms.domain.request.RequestDocumentDeliveryServices;
import si.garleno.moboswms.domain.response.ResponseAdditionalServices;
import si.garleno.moboswms.domain.response.ResponseBoolean;
import si.garleno.moboswms.domain.response.ResponseCustomHTTPErrorDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePackageTypes;

/**
 * The closing screen of a document (DOCUMENT_HEAD): the document with the number of packages (when
 * document setting 1006 is 1) and the courier data of the preload (package type, the delivery
 * services the type supports, FRAGILE ticking the fragile service, the consignment payer), stored
 * and the document closed on the server. Answers RESULT_OK when closed, RESULT_ERROR with
 * ERROR_MESSAGE when the server refused, and RESULT_LEGACY_CLOSE when the preload holds no courier
 * data of this document (the caller then closes through its own dialogs). A document that already
 * has a courier package number closes as it is.
 */
public class FinalEdit extends AppCompatActivity {

    public static final int RESULT_ERROR = 15;
    public static final int RESULT_LEGACY_CLOSE = 16;

    private ResponseDocumentHead head;
    private PostalDeliveryFunctions.CourierData data;
    private boolean fragile;
    private boolean hasCourierNumber;
    private LinearLayout llPackages;
    private EditText etPackages;
    private Spinner spPackageType;
    private LinearLayout llServices;
    private LinearLayout llPayer;
    private RadioGroup rgPayer;
    private Button btnClose;
    private Map<String, CheckBox> serviceBoxes = new HashMap<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("pref_header_language", Locale.getDefault().getLanguage());
        if (language == null || language.isEmpty() || language.equals("default"))
            language = Locale.getDefault().getLanguage();
        super.attachBaseContext(ContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        head = getIntent().getParcelableExtra("DOCUMENT_HEAD");
        fragile = getIntent().getBooleanExtra("FRAGILE", false);
        data = PostalDeliveryFunctions.Companion.getCourierData();
        if (data == null || data.getDocumentHeadId() != head.id) {
            setResult(RESULT_LEGACY_CLOSE);
            finish();
            return;
        }
        setContentView(R.layout.activity_final_edit);
        setSupportActionBar(findViewById(R.id.activity_final_edit_toolbar));
        setTitle(R.string.final_edit_title);
        llPackages = findViewById(R.id.activity_final_edit_ll_packages);
        etPackages = findViewById(R.id.activity_final_edit_et_packages);
        spPackageType = findViewById(R.id.activity_final_edit_sp_package_type);
        llServices = findViewById(R.id.activity_final_edit_ll_services);
        llPayer = findViewById(R.id.activity_final_edit_ll_payer);
        rgPayer = findViewById(R.id.activity_final_edit_rg_payer);
        btnClose = findViewById(R.id.activity_final_edit_btn_close);

        ((TextView) findViewById(R.id.activity_final_edit_tv_document)).setText(head.document_wms_head + " / " + head.erp_head_number
                + (head.customer_name != null ? "\n" + head.customer_name : ""));
        hasCourierNumber = data.getCourierPackageNumber() != null && !data.getCourierPackageNumber().isEmpty();
        TextView tvCourier = findViewById(R.id.activity_final_edit_tv_courier);
        if (hasCourierNumber || data.getCashOnDelivery()) {
            tvCourier.setText(hasCourierNumber ? getString(R.string.final_edit_courier_package_number, data.getCourierPackageNumber())
                    : getString(R.string.final_edit_cash_on_delivery));
            tvCourier.setVisibility(View.VISIBLE);
        }
        if (!hasCourierNumber) {
            int packages = head.number_of_packages != null && head.number_of_packages > -1 ? head.number_of_packages : 1;
            if (Session.getDocumentSetting(1006, this).getIntValue() == 1) {
                etPackages.setText(String.valueOf(packages));
                llPackages.setVisibility(View.VISIBLE);
            }
            showPackageTypes(packages);
            if (data.getDeliveryCarrierId() == PostalDeliveryFunctions.CARRIER_CONSIGNMENT_PAYER && data.getConsignmentPayerSetting() == 1) {
                llPayer.setVisibility(View.VISIBLE);
            }
        }
        if (getIntent().getBooleanExtra("CONTINUE_TO_NEXT_ORDER", false)) btnClose.setText(R.string.final_edit_close_next_order);
        btnClose.setOnClickListener(v -> close());
    }

    /** The carrier's package types, the suggested one chosen; choosing one shows its services. */
    private void showPackageTypes(int packages) {
        List<ResponsePackageTypes> types = data.getPackageTypes();
        if (types.isEmpty() || types.get(0).Id == null) return;
        List<String> labels = new ArrayList<>();
        String suggestion = PostalDeliveryFunctions.suggestedPackageType(head, packages, data.getDefaultPackageTypes());
        int selected = 0;
        for (ResponsePackageTypes type : types) {
            if (type.Id.equals(suggestion)) selected = labels.size();
            labels.add(type.DeliveryCarrierPackageTypesCode != null ? type.DeliveryCarrierPackageTypesCode : type.Id);
        }
        spPackageType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        spPackageType.setSelection(selected);
        spPackageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showServices(Integer.parseInt(types.get(position).Id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.activity_final_edit_ll_package_type).setVisibility(View.VISIBLE);
    }

    /** The delivery services that the package type supports, with the document's checked ones ticked. */
    private void showServices(int packageType) {
        if (data.getDeliveryServices().isEmpty()) return;
        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .getSupportedServices(packageType, data.getDeliveryCarrierId()).enqueue(new Callback<List<String>>() {
                    @Override
                    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                        if (CommonFunctions.requestIsErrorJson(FinalEdit.this, response) || response.body() == null) return;
                        for (CheckBox box : serviceBoxes.values()) llServices.removeView(box);
                        serviceBoxes = DeliveryServicesInput.addServiceBoxes(llServices, data.getDeliveryServices(), response.body(),
                                data.getCheckedServices(), data.getUpnDefaultSetting());
                        CheckBox fragileBox = serviceBoxes.get(PostalDeliveryFunctions.SERVICE_FRAGILE);
                        if (fragile && fragileBox != null) fragileBox.setChecked(true);
                        llServices.setVisibility(serviceBoxes.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<List<String>> call, Throwable t) {
                        CommonFunctions.requestShowFailure(FinalEdit.this, t);
                    }
                });
    }

    /**
     * Stores the number of packages, the package type, the services and the payer that are shown,
     * then closes the document; the answer goes back to the caller.
     */
    private void close() {
        int packages = 0;
        boolean packagesShown = llPackages.getVisibility() == View.VISIBLE;
        if (packagesShown) {
            try {
                packages = Integer.parseInt(etPackages.getText().toString().trim());
            } catch (NumberFormatException e) {
                etPackages.setError(getString(R.string.amount_input_invalid));
                return;
            }
        }
        boolean typeShown = findViewById(R.id.activity_final_edit_ll_package_type).getVisibility() == View.VISIBLE;
        Integer packageType = typeShown ? Integer.valueOf(data.getPackageTypes().get(spPackageType.getSelectedItemPosition()).Id) : null;
        List<ResponseAdditionalServices> services = serviceBoxes.isEmpty() ? null : DeliveryServicesInput.checked(data.getDeliveryServices(), serviceBoxes);
        // The payer carrier's documents always get a payer: the sender unless the recipient is chosen.
        Integer payer = hasCourierNumber || data.getDeliveryCarrierId() != PostalDeliveryFunctions.CARRIER_CONSIGNMENT_PAYER ? null
                : llPayer.getVisibility() == View.VISIBLE && rgPayer.getCheckedRadioButtonId() == R.id.activity_final_edit_rb_recipient
                ? PostalDeliveryFunctions.PAYER_RECIPIENT : PostalDeliveryFunctions.PAYER_SENDER;
        int packageCount = packages;
        int user = Session.getWorker(this).getId_user();
        RestInterface api = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this);
        btnClose.setEnabled(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String error = null;
            try {
                if (packagesShown) answer(api.setNumberOfPackagesOnDocumentHead(head.id, packageCount, user));
                RequestDocumentDeliveryServices request = new RequestDocumentDeliveryServices();
                request.DocumentHeadId = head.id;
                if (packageType != null) {
                    request.PackageType = packageType;
                    answer(api.setPackageType(request));
                }
                if (services != null) {
                    request.IdDeliveryCarrier = data.getDeliveryCarrierId();
                    request.Services = services;
                    answer(api.updateDocumentDeliveryServices(request));
                }
                if (payer != null) {
                    RequestConsignmentPayer payerRequest = new RequestConsignmentPayer();
                    payerRequest.DocumentHeadId = head.id;
                    payerRequest.Payer = payer;
                    answer(api.updateConsignmentPayer(payerRequest));
                }
                if (!answer(api.closeDocumentHead(user, head.id, 0))) error = getString(R.string.final_edit_not_closed);
            } catch (IOException e) {
                error = e.getMessage();
            }
            String message = error;
            runOnUiThread(() -> {
                if (message == null) setResult(Activity.RESULT_OK);
                else setResult(RESULT_ERROR, new Intent().putExtra("ERROR_MESSAGE", message));
                finish();
            });
        });
        executor.shutdown();
    }

    /** The server's answer; a refusal throws with its detail. */
    private boolean answer(Call<ResponseBoolean> call) throws IOException {
        Response<ResponseBoolean> response = call.execute();
        if (!response.isSuccessful()) {
            String body = response.errorBody() != null ? response.errorBody().string() : "";
            ResponseCustomHTTPErrorDetail error = CommonFunctions.getErrorFromResponseBody(body);
            throw new IOException(error == null ? body : error.eDetail != null ? error.eDetail : CommonFunctions.getMessageForCode(error.eCode, this));
        }
        return response.body() != null && response.body().boolVal;
    }
}
