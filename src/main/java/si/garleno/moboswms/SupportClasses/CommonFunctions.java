package si.garleno.moboswms.SupportClasses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.Future;

import retrofit2.Response;
import si.garleno.moboswms.Communication.WebService;
import si.garleno.moboswms.Interfaces.AlertDialogMessageInterface;
import si.garleno.moboswms.R;
import si.garleno.moboswms.domain.response.ResponseCustomHTTPErrorDetail;

/**
 * Preferences, server settings, alerts and the error handling of server calls, shared by the screens.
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
        String text = detail == null || detail.isEmpty() ? message : message + "\n\n" + detail;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setMessage(text)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (onConfirm != null) onConfirm.onAlertDialogMessageClick(message);
                });
        if (onCancel != null) {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancel.onAlertDialogMessageClick(message));
        }
        return builder.create();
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
        if (context instanceof Activity) {
            requestShowBusinessLogicException((Activity) context, body, "", "", null, null, false);
        }
        return true;
    }

    /**
     * Shows a refusal of the server: the text of its error code with its detail; a body that is no
     * error detail is shown as it is.
     */
    public static void requestShowBusinessLogicException(Activity activity, String body, String scannedCode, String serialOrLot,
                                                         AlertDialogMessageInterface onConfirm, AlertDialogMessageInterface onCancel,
                                                         boolean refund) {
        ResponseCustomHTTPErrorDetail error = getErrorFromResponseBody(body);
        String message = error != null ? getMessageForCode(error.eCode, activity) : body;
        String detail = error != null ? error.eDetail : null;
        showOnUiThread(activity, () -> getAlertWithMessage(message, detail, R.drawable.ic_warning_white_48dp, activity,
                onConfirm, onCancel).show());
    }

    /**
     * Shows why a call could not reach the server.
     */
    public static void requestShowFailure(Activity activity, Throwable t) {
        Log.w(TAG, "request failed", t);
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
    public static class ShowFutureExecutionWaitMessage {
        public ShowFutureExecutionWaitMessage(Future<?> future, Activity activity) {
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
