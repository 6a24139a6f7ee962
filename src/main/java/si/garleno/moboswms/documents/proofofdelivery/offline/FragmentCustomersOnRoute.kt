/*
 * Lists the customers on one route plan and opens a customer's delivery screen on a tap or a
 * barcode scan; a long press marks that customer's open deliveries as undelivered, and the info
 * action opens the address in a map app. onViewCreated reads the route from the navigation
 * arguments, sets up the list and observes the view model's customer LiveData, then asks the view
 * model to load customers for that route. It also fetches the DAOs from the shared database, which
 * the long-press and scan handlers need. onResume registers the scan listener with
 * BarcodeScanFlow. A scan is parsed as GS1 first, falls back to the raw text, and is looked up in
 * one of two ways depending on a general setting.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import si.garleno.moboswms.BarcodeParsers.GS1Parser
import si.garleno.moboswms.Interfaces.BarcodeScanInterface
import si.garleno.moboswms.R
import si.garleno.moboswms.Services.BarcodeScanFlow
import si.garleno.moboswms.adapters.FragmentCustomersOnRouteRecyclerViewAdapter
import si.garleno.moboswms.databinding.ContentProofOfDeliveryCustomersOnRouteBinding
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase
import si.garleno.moboswms.viewmodel.FragmentCustomersOnRouteViewModel
import java.util.Locale

class FragmentCustomersOnRoute : Fragment(), FragmentCustomersOnRouteRecyclerViewAdapter.OnItemClickListeners {

    private var _binding: ContentProofOfDeliveryCustomersOnRouteBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException because of the !! operator.
     */
    private val binding get() = _binding!!
    /**
     * Filled from the navigation arguments in onViewCreated; the click, long-press and scan
     * handlers dereference it with !!.
     */
    var selectedRoute: QueryDao.RouteInformationPOJO? = null
    lateinit var fragmentCustomerOnRoutesRecyclerViewAdapter: FragmentCustomersOnRouteRecyclerViewAdapter
    lateinit var viewModel: FragmentCustomersOnRouteViewModel
    private lateinit var documentHeadProofOfDeliveryDao: DocumentHeadProofOfDeliveryDao
    private lateinit var queryDao: QueryDao
    var gs1Parser: GS1Parser = GS1Parser()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding =
            ContentProofOfDeliveryCustomersOnRouteBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws if the fragment was created without arguments, so this screen
        // must be reached through navigation.
        selectedRoute = FragmentCustomersOnRouteArgs.fromBundle(requireArguments()).selectedRoute
        binding.fragmentCustomersOnRouteRouteName.text = selectedRoute?.name
        binding.fragmentCustomersOnRoutesRecyclerView.layoutManager =
            LinearLayoutManager(activity)
        fragmentCustomerOnRoutesRecyclerViewAdapter =
            FragmentCustomersOnRouteRecyclerViewAdapter(this)
        binding.fragmentCustomersOnRoutesRecyclerView.apply {
            adapter = fragmentCustomerOnRoutesRecyclerViewAdapter
            addItemDecoration(
                DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            )
        }


        viewModel = ViewModelProvider(this).get(FragmentCustomersOnRouteViewModel::class.java)
        // The observer is bound to viewLifecycleOwner, so it stops before _binding is cleared in
        // onDestroyView.
        viewModel.getAllRoutePlansObservers().observe(
            viewLifecycleOwner,
            { list ->
                // Customers with unfinished deliveries first, then by whether delivery was started
                val comparator = compareByDescending<QueryDao.CustomerOnRoutePOJO> {
                    // On booleans, compareByDescending puts true first and thenBy puts false
                    // first. For example, A (completed), B (open, started) and C (open, not
                    // started) sort to C, B, A.
                    !it.checkIfRouteIsCompletedForCustomer()
                }.thenBy { it.checkIfRouteWasStartedForCustomer() }
                    // list!! throws if the LiveData emits null.
                    list!!.sortedWith(comparator).let {
                        fragmentCustomerOnRoutesRecyclerViewAdapter.setListData(
                            ArrayList(it)
                        )

                        fragmentCustomerOnRoutesRecyclerViewAdapter.notifyDataSetChanged()
                        binding.fragmentCustomersOnRoutesTvNoData.visibility =
                            if (list.isEmpty()) View.VISIBLE else View.GONE
                    }
            }

        )
        // Only starts the load; the sorted results arrive through the observer above.
        viewModel.getAllCustomersOnRoute(selectedRoute!!.routePlanId)
        // These are needed before any long press or scan is handled; onResume runs after
        // onViewCreated, so they are set by the time the scan listener is registered.
        documentHeadProofOfDeliveryDao =
            ProofOfDeliveryDatabase.getInstance(requireActivity()).documentHeadProofOfDeliveryDao
        queryDao = ProofOfDeliveryDatabase.getInstance(requireActivity()).queryDao
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The listener is set again on each resume, so scans go to this fragment while it is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        val barcodeScanInterface = BarcodeScanInterface { barcodeScanned ->
            barcodeScannerFired(barcodeScanned)
        }
        BarcodeScanFlow.setBarcodeListener(barcodeScanInterface, requireActivity())
    }

    override fun onItemClick(customerOnRoutePOJO: QueryDao.CustomerOnRoutePOJO) {
        val action =
            FragmentCustomersOnRouteDirections.actionCustomersOnRouteFragmentToCustomerDeliveryFragment(
                customerOnRoutePOJO,
                selectedRoute!!.routePlanId,
                customerOnRoutePOJO.number_of_packages,
                customerOnRoutePOJO.number_of_orders ?: 0
            )
        findNavController().navigate(action)
    }

    override fun onLongClick(customerOnRoutePOJO: QueryDao.CustomerOnRoutePOJO) {

        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.proof_of_deliver_mark_as_unsigned_and_undelivered)
        // The listener is null here and the real handler is attached in onShowListener, so the
        // dialog closes only through the explicit dismiss call after the work is done.
        builder.setPositiveButton(R.string.yes, null)
        builder.setNegativeButton(R.string.cancel, null)
        val alertDialog = builder.create()

        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {

                markAsSignedAndUndelivered(customerOnRoutePOJO)

                // Reloading makes the observer sort and publish the list again; the notify call
                // redraws the current data straight away.
                viewModel.getAllCustomersOnRoute(selectedRoute!!.routePlanId)
                fragmentCustomerOnRoutesRecyclerViewAdapter.notifyDataSetChanged()
                alertDialog.dismiss()
            }
        }
        alertDialog.show()

    }

    /**
     * Bulk confirmation counts as false when there is no general setting.
     */
    fun markAsSignedAndUndelivered(customerOnRoutePOJO: QueryDao.CustomerOnRoutePOJO) {
        PodGroupHelper.markOpenAsUndelivered(
            requireContext(),
            queryDao,
            documentHeadProofOfDeliveryDao,
            selectedRoute!!.routePlanId,
            customerOnRoutePOJO,
            Session.getGeneralSettingKey(requireContext())?.isBulkDocumentConfirmationEnabled
                ?: false
        )
    }

    override fun onInfoClick(customerOnRoutePOJO: QueryDao.CustomerOnRoutePOJO) {
        // A geo URI with 0,0 and a q parameter asks the map app to search for the address text.
        // Locale.ENGLISH keeps the formatting the same on every device locale.
        val gmmIntentUri = Uri.parse(
            String.format(
                Locale.ENGLISH,
                "geo:0,0?q=%s",
                customerOnRoutePOJO.customer_address
            )
        )
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        requireContext().startActivity(mapIntent)
    }

    fun barcodeScannerFired(barcodeScanned: String?) {
        // Empty scans, and scans that arrive while the fragment is detached, are dropped, because
        // the code below needs a context and a nav controller.
        if (barcodeScanned.isNullOrEmpty()) return
        if (!isAdded) return

        var ssccParsed: String? = gs1Parser.parse(barcodeScanned, context).sscc
        // An empty SSCC counts as no result, so the raw scanned text is used instead.
        if (ssccParsed.isNullOrEmpty()) ssccParsed = null

        //Parsing barcode did not work so we use the regular barcode
        val ssccPOD =
            ssccParsed ?: barcodeScanned

        if (selectedRoute == null) return
        val customerOnRoute: QueryDao.CustomerOnRoutePOJO?
        val numberOfPackages: Int
        val totalOrders: Int

        val assignedRP = selectedRoute!!.routePlanId
        val podGeneralSetting = Session.getGeneralSettingKey(activity)

        // A missing setting, or a false one, takes this grouped path. The lookup passes the exact
        // value and a LIKE pattern; a scan of 123 gives %123%. The package and order totals come
        // from the customer's row in the full route list, matched by ERP code, and are 0 when no
        // row matches.
        if (podGeneralSetting?.isSignEachDeliveryNoteSeparately != true) {
            customerOnRoute = queryDao.getCustomerOnRouteWithSpecificOrder(
                assignedRP,
                ssccPOD,
                "%$ssccPOD%"
            )
            if (customerOnRoute == null) return

            val allCustomersOnRoute =
                queryDao.getCustomersOnRoute(assignedRP)
            val customer = allCustomersOnRoute.firstOrNull {
                it.customer_erp_code == customerOnRoute.customer_erp_code
            }

            numberOfPackages =
                customer?.number_of_packages ?: 0
            totalOrders = customer?.number_of_orders ?: 0
        } else {
            // When each delivery note is signed separately, the counts come directly from the
            // matched row.
            customerOnRoute =
                queryDao.getCustomerOnRouteSeparateWithSpecificOrder(
                    assignedRP,
                    ssccPOD,
                    "%$ssccPOD%"
                )
            if (customerOnRoute == null) return
            numberOfPackages = customerOnRoute.number_of_packages
            totalOrders = customerOnRoute.number_of_orders ?: 0
        }
        val action =
            FragmentCustomersOnRouteDirections.actionCustomersOnRouteFragmentToCustomerDeliveryFragment(
                customerOnRoute,
                assignedRP,
                numberOfPackages,
                totalOrders
            )

        // This looks up the raw scanned text again with an empty pattern; if it matches, the raw
        // text is passed to the delivery screen as the WMS head number.
        val customerOnRoutePOJOSpecific = queryDao.getCustomerOnRouteWithSpecificOrder(
            assignedRP,
            barcodeScanned,
            ""
        )

        if (customerOnRoutePOJOSpecific != null) {
            action.setWmsHeadNumber(barcodeScanned)
        }

        // Navigation happens only while the view exists; otherwise the scan is dropped.
        if (view != null)
            findNavController().navigate(action)

    }


}
