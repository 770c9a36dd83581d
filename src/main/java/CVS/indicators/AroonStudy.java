/*
 * Plots the Aroon up and down lines plus two horizontal reference levels. The constructor declares
 * the components, their line styles and the Length, Up Level and Down Level properties.
 * recalculate rebuilds both calculators over the chart's start-time series, and
 * computeComponentValue then asks the matching calculator for each item with the current Length.
 * Edits to the level properties are copied into the derived level components, so the reference
 * lines move without a recalculation.
 */
package CVS.indicators;

import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.candle.pattern.AroonDownIndicator;
import CVS.candle.pattern.AroonUpIndicator;

import java.awt.Color;

public class AroonStudy
        extends AbstractIndicator {
    private AroonUpIndicator upCalc;
    private AroonDownIndicator downCalc;

    public AroonStudy() {
        setShowAll(false);
        setCategory(IndicatorGroup.WAVES);
        setType("AROON");
        setDescription("Aroon");
        addComponent("AROON_Up", "Lines");
        addComponent("AROON_Down", "Lines");
        // The level lines take their values from setComponentValue below; computeComponentValue
        // has no branch for them and yields NaN if asked.
        addDerivedComponent("Up Level", "Lines");
        addDerivedComponent("Down Level", "Lines");
        setComponentValue("Up Level", 70.0D);
        setComponentValue("Down Level", 30.0D);
        setComponentProperty("AROON_Up", "Line Color", Color.GREEN);
        setComponentProperty("AROON_Up", "Line Width", Integer.valueOf(1));
        setComponentProperty("AROON_Up", "Line Style", "Continuous");
        setComponentProperty("AROON_Down", "Line Color", Color.RED);
        setComponentProperty("AROON_Down", "Line Width", Integer.valueOf(1));
        setComponentProperty("AROON_Down", "Line Style", "Continuous");
        setComponentProperty("Up Level", "Line Color", Color.GRAY);
        setComponentProperty("Up Level", "Line Width", Integer.valueOf(1));
        setComponentProperty("Up Level", "Line Style", "Interrupted");
        setComponentProperty("Down Level", "Line Color", Color.GRAY);
        setComponentProperty("Down Level", "Line Width", Integer.valueOf(1));
        setComponentProperty("Down Level", "Line Style", "Interrupted");

        PropertyFactory pf = PropertyFactory.getInstance();
        // Length is read again on every computeComponentValue call, so a change applies from the
        // next evaluation.
        addPropertyListener(pf.intProperty("Length", 25, 1, 10000));
        addNamePart("Length");
        // The level properties are integers limited to 0..100, with defaults matching the
        // component values set above; onPropertyChanged keeps the two in step.
        addPropertyListener(pf.intProperty("Up Level", 70, 0, 100));
        addPropertyListener(pf.intProperty("Down Level", 30, 0, 100));
    }

    @Override
    protected void recalculate() {
        AbstractChart dataSet = getDataSet();
        if (dataSet == null) return;
        SeriesAccessor priceHigh = dataSet.getStartTime();
        // Both calculators are recreated on each recalculate and share one series accessor; with
        // no data set the previous calculators stay in place.
        this.upCalc = new AroonUpIndicator(priceHigh);
        this.downCalc = new AroonDownIndicator(priceHigh);
    }

    @Override
    protected double computeComponentValue(String component, Object itemKey) {
        // Starts as NaN, so any component other than the two Aroon lines yields no value.
        double result = 0.0D / 0.0D;
        int length = ((Integer) getProperty("Length").getValue());
        if (component.equals("AROON_Up")) {
            result = this.upCalc.computeValue(itemKey, length);
        } else if (component.equals("AROON_Down")) {
            result = this.downCalc.computeValue(itemKey, length);
        }
        return result;
    }

    @Override
    protected void onPropertyChanged(Property property) {
        // A level edit such as Up Level set to 80 becomes the Up Level component value 80.0; every
        // other property, Length included, goes to the superclass handling.
        if (property.getName().equals("Up Level")) {
            setComponentValue("Up Level", ((Integer) getProperty("Up Level").getValue()).intValue());
        } else if (property.getName().equals("Down Level")) {
            setComponentValue("Down Level", ((Integer) getProperty("Down Level").getValue()).intValue());
        } else super.onPropertyChanged(property);
    }
}
