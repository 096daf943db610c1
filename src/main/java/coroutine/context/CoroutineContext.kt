/*
 * A set of Elements found by Key; fold visits each one, and plus and minus each return a context.
 */
package coroutine.context

interface CoroutineContext {
    operator fun get(key: Key): Element?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    operator fun plus(context: CoroutineContext): CoroutineContext

    operator fun minus(key: Key): CoroutineContext
}
