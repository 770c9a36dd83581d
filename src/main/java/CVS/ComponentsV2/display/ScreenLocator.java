/*
 * Eagerly created singleton that picks the screen best matching a rectangle. Each device is scored
 * by its overlap area, or by its negative center distance when there is no overlap, so a rectangle
 * off every screen goes to the nearest one. Building it also builds a ScreenOverlayManager, which
 * creates an overlay window for each screen.
 */
package CVS.ComponentsV2.display;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class ScreenLocator
{
    private static ScreenLocator instance = new ScreenLocator();
    private ScreenOverlayManager overlayManager = new ScreenOverlayManager();

    private ScreenLocator()
    {
    }

    public static ScreenLocator getInstance()
    {
        return instance;
    }

    public GraphicsDevice findDevice(Rectangle targetBounds)
    {
        GraphicsEnvironment ge = null;
        GraphicsDevice bestDevice = null;
        long overlapArea = 0;
        long bestOverlapArea = Long.MIN_VALUE;

        ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (GraphicsDevice curDevice : ge.getScreenDevices())
        {
            Rectangle bounds = curDevice.getDefaultConfiguration().getBounds();
            overlapArea = this.overlapArea(bounds, targetBounds);
            if (overlapArea == 0)
            {
                overlapArea = -this.centerDistance(bounds, targetBounds);
            }

            // Strictly greater keeps the earlier device on ties; with no screens the result is
            // null.
            if (bestDevice == null || overlapArea > bestOverlapArea)
            {
                bestDevice = curDevice;
                bestOverlapArea = overlapArea;
            }
        }

        return bestDevice;
    }

    private long overlapArea(Rectangle rect1, Rectangle rect2)
    {
        long intersectionArea = 0;
        if (rect1.intersects(rect2))
        {
            Rectangle intersection = rect1.intersection(rect2);
            // width times height is multiplied as int and only then widened to long.
            intersectionArea = intersection.width * intersection.height;
        }

        return intersectionArea;
    }

    /**
     * Euclidean distance between the centers, rounded to whole pixels; centers 300 apart in x and
     * 400 apart in y give 500.
     */
    public long centerDistance(Rectangle rect1, Rectangle rect2)
    {
        double deltaX = rect1.getCenterX() - rect2.getCenterX();
        double deltaY = rect1.getCenterY() - rect2.getCenterY();

        // get the distance between the centers of both rectangles
        return Math.round(Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));
    }

    public Rectangle getScreenBounds(Component c)
    {
        // The bounds are relative to the parent. If the component is not showing,
        // getLocationOnScreen throws and they are returned unchanged.
        Rectangle r = c.getBounds();
        try
        {
            r.setLocation(c.getLocationOnScreen());
        }
        catch (Throwable t)
        {
        }
        return r;
    }
}
