/*
 * Binds route customers from a plain list into view-binding rows and sends each row's tap, long
 * tap and map-button tap to one listener object. The list is held by reference and replaced whole
 * through setListData. Each bind formats the address, the package count and a status text from the
 * customer's fields.
 */
package si.garleno.moboswms.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import si.garleno.moboswms.R
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao.CustomerOnRoutePOJO
import si.garleno.moboswms.databinding.RvProofOfDeliveryCustomersOnRouteBinding

/**
 * The customers of a route (one row per customer, or per document when each delivery note is
 * signed on its own): name, address, packages confirmed of expected and the delivery state. A tap
 * opens the customer, a long tap offers to mark the open documents undelivered, the button opens a
 * map of the address.
 */
class FragmentCustomersOnRouteRecyclerViewAdapter(val listeners: OnItemClickListeners) :
    RecyclerView.Adapter<FragmentCustomersOnRouteRecyclerViewAdapter.CustomerOnRouteViewHolder>() {

    /**
     * setListData only swaps this reference and does not notify the adapter, so the rows change
     * only after the caller triggers a notify.
     */
    var items: ArrayList<CustomerOnRoutePOJO> = ArrayList()

    fun setListData(data: ArrayList<CustomerOnRoutePOJO>) {
        this.items = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerOnRouteViewHolder =
        CustomerOnRouteViewHolder(RvProofOfDeliveryCustomersOnRouteBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CustomerOnRouteViewHolder, position: Int) {
        val customer = items[position]
        val context = holder.binding.root.context
        holder.binding.rvProofOfDeliveryCustomersOnRouteTvCustomerName.text = customer.customer_name
        // listOfNotNull drops only null parts before the space join: address "Main 1", null postal
        // code and city "Town" give "Main 1 Town".
        holder.binding.rvProofOfDeliveryCustomersOnRouteTvCustomerAddress.text =
            listOfNotNull(customer.customer_address, customer.customer_postal_code, customer.customer_city).joinToString(" ")
        // The format string receives the confirmed count first and the expected count second.
        holder.binding.rvProofOfDeliveryCustomersOnRouteTvPackages.text = context.getString(
            R.string.proof_of_delivery_customer_delivery_package_expected_and_confirmed,
            customer.number_of_confirmed_packages, customer.number_of_packages)
        // An uncompleted route always shows "on truck", whatever the signature status. On a
        // completed route, 1008 and 1009 pick their own strings and every other value falls
        // through to "signed but not fully delivered".
        holder.binding.rvProofOfDeliveryCustomersOnRouteTvStatus.text = context.getString(
            if (!customer.checkIfRouteIsCompletedForCustomer()) R.string.proof_of_delivery_status_on_truck
            else when (customer.signature_status) {
                1008 -> R.string.proof_of_delivery_status_unsigned_and_undelivered
                1009 -> R.string.proof_of_delivery_status_signed_and_delivered
                else -> R.string.proof_of_delivery_status_signed_but_not_fully_delivered
            })
        // The handlers are set on every bind because holders are recycled, so each one captures
        // the customer currently bound.
        holder.binding.root.setOnClickListener { listeners.onItemClick(customer) }
        holder.binding.root.setOnLongClickListener {
            listeners.onLongClick(customer)
            // Returning true consumes the long tap, so no ordinary click follows it.
            true
        }
        holder.binding.rvProofOfDeliveryCustomersOnRouteBtnMap.setOnClickListener { listeners.onInfoClick(customer) }
    }

    class CustomerOnRouteViewHolder(val binding: RvProofOfDeliveryCustomersOnRouteBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnItemClickListeners {
        fun onItemClick(customerOnRoutePOJO: CustomerOnRoutePOJO)
        fun onLongClick(customerOnRoutePOJO: CustomerOnRoutePOJO)
        fun onInfoClick(customerOnRoutePOJO: CustomerOnRoutePOJO)
    }
}
