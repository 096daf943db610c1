/*
 * A lone Element is a context that holds only itself: get matches its own key alone, fold runs the
 * operation once, and minus of its own key leaves EmptyContext.
 */
package coroutine.context

/**
 * A context of one element.
 */
interface Element : CoroutineContext {
    val key: Key

    override fun get(key: Key): Element? = if (this.key == key) this else null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

    // The other context's elements are added as ContextChain.plus adds them.
    override fun plus(context: CoroutineContext): CoroutineContext =
        context.fold<CoroutineContext>(this) { acc, item ->
            val removed = acc - item.key
            // For example, a1 + Item("a", 9): a1 minus key a is EmptyContext, so the result is the
            // new element alone.
            if (removed === EmptyContext) item else ContextChain(removed, item)
        }

    override fun minus(key: Key): CoroutineContext = if (this.key == key) EmptyContext else this
}
