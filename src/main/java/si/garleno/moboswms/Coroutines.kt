package si.garleno.moboswms

import java.util.function.BiConsumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Lets Java call suspend functions: the continuation hands the result, or the exception, to a
 * (result, throwable) callback, on the thread the suspend function ends on.
 */
object Coroutines {
    fun <T> getContinuation(onDone: BiConsumer<T?, Throwable?>): Continuation<T> =
        object : Continuation<T> {
            override val context: CoroutineContext = EmptyCoroutineContext

            override fun resumeWith(result: Result<T>) {
                onDone.accept(result.getOrNull(), result.exceptionOrNull())
            }
        }
}
