package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.SixBarTrendPattern;

import java.awt.Color;

/**
 * Mat Hold marker, matched by SixBarTrendPattern. The type key names the component and its color.
 */
public class MatHoldPattern extends ChartPanelBase {
    public MatHoldPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLMHO");
        setDescription("Mat Hold");
        addComponent("CDLMHO", "Candle Pattern");
        setComponentProperty("CDLMHO", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        SixBarTrendPattern pattern = new SixBarTrendPattern(source);
        setListener(pattern);
    }
}
