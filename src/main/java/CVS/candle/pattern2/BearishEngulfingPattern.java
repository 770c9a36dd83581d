package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.TwoBarReversalPattern;

import java.awt.Color;

/**
 * Bearish Engulfing marker, matched by TwoBarReversalPattern. The type key names the component and its color.
 */
public class BearishEngulfingPattern extends ChartPanelBase {
    public BearishEngulfingPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRE");
        setDescription("Bearish Engulfing");
        addComponent("CDLBRE", "Candle Pattern");
        setComponentProperty("CDLBRE", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        TwoBarReversalPattern pattern = new TwoBarReversalPattern(source);
        setListener(pattern);
    }
}
