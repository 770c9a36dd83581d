package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.FallingBarPattern;

import java.awt.Color;

/**
 * Matching Low marker, matched by FallingBarPattern. The type key names the component and its color.
 */
public class MatchingLowPattern extends ChartPanelBase {
    public MatchingLowPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLML");
        setDescription("Matching Low");
        addComponent("CDLML", "Candle Pattern");
        setComponentProperty("CDLML", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        FallingBarPattern pattern = new FallingBarPattern(source);
        setListener(pattern);
    }
}
