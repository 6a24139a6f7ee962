/*
 * Lays out a preview of the view-lines list inside the application scaffold with empty toolbar and
 * top bar slots. While the shared showOverlay flag is on, it also draws a full-screen box with a
 * centered spinner over the list.
 */
package si.garleno.moboswms.ui.component

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import si.garleno.moboswms.R
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine

@Composable
internal fun ViewLinesListPreviewContent(
    demoLines: List<DocumentPositionViewLine>,
    listState: LazyListState,
    context: Context,
) {
    // The two empty lambdas leave the toolbar and top bar slots blank, so only the list content
    // shows.
    ApplicationScaffold(
        {},
        {},
        {
            ViewLinesListPreviewWithToolBarInnerContent(
                demoLines,
                listState,
                context
            )
        }
    )

    // Loading overlay.
    if (showOverlay.value) {
        // Remembered so the same interaction source survives recomposition while the overlay stays
        // up.
        val interactionSource =
            remember { MutableInteractionSource() }
        // The clickable with no indication takes every tap on the box, so the list underneath gets
        // no touches and no ripple shows.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource, indication = null
                ) {},
            contentAlignment = Alignment.Center
        ) {
            // A 64 dp spinner drawn in the app's default blue color resource.
            CircularProgressIndicator(
                modifier = Modifier.size(64.dp),
                color = colorResource(id = R.color.default_blue)
            )
        }
    }
}
