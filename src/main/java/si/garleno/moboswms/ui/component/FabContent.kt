/*
 * Reads the next-order State here and hands its value, along with the click listener, to
 * FloatingActionBar.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces

@Composable
fun FabContent(
    onFabClickListener: DocumentPositionInterfaces.FabClickListener,
    nextOrderButton: State<Boolean>
) {
    FloatingActionBar(
        onFabClickListener = onFabClickListener,
        nextOrderButton = nextOrderButton.value
    )
}
