/*
 * Turns a contract selection into the list of securities whose month will change. rebuild clears
 * the list and, while holding a lock on it, either adds every product known to ExchangesData or
 * adds products level by level. The levels run in order: selected exchanges, then selected
 * categories, then selected symbols. Before each category or symbol, the selection is asked
 * whether a wider entry already covered it, so items reached through an exchange or category are
 * skipped at the narrower levels. getResult exposes a view of the list built by the latest
 * rebuild.
 */
package CVS.M.monthchange;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class SymbolSetBuilder extends LifecycleObject {
    /**
     * Owned by this builder and released together with it.
     */
    private ObjectList symbolSet = new ObjectList();

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        symbolSet.release();
        super.release();
    }

    public void rebuild(ContractExclusionSet contractExclusionSet) {
        try {
            // Holding the list's lock keeps the clear and the refill together for any other code
            // that synchronizes on the same list.
            synchronized (symbolSet) {
                symbolSet.clear();
                if (contractExclusionSet.isExcludeAll()) {
                    appendAll();
                } else {
                    // Each append step catches its own errors, so a failure at one level still
                    // lets the later levels add their products.
                    appendExchanges(contractExclusionSet);
                    appendCategories(contractExclusionSet);
                    appendSymbols(contractExclusionSet);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - rebuild symbols set");
        }
    }

    private void appendAll() {
        try {
            Iterator allSymbols = ExchangesData.getInstance().iterateProducts();
            while (allSymbols.hasNext()) {
                Security sec = (Security) allSymbols.next();
                symbolSet.add(sec);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - append everything");
        }
    }

    private void appendExchanges(ContractExclusionSet contractExclusionSet) {
        try {
            ExchangesData exchangesData = ExchangesData.getInstance();
            Iterator exchanges = contractExclusionSet.iterateExcludedExchanges();
            while (exchanges.hasNext()) {
                String exchange = (String) exchanges.next();
                // Reflects only the everything flag, which is false here, so each listed
                // exchange's products are added.
                if (contractExclusionSet.isExchangeExcluded(exchange)) {
                    continue;
                }
                ObjectList secList = exchangesData.getProductsByExchange(exchange);
                // The temporary list from ExchangesData is released only after its view has been
                // copied into symbolSet.
                symbolSet.addAll(secList.getView());
                secList.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - append exchanges");
        }
    }

    private void appendCategories(ContractExclusionSet contractExclusionSet) {
        try {
            ExchangesData exchangesData = ExchangesData.getInstance();
            Iterator exchIterator = contractExclusionSet.iterateExchangesWithCategories();
            while (exchIterator.hasNext()) {
                String exchange = (String) exchIterator.next();
                Iterator catIterator = contractExclusionSet.iterateCategories(exchange);
                while (catIterator.hasNext()) {
                    String category = (String) catIterator.next();
                    // Skips categories whose whole exchange was already added by appendExchanges.
                    if (contractExclusionSet.isCategoryExcluded(exchange, category)) {
                        continue;
                    }
                    // The arguments go category first, then exchange.
                    ObjectList secList = exchangesData.getProductsForExchange(category, exchange);
                    symbolSet.addAll(secList.getView());
                    secList.release();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - append categories");
        }
    }

    private void appendSymbols(ContractExclusionSet contractExclusionSet) {
        try {
            ExchangesData exchangesData = ExchangesData.getInstance();
            Iterator exchIterator = contractExclusionSet.iterateExchangesWithSymbols();
            while (exchIterator.hasNext()) {
                String exchange = (String) exchIterator.next();
                Exchange exch = exchangesData.findExchange(exchange);
                // Exchanges that ExchangesData cannot find are skipped, since the Exchange object
                // is needed for the per-symbol lookup below.
                if (exch == null) {
                    continue;
                }
                Iterator catIterator = contractExclusionSet.iterateCategoriesWithSymbols(exchange);
                while (catIterator.hasNext()) {
                    String category = (String) catIterator.next();
                    Iterator symIterator = contractExclusionSet.iterateSymbols(exchange, category);
                    while (symIterator.hasNext()) {
                        String symbol = (String) symIterator.next();
                        if (contractExclusionSet.isSymbolExcluded(exchange, category, symbol)) {
                            continue;
                        }
                        Security security = exchangesData.getProductByCode(exch, symbol);
                        symbolSet.add(security);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Change contracts - append symbols");
        }
    }

    public ObjectListView getResult() {
        return symbolSet.getView();
    }
}
