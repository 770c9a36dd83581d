/*
 * Keeps a grid of StateCell objects as a Vector of row Vectors. Synchronized methods start, read,
 * advance, reset, resize and swap the cells. Starts and reads of a single cell ignore out-of-range
 * indices, so a bad read gives -2, the not-started state. Construction and finalization report to
 * InstanceMonitor, so live instance counts can be tracked.
 */
package CVS.options.chain;

import CVS.test.InstanceMonitor;

import java.util.Vector;

class StateGrid 
{
	private Vector cells;
	private int columns;
	private int rows;
	boolean dirty;

	public StateGrid(int r, int c)
	{    
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		
		dirty = false;
		
		cells = new Vector();
		
		for (int row=0; row < r; row++)
		{
			// This local rows holds one row's cells and shadows the rows field, which is assigned
			// only after the loop.
			Vector rows = new Vector();
			for (int col=0; col < c; col++)
				rows.addElement(new StateCell());
			cells.addElement(rows);
		}
		
		rows = r;
		columns = c;
	}
        
        @Override
        protected void finalize() throws Throwable
        {
            InstanceMonitor.getInstance().onInstanceReleased(getClass());
            super.finalize();
        }

	/*
	 * Force the cell to the started state 
	 */
	public synchronized void resetCell(int row,int col)
	{
		try
		{
			// Vector.elementAt throws ArrayIndexOutOfBoundsException for negative or too-large
			// indices, which the catch below turns into a no-op.
			StateCell cell = (StateCell)((Vector)cells.elementAt(row)).elementAt(col);
			cell.start();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{ /* ignore errors */ }
	}

	/*
	 * Get the state of the requested cell in the matrix
	 */
	public synchronized byte getCellState(int row, int col)
	{
		// Starts as -2, the not-started state, and stays so when either index is out of range.
		byte value=-2;
		
    try
    {
     	StateCell cell = (StateCell)((Vector)cells.elementAt(row)).elementAt(col);
     	value = cell.getState();
    }
    catch (ArrayIndexOutOfBoundsException e) 
    { /* ignore errors */ }
    
    return value;
	}

	public synchronized void resizeColumns(int newSize)
	{
		if (columns> newSize)
		{
			// Shrinking drops columns from the left. Going from 5 columns to 3 removes index 0
			// twice, so old column 2 becomes column 0.
			int colsToTrim=columns-newSize;
			for (int row=0;row<cells.size();row++)
			{
				Vector vec=(Vector)cells.elementAt(row);
				for (int col =0;col<colsToTrim;col++)
					vec.removeElementAt(0);
			}
		}
		else if (columns<newSize)
		{
			// Growing appends new not-started cells on the right of every row.
			int colsToAdd = newSize-columns;
			for (int row=0;row<cells.size();row++)
			{
				Vector vec = (Vector)cells.elementAt(row);
				for (int col = 0;col<colsToAdd;col++)
					vec.addElement(new StateCell());
			}
		}

		columns = newSize;
		
		// Every resize ends with all cells not started, including cells whose columns were kept.
		resetAll();
	}

	/*
	 * Force all the cells to the not started state 
	 */
	public synchronized void resetAll()
	{
		for (int row=0;row<cells.size();row++)
		{
			Vector cellRow = (Vector)cells.elementAt(row);	
			for (int col=0;col<cellRow.size();col++)
			{
				StateCell cell = (StateCell)cellRow.elementAt(col);
				cell.reset();
			}

		}
	}

	/*
	 * Advance all cells to the next state in the state sequence 
	 */
	public synchronized void advanceAll()
	{
		for (int row=0;row<cells.size();row++)
		{
			Vector vec = (Vector)cells.elementAt(row);
			for (int col=0;col<vec.size();col++)
			{
				StateCell cell =(StateCell)vec.elementAt(col);
				cell.advance();
			}

		}
	}
    
        public synchronized void swapCells(int col1, int col2)
        {
            for(int row=0; row<cells.size();row++)
            {
                Vector vec = (Vector) cells.elementAt(row);
                
                StateCell cell1 = (StateCell) vec.elementAt(col1);
                StateCell cell2 = (StateCell) vec.elementAt(col2);
                
                // Only the states move between the two columns; the StateCell objects stay in
                // place, and both are marked changed.
                byte temp = cell1.getState();
                cell1.setState(cell2.getState());
                cell2.setState(temp);
            }
        }
}
