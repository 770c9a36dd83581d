/*
 * Callback receiving one changed bar with its chart id, indicator list and chart.
 */
package CVS.extensions;

import CVS.collections.ObjectList;
import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;

public interface ChartUpdateListener {
    public void onChartUpdate(PriceBar cd, Integer id, ObjectList indicators, AbstractChart chart);
}
