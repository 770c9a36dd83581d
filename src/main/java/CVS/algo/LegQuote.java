/*
 * Adapts a chart AbstractIndicator to the IIndicator bridge through an ExternalValues store. The
 * constructor copies the indicator's boolean, integer, double and combo properties into that
 * store, with bounds or options where present, plus its component colours. params, getValue and
 * setValue read and change only the store. attach writes the stored values back onto the
 * indicator's properties and colours before giving it the chart, and calculateValue then refreshes
 * the indicator for a bar's source and reads one named component.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.properties.BoolProperty;
import CVS.properties.BoundedDoubleProperty;
import CVS.properties.ComboProperty;
import CVS.properties.DoubleConstraints;
import CVS.properties.IntConstraints;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.StringConstraints;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Iterator;

import qst.trading.bridge.IIndicator;
import qst.trading.params.ConstrainsDouble;
import qst.trading.params.ConstrainsInt;
import qst.trading.params.ConstrainsText;
import qst.trading.params.ExternalValues;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValueBool;
import qst.trading.params.ValueColor;
import qst.trading.params.ValueDouble;
import qst.trading.params.ValueInt;
import qst.trading.params.ValueText;

public class LegQuote extends LifecycleObject implements IIndicator {

    private String typeName;
    private ExternalValues externalValues;

    private AbstractIndicator indicator;
    public LegQuote(AbstractIndicator indicator) {
        this.indicator = indicator;
        // The indicator is dereferenced here, so the constructor needs a non-null indicator, and
        // its type name is kept so type() still answers after release clears the field.
        this.typeName = indicator.getTypeName();
        externalValues = new ExternalValues();
        // The snapshot is taken once, at construction, from the indicator's current property
        // values; later changes made directly on the indicator are not seen by params() or
        // getValue().
        defineExternals(externalValues);
    }

    @Override
    public void release() {
        // Guard makes release idempotent, so the store is released only once.
        if (isReleased2()) { return; }
        externalValues.release();;
        // Clearing the reference is what makes componentsNr return 0, componentAt return null and
        // calculateValue return NaN afterwards.
        indicator = null;
        super.release();
    }

    @Override
    public String type() {
        return typeName;
    }

    @Override
    public ParamsSet params() {
        return externalValues.params();
    }

    @Override
    public Value getValue(Param p) {
        return externalValues.getValue(p.name());
    }

    @Override
    public void setValue(Param p, Value v) {
        // Only the store changes here; the indicator sees the new value at the next attach.
        externalValues.update(p,v);
    }

    public void attach(AbstractChart chart) {
        // Stored values are pushed onto the indicator first, so the indicator already holds the
        // settings made through setValue when it receives the chart.
        applyExternals(externalValues);
        if (indicator != null) {
            indicator.setDataSet(chart);
        }
    }

    public int componentsNr() {
        return indicator == null ? 0 : indicator.getComponentCount();
    }

    public String componentAt(int idx) {
        return indicator == null ? null : indicator.getComponentNameAt(idx);
    }

    /**
     * The indicator is refreshed for the bar's source before the named component is read, so every
     * call recomputes first; with no indicator the result is NaN.
     */
    public double calculateValue(String _name, PriceBar b) {
        if (indicator!=null) {
            indicator.refreshAndNotify(b.getSource());
        }
        return indicator == null ? Double.NaN : indicator.getValueByName(_name, b.getSource());
    }

    private void defineExternals(ExternalValues externalValues) {
        AbstractIndicator abstractIndicator = indicator;
        // base indicator is not defined.
        if (abstractIndicator == null) {
            return;
        }

        try {
            PropertyContainer props = abstractIndicator.getProperties();
            // Definitions follow the names from iterateNameParts, while applyExternals walks every
            // name from propertyNames.
            Iterator propIt = abstractIndicator.iterateNameParts();
            while (propIt.hasNext()) {
                Property prop = props.getProperty((String) propIt.next());
                if (prop instanceof BoolProperty) {
                    ValueBool value = new ValueBool(((Boolean) prop.getValue()).booleanValue());
                    externalValues.define(prop.getName(), value);
                } else if (prop instanceof IntegerSpinnerProperty) {
                    ConstrainsInt cst = null;
                    IntConstraints icst = (IntConstraints) prop.getAttributes();
                    // Without IntConstraints attributes the value is defined unbounded rather than
                    // with min and max.
                    if (icst != null) {
                        cst = new ConstrainsInt(new ValueInt(icst.min), new ValueInt(icst.max));
                    }
                    ValueInt value = new ValueInt(((Integer) prop.getValue()).intValue());
                    if (cst != null) {
                        externalValues.define(prop.getName(), cst, value);
                    } else {
                        externalValues.define(prop.getName(), value);
                    }
                } else if (prop instanceof BoundedDoubleProperty) {
                    ConstrainsDouble cst = null;
                    DoubleConstraints icst = (DoubleConstraints) prop.getAttributes();
                    if (icst != null) {
                        cst = new ConstrainsDouble(new ValueDouble(icst.min), new ValueDouble(icst.max));
                    }
                    ValueDouble value = new ValueDouble(((Double) prop.getValue()).doubleValue());
                    if (cst != null) {
                        externalValues.define(prop.getName(), cst, value);
                    } else {
                        externalValues.define(prop.getName(), value);
                    }
                } else if (prop instanceof ComboProperty) {
                    ConstrainsText cst = null;
                    StringConstraints scst = (StringConstraints) prop.getAttributes();
                    // An empty or missing options list defines the combo value with no choice
                    // constraint; otherwise each option becomes one allowed ValueText.
                    if (scst != null && scst.options != null && scst.options.size() > 0) {
                        ValueText values[] = new ValueText[scst.options.size()];
                        for (int j = 0; j < scst.options.size(); j++) {
                            values[j] = new ValueText((String) scst.options.elementAt(j));
                        }
                        cst = new ConstrainsText(values);
                    }
                    ValueText value = new ValueText(((String) prop.getValue()).toString());
                    if (cst != null) {
                        externalValues.define(prop.getName(), cst, value);
                    } else {
                        externalValues.define(prop.getName(), value);
                    }
                }
            }

            // Colour keys depend on the component count: a single component uses "Color", while
            // two components named Upper and Lower give "Upper Color" and "Lower Color". With zero
            // components the loop below runs no times and no colour is defined.
            if (abstractIndicator.getComponentCount() == 1) {
                Color color = abstractIndicator.getComponentColor(0);
                if (color != null) {
                    externalValues.define("Color", new ValueColor(color));
                }
            } else {
                for (int i = 0; i < abstractIndicator.getComponentCount(); i++) {
                    String componentName = abstractIndicator.getComponentNameAt(i);
                    Color color = abstractIndicator.getComponentColor(i);
                    if (color != null) {
                        externalValues.define(componentName + " Color", new ValueColor(color));
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - define external variables");
        }
    }

    private void applyExternals(ExternalValues externalValues) {
        AbstractIndicator abstractIndicator = indicator;
        if (abstractIndicator == null) {
            return;
        }

        try {
            PropertyContainer props = abstractIndicator.getProperties();

            // Each property is looked up in the store by its own name; a null result means no
            // value under that type, and the property is left as it is.
            Enumeration propEnum = props.propertyNames();
            while (propEnum.hasMoreElements()) {
                Property prop = props.getProperty((String) propEnum.nextElement());
                if (prop instanceof BoolProperty) {
                    ValueBool value = externalValues.getBool(prop.getName());
                    if (value != null) {
                        prop.setValue(new Boolean(value.value()));
                    }
                } else if (prop instanceof IntegerSpinnerProperty) {
                    ValueInt value = externalValues.getInt(prop.getName());
                    if (value != null) {
                        prop.setValue(new Integer(value.value()));
                    }
                } else if (prop instanceof BoundedDoubleProperty) {
                    ValueDouble value = externalValues.getDouble(prop.getName());
                    if (value != null) {
                        prop.setValue(new Double(value.value()));
                    }
                } else if (prop instanceof ComboProperty) {
                    ValueText value = externalValues.getText(prop.getName());
                    if (value != null) {
                        prop.setValue(value.toString());
                    }
                }
            }

            // Colour keys must be built exactly as in defineExternals, or stored colours are not
            // found and the component keeps its current colour.
            if (abstractIndicator.getComponentCount() == 1) {
                ValueColor value = externalValues.getColor("Color");
                if (value != null) {
                    abstractIndicator.setComponentColor(0, value.value());
                }
            } else {
                for (int i = 0; i < abstractIndicator.getComponentCount(); i++) {
                    String componentName = abstractIndicator.getComponentNameAt(i);
                    ValueColor value = externalValues.getColor(componentName + " Color");
                    if (value != null) {
                        abstractIndicator.setComponentColor(i, value.value());
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TAG - apply external variables");
        }
    }

    public AbstractIndicator getIndicator() {
        return indicator;
    }

}
