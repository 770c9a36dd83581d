/*
 * Holds a chart grid's geometry for GridMath: an origin rectangle whose x and y can move, column
 * and row counts and sizes, the last row index, and the overall width and height. The x and y
 * setters write into the Rectangle given to the constructor, so any other holder of that Rectangle
 * sees the change.
 */
package CVS.chart.ui;

import java.awt.Rectangle;

public class GridDescriptor
{
	private Rectangle bounds;
	
	private int columnCount;
	
	private int rowCount;
	
	/**
	 * The row index that GridMath places at the top, on the same screen row as the y origin.
	 */
	private int lastRow;
	
	private int columnWidth;
	
	private int rowHeight;
	
	private int width;

	private int height;
	
	
	public GridDescriptor( Rectangle bounds, int columnCount, int rowCount, int lastRow, int columnWidth, int rowHeight, int width, int height )
	{
		this.bounds = bounds;
		
		this.columnCount = columnCount;
		
		this.rowCount = rowCount;
		
		this.lastRow = lastRow;
		
		this.columnWidth = columnWidth;
		
		this.rowHeight = rowHeight;
		
		this.width = width;
		
		this.height = height;

	}
	
	public void setX( int x )
	{
		bounds.x = x;
	}
	
	public int getX()
	{
		return bounds.x;
	}
	
	public void setY( int y )
	{
		bounds.y = y;
	}
	
	public int getY()
	{
		return bounds.y;
	}
	
	public int getColumnCount()
	{
		return columnCount;
	}
	
	public int getRowCount()
	{
		return rowCount;
	}
 
	public int getLastRow()
	{
		return lastRow;
	}
	
	public int getColumnWidth()
	{
		return columnWidth;
	}
	
	public int getRowHeight()
	{
		return rowHeight;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public String toString()
	{
		String text = "GridDescriptor[";
		text += "height " + height + " ";
		text += "widtht " + width + " ";
		// Prints only height, width and bounds; the counts and cell sizes are left out.
		text += "bounds " + bounds.toString();
		
		return text;
	}
}
