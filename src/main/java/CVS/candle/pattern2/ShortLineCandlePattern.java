package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.NarrowRangeBreak;

import java.awt.Color;

/**
 * Short Line Candle marker, matched by NarrowRangeBreak. The type key names the component and its color.
 */
public class ShortLineCandlePattern extends ChartPanelBase {
    public ShortLineCandlePattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLSLC");
        setDescription("Short Line Candle");
        addComponent("CDLSLC", "Candle Pattern");
        setComponentProperty("CDLSLC", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        NarrowRangeBreak pattern = new NarrowRangeBreak(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setMaxRange(3 * dataSet.getTickSize());
        setListener(pattern);
    }
}
