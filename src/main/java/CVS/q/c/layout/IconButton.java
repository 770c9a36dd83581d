package CVS.q.c.layout;

import CVS.IconLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class IconButton extends Region
{
	/**
	 * White at alpha 40 of 255, a faint overlay drawn over a pressed icon.
	 */
	private static final Color highlight= new Color(255, 255, 255, 40);
	private String label;
	private ImageIcon icon;
	
	/**
	 * Creates a new instance of IconButton  
	 */
	public IconButton(String a_label)
	{
		super();
		this.label= a_label;
		{
			// label is already set, so the override loads a 16x16 icon here.
			setSize(16, 16);
		}
	}
	/**
	 * @overridden
	 * @see Region#release()
	 */
	@Override
	public void release() 
	{
		if (isReleased2())
			return;
		this.label= null;
		this.icon= null;
		super.release();
	}
	/**
	 * @overridden
	 * @see Region#shouldPaintBorder()
	 */
	@Override
	protected boolean shouldPaintBorder()
	{
		return false;
	}
	/**
	 * @overridden
	 * @see Region#shouldPaintFill()
	 */
	@Override
	protected boolean shouldPaintFill()
	{
		return false;
	}
	/**
	 * @overridden
	 * @see Region#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics a_graphics)
	{
		// Checks enabled and a loaded icon, not visibility or release. The icon is loaded by
		// setSize, so call setSize after setLabel for it to be painted.
		if (!isEnabled() || icon == null) return;
		Graphics2D g= (Graphics2D)a_graphics;
		Rectangle b= this.getBounds();
		g.drawImage(
				icon.getImage(), 
				b.x, b.y, 
				null);
		if (isPressed())
		{
			Color old= g.getColor();
			g.setColor(highlight);
			g.fillOval(b.x, b.y, b.width, b.height);
			g.setColor(old);
		}
	}
	/**
	 * @overridden
	 * @see Region#setSize(int, int)
	 */
	@Override
	public void setSize(int width, int height)
	{
		int oldW= getWidth();
		int oldH= getHeight();
		super.setSize(width, height);
		// Without a label no icon is loaded.
		if (label == null)
			return;
		// Reloads only when the size changed or no icon is loaded.
		if (icon != null
				&& oldW == width
				&& oldH == height)
			return;
		icon= IconLoader.loadIconSized(
				label, (float)width, (float)height);
	}
	/**
	 * @param a_label
	 */
	public void setLabel(String a_label)
	{
		if (a_label == null) return;
		this.label= a_label;
		// The icon is reloaded on the next setSize.
		icon= null;
	}

}
