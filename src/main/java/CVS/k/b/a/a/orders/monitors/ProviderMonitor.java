/*
 * Tracks whether one account, named by provider and account name, currently exists, and tells
 * AccountListeners when it is found or removed. The constructor registers a
 * PreviousOrdersContingency with the LIVE and/or PAPER account managers, depending on
 * provisioning. It then tries one match against the current accounts. findAccount and
 * onAccountsRemoved set or clear the cached account and notify listeners. reset removes the feed
 * from the books chosen by the same provisioning checks.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.order.text.OeDefaults;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class ProviderMonitor extends UsageCounter {
	
	private String providerName;
	private String accountName;
	/**
	 * Null until a match is found, and cleared again when the account is removed.
	 */
	private AccountDescription account;
	private ObjectList listeners;
	private PreviousOrdersContingency orderFeed;
	
	public ProviderMonitor(String providerName, String accountName) {
		
		this.providerName = providerName;
		this.accountName = accountName;
		
		listeners = new ObjectList(1);
		orderFeed = new PreviousOrdersContingency(this);
		OrderEntryAPI o = OrderEntryAPI.getInstance();
		if (o != null) {
			Provisioning provisioning = Provisioning.getInstance();
			if (provisioning.hasNonPtsProvider())
				o.getBookForMode(TradingMode.LIVE).getAccountsManager().addListener(orderFeed);
			if (provisioning.hasPts())
				o.getBookForMode(TradingMode.PAPER).getAccountsManager().addListener(orderFeed);
		}
		resolveAccount();
	}
	
	@Override
	public void reset() {
		OrderEntryAPI o = OrderEntryAPI.getInstance();
		if (o != null) {
			Provisioning provisioning = Provisioning.getInstance();
			if (provisioning.hasNonPtsProvider())
				o.getBookForMode(TradingMode.LIVE).getAccountsManager().removeListener(orderFeed);
			if (provisioning.hasPts())
				o.getBookForMode(TradingMode.PAPER).getAccountsManager().removeListener(orderFeed);
		}
		
		orderFeed = null;
		listeners.release();
		super.reset();
	}
	
	private void resolveAccount() {
		try {
			OrderEntryAPI o = OrderEntryAPI.getInstance();
			if (o == null) return;
			// A provider name with no feed source leaves the account unresolved; errors are
			// logged, not thrown.
			FeedSource source = OeDefaults.BuySellCodec.getFeedSource(providerName);
			if (source != null) {
				// For example, a PTS source searches the PAPER book, and every other source
				// searches LIVE.
				TradingMode mode = TradingMode.LIVE;	// assume the mode is for live account
				if (source.equals(FeedSource.PTS))
					mode = TradingMode.PAPER;	// if the provider is PTS, we use it for paper trading
				ObjectListView accounts = o.getCurrentOrders(mode);
				Iterator iter = accounts.iterator();
				while(iter.hasNext()) {
					AccountDescription acct = (AccountDescription) iter.next();
					MessageView message = acct.getDescriptor();
					// Both conditions must hold: the descriptor's description equals accountName
					// exactly, and getAccount().name() equals providerName ignoring case, so
					// provider "abc" matches name "ABC".
					if (message.getDescription().equals(accountName)) {
						if (message.getAccount().name().equalsIgnoreCase(providerName)) {
							account = acct;
							break;
						}
					}
				}
			}
		}
		catch(Throwable error) {
			ErrorReporter.report(error, this.getClass(), "RTD - init the account monitor for: " + 
					providerName + ", account: " + accountName);
		}
	}

	/**
	 * A null argument throws here; the registry rejects nulls before calling this method.
	 */
	public boolean matches(String provider, String account) {
		return provider.equals(providerName) && account.equals(accountName);
	}
	
	public AccountDescription getAccount() {
		return account;
	}
	
	void findAccount(ObjectListView accounts) {
		// Once an account is held, later account lists are ignored until that account is removed.
		if (account != null) return;
		
		AccountDescription acct = null;
		Iterator iter = accounts.iterator();
		while(iter.hasNext()) {
			// acct is reset on each miss, so it is non-null after the loop only on a match.
			acct = (AccountDescription) iter.next();
			MessageView message = acct.getDescriptor();
			if (message.getDescription().equals(accountName)
					&& message.getAccount().name().equalsIgnoreCase(providerName)) {
				break;
			}
			else
				acct = null;
		}
		if (acct != null) {
			account = acct;
			notifyAccountAdded(acct);
		}
	}
	
	void onAccountsRemoved(ObjectListView accounts) {
		if (account == null) return;
		
		// The field is cleared before listeners are notified, so any listener that calls
		// getAccount already sees null.
		int index = accounts.indexOfEqual(account);
		if (index >= 0) {
			AccountDescription acct = account;
			account = null;
			notifyAccountRemoved(acct);
		}
	}
	
	// --------------------------------------------------------------------------
	//                                                         Listeners Handling Methods
	// --------------------------------------------------------------------------
	
	public void addListener(AccountListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(AccountListener listener) {
		listeners.removeIdentity(listener);
	}
	
	private void notifyAccountAdded(AccountDescription account) {
		// Listeners run while the list is locked, on the thread that delivered the account change.
		synchronized(listeners) {
			Iterator i = listeners.iterator();
			while(i.hasNext()) {
				AccountListener listener = (AccountListener) i.next();
				listener.accountAdded(account);
			}
		}
	}
	
	private void notifyAccountRemoved(AccountDescription account) {
		synchronized(listeners) {
			Iterator i = listeners.iterator();
			while(i.hasNext()) {
				AccountListener listener = (AccountListener) i.next();
				listener.accountRemoved(account);
			}
		}
	}
}
