/*
 * Paints a favorites star icon at the graphics origin. Changing the size or the filled state
 * reloads the icons. The filled flag and the size choose one of four named icons, with the large
 * ones used above 16 pixels. That icon is loaded scaled to the size, and a second copy is
 * colorized with the fixed favorites color. Painting draws the colorized copy while hovered and
 * the plain one otherwise, then restores the color, stroke and rendering hints.
 */
package chart.toolbar;

import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.ImageIcon;

/**
 * Renders the favorites star icon used for tool items.
 * Supports filled and empty states and draws a variant colorized with a fixed favorites color while hovered.
 */
public class FavoritesStarRenderer 
{
	// Section: Constants (static)
	private static final Color favoritesColor = new Color(0x5E6D8A);

	// Section: Instance fields
	private boolean filled;
	private boolean hovered;
	private ImageIcon emptyIcon;
	private ImageIcon filledIcon;
	private int size;

	public FavoritesStarRenderer() 
	{
		// The size field starts at 0, so this call passes the equality guard and loads the small
		// empty star once.
		setSize(16);
	}

	/**
	 * Only picks the icon used by the next paint; it triggers no reload or repaint.
	 */
	public void setHovered(boolean hovered) 
	{
		this.hovered = hovered;
	}

	// Section: Configuration
	public void setFilled(boolean filled) 
	{
		this.filled = filled;
		// Reloads the icons even when the value is unchanged.
		updateIcons();
	}

	// Section: Painting
	public void paint(Graphics g) 
	{
		Graphics2D g2d = (Graphics2D) g;
		Stroke s = g2d.getStroke();
		Color c = g2d.getColor();
		RenderingHints h = g2d.getRenderingHints();
		try 
		{
			ImageIcon drawIcon = hovered ? filledIcon : emptyIcon;
			// If loading failed, the icon is null, so this throws; the failure is reported and
			// nothing is drawn.
			g2d.drawImage(drawIcon.getImage(), 0, 0, null);
		} 
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "Paint favorites star");
		}
		g2d.setColor(c);
		g2d.setStroke(s);
		g2d.setRenderingHints(h);
	}

	// Section: Sizing and icons
	public void setSize(int size) 
	{
		// An unchanged size skips reloading the icons.
		if (this.size == size) 
		{
			return;
		}
		this.size = size;
		updateIcons();
	}

	private void updateIcons() 
	{
		int sz = size;
		ImageIcon empty = null;
		ImageIcon filledIcon = null;
		try 
		{
			String icon;
			if (filled) 
			{
				// For example, a size of 16 picks a Small icon and a size of 24 picks a Large one.
				if (sz > 16) 
				{
					icon = "Favorites Star Filled Large";
				} 
				else 
				{
					icon = "Favorites Star Filled Small";
				}
			} 
			else if (sz > 16) 
			{
				icon = "Favorites Star Empty Large";
			} 
			else 
			{
				icon = "Favorites Star Empty Small";
			}
			empty = IconLoader.loadIconScaled(icon, sz);
			filledIcon = ImageTools.colorizeIcon(empty, favoritesColor);
		} 
		catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "Favorites Start Renderer - Update icons");
		}
		// On a load failure, both fields are replaced with null rather than keeping the earlier
		// icons.
		this.emptyIcon = empty;
		this.filledIcon = filledIcon;
	}
}
