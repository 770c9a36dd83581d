/*
 * Callback receiving an account together with its trading mode.
 */
package CVS.events;

import CVS.orderentry2.AccountDescription;
import CVS.order.TradingMode;

public interface AccountNotifier {
    void notifyAccount(TradingMode tmode, AccountDescription acc);
}
