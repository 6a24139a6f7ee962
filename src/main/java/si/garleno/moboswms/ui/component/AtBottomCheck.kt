/*
 * Acts as a no-argument Boolean check that is true only after the user has scrolled and the list's
 * last item extends past the viewport end minus the floating button's height.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

internal class AtBottomCheck(
    private val listState: LazyListState,
    private val fabHeightPx: Float,
    private val hasScrolled: State<Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        val layoutInfo = listState.layoutInfo
        val totalItems = layoutInfo.totalItemsCount
        if (totalItems == 0) return false
        val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
            ?: return false
        val isLastItemVisible = lastVisibleItem.index == totalItems - 1
        if (!isLastItemVisible) return false
        val lastItemBottomEdge = lastVisibleItem.offset + lastVisibleItem.size
        val visibleBottom = layoutInfo.viewportEndOffset - fabHeightPx
        val alwaysScrolled = hasScrolled.value
        // For example, with a viewport end of 1000 and a button height of 150, a last item ending
        // at 900 gives true once scrolled, and one ending at 840 gives false.
        return alwaysScrolled && lastItemBottomEdge > visibleBottom
    }
}
