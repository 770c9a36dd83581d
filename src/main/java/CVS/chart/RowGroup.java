/*
 * Holds its own list of a row chain found by collectMatches, so the working list can keep
 * changing.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class RowGroup {
	private final ObjectList rows;

	RowGroup(ObjectListView xRows) {
		this.rows = new ObjectList(xRows.size());
		this.rows.addAll(xRows);
	}

	ObjectList getRows() {
		return this.rows;
	}
}
