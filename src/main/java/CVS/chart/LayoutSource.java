package CVS.chart;

import CVS.chart.alarm.ChartAlarm;

/**
 * Provides viewport rectangles, bar metrics, and the selected alarm to
 * {@link SelectionMarkerLayer}.
 */
public interface LayoutSource {

    /**
     * A null viewport makes the marker layer skip painting.
     */
    LayoutRects getViewport();

    ItemComparator getMetrics();

    ChartAlarm getSelectedAlarm();
}
