/*
 * Holds a point list and a pending point list, with a size limit, a clear call and an index range.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

public interface ChartView {
	void setLimit(int size);
	void clear();
	void setRange(int first, int last);
	ObjectListView getPoints ();
	ObjectListView getPendingPoints ();
}
