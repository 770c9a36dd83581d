/*
 * Background thread that toggles the shared order book for one account. When the account's session
 * is connected it stops a running book or starts a stopped one; when there is no API, no session
 * or any other state it requests a start. Both calls give the button press as the trigger.
 */
package CVS.orderentry3;

import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.SharedOrderBookManager;
import CVS.orderentry.SobTrigger;
import CVS.dom.connection.TradingSession;

class SobSubscribeThread extends Thread {
    final AccountSettings config;

    SobSubscribeThread(ServerConfigPanel panel, String threadName, AccountSettings accountSettings) {
        super(threadName);
        config = accountSettings;
    }

    @Override
    public void run() {
        final SharedOrderBookManager mgr = SharedOrderBookManager.getInstance();
        final OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        final TradingSession bookState = oeAPI != null ? oeAPI.getBookState(config) : null;
        // Defaults to DISCONNECTED when no API instance or session exists, which sends the request
        // down the start branch.
        final ConnectionState tradeState = bookState != null ? bookState.getConnectionState() : ConnectionState.DISCONNECTED;
        if (tradeState == ConnectionState.CONNECTED) {
            if (mgr.isStarted(config)) {
                mgr.stopSob(config, SobTrigger.SOB_BUTTON_PRESSED);
            } else {
                mgr.startSob(config, SobTrigger.SOB_BUTTON_PRESSED);
            }
        } else {
            mgr.startSob(config, SobTrigger.SOB_BUTTON_PRESSED);
        }
    }
}
