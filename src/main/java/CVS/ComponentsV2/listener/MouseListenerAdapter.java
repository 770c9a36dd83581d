/*
 * Combined mouse, motion and wheel listener with a release lifecycle. Every final callback
 * forwards to an empty handle method that subclasses override, and reports any Throwable from it.
 * Press and release events also record the button's state in buttonStates before the handler runs,
 * so a handler sees the state already updated.
 */
package CVS.ComponentsV2.listener;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Hashtable;

public class MouseListenerAdapter extends LifecycleObject implements MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Keys are Integer button numbers from MouseEvent; values are MouseButtonState.
	 */
	private Hashtable buttonStates;

	public MouseListenerAdapter() {
		super();
		// Seeded with the three standard buttons as RELEASED, so each one has a known state before
		// any press.
		buttonStates = new Hashtable(3);
		buttonStates.put(Integer.valueOf(MouseEvent.BUTTON1), MouseButtonState.RELEASED);
		buttonStates.put(Integer.valueOf(MouseEvent.BUTTON2), MouseButtonState.RELEASED);
		buttonStates.put(Integer.valueOf(MouseEvent.BUTTON3), MouseButtonState.RELEASED);
	}

	@Override
	public void release() {
		// Guard makes a second release a no-op; the map is cleared before the superclass release
		// runs.
		if (isReleased2()) {
			return;
		}
		buttonStates.clear();
		super.release();
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		try {
			handleClicked(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
		try {
			handleEntered(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void mouseExited(MouseEvent event) {
		try {
			handleExited(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		try {
			// getButton() is autoboxed to an Integer, which matches the seeded keys. A button
			// number outside 1 to 3, such as NOBUTTON, adds a new entry.
			buttonStates.put(event.getButton(), MouseButtonState.PRESSED);
			handlePressed(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		try {
			buttonStates.put(event.getButton(), MouseButtonState.RELEASED);
			handleReleased(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	/**
	 * Handlers do nothing by default; override only the events needed.
	 */
	public void handleClicked(MouseEvent event) {
		;
	}

	public void handleEntered(MouseEvent event) {
		;
	}

	public void handleExited(MouseEvent event) {
		;
	}

	public void handlePressed(MouseEvent event) {
		;
	}

	public void handleReleased(MouseEvent event) {
		;
	}

	@Override
	public final void mouseDragged(MouseEvent event) {
		try {
			handleDragged(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	@Override
	public final void mouseMoved(MouseEvent event) {
		try {
			handleMoved(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	public void handleDragged(MouseEvent event) {
		;
	}

	public void handleMoved(MouseEvent event) {
		;
	}

	@Override
	public final void mouseWheelMoved(MouseWheelEvent event) {
		try {
			handleWheel(event);
		}
		catch (Throwable error) {
			ErrorReporter.report(error, getClass());
		}
	}

	public void handleWheel(MouseWheelEvent event) {
		;
	}
}
