/*
 * Turns a back-press dispatcher into a callback that calls onBackPressed each time it is invoked.
 */
package si.garleno.moboswms.ui.component

import androidx.activity.OnBackPressedDispatcher

internal fun OnBackPressedAction(onBackPressedDispatcher: OnBackPressedDispatcher): () -> Unit {
    return {
        onBackPressedDispatcher.onBackPressed()
    }
}
