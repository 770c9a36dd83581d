/*
 * Bundles twelve AWT colours for painting a UI into one mutable, serializable value, with two
 * shared presets built from hex RGB literals. A scheme is built either from twelve colours in a
 * fixed order or by copying another scheme, then read or changed one field at a time through plain
 * getters and setters. Equality compares all twelve colours and the hash mixes a subset of them,
 * so equal schemes always hash alike.
 */
package CVS.autocomplete;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

public class ColorScheme implements Serializable {
	/**
	 * Shared presets: every setter changes the instance in place, so calling one on lightTheme or
	 * darkTheme alters it for all code holding the reference; copy a preset with the copy
	 * constructor before editing it.
	 */
	public static final ColorScheme lightTheme = new ColorScheme(new Color(0x000000), new Color(0xFFFFFF), 
			new Color(0xFFFFFF), 
			new Color(0x536da5), new Color(0x008000), new Color(0xFF0000), 
			new Color(0x0000FF), 
			new Color(0x9999CC), new Color(0xF4F4F4), 
			new Color(0x4282B5), new Color(0x000000), new Color(0xFFFFF0));
	
	public static final ColorScheme darkTheme = new ColorScheme(new Color(0x000080), new Color(0xB9DCFF), 
			new Color(0xFFFFFF), 
			new Color(0x536da5), new Color(0x000080), new Color(0x000080), 
			new Color(0x000080), 
			new Color(0x9999CC), new Color(0xF4F4F4), 
			new Color(0x4282B5), new Color(0x000000), new Color(0xFFFFFF));
	
	/**
	 * Declared in the same order the twelve-argument constructor takes them; java.awt.Color is
	 * serializable, so all of them are written out when a scheme is serialized.
	 */
	private Color background, foreground, border, accent, cursor, highlight, selection, errorColor, linkColor, gridColor, shadowColor, frameColor;

	/**
	 * Copies the colour references of scheme into a new instance; java.awt.Color objects are
	 * immutable and setters only swap references, so later setter calls on either scheme never
	 * affect the other.
	 */
	public ColorScheme(ColorScheme scheme){
		this(scheme.background, scheme.foreground, scheme.border, scheme.accent, scheme.cursor, scheme.highlight, scheme.selection,
				scheme.errorColor, scheme.linkColor, scheme.gridColor, scheme.shadowColor, scheme.frameColor);
	}
	
	/**
	 * Arguments are positional and all of type Color, so swapping two still compiles; the presets
	 * above depend on this exact order, and no argument is checked for null.
	 */
	public ColorScheme(Color background, Color foreground, Color border, Color accent, Color cursor, Color highlight, Color selection,
			Color errorColor, Color linkColor, Color gridColor, Color shadowColor, Color frameColor) {
		this.background = background;
		this.foreground = foreground;
		this.border = border;
		this.accent = accent;
		this.cursor = cursor;
		this.highlight = highlight;
		this.selection = selection;
		this.errorColor = errorColor;
		this.linkColor = linkColor;
		this.gridColor = gridColor;
		this.shadowColor = shadowColor;
		this.frameColor = frameColor;
		
	}

	public Color getBackground() { return background; }
	public Color getForeground() { return foreground; }
	public Color getBorder() { return border; }
	public Color getAccent() { return accent; }
	public Color getCursor() { return cursor; }
	public Color getHighlight() { return highlight; }
	public Color getSelection() { return selection; }
	public Color getErrorColor() { return errorColor; }
	public Color getLinkColor() { return linkColor; }
	public Color getGridColor() { return gridColor; }
	public Color getShadowColor() { return shadowColor; }
	public Color getFrameColor() { return frameColor; }

	public void setBackground(Color background) { this.background = background; }
	public void setForeground(Color foreground) { this.foreground = foreground; }
	public void setBorder(Color border) { this.border = border; }
	public void setAccent(Color accent) { this.accent = accent; }
	public void setCursor(Color cursor) { this.cursor = cursor; }
	public void setHighlight(Color highlight) { this.highlight = highlight; }
	public void setSelection(Color selection) { this.selection = selection; }
	public void setErrorColor(Color errorColor) { this.errorColor = errorColor; }
	public void setLinkColor(Color linkColor) { this.linkColor = linkColor; }
	public void setGridColor(Color gridColor) { this.gridColor = gridColor; }
	public void setShadowColor(Color shadowColor) { this.shadowColor = shadowColor; }
	public void setFrameColor(Color frameColor) { this.frameColor = frameColor; }
	
	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null and for unrelated types, so both fall through to false;
		// otherwise every one of the twelve fields must match by Color.equals.
		if(obj instanceof ColorScheme){
			ColorScheme theme = (ColorScheme) obj;
			
			return this.foreground.equals(theme.foreground) && this.background.equals(theme.background) &&
					this.accent.equals(theme.accent) && this.border.equals(theme.border) &&
					this.cursor.equals(theme.cursor) && this.highlight.equals(theme.highlight) &&
					this.selection.equals(theme.selection) && this.errorColor.equals(theme.errorColor) &&		
					this.linkColor.equals(theme.linkColor) && this.gridColor.equals(theme.gridColor) &&
					this.shadowColor.equals(theme.shadowColor) && this.frameColor.equals(theme.frameColor);
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// 31-multiplier fold starting from 1: after the first step result is 31 +
		// hash(frameColor), and each later field is added to 31 times the running value, with int
		// overflow wrapping. Objects.hashCode gives 0 for a null colour. foreground is not mixed
		// in, which stays consistent with equals because equal schemes still agree on every hashed
		// field.
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(frameColor);
		result = prime * result + Objects.hashCode(shadowColor);
		result = prime * result + Objects.hashCode(gridColor);
		result = prime * result + Objects.hashCode(cursor);
		result = prime * result + Objects.hashCode(background);
		result = prime * result + Objects.hashCode(linkColor);
		result = prime * result + Objects.hashCode(errorColor);
		result = prime * result + Objects.hashCode(highlight);
		result = prime * result + Objects.hashCode(selection);
		result = prime * result + Objects.hashCode(accent);
		result = prime * result + Objects.hashCode(border);
		return result;
	}
}
