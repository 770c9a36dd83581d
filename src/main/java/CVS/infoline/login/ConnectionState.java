/*
 * Holds the infoline connection state and the session combo property, and mirrors every setState
 * onto its ConnectionStatusPanel. A session change calls refresh through StateChangeListener, and
 * resetSession drops the session and queues the panel clearing.
 */
package CVS.infoline.login;

import CVS.ComponentsV2.ComponentPanel;
import CVS.properties.ComboProperty;
import CVS.util.ThreadSupport;

class ConnectionState {

	public static final byte CONNECTED = 3;
	public static final byte CONNECTING = 2;
	public static final byte DISCONNECTED = 5;
	
	private StateChangeListener stateListener;
	private byte state;
	ConnectionStatusPanel view;
	ComboProperty session;
	
	public ConnectionState() {
		stateListener = new StateChangeListener(this);
		view = new ConnectionStatusPanel(this);
		setState(DISCONNECTED);
	}
	
	public void resetSession() {
		session = null;
		ThreadSupport.invokeLater(new ClearViewTask(this));
	}
	
	public byte getState() {
		return state;
	}
	
	public boolean isConnected() {
		return state == CONNECTED;
	}
	
	public ComponentPanel getView() {
		return view;
	}
	
	/**
	 * Drawing CONNECTED reads the session's value, so setSession must come first.
	 */
	public void setState(byte state) {
		this.state = state;
		view.setState(state);
	}
	
	public void setSession(ComboProperty property) {
		session = property;
		session.addChangeListener(stateListener);
	}
	
	/**
	 * Only the CONNECTED text depends on the session, so other states are left alone.
	 */
	public void refresh() {
		
		if (isConnected())
			setState(state);
	
	}
		
}
