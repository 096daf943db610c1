/*
 * index++ passes the current index on, then advances it, so a start of 0 numbers values 0, 1, 2.
 */
package app.flow

import sink.Collector

/**
 * Passes each value on to the sink as an IndexedValue, the index counting up from the one given.
 */
class Emitter(private var index: Int, private val sink: Collector) : Collector {
    override suspend fun emit(value: Any?) {
        sink.emit(IndexedValue(index++, value))
    }
}
