package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.RisingBarPattern;

import java.awt.Color;

/**
 * Matching High marker, matched by RisingBarPattern. The type key names the component and its color.
 */
public class MatchingHighPattern extends ChartPanelBase {
    public MatchingHighPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLMH");
        setDescription("Matching High");
        addComponent("CDLMH", "Candle Pattern");
        setComponentProperty("CDLMH", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        RisingBarPattern pattern = new RisingBarPattern(source);
        setListener(pattern);
    }
}
