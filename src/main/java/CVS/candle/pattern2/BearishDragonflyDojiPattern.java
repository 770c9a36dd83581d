package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.TwoBarSpikePattern;

import java.awt.Color;

/**
 * Bearish Dragonfly Doji marker, matched by TwoBarSpikePattern. The type key names the component and its color.
 */
public class BearishDragonflyDojiPattern extends ChartPanelBase {
    public BearishDragonflyDojiPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRDD");
        setDescription("Bearish Dragonfly Doji");
        addComponent("CDLBRDD", "Candle Pattern");
        setComponentProperty("CDLBRDD", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        TwoBarSpikePattern pattern = new TwoBarSpikePattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
