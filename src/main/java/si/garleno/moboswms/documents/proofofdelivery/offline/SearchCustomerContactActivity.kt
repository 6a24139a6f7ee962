/*
 * Loads the customer's contacts once from the local database and then filters only that in-memory
 * list as the search text changes; the database is not queried again while the screen is open. The
 * `shown` list is rebuilt on every filter in the same order as the adapter's rows, so a clicked
 * row's index picks its contact directly. A click builds the signature arguments from this
 * screen's extras plus that contact, returns to ProofOfDeliveryActivity and finishes this screen.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase
import si.garleno.moboswms.R

/**
 * The contacts of the signing customer from the database, filtered by what is typed. The chosen
 * one goes back to the signature screen of the running ProofOfDeliveryActivity (which keeps the
 * signature drawn so far) with the receiver's name and note typed there.
 */
class SearchCustomerContactActivity : AppCompatActivity() {

    /**
     * Every contact of the customer, read once in onCreate; each filter starts again from this
     * full list, so deleting characters brings contacts back.
     */
    private lateinit var contacts: List<QueryDao.ContactsOfCustomerPOJO>
    /**
     * The contacts now listed, index for index with the adapter's rows; replaced on every call of
     * show, which keeps the two in step.
     */
    private lateinit var shown: MutableList<QueryDao.ContactsOfCustomerPOJO>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_customer_contact)
        // The selectedCustomer extra is required: if it is missing, the !! throws and the screen
        // does not open.
        val customer: QueryDao.CustomerOnRoutePOJO = intent.getParcelableExtra("selectedCustomer")!!
        contacts = ProofOfDeliveryDatabase.getInstance(this).queryDao.getContactsOfCustomer(customer.customer_erp_code)
        shown = contacts.toMutableList()
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArrayList())
        val listView = findViewById<ListView>(R.id.activity_search_customer_contact_lv_contacts)!!
        listView.adapter = adapter
        val noData = findViewById<TextView>(R.id.activity_search_customer_contact_tv_no_data)!!

        // Keeps contacts whose name, last name or email contains the text, ignoring case; null
        // fields are left out of the test. An empty text matches any contact with at least one of
        // those three fields set, so a contact with all three null is never listed.
        fun show(text: String) {
            shown = contacts.filter { contact ->
                listOfNotNull(contact.contact_name, contact.contact_last_name, contact.contact_email).any { it.contains(text, ignoreCase = true) }
            }.toMutableList()
            adapter.clear()
            // Each row joins the non-null name, last name, email and function with single spaces,
            // e.g. "Ana Novak Buyer" when the email is null; the function is shown but is not
            // searched.
            adapter.addAll(shown.map { listOfNotNull(it.contact_name, it.contact_last_name, it.contact_email, it.contact_function).joinToString(" ") })
            // The no-data note shows only when the filter leaves nothing, including when the
            // customer has no contacts.
            noData.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        }
        // Filling the list before any typing shows every matchable contact at start.
        show("")
        findViewById<EditText>(R.id.activity_search_customer_contact_et_search)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Filters after each edit with the whole current text, not just the changed part.
            override fun afterTextChanged(s: Editable?) = show(s.toString())
        })
        // The position indexes shown, which matches the row clicked because show rebuilds both
        // lists together. Missing int extras become -1 and missing texts become empty strings.
        listView.setOnItemClickListener { _, _, position, _ ->
            val signature = FragmentSignatureArgs.Builder(customer, intent.getIntExtra("routeId", -1), intent.getIntExtra("numberOfPackages", -1),
                intent.getIntExtra("realisedNumberOfPackages", -1), shown[position], intent.getStringExtra("recipientName") ?: "",
                intent.getStringExtra("note") ?: "").build()
            // CLEAR_TOP with SINGLE_TOP brings back the ProofOfDeliveryActivity already in the
            // task, closing the screens above it, and hands it these extras instead of starting a
            // second copy.
            startActivity(Intent(this, ProofOfDeliveryActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtras(signature.toBundle()))
            finish()
        }
    }
}
