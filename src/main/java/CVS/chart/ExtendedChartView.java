/*
 * A chart view that can also append one point or many points, remove an index range and count its
 * bars.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

interface ExtendedChartView extends ChartView {
    void addPoint(SpreadPoint pt);
    void addPoints(ObjectListView items);
    void removeRange(int from, int to);
    int getBarCount();
}
