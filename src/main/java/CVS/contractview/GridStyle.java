/*
 * Chooses whether row 0 gets a top grid line and which row parity takes the even-row background.
 */
package CVS.contractview;

public enum GridStyle {
	FIRST_ROW,
	
	EXTERNAL;
	
}
