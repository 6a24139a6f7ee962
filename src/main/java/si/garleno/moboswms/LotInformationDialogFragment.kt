/*
 * Shows and edits one lot's information through a dialog whose inputs all travel in the fragment's
 * arguments bundle. Both factory methods map their source object onto the same private create,
 * which stores text as strings, dates as epoch milliseconds with 0 for no date, and cleanliness as
 * a plain decimal string. onCreateDialog reads the bundle back, fills the fields only on first
 * creation, applies the permission and due-date flags, and on OK turns the field text into a
 * ProductLotInformation for the listener. The listener is not in the bundle, so it must be set
 * again on any new instance.
 */
package si.garleno.moboswms

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import si.garleno.moboswms.domain.DocumentPositionDetail
import si.garleno.moboswms.domain.ProductLotInformation
import si.garleno.moboswms.domain.response.ResponseProduct
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A lot's information (description, manufacture and expiry date, cleanliness, quarantine, note,
 * variety, country), filled from the lot's detail: a receive picking detail or an issue picking pick.
 * OK hands what the dialog shows to the listener. Without the permission (29) the worker sees the
 * values and cannot change them. The expiry date is hidden for products that ignore due dates.
 */
class LotInformationDialogFragment : DialogFragment() {

    /**
     * Called only from the OK button, with values read from the fields at the moment of the click;
     * Cancel calls nothing.
     */
    fun interface LotInfoListener {
        fun onLotInfoSaved(lotInformation: ProductLotInformation)
    }

    /**
     * Lives only in this instance, so a fragment re-created by the system starts with null here
     * and OK passes nothing on until setListener is called again.
     */
    private var listener: LotInfoListener? = null

