/*
 * Makes a fillable shape whose filling follows a "Fill Area" radio property. Filling is switched
 * on when the property is created, and afterwards it follows whether the value equals "ON".
 */
package CVS.chart.drawing;

import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

public class FillAreaOval extends FillableShape {
    public FillAreaOval(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
    }

    @Override
    protected void addProperties(PropertyVisitor propertyVisitor) {
        try {
            PropertyListener listener = this.getListener();
            PropertyFactory propertyFactory = PropertyFactory.getInstance();
            // The default "ON" matches setFilled(true), so the shape and the property agree from
            // the start.
            Property property = propertyFactory.radioProperty("Fill Area", "ON");
            this.setFilled(true);
            property.addChangeListener(listener);
            propertyVisitor.visit(property);
        } catch (Throwable t) {
            // A failure is reported rather than thrown, and the property may then be left
            // unregistered.
            ErrorReporter.report(t, this.getClass(), "Create properties set");
        }

    }

    @Override
    public void onPropertyChanged(Property property) {
        PropertyContainer container = this.getProperties();

        try {
            // Any value other than "ON" turns filling off; the check runs whichever property
            // changed.
            boolean fillState = container.getProperty("Fill Area").getValue().equals("ON");
            this.setFilled(fillState);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Component property changed");
        }

    }
}
