/*
 * Lets releasePopup, when called off the event thread, rerun later on that thread for the given
 * window via invokeLater.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.window.WindowContent;
import CVS.util.RunnableTask;

import java.util.Objects;

class ReleasePopupTask extends RunnableTask
{
	final WindowContent w;

	final PopupContent owner;

	ReleasePopupTask(final PopupContent owner2, final WindowContent w2)
	{
		this.w = w2;
		this.owner = Objects.requireNonNull(owner2);
	}

	@Override
	public void execute()
	{
		// If w is null, releasePopup does nothing.
		this.owner.releasePopup(this.w);
	}
}
