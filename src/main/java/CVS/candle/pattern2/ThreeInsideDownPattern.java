package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BearishEngulfing;

import java.awt.Color;

/**
 * Three Inside Down marker, matched by BearishEngulfing. The type key names the component and its color.
 */
public class ThreeInsideDownPattern extends ChartPanelBase {
    public ThreeInsideDownPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3ID");
        setDescription("Three Inside Down");
        addComponent("CDL3ID", "Candle Pattern");
        setComponentProperty("CDL3ID", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BearishEngulfing pattern = new BearishEngulfing(source);
        setListener(pattern);
    }
}
