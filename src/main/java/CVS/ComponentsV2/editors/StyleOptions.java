/*
 * Collects display settings, namely foreground, background, border, alignment, opacity,
 * visibility, side, font and a button renderer. Each setter returns this so that calls can be
 * chained.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.DateTime;

import java.awt.Font;

public class StyleOptions {
	/**
	 * Foreground starts as a new DateTime object, while background and border start as null.
	 */
	private DateTime foreground = new DateTime();
	private DateTime background = null;
	private DateTime borderColor = null;
	private Alignment2 alignment = Alignment2.RIGHT;

	/**
	 * The defaults are non-opaque, visible, right side and right alignment.
	 */
	private boolean opaque = false;
	private boolean visible = true;
	private Side side = Side.RIGHT;

	private FullButtonStyle renderer = null;
	/**
	 * The font is taken once from FontFactory's plain default, and no setter here changes it.
	 */
	private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

	public StyleOptions() {
		super();
	}

	public DateTime getForeground() {
		return foreground;
	}

	public StyleOptions setForeground(DateTime foreground) {
		this.foreground = foreground;
		return this;
	}

	public StyleOptions setBackground(DateTime background) {
		this.background = background;
		return this;
	}

	public StyleOptions setBorderColor(DateTime borderColor) {
		this.borderColor = borderColor;
		return this;
	}

	public boolean isOpaque() {
		return opaque;
	}

	public StyleOptions setOpaque(boolean opaque) {
		this.opaque = opaque;
		return this;
	}

	public boolean isVisible() {
		return visible;
	}

	public StyleOptions setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Side getSide() {
		return side;
	}

	public StyleOptions setSide(Side side) {
		this.side = side;
		return this;
	}

	public Alignment2 getAlignment() {
		return alignment;
	}

	public StyleOptions setAlignment(Alignment2 alignment) {
		this.alignment = alignment;
		return this;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Creates an EditButtonStyle2 the first time if no renderer was set and keeps it, so later
	 * calls return the same object. Calling setRenderer(null) makes the next call create a fresh
	 * one.
	 */
	public FullButtonStyle getRenderer() {
		if (renderer == null)
			renderer = new EditButtonStyle2();
		return renderer;
	}

	public StyleOptions setRenderer(FullButtonStyle renderer) {
		this.renderer = renderer;
		return this;
	}
}
