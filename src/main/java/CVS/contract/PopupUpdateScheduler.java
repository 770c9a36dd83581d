/*
 * Merges popup update requests into one task on the default context. scheduleReload and
 * scheduleFilter record what is wanted and queue the task only when it isn't already queued;
 * execute copies the flags and then runs a filter, a reload or a plain refresh through
 * ItemsLoader. Filtering brackets findItems with the loader notifier, so a slow search can report
 * load start. The request fields are guarded by this object's monitor.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class PopupUpdateScheduler extends RunnableTask {
	private boolean disposed = false;
	private boolean scheduled;
	private boolean reloadRequested;
	private boolean filterRequested;
	private String filterText;
	private ItemsLoader worker;

	final ItemsPopup popup;
	
	public PopupUpdateScheduler(ItemsPopup popup) {
		super();
		if (popup == null)
			throw new NullPointerException();
		this.popup = popup;
		this.worker = new ItemsLoader(popup);
	}
	
	public void dispose() {
		// Only the first call cancels pending requests and stops the loader.
		if (disposed)
			return;
		disposed = true;
		cancelScheduled();
		worker.stop();
	}

	@Override
	public void execute() {
		try {
			final boolean reload, filter;
			final String fil;

			synchronized (this) {
				// Clearing scheduled before the work starts lets a request that arrives during
				// this run queue a fresh execution.
				scheduled = false;
				reload = reloadRequested;
				filter = filterRequested;
				fil = filterText;
			}

			if (filter) {
				popup.callback.scheduleNotifier();
				final ObjectList items = popup.findItems(fil);
				// finishLoading runs before the cancellation check, so listeners hear the load end
				// even when the result is then discarded.
				popup.callback.finishLoading();

				// discard the result if the filter was cancelled meanwhile
				synchronized (this) {
					if (!filterRequested) {
						items.release();
						return;
					}
				}

				worker.apply(fil, items);
				items.release();
			}
			else if (reload) {
				worker.reload();
			}
			else {
				worker.refresh();
			}
		}
		catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "items popup scheduler - execute");
		}
	}

	public void scheduleReload() {
		synchronized (this) {
			// schedule in context
			if (!scheduled) {
				scheduled = true;
				ContextRegistry.getOrCreateInstance().getDefaultContext().addTask(this);
			}
			
			reloadRequested = true;
			filterRequested = false;
		}
	}

	public void scheduleFilter(String fil) {
		synchronized (this) {
			// schedule filter only, if filter text differs from
			// current filter text or there is no current filter
			// state
			if (fil == null || filterRequested && filterText != null && filterText.equals(fil))
				return;
			
			// schedule in context
			if (!scheduled) {
				scheduled = true;
				ContextRegistry.getOrCreateInstance().getDefaultContext().addTask(this);
			}
			
			// A filter replaces a pending reload, and scheduleReload clears a pending filter, so
			// the latest request wins.
			reloadRequested = false;
			filterRequested = true;
			filterText = fil;
		}
	}

	public void cancelScheduled() {
		synchronized (this) {
			// Clears both requests but leaves scheduled set, so an already queued task still runs
			// and falls through to refresh.
			reloadRequested = false;
			filterRequested = false;
		}
	}

	public boolean isFilterPending() {
		synchronized (this) {
			return filterRequested && !reloadRequested;
		}
	}
}
