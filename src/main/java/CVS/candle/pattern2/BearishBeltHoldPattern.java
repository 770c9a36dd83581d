package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.SingleBarPattern;

import java.awt.Color;

/**
 * Bearish Belt Hold marker, matched by SingleBarPattern. The type key names the component and its color.
 */
public class BearishBeltHoldPattern extends ChartPanelBase {
    public BearishBeltHoldPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRBH");
        setDescription("Bearish Belt Hold");
        addComponent("CDLBRBH", "Candle Pattern");
        setComponentProperty("CDLBRBH", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        SingleBarPattern pattern = new SingleBarPattern(source);
        setListener(pattern);
    }
}
