package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Stores CFD symbols by id and exchange.
 * Keeps a marked clone of each symbol per exchange.
 */
class CfdSymbolIndex extends LifecycleObject {

    /** Map of real symbols by symbol id. */
    private Hashtable symbolsById = new Hashtable();

    /** Symbol index by exchange. */
    private SymbolTable exchangeIndex;

    /** Template clones same as symbols kept by exchange. */
    private SymbolTable cloneIndex = new SymbolTable();

    /** Creates empty CFD symbol index. */
    public CfdSymbolIndex() {
        this.exchangeIndex = new SymbolTable();
    }

    /** Removes all symbols from all internal tables. */
    public void clear() {
        exchangeIndex.clearAll();
        cloneIndex.clearAll();
        symbolsById.clear();
    }

    /** Releases child tables and base object state. */
    @Override
    public void release() {
        // The guard makes a repeated release a no-op. Tables are cleared before they are released.
        if(isReleased2())
            return;

        clear();
        exchangeIndex.release();
        cloneIndex.release();
        super.release();
    }

    /** Stores symbol and a clone template for one exchange. */
    public void putSymbol(CfdExchange exch, String key, CfdSymbol symbol) {
        try {
            // The id map gets every symbol, even without an exchange. A later symbol with the same
            // key replaces the earlier one here, while per-exchange entries are kept.
            symbolsById.put(key, symbol);
            if (exch == null)
                return;

            exchangeIndex.putSymbol(exch, key, symbol);

            // The exchange index keeps the original instance. The clone index gets a separate copy
            // marked dirty. If cloning fails, only the clone entry is missing.
            symbol = (CfdSymbol) symbol.clone();
            symbol.markDirty();
            cloneIndex.putSymbol(exch, key, symbol);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - put symbol in map");
        }
    }

    /** Returns symbol by id and current default exchange mapping. */
    public Security getSymbol(String key) {
        try {
            CfdExchange exch = getExchangeForSymbol(key);
            // This returns the original stored for the preferred exchange. When no exchange lists
            // the key, it falls back to the id map.
            return exch == null ? (Security) symbolsById.get(key)
                : exchangeIndex.getSymbol(exch, key);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - get symbol in map");
            return null;
        }
    }

    /** Returns symbol clone for explicit exchange and id. */
    public Security getSymbolOnExchange(CfdExchange exch, String key) {
        try {
            // A null exchange means the id-map entry is returned. Otherwise the dirty clone for
            // that exchange is returned.
            return exch == null ? (Security) symbolsById.get(key)
                    : cloneIndex.getSymbol(exch, key);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - get symbol in map");
            return null;
        }
    }

    /** Returns clone list for one exchange with hash alignment to base symbols. */
    public ObjectList getSymbolsAt(CfdExchange exch) {
        ObjectList list = null;
        try {
            // 1. Read clone list from exchange index
            list = cloneIndex.getSymbols(exch);

            // 2. Validate symbols against those in symbolsById hash
            if(list != null) {
                // Entries whose id-map symbol has the same key and short code are swapped for that
                // shared instance. The others stay as clones. If an exception occurs partway, the
                // list is returned as processed so far.
                for(int i=0; i < list.size(); i++) {

                    Security testSym = (Security) list.get(i);

                    // 3. Check whether symbols with same key exist in symbolsById and have same shortCode
                    Security baseSym = (Security) symbolsById.get(testSym.getKey());

                    // 4. If they exist and shortCodes are the same, copy hash table values to list
                    if(baseSym != null && baseSym.getShortCode().equals(testSym.getShortCode())) {

                        // 5. Replace symbol in list with instance from symbolsById table
                        list.set(baseSym, i);
                    }
                }
            }

        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - get symbols at exchange");
        }
        return list;
    }

    /** Returns iterator over all symbol ids known by this index. */
    public Iterator getSymbolIds() {
        try {
            return symbolsById.keySet().iterator();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - get symbols id");
        }

        return null;
    }

    /** Resolves exchange that should be used for one symbol key. */
    public CfdExchange getExchangeForSymbol(String key) {
        try {
            // 1. Get list of exchanges
            ObjectList exchs = exchangeIndex.findKeysWithSymbol(key);
            if(exchs == null || exchs.size() == 0)
                return null;

            // 2. If only one element in list we return it as is
            if(exchs.size() == 1)
                return (CfdExchange) exchs.first();

            // 3. Try to find symbol on a default account exchange
            CfdExchange defExch = CfdRegistry.getInstance().getDefaultExchange();
            if(exchs.indexOf(defExch) >= 0)
                return defExch;

            // 4. Try to find symbol on the exchange indicated in the hashtable
            Security sym = (Security) symbolsById.get(key);
            // Every put also fills the id map, so the final fallback is reached only when the key
            // is missing there.
            if(sym != null) {
                String exchName = sym.getShortCode();
                CfdExchange exch = (CfdExchange) exchangeIndex.getKey(exchName);
                return exch;
            }

            // 5. Defaults to first one as last resort
            return (CfdExchange) exchs.first();

        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - get default exchange for symbol");
        }

        return null;
    }
}
