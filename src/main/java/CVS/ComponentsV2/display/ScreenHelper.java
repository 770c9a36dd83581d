/*
 * Lazily created singleton that answers questions about screens: insets, sizes, centers, usable
 * areas, font names, and which display best covers a rectangle. The constructor keeps the local
 * graphics environment only when ProductConfig reports neither console nor servlet mode. It keeps
 * a default device and configuration only when not headless. These defaults are used in place of
 * null configuration arguments, and setDevice replaces them. On failure some methods return fixed
 * fallback values, some report and fall back, and some let the exception reach the caller.
 */
package CVS.ComponentsV2.display;

import CVS.ProductConfig;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class ScreenHelper
{
    private static ScreenHelper instance = null;
    private final Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Null in console or servlet mode.
     */
    private GraphicsEnvironment environment;
    /**
     * Null in console or servlet mode and when headless; setDevice overwrites it together with
     * defaultConfig.
     */
    private GraphicsDevice defaultDevice;
    private GraphicsConfiguration defaultConfig;

    private ScreenHelper()
    {
        if (!ProductConfig.isConsoleOrServlet())
        {
            environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            if (!GraphicsEnvironment.isHeadless())
            {
                defaultDevice = environment.getDefaultScreenDevice();
                defaultConfig = defaultDevice.getDefaultConfiguration();
            }
        }
    }

    public static ScreenHelper getInstance()
    {
        if (instance == null)
        {
            instance = new ScreenHelper();
        }
        return instance;
    }

    /**
     * This method returns the inset values of the screen, 
     *    these would be the top and bottom height of the windows task bar for instance
     * @param GraphicsConfiguration gC
     * @return Insets insets
     */
    public Insets getScreenInsets(GraphicsConfiguration gC)
    {
        try
        {
            // A null argument uses the default configuration. If that is also null or the toolkit
            // throws, zero insets are returned.
            if (gC == null)
            {
                gC = this.defaultConfig;
            }
            return toolkit.getScreenInsets(gC);
        }
        catch (Exception e)
        {
            return new Insets(0, 0, 0, 0);
        }
    }

    /**
     * This method gets the current screen size.
     */
    public Dimension getScreenSize(GraphicsConfiguration gC)
    {
        try
        {
            if (gC == null)
            {
                gC = this.defaultConfig;
            }
            // Full bounds, taskbar included. Any failure, such as a null default configuration,
            // falls through to 800x600.
            return gC.getBounds().getSize();
        }
        catch (Throwable t)
        {
        }
        return new Dimension(800, 600);
    }

    /**
     * Finds the center of the screen taking into account the screen inset values 
     *    of the given Component
     * @param Component component
     * @return Point point
     */
    public Point getScreenCenter(Component component)
    {
        Point point = null;

        try
        {
            // Uses the default configuration of the device the component is on and shrinks its
            // bounds by the insets. Example: bounds (1920,0,1920,1080) with a 40-pixel bottom
            // inset give usable (1920,0,1920,1040) and center (2880,520). A null component, or one
            // with no configuration yet, yields null.
            if (component != null)
            {
                GraphicsConfiguration gc = component.getGraphicsConfiguration().getDevice().getDefaultConfiguration();
                Insets insets = getScreenInsets(gc);

                Rectangle rectReal = gc.getBounds();
                Rectangle rectUserUsable = new Rectangle(
                        rectReal.x + insets.left,
                        rectReal.y + insets.top,
                        rectReal.width - (insets.left + insets.right),
                        rectReal.height - (insets.top + insets.bottom)
                );

                point = new Point(rectUserUsable.width / 2 + rectUserUsable.x,
                        rectUserUsable.height / 2 + rectUserUsable.y);
            }
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex, this.getClass(), "Getting screen center point");
        }

        return point;
    }

    /**
     * This method returns the usable area of the screen, 
     *    that is the screen minus the taskbar for instance
     */
    public Rectangle getUsableBounds(GraphicsConfiguration config)
    {
        // Same inset arithmetic as getScreenCenter but without a catch; a null config with no
        // default throws NullPointerException to the caller.
        if (config == null)
        {
            config = this.defaultConfig;
        }
        Rectangle bounds = config.getBounds();
        Insets insets = getScreenInsets(config);

        int x = bounds.x + insets.left;
        int y = bounds.y + insets.top;
        int width = bounds.width - insets.left - insets.right;
        int height = bounds.height - insets.top - insets.bottom;
        return new Rectangle(x, y, width, height);
    }

    public Point getScreenLocation(GraphicsConfiguration config)
    {
        // Top-left corner in virtual desktop coordinates; a null config is not replaced by the
        // default here.
        return config.getBounds().getLocation();
    }

    /**
     *  get font names
     */
    public String[] getAvailableFontNames()
    {
        try
        {
            // environment is null in console or servlet mode; the exception that follows is
            // reported and the five Java logical font names are returned instead.
            return environment.getAvailableFontFamilyNames();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "CVSScreen - getAvailableFontFamilyNames()");
            String[] names = {"Serif", "SansSerif", "Monospaced", "Dialog", "DialogInput"};
            return names;
        }
    }

    /**
     * Picks the screen whose default bounds overlap the rectangle most. A zero overlap width or
     * height is raised to 1, so a screen touching on one axis scores its overlap length on the
     * other, and a screen missing entirely scores 1. Only a strictly larger area replaces the
     * current best, so ties keep the earlier device. Example: rectangle (1800,100,400,300) against
     * screens (0,0,1920,1080) and (1920,0,1920,1080) scores 120x300=36000 and 280x300=84000, so
     * the second screen wins.
     */
    public GraphicsDevice findDeviceForBounds(int x, int y, int width, int height)
    {
        GraphicsDevice[] devices = environment.getScreenDevices();
        GraphicsConfiguration config = null;
        GraphicsDevice bestDevice = null;
        Dimension overlapSize = null;
        Dimension tempSize = null;

        for (int i = 0; i < devices.length; i++)
        {
            config = devices[i].getDefaultConfiguration();
            Rectangle bounds = config.getBounds();
            if (overlapSize == null)
            {
                overlapSize = overlapSize(x, y, width, height, bounds.x, bounds.y, bounds.width, bounds.height);
                if (overlapSize.width == 0)
                {
                    overlapSize.width = 1;
                }
                if (overlapSize.height == 0)
                {
                    overlapSize.height = 1;
                }
                bestDevice = devices[i];
            }
            else
            {
                tempSize = overlapSize(x, y, width, height, bounds.x, bounds.y, bounds.width, bounds.height);
                if (tempSize.width == 0)
                {
                    tempSize.width = 1;
                }
                if (tempSize.height == 0)
                {
                    tempSize.height = 1;
                }
                if (tempSize.width * tempSize.height > overlapSize.width * overlapSize.height)
                {
                    overlapSize = tempSize;
                    bestDevice = devices[i];
                }
            }
        }

        if (bestDevice != null)
        {
            return bestDevice;
        }
        else
        {
            // Reached only when there are no screen devices.
            return defaultDevice;
        }

    }

    private Dimension overlapSize(int x1, int y1, int width1, int height1,
                                  int x2, int y2, int width2, int height2)
    {
        // Overlap along each axis, from the later start to the earlier end.
        int outerX = Math.max(x1, x2);
        int outerY = Math.max(y1, y2);

        // Example: spans starting at 0 with width 1920 and at 1800 with width 400 give
        // min(1920,2200)-1800 = 120; spans that are apart give a negative value, clamped to 0.
        int overlapWidth = Math.max(0, Math.min(x1 + width1, x2 + width2) - outerX);
        int overlapHeight = Math.max(0, Math.min(y1 + height1, y2 + height2) - outerY);

        return new Dimension(overlapWidth, overlapHeight);
    }

    public void setDevice(GraphicsDevice defaultDevice)
    {
        this.defaultDevice = defaultDevice;
        // A null device throws here; afterwards every method given a null configuration uses this
        // device's default configuration.
        this.defaultConfig = defaultDevice.getDefaultConfiguration();
    }

    public GraphicsConfiguration getConfiguration()
    {
        return defaultConfig;
    }

}
