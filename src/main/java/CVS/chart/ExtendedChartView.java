package CVS.chart;

import CVS.collections.ObjectListView;

/**
 * ChartView that also takes spread points and a start-end window and reports a count.
 */
interface ExtendedChartView extends ChartView {
    void addPoint(SpreadPoint pt);
    void setPoints(ObjectListView items);
    void setWindow(int start, int end);
    int getCount();
}
