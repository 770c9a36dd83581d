/*
 * Relative Strength Index oscillator with overbought and oversold guide lines. The RSI value comes
 * from a pattern object built in initialize from getPriceSeries. The two guide lines are derived
 * components with constant values, 70 and 30 by default, which onPropertyChanged moves when their
 * integer properties change.
 */
package CVS.indicators;

import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;

public class RelativeStrengthIndex extends AbstractIndicator {

    private CVS.candle.pattern.RelativeStrengthIndex rsi;

    public RelativeStrengthIndex() {
        setCategory(IndicatorGroup.OSCILLATORS);
        setType("RSI");
        setDescription("Relative Strength Index");
        addComponent("RSI", "Lines");
        // Derived components carry a fixed value through setComponentValue rather than being
        // computed per point.
        addDerivedComponent("Over Bought", "Lines");
        addDerivedComponent("Over Sold", "Lines");
        setComponentValue("Over Bought", 70.0);
        setComponentValue("Over Sold", 30.0);
        PropertyFactory factory = PropertyFactory.getInstance();
        addProperty(factory.intProperty("Length", 14, 1, 10000));
        // The ranges meet at 50, so the overbought line can never sit below the oversold line.
        addProperty(factory.intProperty("Over Bought Property", 70, 50, 100));
        addProperty(factory.intProperty("Over Sold Property", 30, 0, 50));
        addNamePart("Length");
        addNamePart("Over Bought Property");
        addNamePart("Over Sold Property");
        setComponentProperty("RSI", "Line Color", Color.WHITE);
        setComponentProperty("RSI", "Line Width", Integer.valueOf(1));
        setComponentProperty("RSI", "Line Style", "Continuous");
        setComponentProperty("Over Bought", "Line Color", Color.RED);
        setComponentProperty("Over Bought", "Line Width", Integer.valueOf(1));
        setComponentProperty("Over Bought", "Line Style", "Interrupted");
        setComponentProperty("Over Sold", "Line Color", Color.CYAN);
        setComponentProperty("Over Sold", "Line Width", Integer.valueOf(1));
        setComponentProperty("Over Sold", "Line Style", "Interrupted");
    }

    @Override
    protected void initialize() {
        // Requires initialize to have run before calculate; calculate reaches rsi only when the
        // key is RSI and the price series is present.
        rsi = new CVS.candle.pattern.RelativeStrengthIndex(getPriceSeries());
    }

    @Override
    protected double calculate(String key, Object pt) {
        // The guide lines are not computed here; their values come from setComponentValue.
        if (!key.equals("RSI")) {
            return Double.NaN;
        }
        if (getPriceSeries() == null) {
            return Double.NaN;
        }
        Integer len = (Integer) getProperty("Length").getValue();
        // Length defaults to 14 bars and is read on each call.
        return rsi.computeRsi(pt, len.intValue());
    }

    @Override
    protected void onPropertyChanged(Property p) {
        // Threshold changes only move their guide line; super.onPropertyChanged is not invoked for
        // them.
        if (p.getName().equals("Over Bought Property")) {
            setComponentValue("Over Bought",
                    ((Integer) getProperty("Over Bought Property").getValue()).intValue());
        } else if (p.getName().equals("Over Sold Property")) {
            setComponentValue("Over Sold",
                    ((Integer) getProperty("Over Sold Property").getValue()).intValue());
        } else {
            super.onPropertyChanged(p);
        }
    }

}
