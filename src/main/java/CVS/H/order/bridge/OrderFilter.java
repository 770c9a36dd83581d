/*
 * Predicate deciding whether an order belongs to a requested order set.
 */
package CVS.H.order.bridge;

public interface OrderFilter {

	boolean accept(AlgoOrder order);
	
}
