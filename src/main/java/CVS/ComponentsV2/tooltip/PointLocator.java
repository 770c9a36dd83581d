/*
 * Maps a mouse event to a point; each subclass chooses which point.
 */
package CVS.ComponentsV2.tooltip;

import java.awt.Point;
import java.awt.event.MouseEvent;

public abstract class PointLocator {
    public abstract Point locate(MouseEvent e);
}
