/*
 * Builds the action menu for a document screen and holds it in a Compose snapshot list that UI
 * code can observe. FillMenuItems first reads two boolean preferences and the header language
 * setting, and creates a context in that language for the item titles. It then appends the
 * candidate ActionItems in a fixed order and keeps only the ids that documentTypeToMenuItemIds
 * lists for the given document type. Each click lambda looks its item up by id in the global
 * menuItems at the moment of the click, so it acts on whatever list is current then.
 * changeMenuItemVisibility and changeMenuItemChecked edit that same global list, so they only
 * reach items that survived the last fill.
 */
package si.garleno.moboswms.ui.component

import android.content.Context

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import java.util.Locale

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.R
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.SupportClasses.PositionSortHelper
import si.garleno.moboswms.domain.Session

/**
 * The delegate gives each Context a Preferences DataStore stored under the name settings;
 * FillMenuItems reads the header language key from it.
 */
val Context.dataStore by preferencesDataStore(name = "settings")

/**
 * This is global and FillMenuItems replaces it rather than clearing it, so callers must read it
 * again after each fill instead of keeping an older reference.
 */
var menuItems = mutableStateListOf<ActionItem>()

/**
 * Keys are document types and values are the menu item ids allowed for that type. A type missing
 * from this map ends up with an empty menu. The order inside a list does not reorder items; the
 * build order in FillMenuItems decides the final order.
 */
val documentTypeToMenuItemIds: Map<Int, List<Int>> = mapOf(
    11 to listOf(1, 27, 2, 18, 3, 19, 17, 4, 5, 7, 9, 10, 12, 20),
    12 to listOf(1, 27, 2, 4, 5, 6, 7, 8, 11, 12, 13, 20),
    13 to listOf(1, 27, 2, 3, 4, 5, 6, 9, 12, 20)
)

/**
 * Change visibility for any ActionItem by id
 */
fun changeMenuItemVisibility(isVisible: Boolean, actionItemId: Int) {
    // Finds the first item with that id and does nothing if there is none. Writing the
    // MutableState makes composables that read isVisible recompose.
    menuItems.firstOrNull { it.id == actionItemId }?.isVisible?.value = isVisible
}

/**
 * Uses the same lookup as changeMenuItemVisibility, but sets the isChecked state; unknown ids are
 * ignored.
 */
fun changeMenuItemChecked(isChecked: Boolean, actionItemId: Int) {
    menuItems.firstOrNull { it.id == actionItemId }?.isChecked?.value = isChecked
}

/**
 * Call this before the menu is shown or edited by id, because it replaces menuItems as a whole.
 * The listener receives the tapped ActionItem for every entry except the checkbox items 8 and 9,
 * which toggle and store their own preference instead.
 */
