package CVS.mapping.ui;

import CVS.util.ErrorReporter;

/**
 * Enumeration of allowed actions on Mapping Audios.
 */
public enum MappingAction {

	/** Edit */
	EDIT					("Edit"					),
	/** Remove */
	REMOVE					("Remove"				),
	/** Play */
	PLAY					("Play"					);
	
	/**
	 * The label doubles as the action command of buttons and menu items, so fromLabel maps
	 * commands back. Labels must stay distinct.
	 */
	private String label;
	
	private MappingAction(String label) {
		this.label = label;
	}
	
	/**
	 * @return the label of this action, also used as action command
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * @param label the label to look up
	 * @return the action with the given label, or null if none matches
	 */
	public static MappingAction fromLabel(String label) {
		// A null or unknown label matches nothing and yields null. Any failure is reported and
		// also yields null.
		MappingAction action = null;
		try {
			for (MappingAction a : values()) {
				if (a.getLabel().equals(label)) {
					action = a;
					break;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, null, "Get enum action for " + label);
		}
		return action;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
}
