/*
 * Runs the login screen, which offers a warehouse tab and a delivery tab through a ViewPager2
 * linked to a TabLayout. Barcode input comes from two paths that both end in barcodeScannerFired:
 * hardware key events gathered in scanBuffer, and the BarcodeScanFlow listener that onResume
 * registers and onPause clears. A scanned settings code writes server and credential preferences.
 * Whether the delivery tab is shown follows the proof-of-delivery preference, checked again on
 * each resume. An NFC reader runs between onResume and onPause and passes tag ids to the warehouse
 * tab fragment.
 */
package si.garleno.moboswms

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import si.garleno.moboswms.Enumerators.ApplicationModule
import si.garleno.moboswms.Services.BarcodeScanFlow
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.SupportClasses.ContextWrapper
import si.garleno.moboswms.SupportClasses.NfcTagReader
import si.garleno.moboswms.SupportClasses.SettingsParser
import si.garleno.moboswms.adapters.LoginViewPagerAdapter
import si.garleno.moboswms.databinding.ActivityLoginTabbedBinding
import si.garleno.moboswms.domain.Session
import java.util.Locale

class LoginTabbedActivity : AppCompatActivity() {
    /**
     * Tab titles by position, read by the TabLayoutMediator as pages[i], so their order must match
     * the adapter's page order; onCreate fills them before the mediator is attached.
     */
    val pages = mutableListOf<String>()
    private var wifiLock: WifiManager.WifiLock? = null
    lateinit var binding : ActivityLoginTabbedBinding

