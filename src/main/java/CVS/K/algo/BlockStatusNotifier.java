/*
 * Per-block notifier that passes status changes to registered ParameterChangeListeners with the
 * block's name and label. notifyStatusChanged delivers at once when already on the algorithm
 * thread; otherwise it wraps the change in a NotifyStatusTask for dispatch, whose execute later
 * calls dispatchStatus. After release the block is null and notices are dropped.
 */
package CVS.K.algo;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class BlockStatusNotifier extends AlgoNotifDispatcher
{
	private AlgoBlock block;
	private ObjectList listeners;
	
	public BlockStatusNotifier(AlgoBlock block)
	{
		super();
		this.block = block;
		this.listeners = new ObjectList(1);
	}
	
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;
		this.listeners.release();
		this.block = null;
		super.release();
	}

	@SuppressWarnings("unchecked")
	public void addListener(ParameterChangeListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(ParameterChangeListener listener)
	{
		this.listeners.removeIdentity(listener);
	}
	
	@SuppressWarnings("unchecked")
	public void notifyStatusChanged(ExecutionState oldStatus, ExecutionState newStatus)
	{
		AlgoBlock block = this.block;
		if (block == null)
			return;
		try
		{
			// The label is passed in the blockType slot of the listener call.
			String name = block.getName();
			String label = block.getLabel();
			if (this.isAlgoThread())
				this.dispatchStatus(name, label, oldStatus, newStatus);
			else
				this.dispatch(new NotifyStatusTask(this, name, label,
					oldStatus, newStatus));
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
				"ALGO - notify the block listeners");
		}
	}
	
	/**
	 * Must be called on the algorithm thread.
	 */
	@SuppressWarnings("unchecked")
	final void dispatchStatus(String blockName, String blockType, 
		ExecutionState oldStatus, ExecutionState newStatus)
	{
		// One try wraps the whole loop, so a listener that throws stops delivery to the listeners
		// after it.
		try
		{
			synchronized (this.listeners)
			{
				for (int i = 0; i < this.listeners.size(); i++)
				{
					ParameterChangeListener listener = (ParameterChangeListener)this.listeners.get(i);
					listener.onValueChanged(blockName, blockType, oldStatus, newStatus);
				}
			}
		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - notify - status changed");
		}
	}

}
