/*
 * Lets a worker switch quick-mode options and choose a default quick-scan location. Each checkbox
 * is loaded from a stored boolean preference in onCreate and writes that preference back on every
 * click. The location can come from a stored barcode, from the document head passed in the intent,
 * from a hardware scan (key events or BarcodeScanFlow) or from the typed-entry dialog. All of
 * these go through requestGetLocation, which looks the code up on the web service and, when the
 * location fits the optional zone, stores it and turns the location row green.
 */
package si.garleno.moboswms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumStyles;
import si.garleno.moboswms.Interfaces.RestMasterInterface;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.SupportClasses.CommonFunctions;
import si.garleno.moboswms.SupportClasses.ContextWrapper;
import si.garleno.moboswms.SupportClasses.IFC;
import si.garleno.moboswms.SupportClasses.InputLocationDialog;
import si.garleno.moboswms.documents.issue.QuickScanIssueFlow;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseInventoryHead;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponsePickingDocument;
import si.garleno.moboswms.ui.component.DocumentPositionComposableKt;

public class QuickModeSettings extends AppCompatActivity {

    /**
     * Collects characters between key events and is reset after each Enter release that delivers a
     * scan.
     */
    public String scanBuffer = "";

    @BindView(R.id.cb_content_quick_mode_enabled)
    CheckBox cbQuickModeEnabled;

    @BindView(R.id.cb_content_quick_mode_enable_amount_from_gs1)
    CheckBox cbUseAmountFromGS1;

    @BindView(R.id.cb_content_quick_mode_enable_amount_in_pack_input)
    CheckBox cbUseAmountInPackage;

    @BindView(R.id.cb_content_quick_mode_enable_show_amount_input)
    CheckBox cbShowAmountInput;

    @BindView(R.id.cb_content_quick_mode_automatically_combine_gs1_codes)
    CheckBox cbAutomaticallyCombineGs1Codes;

    @BindView(R.id.cb_content_quick_mode_automatically_fill_expected_amount)
    CheckBox cbAutomaticallyFillExpectedAmount;

    @BindView(R.id.cb_content_quick_mode_show_all_rows)
    CheckBox cbShowAllRows;

    @BindView(R.id.cb_content_quick_mode_sort_by_scan_history)
    CheckBox cbSortByScanHistory;

    @BindView(R.id.cb_content_quick_mode_sscc_tracking)
    CheckBox cbSsccTracking;

    @BindView(R.id.content_quick_mode_settings_tv_location_code)
    TextView tvSelectedLocationCode;

    @BindView(R.id.content_quick_mode_settings_tv_location_title)
    TextView tvSelectedLocationTitle;

    @BindView(R.id.content_quick_mode_settings_ll_location)
    LinearLayout llLocation;

    /**
     * Used as the context inside Retrofit callbacks, where this refers to the anonymous callback.
     */
    Activity mActivity;

    /**
     * Taken from the intent and passed to every location lookup and to the entry dialog; also
     * checked against the stored quick-mode warehouse.
     */
    Integer mWarehouseId = null;
    /**
     * -1 means no menu-specific preference keys; only values above 0 read or write the per-menu
     * location keys.
     */
    int mWorkerMenuId = -1;
    /**
     * The concrete type of this head decides which checkboxes are shown and which document
     * location is used as the default.
     */
    Parcelable mCurrentHead = null;
    private ResponseLocation currentLocation;
    /**
     * True only after setLocationStyle(InputAccepted); every other style sets it back to false.
     */
    boolean locationConfirmed = false;
    /**
     * Null or 0 disables the zone check in requestGetLocation.
     */
    Integer idLocationZone = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Picks the UI language from the stored preference before any resources load, falling back
        // to the device language when the key is absent.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(newBase);
        String language = sharedPreferences.getString("pref_header_language", Locale.getDefault().getLanguage());

        // A stored value of "default" is swapped for the device language; any other value is used
        // directly as the language code for the wrapped context.
        if (language != null && !language.isEmpty() && language.equals("default"))
            language = Locale.getDefault().getLanguage();

