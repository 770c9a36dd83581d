package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ThreeBarWavePattern;

import java.awt.Color;

/**
 * Bearish Counterattack marker, matched by ThreeBarWavePattern. The type key names the component and its color.
 */
public class BearishCounterattackPattern extends ChartPanelBase {
    public BearishCounterattackPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRC");
        setDescription("Bearish Counterattack");
        addComponent("CDLBRC", "Candle Pattern");
        setComponentProperty("CDLBRC", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ThreeBarWavePattern pattern = new ThreeBarWavePattern(source);
        setListener(pattern);
    }
}
