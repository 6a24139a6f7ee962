/*
 * Shows the proof-of-delivery orders of one customer on a route, read from the local database, and
 * lets the driver mark them by scanning codes or toggling rows before going on to the signature
 * screen. onViewCreated reads the customer, route and package counts from the navigation
 * arguments, fills the adapter through loadOrders, and observes the navigation-graph-scoped view
 * model so confirmed counts and the open state stay current. updateOpenState sets hasOpenOrders,
 * which gates scanning, the confirm and photo buttons, and the menu items. With bulk confirmation
 * enabled, only the marked orders feed the signature totals; otherwise the totals come from the
 * navigation arguments and the view model.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import si.garleno.moboswms.BarcodeParsers.GS1Parser
import si.garleno.moboswms.Interfaces.BarcodeScanInterface
import si.garleno.moboswms.R
import si.garleno.moboswms.Services.BarcodeScanFlow
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.adapters.FragmentCustomerDeliveryRecyclerViewAdapter
import si.garleno.moboswms.databinding.ContentProofOfDeliveryCustomerDeliveryBinding
import si.garleno.moboswms.domain.GS1
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.domain.response.ResponseGeneralSetting
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase
import si.garleno.moboswms.viewmodel.FragmentCustomerDeliveryViewModel

/**
 * Also acts as the adapter's listener, so row clicks and mark toggles from the list come back
 * here.
 */
class FragmentCustomerDelivery : Fragment(), FragmentCustomerDeliveryRecyclerViewAdapter.OnItemClickListeners {

    /**
     * Set in onCreate; its isBulkDocumentConfirmationEnabled flag switches the menu, the signature
     * totals and the mark-as-undelivered call between per-order marking and whole-customer
     * confirmation.
     */
    private lateinit var generalSetting: ResponseGeneralSetting
    private var _binding: ContentProofOfDeliveryCustomerDeliveryBinding? = null
    private lateinit var recyclerView: RecyclerView
    lateinit var fragmentCustomerDeliveryRecyclerViewAdapter: FragmentCustomerDeliveryRecyclerViewAdapter
    private lateinit var selectedCustomer: QueryDao.CustomerOnRoutePOJO
    /**
     * True when at least one loaded order counts as open under
     * FragmentCustomerDeliveryViewModel.isOpen. Only updateOpenState changes it, and
     * barcodeScannerFired ignores scans while it is false.
     */
    private var hasOpenOrders = false

    /**
     * Scoped to the proof-of-delivery navigation graph, so marks and loaded orders stay in place
     * while moving to the details or signature screens and back within that graph.
     */
    private val viewModel: FragmentCustomerDeliveryViewModel by navGraphViewModels(R.id.proof_of_delivery_navigation_graph)
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * These hold -1 until onViewCreated copies the navigation arguments into them.
     */
    private var selectedRouteId = -1
    private var numOfPackages = -1
    private var numOfConfirmedPackages = -1
    private var numOfOrders = -1
    private var numOfConfirmedOrders = -1

    /**
     * Code passed in by the caller; after the first observer emission it is fed through
     * barcodeScannerFired once and then cleared.
     */
    private var wmsHeadNumber = ""

    private lateinit var documentHeadProofOfDeliveryDao: DocumentHeadProofOfDeliveryDao
    private lateinit var queryDao: QueryDao

    var gs1Parser: GS1Parser = GS1Parser()
    private var gs1AnalyseResult = GS1()

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before onPrepareOptionsMenu runs, because the menu logic reads
        // generalSetting directly.
        generalSetting = Session.getGeneralSettingKey(activity)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = ContentProofOfDeliveryCustomerDeliveryBinding.inflate(inflater, container, false)
        // Cleared on every view creation, so no signature captured for an earlier customer reaches
        // the signature screen.
        sharedViewModel.signatureData = null // reset signature data
        return binding.root
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val markBtn = menu.findItem(R.id.action_mark_as_unsigned_and_undelivered)
        // Example: with bulk confirmation on and every order closed, both conditions are false and
        // the item is hidden; with bulk off it always shows.
        markBtn.isVisible = hasOpenOrders || !generalSetting.isBulkDocumentConfirmationEnabled

