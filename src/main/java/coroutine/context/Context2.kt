package coroutine.context

interface Context2 {
    operator fun get(key: Key): Element?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    operator fun plus(context: Context2): Context2

    operator fun minus(key: Key): Context2
}
