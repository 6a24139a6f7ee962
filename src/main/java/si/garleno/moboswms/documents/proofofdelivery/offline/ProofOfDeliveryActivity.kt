package si.garleno.moboswms.documents.proofofdelivery.offline

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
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

    companion object {
        /** The argument of the graph's start destination (FragmentCustomersOnRoute). */
        const val SELECTED_ROUTE = "selectedRoute"
    }
}
