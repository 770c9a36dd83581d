/*
 * Selection behaviour a popup is created with, passed in through the contract popup constructors.
 */
package CVS.contract;

public enum PopupSelectionMode {
	SINGLE_SELECTION,
	SINGLE_INTERVAL_SELECTION,
	MULTIPLE_INTERVAL_SELECTION,
}
