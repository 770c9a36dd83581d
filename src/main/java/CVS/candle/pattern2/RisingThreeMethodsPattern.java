package CVS.candle.pattern2;

import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.ComplexSixBarPattern;

import java.awt.Color;

/**
 * Rising Three Methods marker, matched by ComplexSixBarPattern. The type key names the component and its color.
 */
public class RisingThreeMethodsPattern extends ChartPanelBase {
    public RisingThreeMethodsPattern() {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLR3M");
        setDescription("Rising Three Methods");
        addComponent("CDLR3M", "Candle Pattern");
        setComponentProperty("CDLR3M", "Color", new Color(204, 204, 0));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet;
        if ((dataSet = getChart()) == null)
            return;
        SeriesAccessor source = dataSet.getStartTime();
        ComplexSixBarPattern pattern = new ComplexSixBarPattern(source);
        setListener(pattern);
    }
}
