package CVS.options.chain;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteModel;
import CVS.util.TimerTask;

import java.util.Objects;

/**
	*	Collects the changed contracts and passes them to the
	*	owner in batches when the task runs.
	*/
class ChangeBatcher extends TimerTask
{
	public ChangeBatcher(FuturesTableModel owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	final FuturesTableModel owner;
	
	/** The contracts which have changed. */
	private ObjectList primaryBatch;

	/** 
		*	The contracts which are passed to the owner as the
		*	secondary batch.
		*/
	private ObjectList secondaryBatch;
	
	/**
		*	Copies of the primary and secondary batches, so the
		*	batches are locked only while copying.
		*/
	private ObjectList pendingPrimary, pendingSecondary;
  
	/**
		*	Set when the entire model has to be refreshed; changes
		*	are ignored until the next flush.
		*/
	private boolean closed;
	
	/**
	  *	Flags that there has been a change in the model
	  *	which will have to be displayed in the table.
		*	When the timer starts flushing the table, this flag 
		*	will be set to 'false'.
	  */
	private boolean dirty;
	
	{
		primaryBatch = new ObjectList();	
		secondaryBatch = new ObjectList();
		pendingPrimary = new ObjectList();
		pendingSecondary = new ObjectList();
	}
	
	@Override
	public void cancelSafely()
	{
		if(isCancelled())
		{
			return;
		}
		else
		{
			primaryBatch.release();
			secondaryBatch.release();
			pendingPrimary.release();
			pendingSecondary.release();
			super.cancelSafely();
		}		
	}		

	/**
		*	Marks the entire model as changed.
		*/
	public void markClosed()
	{
		synchronized(this)
		{
			dirty = true;
			closed = true;
		}
	}
	
	/**
	  *	Adds the contract to the primary batch and removes
		*	it from the secondary batch.
	  *
	  *	@param optionKey	the contract that has changed
	  */
	public void addChange(Contract optionKey)
	{
		synchronized(this)
		{
			// After markClosed, single changes are dropped, since the next flush refreshes
			// everything anyway.
			if(closed)
			{
				return;
			}
			else if(!matchesCurrent(optionKey))
			{
				return;
			}
			
			dirty = true;
			
			// A contract is kept once in the primary batch, and a primary change replaces any
			// pending secondary change for it.
			if(primaryBatch.indexOfEqual(optionKey) < 0)
			{
				primaryBatch.add(optionKey);
			}
			
			secondaryBatch.remove(optionKey);
		}			
	}
	
	/**
	  *	Adds the contract to the secondary batch, unless it
		*	is already in one of the batches.
	  *
	  *	@param optionKey	the contract that has changed
	  */
	public void removeChange(Contract optionKey)
	{
		synchronized(this)
		{
			if(closed)
			{
				return;
			}
			else if(!matchesCurrent(optionKey))
			{
				return;
			}
			
			dirty = true;
			
			// A contract already in the primary batch stays there; secondary never overrides
			// primary.
			if(primaryBatch.indexOfEqual(optionKey) < 0)
			{
				if(secondaryBatch.indexOfEqual(optionKey) < 0)
				{
					secondaryBatch.add(optionKey);
				}
			}
		}			
	}
	
	//
	// Implementation.
	//
	
	/**
		*	Check if the contract is relevant to the current underlying. Returns
		*	'false' if the owner has no quote model.
		*
		*	@param key	the possibly partial contract
		*/
	private boolean matchesCurrent(Contract key)
	{
		QuoteModel model = owner.getSnapshotOrNull();
		
		if(model == null)
		{
			return false;
		}

		// Normalize the key if it can be resolved.
		final ContractFactory cFac = ContractFactory.getInstance();
		Contract currentKey = model.getUnderlying();
		if(cFac.canResolve(currentKey))
		{
			currentKey = cFac.normalize(currentKey);
		}
	
		// Only changes whose key equals the fully resolved underlying are batched; all others are
		// dropped.
		currentKey = cFac.resolveFully(currentKey);
		
		return currentKey.equals(key);
	}
	
	/**
		*	Does the batch processing. Copies the two batches to
		*	pending, and sends the pending contracts to the owner.
		*/
	@Override
	public void execute()
	{
		final boolean wipeout;
		// The batches are snapshotted under the lock and refreshGreeks runs outside it, so changes
		// arriving meanwhile land in the cleared batches for the next run.
		synchronized(this)
		{
			if(!dirty)
			{
				return;
			}
			else if(false)
			{
				return;
			}

			pendingPrimary.clear();
			pendingSecondary.clear();
			pendingPrimary.addAll(primaryBatch.getView());
			pendingSecondary.addAll(secondaryBatch.getView());
			// closed is read and reset in the same lock, so a markClosed after this block forces
			// another full refresh on the next run.
			wipeout = closed;
			dirty = false;
			closed = false;
			primaryBatch.clear();
			secondaryBatch.clear();
		}
		
		owner.refreshGreeks(
			pendingPrimary.getView(), pendingSecondary.getView(),
			wipeout);
	}
}
