/*
 * Horizontal alignment that StripedCellRenderer applies to a cell's label text.
 */
package CVS.contractview;

public enum CellAlignment {
	LEFT,
	
	CENTER,
	
	RIGHT;
}
