package CVS.q.c.layout;

import CVS.LifecycleObject;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A rectangular area that hits only while enabled. Fill, border and colors are adjustable through
 * setColors.
 */
public abstract class Region extends LifecycleObject
{
	private static final Color DEFAULT_OUTLINE= Color.BLACK;
	private static final Color DEFAULT_FILL= Color.WHITE;
	private static final Color DEFAULT_BORDER= Color.BLACK;
	private Rectangle bounds;
	private boolean pressed= false;
	private boolean hovered= false;
	/**
	 * Starts disabled, so nothing paints or hits until setEnabled(true) is called.
	 */
	private boolean enabled= false;
	private boolean visible= true;
	private Color fillColor;
	private Color outlineColor;
	private Color borderColor;
	private Color hoverColor;
	private int zOrder;
    /**
     * Creates a new instance of Region  
     */
    public Region()
    {
    	this.bounds= new Rectangle();
    	this.fillColor= DEFAULT_FILL;
    	this.outlineColor= DEFAULT_OUTLINE;
    	this.borderColor= DEFAULT_BORDER;
    }
	@Override
	public void release()
	{
		if (isReleased2())
			return;
		super.release();
		// bounds is null from here on, so methods that read it must not be called after release.
		this.bounds= null;
	}
	/**
	 * Sets the colors; an outline or border equal 
	 * to the fill is replaced by a contrasting one.
	 */
	public void setColors(
			Color a_fill, Color a_outline, Color a_border)
	{
		this.fillColor= a_fill;
		// hoverColor is set only here and is used as the fill while pressed.
		this.hoverColor= ColorUtil.adjust(
				fillColor, 10);
		Color a_out= a_outline;
		// a_outline and a_border must be non-null, because equals is called on them.
		if (a_out.equals(a_fill))
			a_out= ColorUtil.contrast(a_out);
		this.outlineColor= a_out;
		Color a_bor= a_border;
		if (a_bor.equals(a_fill))
			a_bor= ColorUtil.contrast(a_bor);
		this.borderColor= a_bor;
	}
	/**
	 * 
	 * @return the outlineColor
	 */
	public Color getOutlineColor()
	{
		return outlineColor;
	}
	/**
	 * 
	 * @return the fillColor
	 */
	public Color getFillColor()
	{
		return fillColor;
	}
	public boolean isPressed()
	{
		return pressed;
	}
	/**
	 * Sets the enabled
	 * @param a_enabled the enabled to set
	 * 
	 */
	public void setEnabled(boolean a_enabled)
	{
		this.enabled= a_enabled;
	}
	public boolean isEnabled()
	{
		return enabled;
	}
	/**
	 * 
	 * @param b the visible to set
	 */
	public void setVisible(boolean b)
	{
		this.visible= b;
	}
	/**
	 * 
	 * @return whether this region is visible, enabled and not released
	 */
	public boolean isDisplayed()
	{
		return visible
				&& enabled
				&& !isReleased2();
	}
	/**
	 * Gets the bounds
	 * 
	 * @return Returns a Rectangle
	 */
	public Rectangle getBounds()
	{
		return bounds;
	}
	public void setLocation(
			int a_x, int a_y)
	{
		bounds.setLocation(a_x, a_y);
	}
	public void setSize(
			int a_width, int a_height)
	{
		bounds.setSize(a_width, a_height);
	}
	public void setWidth(
			int a_width)
	{
		bounds.width= a_width;
	}
	public int getWidth()
	{
		return bounds.width;
	}
	public int getHeight()
	{
		return bounds.height;
	}
	/**
	 * Sets the zOrder
	 * @param a_zorder the zOrder to set
	 * 
	 */
	public void setZOrder(int a_zorder)
	{
		this.zOrder= a_zorder;
	}
	public int getZOrder()
	{
		return zOrder;
	}
	public boolean contains(int a_x, int a_y)
	{
		return bounds.contains(a_x, a_y);
	}
	public void paint(Graphics a_graphics)
	{
		if (!isDisplayed())
			return;
		Graphics2D g= (Graphics2D)a_graphics;
		Color c= g.getColor();
		if (shouldPaintFill())
		{
			// A pressed region fills with hoverColor, which stays null until setColors has run.
			if (pressed)
			{
				g.setColor(hoverColor);
			}
			else
			{
				g.setColor(fillColor);
			}
			g.fillRect(
					bounds.x, bounds.y, bounds.width, bounds.height);
		}
		if (shouldPaintBorder())
		{
			g.setColor(borderColor);
			g.drawRect(
					bounds.x, bounds.y, bounds.width, bounds.height);
		}
		// Restores the caller's color.
		g.setColor(c);
	}
	protected boolean shouldPaintBorder()
	{
		return true;
	}
	protected boolean shouldPaintFill()
	{
		return true;
	}
	public boolean pressAt(int x, int y)
	{
		// Sets hovered only. pressed changes only in releaseAt and clickAt.
		hovered= hitTest(x, y);
		return hovered;
	}
	public boolean isHitPress(
			int a_x, int a_y)
	{
		return hitTest(a_x, a_y);
	}
	public boolean isHitDrag(
			int a_x, int a_y)
	{
		return hitTest(a_x, a_y);
	}
	public boolean isHitRelease(
			int a_x, int a_y)
	{
		return hitTest(a_x, a_y);
	}
	public boolean isHitMove(
			int a_x, int a_y)
	{
		return hitTest(a_x, a_y);
	}
	public boolean releaseAt(int x, int y)
	{
		pressed= hitTest(x, y);
		return pressed;
	}
	public boolean clickAt(int a_x, int a_y)
	{
		pressed= hitTest(a_x, a_y);
		return pressed;
	}
	/**
	 * The radius is ignored. This is the plain enabled-and-inside test.
	 */
	public boolean isHitRadius(
			int a_x, int a_y, int a_radius)
	{
		return hitTest(a_x, a_y);
	}
	/**
	 * A point hits only when this region is 
	 * enabled and the point lies in its bounds.
	 */
	private boolean hitTest(
			int a_x, int a_y)
	{
		return isEnabled()
				&& contains(a_x, a_y);
	}

	/**
	 * Sets the hover state that pressAt otherwise takes from a hit test.
	 */
	public void setHovered(boolean a_hovered)
	{
		hovered= a_hovered;
	}

}
