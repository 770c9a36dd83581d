package CVS.orderentry2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The order references of one trading mode's known orders, by the description of their order
 * source and product (see OrderEntry.getDescription). PositionsManager re-links each fill to the
 * reference found here.
 */
public class OrderDirectory {

	private final ConcurrentHashMap<String, String> refs = new ConcurrentHashMap<String, String>();

	/**
	 * The reference of the known order with this description, or null. Nothing in this build
	 * registers references, so it is always null.
	 */
	public String findOrderRef(String description) {
		return description != null ? refs.get(description) : null;
	}
}
