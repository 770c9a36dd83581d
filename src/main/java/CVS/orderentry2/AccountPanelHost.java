/*
 * Gives an account panel the accounts and connection settings lists and the session for a
 * connection's settings, and registers dispatcher listeners.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.events.DispatcherListener;
import CVS.dom.connection.TradingSession;

public interface AccountPanelHost {
	ObjectListView getAccounts();
	
	TradingSession getSession(AccountSettings connection);

	void addListener(DispatcherListener listener);
	
	void removeListener(DispatcherListener listener);

	/**
	 * The settings of every connection.
	 */
	ObjectListView getSettingsList();
}
