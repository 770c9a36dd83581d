/*
 * A fixed rows-by-columns array of cache cells whose synchronized accessors share one monitor.
 * After release empties and drops the array, both counts are zero, so every index falls outside
 * the bounds.
 */
package CVS.options.chain;

import CVS.LifecycleObject;

import java.util.Objects;

/**
	*	Holds a rectangle of cache cells. Access outside the
	*	bounds returns null or is ignored.
	*/
class CellMatrix extends LifecycleObject
{
	public CellMatrix(TableCache owner, int rows, int columns)
	{
		super();
		
		Objects.requireNonNull(owner);
		
		this.rowCount = rows;
		this.columnCount = columns;
		// Each row array starts with every slot null; cells are placed later through setCell.
		cells = new CacheCell[rows][];
		
		for(int r = 0; r < rows; r++)
		{
			cells[r] = new CacheCell[columns];
		}
	}
	
	private CacheCell[][] cells;	
	private int rowCount;
	private int columnCount;

	@Override
	public synchronized void release()
	{
		if(isReleased())
		{
			return;
		}
		
		// Cells are cleared while rowCount and columnCount still hold their sizes, because
		// clearCells loops over those counts.
		clearCells();
		columnCount = 0;
		
		for(int r = 0; r < rowCount; r++)
		{
			cells[r] = null;
		}
		
		rowCount = 0;
		cells = null;

		super.release();
	}
	
	public int getRowCount()
	{
		return rowCount;
	}

	public int getColumnCount()
	{
		return columnCount;
	}
	
	public synchronized CacheCell getCell(int row, int column)
	{
		// Negative indices are rejected too, so a row of -1 yields null rather than an exception.
		if(row < 0 || row >= rowCount ||
			column < 0 || column >= columnCount)
		{
			return null;
		}
		else
		{
			return cells[row][column];
		}
	}	
	
	public synchronized void setCell(int row, int column, CacheCell c)
	{
		if(row < 0 || row >= rowCount ||
			column < 0 || column >= columnCount)
		{
			return;
		}
		else
		{
			cells[row][column] = c;
		}
	}
	
	public synchronized void clearCells()
	{
		for(int r = 0; r < rowCount; r++)
		{
			for(int c= 0; c < columnCount; c++)
			{
				cells[r][c] = null;
			}
		}
	}
}
