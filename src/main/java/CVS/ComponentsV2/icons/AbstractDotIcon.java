/*
 * Base for round Swing icons whose width and height are both iconSize, derived from a font size:
 * updateSize stores the size, then asks the subclass's computeSize for the pixel side.
 */
package CVS.ComponentsV2.icons;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;

import javax.swing.Icon;

abstract class AbstractDotIcon implements Icon {
	protected final Color color;
	protected int size;
	protected int iconSize;

	AbstractDotIcon(Color color) {
		this.color = color;
		// Calls updateSize during construction, so subclass overrides of updateSize and
		// computeSize run before subclass fields are assigned.
		updateSize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize());
	}

	@Override
	public int getIconWidth() {
		return iconSize;
	}

	@Override
	public int getIconHeight() {
		return iconSize;
	}

	abstract int computeSize();

	void updateSize(int size) {
		this.size = size;
		iconSize = computeSize();
	}
}
