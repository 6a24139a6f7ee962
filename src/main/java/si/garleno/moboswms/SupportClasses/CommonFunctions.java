package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;
import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Enumerators.EnumMessageBoxButtons;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.Interfaces.AlertDialogProductListRowClicked;
import si.garleno.moboswms.Interfaces.AlertDialogStockListRowClicked;
import si.garleno.moboswms.Interfaces.RestInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.Services.BarcodeScanFlow;
import si.garleno.moboswms.adapters.AlertDialogProductListRecyclerAdapter;
import si.garleno.moboswms.adapters.AlertDialogStockListRecyclerAdapter;
import si.garleno.moboswms.adapters.InfoRecyclerAdapter;
import si.garleno.moboswms.domain.DocumentPosition;
import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.InfoElement;
import si.garleno.moboswms.domain.InfoElementList;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.request.RequestSsccData;
import si.garleno.moboswms.domain.response.ResponseCustomHTTPErrorDetail;
import si.garleno.moboswms.domain.response.ResponseDocumentHead;
import si.garleno.moboswms.domain.response.ResponseDocumentPosition;
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList;
import si.garleno.moboswms.domain.response.ResponseDocumentSetting;
import si.garleno.moboswms.domain.response.ResponseDocumentStatistic;
import si.garleno.moboswms.domain.response.ResponseLocation;
import si.garleno.moboswms.domain.response.ResponseNote;
import si.garleno.moboswms.domain.response.ResponsePositionDetailScan;
import si.garleno.moboswms.domain.response.ResponseProduct;
import si.garleno.moboswms.domain.response.ResponseProductInfo;
import si.garleno.moboswms.domain.response.ResponseProductList;
import si.garleno.moboswms.domain.response.ResponseStockForProductList;
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine;

/**
 * Preferences, server settings, alerts and dialogs, the error handling of server calls, number and date
 * formats, and the document, SSCC and GS1 rules, shared by the screens.
 */
public class CommonFunctions {

    private static final String TAG = "CommonFunctions";

    // region Preferences

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean checkIfPreferenceExists(Context context, String key) {
        return preferences(context).contains(key);
    }

    /**
     * Returns "" when the preference is not set.
     */
    public static String getStringPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setStringPreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores a setting read from a settings barcode.
     */
    public static void preferencesPutString(Context context, String key, String value) {
        setStringPreference(context, key, value);
    }

