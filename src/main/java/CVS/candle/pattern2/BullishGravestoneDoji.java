/*
 * Declares a patterns-group indicator drawn as one component in RGB 204, 204, 0. Its recalculation
 * builds a ConvergencePattern on the bar start times with a one-tick tolerance and installs it as
 * the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ConvergencePattern;

import java.awt.Color;

public class BullishGravestoneDoji extends ChartPanelBase {
    public BullishGravestoneDoji() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLGD");
        setDescription("Bullish Gravestone Doji");
        addComponent("CDLBLGD", "Candle Pattern");
        setComponentProperty("CDLBLGD", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();

        ConvergencePattern p = new ConvergencePattern(dates);
        // The tolerance is a price distance equal to the tick size, for example 0.5 for a 0.5
        // tick.
        p.setTolerance(1 * s.getTickSize());
        setListener(p);
    }
}
