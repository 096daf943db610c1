/*
 * The neutral context: fold returns initial without calling operation, plus returns the other
 * context itself, and Element.plus checks for it by identity to stop chaining.
 */
package coroutine.context

import java.io.Serializable

/**
 * The context with no elements.
 */
object EmptyContext : CoroutineContext, Serializable {
    override fun get(key: Key): Element? = null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minus(key: Key): CoroutineContext = this

    override fun toString(): String = "EmptyContext"
}
