/*
 * Holds a column index and its SortOrder3 style as a mutable pair; the setters store values
 * without checks.
 */
package ui.sortheader;

import CVS.ComponentsV2.SortOrder3;

 /** header state. */
class HeaderState {
	/**
	 * Starts at 0 and style starts null until the setters are called.
	 */
	private short column;
	private SortOrder3 style;

	public SortOrder3 getStyle() {
		return style;
	}

	public short getColumn() {
		return column;
	}

	public void setStyle(SortOrder3 newStyle) {
		style = newStyle;
	}

	public void setColumn(short aColumn) {
		column = aColumn;
	}
}
