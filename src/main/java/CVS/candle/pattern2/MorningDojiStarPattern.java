package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.InsideBarPattern;

import java.awt.Color;

/**
 * Morning Doji Star marker, matched by InsideBarPattern. The type key names the component and its color.
 */
public class MorningDojiStarPattern extends ChartPanelBase {
    public MorningDojiStarPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLMDS");
        setDescription("Morning Doji Star");
        addComponent("CDLMDS", "Candle Pattern");
        setComponentProperty("CDLMDS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        InsideBarPattern pattern = new InsideBarPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
