package si.garleno.moboswms.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * How an action item is placed in the top bar: as an icon (ALWAYS) or in the overflow menu
 * (NEVER); the values are those of android.view.MenuItem.
 */
@Suppress("EnumEntryName", "ClassName")
enum class showAsAction(val value: Int) {
    SHOW_AS_ACTION_NEVER(0),
    SHOW_AS_ACTION_ALWAYS(2)
}

/** An item that is more than a plain button: the search field, or a check box in the overflow menu. */
@Suppress("ClassName")
enum class itemType {
    SEARCHVIEW,
    CHECKBOX
}

/**
 * One entry of the positions screens' menu (see FillMenuItems). The states let the screens show,
 * hide or check an item, and the search item keep its field open and its text.
 */
class ActionItem(
    val id: Int,
    val iconRes: Int,
    val title: String,
    val visibleView: String,
    val clickAction: () -> Unit,
    val visibleAction: Int = showAsAction.SHOW_AS_ACTION_NEVER.value,
    val actionItemType: itemType? = null,
    switchCheck: MutableState<Boolean> = mutableStateOf(false)
) {
    val isVisible: MutableState<Boolean> = mutableStateOf(true)
    val isChecked: MutableState<Boolean> = switchCheck
    val isExpended: MutableState<Boolean> = mutableStateOf(false)
    val searchText: MutableState<String> = mutableStateOf("")
}
