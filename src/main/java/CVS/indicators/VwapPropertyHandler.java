/*
 * Extends the indicator properties dialog so that the Length property is enabled only while
 * Interval is set to Length. When the handle is created, it registers itself as a change listener
 * on the property model and keeps the handle in a field that propertyChanged reads. On release it
 * removes the listener and clears the field, after which propertyChanged does nothing.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorPropertiesDialog;
import CVS.properties.Property;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

/**
 * Property handler for the VWAP indicator.
 */
public class VwapPropertyHandler extends IndicatorPropertiesDialog implements PropertyListener {
	/** Computation properties. */
	private PropertyGroup computation;

    public VwapPropertyHandler(VwapIndicator target) {
        super(target);
    }

    @Override
    protected PropertyGroup createPropertyHandle(AbstractIndicator target) {
        PropertyGroup propertyHandle = super.createPropertyHandle(target);
        try {
	        // listen to property changes
	        propertyHandle.getModel().addChangeListener(this);
        } catch (Throwable t) {
        	ErrorReporter.report(t, getClass(), "VWAP - create computation properties");
        }
        // Stored before the initial call below, since propertyChanged returns early while this
        // field is null.
        this.computation = propertyHandle;

        // set the initial enabled state
        try {
        	// Applies the enabled state for the current Interval value at once, rather than
        	// waiting for the first change event.
        	propertyChanged(propertyHandle.getModel().getProperty("Interval"));
        } catch (Throwable t) {
        	ErrorReporter.report(t, getClass(), "VWAP - init computation properties");
        }

        return propertyHandle;
    }

    @Override
    protected void releasePropertyHandle(PropertyGroup propertyHandle) {
        try {
            propertyHandle.getModel().removeChangeListener(this);
        } catch (Throwable t) {
        	ErrorReporter.report(t, getClass(), "VWAP - release computation properties");
        }
        // Clearing the field turns any later change event into a no-op.
        this.computation = null;
        super.releasePropertyHandle(propertyHandle);
    }

	@Override
	public void propertyChanged(Property property) {
		try {
			PropertyGroup propertyHandle = this.computation;
			if (propertyHandle == null) {
				return;
			}

			if (property.getName().equals("Interval")) {
				Property length = propertyHandle.getModel().getProperty("Length");
				// Any Interval value other than Length, including Session, Weeks, Months and
				// Years, disables the Length property.
				if (property.getValue().toString().equals("Length")) {
					length.setDisabled(false);
				} else {
					length.setDisabled(true);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "VWAP - computation property changed");
		}

	}

}
