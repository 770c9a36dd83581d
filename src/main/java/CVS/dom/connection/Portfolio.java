package CVS.dom.connection;

import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;

/**
 * The position subscriptions of a trading session: subscribe by key, unsubscribe by symbol.
 */
public interface Portfolio {

    ObjectList getEntries();

    boolean subscribe(SymbolKey key);

    boolean unsubscribe(String symbol);

    boolean isSubscribed();

    boolean containsAccount(AccountDescription account);
}
