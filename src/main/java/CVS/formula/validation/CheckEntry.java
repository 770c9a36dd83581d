/*
 * Pairs one Command with the ObjectListView it belongs to, a line number and an enabled flag; only
 * the flag has a setter, so the other three stay as the constructor set them.
 */
package CVS.formula.validation;

import CVS.collections.ObjectListView;

/**
* Element to work on during the check
*/
class CheckEntry {

	private Command element;
	private ObjectListView location;
	private int line;
	private boolean enabled;
	
	public CheckEntry(Command element, ObjectListView location, int line, boolean enabled) {
		super();
		this.element = element;
		this.location = location;
		this.line = line;
		this.enabled = enabled;
	}
	
	public Command getElement() {
		return element;
	}
	
	public ObjectListView getLocation() {
		return location;
	}
	
	public int getLine() {
		return line;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}	
	
}
