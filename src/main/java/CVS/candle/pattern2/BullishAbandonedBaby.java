/*
 * Registers a candle-pattern indicator in the patterns group; each recalculation wraps the chart's
 * start-time series in a PeakTroughPattern and installs it as the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.PeakTroughPattern;

import java.awt.Color;

public class BullishAbandonedBaby extends ChartPanelBase {
    public BullishAbandonedBaby() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLAB");
        setDescription("Bullish Abandoned Baby");
        addComponent("CDLBLAB", "Candle Pattern");
        setComponentProperty("CDLBLAB", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // With no chart there is no series or tick size, so the method returns early.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        PeakTroughPattern pattern = new PeakTroughPattern(source);
        // The tolerance equals one chart tick, so a tick size of 0.5 gives 0.5. It is applied
        // before the pattern reaches setListener.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
