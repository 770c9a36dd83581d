package CVS.ComponentsV2.window;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Abstraction of the windowing contract used by our library.
 */
public interface WindowContent
{
    /**
     * Is this window currently visible?
     * 
     * @return true if we are currently displaying on the screen
     */
    public boolean isVisible();

    /**
     * Set the overall visible state of the window.
     * 
     * @param visible -
     *            true to display, false to disappear
     */
    public void setVisible(boolean visible);

    /**
     * Assign the resizable state of this window.
     * 
     * @param resizable -
     *            true allows borders to be resized, false prevents resizing
     *            action.
     */
    public void setResizable(boolean resizable);

    /**
     * Add a lifecycle listener that is notified when our
     * window changes underlying visibility state.
     * 
     * @param listener -
     *            the individual interested in notifications
     */
    public void addLifecycleListener(WindowLifecycleListener listener);

    /**
     * Remove a previously added lifecycle listener.
     * 
     * @param listener -
     *            the individual no longer interested in notifications
     */
    public void removeLifecycleListener(WindowLifecycleListener listener);

    /**
     * Return the current bounds of this window.
     * 
     * @return Rectangle - the bounds of this window
     */
    public Rectangle getBounds();

    /**
     * Set the bounds of the window.
     * 
     * @param x -
     *            the x-dimension of the window in pixels
     * @param y -
     *            the y-dimension of the window in pixels
     * @param width -
     *            the width of the window
     * @param height -
     *            the height of the window
     */
    public void setBounds(int x, int y, int width, int height);

    /**
     * Recompute our location relative to the given component.
     * 
     * @param component -
     *            a possible component to use for positioning
     */
    public void alignTo(Component component);

    /**
     * Allow the window to recompute itself based on its current size.
     */
    public void recenter();

    /**
     * Specify the show mode for this window.
     * 
     * @param showMode -
     *            to delay or execute when requested
     */
    public void setShowMode(ShowMode showMode);

    /**
     * Set the title of the window.
     * 
     * @param titlekey -
     *            the window title
     */
    public void setTitle(String titlekey);

    /**
     * Return the currently assigned title.
     * 
     * @return String
     */
    public String getTitle();

    /**
     * Show the given window later.
     */
    public void showLater();
    
    /**
     * Dispose the underlying resources associated with the window.
     */
    public void release();
    
    /**
     * Move the window to the front of the stacks
     */
    public void toFront();
    
    /**
     * Assign the close operation for this window.
     *
     * @param operation
     */
    public void setCloseOperation(int operation);
    
    /**
     * Assign the "always on top" flag for this window.
     *
     * @param aot
     */
    public void setAlwaysOnTop(boolean aot);
    
    /**
     * Sets a minimum size for the window.
     * @param d
     */
    public void setMinSize(Dimension d);
}
