/*
 * Histogram form of MboxIndicator. It registers one "Histogram DataView" component, whose renderer
 * is an MboxHistogramView wired to the indicator's color source. Each bar's value is the summed
 * volume of the run that contains it. Each bar's color is the view's Positive or Negative Color,
 * chosen by the direction of that run.
 */
package CVS.q.c.m.mbox;

import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.properties.PropertyContainer;

import java.awt.Color;

public class MboxHistogram extends MboxIndicator {
    public MboxHistogram() {
        setCategory(IndicatorGroup.MARKERS);
        setType("MBOX Histogram");
        setDescription("MBOX Histogram");
        setShowAll(false);
        addComponent("MBOX Histogram", "Histogram DataView");
    }

    @Override
    protected PlotItem createComponentRenderer(String key, String componentName, DataSetProvider source) {
        // Any other component name falls through to the base renderer factory.
        if (componentName.equals("Histogram DataView")) {
            MboxHistogramView view = new MboxHistogramView(this, componentName, source);
            addDataView(view);
            return view;
        } else {
            return super.createComponentRenderer(key, componentName, source);
        }
    }

    @Override
    protected double computeComponentValue(String c, Object t) {
        double value = Double.NaN;
        // Bars with no run give NaN, which MboxHistogramView skips when filling.
        MboxEntry v = findOrCreateEntry(t);
        if (v != null)
            value = v.getVolume();
        return value;
    }

    @Override
    protected Color colorFor(Object t) {
        MboxEntry v;
        if ((v = findOrCreateEntry(t)) == null)
            return null;
        // The colors come from the first component's properties. The names must match those
        // declared in MboxHistogramView.applyAttributes. A null return tells the view to skip the
        // bar.
        PropertyContainer s = getComponentProperties(0);
        return v.isBullish() ? (Color) s.getProperty("Positive Color").getValue()
                : (Color) s.getProperty("Negative Color").getValue();
    }
}
