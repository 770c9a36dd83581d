package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BarRangeBreakPattern;

import java.awt.Color;

/**
 * Long Line Candle marker, matched by BarRangeBreakPattern. The type key names the component and its color.
 */
public class LongLineCandlePattern extends ChartPanelBase {
    public LongLineCandlePattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLLLC");
        setDescription("Long Line Candle");
        addComponent("CDLLLC", "Candle Pattern");
        setComponentProperty("CDLLLC", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BarRangeBreakPattern pattern = new BarRangeBreakPattern(source);
        setListener(pattern);
    }
}
