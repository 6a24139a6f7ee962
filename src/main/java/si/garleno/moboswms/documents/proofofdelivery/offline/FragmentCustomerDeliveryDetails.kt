/*
 * Shows one document of a customer's delivery and lets the courier tick its courier package
 * numbers off by hand. onViewCreated reads the order and customer from the arguments, prefers the
 * view model's row with the same documentHeadId, fills the header and positions text, and gives
 * the package list all numbers, its lock state and the numbers already scanned. Each check change
 * comes back through onItemCheckChanged, which passes a confirmation to viewModel.scannedCode or a
 * removal to viewModel.forgetCode, then refreshes the list from the order's scanned numbers.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase
import si.garleno.moboswms.R
import si.garleno.moboswms.adapters.FragmentCustomerDeliveryDetailsPackagesRecyclerViewAdapter
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.viewmodel.FragmentCustomerDeliveryViewModel

/**
 * One document of the customer (arguments selectedOrder and selectedCustomer): its numbers and
 * packages, its positions, and its courier package numbers, each checked once confirmed; checking
 * or unchecking one confirms or forgets it as a scan would on the customer's screen.
 */
class FragmentCustomerDeliveryDetails : Fragment(), FragmentCustomerDeliveryDetailsPackagesRecyclerViewAdapter.OnItemCheckChangedListeners {

    /**
     * Scoped to the proof-of-delivery navigation graph, so every destination that asks for it the
     * same way gets this one instance and its list of orders.
     */
    private val viewModel: FragmentCustomerDeliveryViewModel by navGraphViewModels(R.id.proof_of_delivery_navigation_graph)
    private lateinit var order: QueryDao.OrderOfCustomerOnRoutePOJO
    private lateinit var packagesAdapter: FragmentCustomerDeliveryDetailsPackagesRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_customer_delivery_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments are required; a missing one fails here with a NullPointerException from
        // the !! operator.
        order = requireArguments().getParcelable("selectedOrder")!!
        val customer: QueryDao.CustomerOnRoutePOJO = requireArguments().getParcelable("selectedCustomer")!!
        // the view model's row of this document, so that the confirmations show on the customer's screen too
        order = viewModel.allOrdersOfCustomerOnRoute.value?.firstOrNull { it.documentHeadId == order.documentHeadId } ?: order

        // listOfNotNull drops each null field, so a document without a note or ERP number just
        // shows fewer lines; the package line formats confirmed against expected counts through
        // the string resource.
        view.findViewById<TextView>(R.id.fragment_customer_delivery_details_tv_document)!!.text = listOfNotNull(
            customer.customer_name, order.wms_head_number, order.erp_head_number,
            getString(R.string.proof_of_delivery_customer_delivery_package_expected_and_confirmed, order.packages_confirmed, order.number_of_packages),
            order.note, order.delivery_note).joinToString("\n")
        val positions = ProofOfDeliveryDatabase.getInstance(requireContext()).queryDao.getDocumentPositionsFromDocumentHead(order.documentHeadId)
        // Each position becomes one line of code, name and amount joined by spaces; code A1 with
        // no name and amount 3 shows as "A1  3", with two spaces.
        view.findViewById<TextView>(R.id.fragment_customer_delivery_details_tv_positions)!!.text =
            positions.joinToString("\n") { "${it.productCode} ${it.productName ?: ""} ${it.amount}" }

        packagesAdapter = FragmentCustomerDeliveryDetailsPackagesRecyclerViewAdapter(this)
        // A null courier_package_number gives an empty list, and the ArrayList constructor hands
        // the adapter its own copy of the numbers.
        packagesAdapter.setListData(ArrayList(FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(order.courier_package_number ?: "")))
        packagesAdapter.locked = !FragmentCustomerDeliveryViewModel.isOpen(order)
        packagesAdapter.updateScannedCodes(FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(order.scanned_courier_package_numbers ?: ""))
        view.findViewById<RecyclerView>(R.id.fragment_customer_delivery_details_rv_packages)!!.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = packagesAdapter
        }
    }

    /**
     * The early return drops reports that match what order already records, so a repeated report
     * never confirms or forgets the same code twice.
     */
    override fun onItemCheckChanged(packageCode: String, isChecked: Boolean) {
        // a tap on the row reports the state the code has already, the check box the new one
        if (FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(order.scanned_courier_package_numbers ?: "").contains(packageCode) == isChecked) return
        // indexOf gives -1 when the view model has no list yet or does not hold this order; a
        // check is then dropped, while an uncheck still reaches forgetCode, which takes no index.
        val index = viewModel.allOrdersOfCustomerOnRoute.value?.indexOf(order) ?: -1
        if (isChecked && index != -1) {
            viewModel.scannedCode(packageCode, order, index)
        } else if (!isChecked) {
            viewModel.forgetCode(packageCode, Session.getGeneralSettingKey(requireContext()))
        }
        // Re-reads the order's scanned numbers after the view model call, so the list shows what
        // the order now records, including when a check was dropped above.
        packagesAdapter.updateScannedCodes(FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(order.scanned_courier_package_numbers ?: ""))
    }
}
