package CVS.ComponentsV2.window;

import CVS.AppIcons;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * JFrame implementation of WindowContent.
 */
public class ContentFrame extends JFrame implements WindowContent
{
    /**
     * Listeners are notified in insertion order, and duplicates are kept.
     */
    private final Vector listeners; // <WindowLifecycleListener>
    private final boolean fillScreen;
    private boolean disposed;
    private FrameWindowListener windowListener;

    /**
     * Creates the frame and installs its content on the event thread.
     * 
     * @param title -
     *            the title of this frame's window
     */
    public ContentFrame(String title, GraphicsConfiguration gc, boolean fillScreen, PopupContent content)
    {
        super(title, gc);
        final List icons = AppIcons.getInstance().getIconImages();
        // Icons are set only when some exist; otherwise the platform default stays.
        if (icons != null && !icons.isEmpty())
        {
            setIconImages(icons);
        }
        this.fillScreen = fillScreen;
        disposed = false;
        listeners = new Vector(1);
        windowListener = new FrameWindowListener(this); // just one listener that always gets attached.
        addWindowListener(windowListener);
        // Content and the first centring are applied through a task passed to invokeNowOrLater
        // rather than directly.
        SwingUtils.invokeNowOrLater(new FrameContentTask(this, content));
    }
    
    @Override
    public void showLater()
    {
        SwingUtils.invokeNowOrLater(new DeferredFrameShowLater(this));
    }

    /**
     * The frame is centred in the usable screen area for its own graphics configuration.
     */
    final void centerOnScreen()
    {
        final Rectangle screenbounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
        placeAt(screenbounds.x + (screenbounds.width >> 1), screenbounds.y + (screenbounds.height >> 1));
    }

    @Override
    public void release()
    {
        if (disposed)
        {
            return;
        }
        // Once set, later showDeferred and recenter calls return at once.
        disposed = true;
        setContentPane(new ComponentPanel());
        removeWindowListener(windowListener);
        windowListener = null;
        listeners.clear();
        try
        {
            // Errors from dispose are ignored so that release always finishes.
            dispose();
        }
        catch (Throwable t)
        {
        }
    }

    @Override
    public void addLifecycleListener(WindowLifecycleListener listener)
    {
        listeners.addElement(listener);
    }

    @Override
    public void removeLifecycleListener(WindowLifecycleListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * A listener that throws is reported, and the remaining listeners are still notified.
     */
    final void notifyOpened()
    {
        // Notify all listeners about our opening.
        for (int i = 0; i < listeners.size(); i++)
        {
            WindowLifecycleListener listener = (WindowLifecycleListener) listeners
                .elementAt(i);
            try
            {
                listener.onOpened();
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "ComponentsV2/WindowContent/Frame - windowOpened");
            }
        }
    }

    final void notifyClosed()
    {
        // Notify all listeners about our going down.
        for (int i = 0; i < listeners.size(); i++)
        {
            WindowLifecycleListener listener = (WindowLifecycleListener) listeners
                .elementAt(i);
            try
            {
                listener.onClosed();
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "ComponentsV2/WindowContent/Frame - windowClosed");
            }
        }
    }

    /**
     * newx and newy are the wanted centre. A frame that is still 0x0 uses its preferred size
     * instead.
     */
    private void placeAt(int newx, int newy)
    {
        final Rectangle screenbounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
        int width = getWidth();
        int height = getHeight();
        if (width == 0 && height == 0)
        {
            final Dimension size = getPreferredSize();
            if (size != null)
            {
                width = size.width;
                height = size.height;
            }
        }

        int x = newx - (width >> 1);
        int y = newy - (height >> 1);

        // fillScreen ignores the requested centre and takes the whole usable screen area.
        if (fillScreen)
        {
            width = screenbounds.width;
            height = screenbounds.height;
            x = screenbounds.x;
            y = screenbounds.y;
        }

        // If the new x and y dimensions
        // would cause the frame's
        // trailing edge to go off
        // the right or bottom side of the screen,
        // then pull it in.
        if (x + width > screenbounds.x + screenbounds.width)
        {
            x = screenbounds.x + screenbounds.width - width;
        }
        if (y + height > screenbounds.y + screenbounds.height)
        {
            y = screenbounds.y + screenbounds.height - height;
        }

        // If adjusting to the right side of the
        // screen causes the frame to intersect
        // the left edge of the screen, then pull it
        // over so that the left edge is at left.
        if (x < screenbounds.x)
        {
            // These checks run after the right and bottom clamps, so a frame larger than the
            // screen is pinned to the left or top.
            x = screenbounds.x;
        }
        if (y < screenbounds.y)
        {
            y = screenbounds.y;
        }

        setBounds(x, y, width, height);
    }

    /**
     * This only packs and centres on screen; setVisible is not called here.
     */
    final void showDeferred()
    {
        if (disposed)
        {
            return;
        }

        // If we're being told to favor deferred posting of the frame
        // and we're not already visible, post the request for turning
        // us on for real later.
        if (showMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible())
        {
            // DeferredFrameShow calls back into this method, so the request is queued again until
            // the frame is visible.
            SwingUtils.invokeLater(new DeferredFrameShow(this));
        }
        else
        // Otherwise pack the frame and position it immediately
        {
            pack();
            centerOnScreen();
        }
    }

    @Override
    public void recenter()
    {
        if (disposed)
        {
            return;
        }

        // Defer while not yet visible; otherwise pack and recenter on the current bounds.
        if (showMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible())
        {
            // The task calls recenter again, so this repeats until the frame is visible.
            SwingUtils.invokeLater(new DeferredFrameRecenter(this));
        }
        else
        {
            pack();
            final Rectangle bounds = getBounds();
            // The current centre is kept, so a size change from pack grows or shrinks around it.
            placeAt(bounds.x + (bounds.width >> 1), bounds.y + (bounds.height >> 1));
        }
    }

    private ShowMode showMode = ShowMode.EXECUTE_WHEN_CALLED;

    @Override
    public void setShowMode(ShowMode mode)
    {
        showMode = mode;
    }

    /**
     * Sets the close operation of this frame.
     * @param operation
     */
    @Override
    public void setCloseOperation(int operation)
    {
        super.setDefaultCloseOperation(operation);
    }
    
    /**
     * Sets the minimum size of this frame.
     * @param d
     */
    @Override
    public void setMinSize(Dimension d)
    {
        this.setMinimumSize(d);
    }
    
    /**
     * Sets the location relative to the component.
     * @param c
     */
    @Override
    public void alignTo(Component c)
    {
        super.setLocationRelativeTo(c);
    }
}
