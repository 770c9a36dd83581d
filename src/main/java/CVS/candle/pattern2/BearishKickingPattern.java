package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BearishKickingIndicator;

import java.awt.Color;

/**
 * Bearish Kicking marker, matched by BearishKickingIndicator. The type key names the component and its color.
 */
public class BearishKickingPattern extends ChartPanelBase {
    public BearishKickingPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRK");
        setDescription("Bearish Kicking");
        addComponent("CDLBRK", "Candle Pattern");
        setComponentProperty("CDLBRK", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BearishKickingIndicator pattern = new BearishKickingIndicator(source);
        setListener(pattern);
    }
}
