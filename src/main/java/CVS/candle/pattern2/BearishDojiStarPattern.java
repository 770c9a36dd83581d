package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ToleranceWavePattern;

import java.awt.Color;

/**
 * Bearish Doji Star marker, matched by ToleranceWavePattern. The type key names the component and its color.
 */
public class BearishDojiStarPattern extends ChartPanelBase {
    public BearishDojiStarPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRDS");
        setDescription("Bearish Doji Star");
        addComponent("CDLBRDS", "Candle Pattern");
        setComponentProperty("CDLBRDS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ToleranceWavePattern pattern = new ToleranceWavePattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setMinimumSpread(1 * dataSet.getTickSize());
        pattern.setMaximumSpread(3 * dataSet.getTickSize());
        setListener(pattern);
    }
}
