package CVS.chart;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Host component of floating chart boxes: repaints or refreshes a region, and gives its order
 * chart module.
 */
interface ComponentBounds {
    Component getComponent();
    Rectangle getBounds();
    void repaint(int x, int y, int width, int height);
    void invalidate(int x, int y, int width, int height);
    OrderChartModule getChartModule();
}
