/*
 * Position filter that accepts every position without inspecting it.
 */
package CVS.H.order.bridge;

import java.util.Objects;

class AllPositionFilter implements PositionFilter {
	
	AllPositionFilter(FilterFactory ff) {
		Objects.requireNonNull(ff);
	}
	
	@Override
	public boolean accept(PositionWrapper position) {
		return true;
	}
	
}
