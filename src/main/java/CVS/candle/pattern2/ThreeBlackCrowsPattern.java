package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.FallingWedge;

import java.awt.Color;

/**
 * Three Black Crows marker, matched by FallingWedge. The type key names the component and its color.
 */
public class ThreeBlackCrowsPattern extends ChartPanelBase {
    public ThreeBlackCrowsPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL3BC");
        setDescription("Three Black Crows");
        addComponent("CDL3BC", "Candle Pattern");
        setComponentProperty("CDL3BC", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        FallingWedge pattern = new FallingWedge(source);
        setListener(pattern);
    }
}
