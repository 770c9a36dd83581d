/*
 * Registers a candle-pattern indicator in the patterns group; each recalculation wraps the chart's
 * start-time series in a StairStepPattern and installs it as the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.StairStepPattern;

import java.awt.Color;

public class BearishTriStar extends ChartPanelBase {
    public BearishTriStar() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRTS");
        setDescription("Bearish Tri Star");
        addComponent("CDLBRTS", "Candle Pattern");
        setComponentProperty("CDLBRTS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // With no chart there is neither a series nor a tick size, so the method returns early.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        StairStepPattern pattern = new StairStepPattern(source);
        // The tolerance is one chart tick, so a 0.01 tick size gives 0.01. It is set before
        // setListener receives the pattern.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
