package CVS.ui.options;

import java.util.Objects;

/**
 * Single column of printed pages.
 */
class PcrCell {

	/** width of cell in pixels */
	int width;

	/** string associated with cell */
	String label;

	/** index of column in {@link PcrGrid grid} */
	private int column;

	/** printing side, -1 to indicate strike cell */
	private int side;

	/**
	 * side is 0 or 1 for a grid side, or -1 for the strike column, whose column is also -1. owner
	 * is only checked for null.
	 */
	public PcrCell(PcrTablePanel owner, String label, int width, int column, int side) {
		Objects.requireNonNull(owner);
		
		this.label = label;
		this.width = width;
		this.column = column;
		this.side = side;
	}

	public String getLabel() {
		return label;
	}

	public int getWidth() {
		return width;
	}
	
	public int getColumn() {
		return column;
	}

	public int getSide() {
		return side;
	}

	@Override
	public String toString() {
		return label + ' ' + side;
	}

}
