package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.MultiLengthWavePattern;

import java.awt.Color;

/**
 * Bearish Hikkake marker, matched by MultiLengthWavePattern. The type key names the component and its color.
 */
public class BearishHikkakePattern extends ChartPanelBase {
    public BearishHikkakePattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRHK");
        setDescription("Bearish Hikkake");
        addComponent("CDLBRHK", "Candle Pattern");
        setComponentProperty("CDLBRHK", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        MultiLengthWavePattern pattern = new MultiLengthWavePattern(source);
        setListener(pattern);
    }
}
