package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.BullishThreeBarPattern;

import java.awt.Color;

/**
 * Bearish Harami Cross marker, matched by BullishThreeBarPattern. The type key names the component and its color.
 */
public class BearishHaramiCrossPattern extends ChartPanelBase {
    public BearishHaramiCrossPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBRHRC");
        setDescription("Bearish Harami Cross");
        addComponent("CDLBRHRC", "Candle Pattern");
        setComponentProperty("CDLBRHRC", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        BullishThreeBarPattern pattern = new BullishThreeBarPattern(source);
        // Limits are counted in ticks of the current chart, so they follow the instrument.
        pattern.setThreshold(1 * dataSet.getTickSize());
        setListener(pattern);
    }
}
