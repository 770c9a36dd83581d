/*
 * Repaints a batch of table cells: coordinates collect in updates, and each run copies them into
 * snapshot and empties updates while holding updates' monitor, then fires a cell-updated event for
 * each snapshot entry outside that lock.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;
import CVS.util.SafeTask;

class CellUpdater extends SafeTask
{
	private CellCoordinateList updates;
	private CellCoordinateList snapshot;
	
	public CellUpdater(CellFlashManager owner)
	{
		super();
		
		this.owner = owner;
		
		updates = new CellCoordinateList(owner);
		snapshot = new CellCoordinateList(owner);
	}
	public void release()
	{
		if(isReleased2())
			return;
			
		super.release();
		updates.release();
		snapshot.release();
	}
	// Reflects active state ...
	private boolean scheduled = false;
	
	final CellFlashManager owner;
	
	private void swapBuffers()
	{
		synchronized (updates)
		{
			snapshot.copyFrom(updates);
			updates.clear();
		}
	}
	public void execute()
	{
		// Task was activated, right now ...
		scheduled = false;
		
		if(isReleased2())
			return;
			
		swapBuffers();
		
		// Go through the array and fire events to repaint cells.
		try
		{
			// An exception from any event stops the rest of this batch; it is reported, and the
			// next run starts from a fresh copy.
			for(int i=0;i<snapshot.size();i++)
				owner.tableModel.fireTableCellUpdated(
					snapshot.rowAt(i),snapshot.columnAt(i));
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t,getClass(),
				"update cells");
		}
	}
}
