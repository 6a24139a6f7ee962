/*
 * Handles PIN entry on the delivery tab. The IME done action, a hardware Enter key and the confirm
 * button all lead to loginClicked. That method syncs and looks up the worker on an IO coroutine,
 * then returns to the main thread to call loggedIn. loggedIn stores the session worker and PIN and
 * offers the route plans, and openRoute saves the chosen plan before starting the
 * proof-of-delivery activity. The activeRequest flag is read and written only on the main thread,
 * and it stops a second submission from starting a parallel sync.
 */
package si.garleno.moboswms

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import si.garleno.moboswms.Enumerators.ApplicationModule
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.Entities.WorkerEntity
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.databinding.FragmentLoginWarehouseBinding
import si.garleno.moboswms.documents.proofofdelivery.offline.ProofOfDeliveryActivity
import si.garleno.moboswms.domain.ClickUtils
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.domain.SyncManager
import si.garleno.moboswms.domain.downloadData2
import si.garleno.moboswms.domain.response.ResponseRoutePlan
import si.garleno.moboswms.domain.response.ResponseWorker

/**
 * The delivery login (tab 1 of the login): a PIN syncs the proof-of-delivery database (trucks,
 * workers, the worker's route plans) and logs in against the synced workers, so the login also
 * works offline with the data of the last sync. The worker then chooses a route plan, which opens
 * the proof-of-delivery screens on the route's customers. It shares the warehouse tab's layout.
 */
class LoginDeliveryTabFragment : Fragment() {

    /**
     * This holds a value only between onCreateView and onDestroyView. Reading binding outside that
     * window throws a NullPointerException.
     */
    private var _binding: FragmentLoginWarehouseBinding? = null
    private val binding get() = _binding!!
    private var activeRequest = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLoginWarehouseBinding.inflate(inflater, container, false)
        // Returning false leaves the event unconsumed, so the keyboard's default handling still
        // runs.
        binding.contentLoginEtPin.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ClickUtils.preventTwoClick(v)
                loginClicked()
            }
            false
        }
        binding.contentLoginEtPin.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                ClickUtils.preventTwoClick(v)
                loginClicked()
            }
            false
        }
        binding.contentLoginBtnConfirm.setOnClickListener { v: View ->
            ClickUtils.preventTwoClick(v)
            loginClicked()
        }
        // Falls back to the version name resource when the session holds no version.
        binding.contentLoginTvAppVersion.text = Session.getVersion(activity).ifEmpty { getString(R.string.app_version_name) }
        CommonFunctions.getServiceEndpoint(activity, "").let {
            // An empty endpoint means no server is configured yet, so the hint is shown instead.
            binding.contentLoginTvConnection.text = if (it.isEmpty()) getString(R.string.login_activity_server_settings_hint) else it
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, because the fragment can outlive its view.
        _binding = null
    }

    private fun loginClicked() {
        val pin = binding.contentLoginEtPin.text.toString()
        // The field is cleared before any check, so an empty entry, a duplicate entry or a refused
        // PIN all leave it blank.
        binding.contentLoginEtPin.setText("")
        if (pin.isEmpty()) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_pin_empty_message), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
            return
        }
        // A submission during a running sync is dropped silently, and its PIN has already been
        // cleared from the field.
        if (activeRequest) return
        activeRequest = true
        val syncManager = SyncManager(requireActivity())
        // The ANDROID_ID serves as the device name, with an empty string when none is returned.
        val deviceName = Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        lifecycleScope.launch(Dispatchers.IO) {
            syncManager.downloadData2(null, SyncManager.EVENT_LOGIN, deviceName, pin)
            // After a wrong PIN error, the local lookup is skipped and worker stays null, so only
            // the message from the sync is shown.
            val worker: WorkerEntity? = if (syncManager.wrongPinError) null else syncManager.queryDao.getWorker(pin)
            // Routes are looked up only when a worker was found; otherwise routes stays null.
            val routes = worker?.let { syncManager.queryDao.getRoutesInformation(it.workerId) }
            withContext(Dispatchers.Main) {
                activeRequest = false
                // isAdded guards against the fragment having been detached during the sync. In
                // that case no dialog is shown.
                if (worker != null && routes != null && isAdded) loggedIn(worker, pin, routes)
                // no synced worker has the PIN: the online refusal has said so already
                else if (worker == null && !syncManager.wrongPinError && isAdded)
                    CommonFunctions.getAlertWithMessage(getString(R.string.login_wrong_pin), null,
                            R.drawable.ic_warning_white_48dp, activity, null).show()
            }
        }
    }

    private fun loggedIn(worker: WorkerEntity, pin: String, routes: List<QueryDao.RouteInformationPOJO>) {
        // This check comes before any session write, so a disabled worker leaves the stored
        // session unchanged.
        if (worker.isDisabled == 1) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_disabled_user_message), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
            return
        }
        val sessionWorker = ResponseWorker()
        sessionWorker.id_user = worker.workerId
        sessionWorker.full_name = worker.fullName
        sessionWorker.is_disabled = worker.isDisabled
        // The worker, PIN and last module are saved before the route check. A worker with no route
        // plans is therefore still recorded as logged in.
        Session.setWorker(sessionWorker, activity)
        Session.setPin(pin, activity)
        CommonFunctions.setIntPreference(activity, "last_used_application_module", ApplicationModule.ProofOfDelivery.value)

        if (routes.isEmpty()) {
            CommonFunctions.getAlertWithMessage(getString(R.string.login_delivery_no_route_plans), null,
                    R.drawable.ic_warning_white_48dp, activity, null).show()
            return
        }
        // Items are shown as "name (date)" in list order, so the index `which` maps straight back
        // to routes.
        AlertDialog.Builder(requireActivity())
                .setTitle(R.string.login_delivery_choose_route_plan)
                .setItems(routes.map { "${it.name} (${it.route_date})" }.toTypedArray()) { _, which -> openRoute(routes[which]) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    private fun openRoute(route: QueryDao.RouteInformationPOJO) {
        // Only the id and name are set on the plan, then it is stored as JSON.
        val routePlan = ResponseRoutePlan()
        routePlan.id_route_plan = route.routePlanId
        routePlan.route_name = route.name
        CommonFunctions.setSelectedRoutePlan(Gson().toJson(routePlan), activity)
        // putExtra accepts the route object, so RouteInformationPOJO is Serializable or
        // Parcelable.
        startActivity(Intent(activity, ProofOfDeliveryActivity::class.java).putExtra(ProofOfDeliveryActivity.SELECTED_ROUTE, route))
    }
}
