package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ConvergingTrianglePattern;

import java.awt.Color;

/**
 * Shooting Star marker, matched by ConvergingTrianglePattern. The type key names the component and its color.
 */
public class ShootingStarPattern extends ChartPanelBase {
    public ShootingStarPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLSS");
        setDescription("Shooting Star");
        addComponent("CDLSS", "Candle Pattern");
        setComponentProperty("CDLSS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ConvergingTrianglePattern pattern = new ConvergingTrianglePattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        pattern.setMaxRange(3 * dataSet.getTickSize());
        setListener(pattern);
    }
}
