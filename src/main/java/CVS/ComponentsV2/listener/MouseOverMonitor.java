package CVS.ComponentsV2.listener;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;

/**
 * Reports one enter and one exit for a component and all descendants that have mouse listeners, so
 * moving between children does not produce extra notifications.
 */
public class MouseOverMonitor extends LifecycleObject {

	private Component component;
	private MouseOverCheckTask notifier;
	private boolean mouseOver;
	private ObjectList observers;
	private ObjectList listeners;

	/**
	 * Creates a monitor for the specified component.
	 */
	public MouseOverMonitor(Component component) {
		this.component = component;
		this.listeners = new ObjectList(1);
		this.observers = new ObjectList();
		// Observers are attached at construction; a null component leaves the monitor with none.
		registerObservers();
	}

	/**
	 * Releases this instance from use.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		mouseOver = false;
		// Observers are released before the list itself, and component is nulled so a later reset
		// attaches nothing.
		unregisterObservers();
		observers.release();
		listeners.release();
		this.component = null;
		super.release();
	}

	/**
	 * Resets this monitor to its initial state.
	 */
	public void reset() {
		// Re-scans the tree, picking up children added since the last scan; mouseOver is cleared
		// without notifying listeners.
		unregisterObservers();
		registerObservers();
		mouseOver = false;
	}

	/**
	 * Registers listeners we will use to monitor mouse events across our
	 * component.
	 */
	private void registerObservers() {
		try {
			Component root = this.component;
			if (root == null) {
				return;
			}

			// build a list of all component we need to observe
			// these will be the root and all of its children
			// it does not add other components to the list that
			// happen to have listeners but are not associated
			// with the root component
			ObjectList observed = new ObjectList();
			collectObserved(root, observed);

			// remove the root since we separately observe that
			observed.removeIdentity(root);

			// add observers for all found children
			synchronized (observers) {
				for (int i = 0; i < observed.size(); i++) {
					Component component = (Component) observed.get(i);
					MouseOverObserver observer = new MouseOverObserver(this, component);
					observers.add(observer);
				}
			}
			observed.release();

			// add observer for root
			MouseOverObserver observer = new MouseOverObserver(this, root);
			observers.add(observer);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - register observers");
		}
	}

	/**
	 * Removes all listeners we have used to monitor mouse events.
	 */
	private void unregisterObservers() {
		try {
			synchronized (observers) {
				for (MouseOverObserver observer : (Iterable<MouseOverObserver>) observers) {
					observer.release();
				}
				observers.clear();
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - unregister observers");
		}
	}

	/**
	 * Returns a boolean value indicating whether or not the specified component
	 * has mouse listeners. Mouse listeners indicate a "monitored" or
	 * "observed" component that support mouse-over detection.
	 * 
	 * @param component
	 *            The monitored component.
	 * 
	 * @return True if the component is monitored.
	 */
	private boolean isObserved(Component component) {
		boolean observed = false;
		try {
			// Any non-null mouse listener counts as observed; on error the component is treated as
			// unobserved.
			MouseListener[] listeners = component.getMouseListeners();
			if (listeners == null) {
				return observed;
			}
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] != null) {
					observed = true;
					break;
				}
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - is observed component");
		}
		return observed;
	}

	/**
	 * Builds a list of all observed sub components of the specified component.
	 * 
	 * @param component
	 *            Parent component.
	 * @param list
	 *            Output list to populate.
	 */
	private void collectObserved(Component component, ObjectList list) {
		try {
			// Depth-first walk. Each level has its own try, so a failure in one subtree is
			// reported and its siblings are still visited.
			if (isObserved(component)) {
				list.add(component);
			}
			if (component instanceof Container) {
				Container parent = (Container) component;
				for (int i = 0; i < parent.getComponentCount(); i++) {
					collectObserved(parent.getComponent(i), list);
				}
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - observed components");
		}
	}

	/**
	 * Called when the mouse enters an observed component.
	 * 
	 * @param component
	 *            The component associated with the mouse event.
	 */
	final void onEntered(Component component) {
		// Only the first enter after an exit notifies; entering further children while already
		// over is ignored.
		if (!mouseOver) {
			mouseOver = true;
			notifyEntered();
		}
	}

	/**
	 * Schedules a later check whether the mouse has left our component.
	 * 
	 * @param component
	 *            The component associated with the mouse event.
	 */
	void scheduleCheck(Component component) {
		// One task is reused for every check, and it is queued through SwingUtils.invokeLater
		// rather than run at once.
		if (notifier == null) {
			notifier = new MouseOverCheckTask(this);
		}
		SwingUtils.invokeLater(notifier);
	}

	/**
	 * Verify the mouse has exited our component.
	 */
	final void verifyExited() {
		try {
			boolean inside = false;
			synchronized (observers) {
				for (int i = 0; i < observers.size(); i++) {
					MouseOverObserver observer = (MouseOverObserver) observers.get(i);
					// A single observer reporting inside keeps the mouse counted as over the whole
					// component.
					if (observer.isInside()) {
						inside = true;
						break;
					}
				}
			}
			if (!inside) {
				mouseOver = false;
				notifyExited();
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - verify mouse exited");
		}
	}

	/**
	 * Adds a mouse over listener.
	 * 
	 * @param listener
	 *            The listener.
	 */
	public void addListener(MouseOverListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a mouse over listener.
	 * 
	 * @param listener
	 *            The listener.
	 */
	public void removeListener(MouseOverListener listener) {
		listeners.removeIdentity(listener);
	}

	/**
	 * Notifies all attached listeners the mouse entered our component.
	 */
	private void notifyEntered() {
		try {
			// One try wraps the whole loop, so a listener that throws stops the later listeners
			// for this notification.
			for (int i = 0; i < listeners.size(); i++) {
				MouseOverListener listener = (MouseOverListener) listeners.get(i);
				listener.onEntered();
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - notify mouse entered");
		}
	}

	/**
	 * Notifies all attached listeners the mouse exited our component.
	 */
	private void notifyExited() {
		try {
			// As in notifyEntered, a listener that throws skips the remaining listeners.
			for (int i = 0; i < listeners.size(); i++) {
				MouseOverListener listener = (MouseOverListener) listeners.get(i);
				listener.onExited();
			}
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "Mouse Over Monitor - notify mouse exited");
		}
	}
}
