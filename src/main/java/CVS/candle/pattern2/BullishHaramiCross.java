/*
 * Sets up a patterns-group indicator with one component in RGB 204, 204, 0. Recalculation builds a
 * ReboundPattern on the bar start times, applies a one-tick tolerance and installs it as the
 * listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ReboundPattern;

import java.awt.Color;

public class BullishHaramiCross extends ChartPanelBase {
    public BullishHaramiCross() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLHRC");
        setDescription("Bullish Harami Corss");
        addComponent("CDLBLHRC", "Candle Pattern");
        setComponentProperty("CDLBLHRC", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();
        ReboundPattern p = new ReboundPattern(dates);
        // With a tick of 0.05 the tolerance is 0.05.
        p.setTolerance(1 * s.getTickSize());
        setListener(p);
    }
}
