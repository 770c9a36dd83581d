/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package CVS.orderentry;

public interface OrderMarker {
}