        Locale newLocale = new Locale(language);
        Context context = ContextWrapper.wrap(newBase, newLocale);
        super.attachBaseContext(context);
    }

    // Collects keyboard-wedge scanner input until Enter is released
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With the hook flag off, every key goes through normal dispatch and nothing is buffered.
        if (IFC.scanDispatchHookEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    // Keys with no character, such as modifiers, yield 0 and are skipped. Passing
                    // the meta state makes shifted keys produce uppercase or symbol characters.
                    // The key-down still continues to normal dispatch.
                    if (event.getUnicodeChar(event.getMetaState()) != 0)
                        scanBuffer += String.valueOf((char) event.getUnicodeChar(event.getMetaState()));
                } else {
                    // Enter key-down is consumed while a scan is buffered so the focused view does
                    // not act on it; with an empty buffer it passes through.
                    if (!scanBuffer.isEmpty()) {
                        return true;
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Example: key-downs for "L", "1" and Enter leave "L1" in the buffer; the Enter
                // release sends "L1" to barcodeScannerFired and empties the buffer.
                if (!scanBuffer.isEmpty()) {
                    barcodeScannerFired(scanBuffer);
                    scanBuffer = "";
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_mode_settings);
        ButterKnife.bind(this);

        this.mActivity = this;

        // Bundle.getInt returns 0 for a missing key, so an absent zone extra becomes 0, which
        // turns the zone filter off.
        Bundle b = getIntent().getExtras();
        if (b != null){
            mWarehouseId = b.getInt("WAREHOUSE_ID");
            mWorkerMenuId = b.getInt("WORKER_MENU_ID", -1);
            mCurrentHead = b.getParcelable("DOCUMENT_HEAD");
            idLocationZone = b.getInt("ID_LOCATION_ZONE");
        }

        Toolbar toolbar = findViewById(R.id.activity_quick_mode_settings_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Each checkbox starts from its stored preference; nothing is saved until the user taps
        // one.
        cbQuickModeEnabled.setChecked(CommonFunctions.getBooleanPreference(this,"quickmode_enabled"));
        cbUseAmountInPackage.setChecked(CommonFunctions.getBooleanPreference(this,"quickmode_use_amount_in_package"));
        cbUseAmountFromGS1.setChecked(CommonFunctions.getBooleanPreference(this,"quickmode_use_amount_from_gs1"));
        cbShowAmountInput.setChecked(CommonFunctions.getBooleanPreference(this,"show_amount_input"));
        cbAutomaticallyCombineGs1Codes.setChecked(CommonFunctions.getBooleanPreference(this, "automatically_combine_gs1_codes"));
        cbAutomaticallyFillExpectedAmount.setChecked(CommonFunctions.getBooleanPreference(this, "automatically_fill_expected_amount"));
        cbShowAllRows.setChecked(CommonFunctions.getBooleanPreference(this, "quickmode_show_all_rows"));
        cbSortByScanHistory.setChecked(CommonFunctions.getBooleanPreference(this, "quickmode_scan_sort_by_scan_history"));
        // When the document setting read here equals 1, the SSCC checkbox still shows the stored
        // state but is locked.
        boolean ssccOn = Session.getDocumentSetting(1133, this).getIntValue() == 1;
        cbSsccTracking.setChecked(CommonFunctions.isQuickModeSsccTrackingEnabled(this));
        cbSsccTracking.setEnabled(!ssccOn);

        // The per-menu barcode is preferred; the shared barcode is the fallback when the menu id
        // is not positive or its value is empty.
        String loc = null;
        if (mWorkerMenuId > 0) {
            loc = CommonFunctions.getStringPreference(this, "quickmode_location_barcode_"+mWorkerMenuId);
        }
        if (loc == null || loc.isEmpty()) {
            loc = CommonFunctions.getStringPreference(this, "quickmode_location_barcode");
            // The shared location is valid only for the warehouse it was saved under. Example:
            // stored warehouse 3 while opening with 5 resets the warehouse id, barcode and
            // location id, so no location is restored.
            if (!mWarehouseId.equals(CommonFunctions.getIntPreference(this, "quickmode_warehouse_id"))) {
                CommonFunctions.setIntPreference(this, "quickmode_warehouse_id", -1);
                CommonFunctions.setStringPreference(this, "quickmode_location_barcode", "");
                CommonFunctions.setIntPreference(this, "quickmode_location_id", -1);
                loc = "";
            }
        }
        // Hidden by default; shown only for issue-type document heads and for picking documents of
        // types 31, 32 or 33.
        cbShowAmountInput.setVisibility(View.GONE);

        boolean hasIssueFlow = mCurrentHead instanceof ResponseDocumentHead &&
                QuickScanIssueFlow.isIssueDocumentType(((ResponseDocumentHead) mCurrentHead).id_document_type);

        if (hasIssueFlow) {
            // Issue documents pick from a source location, so the row title is changed to match.
            tvSelectedLocationTitle.setText(R.string.quick_issue_settings_source_location_title);
            cbShowAmountInput.setVisibility(View.VISIBLE);
        }

        if (mCurrentHead instanceof ResponseDocumentHead) {
            Integer docTypeId = ((ResponseDocumentHead) mCurrentHead).id_document_type;
            if (docTypeId != null && (docTypeId == 1 || docTypeId == 2))
                cbAutomaticallyFillExpectedAmount.setVisibility(View.GONE);
        }

        // Default location priority: the stored barcode, then the issue head's source location,
        // then another document head's target location, then the inventory head's location. A head
        // location is used only when it is not null and has no descendants.
        if (loc != null && !"".equals(loc))
            requestGetLocation(loc);
        else if (hasIssueFlow && !((ResponseDocumentHead) mCurrentHead).location_from_has_descendants && ((ResponseDocumentHead) mCurrentHead).location_from_barcode != null)
            requestGetLocation(((ResponseDocumentHead) mCurrentHead).location_from_barcode);
        else if (!hasIssueFlow && mCurrentHead instanceof ResponseDocumentHead && !((ResponseDocumentHead) mCurrentHead).location_to_has_descendants && ((ResponseDocumentHead) mCurrentHead).location_to_barcode != null)
            requestGetLocation(((ResponseDocumentHead) mCurrentHead).location_to_barcode);
        else if (mCurrentHead instanceof ResponseInventoryHead && !((ResponseInventoryHead) mCurrentHead).location_has_descendants && ((ResponseInventoryHead) mCurrentHead).location_barcode != null)
            requestGetLocation(((ResponseInventoryHead) mCurrentHead).location_barcode);

        // Both branches reset the row to yellow and unconfirmed. Any lookup started above is
        // asynchronous, so its response arrives after this and can still turn the row green.
        if (mCurrentHead instanceof ResponsePickingDocument) {
            int dt = ((ResponsePickingDocument) mCurrentHead).document_type_id;

            if (dt == 31 || dt == 32 || dt == 33) {
                cbShowAmountInput.setVisibility(View.VISIBLE);
            }
            setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Default);
        } else
            setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Default);

        // Each listener writes the checkbox's new state straight to its preference, so changes
        // persist even when the screen is left with Back.
        cbQuickModeEnabled.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "quickmode_enabled", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "quickmode_enabled", false);
            }
        });

        cbUseAmountInPackage.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "quickmode_use_amount_in_package", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "quickmode_use_amount_in_package", false);
            }
        });

        cbUseAmountFromGS1.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "quickmode_use_amount_from_gs1", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "quickmode_use_amount_from_gs1", false);
            }
        });

        cbShowAmountInput.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "show_amount_input", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "show_amount_input", false);
            }
        });

        cbAutomaticallyCombineGs1Codes.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "automatically_combine_gs1_codes", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "automatically_combine_gs1_codes", false);
            }
        });

        cbAutomaticallyFillExpectedAmount.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "automatically_fill_expected_amount", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "automatically_fill_expected_amount", false);
            }
        });

        cbShowAllRows.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "quickmode_show_all_rows", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "quickmode_show_all_rows", false);
            }
        });

        cbSortByScanHistory.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "quickmode_scan_sort_by_scan_history", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "quickmode_scan_sort_by_scan_history", false);
            }
        });

        // The initial SSCC state is read through CommonFunctions.isQuickModeSsccTrackingEnabled
        // rather than getBooleanPreference, while clicks write this key directly.
        cbSsccTracking.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()) {
                CommonFunctions.setBooleanPreference(this, "quickmode_sscc_tracking_enabled", true);
            } else {
                CommonFunctions.setBooleanPreference(this, "quickmode_sscc_tracking_enabled", false);
            }
        });
    }

    @OnClick(R.id.content_quick_mode_settings_ll_location)
    public void onLocationClick() {
        // Typed input goes through the same lookup as scans; the lot flag from the dialog is
        // ignored.
        InputLocationDialog.DialogListener listener = (enteredValue, isLot) -> requestGetLocation(enteredValue);
        // Stays -1 when the head is neither a document head nor an inventory head.
        int docHeadId = -1;
        if (mCurrentHead instanceof ResponseDocumentHead)
            docHeadId = ((ResponseDocumentHead)mCurrentHead).id;
        else if (mCurrentHead instanceof ResponseInventoryHead)
            docHeadId = ((ResponseInventoryHead)mCurrentHead).id;

        InputLocationDialog locationDialog = new InputLocationDialog(mWarehouseId, docHeadId, this, listener, "", idLocationZone);
        locationDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner listener exists only while the screen is resumed; onPause clears it so scans
        // do not reach this screen while it is hidden.
        BarcodeScanFlow.setBarcodeListener(this::barcodeScannerFired, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BarcodeScanFlow.clearBarcodeListener();
    }

    /**
     * Colours the location row by lookup state and keeps locationConfirmed in step, then picks a
     * black or white text colour that stays readable on that background.
     */
    private void setLocationStyle(EnumStyles.PositionDetailsCommonStyle style) {
        switch (style) {
            case InputRejected:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_red));
                locationConfirmed = false;
                break;

            case InputAccepted:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_green));
                locationConfirmed = true;
                break;

            case Default:
            case AwaitingConfirmation:
            case Focused:
                llLocation.setBackgroundColor(ContextCompat.getColor(this, R.color.default_yellow));
                locationConfirmed = false;
                break;
        }

        // setBackgroundColor leaves a ColorDrawable as the background, which makes this cast
        // valid. The weighted sum estimates perceived brightness on a 0 to 255 scale.
        double luminance = 0.299 * Color.red(((ColorDrawable) llLocation.getBackground()).getColor()) +
                0.587 * Color.green(((ColorDrawable) llLocation.getBackground()).getColor()) +
                0.114 * Color.blue(((ColorDrawable) llLocation.getBackground()).getColor());

        // Example: white (255, 255, 255) gives 255, above 186, so the text is black. Pure blue (0,
        // 0, 255) gives about 29, so the text is white.
        if (luminance > 186) {
            tvSelectedLocationCode.setTextColor(ContextCompat.getColor(this, R.color.default_black));
            tvSelectedLocationTitle.setTextColor(ContextCompat.getColor(this, R.color.default_black));
        } else {
            tvSelectedLocationCode.setTextColor(ContextCompat.getColor(this, R.color.default_white));
            tvSelectedLocationTitle.setTextColor(ContextCompat.getColor(this, R.color.default_white));
        }
    }

    public void barcodeScannerFired(String barcode) {
        // Every scan on this screen is treated as a location code.
        requestGetLocation(barcode);
    }

    private void onLocationFound(ResponseLocation newLocation) {
        // The row shows the barcode first, and the shared quick-mode location is stored for the
        // current warehouse. Per-menu copies are also written when a menu id is present.
        this.tvSelectedLocationCode.setText(newLocation.barcode);
        currentLocation = newLocation;
        setLocationStyle(EnumStyles.PositionDetailsCommonStyle.InputAccepted);
        CommonFunctions.setQuickModeLocation(this, mWarehouseId, newLocation.id, newLocation.barcode, newLocation.name);
        if (mWorkerMenuId > 0) {
            CommonFunctions.setStringPreference(this, "quickmode_location_barcode_"+mWorkerMenuId, newLocation.barcode);
            CommonFunctions.setIntPreference(this, "quickmode_location_id_"+mWorkerMenuId, newLocation.id);
        }
        // Runs last so that the position UI reads the location just saved.
        DocumentPositionComposableKt.updateQuickModeLocationBarcode(mActivity);
    }

    public void requestGetLocation(String code) {
        // A service is created for each lookup; the call is queued, and its callbacks run later on
        // the main thread.
        RestMasterInterface implementation = WebService.createService(RestMasterInterface.class, "AndroidCommonApi.svc/", this);
        Call<ResponseLocation> caller = implementation.getLocation(mWarehouseId, code, null, IFC.getWiFi_RSSI(), null);
        caller.enqueue(new Callback<ResponseLocation>() {
            @Override
            public void onResponse(Call<ResponseLocation> call, Response<ResponseLocation> response) {
                if (!CommonFunctions.requestIsErrorJson(mActivity, response, code) && response.body() != null) {
                    // Example: with zone 7, a location whose zone_1 or zone_2 is 7 is accepted.
                    // Any other location raises a warning naming the code and leaves the row style
                    // unchanged.
                    if (idLocationZone == null || idLocationZone == 0 || (response.body().id_location_zone_1 == idLocationZone || response.body().id_location_zone_2 == idLocationZone))
                        onLocationFound(response.body());
                    else
                        CommonFunctions.getAlertWithMessage(String.format(getString(R.string.BLX_143), code), null, R.drawable.ic_warning_white_48dp, mActivity, null).show();
                } else {
                    // An error response or an empty body puts the row back to yellow and
                    // unconfirmed.
                    setLocationStyle(EnumStyles.PositionDetailsCommonStyle.Default);
                }
            }
            @Override
            public void onFailure(Call<ResponseLocation> call, Throwable t) {
                // On a network failure, only the failure is reported; the row keeps its current
                // style and any previously accepted location stays stored.
                CommonFunctions.requestShowFailure(mActivity, t);
            }
        });
    }
}
