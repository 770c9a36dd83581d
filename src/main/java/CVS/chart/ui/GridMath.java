/*
 * Converts between grid indexes and pixel positions using a GridDescriptor. Columns count
 * rightward from x. Rows are flipped, so the last row sits at y and lower indexes lie further
 * down.
 */
package CVS.chart.ui;

public class GridMath
{
	public static int indexToX( int index, GridDescriptor grid )
	{
		return grid.getX() + (grid.getColumnWidth() * index);
	}
	
	public static int indexToY( int index, GridDescriptor grid )
	{
		int row = grid.getLastRow() - index;
		
		return grid.getY() + (grid.getRowHeight() * row);
	}
	
	public static int xToIndex( int x, GridDescriptor grid )
	{
		int index = 0;
		
		int minX = grid.getX();
		int columnWidth = grid.getColumnWidth();
		int columnCount = grid.getColumnCount();
		int offset = columnWidth >> 1;
		
		// Adding half a column width rounds to the nearest column: with minX 0 and width 10, x 14
		// gives 19/10, which is column 1.
		index = (int)((float)(x - minX + offset) / (float)columnWidth);
		
		index = Math.max( 0, index );
		
		index = Math.min( columnCount - 1, index );
		
		return index;
	}
	
	public static int yToIndex( int y, GridDescriptor grid )
	{
		int index = 0;
		
		int minY = grid.getY();
		
		int rowHeight = grid.getRowHeight();
		
		int rowCount = grid.getRowCount();
		
		int offset = rowHeight >> 1;
		
		index = (int)((float)(y - minY + offset) / (float)rowHeight);

		
		
		index = Math.max( 0, index );
		
		index = Math.min( rowCount - 1, index );
		
		// The clamp works in screen rows from the top, and the index is flipped only afterward.
		index = grid.getLastRow() - index;
		
		return index;
	}
}
