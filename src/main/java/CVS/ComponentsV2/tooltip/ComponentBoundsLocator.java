package CVS.ComponentsV2.tooltip;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class ComponentBoundsLocator extends PointLocator {

    @Override
    public Point locate(MouseEvent e) {
        Component component = e.getComponent();
        Rectangle bounds = component.getBounds();
        // x is relative to the component, and bounds.height is its bottom edge in the
        // component's coordinates.
        Point p = new Point(e.getX(), bounds.height);
        return p;
    }
}
