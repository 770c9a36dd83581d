/*
 * Turns left clicks in the frame list into dialog actions. A single click on a frame icon panel
 * selects that panel's button action command through the controller, and a double click confirms
 * the dialog.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

class FrameListMouseListener extends MouseListenerAdapter {

	final NewFrameDialog dialog;

	FrameListMouseListener(final NewFrameDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void handleClicked(MouseEvent event) {
		if (!SwingUtilities.isLeftMouseButton(event))
			return;

		// A Swing double click first arrives with count 1, so the frame is selected before the
		// count-2 event confirms.
		if (event.getClickCount() == 1) {
			if (event.getComponent() instanceof FrameIconPanel) {
				FrameIconPanel panel = (FrameIconPanel)event.getComponent();
				String selectedFrame = panel.getToggleButton().getModel().getActionCommand();
				dialog.controller.setSelectedFrame(selectedFrame);
				
			}
		} else if (event.getClickCount() == 2) {
			dialog.confirm();
		}		
	}
}
