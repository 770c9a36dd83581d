/*
 * Two rendering modes; EqvBoardsListPanel maps BACK to PriceDirection.BACK and any other mode to
 * FORE.
 */
package CVS.equivalents;

public enum RenderMode {

	FORE,
	BACK;

}
