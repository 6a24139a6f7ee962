/*
 * Shared zero-argument callback whose invocation does nothing and returns Unit.
 */
package si.garleno.moboswms.ui.component

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
