package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BullishEngulfing;

import java.awt.Color;

/**
 * Three Inside Up marker, matched by BullishEngulfing. The type key names the component and its color.
 */
public class ThreeInsideUpPattern extends ChartPanelBase {
    public ThreeInsideUpPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3IU");
        setDescription("Three Inside Up");
        addComponent("CDL3IU", "Candle Pattern");
        setComponentProperty("CDL3IU", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BullishEngulfing pattern = new BullishEngulfing(source);
        setListener(pattern);
    }
}
