/*
 * Wraps an ArmAccountList and passes its accounts on to its own listeners, batching account
 * changes. putKeys stores pending accounts in pendingRules keyed by account, so a later change to
 * the same account replaces the earlier one, and removeKeys drops them again. An AlertsModelTask
 * on the "ARM" timer group calls flushPending, which hands the collected accounts to listeners as
 * one onChanged batch, and fires onRefresh when the dirty flag is set and nothing is pending.
 * pendingRules is shared with that task and guarded by synchronizing on it.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

import java.util.Iterator;

//=========================================================
class AlertsModel extends LifecycleObject implements ArmAccountList
	{
	/**
	 * Read and cleared by AlertsModelTask under the pendingRules lock; it is volatile, so a value
	 * set on another thread is visible to the timer thread.
	 */
	volatile boolean dirty = false;

	private ArmAccountList source;

	private AlertsSourceListener listener;

	private ObjectList listeners;

	NullSafeHashtable pendingRules;
	/**
	 * Used by flushPending to hold the drained accounts while listeners are notified.
	 */
	private ObjectList addedRules;

	private AlertsModelTask refreshTask;

	//=========================================================
	public AlertsModel(ArmAccountList source)
		{
		this.source = source;

	   listeners = new ObjectList(1);
	   pendingRules = new NullSafeHashtable();
	   addedRules = new ObjectList();

	   listener = new AlertsSourceListener( this );
		source.addListener( listener );

      refreshTask = new AlertsModelTask(this);
      TimerRegistry.getInstance().getGroup("ARM").schedule(refreshTask, 500, 500);
		}

	//=========================================================
	@Override
	public void release()
		{
		if(isReleased2())
			return;

      // The task is cancelled before the lists it reads are cleared and released.
      refreshTask.cancelSafely();

		source.removeListener( listener );
		listener = null;

		pendingRules.clear();
      addedRules.release();

		listeners.release();

		// With source set to null, size() returns 0 and getAccount returns null, so callers after
		// release see an empty list.
		source = null;

		super.release();
		}

	//=========================================================
	public ArmAccountList getSource()
		{
		return source;
		}

	//=========================================================
	@Override
	public int size()
		{
		return source == null
			? 0
			: source.size();
		}

	//=========================================================
	@Override
	public AccountRiskData getAccount(int position)
		{
		return source == null
			? null
			: source.getAccount( position );
		}

	//=========================================================
	@Override
	public void addListener(ArmAccountListener l)
		{
		listeners.add(l);
		}

	//=========================================================
	@Override
	public void removeListener(ArmAccountListener l)
		{
		listeners.remove(l);
		}

	//=========================================================
	void notifyAdded(CVS.collections.ObjectListView p)
		{
		for(int i = 0; i < listeners.size(); i++)
			((ArmAccountListener) listeners.get(i)).onAdded(p);
		}

	//=========================================================
	void notifyRemoved(CVS.collections.ObjectListView p)
		{
		for(int i = 0; i < listeners.size(); i++)
			((ArmAccountListener) listeners.get(i)).onRemoved(p);
		}

	//=========================================================
	private void notifyUpdated(CVS.collections.ObjectListView p)
		{
		for(int i = 0; i < listeners.size(); i++)
			((ArmAccountListener) listeners.get(i)).onChanged(p);
		}

	//=========================================================
	final void notifyListenersRefreshed()
		{
		for(int i = 0; i < listeners.size(); i++)
			((ArmAccountListener) listeners.get(i)).onRefresh();
		}

	//=========================================================
	final void removeKeys(CVS.collections.ObjectListView p)
		{
		synchronized(pendingRules)
			{
			for(int i = 0; i < p.size(); i++)
				{
				AccountRiskData t = (AccountRiskData) p.get(i);
				// Drops only changes that have not been flushed yet; accounts already handed to
				// listeners are not retracted.
				pendingRules.remove(t.getAccount());
				}
			}
		}

	//=========================================================
	final void putKeys(CVS.collections.ObjectListView p)
		{
		synchronized(pendingRules)
			{
			for(int i = 0; i < p.size(); i++)
				{
				AccountRiskData t = (AccountRiskData) p.get(i);
				// Keyed by account, so duplicates within one interval collapse to the last
				// AccountRiskData put.
				pendingRules.put(t.getAccount(), t);
				}
			}
		}

	//=========================================================
	final void flushPending()
		{
		synchronized(pendingRules)
			{
			if(pendingRules.size() > 0)
				{
				Iterator pending = pendingRules.values().iterator();
				addedRules.addAll( pending );
				pendingRules.clear();
				}
			}

		// Listeners are notified outside the pendingRules lock, so putKeys and removeKeys are not
		// blocked while callbacks run; addedRules is cleared only after the callback returns.
		if(addedRules.size() > 0)
			{
			notifyUpdated( addedRules.getView() );
			addedRules.clear();
			}
		}
	}
