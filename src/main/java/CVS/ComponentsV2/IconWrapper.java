package CVS.ComponentsV2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

import CVS.LifecycleObject;

/**
	Wrapper for icons that records the location where the wrapped icon was last painted.
*/

public class IconWrapper 	extends LifecycleObject
						implements Icon
{
	/** The icon wrapped by this frame. */
	
	private Icon icon;
	
	/** Location of this icon in the container display surface. */
	
	private Rectangle bounds;
	
	public IconWrapper(Icon icon)
	{
		this.icon = icon;
		// The size is fixed here. Later changes to the icon size do not update bounds.
		this.bounds = new Rectangle(0, 0, this.getIconWidth(), this.getIconHeight());
	}
	
	/** Completely clears this wrapper for GC collection. */
	 
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;
		// After release the size is 0, and painting only records the location.
		this.icon = null;
		super.release();
	}
	
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
    	// The local copy avoids a null dereference if release runs between the check and the call.
    	Icon icon = this.icon;
    	if (icon != null)
    		icon.paintIcon(c, g, x, y);
        // The location is recorded even when there is no icon.
        bounds.setLocation(x, y);
    }

    @Override
    public int getIconWidth()
    {return this.icon == null ? 0 : icon.getIconWidth();}

    @Override
    public int getIconHeight()
    {return this.icon == null ? 0 : icon.getIconHeight();}

    /** Returns the bounds of the icon at the location where it was last painted. */
     	
    public Rectangle getIconBounds()
    {return bounds;}
}
