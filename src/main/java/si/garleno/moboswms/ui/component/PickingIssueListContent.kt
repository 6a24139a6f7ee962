/*
 * Draws the picking-issue positions screen as a callable composable: an optional colored strip, an
 * optional quick-mode banner, then a spinner, an empty message or the line list, and finally an
 * optional next-order button. The constructor fixes the starting lines, scroll state, state flags
 * and listeners, while invoke() reads the view model's LiveData so that each emission recomposes
 * the body. Row taps go through ViewLineRowClickAction and ViewLineNoStockAction, which forward to
 * the nullable item listener.
 */
package si.garleno.moboswms.ui.component

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.R
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.viewmodel.PickingIssuePositionsViewModel


/**
 * Each State parameter is read inside invoke(), so a change to quickModeEnabled or nextOrderButton
 * recomposes the screen without building a new instance.
 */
class PickingIssueListContent internal constructor(
    private val erpHeadColor: Long?,
    private val context: Context,
    private val viewModel: PickingIssuePositionsViewModel,
    private val lines: List<DocumentPositionViewLine>,
    private val listState: LazyListState,
    private val quickModeEnabled: State<Boolean>,
    private val onItemClickListener: DocumentPositionInterfaces.ViewLineOnItemClickListener?,
    private val nextOrderButton: State<Boolean>,
    private val onNextOrderListener: DocumentPositionInterfaces.NextOrderListener?
) {
    @Composable
    operator fun invoke() {
        // Main content area
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ERP head color indicator
            erpHeadColor?.let { color ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .background(Color(color))
                )
            }

            if (quickModeEnabled.value) {
                QuickModeInfo(
                    context,
                    CommonFunctions.isQuickModeSsccTrackingEnabled(context),
                    R.string.quick_issue_source_location,
                    true,
                    true
                )
            }

            if (showHistoryOnly.value) {
                DocumentPositionStatisticText(visibleRecords.value.toInt(), allRecords.value.toInt())
            }

            // Observe ViewModel for updates
            val loading = viewModel.loading.observeAsState(false)
            // Until the LiveData delivers a value, the constructor's lines serve as the initial
            // state, so the first frame can already show rows.
            val viewModelLines = viewModel.lines.observeAsState(lines)

            // Show loading indicator
            if (loading.value) {
                // The thin bar appears on every load, including a reload over rows that are
                // already shown.
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // With loading true and the list empty, only the spinner shows; with loading false and
            // the list empty, the empty message shows; in every other case, including loading with
            // cached rows, the list shows.
            if (loading.value && viewModelLines.value.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            } else if (!loading.value && viewModelLines.value.isEmpty()) {
                EmptyDocumentMessage()
            } else {
                // weight(1f) makes the list fill the leftover height, so the next-order button
                // stays below it rather than being pushed off screen.
                ViewLinesListComposable(
                    modifier = Modifier.weight(1f),
                    lines = viewModelLines.value,
                    listState = listState,
                    onItemClickListener = ViewLineRowClickAction(lines, onItemClickListener),
                    onNoStockClickListener = ViewLineNoStockAction(onItemClickListener)
                )
            }

            // Next order button
            if (nextOrderButton.value) {
                Column(
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    MoveToTheNextOrder(
                        context,
                        onNextOrderListener,
                        nextOrderButtonError.value,
                        nextOrderButtonColor.value,
                        preventNextOrderButtonClick.value
                    )
                }
            }
        }
    }
}
