package CVS.dom.connection;

import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;

/**
 * Lookups over a portfolio by key, symbol or account; no mutators are declared.
 */
public interface Portfolio {

    ObjectList getEntries();

    boolean containsKey(SymbolKey key);

    boolean containsSymbol(String symbol);

    boolean isEmpty();

    boolean containsAccount(AccountDescription account);
}
