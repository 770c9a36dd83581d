package CVS.quotes.monitor;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;

/**
 * Display style of a quote cell. The font is derived in the constructor and re-derived only by
 * setUseCustomSize and setCustomSize. The size, colors, highlighted and blinking fields never feed
 * into it.
 */
public class CellFontStyle {

	/** style name */
	private String name;
	/** font size */
	private int size;
	/** use the custom font size */
	private boolean useCustomSize;
	/** custom font size */
	private int customSize;
	/** is bold */
	private boolean bold;
	/** use a custom font family */
	private boolean useFamily;
	private String familyName;

	/** font color */
	private Color foreground;

	/** background color */
	private Color background;
	private Font font;
	public boolean highlighted = false;
	public boolean blinking = false;

	public CellFontStyle(String name, int size, Color foreground, Color background, boolean useCustomSize, int customSize, boolean bold, boolean useFamily, String familyName, boolean highlighted, boolean blinking) {
		this.highlighted = highlighted;
		this.blinking = blinking;
		this.name = name;
		this.size = size;
		this.foreground = foreground;
		this.background = background;
		this.useCustomSize = useCustomSize;
		this.customSize = customSize;
		this.bold = bold;
		this.useFamily = useFamily;
		this.familyName = familyName;
		applyFont(useCustomSize, customSize, bold, useFamily, familyName);
	}

	/**
	 * define font style name
	 */
	public String getName() {
		return name;
	}

	/**
	 * define font size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Does not re-derive the font; getFont never depends on this value.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public boolean isUseCustomSize() {
		return useCustomSize;
	}

	/**
	 * Re-derives the font so getFont reflects the new setting.
	 */
	public void setUseCustomSize(boolean useCustomSize) {
		this.useCustomSize = useCustomSize;
		applyFont(this.useCustomSize, customSize, bold, useFamily, familyName);
	}

	public int getCustomSize() {
		return customSize;
	}

	public void setCustomSize(int customSize) {
		this.customSize = customSize;
		applyFont(useCustomSize, this.customSize, bold, useFamily, familyName);
	}

	/**
	 * @return true if font must be bold, otherwise false
	 */
	public boolean isBold() {
		return bold;
	}

	public String getFamilyName() {
		return familyName;
	}

	/**
	 * @return true if another font family must be used (one from {@link #getFamilyName()} property), otherwise false and default family must be used
	 */
	public boolean isUseFamily() {
		return useFamily;
	}

	/**
	 * @return font color
	 */
	public Color getForeground() {
		return foreground;
	}

	/**
	 * @return background color
	 */
	public Color getBackground() {
		return background;
	}

	/**
	 * The size is customSize only when useCustomSize is set, else the factory default. For
	 * example, useCustomSize false with customSize 14 still gives the default size. An unknown
	 * family name falls back to sans-serif.
	 */
	private void applyFont(boolean useCustomSize, int customSize, boolean bold, boolean useFamily, String familyName) {

		FontStyle style = bold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN;
		int fontSize = useCustomSize ? customSize : FontFactory.getInstance().resolveDefaultSize();

		if (useFamily) {
			FontFamily family = FontFamily.fromName(familyName);
			if (family == null) {
				family = FontFamily.FAMILY_SANS_SERIF;
			}

			font = FontFactory.getFontByFamily(family, fontSize, style);
		} else {
			font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(style), fontSize);
		}

	}

	public Font getFont() {
		return font;
	}

}
