/*
 * Keeps one sensitive point named "Point" and one arrow primitive named "Pointer" at the same
 * position. updatePrimitiveLayout copies the arrow's position to the point, and updatePointLayout
 * copies the point's position to the arrow. In drawing mode, the first drag start places both and
 * switches the tool out of drawing mode. The editor shows copies of the arrow's own properties,
 * and edits are written back to the arrow by name.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ArrowShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.util.Enumeration;

/**
 * Places a pointer shape at the point clicked by the user.
 */

public class PointerTool extends AbstractPrimitive {

    public PointerTool (String name, ChartContainer host) {
        super (name, host);
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog (Messages.getMessage ("Charts", "Pointer Properties"), getProperties());
    }

    @Override
    public void updatePrimitiveLayout() {
        // Both layout methods depend on the names "Pointer" and "Point" created in
        // createPrimitives and createPoints; renaming either breaks these lookups.
        ArrowShape pointer = (ArrowShape) getPrimitive ("Pointer");
        SensitivePoint point = getPoint ("Point");
        point.setX (pointer.getX());
        point.setY (pointer.getY());
    }

    @Override
    public void updatePointLayout() {
        SensitivePoint point = getPoint ("Point");
        ArrowShape pointer = (ArrowShape) getPrimitive ("Pointer");
        pointer.setX (point.getX());
        pointer.setY (point.getY());
    }

    @Override
    protected void beginPointDrag (SensitivePoint point, int x, int y) {
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        Coordinates scale = getScale();
        
        // x is converted with the stick mode to a scaled value and y with the value mode to a
        // percent, the same conversion used when the pointer is first placed.
        double xScale = scale.toScaledValue (stickMode, x);
        double yScale = scale.toPercent (valueMode, y);

        // Both the arrow and the point are set here, so no updatePointLayout call is needed to
        // keep them matched.
        ArrowShape pointer = (ArrowShape) getPrimitive ("Pointer");
        pointer.setX (xScale);
        pointer.setY (yScale);

        point.setX (xScale);
        point.setY (yScale);
    }

    @Override
    protected void createPoints() {
        addPoint (new SensitivePoint (this, "Point", getStickMode(), getValueMode()));
    }

    @Override
    protected void createPrimitives() {
        addPrimitive (new ArrowShape (this, "Pointer", getStickMode(), getValueMode()));
    }

    @Override
    protected void visitProperties (PropertyVisitor visitor) {
        super.visitProperties (visitor);
        PropertyListener handler = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyContainer props = getPrimitive ("Pointer").getProperties();

        Property p;
        Enumeration e = props.propertyNames();

        while (e.hasMoreElements()) {
            // Each visited property is a copy with the handler attached, so editing it leaves the
            // arrow unchanged until onPropertyChanged stores it back.
            p = factory.copyProperty (props.getProperty ((String)e.nextElement()));
            p.addChangeListener (handler);
            visitor.visit (p);
        }
    }

    @Override
    protected void onPropertyChanged (Property p) {
        // Get the properties and set their values
        PropertyContainer props = getPrimitive ("Pointer").getProperties();

        // Names the arrow knows go to the arrow; other names, such as those added by
        // super.visitProperties, go to the base class.
        if (props.getProperty (p.getName()) != null) {
            props.setProperty (p.getName(), p);
        } else {
            super.onPropertyChanged (p);
        }
    }

    @Override
    protected void applyColor (PropertyContainer model, Color color) {
        Color fillColor, strokeColor;

        // Fill and stroke both start as red. On a light background (not dark) both become the
        // darker red; on a dark background both stay plain red.
        fillColor = Color.RED;
        strokeColor = Color.RED;

        if (!ColorUtil.isDark (color)) {
            fillColor = ColorUtil.darker (fillColor);
            strokeColor = fillColor;
        }

        model.getProperty ("Color").setValue (strokeColor);
        model.getProperty ("Fill Color").setValue (fillColor);
    }

    @Override
    public boolean handleMouseDragStart (int x, int y) {
        // Mode 2 is the drawing mode
        if (getMode() != 2) {
            return super.handleMouseDragStart (x, y);
        }

        // Calc the scale values
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        Coordinates scale = getScale();
        // Mode 2 ends after this single placement: the arrow and point move to the pressed
        // position, bounds are invalidated, and mode 1 is set. Later drags therefore go to the
        // base class.
        double xScale = scale.toScaledValue (stickMode, x);
        double yScale = scale.toPercent (valueMode, y);

        // Update pointer drawn
        ArrowShape pointer = (ArrowShape) getPrimitive ("Pointer");
        pointer.setX (xScale);
        pointer.setY (yScale);

        // Update underlying point
        SensitivePoint point = getPoint ("Point");
        point.setX (xScale);
        point.setY (yScale);

        // Update bounds!
        invalidateBounds();

        // Leave the drawing mode
        setMode ((byte) 1);
        return true;    // Done
    }

    @Override
    public boolean isInteractive() {
        return false;
    }
}
