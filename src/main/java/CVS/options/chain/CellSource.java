package CVS.options.chain;

import CVS.orderentry3.GraphicalItemCollection;

public interface CellSource
{
	// Returns the item bound to the table cell.
	public GraphicalItemCollection lookup(int row, int column);
}
