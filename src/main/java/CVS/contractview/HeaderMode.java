/*
 * Decides whether the header shows a tick row and which contract value scales it.
 */
package CVS.contractview;

public enum HeaderMode {
	NONE,
	
	SYMBOL,
	
	OPTIONS;
}