    var settingsParser: SettingsParser = SettingsParser()
    /**
     * Holds the characters typed by a keyboard-style scanner until an Enter key-up sends them to
     * barcodeScannerFired.
     */
    var scanBuffer = ""
    var mActivity: Activity? = null
    /**
     * Set from the intent extra in onCreate after a settings-driven recreate; the next onPause
     * checks it to keep the barcode listener registered once.
     */
    var isRecreated: Boolean = false
    private val IS_RECREATED = "IS_RECREATED"
    var barcodeScanService: Intent? = null
    private var nfcTagReader: NfcTagReader? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_login, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when(item.itemId) {
            R.id.action_multiple_db_connection -> {
                // With no server endpoint set, a warning is shown and the multiple-connection
                // screen is not opened.
                if (CommonFunctions.getServerEndpoint(mActivity) == "") {
                    CommonFunctions.getAlertWithMessage(
                        getString(R.string.settings_logcat_web_server_not_set),
                        null,
                        R.drawable.ic_warning_white_48dp,
                        this,
                        null
                    ).show()
                } else {
                    val intent = Intent(applicationContext, MultipleDatabaseConnectionActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.action_settings -> {
                var intent = Intent(this, SettingsActivity::class.java)
                // Request code 5 is the one onActivityResult checks to recreate the activity after
                // settings change.
                startActivityForResult(intent, 5)
            }
        }

        return super.onOptionsItemSelected(item)
    }
    /**
     * Key-down events with a printable character append it to scanBuffer, and getUnicodeChar
     * returns 0 for keys such as Shift, so those are skipped. Enter is consumed only while the
     * buffer is non-empty: the key-down is swallowed and the key-up fires the scan and clears the
     * buffer. For example, A, B, 1 then Enter gives barcodeScannerFired("AB1"). Enter with an
     * empty buffer, and every other key, still go on to super, so the focused view also gets the
     * characters.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        var returnState = false
        when(event.action) {
            KeyEvent.ACTION_DOWN -> {
                when(event.keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        if(scanBuffer.isNotEmpty()) {
                            returnState = true
                        }
                    }
                    else -> {
                        if (event.getUnicodeChar(event.metaState) != 0) scanBuffer += event.getUnicodeChar(event.metaState).toChar()
                    }
                }
            }
            KeyEvent.ACTION_UP -> {
                when(event.keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        if (scanBuffer.isNotEmpty()) {
                            barcodeScannerFired(scanBuffer)
                            scanBuffer = ""
                            returnState = true
                        }
                    }
                }
            }
        }
        return if(returnState) returnState else super.dispatchKeyEvent(event)
    }
    /**
     * Applies the saved language before any resources load; a missing preference falls back to the
     * device language, and the stored value "default" is also replaced by the device language.
     */
    override fun attachBaseContext(base: Context) {
        var language = PreferenceManager.getDefaultSharedPreferences(base)
            .getString("pref_header_language", Locale.getDefault().language)

        if(language != null && language.isNotEmpty()) {
            if(language!!.equals("default")) {
                language = Locale.getDefault().language
            }
        }

        super.attachBaseContext(
            ContextWrapper.wrap(base, language?.let { Locale(it) })
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tab titles are added before the mediator is attached, because its callback indexes this
        // list.
        pages.add(getString(R.string.tab_warehouse_title))
        pages.add(getString(R.string.tab_delivery_title))

        binding = ActivityLoginTabbedBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val loginViewPager = binding.loginViewPager
        val loginTabLayout = binding.loginTabLayout
        val loginViewPagerAdapter =LoginViewPagerAdapter(
            supportFragmentManager,
            lifecycle
        )
        loginViewPager.adapter = loginViewPagerAdapter
        TabLayoutMediator(loginTabLayout, loginViewPager) { tab: TabLayout.Tab, i: Int -> tab.text = pages[i] }.attach()

        val toolbar = binding.tabbedLoginToolbar
        setSupportActionBar(toolbar)

        mActivity = this

        // The CRASHED extra shows a notice dialog. The IS_RECREATED extra is present when
        // onActivityResult recreated the activity.
        if (intent.extras != null) {
            val bundle = intent.extras
            val appCrashed = bundle!!.getBoolean("CRASHED", false)

            if (appCrashed) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_crashed_title))
                    .setMessage(getString(R.string.app_crashed_message))
                    .setPositiveButton(R.string.ok, null)
                    .show()
            }

            isRecreated = bundle.getBoolean(IS_RECREATED, false)
        }

        CommonFunctions.setLogCatWriterStatus(mActivity, false)
        CommonFunctions.stopLogStorage()

        // Icons are set by position: index 0 is the warehouse tab and index 1 the delivery tab.
        val nTabCount = binding.loginTabLayout.tabCount
        for (nTabIndex in 0 until nTabCount) {
            if (nTabIndex == 0) {
                val objTab = binding.loginTabLayout.getTabAt(nTabIndex)
                objTab?.setIcon(R.drawable.outline_warehouse_white_24)
            }
            if (nTabIndex == 1) {
                var objTab = binding.loginTabLayout.getTabAt(nTabIndex)
                objTab?.setIcon(R.drawable.outline_local_shipping_white_24)
            }
        }

        // Reopens the last used module. WMS selects tab 0. ProofOfDelivery selects tab 1 only
        // while the proof-of-delivery preference is enabled, otherwise tab 0. A null or unknown
        // value also selects tab 0.
        val applicationModuleFromSettings = CommonFunctions.getIntPreference(mActivity, "last_used_application_module")
        val applicationModuleWMS = ApplicationModule.WMS.value
        val applicationModulePOD = ApplicationModule.ProofOfDelivery.value
        if(applicationModuleFromSettings != null && applicationModuleFromSettings == applicationModuleWMS)
        {
            loginTabLayout.getTabAt(0)!!.select()
        }
        else if(applicationModuleFromSettings != null && applicationModuleFromSettings == applicationModulePOD)
        {
            if(CommonFunctions.getProofOfDeliveryEnabledPreference(mActivity)!!)
            {
                loginTabLayout.getTabAt(1)!!.select()
            }
            else
            {
                loginTabLayout.getTabAt(0)!!.select()
            }
        }
        else
        {
            loginTabLayout.getTabAt(0)!!.select()
        }

        // Hide the tab layout while the keyboard is shown, restore its visibility when hidden
        try {
            // When the keyboard closes, setTabVisibility decides visibility instead of always
            // showing the tabs, so a disabled delivery module stays hidden.
            KeyboardVisibilityEvent.setEventListener(this) { isOpen: Boolean -> if (isOpen) binding.loginTabLayout.visibility = View.GONE else
                setTabVisibility(binding.loginTabLayout) }

        }
            catch (illegalArgumentException : IllegalArgumentException) {
                // If the listener cannot be registered, the soft input mode is logged in hex and
                // reported, and tab visibility is applied once so the tabs still follow the
                // preference.
                val windowSoftInputModeFlags = window.attributes.softInputMode
                val windowSoftInputModeHex = Integer.toHexString(windowSoftInputModeFlags)
               Log.w("WMS", "KeyboardVisibilityEvent not registered, softInputMode=0x$windowSoftInputModeHex", illegalArgumentException)

                CommonFunctions.crashlyticsLog(
                    Exception(illegalArgumentException),
                    "LoginTabbedActivity keyboard listener",
                )

                setTabVisibility(binding.loginTabLayout)
            }

    }

