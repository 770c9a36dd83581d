/*
 * Holds a theme's name, base color and two display flags, fixed at construction since no setters
 * exist. Theme2's name-only constructor passes a null color, so getColor can return null.
 */
package CVS.themes;

import java.awt.Color;

class ThemeSettings {
	
	private String name;
	private Color color;
	
	private boolean blackAndWhiteForeground;
	private boolean oddEvenRowsColor;
	
	public ThemeSettings(String name, Color color, boolean blackAndWhiteForeground,boolean oddEvenRowsColor) {
		
		this.name = name;
		this.color = color;
		
		this.blackAndWhiteForeground = blackAndWhiteForeground;
		this.oddEvenRowsColor = oddEvenRowsColor;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Color getColor() {
		return this.color;
	}
	
	public boolean isBlackAndWhiteForeground() {
		return this.blackAndWhiteForeground;
	}
	
	public boolean usesOddEvenRowsColor() {
		return this.oddEvenRowsColor;
	}
}
