package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BearishMarubozuIndicator;

import java.awt.Color;

/**
 * Bearish Marubozu marker, matched by BearishMarubozuIndicator. The type key names the component and its color.
 */
public class BearishMarubozuPattern extends ChartPanelBase {
    public BearishMarubozuPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRM");
        setDescription("Bearish Marubozu");
        addComponent("CDLBRM", "Candle Pattern");
        setComponentProperty("CDLBRM", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BearishMarubozuIndicator pattern = new BearishMarubozuIndicator(source);
        setListener(pattern);
    }
}
