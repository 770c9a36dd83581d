package CVS.forwardcurve;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Objects;

/** Shows the handler's popup menu on the platform's popup trigger (press or release). */
class MouseHandler extends MouseListenerAdapter {
	final PopupMenuHandler handler;

	MouseHandler(PopupMenuHandler handler) {
		super();
		this.handler = Objects.requireNonNull(handler);
	}

	@Override
	public void handlePressed(MouseEvent e) {
		showIfTrigger(e);
	}

	@Override
	public void handleReleased(MouseEvent e) {
		showIfTrigger(e);
	}

	private void showIfTrigger(MouseEvent e) {
		if (e.isPopupTrigger()) {
			handler.showPopup((Component) e.getSource(), e.getX(), e.getY());
		}
	}
}
