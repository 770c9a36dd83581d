/*
 * Tracks the set of contracts whose registration failed, printing each change to the console with
 * the given label.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.HashSet;

class RegistrationFailures extends LifecycleObject
{
    private String		label;
    
    
    private HashSet		failures;

    
	public RegistrationFailures(String label)
	{
		this.label = label;
		
	    this.failures = new HashSet();
	}
	
	public void release()
	{
		if (this.isReleased2())
			return;
		
		this.failures.clear();
		
		super.release();
	}
	
	/**
	 * A contract already in the set stays there once, as HashSet ignores duplicates, but the add
	 * is logged again.
	 */
	public void addFailure(Contract contract)
	{
		this.failures.add(contract);
		
		StringBuilder buffer = StringBuilderPool.borrow();
		
		buffer
		.append("[......]")
		.append(this.label)
		.append(" - added to registration failures: ")
		.append(contract);
		
		ConsoleLogger.println(buffer.toString());
		
		StringBuilderPool.recycle(buffer);
	}
	
	/**
	 * Logs only when the contract was actually in the set, so removing an absent contract is
	 * silent.
	 */
	public void removeFailure(Contract contract)
	{
		if (!this.failures.remove(contract))
			return;
		
		StringBuilder buffer = StringBuilderPool.borrow();
		
		buffer
		.append("[......]")
		.append(this.label)
		.append(" - removed from registration failures: ")
		.append(contract);
		
		ConsoleLogger.println(buffer.toString());
		
		StringBuilderPool.recycle(buffer);
	}
	
	/**
	 * Membership uses the contract's equals and hashCode, as for any HashSet.
	 */
	public boolean hasFailure(Contract contract)
	{
		return this.failures.contains(contract);
	}
	
	public boolean hasAnyFailure()
	{
		return !this.failures.isEmpty();
	}
	
	/**
	 * Logs even when the set was already empty.
	 */
	public void clearFailures()
	{
		this.failures.clear();
		
		StringBuilder buffer = StringBuilderPool.borrow();
		
		buffer
		.append("[......]")
		.append(this.label)
		.append(" - cleared all registration failures: ");
		
		ConsoleLogger.println(buffer.toString());
		
		StringBuilderPool.recycle(buffer);
	}
}
