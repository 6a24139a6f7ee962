/*
 * Shows package codes as a checkbox list for proof of delivery, where a row's checked state comes
 * from a separately held set of scanned codes rather than being stored per row. Taps never change
 * that set directly: they are reported to the listener, and the set changes only through
 * updateScannedCodes or toggleCode. When the general setting requires scanning courier package
 * numbers, a box cannot be checked by hand, and locked disables the checkboxes and row taps.
 */
package si.garleno.moboswms.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import si.garleno.moboswms.databinding.RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding
import si.garleno.moboswms.domain.Session

class FragmentCustomerDeliveryDetailsPackagesRecyclerViewAdapter(
	val listeners : OnItemCheckChangedListeners
) : RecyclerView.Adapter<FragmentCustomerDeliveryDetailsPackagesRecyclerViewAdapter.OrderDetailsPackagesForCustomerViewHolder>() {

	private lateinit var _context : Context

	/**
	 * Codes currently shown as checked; a row is checked when its text is in this set.
	 */
	private var _scannedCodes : Set<String> = emptySet()

	var locked = false

	var items = ArrayList<String>()

	fun updateScannedCodes(scannedCodes: Set<String>) {
		_scannedCodes = scannedCodes
		notifyDataSetChanged()
	}

	fun setListData(listData : ArrayList<String>) {
		this.items = listData
	}

	/**
	 * Changes the set without notifying the adapter, so bound rows show the new state only after
	 * their next bind; for example {A} with (B, true) gives {A, B}, and removing an absent code
	 * leaves the set unchanged.
	 */
	fun toggleCode(packageCode: String, isChecked: Boolean) {
		_scannedCodes = if (isChecked) {
			_scannedCodes + packageCode
		} else {
			_scannedCodes - packageCode
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailsPackagesForCustomerViewHolder {
		val binding = RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
		_context = parent.context
		return OrderDetailsPackagesForCustomerViewHolder(binding, listeners)
	}

	override fun onBindViewHolder(holder: OrderDetailsPackagesForCustomerViewHolder, position: Int) {
		val obj = items[position]

		val isChecked = _scannedCodes.contains(obj)

		// Cleared first so that setting isChecked on a recycled holder cannot fire a change
		// listener left over from earlier.
		holder.checkBox.setOnCheckedChangeListener(null)
		holder.checkBox.isChecked = isChecked
		holder.checkBox.isEnabled = !locked
		holder.checkBox.setOnClickListener {
			val generalSettings = Session.getGeneralSettingKey(_context)

			// Check if the checkbox is being set to checked
			if (holder.checkBox.isChecked && generalSettings.isMandatoryScanOfCourierPackageNumberForPod()) {
				// If scanning the package number is mandatory, immediately uncheck the checkbox
				holder.checkBox.isChecked = false
			} else {
				listeners.onItemCheckChanged(obj, holder.checkBox.isChecked)
			}

		}

		// Row taps report the code with its current scanned state, and are ignored while locked.
		holder.root.setOnClickListener {
			if (!locked) listeners.onItemCheckChanged(obj, _scannedCodes.contains(
				obj
			))
		}

		holder.bind(obj)
	}

	override fun getItemCount(): Int {
		return items.size
	}

	class OrderDetailsPackagesForCustomerViewHolder(
		val binding: RvProofOfDeliveryCustomerDeliveryDetailsPackagesBinding,
		val listeners : OnItemCheckChangedListeners
	) : RecyclerView.ViewHolder(binding.root) {

		private val tvCode : TextView = binding.rvProofOfDeliveryCustomerDeliveryDetailsCode
		val checkBox : CheckBox = binding.cbCodeDelivered
		val root : ConstraintLayout = binding.root

		@SuppressLint("SetTextI18n")
		fun bind(obj : String) {
			tvCode.text = obj
		}

	}

	interface OnItemCheckChangedListeners {
		fun onItemCheckChanged(packageCode : String, isChecked : Boolean)
	}
}
