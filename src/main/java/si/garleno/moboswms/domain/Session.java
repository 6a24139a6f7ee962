/*
 * Keeps the app's sign-in state, device data and server-supplied settings in the default
 * SharedPreferences, either as plain strings and booleans or as JSON written and read with Gson.
 * Every method is static, and nearly every one first re-fetches the preferences from its context
 * into the shared prefs field; getDocumentSetting without a context reads whatever that field last
 * held. Setters use apply(), so the in-memory values change at once and the disk write follows
 * later. JSON getters return null when nothing is stored, except the document-setting lookups and
 * the final-screen list, which fall back to new objects. A non-empty PIN and a non-empty NFC id
 * each remove the other when set.
 */
package si.garleno.moboswms.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.garleno.moboswms.BarcodeParsers.GS1Parser;
import si.garleno.moboswms.domain.response.FinalScreenSetting;
import si.garleno.moboswms.domain.response.ResponseBarcodeParserSetting;
import si.garleno.moboswms.domain.response.ResponseBarcodeParserSettingList;
import si.garleno.moboswms.domain.response.ResponseCountries;
import si.garleno.moboswms.domain.response.ResponseCountriesList;
import si.garleno.moboswms.domain.response.ResponseDocumentSetting;
import si.garleno.moboswms.domain.response.ResponseDocumentSettingList;
import si.garleno.moboswms.domain.response.ResponseGS1ParserAiSetting;
import si.garleno.moboswms.domain.response.ResponseGeneralSetting;
import si.garleno.moboswms.domain.response.ResponseGeneralSettingHidden;
import si.garleno.moboswms.domain.response.ResponseGs1ParserAiSettingsList;
import si.garleno.moboswms.domain.response.ResponseWorker;
import si.garleno.moboswms.domain.response.ResponseWorkerGroupPermission;
import si.garleno.moboswms.domain.response.WorkerMenu;

public class Session {
    /**
     * Preference keys: worker, pin, menu, document settings, countries, parser settings and
     * general setting hold JSON text, close_method holds a boolean, and the NFC id, device id,
     * version and download name hold plain strings.
     */
    public static final String worker_key = "worker";
    public static final String pin_key = "pin";
    public static final String nfcId_key = "nfcId";
    public static final String deviceId_key = "deviceId";
    public static final String workerMenu_key = "menu";
    public static final String documentSettings_key = "documentSettings";
    public static final String generalSettingHidden_key = "generalSettingHidden";
    public static final String countries_key = "countries";
    public static final String barcodeParserSettings_key = "barcodeParserSettings";
    public static final String gs1ParserSettings_key = "gs1ParserSettings";
    public static final String close_method = "close_method";
    public static final String generalSetting_key = "generalSetting";

    /**
     * Not written to the preferences, so it holds no value until a date is posted in the running
     * process; within this class only setLastSuccessfulSyncTime updates it, and postValue lets
     * that call come from a background thread.
     */
    public static MutableLiveData<Date> lastSuccessfulSyncTime = new MutableLiveData<>();

    public static final String version_key = "version";
    public static final String fileDownloadName_key = "fileDownloadName";

    /**
     * Shared cache of the preferences; almost every method overwrites it from its context, and
     * getDocumentSetting(int) relies on an earlier call having set it.
     */
    private static SharedPreferences prefs;

    /**
     * A null date is ignored, leaving the last posted value in place, though the prefs field is
     * still refreshed.
     */
    public static void setLastSuccessfulSyncTime(Date date, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        if (date != null){
            lastSuccessfulSyncTime.postValue(date);
        }
    }

    /**
     * Returns an empty string both for a null context and when no id was ever stored.
     */
    public static String getDeviceId(Context context) {
        if (context == null){
            return "";
        }
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(deviceId_key, "");
    }

    public static void setDeviceId(String deviceId, Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        // A null id is skipped rather than clearing the stored one.
        if (deviceId != null) {
            prefs.edit().putString(deviceId_key, deviceId).apply();
        }
    }


    public static String getVersion(Context context) {
        if (context == null){
            return "";
        }
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(version_key, "");
    }
    /**
     * Putting null under a key removes it in SharedPreferences, after which getVersion returns an
     * empty string; setFileDownloadName behaves the same way.
     */
    public static void setVersion(String version, Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(version_key, version).apply();
    }

    public static String getFileDownloadName(Context context) {
        if (context == null){
            return "";
        }
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(fileDownloadName_key, "");
    }
    public static void setFileDownloadName(String fileDownloadName, Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(fileDownloadName_key, fileDownloadName).apply();
    }


    /**
     * Gson yields null for the empty default, so this returns null when no worker is stored, and
     * also after setWorker(null), which stores the JSON text null.
     */
    public static ResponseWorker getWorker(Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson(prefs.getString(worker_key, ""),  ResponseWorker.class);
    }

