package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.core.settings.AccountSettings;
import CVS.events.DispatcherListener;
import CVS.trading.orderentry.orderentry2.model.TradingSession;

/**
 * What an account panel needs from its host: accounts, session lookup by connection settings, and
 * listener registration.
 */
public interface AccountPanelHost {
	ObjectListView getAccounts();
	
	TradingSession getSession(AccountSettings connection);

	void addListener(DispatcherListener listener);
	
	void removeListener(DispatcherListener listener);
}
