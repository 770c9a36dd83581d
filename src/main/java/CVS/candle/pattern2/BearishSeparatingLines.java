/*
 * Registers a candle-pattern indicator in the patterns group; each recalculation wraps the chart's
 * start-time series in a LowRetestPattern and installs it as the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.LowRetestPattern;

import java.awt.Color;

public class BearishSeparatingLines extends ChartPanelBase {
    public BearishSeparatingLines() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRSL");
        setDescription("Bearish Separating Lines");
        addComponent("CDLBRSL", "Candle Pattern");
        setComponentProperty("CDLBRSL", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // With no chart there is nothing to wrap or measure ticks from, so the method returns
        // early.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        LowRetestPattern pattern = new LowRetestPattern(source);
        // The tolerance is one tick of the chart, so a tick size of 0.25 gives 0.25. It is set
        // before the pattern is passed to setListener.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
