/*
 * Shows the floating action bar with a scale-and-fade animation, only when a click listener is
 * given and the issue-to-SSCC toolbar is hidden.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces

@Composable
internal fun AnimatedFabContent(
    onFabClickListener: DocumentPositionInterfaces.FabClickListener?,
    showIssueToSsccToolbar: Boolean,
    isAtBottomState: State<Boolean>,
    nextOrderButton: State<Boolean>
) {
    onFabClickListener?.let {
        if (!showIssueToSsccToolbar) {
            // Visible needs the shared showFloatingActionBar flag on and the list not at its
            // bottom; it grows in from 60% scale and shrinks out to 40%.
            AnimatedVisibility(
                visible = showFloatingActionBar.value && !isAtBottomState.value,
                enter = scaleIn(initialScale = 0.6f) + fadeIn(),
                exit = scaleOut(targetScale = 0.4f) + fadeOut(),
                content = { FabContent(it, nextOrderButton) }
            )
        }

    }
}
