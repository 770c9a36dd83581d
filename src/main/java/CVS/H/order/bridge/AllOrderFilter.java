/*
 * Order filter that accepts every order without inspecting it.
 */
package CVS.H.order.bridge;

import java.util.Objects;

class AllOrderFilter implements OrderFilter {
	
	AllOrderFilter(FilterFactory ff) {
		Objects.requireNonNull(ff);
	}
	
	@Override
	public boolean accept(AlgoOrder order) {
		return true;
	}

}
