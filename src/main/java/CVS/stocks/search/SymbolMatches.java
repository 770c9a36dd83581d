/*
 * Splits a list of symbols, once at construction, into those the exchange directory knows and
 * those the symbol registry knows. A symbol known to both appears in both lists, and one known to
 * neither is dropped. release() empties both lists.
 */
package CVS.stocks.search;

import CVS.LifecycleObject;
import CVS.contract.ExchangeDirectory;
import CVS.contract.SymbolRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SymbolMatches extends LifecycleObject {

    private final List dpMatches = new ArrayList();
    private final List caMatches = new ArrayList();

    public static SymbolMatches create(List symbolList) {
        return new SymbolMatches(symbolList);
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        dpMatches.clear();
        caMatches.clear();
        super.release();
    }

    // splits the symbols by whether the exchange directory and the symbol registry know them
    private SymbolMatches(List symbolList) {
        boolean caFound;
        boolean dpFound;
        for (Iterator symIter = symbolList.iterator(); symIter.hasNext(); ) {
            String symbol = (String) symIter.next();
            // Both lookups run for every symbol, and each list keeps the input order.
            caFound = SymbolRegistry.getInstance().getExchange(symbol) != null;
            dpFound = ExchangeDirectory.getInstance().getExchange(symbol) != null;
            if (dpFound) dpMatches.add(symbol);
            if (caFound) caMatches.add(symbol);
        }
    }

    /**
     * Returns the live list, so callers see the clearing done by release().
     */
    public List getDpMatches() {
        return dpMatches;
    }

    public List getCaMatches() {
        return caMatches;
    }

    public boolean hasDpMatches() {
        return dpMatches.size() > 0;
    }

    public boolean hasCaMatches() {
        return caMatches.size() > 0;
    }

}
