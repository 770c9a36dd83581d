/*
 * Registers a patterns-group indicator with one colored component. Recalculation builds an
 * EqualHighsPattern on the chart's bar start times, sets its tolerance to one tick and installs it
 * as the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.EqualHighsPattern;

import java.awt.Color;

public class BullishSeparatingLines extends ChartPanelBase {
    public BullishSeparatingLines() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLSL");
        setDescription("Bullish Separating Lines");
        addComponent("CDLBLSL", "Candle Pattern");
        setComponentProperty("CDLBLSL", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();
        EqualHighsPattern p = new EqualHighsPattern(dates);
        // A tick of 0.1 gives a tolerance of 0.1.
        p.setTolerance(1 * s.getTickSize());
        setListener(p);
    }
}
