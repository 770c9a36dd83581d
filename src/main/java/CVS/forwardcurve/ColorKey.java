/*
 * Names the seven chart color settings, each pairing the string key used in saved XML with its
 * fixed slot in the ForwardCurveSettings color array. fromKey maps a key back and returns null for
 * an unknown or null key.
 */
package CVS.forwardcurve;

public enum ColorKey {
	BACKGROUND("background", 0),
	FOREGROUND("foreground", 1),
	SCALE("scale", 2),
	GRID("grid", 3),
	SCROLL("scroll", 4),
	TOOLTIP_BACKGROUND("tooltip_background", 5),
	TOOLTIP_FOREGROUND("tooltip_foreground", 6);
	
	private String key;
	private int index;
	
	ColorKey(String key, int index) {
		this.key = key;
		this.index = index;
	}
	
	public String getKey() {
		return key;
	}
	
	final int getIndex() {
		return index;
	}
	
	@Override
	public String toString() {
		return key;
	}
	
	public static ColorKey fromKey(String key) {
		ColorKey []values = values();
		for(int i = 0; i < values.length; i++) {
			if(values[i].getKey().equals(key)) return values[i];
		}
		
		return null;
	}
}
