package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.GapFillPattern;

import java.awt.Color;

/**
 * Rickshaw Man marker, matched by GapFillPattern. The type key names the component and its color.
 */
public class RickshawManPattern extends ChartPanelBase {
    public RickshawManPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLRM");
        setDescription("Rickshaw Man");
        addComponent("CDLRM", "Candle Pattern");
        setComponentProperty("CDLRM", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        GapFillPattern pattern = new GapFillPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setTolerance(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
