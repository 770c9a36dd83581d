package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.TripleBarPattern;

import java.awt.Color;

/**
 * On Neck marker, matched by TripleBarPattern. The type key names the component and its color.
 */
public class OnNeckPattern extends ChartPanelBase {
    public OnNeckPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLON");
        setDescription("On Neck");
        addComponent("CDLON", "Candle Pattern");
        setComponentProperty("CDLON", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        TripleBarPattern pattern = new TripleBarPattern(source);
        setListener(pattern);
    }
}