    /**
     * Returns false when the preference is not set.
     */
    public static boolean getBooleanPreference(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the preference is not set.
     */
    public static Integer getIntPreference(Context context, String key) {
        SharedPreferences prefs = preferences(context);
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    public static void setIntPreference(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static String getUsername(Context context) {
        return getStringPreference(context, "username");
    }

    public static String getPassword(Context context) {
        return getStringPreference(context, "password");
    }

    public static String getCompanyId(Context context) {
        return getStringPreference(context, "company_id");
    }

    /**
     * On until switched off in the settings.
     */
    public static boolean getSoundNotificationsPreference(Context context) {
        return preferences(context).getBoolean("pref_header_sound_notifications", true);
    }

    public static Boolean getProofOfDeliveryEnabledPreference(Context context) {
        return getBooleanPreference(context, "pref_header_proof_of_delivery");
    }

    public static boolean getCollectLogEnabledPreference(Context context) {
        return getBooleanPreference(context, "pref_header_collect_log");
    }

    public static boolean getAutoSearchPreference(Context context) {
        return getBooleanPreference(context, "pref_header_auto_search");
    }

    /**
     * The scan helper offers the product's stock before its location is confirmed.
     */
    public static boolean isScanHelperOn(Context context) {
        return getBooleanPreference(context, "scan_helper");
    }

    public static void setScanHelper(Context context, boolean on) {
        setBooleanPreference(context, "scan_helper", on);
    }

    public static boolean isSearchAlsoByItemEnabled(Context context) {
        return getBooleanPreference(context, "search_also_by_item");
    }

    public static void setSearchAlsoByItemEnabled(Context context, boolean on) {
        setBooleanPreference(context, "search_also_by_item", on);
    }

    /**
     * The route plan chosen for linking documents, as JSON; "" when none is chosen.
     */
    public static String getSelectedRoutePlan(Context context) {
        return getStringPreference(context, "selected_route_plan");
    }

    public static void setSelectedRoutePlan(String routePlanJson, Context context) {
        setStringPreference(context, "selected_route_plan", routePlanJson);
    }

    /**
     * The delivery method that filters the orders to link, kept per worker and ERP document
     * setting; null for none.
     */
    public static Integer getSelectedOrderDeliveryMethodFilter(int idUser, Integer documentErpSettingId, Context context) {
        return getIntPreference(context, "order_delivery_method_filter_" + idUser + "_" + documentErpSettingId);
    }

    public static void setSelectedOrderDeliveryMethodFilter(int idUser, Integer documentErpSettingId, Integer deliveryMethodId,
                                                            Context context) {
        String key = "order_delivery_method_filter_" + idUser + "_" + documentErpSettingId;
        if (deliveryMethodId == null) {
            preferences(context).edit().remove(key).apply();
        } else {
            setIntPreference(context, key, deliveryMethodId);
        }
    }

    /**
     * Document setting 1133 at 1 forces SSCC tracking on; otherwise the quick mode settings decide.
     */
    public static boolean isQuickModeSsccTrackingEnabled(Context context) {
        return Session.getDocumentSetting(1133, context).getIntValue() == 1
                || getBooleanPreference(context, "quickmode_sscc_tracking_enabled");
    }

    /**
     * Stores the quick mode location together with the warehouse it belongs to (-1 for none).
     */
    public static void setQuickModeLocation(Context context, Integer warehouseId, int locationId, String barcode, String name) {
        setIntPreference(context, "quickmode_warehouse_id", warehouseId != null ? warehouseId : -1);
        setIntPreference(context, "quickmode_location_id", locationId);
        setStringPreference(context, "quickmode_location_barcode", barcode != null ? barcode : "");
        setStringPreference(context, "quickmode_location_name", name != null ? name : "");
    }

    /**
     * "barcode - name" of the quick mode location; null when none is set.
     */
    public static String getQuickModeLocationText(Context context) {
        String barcode = getStringPreference(context, "quickmode_location_barcode");
        if (barcode.isEmpty()) {
            return null;
        }
        String name = getStringPreference(context, "quickmode_location_name");
        return name.isEmpty() ? barcode : barcode + " - " + name;
    }

    /**
     * Stores the ground location of a screen under its IFC.GroundLocationSharedPreferences key; null
     * forgets it.
     */
    public static void setGroundLocationBarcode(String key, String barcode, Context context) {
        if (barcode == null) {
            preferences(context).edit().remove(key).apply();
        } else {
            setStringPreference(context, key, barcode);
        }
    }

    /**
     * The ground location of an issue: a source warehouse without locations of its own is its own
     * ground location; otherwise the stored one, or null.
     */
    public static String getFromGroundLocationBarcode(String key, Context context, ResponseDocumentHead head) {
        if (head != null && !head.location_from_has_descendants && head.location_from_barcode != null) {
            return head.location_from_barcode;
        }
        String barcode = getStringPreference(context, key);
        return barcode.isEmpty() ? null : barcode;
    }

    /**
     * The same for a receipt and its destination warehouse.
     */
    public static String getToGroundLocationBarcode(String key, Context context, ResponseDocumentHead head) {
        if (head != null && !head.location_to_has_descendants && head.location_to_barcode != null) {
            return head.location_to_barcode;
        }
        String barcode = getStringPreference(context, key);
        return barcode.isEmpty() ? null : barcode;
    }

    /**
     * -1 when no warehouse is stored.
     */
    public static int getGroundLocationWarehouseId(String key, Context context) {
        Integer id = getIntPreference(context, key);
        return id != null ? id : -1;
    }

    public static void setGroundLocationWarehouseId(String key, int warehouseId, Context context) {
        setIntPreference(context, key, warehouseId);
    }

    // endregion

    // region Server

    /**
     * The server address and the web service path of the settings, e.g. "http://10.0.0.5:8080/" +
     * "WMS/"; "" while no server address is set.
     */
    public static String getServerEndpoint(Context context) {
        String server = getStringPreference(context, "server_url").trim();
        if (server.isEmpty()) {
            return "";
        }
        return withSlash(server) + withSlash(getStringPreference(context, "server_path").trim().replaceFirst("^/+", ""));
    }

    /**
     * The server endpoint followed by a service root such as "AndroidCommonApi.svc/"; "" when no
     * server is set and no root is asked for.
     */
    public static String getServiceEndpoint(Context context, String servicePath) {
        return getServerEndpoint(context) + servicePath;
    }

    private static String withSlash(String part) {
        return part.isEmpty() || part.endsWith("/") ? part : part + "/";
    }


    /**
     * A general setting of the server (e.g. "show_position_activities_sort" -> "True"); null when it
     * cannot be read. The call runs on a worker thread and is waited for.
     */
    public static String getGeneralSetting(String name, Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(() -> {
                Response<String> response = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", context)
                        .getGeneralSetting(name).execute();
                return response.isSuccessful() ? response.body() : null;
            }).get();
        } catch (Exception e) {
            Log.w(TAG, "general setting " + name + " unreadable", e);
            return null;
        } finally {
            executor.shutdown();
        }
    }

    /**
     * A document setting equals value (notEqual false) or differs from it (notEqual true).
     */
    public static boolean checkDocumentSetting(ResponseDocumentSetting setting, int value, boolean notEqual) {
        return setting != null && (setting.getIntValue() == value) != notEqual;
    }

    /**
     * An SSCC may be issued in part when partial SSCC tracking is on (document setting 1132).
     */
    public static boolean isSsccPartialIssueAllowed(Context context) {
        return Session.getDocumentSetting(1132, context).getIntValue() == 1;
    }

    /**
     * The hidden general setting BLOCK_SSCC_BREAKDOWN at 1 forbids breaking SSCCs down on the device.
     */
    public static boolean isSsccBreakdownBlocked(Context context) {
        return Session.getGeneralSettingHidden("BLOCK_SSCC_BREAKDOWN", context).getIntValue() == 1;
    }

    /**
     * The locations that the server gives for a position are all usable here.
     */
    public static boolean getIfLocationUsageTypeIsAllowed(ResponseLocation location, Activity activity, Context context) {
        return location != null;
    }

    /**
     * The custom text of a product row for document setting 1701-1703: the setting's text, whose
     * {field} parts are the row's values (e.g. "{code} {category_1_name}"); a text without braces
     * names one field. Reads the settings of the last Session call.
     */
    public static String getProductDisplayCustomField(Object row, int settingType) {
        return fillProductFields(Session.getDocumentSetting(settingType).getStringValue(), row);
    }

    public static String getProductDisplayCustomField(Object row, int settingType, Context context) {
        return fillProductFields(Session.getDocumentSetting(settingType, context).getStringValue(), row);
    }

    /**
     * The texts of the settings 1701-1703 that are on, by setting, for a screen that shows products.
     */
    public static HashMap<Integer, String> getProductDisplayCustomFieldParameters(Context context) {
        HashMap<Integer, String> parameters = new HashMap<>();
        for (int settingType = 1701; settingType <= 1703; settingType++) {
            ResponseDocumentSetting setting = Session.getDocumentSetting(settingType, context);
            if (setting.getIntValue() == 1) {
                parameters.put(settingType, setting.getStringValue());
            }
        }
        return parameters;
    }

    private static String fillProductFields(String template, Object row) {
        if (template == null || row == null) {
            return "";
        }
        if (!template.contains("{")) {
            return fieldText(row, template.trim());
        }
        Matcher matcher = Pattern.compile("\\{(\\w+)\\}").matcher(template);
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(text, Matcher.quoteReplacement(fieldText(row, matcher.group(1))));
        }
        matcher.appendTail(text);
        return text.toString().trim();
    }

    /**
     * A row's field by name; a product row's fields may carry the prefix "product_" or not.
     */
    private static String fieldText(Object row, String name) {
        String bare = name.startsWith("product_") ? name.substring("product_".length()) : name;
        for (String candidate : new String[]{name, "product_" + bare, bare}) {
            try {
                Object value = row.getClass().getField(candidate).get(row);
                if (value == null) return "";
                return value instanceof BigDecimal ? getFormatedValue((BigDecimal) value) : String.valueOf(value);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // next spelling
            }
        }
        return "";
    }

    // endregion

    // region Alerts and errors

    public static AlertDialog getAlertWithMessage(String message, String detail, int icon, Context context,
                                                  AlertDialogMessageInterface onConfirm) {
        return getAlertWithMessage(message, detail, icon, context, onConfirm, null);
    }

    /**
     * An alert with the message, the detail below it when there is one, and OK; with onCancel it also
     * has Cancel. Each listener gets the message.
     */
    public static AlertDialog getAlertWithMessage(String message, String detail, int icon, Context context,
                                                  AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel) {
        return buildAlert(message, detail, icon, null, context, onConfirm, onCancel, 0, null, null, true);
    }

    /**
     * The same with OK only and the icon drawn in the given colour.
     */
    public static AlertDialog getAlertWithMessage(String message, String detail, int icon, Integer iconColor, Context context,
                                                  AlertDialogMessageInterface onConfirm) {
        return buildAlert(message, detail, icon, iconColor, context, onConfirm, null, 0, null, null, true);
    }

    /**
     * An alert with the given buttons: Yes and OK confirm, Cancel cancels. With autoCloseMillis above
     * 0 it closes by itself after that time and then confirms.
     */
    public static AlertDialog getAlertWithMessage(String message, String detail, int icon, Context context,
                                                  AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel,
                                                  int autoCloseMillis, EnumMessageBoxButtons.MessageBoxButtons buttons) {
        return buildAlert(message, detail, icon, null, context, onConfirm, onCancel, autoCloseMillis, buttons, null, true);
    }

    /**
     * The same with a list below the message. While it is open, a scanned barcode closes it and goes
     * to onConfirm.
     */
    public static AlertDialog getAlertWithMessage(String message, String detail, int icon, Context context,
                                                  AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel,
                                                  int autoCloseMillis, EnumMessageBoxButtons.MessageBoxButtons buttons,
                                                  RecyclerView.Adapter<?> adapter) {
        return buildAlert(message, detail, icon, null, context, onConfirm, onCancel, autoCloseMillis, buttons, adapter, true);
    }

    /**
     * The same without a list; cancelable false keeps it open on Back and on a tap outside.
     */
    public static AlertDialog getAlertWithMessage(String message, String detail, int icon, Context context,
                                                  AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel,
                                                  int autoCloseMillis, EnumMessageBoxButtons.MessageBoxButtons buttons,
                                                  boolean cancelable) {
        return buildAlert(message, detail, icon, null, context, onConfirm, onCancel, autoCloseMillis, buttons, null, cancelable);
    }

    /**
     * buttons null: OK, and Cancel when there is an onCancel.
     */
    private static AlertDialog buildAlert(String message, String detail, int icon, Integer iconColor, Context context,
                                          AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel,
                                          int autoCloseMillis, EnumMessageBoxButtons.MessageBoxButtons buttons,
                                          RecyclerView.Adapter<?> adapter, boolean cancelable) {
        String text = detail == null || detail.isEmpty() ? message : message + "\n\n" + detail;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(cancelable);
        Drawable tinted = iconColor != null ? ContextCompat.getDrawable(context, icon) : null;
        if (tinted != null) {
            tinted = tinted.mutate();
            tinted.setTint(iconColor);
            builder.setIcon(tinted);
        } else {
            builder.setIcon(icon);
        }
        DialogInterface.OnClickListener confirm = (dialog, which) -> {
            if (onConfirm != null) onConfirm.onAlertDialogMessageClick(message);
        };
        DialogInterface.OnClickListener cancel = (dialog, which) -> {
            if (onCancel != null) onCancel.onAlertDialogMessageClick(message);
        };
        if (buttons == null) {
            builder.setPositiveButton(R.string.ok, confirm);
            if (onCancel != null) builder.setNegativeButton(R.string.cancel, cancel);
        } else if (buttons == EnumMessageBoxButtons.MessageBoxButtons.OK) {
            builder.setPositiveButton(R.string.ok, confirm);
        } else if (buttons == EnumMessageBoxButtons.MessageBoxButtons.Cancel) {
            builder.setNegativeButton(R.string.cancel, cancel);
        } else if (buttons == EnumMessageBoxButtons.MessageBoxButtons.CancelYes) {
            builder.setNegativeButton(R.string.cancel, cancel);
            builder.setPositiveButton(R.string.yes, confirm);
        }
        if (adapter != null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(adapter);
            builder.setView(list);
        }
        AlertDialog alert = builder.create();
        boolean scansToConfirm = adapter != null && onConfirm != null && context instanceof Activity;
        if (autoCloseMillis > 0 || scansToConfirm) {
            alert.setOnShowListener(dialog -> {
                if (autoCloseMillis > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (alert.isShowing()) {
                            alert.dismiss();
                            if (onConfirm != null) onConfirm.onAlertDialogMessageClick(message);
                        }
                    }, autoCloseMillis);
                }
                if (scansToConfirm) {
                    BarcodeScanFlow.suspendBarcodeListener();
                    BarcodeScanFlow.setBarcodeListener(barcode -> ((Activity) context).runOnUiThread(() -> {
                        alert.dismiss();
                        onConfirm.onAlertDialogMessageClick(barcode);
                    }), (Activity) context);
                }
            });
            if (scansToConfirm) {
                alert.setOnDismissListener(dialog -> BarcodeScanFlow.restoreBarcodeListener());
            }
        }
        return alert;
    }

    /**
     * The text of a server error code (a string resource named after the code, e.g. BLX_43); the
     * code itself when no such string exists.
     */
    public static String getMessageForCode(String code, Context context) {
        if (code == null || code.isEmpty()) {
            return context.getString(R.string.error_message_title);
        }
        int id = context.getResources().getIdentifier(code, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : code;
    }

    /**
     * The same with the text's %1$s and %2$s filled in (e.g. BLX_21 with the lot as the second).
     */
    public static String getMessageForCode(String code, String first, String second, Context context) {
        String text = getMessageForCode(code, context);
        try {
            return String.format(text, first == null ? "" : first, second == null ? "" : second);
        } catch (IllegalFormatException e) {
            return text;
        }
    }

    /**
     * The error detail of a refused call, or null when the body is none.
     */
    public static ResponseCustomHTTPErrorDetail getErrorFromResponseBody(String body) {
        try {
            ResponseCustomHTTPErrorDetail error = WebService.gson.fromJson(body, ResponseCustomHTTPErrorDetail.class);
            return error != null && error.eCode != null ? error : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * True when the server refused the call; the refusal has then been shown.
     */
    public static boolean requestIsErrorJson(Context context, Response<?> response) {
        return requestIsErrorJson(context, response, "", "", false);
    }

    /**
     * The same; the message of the error code gets the scanned code as its first argument.
     */
    public static boolean requestIsErrorJson(Context context, Response<?> response, String scannedCode) {
        return requestIsErrorJson(context, response, scannedCode, "", false);
    }

    /**
     * The same with the serial or lot as the second argument of the message.
     */
    public static boolean requestIsErrorJson(Context context, Response<?> response, String scannedCode, String serialOrLot) {
        return requestIsErrorJson(context, response, scannedCode, serialOrLot, false);
    }

    public static boolean requestIsErrorJson(Context context, Response<?> response, String scannedCode, String serialOrLot,
                                             boolean refund) {
        if (response.isSuccessful()) {
            return false;
        }
        String body = "";
        try {
            if (response.errorBody() != null) {
                body = response.errorBody().string();
            }
        } catch (IOException e) {
            Log.w(TAG, "error body unreadable", e);
        }
        // While WebService.runSilent is set (loading in the background) the refusal is not shown.
        if (context instanceof Activity && !WebService.runSilent) {
            requestShowBusinessLogicException((Activity) context, body, scannedCode, serialOrLot, null, null, refund);
        }
        return true;
    }

    /**
     * Shows a refusal of the server: the text of its error code (the general error title for a code
     * the app has no text for), filled with the scanned code and the serial or lot, with its detail;
     * a body that is no error detail is shown as it is.
     */
    public static void requestShowBusinessLogicException(Activity activity, String body, String scannedCode, String serialOrLot,
                                                         AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel,
                                                         boolean refund) {
        ResponseCustomHTTPErrorDetail error = getErrorFromResponseBody(body);
        String message = error == null ? body : error.eCode != null && activity.getResources().getIdentifier(error.eCode, "string", activity.getPackageName()) == 0
                ? activity.getString(R.string.error_message_title) : getMessageForCode(error.eCode, scannedCode, serialOrLot, activity);
        String detail = error != null ? error.eDetail : null;
        showOnUiThread(activity, () -> getAlertWithMessage(message, detail, R.drawable.ic_warning_white_48dp, activity,
                onConfirm, onCancel).show());
    }

    /**
     * Shows why a call could not reach the server.
     */
    public static void requestShowFailure(Activity activity, Throwable t) {
        Log.w(TAG, "request failed", t);
        if (WebService.runSilent) {
            return;
        }
        Throwable cause = t.getCause() != null ? t.getCause() : t;
        String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        showOnUiThread(activity, () -> getAlertWithMessage(activity.getString(R.string.error_message_title), message,
                R.drawable.ic_warning_white_48dp, activity, null).show());
    }

    private static void showOnUiThread(Activity activity, Runnable show) {
        if (activity.isFinishing()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            activity.runOnUiThread(show);
        }
    }

    /**
     * Shows a wait message while a call that the screen waits for runs; it closes when the call ends.
     */
    public static void ShowFutureExecutionWaitMessage(Future<?> future, Activity activity) {
        if (future.isDone() || activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.please_wait)
                .setCancelable(false)
                .create();
        dialog.show();
        new Thread(() -> {
            try {
                future.get();
            } catch (Exception ignored) {
                // the caller reports the failure
            }
            activity.runOnUiThread(dialog::dismiss);
        }).start();
    }

    // endregion

    // region Numbers, texts and dates

    /**
     * An amount without trailing zeros and without exponent (12.500 -> "12.5", 10.00 -> "10"); null
     * is "0".
     */
    public static String getFormatedValue(BigDecimal value) {
        return value == null ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /**
     * A number typed or scanned ("5", "2.5", "2,5"); null when the text is no number.
     */
    public static BigDecimal newBigDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean isIntegerValue(BigDecimal value) {
        return value != null && value.stripTrailingZeros().scale() <= 0;
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The character repeated as often as count says (its absolute value), at most max times.
     */
    public static String repeatChar(char character, int count, int max) {
        int times = Math.min(Math.abs(count), max);
        StringBuilder text = new StringBuilder(times);
        for (int i = 0; i < times; i++) {
            text.append(character);
        }
        return text.toString();
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setTextAndVisibility(TextView view, String text) {
        view.setText(text);
        view.setVisibility(isNullOrBlank(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * A date of the server ("2024-05-01T00:00:00", or only its date part); null when it is none.
     */
    public static Date getDateFromString(String value) {
        if (isNullOrBlank(value)) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * Compares the calendar days only: negative when first is the earlier day, 0 on the same day.
     */
    public static int compareDatePart(Date first, Date second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(first).compareTo(day.format(second));
    }

    /**
     * True for a date after the ERP's empty date (IFC.minDate).
     */
    public static boolean isAfterPantheonMinDate(Date date) {
        return date != null && date.after(IFC.minDate);
    }

    /**
     * A date as GS1 writes it, yyMMdd (e.g. 251231).
     */
    public static String getGs1StringFormat(Date date) {
        return date == null ? null : new SimpleDateFormat("yyMMdd", Locale.US).format(date);
    }

    /**
     * A GS1 date yyMMdd; day 00 stands for the last day of the month. Null when the text is none.
     */
    public static Date getGs1DateFormat(String yymmdd) {
        if (yymmdd == null || !yymmdd.trim().matches("\\d{6}")) {
            return null;
        }
        String value = yymmdd.trim();
        int month = Integer.parseInt(value.substring(2, 4));
        int day = Integer.parseInt(value.substring(4, 6));
        if (month < 1 || month > 12) {
            return null;
        }
        Calendar calendar = new GregorianCalendar(2000 + Integer.parseInt(value.substring(0, 2)), month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, day == 0 ? calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                : Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTime();
    }

    /**
     * Black or white, whichever reads better on the background colour.
     */
    public static int bestContrastColor(int background) {
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * The ERP colour of a document (an RGB number) as "#RRGGBB".
     */
    public static String generateStaticColorFromInt(int erpColor, Context context) {
        return String.format("#%06X", erpColor & 0xFFFFFF);
    }

    /**
     * Flashes the view's background in the colour, then restores it.
     */
    public static void animateView(Context context, View view, int colorRes) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        view.postDelayed(() -> view.setBackground(background), 500);
    }

    // endregion

    // region Documents, SSCCs and GS1

    /**
     * The step of the + and - buttons: the package 1 or 2 size when document setting 1026 makes
     * amounts multiples of it (1 or 2), else one piece; negative for removal.
     */
    public static BigDecimal LimitAmountOnPositionByPackages(ResponseProduct product, Context context, boolean remove) {
        BigDecimal step = BigDecimal.ONE;
        int multiples = Session.getDocumentSetting(1026, context).getIntValue();
        if (product != null && product.id_product_type != 3) {
            BigDecimal pack = multiples == 1 ? product.amount_in_pack_for_product
                    : multiples == 2 ? product.amount_in_pack_for_product_2 : null;
            if (pack != null && pack.compareTo(BigDecimal.ONE) > 0) {
                step = pack;
            }
        }
        return remove ? step.negate() : step;
    }

    /**
     * Whether the amount differs from the expected one by at most the allowed deviation, in percent
     * of the expected amount; without a deviation, false.
     */
    public static boolean isQuantityWithinAllowedDeviation(BigDecimal expected, BigDecimal amount, Integer deviationPercent) {
        if (expected == null || amount == null || deviationPercent == null) {
            return false;
        }
        BigDecimal allowed = expected.abs().multiply(BigDecimal.valueOf(deviationPercent)).divide(BigDecimal.valueOf(100));
        return amount.subtract(expected).abs().compareTo(allowed) <= 0;
    }

    public static boolean isLotEqualToDueDate(ResponseProduct product) {
        return product != null && product.is_lot_equal_to_due_date;
    }

    /**
     * A product whose lot may stay empty; its due date can then stand for the lot.
     */
    public static boolean allowSkipLot(ResponseProduct product) {
        return product != null && product.allow_empty_lot_text;
    }

    /**
     * A GS1 count is a number of pieces or packages (so it can be multiplied) when it is positive and
     * the code is no EAN-13 weight code.
     */
    public static boolean isGs1CountMultipliable(GS1 gs1) {
        if (gs1 == null || gs1.getIsEAN13WeightCode()) {
            return false;
        }
        BigDecimal count = newBigDecimal(gs1.getCount());
        return count != null && count.signum() > 0;
    }

    /**
     * A product found by a package barcode whose GS1 code counts packages: the count becomes pieces
     * (count x the barcode's package size), when document setting 1015 trusts package sizes.
     */
    public static void applyGs1PackageMultiplier(GS1 gs1, ResponseProduct product, Integer id, String barcode, Context context) {
        if (gs1 == null || product == null || id != null || barcode == null || !gs1.isGS1() || !isGs1CountMultipliable(gs1)) {
            return;
        }
        BigDecimal pack = product.amount_in_pack_for_barcode;
        if (pack == null || pack.compareTo(BigDecimal.ONE) <= 0 || Session.getDocumentSetting(1015, context).getIntValue() != 1) {
            return;
        }
        gs1.setCount(newBigDecimal(gs1.getCount()).multiply(pack).stripTrailingZeros().toPlainString());
    }

    /**
     * The one product of the list whose id is among the known ids (e.g. the document's products);
     * null when none or several are.
     */
    public static ResponseProduct getSingleKnownProduct(ResponseProductList products, Collection<Integer> knownIds) {
        if (products == null || products.productList == null || knownIds == null) {
            return null;
        }
        ResponseProduct found = null;
        for (ResponseProduct product : products.productList) {
            if (product != null && knownIds.contains(product.id)) {
                if (found != null) return null;
                found = product;
            }
        }
        return found;
    }

    /**
     * Whether the scanned code is one of the position's alternate barcodes or the product's
     * comparison code, which are never serials.
     */
    public static boolean CheckIfScannedBarcodeIsAlternateBarcode(DocumentPosition position, String comparisonCode, String scanned) {
        return isAlternateBarcode(position == null ? null : position.getAlternateBarcodeList(), comparisonCode, scanned);
    }

    public static boolean CheckIfScannedBarcodeIsAlternateBarcode(DocumentPositionViewLine position, String comparisonCode, String scanned) {
        return isAlternateBarcode(position == null ? null : position.getAlternateBarcodeList(), comparisonCode, scanned);
    }

    private static boolean isAlternateBarcode(List<String> alternateBarcodes, String comparisonCode, String scanned) {
        if (isNullOrBlank(scanned)) {
            return false;
        }
        return scanned.equals(comparisonCode) || (alternateBarcodes != null && alternateBarcodes.contains(scanned));
    }

    /**
     * Whether the barcode is among the scans already booked on the position, or on the listed
     * positions of the product (its code, or the GTIN-14 of its barcode).
     */
    public boolean checkIfBarcodeHasAlreadyBeenScanned(DocumentPosition position, List<ResponseDocumentPosition> positions,
                                                       String productCode, String barcode, Context context) {
        if (barcode == null) {
            return false;
        }
        if (position != null && containsScan(position.getScanList(), barcode)) {
            return true;
        }
        if (positions != null) {
            for (ResponseDocumentPosition listed : positions) {
                if ((productCode == null || productCode.equals(listed.product_code)
                        || productCode.equals(String.format("%14s", listed.product_default_barcode).replace(' ', '0'))) && containsScan(listed.scanList, barcode)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containsScan(List<ResponsePositionDetailScan> scans, String barcode) {
        if (scans != null) {
            for (ResponsePositionDetailScan scan : scans) {
                if (barcode.equals(scan.scanned_barcode_full)) return true;
            }
        }
        return false;
    }

    /**
     * A position list with no amount on any position.
     */
    public static boolean isDocumentEmpty(ResponseDocumentPositionList positions) {
        if (positions != null && positions.documentPositionList != null) {
            for (ResponseDocumentPosition position : positions.documentPositionList) {
                if (position.sum_amount != null && position.sum_amount.signum() != 0) return false;
            }
        }
        return true;
    }

    /**
     * Asks the server how many positions the document has (its statistic) and waits for the answer;
     * false when it cannot tell.
     */
    public static boolean isDocumentEmpty(ResponseDocumentHead head, Activity activity) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            ResponseDocumentStatistic statistic = executor.submit(() -> {
                Response<ResponseDocumentStatistic> response = WebService.createService(RestInterface.class,
                        "AndroidCommonApi.svc/", activity).getDocumentStatistic(head.id).execute();
                return requestIsErrorJson(activity, response) ? null : response.body();
            }).get();
            return statistic != null && (statistic.document_positions_count == null || statistic.document_positions_count == 0);
        } catch (Exception e) {
            requestShowFailure(activity, e);
            return false;
        } finally {
            executor.shutdown();
        }
    }

    /**
     * A product made of components (a set) is realised as a whole: once any of its components holds
     * an amount, every component must hold its expected amount. Refunds are not checked.
     */
    public static boolean allComponentsAreFullyRealized(ResponseDocumentPositionList positions, boolean refund, Activity activity) {
        if (refund || positions == null || positions.documentPositionList == null) {
            return true;
        }
        Map<Integer, List<ResponseDocumentPosition>> sets = new HashMap<>();
        for (ResponseDocumentPosition position : positions.documentPositionList) {
            if (position.original_product_id > 0 && !position.is_original_product_with_components) {
                List<ResponseDocumentPosition> components = sets.get(position.original_product_id);
                if (components == null) {
                    components = new ArrayList<>();
                    sets.put(position.original_product_id, components);
                }
                components.add(position);
            }
        }
        for (List<ResponseDocumentPosition> components : sets.values()) {
            boolean started = false;
            boolean complete = true;
            for (ResponseDocumentPosition component : components) {
                BigDecimal sum = component.sum_amount != null ? component.sum_amount : BigDecimal.ZERO;
                BigDecimal expected = component.expected_amount != null ? component.expected_amount : BigDecimal.ZERO;
                started |= sum.signum() != 0;
                complete &= sum.compareTo(expected) == 0;
            }
            if (started && !complete) return false;
        }
        return true;
    }

    /**
     * Every position with an amount has it all on SSCCs in force (by the head's SSCC list);
     * positions of products kept without stock (bookkeeping type 2) are left out.
     */
    public static Boolean checkIfAllAmountOnSSCCForPosition(ResponseDocumentHead head, ResponseDocumentPositionList positions,
                                                            Activity activity) {
        if (positions == null || positions.documentPositionList == null) {
            return true;
        }
        for (ResponseDocumentPosition position : positions.documentPositionList) {
            if (position.id == null || position.sum_amount == null || position.sum_amount.signum() <= 0
                    || position.product_bookkeeping_type_id == 2) {
                continue;
            }
            BigDecimal onSscc = BigDecimal.ZERO;
            if (head != null && head.sscc_list != null) {
                for (RequestSsccData row : head.sscc_list) {
                    if (row.Id_document_position == position.id && row.Id_status < 1309 && row.Detail_amount != null) {
                        onSscc = onSscc.add(row.Detail_amount);
                    }
                }
            }
            if (onSscc.compareTo(position.sum_amount) < 0) return false;
        }
        return true;
    }

    /**
     * The same for the positions listed by a position screen.
     */
    public static boolean checkIfAllAmountOnSSCCForDetail(ResponseDocumentHead head, ResponseDocumentPositionList positions,
                                                          Activity activity) {
        return checkIfAllAmountOnSSCCForPosition(head, positions, activity);
    }

    /**
     * The SSCCs in force (status below 1309, broken down), each once.
     */
    public static List<RequestSsccData> getActiveSsccList(List<RequestSsccData> ssccList) {
        List<RequestSsccData> active = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        if (ssccList != null) {
            for (RequestSsccData row : ssccList) {
                if (row.Id_status < 1309 && ids.add(row.Id)) active.add(row);
            }
        }
        return active;
    }

    /**
     * Per position detail, the amount of it that lies on SSCCs in force (Amount of the row returned).
     */
    public static List<RequestSsccData> getAmountForDocumentPositionDetailFromSsccList(List<RequestSsccData> ssccList) {
        Map<Integer, RequestSsccData> byDetail = new LinkedHashMap<>();
        if (ssccList != null) {
            for (RequestSsccData row : ssccList) {
                if (row.Id_document_position_detail <= 0 || row.Id_status >= 1309) continue;
                RequestSsccData detail = byDetail.get(row.Id_document_position_detail);
                if (detail == null) {
                    detail = new RequestSsccData();
                    detail.Id = row.Id;
                    detail.Code = row.Code;
                    detail.Id_status = row.Id_status;
                    detail.Id_document_position = row.Id_document_position;
                    detail.Id_document_position_detail = row.Id_document_position_detail;
                    detail.Serial_or_lot = row.Serial_or_lot;
                    detail.Amount = BigDecimal.ZERO;
                    byDetail.put(row.Id_document_position_detail, detail);
                }
                if (row.Detail_amount != null) detail.Amount = detail.Amount.add(row.Detail_amount);
            }
        }
        return new ArrayList<>(byDetail.values());
    }

    /**
     * True when the scanned SSCC is not on the document yet (or the scan carries none).
     */
    public static boolean checkIfScannedSsccHasAlreadyBeenCreated(List<RequestSsccData> ssccList, String sscc, Activity activity) {
        if (isNullOrBlank(sscc) || ssccList == null) {
            return true;
        }
        for (RequestSsccData row : ssccList) {
            if (sscc.equals(row.Code)) return false;
        }
        return true;
    }

    /**
     * Whether the scanned SSCC may be created, or filled, for the position: the position exists, and
     * the SSCC is new on the document or still open (1301) and editable; otherwise says why.
     */
    public static boolean createOrUpdateSsccCheckDetail(ResponseDocumentHead head, DocumentPosition position, ResponseLocation location,
                                                        GS1 gs1, Activity activity) {
        if (gs1 == null || isNullOrBlank(gs1.getSscc())) {
            return false;
        }
        if (position == null || position.getId() == null) {
            showWarning(activity, activity.getString(R.string.no_items_to_add_to_sscc));
            return false;
        }
        return isSsccOpenOnDocument(head, gs1.getSscc(), activity);
    }

    /**
     * The same for the document's positions; in quick mode (locationId not -1) the quick mode
     * location must be set.
     */
    public static boolean createOrUpdateSsccCheckPosition(ResponseDocumentHead head, ResponseDocumentPositionList positions,
                                                          Integer locationId, GS1 gs1, Activity activity) {
        if (gs1 == null || isNullOrBlank(gs1.getSscc())) {
            return false;
        }
        if (locationId == null) {
            showWarning(activity, activity.getString(R.string.quick_mode_location_not_set));
            return false;
        }
        if (positions == null || positions.documentPositionList == null || positions.documentPositionList.isEmpty()) {
            showWarning(activity, activity.getString(R.string.no_items_to_add_to_sscc));
            return false;
        }
        return isSsccOpenOnDocument(head, gs1.getSscc(), activity);
    }

    private static boolean isSsccOpenOnDocument(ResponseDocumentHead head, String sscc, Activity activity) {
        if (head != null && head.sscc_list != null) {
            for (RequestSsccData row : head.sscc_list) {
                if (sscc.equals(row.Code) && (row.Id_status != 1301 || !row.Editable || row.Breakdown)) {
                    getSsccWarning(row.Id_status, row.Editable, row.Breakdown, sscc, activity);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Says why an SSCC cannot take the scan: broken down, no longer editable, or in another status.
     */
    public static void getSsccWarning(int status, boolean editable, boolean breakdown, String sscc, Activity activity) {
        String message;
        if (breakdown || status >= 1309) {
            message = activity.getString(R.string.sscc_warning_broken_down, sscc);
        } else if (!editable) {
            message = activity.getString(R.string.sscc_warning_not_editable, sscc);
        } else {
            message = activity.getString(R.string.sscc_warning_status, sscc, status);
        }
        showWarning(activity, message);
    }

    private static void showWarning(Activity activity, String message) {
        showOnUiThread(activity, () -> getAlertWithMessage(message, null, R.drawable.ic_warning_white_48dp, activity, null).show());
    }

    /**
     * The SSCC codes of the position's picks, each once: "A, B".
     */
    public static String buildSsccCsv(DocumentPositionViewLine position) {
        Set<String> codes = new LinkedHashSet<>();
        if (position != null && position.getPicks() != null) {
            for (DocumentPositionViewLine.ProductPick pick : position.getPicks()) {
                if (!isNullOrBlank(pick.getSscc_Code())) codes.add(pick.getSscc_Code());
            }
        }
        return TextUtils.join(", ", codes);
    }

    /**
     * Shows the amount of a position detail and the packages it makes (package 1 and 2 of the
     * product); with expected, "amount/expected".
     */
    public static void refreshDetailSumAmountView(BigDecimal sumAmount, ResponseProduct product, TextView tvAmount,
                                                  View amountPack1, View amountPack2, boolean showExpected, Context context) {
        refreshDetailSumAmountView(sumAmount, null, product, tvAmount, amountPack1, amountPack2, showExpected, context);
    }

    public static void refreshDetailSumAmountView(BigDecimal sumAmount, BigDecimal expectedAmount, ResponseProduct product,
                                                  TextView tvAmount, View amountPack1, View amountPack2, boolean showExpected,
                                                  Context context) {
        if (tvAmount != null) {
            tvAmount.setText(showExpected && expectedAmount != null
                    ? getFormatedValue(sumAmount) + "/" + getFormatedValue(expectedAmount) : getFormatedValue(sumAmount));
        }
        showPackages(amountPack1, sumAmount, product != null ? product.amount_in_pack_for_product : null);
        showPackages(amountPack2, sumAmount, product != null ? product.amount_in_pack_for_product_2 : null);
    }

    /**
     * Shown only for a package size above 1; a text view gets the number of packages.
     */
    private static void showPackages(View view, BigDecimal amount, BigDecimal packSize) {
        if (view == null) {
            return;
        }
        boolean hasPackages = packSize != null && packSize.compareTo(BigDecimal.ONE) > 0;
        view.setVisibility(hasPackages ? View.VISIBLE : View.GONE);
        if (hasPackages && view instanceof TextView) {
            BigDecimal packages = (amount != null ? amount : BigDecimal.ZERO).divide(packSize, 2, RoundingMode.HALF_UP);
            ((TextView) view).setText(getFormatedValue(packages));
        }
    }

    /**
     * The positions counter of a document: "Items: 12   30/42" (the first list given, the summed
     * amount and the expected amount).
     */
    public static void refreshPositionSumAmountView(BigDecimal sumAmount, BigDecimal expectedAmount, RecyclerView.Adapter<?> adapter,
                                                    RecyclerView.Adapter<?> otherAdapter, TextView tvCount, Activity activity) {
        refreshPositionSumAmountView(sumAmount, expectedAmount, adapter, otherAdapter, null, tvCount, activity);
    }

    public static void refreshPositionSumAmountView(BigDecimal sumAmount, BigDecimal expectedAmount, RecyclerView.Adapter<?> first,
                                                    RecyclerView.Adapter<?> second, RecyclerView.Adapter<?> third, TextView tvCount,
                                                    Activity activity) {
        if (tvCount != null) {
            tvCount.setText(refreshPositionSumAmountViewCompose(sumAmount, expectedAmount, first, second, third, activity));
        }
    }

    /**
     * The counter's text, for a screen that draws it itself.
     */
    public static String refreshPositionSumAmountViewCompose(BigDecimal sumAmount, BigDecimal expectedAmount, RecyclerView.Adapter<?> first,
                                                             RecyclerView.Adapter<?> second, RecyclerView.Adapter<?> third, Activity activity) {
        RecyclerView.Adapter<?> adapter = first != null ? first : second != null ? second : third;
        return positionCounterText(adapter != null ? adapter.getItemCount() : 0, sumAmount, expectedAmount, activity);
    }

    /**
     * The counter's text for the lines of an issue picking document.
     */
    public static String refreshPositionSumAmountViewComposePicking(List<DocumentPositionViewLine> lines, Activity activity) {
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal expected = BigDecimal.ZERO;
        if (lines != null) {
            for (DocumentPositionViewLine line : lines) {
                if (line.getQty_Already_OnDoc() != null) sum = sum.add(line.getQty_Already_OnDoc());
                if (line.getQty_Ordered_Normalized() != null) expected = expected.add(line.getQty_Ordered_Normalized());
            }
        }
        return positionCounterText(lines != null ? lines.size() : 0, sum, expected, activity);
    }

    private static String positionCounterText(int count, BigDecimal sumAmount, BigDecimal expectedAmount, Context context) {
        return String.format("%s %s   %s/%s", context.getString(R.string.item_count_with_dots), count,
                getFormatedValue(sumAmount), getFormatedValue(expectedAmount));
    }

    // endregion

    // region Dialogs

    /**
     * The products found for a scan, to choose one; the choice closes the dialog.
     */
    public static AlertDialog getProductListDialog(Activity activity, ResponseProductList products,
                                                   AlertDialogProductListRowClicked onChosen) {
        AlertDialogProductListRecyclerAdapter adapter = new AlertDialogProductListRecyclerAdapter(activity,
                products != null ? products.productList : null);
        AlertDialog dialog = getAlertWithMessage(activity.getString(R.string.select_product_title), null,
                R.drawable.ic_info_outline_white_48dp, activity, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, adapter);
        adapter.setListeners(product -> {
            dialog.dismiss();
            if (onChosen != null) onChosen.onAlertDialogStockListRowClicked(product);
        });
        return dialog;
    }

    /**
     * The stock of a product by location, to choose one; the choice closes the dialog.
     */
    public static AlertDialog getStockListDialog(Activity activity, ResponseStockForProductList stock,
                                                 AlertDialogStockListRowClicked onChosen) {
        AlertDialogStockListRecyclerAdapter adapter = new AlertDialogStockListRecyclerAdapter(activity,
                stock != null ? stock.stockList : null);
        AlertDialog dialog = getAlertWithMessage(activity.getString(R.string.select_stock_title), null,
                R.drawable.ic_info_outline_white_48dp, activity, null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.Cancel, adapter);
        adapter.setListeners(row -> {
            dialog.dismiss();
            if (onChosen != null) onChosen.onAlertDialogStockListRowClicked(row);
        });
        return dialog;
    }

    /**
     * A text input of at most maxLength characters for the document (and position); OK hands the
     * text to onInput. With scanning, a scanned code is taken as the input at once.
     */
    public static AlertDialog getInputDialog(Activity activity, String title, int maxLength, boolean scanning, int documentHeadId,
                                             Integer documentPositionId, AlertDialogMessageInterface onInput) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.ok, (d, which) -> onInput.onAlertDialogMessageClick(input.getText().toString().trim()))
                .setNegativeButton(R.string.cancel, null)
                .create();
        if (scanning) {
            dialog.setOnShowListener(d -> {
                BarcodeScanFlow.suspendBarcodeListener();
                BarcodeScanFlow.setBarcodeListener(barcode -> activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    onInput.onAlertDialogMessageClick(barcode);
                }), activity);
            });
            dialog.setOnDismissListener(d -> BarcodeScanFlow.restoreBarcodeListener());
        }
        return dialog;
    }

    /**
     * The note of a document position, read from the server (who wrote it and when below it); null
     * when the position has none or it cannot be read.
     */
    public static AlertDialog getDocumentPositionNoteDialog(Activity activity, Integer documentPositionId) {
        if (documentPositionId == null) {
            return null;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            ResponseNote note = executor.submit(() -> {
                Response<ResponseNote> response = WebService.createService(RestInterface.class, "AndroidCommonApi.svc/", activity)
                        .getDocumentPositionNote(documentPositionId).execute();
                return requestIsErrorJson(activity, response) ? null : response.body();
            }).get();
            if (note == null || isNullOrBlank(note.message)) {
                return null;
            }
            String detail = note.worker_full_name == null ? "" : note.worker_full_name;
            if (note.modify_datetime != null) {
                detail = (detail + " " + DateFormat.getDateFormat(activity).format(note.modify_datetime)).trim();
            }
            return getAlertWithMessage(note.message, detail, R.drawable.ic_info_outline_white_48dp, activity, null);
        } catch (Exception e) {
            requestShowFailure(activity, e);
            return null;
        } finally {
            executor.shutdown();
        }
    }

    /**
     * Shows the rows (title, value, note) of a document's information screen.
     */
    public static void showInformationScreen(Activity activity, InfoElementList infoElementList) {
        if (activity.isFinishing()) {
            return;
        }
        getAlertWithMessage(activity.getString(R.string.action_show_info), null, R.drawable.ic_info_outline_white_48dp, activity,
                null, null, 0, EnumMessageBoxButtons.MessageBoxButtons.OK, new InfoRecyclerAdapter(infoElementList)).show();
    }

    /**
     * The information screen of a product: the given rows, then the product's code, name and
     * description, then the document's WMS and ERP numbers.
     */
    public static void showProductInformationScreen(Activity activity, InfoElementList infoElementList, ResponseProduct product,
                                                    ResponseProductInfo productInfo, ResponseDocumentHead head) {
        if (product != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_product_code))
                    .setInfoValue(String.valueOf(product.code)));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_product_name))
                    .setInfoValue(String.valueOf(product.name)));
        }
        if (productInfo != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_product_description))
                    .setInfoValue(String.valueOf(productInfo.productDescription)));
        }
        if (head != null) {
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_wms_head))
                    .setInfoValue(String.valueOf(head.document_wms_head)));
            infoElementList.infoElementRows.add(new InfoElement().setInfoTitle(activity.getString(R.string.info_screen_erp_head))
                    .setInfoValue(String.valueOf(head.erp_head_number)));
        }
        showInformationScreen(activity, infoElementList);
    }

    // endregion

    // region Sound, scanners and other apps

    /**
     * The error tone and a short vibration, when sound notifications are on.
     */
    public static void playSoundAndVibrate(Context context) {
        if (!getSoundNotificationsPreference(context)) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(ERROR_SIGNAL_MS, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //noinspection deprecation
                    vibrator.vibrate(ERROR_SIGNAL_MS);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no vibration", e);
        }
        try {
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, ERROR_SIGNAL_MS);
            new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, ERROR_SIGNAL_MS + 200);
        } catch (Exception e) {
            Log.w(TAG, "no tone", e);
        }
    }

    private static final int ERROR_SIGNAL_MS = 300;

    /**
     * The camera scanning app is any app that answers this action.
     */
    private static final String VISION_SCAN_ACTION = "si.garleno.action.VISION_SCAN";

    public static boolean isVisionScanAppAvailable(Context context) {
        return !context.getPackageManager().queryIntentActivities(new Intent(VISION_SCAN_ACTION), 0).isEmpty();
    }

    public static void openVisionScanApp(Activity activity) {
        try {
            activity.startActivity(new Intent(VISION_SCAN_ACTION));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no vision scan app", e);
        }
    }

    /**
     * A code of six or more fields separated by "|" stands for its sixth field ("a|b|c|d|e|X" -> "X").
     */
    public static String parseNutrisslimCustomCode(String content) {
        if (content != null && content.contains("|")) {
            String[] fields = content.split("\\|");
            if (fields.length > 5) {
                return fields[5];
            }
        }
        return content;
    }

    public static String parseSiemensHealthcareDiagnostic(String content, Context context) {
        return new GS1Parser().parseSiemensHealthcareDiagnostic(content, context);
    }

    // endregion

    // region Logs

    /**
     * Reports a handled exception to the crash log, with where it happened.
     */
    public static void crashlyticsLog(Exception e, String where) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(where);
        crashlytics.recordException(e);
    }

    public static boolean isLogCatWriterStatusOn(Context context) {
        return getBooleanPreference(context, "logcat_writer_status");
    }

    public static void setLogCatWriterStatus(Context context, boolean on) {
        setBooleanPreference(context, "logcat_writer_status", on);
    }

    /**
     * Stops a logcat dump that an earlier login started.
     */
    public static void stopLogStorage() {
        try {
            Runtime.getRuntime().exec(new String[]{"pkill", "-f", "logcat -f"});
        } catch (IOException e) {
            Log.w(TAG, "no logcat dump to stop", e);
        }
    }

    // endregion
}
