package CVS.options.chain;

import CVS.trading.orderentry.graphics.GraphicalItemCollection;

public interface CellSource
{
	// Returns the item bound to the table cell.
	public GraphicalItemCollection lookup(int row, int column);
}
