/*
 * Orders hit testers by the top edge of their bounds, ascending, with null testers and testers
 * without bounds sorted last.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

import java.awt.Rectangle;
import java.util.Objects;

class RowComparator implements ObjectComparator {

	RowComparator(ChartArea panel) {
		Objects.requireNonNull(panel);
	}

	public int compareRows(HitTester h1, HitTester h2) {
		// Identical references, including two nulls, compare equal.
		if(h1 == h2) return 0;
		if(h1 == null) return 1;
		if(h2 == null) return -1;
		Rectangle b1 = h1.getBounds();
		if(b1 == null) return 1;
		Rectangle b2 = h2.getBounds();
		if(b2 == null) return -1;
		return Integer.compare(b1.y, b2.y);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareRows((HitTester)o1, (HitTester)o2);
	}
}
