/*
 * Drives the owner's workspace progress callback while accounts load. Each tracked account counts
 * as two steps: being loaded, reported through accountLoaded, and being changed, which means a
 * balance seen in accountsModified or, after accountsLoaded, having neither margin nor fills.
 * updateProgress reports the percentage only when it changes. Once the changed count reaches the
 * tracked count, it finishes the callback and clears every set, so the next accountsAdded starts a
 * new run with begin().
 */
package CVS.account.risk.monitor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ProgressTracker extends CVS.LifecycleObject {

	private ArmDataSource owner;
	private Set accounts;
	private Set loaded;
	private Set changed;
	private int percent;
	
	
	public ProgressTracker(ArmDataSource owner)
	{
		this.owner = owner;
		this.accounts = Collections.synchronizedSet(new HashSet());
		this.loaded = Collections.synchronizedSet(new HashSet());
		this.changed = Collections.synchronizedSet(new HashSet());
	}
	
	
	public void release()
	{
		if(isReleased2())
			return;
		
		this.changed.clear();
		this.accounts.clear();
		this.loaded.clear();
		this.owner = null;
		super.release();
	}
	
	
	public void accountsAdded(CVS.collections.ObjectListView items)
	{
		try {
			// begin() is called and the percentage reset only when a batch arrives while nothing
			// is tracked.
			if(this.accounts.size() == 0)
			{
				this.percent = 0;

				CVS.workspace.ProgressCallback callback = progressHandle();
				if(callback != null)
					callback.begin();
			}

			AccountRiskData account;
			// Iterates while holding the lock of the list behind the view.
			synchronized (items.getList())
			{
				for(int i = 0; i < items.size(); i++)
				{
					account = (AccountRiskData)items.get(i);
					this.accounts.add(account);
				}
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - progress: accounts added");
		}
		
		updateProgress();
	}
	
	
	public void accountsRemoved(CVS.collections.ObjectListView items)
	{
		try {
			AccountRiskData account;
			synchronized (items.getList())
			{
				for(int i = 0; i < items.size(); i++)
				{
					account = (AccountRiskData)items.get(i);
					this.accounts.remove(account);
				}
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - progress: accounts removed");
		}
		
		updateProgress();
	}
	
	
	public void accountLoaded(AccountRiskData account)
	{
		this.loaded.add(account);
		updateProgress();
	}
	
	
	public void accountsLoaded()
	{
		try {
			// Tracked accounts that were never reported as loaded are dropped, so they no longer
			// hold progress back.
			if(this.accounts.size() > this.loaded.size())
			{
				synchronized (this.accounts) {
					// The pending accounts are collected first and then removed, so the set is not
					// modified while it is being iterated.
					CVS.collections.ObjectList pending = new CVS.collections.ObjectList(this.accounts.size() - this.loaded.size());
					AccountRiskData account;
					for(Iterator it = this.accounts.iterator(); it.hasNext(); )
					{
						account = (AccountRiskData)it.next();
						if(!this.loaded.contains(account))
							pending.add(account);
					}
					
					for(int i = 0; i < pending.size(); i++)
					{
						account = (AccountRiskData)pending.get(i);
						this.accounts.remove(account);
					}
					
					pending.release();
				}
			}
			
			if(this.accounts.size() > 0)
			{
				synchronized (this.accounts) {
					boolean hasMargin,hasFills;
					double margin;
					for(Iterator it = this.accounts.iterator(); it.hasNext(); )
					{
						AccountRiskData account = (AccountRiskData)it.next();
						margin = account.getInitialMargin().getAmount();
						// Margin counts only when it is a number other than zero; accounts with
						// neither margin nor fills are marked changed at this point.
						hasMargin = !Double.isNaN(margin) && Double.compare(margin, 0D) != 0;
						hasFills = account.getNoOfFills().getValue() > 0;
						
						if(!hasMargin && !hasFills)
							this.changed.add(account);
					}
				}
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - progress: accounts loaded");
		}
		
		updateProgress();
	}
	
	
	public void accountsModified(CVS.collections.ObjectListView items)
	{
		try {
			AccountRiskData account;
			synchronized (items.getList()) {
				for(int i = 0; i < items.size(); i++)
				{
					account = (AccountRiskData)items.get(i);
					// Only accounts whose balance is a number count as changed.
					if(!Double.isNaN(account.getCurrentAccountBalance().getAmount()))
						this.changed.add(account);
				}
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - progress: accounts modified");
		}
		
		updateProgress();
	}
		
	
	private CVS.workspace.ProgressCallback progressHandle()
	{
		return this.owner == null ? null : this.owner.getSource();
	}
	
	
	private void updateProgress()
	{
		try {
			if(this.accounts.size() > 0)
			{
				// accountsRemoved does not prune the changed set, so it can become larger than the
				// tracked set; using <= still ends the run in that case.
				if(this.accounts.size() <= this.changed.size())
				{
					CVS.workspace.ProgressCallback callback = progressHandle();
					if(callback != null)
						callback.finish();

					this.accounts.clear();
					this.loaded.clear();
					this.changed.clear();
				} else {
					// each account contributes two steps: loaded and changed
					int value = ((this.loaded.size() + this.changed.size()) * 100) / (this.accounts.size() << 1);
	
					// Example: with 4 accounts, 3 loaded and 1 changed, the value is (4 * 100) / 8
					// = 50; integer division drops any fraction.
					if(value != this.percent)
					{
						this.percent = value;
						
						CVS.workspace.ProgressCallback callback = progressHandle();
						if(callback != null)
							callback.setProgress(value);
					}
				}
			}
		} catch(Throwable e)
		{
			CVS.util.ErrorReporter.report(e, getClass(), "ARM - progress: update");
		}
	}
}
