/*
 * Listens for frame lifecycle events for a QuoteTablePanel: when a frame closes and the panel's
 * cache is no longer valid, any cell edit in progress is cancelled; openings are ignored.
 */
package CVS.quotes.monitor;

import CVS.workspace.FrameLifecycleListener;
import CVS.workspace.WorkspaceFrame;

import java.util.Objects;

class ModelChangeListener implements FrameLifecycleListener
{
    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    ModelChangeListener(QuoteTablePanel owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public void onFrameClosed(WorkspaceFrame source)
	{
		if (!owner.cache.isValid())
		{
			owner.cancelIfEditing();
		}
	}

	@Override
	public void onFrameOpened(WorkspaceFrame source)
	{
	}
}
