/*
 * Builds the toolbar's ToolbarButtonState list, with labels resolved from string resources through
 * the given Context. The pallet button always comes first, and the add-position button follows
 * only when showAddPosition is true. The two ids are set on the matching buttons.
 */
package si.garleno.moboswms.ui.component.toolbar

import android.content.Context
import kotlin.jvm.JvmStatic
import si.garleno.moboswms.R

object IssueToSsccToolbar {
    const val ACTION_PALLET = 1
    const val ACTION_ADD_POSITION = 2

    @JvmStatic
    fun buttons(context: Context, showAddPosition: Boolean): List<ToolbarButtonState> = buildList {
        add(
            ToolbarButtonState(
                id = ACTION_PALLET,
                icon = R.drawable.ic_pallet_24px,
                label = context.getString(R.string.toolbar_issue_to_sscc)
            )
        )

        if (showAddPosition) {
            add(
                ToolbarButtonState(
                    id = ACTION_ADD_POSITION,
                    icon = R.drawable.ic_add_black_48dp,
                    label = context.getString(R.string.toolbar_add_position)
                )
            )
        }
    }
}
