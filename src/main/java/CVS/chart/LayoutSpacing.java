/*
 * Stores row count, column count and gap for a LayoutCell, which is checked for null but not kept.
 */
package CVS.chart;

import java.util.Objects;

class LayoutSpacing {

	int rowCount;
	int columnCount;
	int gap;

	LayoutSpacing(LayoutCell owner, int rowCount, int columnCount, int gap) {
		Objects.requireNonNull(owner);
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.gap = gap;
	}
}
