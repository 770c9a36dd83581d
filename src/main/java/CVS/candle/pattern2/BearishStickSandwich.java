/*
 * Registers a candle-pattern indicator in the patterns group; each recalculation wraps the chart's
 * start-time series in a ConvergencePattern2 and installs it as the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ConvergencePattern2;

import java.awt.Color;

public class BearishStickSandwich extends ChartPanelBase {
    public BearishStickSandwich() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRSTS");
        setDescription("Bearish Stick Sandwich");
        addComponent("CDLBRSTS", "Candle Pattern");
        setComponentProperty("CDLBRSTS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // Without a chart there is no series to wrap, so no new listener is installed.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        setListener(new ConvergencePattern2(source));
    }
}
