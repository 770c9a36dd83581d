/*
 * Keeps a three-level selection of contracts: whole exchanges, categories within an exchange, and
 * symbols within an exchange and category, plus a flag meaning everything. Builders and loggers
 * read it through the iterate methods and use the isXExcluded checks to skip entries that a wider
 * selection already covers. Every method is synchronized on the instance, and once the set is
 * released the add and remove methods do nothing. Removals prune containers that become empty, so
 * the iterate...With methods only return keys that still hold entries.
 */
package CVS.M.monthchange;

import CVS.LifecycleObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ContractExclusionSet extends LifecycleObject {
    /**
     * Names of exchanges selected as a whole.
     */
    private HashSet excludedExchanges;
    /**
     * Maps an exchange name to the set of category names selected in it.
     */
    private HashMap excludedCategories;
    /**
     * Maps an exchange name to a map from category name to the set of selected symbols.
     */
    private HashMap excludedSymbols;
    private boolean excludeAll = false;

    public ContractExclusionSet() {
        excludedExchanges = new HashSet();
        excludedCategories = new HashMap();
        excludedSymbols = new HashMap();
    }

    @Override
    public synchronized void release() {
        // A second release returns early, so releasing twice is harmless.
        if (isReleased2()) {
            return;
        }
        excludedSymbols.clear();
        excludedExchanges.clear();
        excludedCategories.clear();
        super.release();
    }

    public synchronized void addSymbolExclusion(String exchange, String cat, String symbol) {
        if (isReleased2()) {
            return;
        }
        // Nested containers are created on first use, so adding exchange X, category C and symbol
        // S to an empty set builds {X: {C: {S}}}.
        HashMap cats = (HashMap) excludedSymbols.get(exchange);
        if (cats == null) {
            cats = new HashMap();
            excludedSymbols.put(exchange, cats);
        }
        HashSet syms = (HashSet) cats.get(cat);
        if (syms == null) {
            syms = new HashSet();
            cats.put(cat, syms);
        }
        syms.add(symbol);
    }

    public synchronized void removeSymbolExclusion(String exchange, String cat, String symbol) {
        if (isReleased2()) {
            return;
        }
        HashMap cats = (HashMap) excludedSymbols.get(exchange);
        if (cats != null) {
            HashSet syms = (HashSet) cats.get(cat);
            if (syms != null) {
                syms.remove(symbol);
                // Removing the last symbol of a category drops the category, and if that leaves
                // the exchange with no categories the exchange key goes too; e.g. removing S from
                // {X: {C: {S}}} leaves an empty map.
                if (syms.size() == 0) {
                    cats.remove(cat);
                }
            }
            if (cats.size() == 0) {
                excludedSymbols.remove(exchange);
            }
        }
    }

    public synchronized void excludeExchange(String exchange) {
        if (isReleased2()) {
            return;
        }
        excludedExchanges.add(exchange);
    }

    public synchronized void removeExchange(String exchange) {
        if (isReleased2()) {
            return;
        }
        excludedExchanges.remove(exchange);
    }

    public synchronized void excludeCategory(String exchange, String category) {
        if (isReleased2()) {
            return;
        }
        HashSet categories = (HashSet) excludedCategories.get(exchange);
        if (categories == null) {
            categories = new HashSet();
            excludedCategories.put(exchange, categories);
        }
        categories.add(category);
    }

    public synchronized void removeCategory(String exchange, String category) {
        if (isReleased2()) {
            return;
        }
        HashSet categories = (HashSet) excludedCategories.get(exchange);
        if (categories != null) {
            categories.remove(category);
            if (categories.size() == 0) {
                excludedCategories.remove(exchange);
            }
        }
    }

    /**
     * Unlike the other mutators, this one does not check the released state.
     */
    public synchronized void setExcludeAll(boolean excludeAll) {
        this.excludeAll = excludeAll;
    }

    public synchronized boolean isExcludeAll() {
        return excludeAll;
    }

    /**
     * These iterators walk the live internal collections rather than copies.
     */
    public synchronized Iterator iterateExcludedExchanges() {
        return excludedExchanges.iterator();
    }

    public synchronized Iterator iterateExchangesWithCategories() {
        return excludedCategories.keySet().iterator();
    }

    /**
     * An unknown exchange yields an empty iterator, never null; iterateCategoriesWithSymbols and
     * iterateSymbols behave the same way.
     */
    public synchronized Iterator iterateCategories(String exchange) {
        HashSet categories = (HashSet) excludedCategories.get(exchange);
        if (categories == null) {
            categories = new HashSet(0);
        }
        return categories.iterator();
    }

    public synchronized Iterator iterateExchangesWithSymbols() {
        return excludedSymbols.keySet().iterator();
    }

    public synchronized Iterator iterateCategoriesWithSymbols(String exchange) {
        HashMap cats = (HashMap) excludedSymbols.get(exchange);
        if (cats == null) {
            cats = new HashMap(0);
        }
        return cats.keySet().iterator();
    }

    public synchronized Iterator iterateSymbols(String exchange, String category) {
        HashMap cats = (HashMap) excludedSymbols.get(exchange);
        HashSet symbols = cats != null ? (HashSet) cats.get(category) : null;
        if (symbols == null) {
            symbols = new HashSet(0);
        }
        return symbols.iterator();
    }

    /**
     * Depends only on the everything flag; the exchange argument is not consulted.
     */
    public synchronized boolean isExchangeExcluded(String exchange) {
        return excludeAll;
    }

    /**
     * A category counts as covered when everything is selected or its whole exchange is; the
     * category name itself is not looked up in excludedCategories.
     */
    public synchronized boolean isCategoryExcluded(String exchange, String category) {
        return excludeAll || excludedExchanges.contains(exchange);
    }

    // a symbol is already covered when everything, its exchange or its category is selected
    public synchronized boolean isSymbolExcluded(String exchange, String category, String symbol) {
        if (excludeAll) {
            return true;
        }
        if (excludedExchanges.contains(exchange)) {
            return true;
        }
        HashSet categories = (HashSet) excludedCategories.get(exchange);
        if (categories != null && categories.contains(category)) {
            return true;
        }
        return false;
    }
}
