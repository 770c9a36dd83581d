/*
 * Tracks which account rows of a risk list have been accepted by their order-entry book and
 * notifies registered AccountLoadListener objects as each one loads and once all have. addAccounts
 * registers rows and marks at once those whose book already contains the account, while
 * markAccountLoaded records loads reported later for tracked accounts. The constructor registers a
 * ContractWrapper around this tracker as an order-entry state listener, and release unregisters
 * it. While paused, markAccountLoaded still records loads but sends nothing, and
 * resumeNotifications re-checks completion.
 */
package CVS.account.risk.monitor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

class AccountLoadTracker extends CVS.LifecycleObject {

	private ContractWrapper listener;
	private CVS.collections.ObjectList listeners = new CVS.collections.ObjectList(1);
	private Set accounts = Collections.synchronizedSet(new HashSet());
	private Set loadedAccounts = Collections.synchronizedSet(new HashSet());
	private Hashtable accountsByKey = new Hashtable();
	private boolean paused;
	
	
	public AccountLoadTracker()
	{
		CVS.orderentry.OrderEntryAPI orderEntry = CVS.orderentry.OrderEntryAPI.getInstance();
		this.listener = new ContractWrapper(this);
		orderEntry.addStateListener(this.listener);
	}
	

	public void release()
	{
		// Repeated release calls do nothing after the first.
		if(isReleased2())
			return;
		
		this.accountsByKey.clear();
		this.accounts.clear();
		this.loadedAccounts.clear();
		this.listeners.release();
		CVS.orderentry.OrderEntryAPI.getInstance().removeStateListener(this.listener);
		
		super.release();
	}

	
	public void addAccounts(CVS.collections.ObjectListView items)
	{
		CVS.orderentry.OrderEntryAPI orderEntry = CVS.orderentry.OrderEntryAPI.getInstance();
		CVS.orderentry2.Account accountEntry;
		
		for(int i = 0; i < items.size(); i++)
		{
			AccountRiskData riskData = (AccountRiskData)items.get(i);
			if(riskData instanceof GroupRow)
				continue;
			
			CVS.orderentry2.AccountDescription account = riskData.getAccount();
			// Keeps the row for each account so markAccountLoaded can pass it to listeners later.
			this.accountsByKey.put(account,riskData);
			this.accounts.add(account);
			
			// An account counts as loaded right away if its book already accepts it
			boolean matched = false;
			if(orderEntry != null && account != null && account.getDescriptor() != null)
			{
				accountEntry = orderEntry.getBookForMode(account.getDescriptor().getMode());
				matched = accountEntry != null && accountEntry.containsAccount(account);
			}
			
			if(matched)
			{
				this.loadedAccounts.add(account);
				notifyAccountLoaded(riskData);
			}
		}
		
		// The size check stops a call that tracks nothing from reporting completion; every call
		// that leaves all tracked accounts loaded fires it again.
		if(this.accounts.size() > 0 && this.accounts.size() == this.loadedAccounts.size())
			notifyAllLoaded();
	}
	
	
	public void removeAccounts(CVS.collections.ObjectListView items)
	{
		for(int i = 0; i < items.size(); i++)
		{
			AccountRiskData riskData = (AccountRiskData)items.get(i);
			if(riskData instanceof GroupRow)
				continue;
			
			CVS.orderentry2.AccountDescription account = riskData.getAccount();
			this.accountsByKey.remove(account);
			this.accounts.remove(account);
			// Dropping the account from all three collections keeps the loaded count comparable to
			// the tracked count.
			this.loadedAccounts.remove(account);
		}
	}
	
	
	public boolean allAccountsLoaded()
	{
		// Returns true when nothing is tracked, since both sizes are then 0.
		return this.accounts.size() == this.loadedAccounts.size();
	}
	
	
	public void addListener(AccountLoadListener listener)
	{
		this.listeners.add(listener);	
	}
	
	public void removeListener(AccountLoadListener listener)
	{
		this.listeners.removeIdentity(listener);
	}
	
	
	private void notifyAllLoaded()
	{
		// One catch wraps the whole loop, so a listener that throws stops delivery of this event
		// to the listeners after it.
		try {
			for(int i = 0; i < this.listeners.size(); i++)
			{
				AccountLoadListener listener = (AccountLoadListener)this.listeners.get(i);
				listener.onAllAccountsLoaded();
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - accounts loading monitor notification");
		}
	}
	
	
	private void notifyAccountLoaded(AccountRiskData riskData)
	{
		try {
			for(int i = 0; i < this.listeners.size(); i++)
			{
				AccountLoadListener listener = (AccountLoadListener)this.listeners.get(i);
				listener.onAccountLoaded(riskData);
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - accounts loading monitor notification");
		}
	}
	
	
	void markAccountLoaded(CVS.orderentry2.AccountDescription account)
	{
		// Loads reported for accounts that are not tracked are ignored.
		if(!this.accounts.contains(account))
			return;
		
		// Recorded before the pause check, so resumeNotifications can still see completion.
		this.loadedAccounts.add(account);
		
		if(this.paused)
			return;
		
		AccountRiskData riskData = (AccountRiskData)this.accountsByKey.get(account);
		if(riskData != null)
			notifyAccountLoaded(riskData);

		if(this.accounts.size() == this.loadedAccounts.size())
		{
			notifyAllLoaded();
			// After completion the row map is emptied, so later loads for tracked accounts find no
			// row and send no per-account notice.
			this.accountsByKey.clear();
		}
	}
	
	
	final void pauseNotifications()
	{
		this.paused = true;
	}
	
	
	final void resumeNotifications()
	{
		this.paused = false;
		
		// Per-account notices skipped during the pause are not replayed; only the completion check
		// runs, and it passes when nothing is tracked.
		if(this.accounts.size() == this.loadedAccounts.size())
			notifyAllLoaded();
	}
}
