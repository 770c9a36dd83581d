package CVS.orderentry2;

import CVS.core.settings.AccountSettings;
import CVS.r.order.MessageView;
import CVS.trading.orderentry.orderentry2.model.TradingSession;

/**
 * Finds a session either by account settings or by a message-view connection.
 */
public interface AccountStateProvider {
	
	TradingSession getSession(AccountSettings reference);

	TradingSession getSession(MessageView connection);
}
