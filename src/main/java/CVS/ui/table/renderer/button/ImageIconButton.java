/*
 * A hand-painted icon button. The constructor loads the icon at size 16, and all four state icons
 * share it until setFont reloads it at a size derived from the font and tints one copy per scheme
 * colour. paint picks the icon from the hover and pressed flags, centres it in the cell and
 * records its position for hit-testing.
 */
package CVS.ui.table.renderer.button;

import CVS.IconLoader;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

public class ImageIconButton extends BaseButton {

	private final String iconPath;
	private ImageIcon selectedIcon;
	private ImageIcon hoverIcon;
	private ImageIcon selectedHoverIcon;
	private ImageIcon icon;
	private ColorScheme colors;

	ImageIconButton(String iconPath, ColorScheme colors) {
		this.iconPath = iconPath;
		this.colors = colors;
		icon = IconLoader.loadIconScaled(iconPath, 16.0F);
		// Until setFont runs, every state draws the same untinted icon.
		selectedIcon = icon;
		hoverIcon = icon;
		selectedHoverIcon = icon;
	}

	@Override
	public void paint(Graphics g, Rectangle boundingRect) {
		ImageIcon iconToDraw;
		if (isHover()) {
			if (isPressed()) {
				iconToDraw = selectedHoverIcon;
			} else {
				iconToDraw = hoverIcon;
			}
		} else {
			if (isPressed()) {
				iconToDraw = selectedIcon;
			} else {
				iconToDraw = icon;
			}
		}

		// Centring: for example, a cell 40 wide with a 16-wide icon gives x = (40 - 16) / 2 = 12.
		int x = (boundingRect.width - iconToDraw.getIconWidth()) / 2;
		int y = (boundingRect.height - iconToDraw.getIconHeight()) / 2;
		bounds.x = x;
		bounds.y = y;
		iconToDraw.paintIcon(null, g, x, y);
	}

	@Override
	public void setFont(Font font, Component component) {
		super.setFont(font, component);
		// A null icon makes this a no-op after the base stores the font.
		if (icon == null) {
			return;
		}
		int newSize = (int) SwingUtils2.linearScale(16,28, font.getSize());

		ImageIcon baseIcon = IconLoader.loadIconScaled(iconPath, newSize);
		// The normal colour tints the plain icon, the active colour the pressed icon, the text
		// colour the hover icon, and the disabled-text colour the pressed-hover icon.
		icon = ImageTools.colorizeIcon(baseIcon, colors.getNormalColor());
		selectedIcon = ImageTools.colorizeIcon(baseIcon, colors.getActiveColor());
		hoverIcon = ImageTools.colorizeIcon(baseIcon, colors.getTextColor());
		selectedHoverIcon = ImageTools.colorizeIcon(baseIcon, colors.getDisabledTextColor());
		// The bounds become a square of the new icon size.
		setSize(newSize, newSize);
	}
}
