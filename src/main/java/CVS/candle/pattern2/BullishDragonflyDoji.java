/*
 * Registers a patterns-group indicator with one component in RGB 204, 204, 0. On recalculation it
 * creates a SpikePattern over the bar start times, sets a one-tick tolerance and installs it as
 * the listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.SpikePattern;

import java.awt.Color;

public class BullishDragonflyDoji extends ChartPanelBase {
    public BullishDragonflyDoji() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLDD");
        setDescription("Bullish Dragonfly Doji");
        addComponent("CDLBLDD", "Candle Pattern");
        setComponentProperty("CDLBLDD", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();
        SpikePattern p = new SpikePattern(dates);
        // The tolerance follows the instrument: a 0.01 tick gives a tolerance of 0.01.
        p.setTolerance(1 * s.getTickSize());
        setListener(p);
    }
}
