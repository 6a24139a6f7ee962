/*
 * Shows one customer's route orders as rows in a RecyclerView, with package counts, a status text,
 * the expected courier package codes and, when allowed, a bulk-confirmation checkbox. setListData
 * loads the orders and picks which rows start expanded. onBindViewHolder either rebuilds a whole
 * row or, for the "update_confirmed" payload, refreshes only the counts, code colors and checkbox.
 * The expanded keys and the highlighted codes are kept in the adapter, not in the views, so
 * recycled holders get their state back on each bind. highlightScannedCode adds a code to the
 * highlighted set and asks for payload updates of the rows that expect it.
 */
package si.garleno.moboswms.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import si.garleno.moboswms.R
import si.garleno.moboswms.databinding.RvProofOfDeliveryCustomerDeliveryBinding
import si.garleno.moboswms.documents.proofofdelivery.offline.FragmentCustomerDeliveryDirections
import si.garleno.moboswms.domain.ClickUtils
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao.CustomerOnRoutePOJO
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao.OrderOfCustomerOnRoutePOJO
import si.garleno.moboswms.viewmodel.FragmentCustomerDeliveryViewModel

/**
 * The customer given here goes to every view holder for photo navigation, while onItemClick gets
 * the customer field set by setListData.
 */
class FragmentCustomerDeliveryRecyclerViewAdapter(val listeners: OnItemClickListeners,
                                                  val navController: NavController,
                                                  val selectedCustomer: CustomerOnRoutePOJO) :
    RecyclerView.Adapter<FragmentCustomerDeliveryRecyclerViewAdapter.OrdersForCustomerViewHolder>() {

    /**
     * Set from the parent in onCreateViewHolder, so every method that reads it must run after at
     * least one holder is created.
     */
    private lateinit var _context: Context

    /**
     * Replaced by reference in setListData and indexed by adapter position in binding, in the
     * checkbox listener and in highlightScannedCode.
     */
    var items: ArrayList<OrderOfCustomerOnRoutePOJO> = ArrayList()
    /**
     * Must be set through setListData before a row click, because the click handler passes it to
     * onItemClick.
     */
    lateinit var customer: CustomerOnRoutePOJO

    /**
     * Keys of the items whose expanded section is shown.
     */
    private val expandedItemKeys: MutableSet<String> = mutableSetOf()

    /**
     * Upper-cased package codes that have been scanned on this screen; these are painted green.
     */
    private val highlightedCodes: MutableSet<String> = mutableSetOf()

    /**
     * The expanded state is rebuilt from scratch on each call, so rows the user expanded or
     * collapsed go back to the default. For example, an order with 5 packages and 3 confirmed
     * starts expanded, and one with 5 of 5 starts collapsed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setListData(data: ArrayList<OrderOfCustomerOnRoutePOJO>, customerData: CustomerOnRoutePOJO) {
        this.items = data
        this.customer = customerData

        // Items whose packages are not all confirmed start expanded.
        val defaultExpandedKeys: MutableSet<String> = mutableSetOf()
        for (item in items) {
            val key = getItemKey(item)
            if (item.number_of_packages != item.packages_confirmed) defaultExpandedKeys.add(key)
        }
        // Clearing first drops keys of orders that are no longer in the list.
        expandedItemKeys.clear()
        expandedItemKeys.addAll(defaultExpandedKeys)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersForCustomerViewHolder {
        return OrdersForCustomerViewHolder(
                RvProofOfDeliveryCustomerDeliveryBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                listeners,
                navController,
                selectedCustomer
            )
            .also { _context = parent.context }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: OrdersForCustomerViewHolder, position: Int) {
        // A full bind is the payload bind with an empty payload list, so it never takes the
        // partial path.
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(
        holder: OrdersForCustomerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = items[position]

        // RecyclerView can pass an empty payload list even after notifyItemChanged with a payload,
        // for example when the holder is not bound; the full bind below then runs instead.
        if (payloads.contains("update_confirmed")) {
            updateConfirmedAmount(holder, item)
            updateCourierPackageColors(holder, item)
            updateMarkedCheckbox(holder, item)
            // Still respect the current per-item expanded state.
            val itemKey = getItemKey(item)
            holder.expandedSection.visibility = if (expandedItemKeys.contains(itemKey)) View.VISIBLE else View.GONE
            // Returning here keeps the labels, the click listener and the status text from the
            // previous full bind.
            return
        }

        holder.itemView.setOnClickListener {
            ClickUtils.preventTwoClick(it)
            // Clicks still pass through preventTwoClick, but rows with upload_status 1 send no
            // onItemClick.
            if (item.upload_status != 1) {
                listeners.onItemClick(item, customer)
            }
        }

        // Apply the stored expanded/collapsed state of this item, since ViewHolders are recycled.
        val itemKey = getItemKey(item)
        holder.expandedSection.visibility =
            if (expandedItemKeys.contains(itemKey)) View.VISIBLE else View.GONE

        // Reset to the default state, since the view may be recycled.
        holder.tvOverlay.visibility = View.GONE
        holder.tvWarningEmptyRow.visibility = View.GONE
        holder.clRoot.background = null

        // Show the confirmed and expected package counts.
        holder.tvConfirmedAmount.text = _context.getString(
            R.string.proof_of_delivery_customer_delivery_package_expected_and_confirmed,
            item.packages_confirmed,
            item.number_of_packages
        )
        // Red is set first so a recycled row that was green does not keep that color when its
        // counts do not match.
        holder.tvConfirmedAmount.setTextColor(ContextCompat.getColor(_context, R.color.default_red))
        holder.tvOrderWmsHead.setTextColor(ContextCompat.getColor(_context, R.color.default_red))

        if (item.number_of_packages == item.packages_confirmed) {
            holder.tvConfirmedAmount.setTextColor(ContextCompat.getColor(_context, R.color.default_light_green))
            holder.tvOrderWmsHead.setTextColor(ContextCompat.getColor(_context, R.color.default_light_green))
        } else {
            // Only rows that are not fully confirmed can get the warning background and overlay;
            // fully confirmed rows keep the background cleared above.
            if (item.signature_status == 1008) {
                holder.clRoot.setBackgroundColor(ContextCompat.getColor(_context, R.color.color_warning_transparent))
                holder.tvOverlay.visibility = View.VISIBLE
                holder.tvWarningEmptyRow.visibility = View.VISIBLE
                holder.tvWarningEmptyRow.text = _context.getString(R.string.empty_string)
            } else if (item.packages_confirmed > 0) {
                holder.tvStatus.text = _context.getString(R.string.proof_of_delivery_status_signed_but_not_fully_delivered)
            }
        }

        // This when covers every case, so the status text always comes from signature_status,
        // whatever was set in the branch above.
        holder.tvStatus.text = when (item.signature_status) {
            1009 ->
                _context.getString(R.string.proof_of_delivery_status_signed_and_delivered)
            1010 ->
                _context.getString(R.string.proof_of_delivery_status_signed_but_not_fully_delivered)
            1008 ->
                _context.getString(R.string.proof_of_delivery_status_unsigned_and_undelivered)
            else -> _context.getString(R.string.proof_of_delivery_status_on_truck)
        }

        val flexbox = holder.llCourierPackageNumbersFlex
        // A null package number becomes an empty string, and the codes are upper-cased to match
        // the keys in highlightedCodes.
        val courierPackageCandidates = item.courier_package_number.orEmpty()
            .let { FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(it) }
            .map { it.uppercase() }

        // Labels are rebuilt only when their texts differ from the expected codes.
        // updateCourierPackageColors matches labels to codes by index, so label order must follow
        // getCourierPackageNumbers order.
        if (flexbox.childCount != courierPackageCandidates.size ||
            flexbox.children.map { (it as? TextView)?.text?.toString() }.toList() != courierPackageCandidates) {
            flexbox.removeAllViews()

            courierPackageCandidates.forEach { code ->
                val label = TextView(_context).apply {
                    text = code
                    textSize = 18.0f
                    layoutParams = FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                flexbox.addView(label)
            }
        }

        // Run after the labels exist, because the colors are matched to the flexbox children by
        // index.
        updateCourierPackageColors(holder, item)
        updateMarkedCheckbox(holder, item)

        holder.bind(item)
    }

    private fun updateMarkedCheckbox(holder: OrdersForCustomerViewHolder, item: OrderOfCustomerOnRoutePOJO) {
        // The checkbox shows only when the bulk confirmation setting is on, the order is open and
        // it has at least one package.
        val showCheckbox = Session.getGeneralSettingKey(_context)?.isBulkDocumentConfirmationEnabled == true
                && FragmentCustomerDeliveryViewModel.isOpen(item) && item.number_of_packages > 0

        // The old listener is removed before isChecked is set, so the programmatic change on a
        // recycled row does not call onMarkedChanged.
        holder.cbMarked.setOnCheckedChangeListener(null)
        if (showCheckbox) {
            holder.cbMarked.visibility = View.VISIBLE
            // A row counts as checked when at least one package is confirmed, not only when all
            // are.
            holder.cbMarked.isChecked = item.packages_confirmed > 0
            // The position is read when the box is clicked, not when it is bound, so the order
            // handed to onMarkedChanged follows any moves; clicks while the holder has no position
            // are dropped.
            holder.cbMarked.setOnCheckedChangeListener { _, isChecked ->
                holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { pos ->
                    listeners.onMarkedChanged(items[pos], pos, isChecked)
                }
            }
        } else {
            holder.cbMarked.visibility = View.GONE
        }
    }

    /**
     * Removes the package codes of the given orders from the highlighted set.
     */
    fun clearHighlights(orders: List<OrderOfCustomerOnRoutePOJO>) {
        // Removes only what highlightScannedCode or updateCourierPackageColors could have added
        // for these orders' expected codes; no rows are refreshed here.
        for (order in orders) {
            val rawScanned = order.courier_package_number ?: ""
            // Use getCourierPackageNumbers to ensure the code is transformed/uppercased
            // in the exact same way as it was when it was added to the set.
            val codes = FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(rawScanned)
            for (code in codes) {
                highlightedCodes.remove(code.uppercase())
            }
        }
    }

    /**
     * Adds the item's scanned codes to the highlighted set and colors each expected code label:
     * green when highlighted, otherwise red if scanning is mandatory, else blue.
     */
    private fun updateCourierPackageColors(holder: OrdersForCustomerViewHolder, item: OrderOfCustomerOnRoutePOJO) {
        // Scanned codes already stored on the order are added to the set on each bind, so they
        // stay green after the set is rebuilt or the row is recycled.
        val rawScanned = item.scanned_courier_package_numbers ?: ""
        val scannedCodes = FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(rawScanned).map { it.uppercase() }

        // Scanned codes not highlighted yet.
        val scannedNow = scannedCodes.filterNot { it in highlightedCodes }

        highlightedCodes.addAll(scannedNow)

        val expectedCodes = FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(item.courier_package_number ?: "")
            .map { it.uppercase() }

        // For example, with expected codes A1 and B2 and only B2 highlighted, the first label gets
        // red or blue according to the mandatory scan setting, and the second label gets green.
        for ((index, tv) in holder.llCourierPackageNumbersFlex.children.withIndex()) {
            if (tv !is TextView) continue
            val code = expectedCodes.getOrNull(index) ?: continue  // defensive: skip if childCount was out of sync

            val isHighlighted = code in highlightedCodes
            val color = when {
                isHighlighted -> R.color.default_light_green
                Session.getGeneralSettingKey(_context).isMandatoryScanOfCourierPackageNumberForPod -> R.color.default_red
                else -> R.color.default_blue
            }
            tv.setTextColor(ContextCompat.getColor(_context, color))
        }
    }

    /**
     * Uses the same text and color rule as the full bind, for the payload path.
     */
    private fun updateConfirmedAmount(holder: OrdersForCustomerViewHolder, item: OrderOfCustomerOnRoutePOJO) {
        holder.tvConfirmedAmount.text = _context.getString(
            R.string.proof_of_delivery_customer_delivery_package_expected_and_confirmed, item.packages_confirmed, item.number_of_packages
        )
        // Green only when confirmed equals expected; for example, 0 of 0 is green and 2 of 3 is
        // red.
        val colorRes = if (item.number_of_packages == item.packages_confirmed) R.color.default_light_green else R.color.default_red
        val color = ContextCompat.getColor(_context, colorRes)
        holder.tvConfirmedAmount.setTextColor(color)
        holder.tvOrderWmsHead.setTextColor(color)
    }

    /**
     * Key used to track an item's expanded state. Prefers `erp_head_number`, then `wms_head_number`,
     * and falls back to `hashCode()`.
     */
    private fun getItemKey(item: OrderOfCustomerOnRoutePOJO): String {
        // Two orders with the same erp_head_number, or with no erp number and the same
        // wms_head_number, share one key, so they expand and collapse together.
        return item.erp_head_number
            ?: item.wms_head_number
            ?: item.hashCode().toString()
    }

    /**
     * Only changes the stored set and issues no notify, so the row changes on screen only when it
     * is bound again or when the caller changes the view itself. Out-of-range positions are
     * ignored.
     */
    fun expandOrCollapse(position: Int, expand: Boolean) {
        val item = items.getOrNull(position) ?: return
        val itemKey = getItemKey(item)
        if (expand) {
            expandedItemKeys.add(itemKey)
        } else {
            expandedItemKeys.remove(itemKey)
        }
    }

    /**
     * Throws for a position outside items, unlike expandOrCollapse.
     */
    fun getItem(position: Int): OrderOfCustomerOnRoutePOJO {
        return items[position]
    }

    /**
     * For example, scanning "ab12" stores "AB12" and refreshes every row whose expected codes
     * include AB12. Scanning it again changes nothing.
     */
    fun highlightScannedCode(code: String) {
        val upperCode = code.uppercase()

        // Return early if this code is already highlighted.
        if (!highlightedCodes.add(upperCode)) return

        // Find every item whose expected codes contain the scanned code.
        val indices = items.indices.filter { i ->
            val expected = FragmentCustomerDeliveryViewModel.getCourierPackageNumbers(items[i].courier_package_number ?: "")
                .map { it.uppercase() }
            // The match is exact after upper-casing, so a code that only appears inside a longer
            // code does not refresh the row.
            upperCode in expected
        }

        indices.forEach { i ->
            // Trigger a partial update for items containing this code.
            notifyItemChanged(i, "update_confirmed")
        }
    }

    /**
     * Holds the row views that the adapter changes on each bind, plus what bind needs to navigate
     * to the photo screens.
     */
    class OrdersForCustomerViewHolder(val binding: RvProofOfDeliveryCustomerDeliveryBinding,
                                      val listeners: OnItemClickListeners,
                                      val navController: NavController,
                                      val selectedCustomer: CustomerOnRoutePOJO) :
        RecyclerView.ViewHolder(binding.root) {

        val clRoot: ConstraintLayout = binding.rvProofOfDeliveryCustomerDeliveryClRoot
        val cbMarked: CheckBox = binding.rvProofOfDeliveryCustomerDeliveryCbMarked
        val tvStatus: TextView = binding.rvProofOfDeliveryRoutesTvStatus
        val tvOverlay: TextView = binding.rvProofOfDeliveryPositionsOverlay
        val tvWarningEmptyRow: TextView = binding.rvProofOfDeliveryRoutesTvWarningEmptyRow

        /**
         * Collapsible content of the row.
         */
        val expandedSection: LinearLayout = binding.rvProofOfDeliveryCustomerDeliveryLlExpandedSection

        private val teDeliveryNote: TextView = binding.rvProofOfDeliveryRoutesTvDeliveryNote
        val tvConfirmedAmount: TextView = binding.rvProofOfDeliveryCustomerDeliveryTvConfirmedAmount
        val tvOrderWmsHead: TextView = binding.rvProofOfDeliveryCustomerDeliveryTvRouteOrderWmsHead
        private val tvOrderErpHead: TextView = binding.rvProofOfDeliveryCustomerDeliveryTvErpHead
        val llCourierPackageNumbersFlex: FlexboxLayout = binding.rvProofOfDeliveryRoutesLlCourierPackageNumbersFlex

        /**
         * Fills the order numbers and delivery note and sets the photo buttons. It runs at the end
         * of each full bind, so the listeners capture the order bound last.
         */
        fun bind(order: OrderOfCustomerOnRoutePOJO) {
            tvOrderWmsHead.text = order.wms_head_number
            tvOrderErpHead.text = order.erp_head_number

            // The note is hidden when it is null or empty and shown otherwise, so recycled rows do
            // not keep an old note.
            if (order.delivery_note.isNullOrEmpty()) {
                teDeliveryNote.visibility = View.GONE
            } else {
                teDeliveryNote.visibility = View.VISIBLE
                teDeliveryNote.text = order.delivery_note
            }

            val capturePhotoButton: ImageButton = binding.rvProofOfDeliveryCustomerDeliveryBtnPhotoPreview
            // The capture button shows only on API level Q or higher and only for open orders;
            // otherwise it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && FragmentCustomerDeliveryViewModel.isOpen(order)) {
                capturePhotoButton.visibility = View.VISIBLE
                capturePhotoButton.setOnClickListener {
                    navController.navigate(
                        FragmentCustomerDeliveryDirections.actionCustomerDeliveryFragmentToFragmentParcelPhotoPreview(
                            order.id_route_plan,
                            order.documentHeadId,
                            selectedCustomer
                        )
                    )
                }
            } else {
                capturePhotoButton.visibility = View.GONE
            }

            val viewPhotosButton: ImageButton = binding.rvProofOfDeliveryCustomerDeliveryBtnPhotoGallery
            // The gallery button is not gated, so it gets a listener on each bind.
            viewPhotosButton.setOnClickListener {
                navController.navigate(
                    FragmentCustomerDeliveryDirections.actionCustomerDeliveryFragmentToParcelPhotoGalleryFragment(
                        order.id_route_plan,
                        order.documentHeadId,
                        selectedCustomer
                    )
                )
            }
        }
    }

    /**
     * Callbacks to the screen that owns the list: a row click with its customer, and a checkbox
     * change with the order's current adapter position.
     */
    interface OnItemClickListeners {
        fun onItemClick(item: OrderOfCustomerOnRoutePOJO, customer: CustomerOnRoutePOJO)
        fun onMarkedChanged(order: OrderOfCustomerOnRoutePOJO, position: Int, marked: Boolean)
    }
}
