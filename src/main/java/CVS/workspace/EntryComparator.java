package CVS.workspace;

import CVS.contract.Contract;
import CVS.util.ObjectComparator;

/**
 * Orders the symbol search results. The flag follows the window's Symbol/Name radios: set, the
 * results go by symbol; clear, by the instrument's short name. Ties keep the other key.
 */
class EntryComparator implements ObjectComparator {
	final SymbolSearchWindow owner;
	private boolean bySymbol = true;

	EntryComparator(SymbolSearchWindow owner) {
		this.owner = owner;
	}

	void setAscending(boolean bySymbol) {
		this.bySymbol = bySymbol;
	}

	@Override
	public int compare(Object a, Object b) {
		Contract ca = (Contract) a;
		Contract cb = (Contract) b;
		String symbolA = String.valueOf(ca);
		String symbolB = String.valueOf(cb);
		String nameA = String.valueOf(ca.getInstrument().getNameShort());
		String nameB = String.valueOf(cb.getInstrument().getNameShort());
		int r = bySymbol ? symbolA.compareToIgnoreCase(symbolB) : nameA.compareToIgnoreCase(nameB);
		if (r == 0) {
			r = bySymbol ? nameA.compareToIgnoreCase(nameB) : symbolA.compareToIgnoreCase(symbolB);
		}
		return r;
	}
}
