/*
 * Predicate deciding whether a position belongs to a requested position set.
 */
package CVS.H.order.bridge;

public interface PositionFilter {

	boolean accept(PositionWrapper position);

}
