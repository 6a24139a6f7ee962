/*
 * Frames a screen with the Material3 Scaffold, wiring the top bar, bottom bar, snackbar host and
 * floating button slots, then lays out the screen content inside the scaffold's inner padding.
 * With no side bar, the content sits in a 16dp-spaced column; otherwise a row places that column
 * beside the side bar.
 */
package si.garleno.moboswms.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The default snackbar state is remembered here and never returned, so a caller that wants to show
 * messages must pass its own state.
 */
@Composable
fun ApplicationScaffold(
    topBar: @Composable () -> Unit,
    floatingActionBar: @Composable () -> Unit,
    activityContent: @Composable () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    bottomBar: @Composable () -> Unit = { BottomMainMenuView() },
    sideBar: (@Composable () -> Unit)? = null
){
    Scaffold(
        topBar = { topBar() },
        bottomBar = {
            bottomBar()
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = { floatingActionBar() }
    ) { innerPadding ->
        if(sideBar == null) {
            Column(
                modifier = Modifier.padding(innerPadding),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ){
                activityContent()
            }
        }else{
            // Filling the whole padded area gives the weighted column below a real width to
            // divide.
            Row(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                // Row measures unweighted children first, so the side bar keeps its own width and
                // weight(1f) gives the content what remains.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    activityContent()
                }

                // Placed after the content, so it sits at the row's end edge.
                sideBar()
            }
        }
    }
}
