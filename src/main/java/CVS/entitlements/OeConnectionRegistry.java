/*
 * Keeps one AccountConnection per live order-entry account whose book state is connected, keyed by
 * the account's full name. The constructor loads the accounts connected at that moment and then
 * registers an OeConnectionsListener with the order-entry API, which release removes again.
 * connectionOpened, connectionClosed and accountsChanged add, remove or refresh connections and
 * raise the matching registry events. Each of them reports and swallows any failure.
 */
package CVS.entitlements;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.TradingSession;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;

/**
 * Handles the creation, maintenance, and events for
 * OE connections.
 */
class OeConnectionRegistry extends ConnectionRegistry {
    private OeConnectionsListener listener;
    /**
     * Only regular-account entitlements are fetched unless the build check below widens the list.
     */
    private AccountType [] accountTypes = new AccountType [] { 
    		AccountType.REGULAR,
    };

    /**
     * Constructs an empty connection registry.
     */
    public OeConnectionRegistry() {
    	// Show additional account types in developer builds
    	if(AppVersion.isDevelOrTest() || AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) {
    		// Developer, test and IDE builds fetch all six account types.
    		accountTypes = new AccountType [] { 
    				AccountType.REGULAR,
    				AccountType.SALES,
    				AccountType.OFFICE,
    				AccountType.FIRM,
    				AccountType.RISK,
    				AccountType.ENTIRE_BOOK,
        	};
    	}
	
        // Populate with initial data
        OrderEntryAPI os = OrderEntryAPI.getInstance();
        // Without an API instance, the registry stays empty and no listener is registered.
        if (os != null) {
            try {
                // Find all accounts that are connected
                ObjectListView accounts = os.getAccountList(TradingMode.LIVE);
                for (int i = 0; i < accounts.size(); i++) {
                    AccountSettings account = (AccountSettings) accounts.get(i);
                    TradingSession bs = os.getBookState(account);
                    // Accounts without a book state, or not connected, are skipped.
                    if (bs != null  && bs.getState() == ConnectionState.CONNECTED) {
                        // Fetch the entitlements for the account types
                        ObjectListView entitlements = os.getOrdersByType(account, TradingMode.LIVE, accountTypes);

                        // Create the connection descriptor
                        String name = account.getFullName();
                        AccountConnection connection = new AccountConnection(name, entitlements);
                        addConnection(connection);
                    }
                }
            } catch (Throwable t) {
                // A failure stops loading partway but keeps the connections already added, and the
                // listener below is still registered.
                ErrorReporter.report(t, this.getClass(), "AE - populate the OE entitlements data");
            }

            // Listen for events
            this.listener = new OeConnectionsListener(this);
            os.addEventListener(this.listener);
        }
    }

    /**
     * Release this object.
     */
    @Override
    public void release() {
        if (isReleased())
            return;
        // Only a listener registered by the constructor is removed; if the API instance is gone by
        // now, the reference is simply dropped.
        if (this.listener != null) {
            OrderEntryAPI os = OrderEntryAPI.getInstance();
            if (os != null)
                os.removeEventListener(this.listener);
            this.listener = null;
        }
        super.release();
    }

    /**
     * Notification that a bookstate has connected.
     */
    final void connectionOpened(AccountSettings account) {
        try {
            // Short circuit -- already exists?
            ConnectionNode connection = getConnection(account);
            // Connections are matched by full name, so a repeated open event for the same account
            // adds nothing.
            if (connection != null)
                return;

            // Fetch the entitlements for the account types
            OrderEntryAPI os = OrderEntryAPI.getInstance();
            // Unlike in the constructor, the book state is not checked here.
            ObjectListView entitlements = os.getOrdersByType(account, TradingMode.LIVE, accountTypes);

            // Create the connection descriptor
            String name = account.getFullName();
            connection = new AccountConnection(name, entitlements);
            addConnection(connection);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - event: connection opened");
        }
    }

    /**
     * Notification that a bookstate has disconnected.
     */
    final void connectionClosed(AccountSettings account) {
        try {
            ConnectionNode connection = getConnection(account);
            // An unknown account is ignored, and removeConnection itself skips connections it does
            // not hold.
            if (connection != null)
                removeConnection(connection);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - event: connection closed");
        }
    }

    /**
     * Accounts list changed.
     */
    final void accountsChanged() {
        try {
            OrderEntryAPI os = OrderEntryAPI.getInstance();
            if (os != null) {
                // Find all accounts that are connected
                ObjectListView accounts = os.getAccountList(TradingMode.LIVE);
                for (int i = 0; i < accounts.size(); i++) {
                    AccountSettings account = (AccountSettings) accounts.get(i);
                    TradingSession bs = os.getBookState(account);
                    if (bs != null && bs.getState() == ConnectionState.CONNECTED) {
                        // Fetch the entitlements for the account types
                        ObjectListView entitlements = os.getOrdersByType(account, TradingMode.LIVE, accountTypes);

                        // Update the information
                        ConnectionNode connection = getConnection(account);
                        // Only existing connections are refreshed. A connected account with no
                        // connection is not added here, and none are removed.
                        if (connection != null) {
                            // The entitlement list contents are replaced before listeners get the
                            // update event.
                            connection.setInfo(entitlements);
                            updateConnection(connection);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - event: accounts list changed");
        }
    }

    /**
     * Returns the connection for the given account settings
     */
    public ConnectionNode getConnection(AccountSettings account) {
        try {
            // A null account fails on getFullName, which is reported and gives null, just like an
            // unknown name.
            ConnectionNode connection = findConnection(account.getFullName());
            return connection;
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - get connection for a specific login info");
            return null;
        }
    }

}
