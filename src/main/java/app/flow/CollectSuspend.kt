/*
 * Suspends while the source collects into the sink through a new Emitter.
 */
package app.flow

import sink.Collector
import stream.Source

suspend fun collectSuspend(source: Source, sink: Collector) {
    source.collect(Emitter(0, sink))
}
