/*
 * Renders a row or rail of up to five action tiles with Jetpack Compose and hosts it inside a
 * ComposeView for view-based screens. setDocumentToolbarContent installs DocumentToolbar as the
 * view's content, passing the button states and picking a side rail in landscape or a bottom row
 * otherwise. DocumentToolbar splits the space into equal weighted slots, fills unused ones with
 * spacers, and sends every tile click through one time-gated callback before the listener receives
 * the button id. ToolbarButton draws each tile, dimming and disabling it when its state is not
 * enabled.
 */
package si.garleno.moboswms.ui.component.toolbar

import android.content.res.Configuration
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.garleno.moboswms.R
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces

/**
 * Half of this gap pads the container and half pads each tile, so tiles end up a full gap apart
 * and a full gap from the bar's edge: 2.5dp + 2.5dp = 5dp.
 */
private val TILE_GAP: Dp = 5.dp
private val TILE_HALF_GAP: Dp = TILE_GAP / 2
private val TILE_COLOR = Color(0xFF333333)
/**
 * Buttons past this count are cut off by take, not wrapped onto a second line.
 */
private const val TOOLBAR_SLOTS = 5
/**
 * Minimum time in milliseconds between two accepted clicks, counted across all buttons together.
 */
private const val CLICK_DEBOUNCE_MS = 1_000L

/**
 * Draws the shared document toolbar with at most five visible slots.
 * Empty slots stay empty so every button keeps the same width and height.
 * Click handling is debounced globally for the whole toolbar to avoid duplicate action execution.
 *
 * The [vertical] flag selects a horizontal row or a vertical side rail.
 */
@Composable
fun DocumentToolbar(
    buttons: List<ToolbarButtonState>,
    onClick: (actionId: Int) -> Unit,
    modifier: Modifier = Modifier,
    vertical: Boolean = false
) {
    // An empty list draws no surface at all, not an empty bar.
    if (buttons.isEmpty()) return
    // One timestamp shared by all tiles and kept across recompositions; starting at zero lets the
    // first click through once more than a second has passed since boot.
    val lastClickAt = remember { mutableLongStateOf(0L) }
    val slotButtons = buttons.take(TOOLBAR_SLOTS)
    val emptySlots = TOOLBAR_SLOTS - slotButtons.size
    // If any visible button shows a label, the whole bar is sized for labels: a 100dp rail instead
    // of 72dp, or a 72dp row instead of 60dp.
    val labelsVisible = slotButtons.any { it.showLabel }
    // Rebuilt only when onClick changes, while lastClickAt is remembered on its own and keeps its
    // value. Example: clicks at 5000 ms and 5600 ms give 600 < 1000, so the second is dropped and
    // lastClickAt stays 5000. A click at 6000 then passes, because dropped clicks do not restart
    // the window.
    val debouncedOnClick = remember(onClick) {
        { actionId: Int ->
            val now = SystemClock.elapsedRealtime()
            if (now - lastClickAt.longValue >= CLICK_DEBOUNCE_MS) {
                lastClickAt.longValue = now
                onClick(actionId)
            }
            Unit
        }
    }
    Surface(
        modifier = if (vertical) {
            modifier
                .fillMaxHeight()
                .width(if (labelsVisible) 100.dp else 72.dp)
        } else {
            modifier.fillMaxWidth()
        },
        color = colorResource(R.color.colorPrimaryDark),
        contentColor = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 8.dp
    ) {
        // Thin neutral separator line along the toolbar's inner edge.
        val separatorColor = colorResource(R.color.default_gray)
        // The rail puts its separator on its left edge and the row puts it on top, on the side
        // facing the content.
        if (vertical) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                        .background(separatorColor)
                )
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(TILE_HALF_GAP),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Spacers come before the buttons, so with fewer than five buttons the tiles
                    // sit at the bottom of the rail, each still one fifth of the height. For
                    // example, three buttons give two spacers and fill slots three to five.
                    repeat(emptySlots) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    slotButtons.forEach { button ->
                        ToolbarButton(
                            state = button,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            compact = true,
                            onClick = { debouncedOnClick(button.id) }
                        )
                    }
                }
            }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(separatorColor)
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(if (labelsVisible) 72.dp else 60.dp)
                        .padding(TILE_HALF_GAP),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // As in the rail, the leading spacers push the tiles to the right end of the
                    // row.
                    repeat(emptySlots) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                    slotButtons.forEach { button ->
                        ToolbarButton(
                            state = button,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            compact = false,
                            onClick = { debouncedOnClick(button.id) }
                        )
                    }
                }
            }
        }
    }
}

/** Mirrors the device orientation onto the orientation the toolbar should render in. */
@Composable
fun isToolbarVertical(): Boolean =
    LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * The outer padding is applied before the alpha and background, so the gap stays outside the dark
 * tile. The 0.38 alpha dims both the tile and its content. Clicks are accepted only inside the
 * tile area, and not at all when the state is disabled.
 */
@Composable
private fun ToolbarButton(
    state: ToolbarButtonState,
    modifier: Modifier,
    compact: Boolean = false,
    onClick: () -> Unit
) {
    // The label renders only for buttons that set showLabel.
    Column(
        modifier = modifier
            .padding(TILE_HALF_GAP)
            .alpha(if (state.enabled) 1f else 0.38f)
            .background(TILE_COLOR)
            .clickable(
                enabled = state.enabled,
                role = Role.Button,
                onClick = onClick
            )
            .padding(horizontal = 2.dp, vertical = if (compact) 0.dp else 4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label serves as the content description even when it is not shown, so accessibility
        // services still read the button's name.
        Icon(
            painter = painterResource(state.icon),
            contentDescription = state.label,
            modifier = Modifier.size(if (compact) 26.dp else 32.dp)
        )
        if (state.showLabel) {
            Text(
                text = state.label,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 13.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Prepares the shared Compose toolbar inside an existing [ComposeView].
 */
fun setDocumentToolbarContent(
    composeView: ComposeView,
    state: DocumentToolbarState,
    listener: DocumentPositionInterfaces.ToolbarActionClickListener
) {
    // The composition is disposed only when the view tree's lifecycle is destroyed, not when the
    // view is detached from its window.
    composeView.setViewCompositionStrategy(
        ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
    )
    composeView.setContent {
        // isToolbarVertical is read inside the composition, so a configuration change can switch
        // between rail and row without calling this function again.
        DocumentToolbar(
            buttons = state.buttons,
            onClick = { actionId -> listener.onToolbarAction(actionId) },
            vertical = isToolbarVertical()
        )
    }
}
