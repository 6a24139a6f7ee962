package si.garleno.moboswms.documents.proofofdelivery.offline

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import si.garleno.moboswms.R

/**
 * The host of the proof-of-delivery screens (R.xml.proof_of_delivery_navigation_graph). The graph
 * starts on the customers of the route that the delivery login hands over (extra selectedRoute, a
 * QueryDao.RouteInformationPOJO), which becomes the start destination's argument.
 */
class ProofOfDeliveryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proof_of_delivery)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.proof_of_delivery_navigation_graph, intent.extras)
            supportFragmentManager.beginTransaction()
                .replace(R.id.activity_proof_of_delivery_nav_host, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    /** The menu items the customer delivery screen shows (hidden elsewhere). */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_proof_of_delivery, menu)
        return true
    }

    /**
     * SearchCustomerContactActivity comes back here with the signature screen's arguments and the
     * chosen contact: the signature screen opens again with them, in place of the one left.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("selectedCustomerContact")) {
            (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController.navigate(R.id.SignatureFragment, intent.extras,
                NavOptions.Builder().setPopUpTo(R.id.SignatureFragment, true).build())
        }
    }

    companion object {
        /** The argument of the graph's start destination (FragmentCustomersOnRoute). */
        const val SELECTED_ROUTE = "selectedRoute"
    }
}
