/*
 * Shows stock rows for the product, location, warehouse and customer taken from the intent extras.
 * onCreate reads the extras, sets the Compose content, then starts one asynchronous
 * getStockOverview call. Every outcome of that call (success, refusal or failure) ends in
 * showRows. showRows builds a StockOverviewRecyclerAdapter and stores it in the adapter state that
 * the content reads. The adapter hides the columns whose value the request already fixed.
 */
package si.garleno.moboswms

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import si.garleno.moboswms.Communication.WebService
import si.garleno.moboswms.Interfaces.RestMasterInterface
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.adapters.StockOverviewRecyclerAdapter
import si.garleno.moboswms.domain.response.ResponseLocation
import si.garleno.moboswms.domain.response.ResponseProduct
import si.garleno.moboswms.domain.response.ResponseStockOverview
import si.garleno.moboswms.domain.response.ResponseStockOverviewList
import si.garleno.moboswms.ui.view.stockoverview.StockOverviewScreen

/**
 * The stock of a product (PRODUCT: the product, or only its id) on a location (LOCATION) or in a
 * warehouse (WAREHOUSE_ID), for the customer CUSTOMER_ID, each when given: the rows of getStockOverview
 * in a StockOverviewRecyclerAdapter, which leaves out what was asked for. The content is
 * StockOverviewScreen, a Surface around StockOverviewContent, which reads the fields below.
 */
class StockOverviewActivityV2 : AppCompatActivity() {

    /**
     * Readable by the screen; only this class sets product and location.
     */
    var product: ResponseProduct? = null
        private set
    var location: ResponseLocation? = null
        private set
    /**
     * Stays 0 when PRODUCT is missing or of another type, and is sent as is.
     */
    private var productId = 0
    private var warehouseId: Int? = null
    private var customerId: Int? = null

    /** The rows once they came. */
    val adapter = mutableStateOf<StockOverviewRecyclerAdapter?>(null)

    /**
     * Bundle.get is used because the extras hold values of mixed types.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        // PRODUCT may be a whole product or only its id; with only an id, product stays null, so
        // the product column and the lot dates are shown.
        when (val p = extras.get("PRODUCT")) {
            is ResponseProduct -> {
                product = p
                productId = p.id
            }
            is Int -> productId = p
        }
        // A missing key gives null.
        location = extras.get("LOCATION") as ResponseLocation?
        warehouseId = extras.get("WAREHOUSE_ID") as Int?
        customerId = extras.get("CUSTOMER_ID") as Int?
        setContent { StockOverviewScreen() }
        // Called after setContent, so the screen is up while the adapter is still null.
        requestStockOverview()
    }

    private fun requestStockOverview() {
        WebService.createService(RestMasterInterface::class.java, "AndroidCommonApi.svc/", this)
            .getStockOverview(0, LIMIT, warehouseId, location?.barcode, productId, customerId, 0, null, null, null)
            .enqueue(object : Callback<ResponseStockOverviewList> {
                override fun onResponse(call: Call<ResponseStockOverviewList>, response: Response<ResponseStockOverviewList>) {
                    // requestIsErrorJson has already shown a refusal; a successful response with
                    // no body also ends in an empty list.
                    val ok = !CommonFunctions.requestIsErrorJson(this@StockOverviewActivityV2, response) && response.body() != null
                    showRows(if (ok) response.body()!!.overviewList else ArrayList())
                }

                override fun onFailure(call: Call<ResponseStockOverviewList>, t: Throwable) {
                    // The empty list is shown before the failure alert, which requestShowFailure
                    // skips while WebService.runSilent is set.
                    showRows(ArrayList())
                    CommonFunctions.requestShowFailure(this@StockOverviewActivityV2, t)
                }
            })
    }

    private fun showRows(rows: List<ResponseStockOverview>) {
        val rowsAdapter = StockOverviewRecyclerAdapter(this, rows)
        // The warehouse column is shown only when neither a warehouse nor a location was given; a
        // location alone hides both its own column and the warehouse column.
        rowsAdapter.setShowWarehouse(warehouseId == null && location == null)
        rowsAdapter.setShowLocation(location == null)
        rowsAdapter.setShowProduct(product == null)
        rowsAdapter.setShowLotDate(product?.ignore_due_date != true)
        // Setting the state value makes the content recompose with the new rows.
        adapter.value = rowsAdapter
    }

    companion object {
        private const val LIMIT = 100
    }
}
