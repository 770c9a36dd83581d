/*
 * Declares a patterns-group indicator with a single colored component. Each recalculation hands a
 * new EqualClosePattern over the bar start-time series to the base class as its listener.
 */
package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.EqualClosePattern;

import java.awt.Color;

public class BullishMarubozu extends ChartPanelBase {
    public BullishMarubozu() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLM");
        setDescription("Bullish Marubozu");
        addComponent("CDLBLM", "Candle Pattern");
        setComponentProperty("CDLBLM", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        // Stops here when no chart is attached.
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();
        setListener(new EqualClosePattern(dates));
    }
}
