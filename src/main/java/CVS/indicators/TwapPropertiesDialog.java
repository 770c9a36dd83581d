/*
 * Properties dialog for TwapIndicator that makes the Length property editable only while Interval
 * is set to Length. When the property group is created, the dialog listens to its model and
 * applies the rule once for the current Interval. When the group is released, it stops listening
 * and drops the group.
 */
package CVS.indicators;

import CVS.util.ErrorReporter;
import CVS.properties.Property;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorPropertiesDialog;

public class TwapPropertiesDialog
        extends IndicatorPropertiesDialog
        implements PropertyListener {
    /**
     * Set only between createPropertyHandle and releasePropertyHandle; propertyChanged does
     * nothing while it is null.
     */
    private PropertyGroup computationProperties;

    public TwapPropertiesDialog(TwapIndicator indicator) {
        super(indicator);
    }

    @Override
    protected PropertyGroup createPropertyHandle(AbstractIndicator indicator) {
        PropertyGroup pGroup = super.createPropertyHandle(indicator);
        try {
            pGroup.getModel().addChangeListener(this);
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "TWAP - create computation properties");
        }
        // Must be assigned before the initial propertyChanged call below, which would otherwise
        // return early and leave Length's enabled state unset.
        computationProperties = pGroup;
        try {
            propertyChanged(pGroup.getModel().getProperty("Interval"));
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "TWAP - init computation properties");
        }
        return pGroup;
    }

    @Override
    protected void releasePropertyHandle(PropertyGroup handle) {
        try {
            handle.getModel().removeChangeListener(this);
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "TWAP - release computation properties");
        }
        // Clearing the group turns any late notification into a no-op.
        computationProperties = null;
        super.releasePropertyHandle(handle);
    }

    @Override
    public void propertyChanged(Property property) {
        try {
            PropertyGroup pGroup = computationProperties;
            if (pGroup == null) return;
            // Only Interval changes matter, and its value is compared through its string form.
            if (property.getName().equals("Interval")) {
                // the length is only editable while the interval is set to "Length"
                Property prop = pGroup.getModel().getProperty("Length");
                if (property.getValue().toString().equals("Length")) {
                    prop.setDisabled(false);
                } else prop.setDisabled(true);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "TWAP - computation property changed");
        }
    }
}
