/*
 * Sorts table rows by type: OpenOrder first, then FilledOrder, then other CVSOrder rows, with any
 * other object ranked -1 and placed before all of them. The table argument is only checked for
 * null.
 */
package CVS.orderentry4;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.util.ObjectComparator;

import java.util.Objects;

class OrderRowComparator implements ObjectComparator {

	OrderRowComparator(final OrderTableModel table) {
		Objects.requireNonNull(table);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return rank(o1) - rank(o2);
	}

	private int rank(Object o) {
		if(o instanceof OpenOrder) return 0;
		if(o instanceof FilledOrder) return 1;
		if(o instanceof CVSOrder) return 2;
		return -1;
	}
}