    /**
     * Passing null also drops the stored NFC id in the same edit, while the PIN is kept.
     */
    public static void setWorker(ResponseWorker worker, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        String json = new Gson().toJson(worker);
        SharedPreferences.Editor editor = prefs.edit().putString(worker_key, json);
        if (worker == null)
            editor.remove(nfcId_key);
        editor.apply();
    }

    /**
     * Find if logged in worker has permission for this group.
     * @param groupPermission permission type id to look for
     * @param context app context
     * @return if worker has permission from this group, or null if not
     */
    public static ResponseWorkerGroupPermission getWorkerGroupPermission(int groupPermission, Context context){
        // Parses the worker JSON afresh on each call; if several permissions share a type id, the
        // first in list order wins, and a missing worker or permission list gives null.
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        ResponseWorker worker =  new Gson().fromJson(prefs.getString(worker_key, ""),  ResponseWorker.class);
        if (worker != null && worker.getPermissions() != null){
            for (ResponseWorkerGroupPermission permission: worker.getPermissions()) {
                if (groupPermission == permission.id_permission_type){
                    return permission;
                }
            }
        }
        return null;
    }


    /**
     * The PIN is kept as a JSON string, so 1234 is stored with quote marks around it and Gson
     * strips them here; no stored PIN gives null, while a null context gives an empty string.
     */
    public static String getPin(Context context){
        if (context == null){
            return  "";
        }
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson(prefs.getString(pin_key, ""),  String.class);
    }

    /**
     * Only a non-empty PIN removes the NFC id. Null stores the JSON text null, which getPin reads
     * back as null, and an empty PIN stores two quote marks, leaving any NFC id in place.
     */
    public static void setPin(String pin, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        String json = new Gson().toJson(pin);
        SharedPreferences.Editor editor = prefs.edit().putString(pin_key, json);
        if (pin != null && !pin.isEmpty())
            editor.remove(nfcId_key);
        editor.apply();
    }


    public static String getNfcId(Context context){
        if (context == null){
            return  "";
        }
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(nfcId_key, "");
    }

    /**
     * A non-empty id is stored and the PIN is removed in one edit; null or empty removes only the
     * NFC id and leaves the PIN untouched.
     */
    public static void setNfcId(String nfcId, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (nfcId != null && !nfcId.isEmpty()) {
            editor.putString(nfcId_key, nfcId);
            editor.remove(pin_key);
        } else {
            editor.remove(nfcId_key);
        }
        editor.apply();
    }



    /**
     * Returns null when no menu has been stored.
     */
    public static WorkerMenu getMenu(Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return new Gson().fromJson(prefs.getString(workerMenu_key, ""),  WorkerMenu.class);
    }

    public static void setMenu(WorkerMenu menu, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        String json = new Gson().toJson(menu);
        prefs.edit().putString(workerMenu_key, json).apply();
    }


    /**
     * Refreshes the shared prefs field from the context, then delegates to the context-free
     * overload.
     */
    public static ResponseDocumentSetting getDocumentSetting(int settingType, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return getDocumentSetting(settingType);
    }

    /**
     * Same lookup in the preferences fetched by the last call that was given a context; before any
     * such call it returns a new default object.
     */
    public static ResponseDocumentSetting getDocumentSetting(int settingType){
        if (prefs == null) {
            return new ResponseDocumentSetting();
        }
        // The whole settings JSON is parsed on each lookup; the first entry with a matching type
        // id wins, and every other path returns a new default object, so this overload never
        // returns null.
        ResponseDocumentSettingList settingList = new Gson().fromJson(prefs.getString(documentSettings_key, ""),  ResponseDocumentSettingList.class);
        if (settingList != null && settingList.settingList != null) {
            for (ResponseDocumentSetting setting: settingList.settingList) {
                if (settingType == setting.getIdSettingType()){
                    return setting;
                }
            }
        }
        return new ResponseDocumentSetting();
    }

    /**
     * Hidden general settings sit inside the same document-settings JSON, in their own list. name
     * must not be null, since equals is called on it, and a miss returns a new default object.
     */
    public static ResponseGeneralSettingHidden getGeneralSettingHidden(String name, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);

