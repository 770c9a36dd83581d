/*
 * Locator that answers every mouse event with a null point.
 */
package CVS.ComponentsV2.tooltip;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class NullLocator extends PointLocator {
    @Override
    public Point locate(MouseEvent e) {
        return null;
    }
}
