package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * Stores symbols by key and, per exchange, in two symbol tables: one with the
 * clean symbol objects and one with dirty copies of them.
 * 
 * @see Security
 * @see SymbolTable
 */
class SymbolsMap extends LifecycleObject {
	/**
	 * Key to the first clean contract stored under that key, whatever its exchange.
	 */
	private Hashtable symbols;
	/**
	 * Per exchange, the clean contracts.
	 */
	private SymbolTable symbolsByKey;
	/**
	 * Per exchange, dirty copies of the same contracts.
	 */
	private SymbolTable symbolsByKeyCopy;

	public SymbolsMap() {
		symbols = new Hashtable();
		symbolsByKeyCopy = new SymbolTable();
		symbolsByKey = new SymbolTable();
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		clearAll();
		symbolsByKey.release();
		symbolsByKeyCopy.release();
		super.release();
	}

	/**
	 * Removes all references to all contract data objects from all maps.
	 */
	public void clearAll() {
		symbolsByKey.clearAll();
		symbolsByKeyCopy.clearAll();
		symbols.clear();
	}

	/**
	 * Puts given contract object under a given symbol name in the corresponding
	 * hashtables. If the map has a contract with this name already, the key map
	 * keeps the old one.
	 * 
	 * @param exchange
	 * @param key
	 * @param symbolData
	 */
	public void putSymbol(Exchange exchange, String key, Security symbolData) {
		if (key == null || symbolData == null || isReleased2())
			return;

		try {
			Security cd;
			Security cdCopy;

			// Always yields one clean and one dirty object. The caller's object goes to the table
			// matching its own state, and the other is a clone.
			if (symbolData.isDirty()) {
				cd = (Security) symbolData.clone();
				cd.clearDirty();
				cdCopy = symbolData;
			} else {
				cd = symbolData;
				cdCopy = (Security) cd.clone();
				cdCopy.markDirty();
			}

			// keep the first symbol stored under this key
			if (symbols.get(key) == null)
				symbols.put(key, cd);

			// Without an exchange the contract is kept only in the key map.
			if (exchange != null) {
				symbolsByKey.putSymbol(exchange, key, cd);
				symbolsByKeyCopy.putSymbol(exchange, key, cdCopy);
			}
		} catch (Throwable ouch) {
			ErrorReporter.report(ouch, getClass(), "Symbols Map - put symbol: " + key);
		}
	}

	/**
	 * Obtains the corresponding contract data object from the map.
	 * 
	 * @param key
	 * @return the contract data
	 */
	public Security getSymbol(String key) {
		// Looks up through the clean table, so it returns the clean object.
		Exchange exchange = findKey(key);
		if (exchange == null)
			return (Security) symbols.get(key);
		return symbolsByKey.getSymbol(exchange, key);
	}

	/**
	 * With an exchange this returns the dirty copy; without one, the clean object from the key
	 * map.
	 */
	public Security getSymbol(Exchange exchange, String symbol) {
		if (exchange == null)
			return (Security) symbols.get(symbol);
		return symbolsByKeyCopy.getSymbol(exchange, symbol);
	}

	/**
	 * Starts from the sorted dirty copies and swaps in the clean object for each one the key map
	 * holds. Returns null for an unknown exchange.
	 */
	public ObjectList getSymbolsAt(Exchange exchange) {
		ObjectList l = symbolsByKeyCopy.getSymbols(exchange);
		if (l == null)
			return null;
		Security cd;
		Security cd1;

		try {
			for (int i = 0; i < l.size(); i++) {
				cd = (Security) l.get(i);
				cd1 = (Security) symbols.get(cd.getSymbol());
				if (cd1 == null)
					continue;
				// A same-named contract from another exchange is not swapped in.
				if (!cd1.getShortCode().equals(cd.getShortCode()))
					continue;
				l.set(cd1, i);
			}
		} catch (Throwable ouch) {
			ErrorReporter.report(ouch, getClass(), "Symbols Map - symbols at: " + exchange);
		}

		return l;
	}

	/**
	 * Searches for contract name in symbols table and returns the first key (or
	 * exchange) where such symbol has been found
	 * 
	 * @param symbol
	 * @return the exchange
	 */
	public Exchange findKey(String symbol) {
		// this loops all and may return unintended symbol if it exists in
		// multiple exchanges
		ObjectList exchanges = symbolsByKey.findKeysWithSymbol(symbol);

		if (exchanges == null || exchanges.size() == 0)
			return null;
		Exchange exchange = (Exchange) exchanges.first();
		// Only the first exchange is used, so the list is released here.
		exchanges.release();

		return exchange;
	}

}