        ResponseDocumentSettingList settingList = new Gson().fromJson(prefs.getString(documentSettings_key, ""), ResponseDocumentSettingList.class);
        if (settingList != null && settingList.generalSettingHiddenList != null) {
            for (ResponseGeneralSettingHidden setting: settingList.generalSettingHiddenList) {
                if (name.equals(setting.getName())){
                    return setting;
                }
            }
        }
        return new ResponseGeneralSettingHidden();
    }

    public static List<FinalScreenSetting> getFinalScreenDocumentSettings(Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        ResponseDocumentSettingList settingList = new Gson().fromJson(prefs.getString(documentSettings_key, ""),  ResponseDocumentSettingList.class);
        // Returns the parsed object's list as it is, so the new empty list comes back only when
        // nothing parseable is stored.
        if (settingList != null) {
            return settingList.finalScreenSettingList;

        }
        return new ArrayList<>();
    }

    /**
     * The JSON is put before the GS1Parser setters run; apply() updates the in-memory preferences
     * at once, so any read of documentSettings through them already sees the new value.
     */
    public static void setDocumentSettings(ResponseDocumentSettingList documentSetting, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        String json = new Gson().toJson(documentSetting);
        prefs.edit().putString(documentSettings_key, json).apply();

        /* Set parser settings */
        new GS1Parser().setUseWeightAsAmountFromSettings(context);
        new GS1Parser().setUseProdDateAsBestBeforeDate(context);
        new GS1Parser().setUseLotAsOrderNumber(context);
        new GS1Parser().setParserAddAiToLot(context);
        new GS1Parser().setParserAddAiToSerial(context);
    }


    /**
     * Returns null, not an empty list, when nothing is stored.
     */
    public static List<ResponseBarcodeParserSetting> getBarcodeParserSettings (Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        ResponseBarcodeParserSettingList settingList = new Gson().fromJson(prefs.getString(barcodeParserSettings_key, ""),  ResponseBarcodeParserSettingList.class);
        if (settingList != null) {
            return settingList.responseBarcodeParserList;
        }
        return null;
    }
    /**
     * The list is wrapped in its list holder before serializing, so the stored JSON is an object
     * of the same type that getBarcodeParserSettings parses back.
     */
    public static void setBarcodeParserSettings(List<ResponseBarcodeParserSetting> barcodeParserSetting, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        ResponseBarcodeParserSettingList settingList = new ResponseBarcodeParserSettingList();
        settingList.responseBarcodeParserList = barcodeParserSetting;
        String json = gson.toJson(settingList);
        prefs.edit().putString(barcodeParserSettings_key, json).apply();
    }

    /**
     * Null when nothing is stored; setCountries writes the matching wrapper object.
     */
    public static List<ResponseCountries> getCountries(Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        ResponseCountriesList countryList = new Gson().fromJson(prefs.getString(countries_key, ""),  ResponseCountriesList.class);
        if (countryList != null) {
            return countryList.responseCountriesList;
        }
        return null;
    }
    public static void setCountries(List<ResponseCountries> countries, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        ResponseCountriesList countryList = new ResponseCountriesList();
        countryList.responseCountriesList = countries;
        String json = gson.toJson(countryList);
        prefs.edit().putString(countries_key, json).apply();
    }

    /**
     * Null when nothing is stored; reads the wrapper written by setGS1ParserSettings.
     */
    public static ArrayList<ResponseGS1ParserAiSetting> getGS1ParserSettings(Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        ResponseGs1ParserAiSettingsList settingList = new Gson().fromJson(prefs.getString(gs1ParserSettings_key, ""),  ResponseGs1ParserAiSettingsList.class);
        if (settingList != null) {
            return settingList.responseGS1ParserAiSettingsList;
        }
        return null;
    }
    public static void setGS1ParserSettings(ArrayList<ResponseGS1ParserAiSetting> gs1ParserAiSettings, Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        ResponseGs1ParserAiSettingsList settingList = new ResponseGs1ParserAiSettingsList();
        settingList.responseGS1ParserAiSettingsList = gs1ParserAiSettings;
        String json = gson.toJson(settingList);
        prefs.edit().putString(gs1ParserSettings_key, json).apply();
    }

    /**
     * b must not be null, because putBoolean takes a primitive and unboxing null throws.
     */
    public static void setLegacyCloseMethod(Boolean b, Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(close_method, b).apply();
    }
    /**
     * Returns false when the flag was never set.
     */
    public static Boolean isLegacyCloseMethod(Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(close_method, false);
    }

    public static void setGeneralSetting(ResponseGeneralSetting b, Context context) {
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        String json = new Gson().toJson(b);
        prefs.edit().putString(generalSetting_key, json).apply();
    }
    /**
     * Returns the parsed object, or null when none is stored; the null check does not change the
     * result.
     */
    public static ResponseGeneralSetting getGeneralSettingKey(Context context){
        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        ResponseGeneralSetting responseGeneralSetting = new Gson().fromJson(prefs.getString(generalSetting_key, ""),  ResponseGeneralSetting.class);
        if (responseGeneralSetting != null){
            return responseGeneralSetting;
        }
        return null;
    }


}
