/*
 * Declares callbacks for order entry events: a change of account, of net position, or of the order
 * list.
 */
package CVS.chart.orderentry;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;

/**
 * Receives order entry events.
 *
 */

public interface ValueListener {

    void onAccountChanged(AccountDescription account);

    void onPositionChanged(NetPosition position);

    void onListChanged(ObjectListView orderList);
}
