package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class StatusMouseHandler extends MouseListenerAdapter {
    // Our associated handler.
    final ConnectionStatusItem panel;

    /**
	 * Creates the GUI handler.
	 * 
	 * @param panel
	 *            parent panel.
	 */
    StatusMouseHandler(ConnectionStatusItem panel) {
        // Required stuff.
        super();
        this.panel = panel;
    }

    /**
	 * Mouse-click handler. Open the details.
	 */
    @Override
	public void handleClicked(MouseEvent e) {
        // Check click count.
        if (e.getClickCount() == 2) {
            // A double click with button 1 opens the details. A button 3 click shows the popup
            // menu at the pointer, whatever the click count.
            if (e.getButton() == MouseEvent.BUTTON1) {
                panel.openDetails();
            }
        }
        if (e.getButton() == MouseEvent.BUTTON3) {
        	panel.popupMenu.show(panel, e.getX(), e.getY());
        }
    }
}