    fun setListener(listener: LotInfoListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val view = layoutInflater.inflate(R.layout.dialog_lot_information, null)
        val description = view.findViewById<EditText>(R.id.dialog_lot_information_et_description)!!
        val manufactureDate = view.findViewById<EditText>(R.id.dialog_lot_information_et_manufacture_date)!!
        val expiryDate = view.findViewById<EditText>(R.id.dialog_lot_information_et_expiry_date)!!
        val cleanliness = view.findViewById<EditText>(R.id.dialog_lot_information_et_cleanliness)!!
        val quarantine = view.findViewById<CheckBox>(R.id.dialog_lot_information_cb_quarantine)!!
        val note = view.findViewById<EditText>(R.id.dialog_lot_information_et_note)!!
        val variety = view.findViewById<AutoCompleteTextView>(R.id.dialog_lot_information_actv_variety)!!
        val countryCode = view.findViewById<EditText>(R.id.dialog_lot_information_et_country_code)!!

        // Skipped when state is restored, so the text the worker already typed, which the dialog
        // restores itself, is not overwritten by the original argument values.
        if (savedInstanceState == null) {
            description.setText(args.getString(ARG_DESCRIPTION))
            // A stored 0 means no date and gives an empty field; see format.
            manufactureDate.setText(format(args.getLong(ARG_MANUFACTURE_DATE, 0)))
            expiryDate.setText(format(args.getLong(ARG_EXPIRY_DATE, 0)))
            cleanliness.setText(args.getString(ARG_CLEANLINESS))
            quarantine.isChecked = args.getBoolean(ARG_QUARANTINE)
            note.setText(args.getString(ARG_NOTE))
            variety.setText(args.getString(ARG_VARIETY))
            countryCode.setText(args.getString(ARG_COUNTRY_CODE))
        }
        // Set on every creation because adapters are not restored; a missing list gives an empty
        // dropdown rather than a crash.
        variety.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, args.getStringArrayList(ARG_VARIETY_LIST) ?: arrayListOf()))
        // The field is only hidden, so OK still parses whatever text it holds.
        if (args.getBoolean(ARG_IGNORE_DUE_DATE)) expiryDate.visibility = View.GONE
        // Disables each direct child of the layout's root, so the values stay visible but cannot
        // be edited; OK stays active and hands the shown values back.
        if (!args.getBoolean(ARG_PERMISSION)) {
            val fields = view as ViewGroup
            for (i in 0 until fields.childCount) fields.getChildAt(i).isEnabled = false
        }

        // On OK, blank description or note gives null; cleanliness " 12.5 " is trimmed to 12.5,
        // while "abc" gives null; country " si " becomes "SI"; variety is trimmed and empty gives
        // null.
        return AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.lot_information_title, args.getString(ARG_LOT) ?: ""))
            .setView(view)
            .setPositiveButton(R.string.ok) { _, _ ->
                listener?.onLotInfoSaved(
                    ProductLotInformation(
                        description.text.toString().ifBlank { null },
                        parseOrKeep(manufactureDate.text.toString(), args.getLong(ARG_MANUFACTURE_DATE, 0)),
                        parseOrKeep(expiryDate.text.toString(), args.getLong(ARG_EXPIRY_DATE, 0)),
                        cleanliness.text.toString().trim().toBigDecimalOrNull(),
                        quarantine.isChecked,
                        note.text.toString().ifBlank { null },
                        variety.text.toString().trim().ifEmpty { null },
                        countryCode.text.toString().trim().uppercase(Locale.ROOT).ifEmpty { null }
                    )
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /**
     * Argument keys and helpers shared by the factories and onCreateDialog.
     */
    companion object {
        private const val ARG_LOT = "lot"
        private const val ARG_PERMISSION = "permission"
        private const val ARG_VARIETY_LIST = "variety_list"
        private const val ARG_IGNORE_DUE_DATE = "ignore_due_date"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_MANUFACTURE_DATE = "manufacture_date"
        private const val ARG_EXPIRY_DATE = "expiry_date"
        private const val ARG_CLEANLINESS = "cleanliness"
        private const val ARG_QUARANTINE = "quarantine"
        private const val ARG_NOTE = "note"
        private const val ARG_VARIETY = "variety"
        private const val ARG_COUNTRY_CODE = "country_code"

        /**
         * The same pattern as parse, so a date shown here parses back unchanged; Locale.US keeps
         * the digits ASCII.
         */
        private fun format(time: Long): String =
            if (time == 0L) "" else SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date(time))

        /**
         * Strict parsing: with leniency off, a day of 32 or a month of 13 gives null instead of
         * rolling over into the next month.
         */
        private fun parse(text: String): Date? = try {
            if (text.isBlank()) null else SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { isLenient = false }.parse(text.trim())
        } catch (e: ParseException) {
            null
        }

        /**
         * An emptied field clears the date (null). Unparsable text keeps the original argument
         * date, or null if that was 0. For example, an original of 0 and typed "abc" gives null.
         */
        private fun parseOrKeep(text: String, time: Long): Date? =
            if (text.isBlank()) null else parse(text) ?: (if (time == 0L) null else Date(time))

        /** For a receive picking detail. */
        fun newInstance(lot: String?, permission: Boolean, detail: DocumentPositionDetail?, varietyList: List<String>?, product: ResponseProduct?) =
            create(lot, permission, varietyList, product, detail?.description, detail?.manufactureDate, detail?.serialDueDate,
                detail?.cleanliness, detail?.isQuarantine ?: false, detail?.note, detail?.variety, detail?.countryCode)

        /** For an issue picking pick. */
        fun newInstance(lot: String?, permission: Boolean, pick: DocumentPositionViewLine.ProductPick?, varietyList: List<String>?, product: ResponseProduct?) =
            create(lot, permission, varietyList, product, pick?.description, pick?.manufacture_Date, pick?.serial_Due_Date,
                pick?.cleanliness, pick?.quarantine ?: false, pick?.note, pick?.variety, pick?.country_Code)

        /**
         * Both newInstance overloads end here, so the two sources differ only in which of their
         * fields they pass. A null product means expiry stays visible, and a null date is stored
         * as 0.
         */
        private fun create(
            lot: String?, permission: Boolean, varietyList: List<String>?, product: ResponseProduct?, description: String?,
            manufactureDate: Date?, expiryDate: Date?, cleanliness: BigDecimal?, quarantine: Boolean, note: String?,
            variety: String?, countryCode: String?
        ) = LotInformationDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LOT, lot)
                putBoolean(ARG_PERMISSION, permission)
                // Bundle needs an ArrayList, so the list is copied; null stays null, and
                // onCreateDialog then uses an empty list.
                putStringArrayList(ARG_VARIETY_LIST, varietyList?.let { ArrayList(it) })
                putBoolean(ARG_IGNORE_DUE_DATE, product?.ignore_due_date ?: false)
                putString(ARG_DESCRIPTION, description)
                putLong(ARG_MANUFACTURE_DATE, manufactureDate?.time ?: 0)
                putLong(ARG_EXPIRY_DATE, expiryDate?.time ?: 0)
                // toPlainString avoids exponent notation such as 1E-5, giving "0.00001", which
                // reads better in the field and parses back with toBigDecimalOrNull.
                putString(ARG_CLEANLINESS, cleanliness?.toPlainString())
                putBoolean(ARG_QUARANTINE, quarantine)
                putString(ARG_NOTE, note)
                putString(ARG_VARIETY, variety)
                putString(ARG_COUNTRY_CODE, countryCode)
            }
        }
    }
}
