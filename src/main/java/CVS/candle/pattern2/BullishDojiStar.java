/*
 * Sets up a patterns-group indicator with one colored component. Recalculation builds a
 * GapRetestPattern on the chart's bar start times, sizes its limits in ticks and installs it as
 * the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.GapRetestPattern;

import java.awt.Color;

public class BullishDojiStar extends ChartPanelBase {
    public BullishDojiStar() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLDS");
        setDescription("Bullish Doji Star");
        addComponent("CDLBLDS", "Candle Pattern");
        setComponentProperty("CDLBLDS", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();
        GapRetestPattern p = new GapRetestPattern(dates);
        // Both limits scale with tick size: a tick of 0.25 gives a tolerance of 0.25 and a max gap
        // of 0.75.
        double price = s.getTickSize();
        p.setTolerance(1 * price);
        p.setMaxGap(3 * price);
        setListener(p);
    }
}
