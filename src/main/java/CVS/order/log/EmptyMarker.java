/*
 * Declares a public class with no fields or methods.
 */
package CVS.order.log;

public class EmptyMarker {
}
