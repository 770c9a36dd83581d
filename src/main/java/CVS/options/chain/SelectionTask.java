package CVS.options.chain;

import CVS.contract.Contract;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
	*	Passes the contract to FuturesTableModel, which does
	*	the actual work.
	*/
class SelectionTask extends WorkerThread
{
	public SelectionTask(
		FuturesTableModel owner, Contract keyToConfirm)
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		key = keyToConfirm;
	}
  
	final FuturesTableModel owner; 
	
	private Contract key;
  
	@Override
	public void doWork()
	{
		// The key is passed as given, including null.
		owner.setUnderlying(key);
	}
}
