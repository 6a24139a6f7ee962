/*
 * Runs the warehouse login screen, which signs a worker in against a REST service either with a
 * typed PIN or with an NFC tag id. Creating the view wires the PIN field and confirm button to
 * loginClicked, stores the app version and device id in Session, installs a crash handler, shows
 * the configured endpoint and starts the barcode scan service if it is not running. Both login
 * paths check the endpoint and the stored username and password, and store a company id fetched
 * synchronously. They then send an asynchronous Retrofit call, and on success they store the
 * worker in Session, open MenuActivity and fetch barcode parser and general settings. The flags
 * activeRequest and nfcBusy are shared by both paths and their callbacks; they make
 * requestNfcLogin drop new tag ids while a request or NFC pairing is in progress.
 */
package si.garleno.moboswms

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import si.garleno.moboswms.Communication.WebService
import si.garleno.moboswms.Enumerators.ApplicationModule
import si.garleno.moboswms.Interfaces.RestInterface
import si.garleno.moboswms.Services.BarcodeScanFlow
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.SupportClasses.NfcPairingHelper
import si.garleno.moboswms.databinding.FragmentLoginWarehouseBinding
import si.garleno.moboswms.domain.ClickUtils
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.domain.request.RequestNfcLogin
import si.garleno.moboswms.domain.response.ResponseBarcodeParserSetting
import si.garleno.moboswms.domain.response.ResponseCustomHTTPErrorDetail
import si.garleno.moboswms.domain.response.ResponseGeneralSetting
import si.garleno.moboswms.domain.response.ResponseWorker

/**
 * requestNfcLogin is public, so code outside the fragment can hand in a scanned NFC id; every
 * other login step is private and starts from the PIN field or the confirm button.
 */
class LoginWarehouseTabFragment : Fragment() {

