package coroutine.context

/**
 * A context of one element.
 */
interface Element : Context2 {
    val key: Key

    override fun get(key: Key): Element? = if (this.key == key) this else null

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

    // The other context's elements are added as ContextChain.plus adds them.
    override fun plus(context: Context2): Context2 =
        context.fold<Context2>(this) { acc, item ->
            val removed = acc - item.key
            if (removed === EmptyContext) item else ContextChain(removed, item)
        }

    override fun minus(key: Key): Context2 = if (this.key == key) EmptyContext else this
}
