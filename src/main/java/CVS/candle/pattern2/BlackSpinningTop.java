/*
 * Registers a candle-pattern indicator in the patterns group; each recalculation wraps the chart's
 * start-time series in a NarrowRangePattern, sizes its thresholds in ticks and installs it as the
 * listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.NarrowRangePattern;

import java.awt.Color;

public class BlackSpinningTop extends ChartPanelBase {
    public BlackSpinningTop() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBST");
        setDescription("Black Spinning Top");
        addComponent("CDLBST", "Candle Pattern");
        setComponentProperty("CDLBST", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // Without a chart there is no tick size to scale by, so no listener is installed.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        NarrowRangePattern pattern = new NarrowRangePattern(source);
        // Both thresholds scale with the chart's tick size. With a 0.01 tick the tolerance is 0.01
        // and the max gap is 0.03.
        double tt = dataSet.getTickSize();
        pattern.setTolerance(1 * tt);
        pattern.setMaxGap(3 * tt);
        setListener(pattern);
    }
}
