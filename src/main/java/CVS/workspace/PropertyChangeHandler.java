/*
 * Reacts to changes of named properties. The two order-display settings refresh the paper trading
 * menu. "Bar Type" checks its registered menu item only when the value is "Expanded". "Bring
 * persistent frames to front" passes its boolean to the workspaces pane. Other names are ignored.
 */
package CVS.workspace;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import javax.swing.JCheckBoxMenuItem;

class PropertyChangeHandler implements PropertyListener {
	final WorkspacesFrame frame;

	PropertyChangeHandler(WorkspacesFrame frame) {
		this.frame=frame;
	}

	@Override
	public void propertyChanged(Property property){
		
		if(property.getName().equals("Enable contingent orders")
				|| property.getName().equals("Show Electronic Spread Fills")){
			frame.refreshPaperTradingMenu();
		}else if(property.getName().equals("Bar Type")) { 
			// The "Bar Type" property must be registered in shortcutsBarHandler, or find returns null.
			JCheckBoxMenuItem item = frame.shortcutsBarHandler.find(property);
			if (property.getValue().equals("Expanded")) {
				item.setState(true);
			}
			else {
				item.setState(false);
			}
		}else if(property.getName().equals("Bring persistent frames to front")){
			// The value must be a Boolean; another type throws ClassCastException and null throws
			// NullPointerException on unboxing.
			boolean value=(Boolean)property.getValue();
			frame.workspacesPane.setBringToFront(value);
		}
	}

}
