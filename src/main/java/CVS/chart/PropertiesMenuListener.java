/*
 * Routes the style panel's popup commands: Properties applies the style, Add Indicator reloads
 * indicators through the callback, and any other command is ignored.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JMenuItem;

class PropertiesMenuListener extends ActionListenerAdapter {
	final ChartStylePanel owner;

	/**
	 * Creates an action listener.
	 * @param buddy Buddy.
	 */
	PropertiesMenuListener(ChartStylePanel buddy) {
		super();
		Objects.requireNonNull(buddy);
		this.owner = buddy;
	}

	@Override
	public void handleAction(ActionEvent e) {
		// The event source must be a JMenuItem; any other source type makes this cast throw
		// ClassCastException.
		JMenuItem popSource = (JMenuItem)e.getSource();
		if (popSource.getActionCommand().equals("Properties")) {
			owner.applyStyle();
		}
		else if (popSource.getActionCommand().equals("Add Indicator")) {
			owner.callback.reloadIndicators();
		}
		popSource = null;
	}
}
