/*
 * Turns canvas mouse events into calls on the panel's chartOwner and repaints the canvas whenever
 * one of those calls reports a visible change. A right-click that neither the defined call curve
 * nor the defined put curve claims opens a Save as image / Print menu inside the point buffer
 * area, and goes to isOverControl anywhere else. Mouse moves switch the panel cursor between the
 * default and north-resize shapes based on chartOwner's hover and drag tests.
 */
package CVS.volskew;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.i18n.Messages;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class MouseHandler extends MouseListenerAdapter {

	final VolSkewPanel panel;

	MouseHandler(VolSkewPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void handleWheel(MouseWheelEvent aEvent) {

		if(panel.chartOwner.handleWheel(aEvent) == true) {
			panel.canvas.repaint();
		}

	}

	@Override
	public void handlePressed(MouseEvent aEvent) {

		panel.chartOwner.isHovering(aEvent.getX(), aEvent.getY());

	}

	@Override
	public void handleReleased(MouseEvent aEvent) {
		panel.chartOwner.isOverAxis(aEvent.getX(), aEvent.getY());
	}

	@Override
	public void handleClicked(MouseEvent aEvent) {

		int iX = aEvent.getX();
		int iY = aEvent.getY();

		// Short-circuit order matters: the put curve is asked to show its menu only when the call
		// curve did not, and the panel menu only when neither did.
		if(aEvent.getButton() == MouseEvent.BUTTON3
				&& !panel.chartOwner.getDefinedCall().showPopupMenu(aEvent)
				&& !panel.chartOwner.getDefinedPut().showPopupMenu(aEvent)) {
			if(panel.chartOwner.getPointBuffer().getBounds().contains(iX, iY) == true) {

				// The listener is created on the first menu and stored on the panel, so every
				// later menu reuses the same instance.
				if(panel.popupListener == null) {
					panel.popupListener = new PopupActionListener(panel);
				}
				JPopupMenu iMenu = new JPopupMenu();

				JMenuItem iItem = new JMenuItem(Messages.getMessage("Options", "Save as image"));
				// The action command stays the untranslated English text because handleMenuAction
				// compares against these exact strings, while the label is localized.
				iItem.setActionCommand("Save as image");
				iItem.setFont(FontFactory
						.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
				iItem.addActionListener(panel.popupListener);
				iMenu.add(iItem);

				iItem = new JMenuItem(Messages.getMessage("Properties", "Print"));
				iItem.setActionCommand("Print");
				iItem.setFont(FontFactory
						.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
				iItem.addActionListener(panel.popupListener);
				iMenu.add(iItem);

				iMenu.show(aEvent.getComponent(), aEvent.getX(), aEvent.getY());

			} else
				panel.chartOwner.isOverControl(aEvent);
		}

		// Runs after every click of any button, including after a popup menu is shown, and is
		// followed by a repaint.
		panel.chartOwner.mousePressed(aEvent);
		panel.canvas.repaint();

	}

	@Override
	public void handleDragged(MouseEvent aEvent) {

		if(panel.chartOwner.beginDrag(aEvent) == true) {
			panel.canvas.repaint();
		}

	}

	@Override
	public void handleMoved(MouseEvent aEvent) {

		int iX = aEvent.getX();
		int iY = aEvent.getY();

		// The three tests are independent and each may repaint. When both endDrag and clearHover
		// return true, the resize cursor set last wins.
		if(panel.chartOwner.hitTest(iX, iY) == true) {
			panel.canvas.repaint();
		}

		if(panel.chartOwner.endDrag(iX, iY) == true) {
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			panel.canvas.repaint();
		}

		if(panel.chartOwner.clearHover(iX, iY) == true) {
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			panel.canvas.repaint();
		}

	}

	@Override
	public void handleExited(MouseEvent aEvent) {

		int iX = aEvent.getX();
		int iY = aEvent.getY();

		// Leaving the canvas while chartOwner reports the pointer over a handle restores the
		// default cursor.
		if(panel.chartOwner.isOverHandle(iX, iY) == true) {
			panel.canvas.repaint();
			panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

}
