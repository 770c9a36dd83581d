/*
 * Turns mouse events on a DragBar into resizes: a press marks the drag start and stores the host's
 * height, each drag moves the height by the vertical screen distance since the previous event, and
 * the release ends the drag and records undo. Entering shows the resize cursor and the glow, and
 * leaving hides the glow.
 */
package CVS.q.s.a.newsbar;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class DragBarMouseAdapter extends MouseListenerAdapter {
	/**
	 * Screen position of the previous press or drag event; it is null outside a drag, so drag
	 * events without a prior press cause no resize.
	 */
	private Point lastPoint;

	@Override
	public void handleEntered(MouseEvent event) {
		try {
			Cursor cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			DragBar dragBar = (DragBar) event.getComponent();
			dragBar.setCursor(cursor);
			dragBar.scheduleFade();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBarMouseAdapter.adapter_mouseEntered() - ");
		}
	}

	@Override
	public void handlePressed(MouseEvent event) {
		try {
			DragBar dragBar = (DragBar) event.getComponent();
			dragBar.setDragging(true);
			lastPoint = event.getLocationOnScreen();
			Cursor cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			dragBar.setCursor(cursor);
			dragBar.rememberHeight();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBarMouseAdapter.adapter_mousePressed() - ");
		}
	}

	@Override
	public void handleReleased(MouseEvent event) {
		try {
			DragBar dragBar = (DragBar) event.getComponent();
			dragBar.setDragging(false);
			lastPoint = null;
			dragBar.recordUndo();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBarMouseAdapter.adapter_mouseReleased() - ");
		}
	}

	@Override
	public void handleDragged(MouseEvent event) {
		try {
			DragBar dragBar = (DragBar) event.getComponent();
			Point newPoint = event.getLocationOnScreen();
			if (lastPoint != null) {
				// Example: a previous y of 400 and a new y of 412 give 12, so the host grows by 12
				// pixels; a zero delta skips the resize.
				int deltaY = newPoint.y - lastPoint.y;
				if (deltaY != 0) {
					dragBar.resizeBy(deltaY);
				}
				// Updated on every drag event, so each step applies only the movement since the
				// previous one.
				lastPoint = event.getLocationOnScreen();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBarMouseAdapter.adapter_mouseDragged() - ");
		}
	}

	@Override
	public void handleExited(MouseEvent event) {
		try {
			DragBar dragBar = (DragBar) event.getComponent();
			dragBar.fadeOut();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBarMouseAdapter.adapter_mouseExited() - ");
		}
	}
}
