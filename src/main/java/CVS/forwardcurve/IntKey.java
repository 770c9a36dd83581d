/*
 * Names the integer chart settings, pairing each XML key with its slot in the ForwardCurveSettings
 * int array. fromKey returns null for an unknown key, and loadFromXml skips such entries.
 */
package CVS.forwardcurve;

public enum IntKey {
	FONT_SIZE("font_size", 0),
	PRICES_SCALE_WIDTH("prices_scale_width", 1),
	TRANSPARENCY("transparency", 2);
	
	private String key;
	private int index;
	
	IntKey(String key, int index) {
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
	
	public static IntKey fromKey(String key) {
		IntKey []values = values();
		for(int i = 0; i < values.length; i++) {
			if(values[i].getKey().equals(key)) return values[i];
		}
		
		return null;
	}
}
