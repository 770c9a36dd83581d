/*
 * Registers a candle-pattern indicator in the patterns group; each recalculation wraps the chart's
 * start-time series in a PeakValleyPattern and installs it as the panel's listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.PeakValleyPattern;

import java.awt.Color;

public class BearishModifiedHikkake extends ChartPanelBase {
    public BearishModifiedHikkake() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRHKM");
        setDescription("Bearish Modified Hikkake");
        addComponent("CDLBRHKM", "Candle Pattern");
        // The single component is drawn in the fixed RGB color 204, 204, 0.
        setComponentProperty("CDLBRHKM", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // Without a chart there is no series to wrap, so no new listener is installed.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        setListener(new PeakValleyPattern(source));
    }
}
