/*
 * Calls the frame's noOp on every connection state change, whatever the old and new states are.
 */
package CVS.workspace;

import CVS.quotes.ConnectionState;
import CVS.quotes.StateListener2;

class ReloadOnChangeListener implements StateListener2 {

	final WorkspacesFrame frame;

	ReloadOnChangeListener(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
		frame.noOp();
	}

}
