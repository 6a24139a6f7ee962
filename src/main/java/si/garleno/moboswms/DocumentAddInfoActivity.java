package si.garleno.moboswms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.documents.issue.picking.IssuePickingDocumentPositionsActivity;
import si.garleno.moboswms.domain.CustomField;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentAddInfo;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;

/**
 * The additional information of a new document for an order (DOCUMENT_ADD_INFO, PICKING_DOCUMENT):
 * customer, payer and locations as given, and the menu's custom fields (up to two, each with an
 * optional date) to fill in. Confirm creates the document for the order (createDocumentHead) and
 * opens its issue picking positions in place of this screen.
 */
public class DocumentAddInfoActivity extends AppCompatActivity {

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    ResponseDocumentAddInfo mAddInfo;
    ResponsePickingDocument mPickingDocument;
    final EditText[] etCustomFields = new EditText[2];
    final EditText[] etCustomFieldDates = new EditText[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_add_info);
        setSupportActionBar(findViewById(R.id.activity_document_add_info_toolbar));
        setTitle(R.string.document_add_info_title);
        mAddInfo = getIntent().getParcelableExtra("DOCUMENT_ADD_INFO");
        mPickingDocument = getIntent().getParcelableExtra("PICKING_DOCUMENT");
        etCustomFields[0] = findViewById(R.id.activity_document_add_info_et_custom_field_1);
        etCustomFieldDates[0] = findViewById(R.id.activity_document_add_info_et_custom_field_1_date);
        etCustomFields[1] = findViewById(R.id.activity_document_add_info_et_custom_field_2);
        etCustomFieldDates[1] = findViewById(R.id.activity_document_add_info_et_custom_field_2_date);

        ((TextView) findViewById(R.id.activity_document_add_info_tv_customer)).setText(getString(R.string.document_add_info_customer,
                join(mAddInfo.customer_code, mAddInfo.customer_name, mAddInfo.customer_address, mAddInfo.customer_postal_code, mAddInfo.customer_postal_code_city)));
        ((TextView) findViewById(R.id.activity_document_add_info_tv_payer)).setText(getString(R.string.document_add_info_payer,
                join(mAddInfo.customer_payer_code, mAddInfo.customer_payer_name, mAddInfo.customer_payer_address, mAddInfo.customer_payer_postal_code, mAddInfo.customer_payer_postal_code_city)));
        ((TextView) findViewById(R.id.activity_document_add_info_tv_locations)).setText(getString(R.string.document_add_info_locations,
                join(mAddInfo.location_from_code, mAddInfo.location_from_name), join(mAddInfo.location_to_code, mAddInfo.location_to_name)));
        for (int i = 0; i < 2; i++) {
            CustomField field = customField(i);
            if (field == null || !field.visible) continue;
            etCustomFields[i].setVisibility(View.VISIBLE);
            etCustomFields[i].setHint(field.name);
            etCustomFields[i].setEnabled(field.editable);
            if (field.date_selection) {
                etCustomFieldDates[i].setVisibility(View.VISIBLE);
                etCustomFieldDates[i].setHint(field.name + " (" + DATE_FORMAT + ")");
                etCustomFieldDates[i].setEnabled(field.editable);
            }
        }
        findViewById(R.id.activity_document_add_info_btn_confirm).setOnClickListener(v -> confirm());
    }

    private CustomField customField(int index) {
        return mAddInfo.custom_field_list != null && mAddInfo.custom_field_list.size() > index ? mAddInfo.custom_field_list.get(index) : null;
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (text.length() > 0) text.append(", ");
            text.append(part);
        }
        return text.toString();
    }

    private static Date date(EditText editText) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(editText.getText().toString().trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private void confirm() {
        String[] values = new String[2];
        Date[] dates = new Date[2];
        for (int i = 0; i < 2; i++) {
            CustomField field = customField(i);
            if (field == null || !field.visible) continue;
            values[i] = etCustomFields[i].getText().toString().trim();
            dates[i] = field.date_selection ? date(etCustomFieldDates[i]) : null;
            if ((field.obligatory && values[i].isEmpty()) || (field.obligatory_date_selection && dates[i] == null)) {
                CommonFunctions.getAlertWithMessage(getString(R.string.document_add_info_obligatory, field.name), null, R.drawable.ic_warning_white_48dp, this, null).show();
                return;
            }
            if (values[i].isEmpty()) values[i] = null;
        }

        RequestDocumentHead request = new RequestDocumentHead();
        request.document_erp_setting_id = mAddInfo.document_erp_setting_id;
        request.customer_id = mAddInfo.customer_id;
        request.customer_department_id = mAddInfo.department_id;
        request.id_location_from = mAddInfo.location_from_id;
        request.id_location_to = mAddInfo.location_to_id;
        request.worker_id = Session.getWorker(getApplicationContext()).getId_user();
        request.custom_field_1 = values[0];
        request.setCustomField1Date(dates[0]);
        request.custom_field_2 = values[1];
        request.setCustomField2Date(dates[1]);

        WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", this)
                .createDocumentHead(request, mPickingDocument.id)
                .enqueue(new Callback<ResponseDocumentHead>() {
                    @Override
                    public void onResponse(Call<ResponseDocumentHead> call, Response<ResponseDocumentHead> response) {
                        if (!CommonFunctions.requestIsErrorJson(DocumentAddInfoActivity.this, response) && response.body() != null)
                            openPositions(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDocumentHead> call, Throwable t) {
                        CommonFunctions.requestShowFailure(DocumentAddInfoActivity.this, t);
                    }
                });
    }

    private void openPositions(ResponseDocumentHead head) {
        Intent intent = new Intent(this, IssuePickingDocumentPositionsActivity.class);
        intent.putExtra("DOCUMENT_HEAD", head);
        intent.putExtra("SOURCE_ACTIVITY", getIntent().getStringExtra("SOURCE_ACTIVITY"));
        Serializable menus = getIntent().getSerializableExtra("WORKER_MENU_LIST");
        if (menus != null) intent.putExtra("WORKER_MENU_LIST", menus);
        intent.putExtra("PACKAGE_DATE_POSITION", getIntent().getLongExtra("PACKAGE_DATE_POSITION", 0));
        startActivity(intent);
        finish();
    }
}
