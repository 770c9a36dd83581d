/*
 * Records, per contract, which thread tagged it, so callers can ask whether a contract is tagged
 * at all or tagged by the current thread. A new registry starts disabled: tag and untag are
 * ignored and queries return false until enable is called, and disable also drops every tag. Tags
 * are the thread id as a decimal string.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.Hashtable;

public class ThreadTagRegistry extends LifecycleObject
{
	private Hashtable	tags = new Hashtable();
	
	private boolean		enabled;
	
	private long		threadId = 0;
	private String		threadTag = "0";
	
	
	public ThreadTagRegistry()
	{
	}
	
	public synchronized void release()
	{
		this.tags.clear();
		
		super.release();
	}
	
	public synchronized void enable()
	{
		this.enabled = true;
	}
	
	public synchronized void disable()
	{
		this.tags.clear();
		
		this.enabled = false;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public synchronized void tag(Contract contract)
	{
		if (!this.enabled)
			return;
		
		String tag = this.currentThreadTag();
		
		this.tags.put(contract, tag);
	}
	
	public synchronized void untag(Contract contract)
	{
		if (!this.enabled)
			return;
		
		this.tags.remove(contract);
	}
	
	public synchronized boolean isTagged(Contract contract)
	{
		if (!this.enabled)
			return false;

		return this.tags.containsKey(contract);
	}
	
	public synchronized boolean isTaggedHere(Contract contract)
	{
		if (!this.enabled)
			return false;

		String check = (String)this.tags.get(contract);
			
		if (check == null)
			return false;
			
		return check.equals(this.currentThreadTag());
	}

	/**
	 * Caches the string of the last thread id seen so repeated calls from one thread reuse it; it
	 * is only called from synchronized methods, which guard the two cache fields.
	 */
	private String currentThreadTag()
	{
		long tid = Thread.currentThread().getId();
		
		if (tid != this.threadId)
		{
			this.threadId = tid;
			
			this.threadTag = String.valueOf(tid);
		}
		
		return this.threadTag;
	}			
}
