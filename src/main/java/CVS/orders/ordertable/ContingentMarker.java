package CVS.orders.ordertable;

/**
 * Marker interface for contingent order renderers.
 *
 */
public interface ContingentMarker {
	
}
