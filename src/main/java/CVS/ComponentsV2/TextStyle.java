/*
 * Holds a label, font and colour tied to a StyledTextPanel; only code in this package can create
 * one or change its font.
 */
package CVS.ComponentsV2;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

public class TextStyle extends ItemBase {
	private String label;
	/**
	 * Package-visible and not final, so code in this package can replace the font after
	 * construction.
	 */
	Font font;
	private Color color;

	TextStyle(StyledTextPanel style, String label, Font font, Color color) {
		super(Objects.requireNonNull(style));
		this.label = label;
		this.font = font;
		this.color = color;
	}

	public String getLabel() {
		return label;
	}

	public Font getFont() {
		return font;
	}

	public Color getColor() {
		return color;
	}
}
