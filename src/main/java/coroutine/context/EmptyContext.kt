package coroutine.context

import java.io.Serializable

/**
 * The context with no elements.
 */
object EmptyContext : Context2, Serializable {
    override fun get(key: Key): Element? = null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = initial

    override fun plus(context: Context2): Context2 = context

    override fun minus(key: Key): Context2 = this

    override fun toString(): String = "EmptyContext"
}
