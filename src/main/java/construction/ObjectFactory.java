/*
 * Supplies a map; the implementer picks its concrete Map class.
 */
package construction;

public interface ObjectFactory {
   Object createMap();
}
