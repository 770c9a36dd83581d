/*
 * Accepts only order entries whose order kind is FILL; an item that is not an OrderEntry, or that
 * throws while read, is rejected.
 */
package CVS.orderentry;

import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.util.ObjectFilter;

/**
 * Filter that accepts fills of the FILL kind.
 */
class FilledFillFilter implements ObjectFilter {

	@Override
	public boolean accept( Object item ) {

		try {

			OrderEntry fill = (OrderEntry)item;
			return (fill.getOrderKind() == OrderKind.FILL);
            
		} catch (Throwable t) {
			return false;
		}
	}
}
