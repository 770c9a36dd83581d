package CVS.ComponentsV2.listener;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Watches one component for a MouseOverMonitor: it records whether the mouse is inside the
 * component, reports each enter at once and has the monitor check, after an exit, whether the mouse
 * left the whole monitored tree.
 */
class MouseOverObserver extends MouseAdapter {
	final MouseOverMonitor monitor;
	private Component component;
	private volatile boolean inside;

	MouseOverObserver(MouseOverMonitor monitor, Component component) {
		this.monitor = monitor;
		this.component = component;
		component.addMouseListener(this);
	}

	boolean isInside() {
		return inside;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		inside = true;
		monitor.onEntered(component);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		inside = false;
		monitor.scheduleCheck(component);
	}

	/**
	 * Stops watching the component.
	 */
	void release() {
		if (component != null) {
			component.removeMouseListener(this);
			component = null;
		}
		inside = false;
	}
}
