package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.FiveBarInverseReversalPattern;

import java.awt.Color;

/**
 * Ladder Top marker, matched by FiveBarInverseReversalPattern. The type key names the component and its color.
 */
public class LadderTopPattern extends ChartPanelBase {
    public LadderTopPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLLT");
        setDescription("Ladder Top");
        addComponent("CDLLT", "Candle Pattern");
        setComponentProperty("CDLLT", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        FiveBarInverseReversalPattern pattern = new FiveBarInverseReversalPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
