package si.garleno.moboswms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.GS1Merge;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.GS1AssemblerContract;

/**
 * Assembles one GS1 from several scans (GS1AssemblerContract): each scanned code or fragment fills the
 * empty fields of the assembled GS1 (GS1Merge); a code that contradicts it overwrites it only when the
 * worker agrees. Confirm gives the assembled GS1 back as the GS1 extra; Back gives nothing.
 */
public class GS1AssemblerActivity extends AppCompatActivity {

    GS1 mAssembled;
    EditText etCode;
    TextView tvAssembled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs1_assembler);
        setSupportActionBar(findViewById(R.id.activity_gs1_assembler_toolbar));
        setTitle(R.string.action_gs1_assembler);
        etCode = findViewById(R.id.activity_gs1_assembler_et_code);
        tvAssembled = findViewById(R.id.activity_gs1_assembler_tv_assembled);
        mAssembled = (GS1) getIntent().getSerializableExtra(GS1AssemblerContract.EXTRA_GS1);
        etCode.setOnEditorActionListener((v, actionId, event) -> {
            onCodeScanned(etCode.getText().toString().trim());
            etCode.setText("");
            return true;
        });
        findViewById(R.id.activity_gs1_assembler_btn_clear).setOnClickListener(v -> {
            mAssembled = null;
            showAssembled();
        });
        findViewById(R.id.activity_gs1_assembler_btn_confirm).setOnClickListener(v -> confirm());
        showAssembled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BarcodeScanFlow.setBarcodeListener(barcode -> runOnUiThread(() -> onCodeScanned(barcode)), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BarcodeScanFlow.clearBarcodeListener();
    }

    void onCodeScanned(String barcode) {
        if (barcode.isEmpty()) return;
        GS1Parser parser = new GS1Parser();
        GS1 scanned = parser.parse(barcode, this);
        if (!scanned.isGS1()) scanned = parser.parseGs1Fragment(barcode, this);
        if (!scanned.isGS1() || scanned.getParsedAICount() <= 0) {
            CommonFunctions.getAlertWithMessage(getString(R.string.gs1_analyse_contains_no_relevant_data_warning), barcode, R.drawable.ic_warning_white_48dp, this, null).show();
            return;
        }
        if (mAssembled == null) {
            mAssembled = scanned;
        } else if (!GS1Merge.merge(mAssembled, scanned, false)) {
            GS1 conflicting = scanned;
            CommonFunctions.getAlertWithMessage(getString(R.string.gs1_assembler_conflict, barcode), null, R.drawable.ic_warning_white_48dp, this,
                    message -> {
                        GS1Merge.merge(mAssembled, conflicting, true);
                        showAssembled();
                    }, message -> { }).show();
        }
        showAssembled();
    }

    private void showAssembled() {
        StringBuilder text = new StringBuilder();
        if (mAssembled != null) {
            line(text, "SSCC", mAssembled.getSscc());
            line(text, "GTIN", mAssembled.getGtin());
            line(text, "LOT", mAssembled.getLot());
            line(text, "SN", mAssembled.getSerial());
            line(text, "PROD", mAssembled.getProdDate());
            line(text, "DUE", mAssembled.getDueDate());
            line(text, "BEST BEFORE", mAssembled.getBestBeforeDate());
            line(text, "EXP", mAssembled.getExpirationDate());
            line(text, "COUNT", mAssembled.getCount());
        }
        tvAssembled.setText(text.toString());
    }

    private static void line(StringBuilder text, String label, String value) {
        if (value != null && !value.isEmpty()) text.append(label).append(": ").append(value).append('\n');
    }

    private void confirm() {
        if (mAssembled == null) {
            setResult(RESULT_CANCELED);
        } else {
            GS1Merge.finalizeAssembled(mAssembled);
            setResult(RESULT_OK, new Intent().putExtra(GS1AssemblerContract.EXTRA_GS1, mAssembled));
        }
        finish();
    }
}
