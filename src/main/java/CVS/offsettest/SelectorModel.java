package CVS.offsettest;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.chart.ChartFrame;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The Class SelectorModel.
 */
class SelectorModel extends LifecycleObject implements ComboBoxModel {

	/** The sessions. */
	private ObjectList sessions;

	/** The listeners. */
	private ObjectList listeners;

	/** The selected item. */
	private Object selectedItem;
	
	/** The selector. */
	final OffsetSelector selector;

	/**
	 * Instantiates a new selector model.
	 *
	 * @param selector the selector
	 */
	public SelectorModel(OffsetSelector selector) {
		super();
		Objects.requireNonNull(selector);
		this.selector = selector;

		// Listeners and sessions are owned by this model and released with it.
		listeners = new ObjectList(1);
		sessions = new ObjectList();
		selectedItem = null;
	}

	/**
	 * Release
	 * 
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {

		if (isReleased2()) {
			return;
		}
		// This uses the same lock as populate, so a release cannot interleave with a rebuild.
		synchronized (sessions) {
			// Releasing each session writes its chart layout back to the pane.
			for (TestSession session : (Iterable<TestSession>) sessions) {
				session.release();
			}
			sessions.release();
		}
		listeners.release();
		super.release();
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize() {

		return sessions.size();
	}

	/**
	 * Gets the item.
	 *
	 * @param index the index of the item
	 * @return the item
	 */
	public TestSession getItem(int index) {

		return (TestSession) sessions.get(index);
	}

	/**
	 * Add data listener.
	 *
	 * @param listener the listener
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	@Override
	public void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove data listener.
	 *
	 * @param listener the listener
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	@Override
	public void removeListDataListener(ListDataListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Fire contents changed.
	 *
	 * @param from the from
	 * @param to the to
	 */
	private void fireContentsChanged(int from, int to) {

		ListDataEvent event;

		// Listener errors are reported, not thrown. A throwing listener stops the rest from seeing
		// this event.
		try {
			event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, from, to);
			for (ListDataListener listener : (Iterable<ListDataListener>) listeners) {
				listener.contentsChanged(event);
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Test - content changed");
		}
	}

	/**
	 * Fire interval added.
	 *
	 * @param from the from
	 * @param to the to
	 */
	private void fireIntervalAdded(int from, int to) {

		ListDataEvent event;

		try {
			event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, from, to);
			for (ListDataListener listener : (Iterable<ListDataListener>) listeners) {
				listener.intervalAdded(event);
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Test - interval added");
		}
	}

	/**
	 * Fire interval removed.
	 *
	 * @param from the from
	 * @param to the to
	 */
	private void fireIntervalRemoved(int from, int to) {

		ListDataEvent event;

		try {
			event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, from, to);
			for (ListDataListener listener : (Iterable<ListDataListener>) listeners) {
				listener.intervalRemoved(event);
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Test - interval removed");
		}
	}

	/**
	 * Sets the selected item.
	 *
	 * @param selectedItem the new selected item
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	@Override
	public void setSelectedItem(Object selectedItem) {

		// Every selection change fires the selector's listeners, which reread the current
		// reference labels.
		this.selectedItem = selectedItem;
		selector.refresh();
	}

	/**
	 * Gets the selected item.
	 *
	 * @return the selected item
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	@Override
	public Object getSelectedItem() {

		return selectedItem;
	}

	/**
	 * Rebuilds the sessions from the open chart panes of the workspace.
	 */
	public void populate() {

		ObjectListView list;
		AbstractContentPane pane;
		ChartFrame session;
		TestSession item;
		int oldCount, newCount;
		int common, added, removed;

		try {
			// The old size is taken before the rebuild so the events below can compare old and new
			// counts.
			oldCount = sessions.size();

			synchronized (sessions) {
				// Old sessions are released before new ones are created, so each pane has its
				// layout back before a new TestSession reads it.
				for (TestSession session2 : (Iterable<TestSession>) sessions) {
					session2.release();
				}
				sessions.clear();

				list = CVSModulesFactory.getInstance().getWorkspaceInfo();
				// The workspace list stays locked while it is iterated, so panes cannot be added
				// or removed during the scan.
				synchronized (list.getList()) {
					for (Object item2 : list) {
						pane = (AbstractContentPane) item2;
						// Only panes that are ChartFrame become sessions, and all other
						// panes are skipped.
						if (pane instanceof ChartFrame) {
							session = (ChartFrame) pane;
							item = new TestSession(session);
							sessions.add(item);
						}
					}
				}
			}
			// After every rebuild the selection resets to the first session.
			selectedItem = sessions.first();
			newCount = sessions.size();
			// With 3 old and 5 new sessions, this fires changed 0..2 and added 3..4. With 5 old
			// and 3 new, it fires changed 0..2 and removed 3..4.
			common = Math.min(oldCount, newCount);
			added = Math.max(0, newCount - oldCount);
			removed = Math.max(0, oldCount - newCount);
			if (common > 0) {
				fireContentsChanged(0, common - 1);
			}
			if (added > 0) {
				fireIntervalAdded(common, common + added - 1);
			}
			if (removed > 0) {
				fireIntervalRemoved(common, common + removed - 1);
			}
			// This runs on the worker thread, so refresh posts the listener call to the event
			// thread.
			selector.refresh();
		}
		catch (Throwable error) {
			// Any failure is reported and swallowed, which can leave the list partly rebuilt.
			ErrorReporter.report(error, getClass(), "Test - populate");
		}
	}

	/**
	 * Gets the item at.
	 *
	 * @param index the index
	 * @return the element at
	 * @see javax.swing.ComboBoxModel#getElementAt(int)
	 */
	@Override
	public Object getElementAt(int index) {

		return getItem(index);
	}

}
