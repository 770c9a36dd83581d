package CVS.contract;

import CVS.LifecycleObject;

import java.util.HashMap;

/**
 * Stores symbols by their names. Caller is responsible for populating and
 * managing the cache.
 * <p>
 * Access to the cache is synchronized.
 * 
 * @see CVS.contract.Security
 */
public class NamedSymbolCache extends LifecycleObject {

	/**
	 * Symbol name to contract; all access goes through synchronized methods.
	 */
	private HashMap entries;

	public NamedSymbolCache() {
		entries = new HashMap();
	}

	/**
	 * After release, getSymbol returns null and putSymbol does nothing.
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		entries.clear();
		super.release();
	}

	/**
	 * Obtains symbol object for the corresponding name.
	 *
	 * @param symbol Symbol name to find
	 * @return The corresponding symbol object or null if the name not found or
	 *         the cache is released.
	 */
	public synchronized Security getSymbol(String symbol) {
		if (isReleased2())
			return null;
		return (Security) entries.get(symbol);
	}

	/**
	 * Maps a symbol name to a symbol object. If symbol is null, the name is
	 * removed from the cache, if it existed.
	 * <p>
	 * If there was a symbol with this name in the cache, it's value will be
	 * over-written.
	 *
	 * @param name   Name to add to cache.
	 * @param symbol Corresponding instrument object, used null to remove completely
	 *               from the cache.
	 */
	public synchronized void putSymbol(String name, Security symbol) {
		if (isReleased2())
			return;

		// A null symbol removes the name instead of storing null.
		if (symbol == null)
			entries.remove(name);
		else
			entries.put(name, symbol);
	}

}
