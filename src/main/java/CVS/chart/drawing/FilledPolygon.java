/*
 * Makes a polygon whose fill switch, fill colour and opacity follow three properties, each
 * carrying the shared listener. onPropertyChanged dispatches on the changed property's name to the
 * matching setter. translate shifts every vertex and recomputes its axis ratios.
 */
package CVS.chart.drawing;

import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.awt.Color;

public class FilledPolygon extends FillableShape {
    public FilledPolygon(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
    }

    @Override
    public void release() {
        // The isReleased guard means a second call neither touches the listeners nor calls
        // super.release again.
        if (!this.isReleased()) {
            PropertyListener listener = this.getListener();
            PropertyContainer container = this.getProperties();
            container.getProperty("Fill Background").removeChangeListener(listener);
            container.getProperty("Background Transparency").removeChangeListener(listener);
            container.getProperty("Fill Color").removeChangeListener(listener);
            super.release();
        }
    }

    @Override
    protected void addProperties(PropertyVisitor propertyVisitor) {
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyListener listener = this.getListener();
        Property fillingMode = factory.boolProperty("Fill Background", false);
        fillingMode.addChangeListener(listener);
        propertyVisitor.visit(fillingMode);
        Property fillColor = factory.colorProperty("Fill Color", Color.WHITE);
        // At creation only the fill colour is pushed to the shape; filling and opacity are applied
        // only when their properties later change.
        this.setFillColor((Color) fillColor.getValue());
        fillColor.addChangeListener(listener);
        propertyVisitor.visit(fillColor);
        // Range 0..100, default 35.
        Property transparencyProperty = factory.intProperty("Background Transparency", 35, 0, 100);
        transparencyProperty.addChangeListener(listener);
        propertyVisitor.visit(transparencyProperty);
    }

    @Override
    public void onPropertyChanged(Property property) {
        String name = property.getName();
        if ("Fill Background".equals(name)) {
            this.setFilled((Boolean) property.getValue());
        } else if ("Fill Color".equals(name)) {
            this.setFillColor((Color) property.getValue());
        } else if ("Background Transparency".equals(name)) {
            // The percentage becomes a 0..1 opacity, so 35 gives 0.35. Names matching none of the
            // three branches are ignored.
            this.setOpacity((float) (Integer) property.getValue() / 100.0F);
        }

    }

    @Override
    public void translate(double translateX, double translateY) {
        // A hidden polygon is left where it is.
        if (!this.isHidden()) {
            double[] modelX = this.getXs();
            double[] modelY = this.getYs();
            int length = modelX.length;
            double[] screenX = new double[length];
            double[] screenY = new double[length];
            Coordinates coordinates = this.getCoordinates();

            // Each vertex is shifted in value space and its ratios are recomputed from the new
            // values, so setPoints receives values and ratios that agree.
            for (int i = 0; i < length; ++i) {
                modelX[i] = modelX[i] + translateX;
                modelY[i] = modelY[i] + translateY;
                screenX[i] = coordinates.valueToWidthRatio(modelX[i]);
                screenY[i] = coordinates.valueToRatio(modelY[i]);
            }

            this.setPoints(modelX, modelY, screenX, screenY);
        }
    }
}
