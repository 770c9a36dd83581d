/*
 * Session property listener that calls ConnectionState.refresh on each change, redrawing the
 * connected text with the new session.
 */
package CVS.infoline.login;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class StateChangeListener implements PropertyListener {

	final ConnectionState owner;
	
	StateChangeListener(ConnectionState owner) {
		this.owner = owner;
	}
	
	@Override
	public void propertyChanged(Property property) {
		owner.refresh();
	}
	
}
