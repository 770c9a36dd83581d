/*
 * Looks up the trading session for a connection's settings or for its message view.
 */
package CVS.orderentry2;

import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.dom.connection.TradingSession;

public interface AccountStateProvider {
	
	TradingSession getSession(AccountSettings reference);

	TradingSession getSession(MessageView connection);
}
