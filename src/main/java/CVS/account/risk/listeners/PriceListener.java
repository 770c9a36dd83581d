package CVS.account.risk.listeners;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;

/**
 * Source of the positions of an account: registers the listeners told of position changes and
 * hands out the current positions.
 */
public interface PriceListener {

    void subscribe(AccountDescription account, PositionListener listener);

    void unsubscribe(AccountDescription account, PositionListener listener);

    ObjectListView getQuotes(AccountDescription account);
}
