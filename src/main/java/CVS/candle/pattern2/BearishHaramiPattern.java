package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BearishThreeBarPattern;

import java.awt.Color;

/**
 * Bearish Harami marker, matched by BearishThreeBarPattern. The type key names the component and its color.
 */
public class BearishHaramiPattern extends ChartPanelBase {
    public BearishHaramiPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRHR");
        setDescription("Bearish Harami");
        addComponent("CDLBRHR", "Candle Pattern");
        setComponentProperty("CDLBRHR", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BearishThreeBarPattern pattern = new BearishThreeBarPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setThreshold(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
