/*
 * String-keyed cache of CharDoublePair values, obtained through a shared ItemPool; clear empties
 * it.
 */
package CVS.contract;

import java.util.Hashtable;

class ValueCache2 {
	private static ItemPool factory = new ItemPool();

	public static ValueCache2 getInstance() {
		return (ValueCache2)factory.getOrCreate();
	}
	
	private Hashtable values;

	ValueCache2() {
		values = new Hashtable();
	}
	
	final void clear() {
		values.clear();
	}
	
	public CharDoublePair get(String str) {
		// Hashtable rejects null keys, so get with null throws, and put with a null key or value
		// throws as well.
		return (CharDoublePair)values.get(str);
	}
	
	public void put(String str, CharDoublePair lv) {
		values.put(str, lv);
	}
}
