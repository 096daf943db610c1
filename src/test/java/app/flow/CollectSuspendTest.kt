/*
 * Runs collectSuspend twice over the same two-value source inside one coroutine and checks that
 * the sink gets every value as an IndexedValue, counted from zero on each call.
 */
package app.flow

import org.junit.Assert.assertEquals
import org.junit.Test
import sink.Collector
import stream.Source
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

class CollectSuspendTest {
    @Test
    fun sinkReceivesEveryValueIndexedFromZeroOnEachCall() {
        val source = object : Source {
            override suspend fun collect(collector: Collector) = listOf("x", "y").forEach { collector.emit(it) }
        }
        val received = mutableListOf<Any?>()
        val sink = object : Collector {
            override suspend fun emit(value: Any?) {
                received += value
            }
        }
        suspend {
            collectSuspend(source, sink)
            collectSuspend(source, sink)
        }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        // A count shared across both calls would give the second x and y the indices 2 and 3.
        assertEquals(listOf(IndexedValue(0, "x"), IndexedValue(1, "y"), IndexedValue(0, "x"), IndexedValue(1, "y")), received)
    }
}
