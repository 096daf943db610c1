/*
 * Marker for element lookup; key equality decides a match, so data-class keys match by value.
 */
package coroutine.context

interface Key
