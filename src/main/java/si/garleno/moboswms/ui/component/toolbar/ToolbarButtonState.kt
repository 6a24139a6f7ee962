/*
 * Immutable data for one toolbar button, enabled and labelled unless overridden.
 */
package si.garleno.moboswms.ui.component.toolbar

data class ToolbarButtonState(
    val id: Int,
    val icon: Int,
    val label: String,
    val enabled: Boolean = true,
    val showLabel: Boolean = true
)
