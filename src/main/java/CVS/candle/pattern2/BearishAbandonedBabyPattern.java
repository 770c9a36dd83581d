package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ThresholdWavePattern;

import java.awt.Color;

/**
 * Bearish Abandoned Baby marker, matched by ThresholdWavePattern. The type key names the component and its color.
 */
public class BearishAbandonedBabyPattern extends ChartPanelBase {
    public BearishAbandonedBabyPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRAB");
        setDescription("Bearish Abandoned Baby");
        addComponent("CDLBRAB", "Candle Pattern");
        setComponentProperty("CDLBRAB", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ThresholdWavePattern pattern = new ThresholdWavePattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setThreshold(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
