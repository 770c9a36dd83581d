/*
 * Prints each property change, with its name and new value, to the console; the owner dialog is
 * null-checked but never stored.
 */
package CVS.workspace;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ConsoleLogger;

import java.util.Objects;

class PropertyLogger implements PropertyListener {

	PropertyLogger( StatusBarItemsDialog owner ) {
		
		Objects.requireNonNull(owner);
	}
	
	@Override
	public void propertyChanged(Property property) {
		
		ConsoleLogger.println("Property " + property.getName() + " has changed to " + property.getValue());
	}
}
