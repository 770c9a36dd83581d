package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.SixBarWavePattern;

import java.awt.Color;

/**
 * Bearish Breakaway marker, matched by SixBarWavePattern. The type key names the component and its color.
 */
public class BearishBreakawayPattern extends ChartPanelBase {
    public BearishBreakawayPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRB");
        setDescription("Bearish Breakaway");
        addComponent("CDLBRB", "Candle Pattern");
        setComponentProperty("CDLBRB", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        SixBarWavePattern pattern = new SixBarWavePattern(source);
        setListener(pattern);
    }
}
