/*
 * Receives values one at a time; emit may suspend its caller.
 */
package sink

interface Collector {
    suspend fun emit(value: Any?)
}
