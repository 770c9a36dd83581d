package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ThreeBarSwingPattern;

import java.awt.Color;

/**
 * Bearish Gravestone Doji marker, matched by ThreeBarSwingPattern. The type key names the component and its color.
 */
public class BearishGravestoneDojiPattern extends ChartPanelBase {
    public BearishGravestoneDojiPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRGD");
        setDescription("Bearish Gravestone Doji");
        addComponent("CDLBRGD", "Candle Pattern");
        setComponentProperty("CDLBRGD", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ThreeBarSwingPattern pattern = new ThreeBarSwingPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setThreshold(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
