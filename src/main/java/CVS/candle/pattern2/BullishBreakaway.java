package CVS.candle.pattern2;

import CVS.app.chart.AbstractChart;
import CVS.app.chart.ChartPanelBase;
import CVS.app.chart.IndicatorGroup;
import CVS.app.chart.SeriesAccessor;
import CVS.app.chart.pattern.SixBarReversalPattern;

import java.awt.Color;

/**
 * Bullish Breakaway marker, matched by SixBarReversalPattern. The type key names the component and
 * its color property.
 */
public class BullishBreakaway extends ChartPanelBase {
    public BullishBreakaway() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLB");
        setDescription("Bullish Breakaway");
        componentOp("CDLBLB", "Candle Pattern");
        componentPropSet("CDLBLB", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        // With no chart, nothing is built and any earlier pattern stays.
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        setPattern(new SixBarReversalPattern(source));
    }
}
