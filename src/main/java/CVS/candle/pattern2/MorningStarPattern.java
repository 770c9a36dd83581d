package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.SqueezePattern;

import java.awt.Color;

/**
 * Morning Star marker, matched by SqueezePattern. The type key names the component and its color.
 */
public class MorningStarPattern extends ChartPanelBase {
    public MorningStarPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLMS");
        setDescription("Morning Star");
        addComponent("CDLMS", "Candle Pattern");
        setComponentProperty("CDLMS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        SqueezePattern pattern = new SqueezePattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
