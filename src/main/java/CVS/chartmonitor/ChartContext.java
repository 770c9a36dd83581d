/*
 * Holds one chart together with its indicators, keyed by name. A lookup casts the stored value
 * back to AbstractIndicator.
 */
package CVS.chartmonitor;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.collections.ObjectMap;

class ChartContext extends LifecycleObject {

    private AbstractChart chart;
    private ObjectMap indicators = new ObjectMap();

    @Override
    public void release() {

        // The release guard makes repeated release calls no-ops.
        if (isReleased2()) {
            return;
        }

        // Only the indicator map is emptied; the chart reference stays set.
        indicators.clear();

        super.release();
    }

    void setChart(AbstractChart chart) {
        this.chart = chart;
    }

    AbstractChart getChart() {
        return chart;
    }

    void putIndicator(String name, AbstractIndicator indicator) {
        indicators.put(name, indicator);
    }

    AbstractIndicator getIndicator(String name) {
        return (AbstractIndicator) indicators.get(name);
    }
}
