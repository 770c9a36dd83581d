/*
 * Grid of TickState cells that drives a tick blink; an outer list holds one inner list per row,
 * each with columnCount cells. While recording, setCell starts a cell's blink; when not recording,
 * it marks the cell done. advanceAll steps every cell, and consumeDirty reports and clears whether
 * a cell changed. Most cell access locks the inner list, and row swaps and release lock the outer
 * one.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
* Two-dimensional state matrix  
*/
class StateGrid extends LifecycleObject {

    private ObjectList columns; 
	private int columnCount;
	
	public StateGrid(int rows, int columnCount){
	    columns = new ObjectList(rows);
        for (int i = 0; i < rows; i++){
           ObjectList column = new ObjectList(columnCount);
		   for (int j = 0; j < columnCount; j++)
			 column.add(new TickState());
		   columns.add(column);
		}
		this.columnCount = columnCount;
	}

	
	@Override
	public void release(){
	    if (isReleased2())
	        return;
	   // columnCount is zeroed, and every inner list is released before the outer one, under the
	   // outer list's lock.
	   this.columnCount = 0;
	   
	   synchronized(columns){  
	       for (int i = 0; i < columns.size(); i++)
	           ((ObjectList)columns.get(i)).release();
	       columns.release();
	   }
	   
	   super.release();
	}

	
	public void removeRow(int rowIndex){
	   columns.removeRange(rowIndex, 1);
	}
	
	
	public void addRow(int index){
		ObjectList column = new ObjectList(columnCount);
		for (int j = 0; j < columnCount; j++)
		   column.add(new TickState());
		// A negative index appends the new row of idle cells; any other index inserts it there.
		if (index < 0)
		  columns.add(column);
		else
		  columns.insert(column, index);
	}
	
	
	public void resize(int newColumnCount){
	    // Shrinking removes cells from the front of each row: going from 5 to 3 columns drops
	    // cells 0 and 1. Growing appends idle cells at the end.
	    if (this.columnCount > newColumnCount){
	        int d = this.columnCount - newColumnCount;
	        for (int i = 0; i < columns.size(); i++)
	           ((ObjectList)columns.get(i)).removeRange(0, d);	    
	    }else if (this.columnCount < newColumnCount){
	        int d = newColumnCount - this.columnCount;
	        
	        for (int i = 0; i < columns.size(); i++){
	           ObjectList column = (ObjectList)columns.get(i);
	           if (column == null) continue;
			   synchronized(column){
	               for (int j = 0; j < d; j++)
				      column.add(new TickState());
			   }
	        }
	    }
	   
	  this.columnCount = newColumnCount;
	  // Every cell is reset afterwards, so a blink in progress is cleared whichever way the size
	  // changed.
	  resetAll();
	}
	
	
	public void swapColumns(int columnIndex1, int columnIndex2){
	   synchronized(columns){
	     for (int i = 0; i < columns.size(); i++){
	        ObjectList column = (ObjectList)columns.get(i);
	        if (column == null) continue;
	        TickState s1 = (TickState)column.get(columnIndex1); 
	        TickState s2 = (TickState)column.get(columnIndex2); 
	        if (s1 == null || s2 == null)
	            continue;
	        // States are swapped by value, and setState marks both cells dirty; states 1 and -2
	        // become -2 and 1, both dirty.
	        byte s = s1.getState();
	        s1.setState(s2.getState());
	        s2.setState(s);
	     }
	  }
	}
	
	
	
	public void swapRows(int rowIndex1, int rowIndex2){
	  synchronized(columns){  
	    ObjectList rows1 = (ObjectList)columns.get(rowIndex1);
	    if (rows1 == null) return; //safety
	    ObjectList rows2 = (ObjectList)columns.get(rowIndex2);
	    if (rows2 == null) return; //safety
	    // Only the inner list references trade places, so no cell is marked dirty.
	    columns.set(rows2, rowIndex1);
	    columns.set(rows1, rowIndex2);
	 }
	}
	
	
	public void setCell(int rowIndex, int columnIndex){
	     ObjectList rows = (ObjectList)columns.get(rowIndex);
	     if (rows == null) return; //safety
	     synchronized(rows){
	         TickState s = (TickState)rows.get(columnIndex);
	         if (s == null) return; //safety
	         // While recording, the cell waits at -1 and then blinks through later advanceAll
	         // calls. Otherwise it goes to 4, which the next advance returns to idle.
	         if (this.recording)
		       s.requestStart(); //wait, start blinking
		     else
			   s.markDone();
		 }//synch 
	
	}
	
	/**
	 * The first argument selects the inner list and the second the cell, as in setCell. A missing
	 * list or cell reads as -2, the same as idle.
	 */
	public byte getState(int columnIndex, int rowIndex){
	   ObjectList rows = (ObjectList)columns.get(columnIndex);
	   if (rows == null) return -2; //safety
	   synchronized(rows){
	     TickState s = (TickState)rows.get(rowIndex);
	     if (s == null) return -2; //safety
	     return s.getState();
	 }
	}
	
	
	public void resetAll(){
	   for (int i = 0; i < columns.size(); i++){
	      ObjectList column = (ObjectList)columns.get(i);
	      if (column == null) continue;
          synchronized(column){
	         for (int j = 0; j < column.size(); j++)
		       ((TickState)column.get(j)).reset();
	      }  
	   }
	}
	
	
	public void resetRow(int rowIndex){
	   ObjectList rows = (ObjectList)columns.get(rowIndex);
	   if (rows == null) return; //safety
	   synchronized(rows){
	     for (int i = 0; i < rows.size(); i++)
	         ((TickState)rows.get(i)).reset();
	 }	
	}
	
	
	public void advanceAll(){
	   // A started cell goes -1, 1, 2, 3 and back to -2 over four calls; a done cell (4) returns
	   // to -2 in one call.
	   for (int i = 0; i < columns.size(); i++){
	      ObjectList column = (ObjectList)columns.get(i);
	      if (column == null) continue;
          synchronized(column){
	         for (int j = 0; j < column.size(); j++) 
		        ((TickState)column.get(j)).advance();
		 }		  
	   }
	}
	

    /**
     * A second call returns false until the cell changes again.
     */
    public boolean consumeDirty(int columnIndex, int rowIndex){
	   ObjectList rows = (ObjectList)columns.get(columnIndex);
	   if (rows == null) return false; //safety
	   synchronized(rows){
	     TickState s = (TickState)rows.get(rowIndex);
	     if (s == null) return false; //safety
	     return s.consumeDirty();
	   }
	}
	
	
	private boolean recording = true;
	
	public void startRecording(){
	    this.recording = true;
	}
	
	
	public void stopRecording(){
	  // Recording is on from construction. Stopping marks every cell that is not idle as done, so
	  // current blinks end at the next advanceAll; startRecording only sets the flag.
	  this.recording = false;
	  for (int i = 0; i < columns.size(); i++){
	      ObjectList column = (ObjectList)columns.get(i);
	      if (column == null) continue;
          synchronized(column){
	         for (int j = 0; j < column.size(); j++) {
		        TickState tickState = (TickState)column.get(j);
                if (tickState.getState() != -2) {
                    tickState.markDone();
                }
			}
		 }		  
	   }
	}
	
	
}
