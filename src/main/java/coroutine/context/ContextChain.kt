/*
 * Represents a context as a left-nested list in which each node holds an older context on the left
 * and one element on the right. Lookups start from the newest element and move left, while fold
 * visits the leftmost element first. plus removes any element with the same key before appending,
 * so a key added later replaces the earlier one. minus and plus rebuild only the nodes they must
 * change.
 */
package coroutine.context

import java.io.Serializable

/**
 * A chain of contexts: a left context followed by one element.
 */
class ContextChain(
    val left: CoroutineContext,
    val element: Element
) : CoroutineContext, Serializable {

    /**
     * Recurses into left before applying the operation, so elements are seen from the leftmost to
     * this node's own element; toString relies on that order.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R
        = operation(left.fold(initial, operation), element)

    /**
     * Loops over nested chains instead of recursing and checks the rightmost element first, so a
     * newer element shadows an older one with the same key; the final non-chain left is asked
     * directly.
     */
    override fun get(key: Key): Element? {
        var cur = this
        while (true) {
            val e = cur.element.get(key)
            if (e != null) {
                return e
            }
            if (cur.left is ContextChain) {
                cur = cur.left
            }
            else {
                return cur.left.get(key)
            }
        }
    }

    override fun minus(key: Key): CoroutineContext {
        if (element.get(key) != null) {
            return left
        }
        else {
            val newLeft = left - key

            return when {
                // Identity checks reuse unchanged nodes: nothing removed returns this, and a chain
                // reduced to one element collapses to that element.
                newLeft === left -> this
                newLeft === EmptyContext -> element
                else -> ContextChain(newLeft, element)
            }
        }
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun plus(context: CoroutineContext): CoroutineContext {
        if (context === EmptyContext) {
            return this
        }
        // Example: (A,B) + (B2,C), where B2 shares B's key: removing B gives A and then (A,B2);
        // adding C gives ((A,B2),C).
        return context.fold<CoroutineContext>(this) { acc, item ->
            val removed = acc.minus(item.key)
            if (removed === EmptyContext) item else ContextChain(removed, item)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ContextChain) {
            return false
        }

        // Walks compared from the right and requires each element to be found under its key in the
        // receiver; the innermost left is cast to Element.
        fun CoroutineContext.containsAll(compared: ContextChain): Boolean {
            var cur = compared
            while (true) {
                if (this[cur.element.key] != cur.element)
                    return false
                if (cur.left is ContextChain) {
                    cur = cur.left
                } else {
                    return this[(cur.left as Element).key] == cur.left
                }
            }
        }

        // Number of elements in the chain
        fun ContextChain.countRight(): Int {
            var current = this
            // Starts at 2 because the innermost chain holds two elements, its own and a non-chain
            // left; ((A,B),C) counts 2 and then 3.
            var count = 2
            while (current.left is ContextChain) {
                current = current.left
                count++
            }
            return count
        }

        val rightCount = other.countRight()
        val leftCount = countRight()

        if (rightCount != leftCount) {
            return false
        }

        // Equal sizes plus one-way containment decide equality, so element order does not matter.
        return other.containsAll(this)
    }

    override fun toString(): String =
        "[" + fold("") { acc, item -> if (acc.isEmpty()) item.toString() else "$acc, $item" } + "]"
}
