/*
 * Draws a row of white circular floating action buttons: an optional pallet button that runs
 * onPalletClick, then a main scan button that forwards each tap to
 * onFabClickListener.onFabClickListener(). The caller chooses which buttons appear and where the
 * row sits through the flags, and the composable holds no state of its own.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.R

@Composable
fun FloatingActionBar(
    onFabClickListener: DocumentPositionInterfaces.FabClickListener,
    nextOrderButton: Boolean,
    showPalletButton: Boolean = false,
    onPalletClick: (() -> Unit)? = null
) {
    // When nextOrderButton is true, the row gets 70 dp of bottom padding. When it is false, the
    // row has no padding and sits wherever its parent places it.
    val modifier = if (nextOrderButton) {
        Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 70.dp)
    } else {
        Modifier
    }

    // Arrangement.Start keeps the child order, so the pallet button, when shown, is always to the
    // left of the main button.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Pallet FAB (optional)
        if (showPalletButton && onPalletClick != null) {
            // The pallet button needs both conditions. A true showPalletButton with a null
            // callback shows no pallet button, which also guarantees a non-null onClick.
            FloatingActionButton(
                onClick = onPalletClick,
                modifier = Modifier.clip(CircleShape),
                containerColor = Color.White
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_content_copy),
                    contentDescription = "Pallet",
                    modifier = Modifier.size(30.dp)
                )
            }

            // The spacer is inside the same branch, so when the main button is alone it has no
            // leading gap.
            Spacer(modifier = Modifier.width(16.dp)) // space between FABs
        }

        // Main FAB (always shown)
        FloatingActionButton(
            onClick = { onFabClickListener.onFabClickListener() },
            modifier = Modifier.clip(CircleShape),
            containerColor = Color.White
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_fab),
                contentDescription = "Scan",
                modifier = Modifier.size(35.dp)
            )
        }
    }
}
