/*
 * Composes the demo activity's content. It collects three ActionItem entries and calls
 * ApplicationScaffold with three lambdas, the first receiving a new menu-item listener together
 * with the activity.
 */
package si.garleno.moboswms.ui.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import si.garleno.moboswms.ui.component.ActionItem

@Composable
fun DemoComposableActivityContent(activity: DemoComposableActivity) {
    val actions = mutableListOf<ActionItem>()
    // Arguments are positional: an id, an icon, the visible text, an empty string, then the
    // handler.
    actions.add(
        ActionItem(
            1,
            Icons.AutoMirrored.Filled.Send,
            "Send",
            "",
            demoComposableAction1
        )
    )
    actions.add(
        ActionItem(
            2,
            Icons.AutoMirrored.Filled.List,
            "List",
            "",
            demoComposableAction2
        )
    )
    actions.add(
        ActionItem(
            3,
            Icons.AutoMirrored.Filled.ExitToApp,
            "Exit",
            "",
            demoComposableAction3
        )
    )
    // A fresh listener is created on each composition and is passed only to the first scaffold
    // lambda.
    val onMenuItemSelected = DemoComposableActivityOnMenuItemClickListener()
    ApplicationScaffold(
        {
            demoComposableActivityOnCreate4(onMenuItemSelected, activity)
        },
        { demoComposableActivityLambda1() },
        { demoComposableActivityLambda2() }
    )
}
