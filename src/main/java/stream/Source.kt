/*
 * Pushes its values into the given Collector and may suspend while doing so.
 */
package stream

import sink.Collector

interface Source {
    suspend fun collect(collector: Collector)
}
