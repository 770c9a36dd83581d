/*
 * An item that holds a square icon loaded under its text, sized to the line height of its font.
 * The font starts as the bold form of the style's plain font, and setFont reloads the icon for the
 * new font.
 */
package CVS.ComponentsV2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.ImageIcon;

import CVS.IconLoader;

public class TextIcon extends ItemBase {
	private final String text;
	private ImageIcon icon;
	private Font font;

	public TextIcon(StyledTextPanel style, String text) {
		super(Objects.requireNonNull(style));
		this.text = text;

		this.font = FontFactory.deriveFontByStyle(style.getPlainFont(), FontStyle.STYLE_BOLD);
		this.icon = createIcon(font, text);
	}

	/**
	 * A font whose line height is 16 gives a 16 by 16 icon.
	 */
	private ImageIcon createIcon(Font font, String text) {
		FontMetrics fontMetrics = FallbackFont.getMetrics(font);
		return IconLoader.loadIconSized(text, fontMetrics.getHeight(), fontMetrics.getHeight());
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * The icon is reloaded, so it always matches the current font's height.
	 */
	public void setFont(Font font) {
		this.font = font;
		this.icon = createIcon(font, text);
	}
}
