/*
 * A named worker thread that hands its stored action string to the preview's onAction off the
 * caller's thread; the action may be null, but the preview may not.
 */
package CVS.orderentry;

import CVS.util.WorkerThread;

import java.util.Objects;

class DelayedCallTask extends WorkerThread
{
	final String action;
	final CancelReplaceSimilarOrdersPreview preview;

	DelayedCallTask(final CancelReplaceSimilarOrdersPreview cancelreplacesimilarorderspreview, final String name, final String parameter)
	{
		super(name);
		action = parameter;
		preview = Objects.requireNonNull(cancelreplacesimilarorderspreview);
	}

	@Override
	public void doWork()
	{
		preview.onAction(action);
	}
}
