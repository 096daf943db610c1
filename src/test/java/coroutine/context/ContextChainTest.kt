/*
 * Checks the chains that Element's plus and minus build: lookup by key, the left-to-right
 * bracketed toString, replacement of a repeated key, collapse to a lone Element, and equality that
 * ignores order. Keys are data-class Names, so keys with the same name match.
 */
package coroutine.context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ContextChainTest {
    private data class Name(val name: String) : Key

    private data class Item(val name: String, val value: Int) : Element {
        override val key: Key get() = Name(name)

        override fun toString() = "$name$value"
    }

    private val a1 = Item("a", 1)
    private val b2 = Item("b", 2)
    private val c3 = Item("c", 3)

    @Test
    fun getFindsEachElementAndToStringListsThemInOrder() {
        val chain = a1 + b2 + c3
        assertSame(a1, chain[Name("a")])
        assertSame(b2, chain[Name("b")])
        assertSame(c3, chain[Name("c")])
        assertNull(chain[Name("z")])
        assertEquals("[a1, b2, c3]", chain.toString())
    }

    @Test
    fun plusReplacesAnElementWithTheSameKeyAndMovesItToTheRightEnd() {
        // a9 has key a: removing that key from [a1, b2, c3] leaves [b2, c3], and a9 is then
        // appended.
        assertEquals("[b2, c3, a9]", (a1 + b2 + c3 + Item("a", 9)).toString())
    }

    @Test
    fun minusKeepsTheInstanceForAnAbsentKeyAndCollapsesToOneElement() {
        val chain = a1 + b2 + c3
        // An absent key gives back the same instance, not a copy.
        assertSame(chain, chain - Name("z"))
        assertEquals("[a1, c3]", (chain - Name("b")).toString())
        // Removing a from [a1, b2] leaves a single element, so the result is b2 itself rather than
        // a one-element chain.
        assertSame(b2, a1 + b2 - Name("a"))
    }

    @Test
    fun equalsAndHashCodeIgnoreOrder() {
        assertEquals(a1 + b2 + c3, c3 + a1 + b2)
        assertEquals((a1 + b2 + c3).hashCode(), (c3 + a1 + b2).hashCode())
        assertNotEquals(a1 + b2, a1 + b2 + c3)
        // A longer chain, or the same key holding another value, makes two chains unequal.
        assertNotEquals(a1 + b2, a1 + Item("b", 9))
    }
}