        val selectAllBtn = menu.findItem(R.id.action_select_all_documents)
        if (selectAllBtn != null) {
            // Only open orders with at least one package can be selected; see selectableOrders.
            val orders = selectableOrders()
            selectAllBtn.isVisible = generalSetting.isBulkDocumentConfirmationEnabled && orders.isNotEmpty()
            // Use deselect-all title only when every selectable order is already marked.
            val allMarked = orders.isNotEmpty() && orders.all { it.packages_confirmed > 0 }
            selectAllBtn.setTitle(
                if (allMarked) R.string.action_deselect_all_documents
                else R.string.action_select_all_documents
            )
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_mark_as_unsigned_and_undelivered -> {
                val alert = AlertDialog.Builder(requireContext())
                alert.setMessage(R.string.proof_of_deliver_mark_as_unsigned_and_undelivered)
                alert.setPositiveButton(R.string.yes, null)
                alert.setNegativeButton(R.string.cancel, null)
                val dialog = alert.create()
                // The positive button gets a null listener in the builder and its real handler
                // here, once the dialog is shown; the handler therefore has to dismiss the dialog
                // itself.
                dialog.setOnShowListener {
                    val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    positiveButton.setOnClickListener {
                        markAsSignedAndUndelivered()
                        // Reloads after the database update so the adapter rows and hasOpenOrders
                        // reflect the orders just marked as undelivered.
                        reloadOrders()
                        dialog.dismiss()
                    }
                }
                dialog.show()
                true
            }
            R.id.action_select_all_documents -> {
                onSelectAllClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = binding.contentProofOfDeliveryCustomerDeliveryRecyclerView
        val args = FragmentCustomerDeliveryArgs.fromBundle(requireArguments())
        selectedCustomer = args.selectedCustomer
        wmsHeadNumber = args.wmsHeadNumber
        // The code has already been copied into wmsHeadNumber, so the key is dropped from the
        // fragment's arguments bundle.
        requireArguments().remove("wmsHeadNumber")
        selectedRouteId = args.routeId
        numOfPackages = args.numberOfPackages
        numOfOrders = args.numberOfOrders

        // draw erp head color
        if (selectedCustomer.erp_color != null && selectedCustomer.erp_color!! > 0) {
            binding.contentProofOfDeliveryCustomerDeliveryTvErpHeadColor.visibility = View.VISIBLE
            // Color.parseColor throws IllegalArgumentException if the generated string is not a
            // valid colour.
            val color = Color.parseColor(CommonFunctions.generateStaticColorFromInt(selectedCustomer.erp_color!!, context))
            binding.contentProofOfDeliveryCustomerDeliveryTvErpHeadColor.background = ColorDrawable(color)
        }

        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliveryCustomerDeliveryCustomerName, selectedCustomer.customer_name)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliveryCustomerDeliveryCustomerContact, selectedCustomer.customer_contact)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliveryCustomerDeliveryCustomerPhone, selectedCustomer.customer_phone)

        val navController = findNavController()

        //recycler view
        fragmentCustomerDeliveryRecyclerViewAdapter = FragmentCustomerDeliveryRecyclerViewAdapter(this, navController, selectedCustomer)
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = fragmentCustomerDeliveryRecyclerViewAdapter
        val dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Loaded synchronously, so the list appears before the view model's observer first emits.
        val initial = loadOrders()
        // The cast requires the list returned by the view model to be an ArrayList at run time.
        fragmentCustomerDeliveryRecyclerViewAdapter.setListData(initial as ArrayList<QueryDao.OrderOfCustomerOnRoutePOJO>, selectedCustomer)

        // Each emission toggles the empty-state label, refreshes the confirmed package and order
        // counts, and recomputes the open state from the emitted list.
        viewModel.getAllOrdersOfCustomerOnRouteObservers().observe(viewLifecycleOwner, Observer { list ->
            binding.contentProofOfDeliveryCustomerDeliveryTvNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

            numOfConfirmedPackages = viewModel.getRealisedNumberOfPackages()
            numOfConfirmedOrders = viewModel.getRealisedNumberOfOrders()

            updateOpenState(list)

            if(wmsHeadNumber.isNotEmpty()){
                // Posted so the scan runs after the list has been laid out. Clearing the code
                // inside the post keeps later emissions from replaying it.
                recyclerView.post {
                    barcodeScannerFired(wmsHeadNumber)
                    wmsHeadNumber = ""
                }
            }
        })

        // These DAOs are used only by markAsSignedAndUndelivered, which is reached from the
        // options menu after the view exists.
        documentHeadProofOfDeliveryDao = ProofOfDeliveryDatabase.getInstance(requireActivity()).documentHeadProofOfDeliveryDao
        queryDao = ProofOfDeliveryDatabase.getInstance(requireActivity()).queryDao

        binding.contentLoginBtnConfirm.setOnClickListener{ onSignatureClick() }
        binding.contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview.setOnClickListener{
            val action =
                FragmentCustomerDeliveryDirections.actionCustomerDeliveryFragmentToFragmentParcelPhotoPreview(
                    selectedRouteId,
                    -1,
                    selectedCustomer,
                )
            findNavController().navigate(action)
        }

        // Sets the button and menu state from the synchronously loaded list, without waiting for
        // the observer.
        updateOpenState(initial)

        binding.contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoGallery.setOnClickListener{
            val action =
                FragmentCustomerDeliveryDirections
                    .actionCustomerDeliveryFragmentToParcelPhotoGalleryFragment(
                        selectedRouteId,
                        -1,
                        selectedCustomer
                    )
            findNavController().navigate(action)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // updateOpenState goes through _binding with safe calls, so once this is null it leaves
        // the views alone.
        _binding = null
    }

    // NAVIGATE to customer details fragment
    override fun onItemClick(
            OrderOfCustomerOnRoutePOJO: QueryDao.OrderOfCustomerOnRoutePOJO,
            CustomerOnRoutePOJO: QueryDao.CustomerOnRoutePOJO
    ) {
        // Opens the details screen for the tapped order together with its customer.
        val action =
                FragmentCustomerDeliveryDirections.actionCustomerDeliveryFragmentToCustomerDeliveryDetailsFragment(
                        OrderOfCustomerOnRoutePOJO,
                        CustomerOnRoutePOJO
                )
        findNavController().navigate(action)
    }

    override fun onResume() {
        super.onResume()
        // Registered again on every resume, so scans go to this screen after coming back from
        // another one.
        BarcodeScanFlow.setBarcodeListener(BarcodeScanInterface { barcodeScannerFired(it) }, requireActivity())
    }

    private fun onSignatureClick() {
        // Bulk mode sums only the marked orders. Example: marked orders with 3 and 2 packages and
        // 3 and 1 confirmed give expected 5 and confirmed 4, which leads to the mismatch dialog.
        val (numOfExpectedPackages, numOfConfirmedPackages) = if (generalSetting.isBulkDocumentConfirmationEnabled) {
            val markedOrders = viewModel.getMarkedOrders()
            if (markedOrders.isEmpty()) {
                val alertDialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.content_proof_of_delivery_no_documents_selected),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity,
                    null
                )

                // Skips the dialog when the activity is already finishing, so nothing is shown on
                // a closing window.
                if (!requireActivity().isFinishing) {
                    alertDialog.show()
                }

                return
            }
            markedOrders.sumOf { it.number_of_packages } to markedOrders.sumOf { it.packages_confirmed }
        } else {
            // Non-bulk mode compares the package count from the navigation arguments with the view
            // model's realised count for the whole customer.
            numOfPackages to viewModel.getRealisedNumberOfPackages()
        }

        // A mismatch only warns: pressing OK still proceeds with the differing totals.
        if (numOfConfirmedPackages != numOfExpectedPackages) {
            val alertDialog = AlertDialog.Builder(requireActivity())
                .setTitle(R.string.dialog_delivery_package_count_different_as_on_order_title)
                .setMessage(R.string.dialog_delivery_package_count_different_as_on_order)
                .setPositiveButton(R.string.ok) { _, _ ->
                    NavigateForward(numOfExpectedPackages, numOfConfirmedPackages)
                }
                .setNegativeButton(R.string.cancel, null)

            alertDialog.show()
        } else {
            NavigateForward(numOfExpectedPackages, numOfConfirmedPackages)
        }
    }

    private fun NavigateForward(numOfExpectedPackages: Int, numOfConfirmedPackages: Int) {
        // The signature screen gets the totals exactly as onSignatureClick computed them,
        // including ones the user accepted as different.
        val action =
            FragmentCustomerDeliveryDirections.actionCustomerDeliveryFragmentToSignatureFragment(
                selectedCustomer,
                selectedRouteId,
                numOfExpectedPackages,
                numOfConfirmedPackages,
                QueryDao.ContactsOfCustomerPOJO(-1, "", "", "", "", "", "", "", "", ""),
                "",
                ""
            )
        findNavController().navigate(action)
    }

    fun barcodeScannerFired(contents: String) {
        val gs1 = GS1Parser().parse(contents, context)
        val sscc = gs1.sscc
        // An SSCC found by the GS1 parser wins. Example: a plain code ABC123 with no SSCC is used
        // unchanged.
        val scannedCode = if (!sscc.isNullOrEmpty()) sscc else contents

        if (hasOpenOrders) {
            // Upper-casing with Locale.ROOT makes the lookup the same on every device locale,
            // while the highlight below still uses the code as scanned.
            val query = scannedCode.uppercase(Locale.ROOT)
            val effects = viewModel.scannedCodeOrHead(query, generalSetting, 2)
            // Posted to run after pending layout. Each returned effect is turned into a row index,
            // and that row is collapsed and rebound.
            binding.contentProofOfDeliveryCustomerDeliveryRecyclerView.post {
                fragmentCustomerDeliveryRecyclerViewAdapter.highlightScannedCode(scannedCode)
                for (effect in effects) {
                    val index = effect.toInt()
                    fragmentCustomerDeliveryRecyclerViewAdapter.expandOrCollapse(index, false)
                    fragmentCustomerDeliveryRecyclerViewAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    /*region [CONTENT_DETAIL_ORDERS] Data logic*/
    fun markAsSignedAndUndelivered() {
        // Passes the bulk flag so the helper can choose the scope of the update. Callers must
        // reload the orders afterwards, as onOptionsItemSelected does.
        PodGroupHelper.markOpenAsUndelivered(
            requireContext(),
            queryDao,
            documentHeadProofOfDeliveryDao,
            selectedRouteId,
            selectedCustomer,
            generalSetting.isBulkDocumentConfirmationEnabled
        )
    }

    private fun loadOrders(): List<QueryDao.OrderOfCustomerOnRoutePOJO> {
        val headId = selectedCustomer.document_head_id
        // Picks the narrowest query it can: document head first, then the customer with both
        // address and postal code, else the ERP code alone. Example: head null, address set,
        // postal code null falls through to the ERP-code-only query.
        return when {
            headId != null -> viewModel.getAllOrdersForDocumentHeadOnRoute(selectedRouteId, headId)
            selectedCustomer.customer_address != null && selectedCustomer.customer_postal_code != null ->
                viewModel.getAllOrdersForCustomerOnRoute(
                    selectedRouteId,
                    selectedCustomer.customer_erp_code,
                    selectedCustomer.customer_address!!,
                    selectedCustomer.customer_postal_code!!,
                    selectedCustomer.customer_contact,
                )
            else -> viewModel.getAllOrdersForCustomerOnRoute(
                selectedRouteId,
                selectedCustomer.customer_erp_code,
            )
        }
    }
    /*endregion*/

    private fun reloadOrders() {
        // Refreshes the adapter and the open state from the database in one call, without waiting
        // for the observer.
        val orders = loadOrders()
        fragmentCustomerDeliveryRecyclerViewAdapter.setListData(orders as ArrayList<QueryDao.OrderOfCustomerOnRoutePOJO>, selectedCustomer)
        updateOpenState(orders)
    }

    private fun updateOpenState(orders: List<QueryDao.OrderOfCustomerOnRoutePOJO>) {
        hasOpenOrders = orders.any { FragmentCustomerDeliveryViewModel.isOpen(it) }
        // The confirm button exists only while something is still open.
        _binding?.contentLoginBtnConfirm?.visibility = if (hasOpenOrders) View.VISIBLE else View.GONE
        _binding?.contentProofOfDeliveryCustomerDeliveryBtnParcelPhotoPreview?.visibility =
            if (Build.VERSION.SDK_INT >= 29 && hasOpenOrders) View.VISIBLE else View.GONE
        // Makes onPrepareOptionsMenu run again so menu visibility and titles follow the new state.
        activity?.invalidateOptionsMenu()
    }

    private fun selectableOrders(): List<QueryDao.OrderOfCustomerOnRoutePOJO> =
        viewModel.getOpenOrders().filter { it.number_of_packages > 0 }

    private fun onSelectAllClick() {
        val orders = selectableOrders()
        if (orders.isEmpty()) return
        val adapter = fragmentCustomerDeliveryRecyclerViewAdapter

        // If every selectable order is already marked, unmark them all.
        // Otherwise mark every order that is not marked yet.
        val allMarked = orders.all { it.packages_confirmed > 0 }
        if (!allMarked) {
            val toMark = orders.filter { it.packages_confirmed == 0 }
            viewModel.markDocuments(toMark)
            toMark.forEach { adapter.expandOrCollapse(adapter.items.indexOf(it), false) }
        } else {
            viewModel.unmarkDocuments(orders)
            adapter.clearHighlights(orders)
            orders.forEach { adapter.expandOrCollapse(adapter.items.indexOf(it), true) }
        }

        // Several rows may change at once, so the whole list is rebound instead of single items.
        adapter.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Handles a single row toggle. Marking collapses the row; unmarking clears its highlights and
     * expands it. The menu is then refreshed so the select-all title follows.
     */
    override fun onMarkedChanged(order: QueryDao.OrderOfCustomerOnRoutePOJO, position: Int, marked: Boolean) {
        val adapter = fragmentCustomerDeliveryRecyclerViewAdapter
        if (marked) {
            viewModel.markDocuments(listOf(order))
            adapter.expandOrCollapse(position, false)
        } else {
            viewModel.unmarkDocuments(listOf(order))
            adapter.clearHighlights(listOf(order))
            adapter.expandOrCollapse(position, true)
        }
        adapter.notifyItemChanged(position)
        activity?.invalidateOptionsMenu()
    }
}
