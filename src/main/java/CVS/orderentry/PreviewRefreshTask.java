/*
 * Queued by fitWindowToContent while the preview is still unset; it calls fitWindowToContent
 * again, which queues another task until a preview exists.
 */
package CVS.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class PreviewRefreshTask extends RunnableTask
{
	final PreviewWindow previewWindow;

	PreviewRefreshTask(final PreviewWindow previewwindow)
	{
		super();
		previewWindow = Objects.requireNonNull(previewwindow);
	}

	@Override
	protected void execute()
	{
		previewWindow.fitWindowToContent();
	}
}
