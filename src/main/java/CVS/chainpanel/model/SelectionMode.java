package CVS.chainpanel.model;

/**
 * Modes for the selection of items.
 */
public enum SelectionMode {

	/**
	 * Single select, the select of a new item deselects other selected items.
	 */
	SINGLE,
	
	/**
	 * Multi select, each item can be unselect or selectd independently of other items.
	 */
	MULTIPLE
}
