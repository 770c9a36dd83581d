/*
 * Tool button that draws an image loaded by name. By default the image is rescaled to the button
 * size minus a 2 px margin. setSize recomputes the icon area and, when scaling is on, rescales the
 * drawn icon; setLocation then positions the icon from that area. If the loader returns null, each
 * icon step is skipped and only the button is painted.
 */
package CVS.q.c.j.widget;

import CVS.IconLoader;
import CVS.chart.InteractionMode;
import CVS.util.ImageTools;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

class IconWidget extends ToolButton {
	private ImageIcon icon;
	private ImageIcon sourceIcon;
	private Rectangle iconBounds;
	private boolean scaleToBounds;

	public IconWidget(String name,String iconName) {
		this(name, iconName, true);
	}
	
	public IconWidget(String name,String iconName, boolean scaleToBounds) {
		super(name);
		icon = IconLoader.loadIcon(iconName);
		// The loaded icon is kept apart from the drawn one and serves as the scaling source.
		sourceIcon = icon;
		iconBounds = new Rectangle();
		this.scaleToBounds = scaleToBounds;
	}
	
	@Override
	public void setLocation(int x,int y) {
		super.setLocation(x,y);
		// The offset uses the icon area from the latest setSize, and setBounds calls setLocation
		// before setSize. Centring therefore reflects the previous size.
		if (icon != null) {
			// center the icon inside the padded area
			iconBounds.setLocation(x + 1 + 1 + (iconBounds.width / 2 - icon.getIconWidth() / 2), 
					y + 1 + 1 + (iconBounds.height / 2 - icon.getIconHeight() / 2));
		}
	}
	
	@Override
	public void setSize(int width,int height) {
		super.setSize(width, height);
		// A 21x21 button gives a 19x19 icon area.
		if (icon != null) iconBounds.setSize(width - 2,
				height - 2);
		
		if (icon != null && scaleToBounds) {
			// This replaces the icon; each setSize scales from the originally loaded image.
			icon = ImageTools.scaleIcon(sourceIcon, iconBounds.width, iconBounds.height);
		}
	}
	
	@Override
	public void paint(Graphics graphics,InteractionMode mode) {
		// Visibility and bounds are checked before the button is painted, so a hidden or released
		// widget draws nothing at all.
		if (!isVisible()) return;
		if (getBounds() == null) return;
						
		super.paint(graphics, mode);
		
		if (icon != null) {
			Graphics2D g2 = (Graphics2D)graphics;
			Object prevAAVal = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    
		    int midx = (iconBounds.x);
		    int midy = (iconBounds.y);
			
		    // The fill colour is passed as the background for transparent pixels, so a subclass's
		    // fill colour shows through the icon.
		    g2.drawImage(icon.getImage(), midx, midy, getFillColor(), null);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,prevAAVal);
		}		
	}
	
	@Override
	public void setDefaultSize() {
		setSize(21, 21);
	}
}
