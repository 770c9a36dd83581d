/*
 * Wraps a ThemeSettings with a string id that alone decides equals and hashCode; the settings
 * supply the color, the flags and the name returned by toString.
 */
package CVS.themes;

import java.awt.Color;

public class Theme2 {
	
	private String id;
	
	/**
	 * Shared by all instances and incremented before each settings-based construction, so those
	 * ids run "1", "2", "3" in creation order.
	 */
	private static int idCounter = 0;
	
	private ThemeSettings settings;
	
	public Theme2(ThemeSettings settings) {
		
		this.id = String.valueOf(++idCounter);
		this.settings = settings;
	}
	
	public Theme2(String name) {
		
		// Every name-built instance starts with id "0" and a null color, so any two of them are
		// equal whatever their names.
		this.id = String.valueOf(0);
		this.settings = new ThemeSettings(name,null,true,true);
	}

	@Override
	public boolean equals(Object obj) {
		try {
			if ((obj instanceof Theme2) && ((Theme2)obj).getId().equals(this.id)) {
				return true;
			}
			return false;		
		} catch (Throwable e) {
			return false;			
		}
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	public String getId() {
		return this.id;
	}
	
	public Color getBaseColor() {
		return this.settings.getColor();
	}
	
	public boolean usesBlackAndWhiteForeground() {
		return this.settings.isBlackAndWhiteForeground();
	}
	
	public boolean usesOddEvenRowsColor() {
		return this.settings.usesOddEvenRowsColor();
	}
	
	@Override
	public String toString() {
		
		return this.settings.getName();
	}
	
	public void setId(String id) {
		this.id = id;
	}

}
