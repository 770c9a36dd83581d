/*
 * Forwards block status changes to the algorithm's AlgorithmNotifier; the controller registers it
 * on each block context during initialize and removes it in cancelBlocks. The controller argument
 * is only checked for null, not kept, and after release events are dropped.
 */
package CVS.K.algo;

import CVS.LifecycleObject;

import java.util.Objects;

class BlockStatusListener extends LifecycleObject implements ParameterChangeListener
{
	private AlgorithmNotifier statusDispatcher;
	
	public BlockStatusListener(AlgorithmController algo, AlgorithmNotifier statusDispatcher)
	{
		super();
		Objects.requireNonNull(algo);
		this.statusDispatcher = statusDispatcher;
	}
	
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;
		this.statusDispatcher = null; 
		super.release();
	}
	
	@Override
	public void onValueChanged(String blockName, String blockType, 
		ExecutionState oldStatus, ExecutionState newStatus)
	{
		AlgorithmNotifier statusDispatcher = this.statusDispatcher;
		if (statusDispatcher == null)
			return;
		statusDispatcher.notifyBlockStatusChanged(blockType, oldStatus, newStatus);
	}
}
