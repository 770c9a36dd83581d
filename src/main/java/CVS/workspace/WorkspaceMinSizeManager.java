package CVS.workspace;

import CVS.ComponentsV2.display.ScreenHelper;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Keeps the minimum size of the main workspaces window.
 * 
 */
class WorkspaceMinSizeManager extends LifecycleObject
{
    /**
     * Determines the minimum size in full mode: 1200x450, but no larger
     * than the smallest display.
     * 
     * @return the minimum size in full mode
     */
    private static Dimension computeMaxSize() 
    {
    	// initial values for widht and height
        Dimension s = new Dimension(1200, 450);
        
        // Without a display the 1200x450 default is used unchanged.
        if(GraphicsEnvironment.isHeadless()) 
        {
            return s;
        }
        
        try 
        {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] devices = env.getScreenDevices();
            // intersect the size of the window with the size of every display 
            for(GraphicsDevice device : devices) 
            {
                GraphicsConfiguration config = device.getDefaultConfiguration();
                Rectangle bounds = config.getBounds();
                // Width and height are clamped separately. Displays of 1024x768 and 1920x1080 give
                // 1024x450.
                s.width = Math.min(s.width, bounds.width);
                s.height = Math.min(s.height, bounds.height);
            }
        }
        catch(Throwable t) 
        {
            // On failure, the values clamped so far are kept.
            ErrorReporter.report(t, WorkspaceMinSizeManager.class, 
            					"Workspaces Frame Minimum Size Manager - "
            					+ "Determine minimum size " +
            					"for the main workspaces window");
        }
       
        return s;
    }
    
    public WorkspaceMinSizeManager(JFrame frame)
    {
        super();
        this.frame = frame;

        // The current minimum is a separate copy, so later in-place changes to it leave the full
        // size intact.
        this.maxSize = computeMaxSize();

        // start with the full mode size as the current minimum size
        this.minSize = new Dimension(this.maxSize.width, this.maxSize.height);

        // The full size is applied to the frame as soon as the manager is created.
        applyMinimumSize();
    }

    public void release()
    {
        if(isReleased2())
        {
            return;
        }

        this.frame = null;
        this.maxSize = null;
        this.minSize = null;

        super.release();
    }

    /**
     * Gets the current minimum width.
     * 
     * @return the expected width
     */
    public int getMinWidth()
    {
        return this.minSize.width;
    }

    /**
     * Gets the current minimum height.
     * 
     * @return the expected height
     */
    public int getMinHeight()
    {
        return this.minSize.height;
    }

    /**
     * Records whether the bounds read from the saved desktop can be used as they are.
     */
    public void setStoredBoundsValid(boolean valid)
    {
        this.storedBoundsValid = valid;
    }

    /**
     * Called before the window is first shown. Without usable saved bounds the window takes the
     * usable area of its screen; otherwise the loaded bounds are kept.
     */
    public void restoreBounds()
    {
        if (this.storedBoundsValid || this.frame == null)
        {
            return;
        }

        Rectangle usable = ScreenHelper.getInstance().getUsableBounds(this.frame.getGraphicsConfiguration());
        if (usable != null)
        {
            this.frame.setBounds(usable);
        }
    }

    /** Set by setStoredBoundsValid; false until a saved desktop supplied proper bounds. */
    private boolean storedBoundsValid;

    /**
     * Switches between the compact and the full minimum size.
     * 
     * @param compact true for the compact minimum size
     */
    public void setCompact(boolean compact)
    {
        int width, height;
        // The compact size is 300x200. Otherwise the full size from construction is used.
        if(compact)
        {
            width = 300;
            height = 200;
        }
        else
        {
            width = this.maxSize.width;
            height = this.maxSize.height;
        }

        this.minSize.width = width;
        this.minSize.height = height;
        applyMinimumSize();
    }

    /**
     * Switches to the compact minimum size.
     */
    public void resetToSmall()
    {
        //check if there is a need to update or window
        if(this.minSize.width == 300 && this.minSize.height == 200)
        {
            return;
        }

        // The check above skips this when the size is already 300x200, so the frame is not asked
        // to update for nothing.
        this.minSize.width = 300;
        this.minSize.height = 200;
        applyMinimumSize();
    }

    /**
     * Applies the minimum size to the frame.
     */
    private void applyMinimumSize()
    {
        // Does nothing once release() has dropped the size.
        if(this.minSize == null)
        {
            return;
        }

        this.frame.setMinimumSize(this.minSize);
    }

    private JFrame frame;
    private Dimension maxSize;
    private Dimension minSize;
}
