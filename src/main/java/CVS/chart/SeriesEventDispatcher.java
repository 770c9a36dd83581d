/*
 * Holds registered SeriesListener objects and forwards each series addition or removal to every
 * one of them. release checks isReleased2 first, so the listener list is released only once.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class SeriesEventDispatcher extends LifecycleObject {
	private ObjectList listeners;

	public SeriesEventDispatcher() {
		super();
		listeners = new ObjectList();
	}

	@Override
	protected void release() {
		if (isReleased2())
			return;
		listeners.release();
		super.release();
	}

	public void addListener(SeriesListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SeriesListener listener) {
		listeners.removeIdentity(listener);
	}

	public void fireSeriesAdded(AbstractIndicator series) {
		for (SeriesListener listener :
				(Iterable<SeriesListener>) listeners) {
			listener.onSeriesAdded(series);
		}
	}

	public void fireSeriesRemoved(AbstractIndicator series) {
		for (SeriesListener listener :
				(Iterable<SeriesListener>) listeners) {
			listener.onSeriesRemoved(series);
		}
	}
} // class SeriesEventDispatcher
