/*
 * Reacts when a connection row's button fires: it hides the owning ConnectionsPanel, looks up the
 * fired key in the panel's name-to-settings map, records on the panel whether a connection was
 * chosen, and logs the outcome.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.r.order.AccountSettings;

import java.util.Objects;

class ConnectionChooserListener implements StringActionListener {

	final ConnectionsPanel panel;

	ConnectionChooserListener(ConnectionsPanel panel){
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void actionPerformed(String key) {
		panel.setVisible(false);
		// A key not in connectionsByName yields null, which takes the not-approved branch below.
		panel.selectedConnection = (AccountSettings)panel.connectionsByName.get(key);
		
		if (panel.selectedConnection != null){
			panel.approved = true;
			ConditionalOrdersLog.writeLine("OEConnectionsDialog -> user approved dialog ->  User choose connection corresponding to login info parameters: " + panel.selectedConnection.getUserName() + " - " + panel.selectedConnection.getMode() + ". \n");
		} else {
			panel.approved = false;
			ConditionalOrdersLog.writeLine("OEConnectionsDialog -> No connection was choosen. \n");
		}
	}

}
