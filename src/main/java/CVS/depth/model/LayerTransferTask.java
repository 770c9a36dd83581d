package CVS.depth.model;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

/**
 * Scheduled task that copies the source depth snapshot into the target and then notifies the sink.
 */
class LayerTransferTask extends ScheduledTask
{
	private LayerSink sink;
	private DepthSnapshot source;
	private DepthSnapshot target;
	private TaskQueue taskQueue;
	private boolean enabled;

	public LayerTransferTask(DepthSnapshot source, DepthSnapshot target, LayerSink sink)
	{
		this.source = source;
		this.target = target;
		this.sink = sink;

		this.taskQueue = new TaskQueue();
		this.enabled = true;
	}

	@Override
	public void cancelSafely()
	{
		if (isCancelled())
		{
			return;
		}

		this.taskQueue.release();

		this.source = null;
		this.target = null;
		this.sink = null;

		super.cancelSafely();
	}

	@Override
	public void execute()
	{
		// perform pending tasks
		this.taskQueue.runPending();

		// The queued tasks above run even while disabled; disable() stops only the copy.
		if (!this.enabled)
		{
			return;
		}

		try 
		{
			// make sure things are OK
			DepthSnapshot source = this.source;
			DepthSnapshot target = this.target;
			LayerSink sink = this.sink;
			// cancelSafely() clears these fields, so a run after cancel stops here.
			if (source == null || target == null || sink == null)
			{
				return;
			}

			// check if level changes happened in this layer
			if (!source.isValid())
			{
				return;
			}

			// copy data from the source layer to the target layer
			double startBestBid = target.bestBid;
			target.copyFrom(source);
			double endBestBid = target.bestBid;

			// fire the model changed event - to allow layers to update values
			sink.commit();

			// best bid has changed
			if (Double.compare(startBestBid, endBestBid) != 0)
			{
				// The sink always gets commit() before this. Double.compare treats NaN as equal to
				// NaN, so a NaN-to-NaN bid fires nothing, while 0.0 to -0.0 counts as a change.
				sink.notifyBestBidChanged(startBestBid, endBestBid);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "DoM transfer data between layers");
		}
	}

	/**
	 * Enable.
	 */
	public void enable() 
	{
		this.enabled = true;
	}

	/**
	 * Disable.
	 */
	public void disable() 
	{
		this.enabled = false;
	}
}
