package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ThreeBarHookPattern;

import java.awt.Color;

/**
 * Piercing Line marker, matched by ThreeBarHookPattern. The type key names the component and its color.
 */
public class PiercingLinePattern extends ChartPanelBase {
    public PiercingLinePattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLPL");
        setDescription("Piercing Line");
        addComponent("CDLPL", "Candle Pattern");
        setComponentProperty("CDLPL", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ThreeBarHookPattern pattern = new ThreeBarHookPattern(source);
        setListener(pattern);
    }
}
