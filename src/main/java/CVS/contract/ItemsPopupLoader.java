/*
 * Delays the load-started event: scheduleNotifier arms a one-shot timer task for 400 ms, and if
 * finishLoading cancels it first, listeners receive only onLoadFinished. Listener callbacks run on
 * the Swing thread through invokeLater. finishLoading does nothing until scheduleNotifier has
 * created a notifier.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

class ItemsPopupLoader extends LifecycleObject {
	private ObjectList items;
	private LoaderNotifierTask notifier;

	public ItemsPopupLoader() {
		items = new ObjectList();
	}

	@Override
	protected void release() {
		if (isReleased2())
			return;
		// Frees the listener list and cancels any pending notifier, once only.
		items.release();
		if (notifier != null) {
			notifier.cancelSafely();
		}
		super.release();
	}
	
	public void scheduleNotifier() {
		if (notifier != null) {
			// Cancels an earlier pending notifier, so only the latest load can fire a start event.
			notifier.cancelSafely();
		}
		notifier = new LoaderNotifierTask(this);
		TimerRegistry.getInstance().getDefaultGroup().attachOnce(notifier, 400L);
	}

	final void fireLoadStarted() {
		synchronized (notifier) {
			// No event once the loader is released or the task has already finished.
			if (isReleased2() || notifier.isFinished())
				return;
			
			SwingUtils.invokeLater(() -> {
				for (PopupLoadListener l : (Iterable<PopupLoadListener>)items.getView()) {
					l.onLoadStarted();
				}
			});
		}
	}

	public void finishLoading() {

		if (isReleased2() || notifier == null)
			return;

		synchronized (notifier) {
			// Synchronizing on the notifier makes this cancel exclude a concurrent fireLoadStarted
			// on the same task.
			if (notifier != null && notifier.isScheduled()) {
				notifier.cancel();
			}
		}
		
		SwingUtils.invokeLater(()->{
			for (PopupLoadListener l : (Iterable<PopupLoadListener>)items.getView()) {
				l.onLoadFinished();
			}
		});
	}

	public void addLoadListener(PopupLoadListener loadlistener) {
		items.add(loadlistener);
	}

	public void removeLoadListener(PopupLoadListener loadlistener) {
		items.removeIdentity(loadlistener);
	}
}
