/*
 * Worker thread that asks a contract registry to reset its underlyings from one bid/ask level to
 * another. Any thrown error is reported rather than left to escape the thread.
 */
package CVS.options.chain;

import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.ui.options.ContractRegistry;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class ResetLevelTask extends WorkerThread
{
	public ResetLevelTask(FuturesTableModel owner, Contract keyToReset,
		ContractRegistry source, BidAskMode oldLevel, BidAskMode newLevel)
	{
		super("BO-FTM: reset level for " + keyToReset +" from " + oldLevel + " to " + newLevel);
		
		Objects.requireNonNull(owner);
		
		key = keyToReset;
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
		this.source = source;
	}
	
	private Contract key;
	private BidAskMode oldLevel;
	private BidAskMode newLevel;
	private ContractRegistry source;
	
	@Override
	public void doWork()
	{
		// A null key skips the reset, even though the key is not itself passed to the registry.
		if(key == null)
		{
			return;
		}
		
		try
		{
			source.resetUnderlyings(oldLevel, newLevel);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "AO-FTM:reset level");
		}
	}
}
