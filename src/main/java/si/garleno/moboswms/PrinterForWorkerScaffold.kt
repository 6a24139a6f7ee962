/*
 * Composes the PrinterForWorkerActivity screen by filling ApplicationScaffold's slots with
 * content, a floating action button and an overlay, and passing the caller's snackbar host state
 * through. Only the overlay receives the observed UI state, along with the activity.
 */
package si.garleno.moboswms

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import si.garleno.moboswms.ui.component.ApplicationScaffold
import si.garleno.moboswms.viewmodel.PrinterForWorkerUiState

/**
 * Composable content for the PrinterForWorkerActivity
 *
 */
@Composable
internal fun PrinterForWorkerScaffold(
    snackbarHostState: SnackbarHostState,
    activity: PrinterForWorkerActivity,
    uiState: State<PrinterForWorkerUiState>
) {
    ApplicationScaffold(
        onCreateContent = { PrinterForWorkerActivityOnCreateContent(activity) },
        floatingActionButton = { PrinterForWorkerActivityLambda1() },
        overlay = {PrinterForWorkerActivityOverlay (activity, uiState)},
        snackbarHostState = snackbarHostState,
    )
}
