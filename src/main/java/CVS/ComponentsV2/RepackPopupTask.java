/*
 * Task that repack hands to invokeAndWait when called off the event thread, so the packing reruns
 * on it.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepackPopupTask extends RunnableTask
{
	final PopupContent owner;

	RepackPopupTask(final PopupContent owner2)
	{
		this.owner = Objects.requireNonNull(owner2);
	}

	@Override
	public void execute()
	{
		this.owner.repack();
	}
}
