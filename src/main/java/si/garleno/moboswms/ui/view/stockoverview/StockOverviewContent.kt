/*
 * Renders the stock overview from state held by the hosting activity rather than by the
 * composable. On each composition it reads the product, the location and the current adapter from
 * StockOverviewActivityV2, then hands that adapter to a classic RecyclerView through AndroidView.
 */
package si.garleno.moboswms.ui.view.stockoverview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import si.garleno.moboswms.R
import si.garleno.moboswms.StockOverviewActivityV2

/**
 * The stock overview's content: the product and location asked for, the rows of the
 * StockOverviewActivityV2 it runs in (its StockOverviewRecyclerAdapter) and their count.
 */
@Composable
fun StockOverviewContent() {
    // Throws ClassCastException unless the composition's context is that activity itself, so this
    // cannot run in a preview or under a wrapping context.
    val activity = LocalContext.current as StockOverviewActivityV2
    val adapter = activity.adapter.value
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Text(stringResource(R.string.action_stock_overview), style = MaterialTheme.typography.titleLarge)
        activity.product?.let { Text("${stringResource(R.string.label_product)}: ${it.code} ${it.name}") }
        activity.location?.let { Text("${stringResource(R.string.position_details_common_location)}: ${it.barcode} ${it.name}") }
        // factory builds the RecyclerView and its layout manager once. update runs again on
        // recomposition and reassigns the adapter, so a new adapter object from the activity
        // replaces the old one. weight(1f) gives the list the height left after the text lines.
        AndroidView(
            factory = { context -> RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) } },
            update = { it.adapter = adapter },
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
        if (adapter != null) {
            // With zero rows the no-data label replaces a count of 0; with, say, 12 rows it shows
            // the count label followed by 12.
            Text(if (adapter.itemCount == 0) stringResource(R.string.label_no_data) else "${stringResource(R.string.item_count_with_dots)} ${adapter.itemCount}")
        }
    }
}