    /**
     * With proof of delivery disabled, the tabs are hidden, swiping is turned off and tab 0 is
     * selected, so the delivery page cannot be reached; the preference must be non-null because of
     * the !! assertion.
     */
    private fun setTabVisibility(tabLayout: TabLayout) {
        if(CommonFunctions.getProofOfDeliveryEnabledPreference(mActivity)!!) {
            tabLayout.visibility = View.VISIBLE
            binding.loginViewPager.isUserInputEnabled = true
        }
        else {
            tabLayout.visibility = View.GONE
            binding.loginViewPager.isUserInputEnabled = false
            tabLayout.getTabAt(0)!!.select()
        }
    }

    /**
     * Acts only when the parsed code has at least one valid setting. Each non-null field is stored
     * separately, so a code that carries only a user leaves the server values as they were. Note
     * the key mapping: server_path is stored as "server_url" and ws_path as "server_path".
     */
    fun barcodeScannerFired(contents : String) {
        val productCode = contents
        val scanSettings = settingsParser.parse(productCode)
        val context : Context = this

        if(scanSettings != null) {
            if(scanSettings!!.validSettingsNumber > 0) {
                if(scanSettings!!.server_path != null) {
                    CommonFunctions.preferencesPutString(context, "server_url", scanSettings!!.server_path)
                }

                if(scanSettings!!.ws_path != null) {
                    CommonFunctions.preferencesPutString(context, "server_path", scanSettings!!.ws_path)
                }

                if(scanSettings!!.ws_user != null) {
                    CommonFunctions.preferencesPutString(context, "username", scanSettings!!.ws_user)
                }

                if(scanSettings!!.ws_password != null) {
                    CommonFunctions.preferencesPutString(context, "password", scanSettings!!.ws_password)
                }

                val message = String.format(getString(R.string.login_activity_settings_code_success_message), scanSettings!!.validSettingsNumber.toString())
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

                // Clears the selected database connection key, since the server settings just
                // changed.
                CommonFunctions.setStringPreference(context, MultipleDatabaseConnectionActivity.SELECTED_KEY, "")
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A resultCode of 0 (RESULT_CANCELED) skips all handling.
        if (resultCode != 0) {
            when(requestCode) {
                5 -> {
                    if(resultCode == Activity.RESULT_OK) {
                        // recreate reuses this same intent, so the extra set here is what the new
                        // instance reads in onCreate.
                        intent.putExtra(IS_RECREATED, true)
                        recreate()
                    }
                }
            }
        }
    }
    override fun onDestroy() {
        if (barcodeScanService != null) stopService(barcodeScanService!!)
        if (wifiLock != null && wifiLock!!.isHeld) wifiLock!!.release()
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        // Each return to the login screen clears the session's menu and worker.
        Session.setMenu(null, applicationContext)
        Session.setWorker(null, mActivity)
        // The listener is registered again on each resume because onPause normally clears it.
        BarcodeScanFlow.setBarcodeListener(BarcodeScanFlow.BarcodeListener { contents : String -> barcodeScannerFired(contents) }, this)
        // Applied again here because the proof-of-delivery preference may have been changed in
        // settings.
        setTabVisibility(binding.loginTabLayout)
        startNfcReader()
    }

    private fun startNfcReader() {
        if (nfcTagReader == null) {
            nfcTagReader = NfcTagReader(this)
        }
        // The reader instance is created once and reused; start is called on every resume, paired
        // with stop in onPause.
        nfcTagReader?.start { tag -> onNfcTagRead(tag!!) }
    }

    private fun onNfcTagRead(nfcId: String) {
        // Page 1 is the delivery tab, where NFC login is refused with a warning.
        if (binding.loginViewPager.currentItem == 1) {
            CommonFunctions.getAlertWithMessage(getString(R.string.nfc_login_delivery_not_supported), null, R.drawable.ic_warning_white_48dp, this, null).show()
            return
        }
        // Finds the warehouse tab fragment among those held by the fragment manager; if none is
        // attached, the tag is ignored.
        val fragments = supportFragmentManager.fragments.filterIsInstance<LoginWarehouseTabFragment>()
        fragments.firstOrNull()?.requestNfcLogin(nfcId)
    }

    override fun onPause() {
        super.onPause()
        nfcTagReader?.stop()

        // On the first pause after a settings recreate, the BarcodeScanFlow listener is left
        // registered and the flag and extra are reset, so later pauses clear the listener as
        // usual.
        if (isRecreated) {
            intent.putExtra(IS_RECREATED, false)
            isRecreated = false
            return
        }

        BarcodeScanFlow.clearBarcodeListener()
    }
}
