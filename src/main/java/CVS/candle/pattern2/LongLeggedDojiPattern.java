package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.SingleBarGapPattern;

import java.awt.Color;

/**
 * Long Legged Doji marker, matched by SingleBarGapPattern. The type key names the component and its color.
 */
public class LongLeggedDojiPattern extends ChartPanelBase {
    public LongLeggedDojiPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLLLD");
        setDescription("Long Legged Doji");
        addComponent("CDLLLD", "Candle Pattern");
        setComponentProperty("CDLLLD", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        SingleBarGapPattern pattern = new SingleBarGapPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
