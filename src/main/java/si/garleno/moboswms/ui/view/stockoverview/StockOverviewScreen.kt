package si.garleno.moboswms.ui.view.stockoverview

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun StockOverviewScreen() {
    // The Surface fills all available space and hosts StockOverviewContent as its content.
    Surface(
        modifier = Modifier.fillMaxSize(),
        content = { StockOverviewContent() }
    )
}
