/*
 * Gives access to one trading mode's account handling: the position ledger, the account and
 * settings lists, the account cache, the order directory, the event sink and the managers for
 * accounts, orders, positions, contingencies and groups. Trading sessions are looked up through
 * the inherited AccountStateProvider methods.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.events.DispatcherListener;
import CVS.events.EventSink;

public interface AccountManagerView
extends 
    AccountStateProvider {
    
	PositionLedgerEngine getPositionLedger();

    ObjectListView getAccounts();
    
    AccountCacheAccess getAccountCache();

    EventSink getEventSink();
    
    void addListener(DispatcherListener listener);
    
    void removeListener(DispatcherListener listener);
    
    /**
     * This is a registration separate from addListener, so a listener added here must be removed
     * with removeAccountListener.
     */
    void addAccountListener(DispatcherListener listener);
    
    void removeAccountListener(DispatcherListener listener);

	TradingMode getTradingMode();

	AccountsManager getAccountsManager();

	OrdersManager getOrdersManager();
	
	PositionsManager getPositionsManager(); 
	
	ContingenciesManager getContingenciesManager();

	ObjectListView getAccountList();

	AccountGroupManager getGroupManager();

	/**
	 * The settings of every connection of this mode.
	 */
	ObjectListView getSettingsList();

	/**
	 * The order references of this mode's known orders.
	 */
	OrderDirectory getOrderDirectory();
}
