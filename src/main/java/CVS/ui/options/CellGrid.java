package CVS.ui.options;

import CVS.test.InstanceMonitor;

import java.util.Vector;

/** Grid of cell states. The states determine which color should be
    used to show a cell.*/
class CellGrid{

    /** Grid of Cell states. The grid is saved in a special Vector
        collection.*/
    private Vector cells;
	
    /** Width of the cell grid. Used to resize the grid.*/
    private int columnCount;
	
    /** Height of the cell grid. Not used anywhere.*/
    private int rowCount;

	boolean modified = false;
	
    /** Creates a 2D-cell collection. The width and height must be
        specified beforehand. Resizing the collection is allowed after
        the initialization.<BR>*/
    public CellGrid(int rowCount, int columnCount){
        InstanceMonitor.getInstance().onInstanceCreated(
            this.getClass()
        );
        
        // Each row is its own Vector of CellState objects, and every cell starts reset.
        cells = new Vector();
        // Add all rows to the collection of cells
        for (int row = 0; row < rowCount ; row++){
            // Add one new row to the collection
            Vector vec = new Vector();
            // Add all columns to the new row
            for (int column = 0; column < columnCount ; column++)
                                vec.addElement(new CellState());
            // Add the row to the collection of cells
            cells.addElement(vec);
        }
        // Define the size of the cell collection
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }
	
    protected void finalize() throws Throwable{
        InstanceMonitor.getInstance().onInstanceReleased(
            this.getClass()
        );
        super.finalize();
    }

    /** Marks the cell at the specified location pending. An invalid
        location is ignored.<P>*/
    public synchronized void markPendingAt(int row, int column){
        // Vector throws ArrayIndexOutOfBoundsException for negative or too large indices; here
        // that makes an invalid location a no-op.
        try{
            ((CellState)((Vector)cells.elementAt(row)).elementAt(column)).setPending();
        }catch(ArrayIndexOutOfBoundsException exception){}
    }
	
    /** Resolves the state of the cell at the passed location. When
        the location is invalid, the reset state (-2) is returned.
        <UL>
        <LI>-2 - reset
        <LI>-1 - pending
        <LI>1, 2, 3 - later pending stages
        </UL>
	*/
    public synchronized byte getState(int row, int column){
        try{
            // An invalid location reads as reset (-2).
            return ((CellState)((Vector)cells.elementAt(row)).elementAt(column)).getState();
        }catch(ArrayIndexOutOfBoundsException exception){
            return -2;
        }
    }
	
    /** Resizes the 2D-grid. The rows stay the same. Columns are
        removed from the start of each row, or added at its end.
        Afterwards all cells are reset.*/
    public synchronized void resize(int newColumnCount){
        // Columns are removed
        if(columnCount > newColumnCount){
            // Columns are dropped from the start: 5 columns resized to 3 removes the old columns 0
            // and 1, so old column 2 becomes column 0.
            int diff = columnCount - newColumnCount;

            for(int row = 0; row < cells.size(); row++){
                // Remove the amount of elements of the row
                Vector vec = (Vector) cells.elementAt(row);
                for(int i = 0; i < diff; i++)
                    vec.removeElementAt(0);
            }
        }else if(columnCount < newColumnCount){
            // Diff contains the amount of elements to add
            int diff = newColumnCount - columnCount;
			
            for (int row = 0; row < cells.size(); row++){
                // Add the amount of elements of the row
                Vector vec = (Vector) cells.elementAt(row);
                // New cells are appended at the end of each row in the reset state.
                for (int i = 0; i < diff; i++)
                    vec.addElement(new CellState());
            }
        }
        
        // All cells are reset after any resize, even when the width did not change, so pending
        // states are lost.
        columnCount = newColumnCount;
        resetAll();
    }
	
        /**
	   Runs through all cells and resets them.        
         */
	public synchronized void resetAll(){
		for(int row = 0; row < cells.size() ; row++){
			// Iterate through all columns of the row
			Vector vec = (Vector) cells.elementAt(row);
			for(int column = 0; column < vec.size() ; column++)
				((CellState)vec.elementAt(column)).reset();
		}
	}
		
    /** Runs through all cells and advances them.*/
    public synchronized void advanceAll(){
        // Moves every cell one step; a pending cell is back at reset after four calls.
        for(int row = 0; row < cells.size() ; row++){
            // Iterate through all columns of the row
            Vector vec = (Vector) cells.elementAt(row);
            for(int column = 0; column < vec.size() ; column++)
                ((CellState)vec.elementAt(column)).advance();
	}
    }
    	
    /** Swaps the states of the cells in the columns 'fromColumn' and
        'toColumn', for every row.<P>*/
    public synchronized void swapCells(int fromColumn, int toColumn){
        CellState cs1;
        CellState cs2;
        byte state;
        
        // Indices are not checked; an invalid column throws ArrayIndexOutOfBoundsException. Only
        // the state values are swapped, not the objects, and both cells record a change.
        for(int row = 0; row < cells.size(); row++){
            // Get the collections of the state of the cells of one row
            Vector vec = (Vector) cells.elementAt(row);
            cs1 = (CellState) vec.elementAt(fromColumn);
            cs2 = (CellState) vec.elementAt(toColumn);
            // Swap the two states at that position
            state = cs1.getState();
            cs1.setState(cs2.getState());
            cs2.setState(state);
        }
    }

} // end of class: cellgrid
