/*
 * Consumes every mouse motion event on a LoadingOverlay. A drag also asks the overlay to take
 * window focus.
 */
package CVS.favoriteaccounts;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

/**
 * @see LoadingOverlay
 */
class PadMouseMotionListener implements MouseMotionListener {

	final LoadingOverlay	pad;

	PadMouseMotionListener(LoadingOverlay pad) {
		super();
		Objects.requireNonNull(pad);
		this.pad = pad;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		pad.requestFocusInWindow();
		e.consume();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		e.consume();
	}

}
