/*
 * Builds the SSCC details screen on ApplicationScaffold, placing the activity's three section
 * composables as top bar, floating action area and body. Only the body receives the shared SSCC
 * response and screen-mode states, and snackbars go through the activity's host state.
 */
package si.garleno.moboswms

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import si.garleno.moboswms.domain.response.ResponseSscc
import si.garleno.moboswms.ui.component.ApplicationScaffold

@Composable
fun SsccScaffoldContent(
    activity: SsccDetailsActivity,
    responseSsccState: MutableState<ResponseSscc>,
    screenModeState: MutableState<SsccDetailsActivity.SsccScreenMode>
) {
    ApplicationScaffold(
        topBar = { SsccDetailsPrimary(activity) },
        floatingActionBar = { SsccDetailsSecondary(activity) },
        activityContent = { SsccDetailsTertiary(activity, responseSsccState, screenModeState) },
        snackbarHostState = activity._snackbarHostState
    )
}
