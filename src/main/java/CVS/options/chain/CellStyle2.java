/*
 * Holds a mutable cell style made of background and foreground colors, a font and an int
 * alignment. Each is set and read through plain accessors with no checks, and each starts as null
 * or zero until set.
 */
package CVS.options.chain;

import java.awt.Color;
import java.awt.Font;

class CellStyle2 {

	private Color background, foreground;
	private Font font;
	private int alignment;

	public CellStyle2() {
	}

	public Color getForeground() {
		return this.foreground;
	}

	public Color getBackground() {
		return this.background;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return this.font;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return this.alignment;
	}

}