fun FillMenuItems(
    onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener, documentType : Int, context : Context
) {
    menuItems = mutableStateListOf<ActionItem>()
    // Seeds the checked state of checkbox items 8 and 9 from stored preferences, using the same
    // keys their click actions write.
    val goBackPositionsWhenPositionProcessed = mutableStateOf(CommonFunctions.getBooleanPreference(
        context, "go_back_to_positions_when_position_processed"))
    val goForwardWhenPositionProcessed = mutableStateOf(CommonFunctions.getBooleanPreference(
        context, "go_forward_when_position_processed"))

    // --- localization ---
    // Replace default_language with default phone language
    val prefKey = stringPreferencesKey("pref_header_language")
    // runBlocking waits on the calling thread for the first DataStore emission. A missing, empty
    // or "default" value falls back to the device language; for example, a stored "default" on a
    // phone set to Slovenian gives "sl".
    val savedLanguage = runBlocking {
        context.dataStore.data.first()[prefKey]?.takeIf { it.isNotEmpty() && it != "default" }
    } ?: Locale.getDefault().language

    val locale = Locale(savedLanguage)
    val config = context.resources.configuration
    config.setLocale(locale)
    // The localized context is used only by getString for item titles; the preference, sort and
    // Session calls below still take the original context.
    val localizedContext = context.createConfigurationContext(config)

    // --- end localization ---
    menuItems = mutableStateListOf<ActionItem>().also {

        // Inside the also block, it is the list being filled, while inside each click lambda the
        // inner it is the ActionItem found by id. This search entry is the only one typed as
        // SEARCHVIEW.
        it.add(ActionItem(
            id = 1,
            iconRes = R.drawable.ic_search_white_48dp,
            title = localizedContext.getString(R.string.action_search),
            visibleView = "",
            clickAction = {
                menuItems
                    .firstOrNull { it.id == 1 }
                    ?.let {
                        // Expansion is toggled first so the listener sees the new state, and
                        // searchText is cleared only after the listener has run.
                        it.isExpended.value = !it.isExpended.value
                        onMenuItemClickListener.onMenuItemClickListener(it)
                        it.searchText.value = ""
                    }
            },
            visibleAction = showAsAction.SHOW_AS_ACTION_ALWAYS.value,
            actionItemType = itemType.SEARCHVIEW
        ))

        // The sort entry is built only when PositionSortHelper allows it. When built, it survives
        // the filter for every mapped type, since all three lists contain 27.
        if (PositionSortHelper.isSortButtonVisible(context)) {
            it.add(
                ActionItem(
                    id = 27,
                    iconRes = R.drawable.sort_24px,
                    title = localizedContext.getString(R.string.position_sort_title),
                    visibleView = "",
                    clickAction = {
                        menuItems
                            .firstOrNull { it.id == 27 }
                            ?.let {
                                onMenuItemClickListener.onMenuItemClickListener(it)
                            }
                    },
                    visibleAction = showAsAction.SHOW_AS_ACTION_ALWAYS.value
                )
            )
        }

        // Search, sort and close use SHOW_AS_ACTION_ALWAYS; every entry built after this one uses
        // SHOW_AS_ACTION_NEVER.
        it.add(
            ActionItem(
                id = 2,
                iconRes = R.drawable.ic_finish_document_white_48dp,
                title = localizedContext.getString(R.string.action_close_document),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 2 }
                        ?.let{
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_ALWAYS.value
            )
        )

        // Ids 3, 18 and 19 appear only in the list for document type 11, so the filter drops them
        // for types 12 and 13.
        it.add(
            ActionItem(
                id = 3,
                iconRes = R.drawable.ic_undo_white_48dp,
                title = localizedContext.getString(R.string.action_return_sscc),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 3 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 18,
                iconRes = R.drawable.ic_add_circle_outline_white_48dp,
                title = localizedContext.getString(R.string.action_generate_output_sscc),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 18 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 19,
                iconRes = R.drawable.ic_undo_white_48dp,
                title = localizedContext.getString(R.string.menu_breakdown_sscc),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 19 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        // Document setting 1098 must be 2 or 3 for the manual confirm entry to be built. It is
        // then kept only for document type 11, the only list that contains 17.
        if (Session.getDocumentSetting(1098, context).intValue == 2 || Session.getDocumentSetting(
                1098, context).intValue == 3) {
            it.add(
                ActionItem(
                    id = 17,
                    iconRes = R.drawable.ic_assignment_turned_in_white_48dp,
                    title = localizedContext.getString(R.string.manually_confirm_document),
                    visibleView = "",
                    clickAction = {
                        menuItems
                            .firstOrNull { it.id == 17 }
                            ?.let {
                                onMenuItemClickListener.onMenuItemClickListener(it)
                            }
                    },
                    visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
                )
            )
        }

        it.add(
            ActionItem(
                id = 4,
                iconRes = R.drawable.ic_link_black_48dp,
                title = localizedContext.getString(R.string.action_link_picking_documents),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 4 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 5,
                iconRes = R.drawable.ic_link_white_48dp,
                title = localizedContext.getString(R.string.action_default_location_assignment),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 5 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        // Id 6 is kept for types 12 and 13, and id 7 for types 11 and 12.
        it.add(
            ActionItem(
                id = 6,
                iconRes = R.drawable.fab_add,
                title = localizedContext.getString(R.string.add_item_without_order_link),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 6 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 7,
                iconRes = R.drawable.fab_add,
                title = localizedContext.getString(R.string.action_quick_mode_operation_settings),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 7 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 8,
                iconRes = R.drawable.ic_keyboard_arrow_right_white_48dp,
                title = localizedContext.getString(R.string.menu_go_back_to_positions_when_position_processed),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 8 }
                        ?.let {
                            // Flips the item's own checked state and saves the new value under the
                            // key read at the start of the function, so the choice carries over to
                            // the next FillMenuItems call; the listener is not notified.
                            it.isChecked.value = !it.isChecked.value
                            CommonFunctions.setBooleanPreference(
                                context, "go_back_to_positions_when_position_processed", it.isChecked.value)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value,
                switchCheck = goBackPositionsWhenPositionProcessed,
                actionItemType = itemType.CHECKBOX
            )
        )

        // Uses the same toggle-and-store pattern for the go-forward preference. Types 11 and 13
        // keep item 9, while type 12 keeps item 8 instead.
        it.add(
            ActionItem(
                id = 9,
                iconRes = R.drawable.ic_keyboard_arrow_right_white_48dp,
                title = localizedContext.getString(R.string.menu_go_forward_when_position_processed),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 9 }
                        ?.let {
                            it.isChecked.value = !it.isChecked.value
                            CommonFunctions.setBooleanPreference(context, "go_forward_when_position_processed", it.isChecked.value)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value,
                switchCheck = goForwardWhenPositionProcessed,
                actionItemType = itemType.CHECKBOX
            )
        )

        // Id 10 is kept only for document type 11.
        it.add(
            ActionItem(
                id = 10,
                iconRes = R.drawable.ic_keyboard_arrow_right_white_48dp,
                title = localizedContext.getString(R.string.action_add_weight_product),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 10 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        // This entry reuses the title string of id 19, but only the list for type 12 contains id
        // 11, so the two never appear together.
        it.add(
            ActionItem(
                id = 11,
                iconRes = R.drawable.ic_keyboard_arrow_right_white_48dp,
                title = localizedContext.getString(R.string.menu_breakdown_sscc),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 11 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        // Ids 12 and 20 are in all three lists, so they survive the filter for every mapped
        // document type.
        it.add(
            ActionItem(
                id = 12,
                iconRes = R.drawable.ic_info_outline_white_48dp,
                title = localizedContext.getString(R.string.action_show_info),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 12 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        // Id 13 is kept only for document type 12.
        it.add(
            ActionItem(
                id = 13,
                iconRes = R.drawable.ic_keyboard_arrow_right_white_48dp,
                title = localizedContext.getString(R.string.action_gs1_assembler),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 13 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 20,
                iconRes = R.drawable.ic_pallet_24px,
                title = localizedContext.getString(R.string.action_sscc_details),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 20 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

        it.add(
            ActionItem(
                id = 14,
                iconRes = R.drawable.ic_help_outline_white_48dp,
                title = localizedContext.getString(R.string.action_show_help),
                visibleView = "",
                clickAction = {
                    menuItems
                        .firstOrNull { it.id == 14 }
                        ?.let {
                            onMenuItemClickListener.onMenuItemClickListener(it)
                        }
                },
                visibleAction = showAsAction.SHOW_AS_ACTION_NEVER.value
            )
        )

    }
    // ---- Filter based on document type ----
    val allowedIds = documentTypeToMenuItemIds[documentType] ?: emptyList()

    // The filter keeps the build order, not the order of allowedIds. For example, with document
    // type 11, the sort button visible and setting 1098 equal to 2, the result is 1, 27, 2, 3, 18,
    // 19, 17, 4, 5, 7, 9, 10, 12, 20. The result is a new snapshot list assigned to menuItems,
    // which the click lambdas search from then on.
    menuItems = menuItems.filter { item ->
        allowedIds.contains(item.id)
    }.toMutableStateList()
}