    private var _binding: FragmentLoginWarehouseBinding? = null
    /**
     * This getter throws whenever _binding is null, so code that can run from network callbacks
     * reads _binding through safe calls instead.
     */
    private val binding get() = _binding!!
    /**
     * Set to true when a PIN or NFC call is enqueued and cleared in its callbacks; requestNfcLogin
     * reads it so that a tag scanned during a PIN login is ignored.
     */
    private var activeRequest = false
    var mActivity: FragmentActivity? = null
    /**
     * Set to true just before the NFC call. It is cleared on failure, on an error without a
     * message, on success, or when the pairing prompt is dismissed through its cancel callback.
     */
    private var nfcBusy = false
    private var stopTesting = false


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentLoginWarehouseBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // The activity is cached here, and most later code dereferences it with !!, so those calls
        // require the fragment to still be attached.
        mActivity = activity
        // PIN
        binding.contentLoginEtPin.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ClickUtils.preventTwoClick(v)
                loginClicked()
            }
            // Returning false leaves the event unconsumed, so default editor handling still runs
            // after the login starts.
            false
        }
        binding.contentLoginEtPin.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        ClickUtils.preventTwoClick(v)
                        loginClicked()
                    }
                }
            }
            // Only ACTION_DOWN is handled, so one Enter press, with its down and up events, starts
            // at most one login from this listener.
            false
        }

        val loginBtnConfirm = binding.contentLoginBtnConfirm
        loginBtnConfirm.setOnClickListener {
            v: View? ->
            ClickUtils.preventTwoClick(v!!)
            loginClicked()
        }


        // If versionName is null or the package lookup fails, the string resource is shown
        // instead. Only a successful lookup writes the version to Session.
        var version: String
        //Get version name from the package info
        try {
            val pInfo = mActivity!!.packageManager.getPackageInfo(mActivity!!.packageName, 0)
            version = pInfo.versionName ?: getString(R.string.app_version_name)
            Session.setVersion(version, mActivity)
        } catch (e: PackageManager.NameNotFoundException) {
            version = getString(R.string.app_version_name)
        }

        // ANDROID_ID becomes the session's device id; the same value is also put into log dump
        // file names.
        val androidId = Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID)
        Session.setDeviceId(androidId, mActivity)

        binding.contentLoginTvAppVersion.text = version

        //Use global uncaught exception handler
        val application: Application = mActivity!!.application
        // This replaces the process-wide default handler each time the view is created, so crashes
        // on any thread go to AppCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler(application))

        // An empty endpoint, which is the default passed here, shows a hint telling the user to
        // configure the server instead of a blank label.
        CommonFunctions.getServiceEndpoint(mActivity, "").let {
            binding.contentLoginTvConnection.text =
                    if (it.isEmpty())
                        getString(R.string.login_activity_server_settings_hint)
                    else
                        it
        }

        // The sound default is written only when the key has never been set, so a user's earlier
        // choice of false is kept.
        if (!CommonFunctions.checkIfPreferenceExists(mActivity, "pref_header_sound_notifications")) {
            CommonFunctions.setBooleanPreference(mActivity, "pref_header_sound_notifications", true)
        }

        if (!BarcodeScanFlow.isBarcodeScanServiceRunning(mActivity!!)) {
            val i = Intent(mActivity, BarcodeScanFlow::class.java)
            mActivity!!.startService(i)
        }
        return root
    }

    /**
     * This does nothing unless log collection is enabled in preferences and no writer is marked as
     * running. Otherwise it may request storage permission, starts the logcat dump and marks the
     * writer on, so later login attempts do not start a second logcat process. Any exception on
     * the way shows a toast instead of stopping the login.
     */
    private fun startLogCollectionIfEnabled() {
        try {
            if (!CommonFunctions.getCollectLogEnabledPreference(activity)) {
                return
            }

            if (CommonFunctions.isLogCatWriterStatusOn(activity)) {
                return
            }

            if (checkIfPermissionRequired()) {
                requestPermissionAndContinue()
            }

            startDumpLogToStorage()
            CommonFunctions.setLogCatWriterStatus(activity, true)

        } catch (e: Exception) {
            Toast.makeText(activity, R.string.logcat_enable_error_message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Checks run in order: endpoint, then username, then password, then PIN, and the first failure
     * shows its own warning alert. For example, with a valid endpoint and an empty stored
     * username, the missing-credentials alert appears and no request is sent. The company id is
     * fetched with a blocking call and saved before the credentials are checked.
     */
    private fun loginClicked() {
        startLogCollectionIfEnabled()

        if (isServiceEndpointOk()) {
            CommonFunctions.setStringPreference(mActivity, "company_id", companyId_Synchronous)
            val username = CommonFunctions.getUsername(activity)
            if (username.isNotEmpty()) {
                val password = CommonFunctions.getPassword(activity)
                if (password.isNotEmpty()) {
                    if (null != _binding?.contentLoginEtPin?.text && _binding?.contentLoginEtPin?.text.toString().isNotEmpty()) {
                        // The Crashlytics user id becomes "GUID:" followed by the stored company
                        // id, so crash reports can be grouped per company.
                        FirebaseCrashlytics.getInstance().setUserId(String.format("GUID:%s", CommonFunctions.getCompanyId(activity)))
                        requestLogin(_binding?.contentLoginEtPin?.text.toString())
                    } else {
                        CommonFunctions.getAlertWithMessage(getString(R.string.login_pin_empty_message), null,
                                R.drawable.ic_warning_white_48dp, activity, null).show()
                    }
                } else {
                    CommonFunctions.getAlertWithMessage(getString(R.string.login_username_or_password_missing_message), null,
                            R.drawable.ic_warning_white_48dp, activity, null).show()
                }
            } else {
                CommonFunctions.getAlertWithMessage(getString(R.string.login_username_or_password_missing_message), null,
                        R.drawable.ic_warning_white_48dp, activity, null).show()
            }
        } else {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_server_wrong_format_message), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
        }
    }
    /**
     * Returns true only when both storage permissions are denied, or when the fragment has no
     * activity. For example, with write granted and read denied it returns false.
     */
    private fun checkIfPermissionRequired() : Boolean {
        activity?.let {
            return ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        }
        return true
    }
    /**
     * The rationale dialog appears only when the system asks for a rationale for both permissions;
     * otherwise they are requested directly. In both cases the result goes to the activity with
     * PERMISSIONREQUESTCODE.
     */
    private fun requestPermissionAndContinue() {
        if (ContextCompat.checkSelfPermission(mActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val alertBuilder = AlertDialog.Builder(mActivity!!)
                alertBuilder.setCancelable(true)
                alertBuilder.setTitle(R.string.settings_logcat_dump_permissions_title)
                alertBuilder.setMessage(R.string.settings_logcat_dump_permissions_message)
                alertBuilder.setPositiveButton(android.R.string.yes) {_, _ ->
                    ActivityCompat.requestPermissions(mActivity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONREQUESTCODE)
                }
                val alert = alertBuilder.create()
                alert.show()
                Log.e("", "permission denied, show dialog")
            } else {
                ActivityCompat.requestPermissions(mActivity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONREQUESTCODE)
            }
        }
    }

    /**
     * The file goes in the app-specific external files directory and is named from the device id
     * and a timestamp. Locale.US keeps the digits in the name ASCII whatever the device locale.
     * "logcat -f" runs as a separate process that keeps writing to the file. If it cannot be
     * started, null is returned.
     */
    private fun startDumpLogToStorage(): File? {
        Log.wtf("WMS", "WMS Starting LOG dump to file...")

        var outputFile: File?
        val logsFile = File(activity?.getExternalFilesDir(null)!!.absolutePath)
        outputFile = File(logsFile, "logcat_deviceid_${Settings.Secure.getString(activity?.contentResolver, Settings.Secure.ANDROID_ID)}_time_${SimpleDateFormat("dd_MM_yyyy_HH-mm-ss", Locale.US).format(Calendar.getInstance().time)}.txt")
        try {
            Runtime.getRuntime().exec("logcat -f $outputFile")
        } catch (e: IOException) {
            outputFile = null
        }
        return outputFile
    }
    /**
     * Only the service creation is attempted here; any exception it throws counts as a malformed
     * endpoint.
     */
    private fun isServiceEndpointOk() : Boolean {
        return try {
            WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", mActivity)
            true
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Both callbacks clear the PIN field, so a wrong or failed PIN is never left on screen. A body
     * with is_disabled equal to 1 only shows an alert. Any other non-error body stores the worker
     * and PIN, opens the menu, records WMS as the last module and then loads settings.
     */
    private fun requestLogin(pin: String) {
        val call: Call<ResponseWorker> = WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", mActivity).checkPin(pin)
        activeRequest = true
        call.enqueue(object : Callback<ResponseWorker> {

            override fun onResponse(call: Call<ResponseWorker>, response: Response<ResponseWorker>) {
                clearPin()
                // An error response or a null body leaves the user on this screen; activeRequest
                // is still cleared below so NFC logins work again.
                if (!CommonFunctions.requestIsErrorJson(mActivity!!, response) && response.body() != null) {
                    if (response.body()!!.is_disabled == 1) { /* is worker disabled */
                        CommonFunctions.getAlertWithMessage(getString(R.string.login_disabled_user_message), null,
                                R.drawable.ic_warning_white_48dp, mActivity, null).show()
                    } else {
                        Session.setWorker(response.body(), mActivity)
                        Session.setPin(pin, mActivity)
                        val intent = Intent(mActivity, MenuActivity::class.java)
                        startActivity(intent)
                        CommonFunctions.setIntPreference(mActivity, "last_used_application_module", ApplicationModule.WMS.value)

                        requestGetBarcodeParserSettings()
                        // This waits for the general settings on the thread that delivers this
                        // callback, so the method returns only after both settings requests finish
                        // or fail.
                        requestGetGeneralSettings()
                    }
                }
                activeRequest = false
            }

            override fun onFailure(call: Call<ResponseWorker>, t: Throwable) {
                clearPin()
                CommonFunctions.requestShowFailure(mActivity!!, t)
                stopTesting = true
                activeRequest = false
            }
        })
    }

    /**
     * Repeated or overlapping tag reads are dropped by the guard. The remaining checks match
     * loginClicked, but each returns early, and the company id is fetched only after the
     * credentials pass.
     */
    fun requestNfcLogin(nfcId: String) {
        if (mActivity == null || activeRequest || nfcBusy) {
            return
        }

        startLogCollectionIfEnabled()
        if (!isServiceEndpointOk()) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_server_wrong_format_message), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
            return
        }

        val username = CommonFunctions.getUsername(activity)
        if (username.isEmpty()) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_username_or_password_missing_message), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
            return
        }
        val password = CommonFunctions.getPassword(activity)
        if (password.isEmpty()) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_username_or_password_missing_message), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
            return
        }
        CommonFunctions.setStringPreference(mActivity, "company_id", companyId_Synchronous)
        FirebaseCrashlytics.getInstance().setUserId(String.format("GUID:%s", CommonFunctions.getCompanyId(activity)))
        nfcBusy = true
        callNfcLogin(nfcId)
    }

    /**
     * A successful body finishes the login. On an error, the body is read only when the status is
     * not 404, so a 404, a missing body or an unreadable body silently clears nfcBusy. A parsed
     * error whose eCode is ERROR_TAG_NOT_LINKED opens the PIN pairing prompt instead of an error
     * message.
     */
    private fun callNfcLogin(nfcId: String) {
        val loginRequest = RequestNfcLogin()
        loginRequest.nfc_id = nfcId

        val call = WebService.createService(RestInterface::class.java,
                "AndroidCommonApi.svc/", mActivity).loginNfc(loginRequest)
        activeRequest = true
        call.enqueue(object : Callback<ResponseWorker> {
            override fun onResponse(call: Call<ResponseWorker>, response: Response<ResponseWorker>) {
                activeRequest = false
                val worker = response.body()
                if (response.isSuccessful && worker != null) {
                    nfcBusy = false
                    completeNfcLogin(worker, nfcId)
                } else {
                    var errMsg = ""
                    try {
                        if (response.errorBody() != null && response.code() != HTTP_NOT_FOUND) {
                            errMsg = response.errorBody()!!.string()
                        }
                    } catch (e: IOException) { /* No error message present */
                    }
                    if (errMsg.isEmpty()) {
                        nfcBusy = false
                    } else {
                        val error: ResponseCustomHTTPErrorDetail? = CommonFunctions.getErrorFromResponseBody(errMsg)
                        if (error != null && error.eCode == NfcPairingHelper.ERROR_TAG_NOT_LINKED) {
                            // The first lambda finishes the login with the worker returned by
                            // pairing; the second runs when pairing is abandoned and frees the NFC
                            // path again.
                            NfcPairingHelper.showPinPromptAndPair(mActivity!!, nfcId, { completeNfcLogin(it!!, nfcId) }, { nfcBusy = false })
                        } else {
                            nfcBusy = false
                            // Any other error body is passed raw to the business-logic error
                            // display.
                            CommonFunctions.requestShowBusinessLogicException(mActivity!!, errMsg, "",
                                    "", null, null, false)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseWorker>, t: Throwable) {
                nfcBusy = false
                activeRequest = false
                CommonFunctions.requestShowFailure(mActivity!!, t)
            }
        })
    }

    /**
     * Finishes the NFC login, used both after a successful NFC login request and
     * after [NfcPairingHelper] has paired the NFC id.
     */
    private fun completeNfcLogin(worker: ResponseWorker, nfcId: String) {
        if (worker.is_disabled == 1) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_disabled_user_message), null,
                    R.drawable.ic_warning_white_48dp, mActivity, null).show()
            return
        }
        Session.setWorker(worker, mActivity)
        // This login had no PIN, so null is stored as the PIN and the tag id is recorded in its
        // place.
        Session.setPin(null, mActivity)
        Session.setNfcId(nfcId, mActivity)
        startActivity(Intent(mActivity, MenuActivity::class.java))
        CommonFunctions.setIntPreference(mActivity, "last_used_application_module", ApplicationModule.WMS.value)

        requestGetBarcodeParserSettings()
        requestGetGeneralSettings()
    }
    /**
     * Safe calls make this a no-op when the view binding is gone, which can happen before a late
     * callback arrives.
     */
    private fun clearPin() {
        _binding?.contentLoginEtPin?.text?.let { _binding?.contentLoginEtPin?.setText("") }
    }
    /**
     * The list is stored in Session only when the response is neither an error JSON nor
     * empty-bodied; failures are shown but nothing is retried.
     */
    private fun requestGetBarcodeParserSettings() {
        val call: Call<List<ResponseBarcodeParserSetting>> = WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", mActivity).getBarcodeParserSettings(-1)
        call.enqueue(object : Callback<List<ResponseBarcodeParserSetting>> {

            override fun onResponse(call: Call<List<ResponseBarcodeParserSetting>>, response: Response<List<ResponseBarcodeParserSetting>>) {
                if (!CommonFunctions.requestIsErrorJson(mActivity!!, response) && response.body() != null) {
                    Session.setBarcodeParserSettings(response.body(), mActivity)
                }
            }

            override fun onFailure(call: Call<List<ResponseBarcodeParserSetting>>, t: Throwable) {
                CommonFunctions.requestShowFailure(mActivity!!, t)
            }
        })
    }

    /**
     * A one-thread executor runs the two blocking calls one after the other. Each call reads the
     * current general setting from Session, or creates a new one, sets one field and writes it
     * back. Because the second call reads after the first wrote, both fields survive. A null body
     * leaves its field unchanged.
     */
    private fun requestGetGeneralSettings() {
        val executorService: ExecutorService = Executors.newFixedThreadPool(1)
        val future = executorService.submit(Callable<Unit> {

            run {
                val call: Call<String> = WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", mActivity).getGeneralSetting("parser_add_ai_to_lot")
                val response: Response<String> = call.execute()
                if (response.body() != null) {
                    var setting: ResponseGeneralSetting? = Session.getGeneralSettingKey(mActivity)
                    if (setting == null) {
                        setting = ResponseGeneralSetting()
                    }
                    setting.parserAddAiToLot = response.body()
                    Session.setGeneralSetting(setting, mActivity)
                }
            }

            run {
                val call: Call<String> = WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", mActivity).getGeneralSetting("parser_add_ai_to_serial")
                val response: Response<String> = call.execute()
                if (response.body() != null) {
                    var setting: ResponseGeneralSetting? = Session.getGeneralSettingKey(mActivity)
                    if (setting == null) {
                        setting = ResponseGeneralSetting()
                    }
                    setting.parserAddAiToSerial = response.body()
                    Session.setGeneralSetting(setting, mActivity)
                }
            }
        })
        // shutdown only stops new submissions; the task already submitted still runs, and the
        // thread ends when it completes.
        executorService.shutdown()
        try {
            CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity)
            // Exceptions thrown by execute inside the task come out here wrapped in
            // ExecutionException and are shown as failures.
            future.get()
        } catch (e: InterruptedException) {
            CommonFunctions.requestShowFailure(mActivity!!, e)
        } catch (e: ExecutionException) {
            CommonFunctions.requestShowFailure(mActivity!!, e)
        }
    }

    /**
     * Every read makes a network call and blocks the caller until it ends. It returns null when
     * the body is null, the wait is interrupted or the call fails, and callers store that null as
     * the company_id preference.
     */
    private val companyId_Synchronous: String?
        get() {
            val executorService: ExecutorService = Executors.newFixedThreadPool(1)
            val future = executorService.submit(Callable<String?> {
                val call: Call<String> = WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", mActivity).getCompanyId()
                val response: Response<String> = call.execute()
                if (response.body() != null) response.body() else null
            })
            executorService.shutdown()
            try {
                CommonFunctions.ShowFutureExecutionWaitMessage(future, mActivity)
                return future.get()
            } catch (e: InterruptedException) {
                CommonFunctions.requestShowFailure(mActivity!!, e)
            } catch (e: ExecutionException) {
                CommonFunctions.requestShowFailure(mActivity!!, e)
            }
            return null
        }

    /**
     * The code is passed with both permission requests, so the activity can recognize their
     * result.
     */
    private val PERMISSIONREQUESTCODE = 200
}
