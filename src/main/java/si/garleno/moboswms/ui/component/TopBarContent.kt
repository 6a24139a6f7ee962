/*
 * Builds the screen's top bar with an empty title and back handled through the dispatcher. Menu
 * items, search text and the search-expanded flag come from shared state declared outside this
 * function.
 */
package si.garleno.moboswms.ui.component

import androidx.activity.OnBackPressedDispatcher
import androidx.compose.runtime.Composable
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces

@Composable
internal fun TopBarContent(
    onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener,
    onBackPressedDispatcher: OnBackPressedDispatcher
) {
    TopBar(
        title = "",
        menuItems = menuItems,
        onMenuItemClick = onMenuItemClickListener,
        onBack = OnBackPressedAction(onBackPressedDispatcher),
        searchTextState = searchTextState,
        isSearchExpandedState = isSearchViewExpandedState
    )
}
