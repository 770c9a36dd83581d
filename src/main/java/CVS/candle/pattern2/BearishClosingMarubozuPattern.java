package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.CurrentBarPattern;

import java.awt.Color;

/**
 * Bearish Closing Marubozu marker, matched by CurrentBarPattern. The type key names the component and its color.
 */
public class BearishClosingMarubozuPattern extends ChartPanelBase {
    public BearishClosingMarubozuPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRCM");
        setDescription("Bearish Closing Marubozu");
        addComponent("CDLBRCM", "Candle Pattern");
        setComponentProperty("CDLBRCM", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        CurrentBarPattern pattern = new CurrentBarPattern(source);
        setListener(pattern);
    }
}
